/*
 * Tracks connectivity changes by registering a broadcast receiver for connectivity actions and
 * telling registered listeners when the active network moves between mobile, wifi and
 * disconnected. startListening and stopListening must be paired, since the receiver is registered
 * on the context given to start and unregistered from it. The receiver compares each broadcast
 * with the last state it sent and reports only changes, posting listener calls through a Handler.
 * The query methods read the active network directly and work whether or not listening is on.
 */
package com.galralia.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class MyConnectivityManagerListener {

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this object,
	 * which must have a Looper; listener callbacks run on that thread.
	 */
	private final Handler handler = new Handler();

	private Context mContext;
	private ConnectivityReceiver mReceiver;
	private IntentFilter mIntentFilter;
	private List<ConnectivityListener> mConnectivityListeners;
	private STATE mListeningState;
	private boolean isListening = false;

	private ConnectivityManager mConnectivityManager;

	public MyConnectivityManagerListener(Context context) {
		mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mReceiver = new ConnectivityReceiver();
		mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	/**
	 * A second call while listening is ignored, so the receiver is never registered twice.
	 */
	public void startListening(Context c) {
		if (!isListening) {
			isListening = true;
			mContext = c;
			mContext.registerReceiver(mReceiver, mIntentFilter);
		}
	}

	public void stopListening() {
		isListening = false;
		// Guarded so that stopping without having started does not try to unregister.
		if (mContext != null)
			mContext.unregisterReceiver(mReceiver);
		mContext = null;
	}

	public void addListener(ConnectivityListener listener) {
		// The list is created lazily, so the receiver sees null and does nothing until the first
		// listener is added.
		if (mConnectivityListeners == null) {
			mConnectivityListeners = new ArrayList<ConnectivityListener>();
		}
		synchronized (mConnectivityListeners) {
			// The same listener added twice is kept once.
			if (!mConnectivityListeners.contains(listener)) {
				mConnectivityListeners.add(listener);
			}
		}
	}

	private void notifyListeners(final STATE state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (mConnectivityListeners) {
					for (ConnectivityListener listener : mConnectivityListeners) {
						listener.onConnectivityChange(state);
					}
				}
			}
		});
		// Set at once, before the posted callbacks run, so a second broadcast with the same state
		// that arrives meanwhile is already suppressed.
		mListeningState = state;
	}

	public boolean isConnected() {
		NetworkInfo activeNetwork = mConnectivityManager
				.getActiveNetworkInfo();
		if (activeNetwork == null)
			return false;
		return activeNetwork.isConnected();
	}

	public boolean isWifiConnected() {
		NetworkInfo activeNetwork = mConnectivityManager
				.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnected() && activeNetwork
				.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public boolean isMobileConnected() {
		NetworkInfo activeNetwork = mConnectivityManager
				.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnected() && activeNetwork
				.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	public boolean enableWifi(Context context) {
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
				.setWifiEnabled(true);
	}

	public boolean disableWifi(Context context) {
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
				.setWifiEnabled(false);
	}

	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// With no listeners the broadcast is dropped and mListeningState is not updated.
			if (isListening && mConnectivityListeners != null
					&& !mConnectivityListeners.isEmpty()) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isConnected()) {
					final int type = activeNetwork.getType();
					// mListeningState starts null, so the first connected broadcast always
					// notifies; for example, repeated wifi broadcasts give one WIFI_CONNECTED, and
					// a later mobile broadcast gives MOBILE_CONNECTED. An active network of any
					// other type sends nothing.
					if (type == ConnectivityManager.TYPE_MOBILE
							&& mListeningState != STATE.MOBILE_CONNECTED) {
						notifyListeners(STATE.MOBILE_CONNECTED);
					} else if (type == ConnectivityManager.TYPE_WIFI
							&& mListeningState != STATE.WIFI_CONNECTED) {
						notifyListeners(STATE.WIFI_CONNECTED);
					}
				} else {
					// Covers both the case of no active network and that of one not yet connected.
					if (mListeningState != STATE.DISCONNECTED)
						notifyListeners(STATE.DISCONNECTED);
				}
			}
		}
	}

	public enum STATE {
		MOBILE_CONNECTED, WIFI_CONNECTED, MOBILE_DISCONNECTED, WIFI_DISCONNECTED, DISCONNECTED
	}

	public interface ConnectivityListener {
		public void onConnectivityChange(STATE newState);
	}
}
