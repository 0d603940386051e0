/*
 * Stand-in for the music service SDK (no registry serves it): keeps a connection's session in SharedPreferences.
 */
package com.garlemex.sdk.network.connect;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

	private static final String PREFERENCES_NAME = "garlemex-session";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES = "expires";

	public boolean save(DeezerConnect deezerConnect, Context context) {
		return preferences(context).edit().putString(KEY_ACCESS_TOKEN, deezerConnect.getAccessToken())
				.putLong(KEY_EXPIRES, deezerConnect.getAccessExpires()).commit();
	}

	/**
	 * @return true when a stored session was put into deezerConnect and is still valid
	 */
	public boolean restore(DeezerConnect deezerConnect, Context context) {
		SharedPreferences preferences = preferences(context);
		String accessToken = preferences.getString(KEY_ACCESS_TOKEN, null);
		if (accessToken == null) {
			return false;
		}
		deezerConnect.setSession(accessToken, preferences.getLong(KEY_EXPIRES, 0));
		return deezerConnect.isSessionValid();
	}

	public void clear(Context context) {
		preferences(context).edit().clear().commit();
	}

	private SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
