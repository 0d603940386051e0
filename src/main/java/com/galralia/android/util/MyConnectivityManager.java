/*
 * Reports whether wifi or mobile data is connected through one shared instance that initInstance
 * creates and getInstance reads back. The static context is set by the constructor and cleared by
 * onDestroy. So isNetworkActive returns false before the first initInstance and after onDestroy.
 */
package com.galralia.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyConnectivityManager {

	/**
	 * 0 and 1 match Android's ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, and are passed to
	 * getNetworkInfo to pick the network by type.
	 */
	private static final int TYPE_UMTS = 0;
	private static final int TYPE_WIFI = 1;

	private static Context mContext = null;

	private static MyConnectivityManager instance = null;

	private ConnectivityManager mManager;

	private MyConnectivityManager(Context c) {
		mContext = c;
		mManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Only the first call builds the instance; later calls return it unchanged and ignore their
	 * context.
	 */
	public static MyConnectivityManager initInstance(Context c) {
		if (instance == null) {
			instance = new MyConnectivityManager(c);
		}
		return instance;
	}

	/**
	 * Returns null until initInstance has run, and again after onDestroy.
	 */
	public static MyConnectivityManager getInstance() {
		return instance;

	}

	public void onDestroy() {
		instance = null;
		mContext = null;
	}

	public boolean isConnected() {
		return (isWifiConnected() || is3GConnected());
	}

	public boolean isWifiConnected() {
		// A device without wifi has no network info for it.
		if (mManager.getNetworkInfo(TYPE_WIFI) != null)
			return mManager.getNetworkInfo(TYPE_WIFI).isConnected();
		else
			return false;
	}

	public boolean is3GConnected() {
		// As for wifi, a null info counts as not connected.
		if (mManager.getNetworkInfo(TYPE_UMTS) != null)
			return mManager.getNetworkInfo(TYPE_UMTS).isConnected();
		else
			return false;
	}

	/**
	 * Renvoit vrai si on est connecté quelquequesoit le mode(3G, Edge, Wifi,
	 * ...)
	 */
	public static final boolean isNetworkActive() {

		// Unlike the instance methods, this looks only at the active network, whatever its type.
		if (mContext != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info == null || !info.isConnected()) {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Renvoit vrai si on est connecté en Wifi
	 */
	public final boolean isNetworkIsNotEdge() {

		// Gives the same answer as isWifiConnected.
		if (isWifiConnected()) {
			return true;
		} else {
			return false;
		}
	}

}
