/*
 * Stand-in for the music service SDK (no registry serves it): the connection to the service, holding the app id and the
 * session's access token. Requests are answered by the in-process StandInService; sign-in gets a
 * token for the catalogue's user from it.
 */
package com.garlemex.sdk.network.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.server.StandInService;

import java.io.IOException;
import java.net.MalformedURLException;

public class DeezerConnect {

	private final String appId;
	private String accessToken;
	/** When the access token expires, in ms since the epoch; 0 never. */
	private long accessExpires;
	private String radioToken;

	public DeezerConnect(Context context, String appId) {
		this(appId);
	}

	public DeezerConnect(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	long getAccessExpires() {
		return accessExpires;
	}

	void setSession(String accessToken, long accessExpires) {
		this.accessToken = accessToken;
		this.accessExpires = accessExpires;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * The listener hears the outcome on the main thread; the values hold "access_token" and
	 * "expires" (seconds, 0 for never).
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		final Bundle values = StandInService.getInstance().authorize(permissions);
		long expires = Long.parseLong(values.getString("expires"));
		setSession(values.getString("access_token"), expires == 0 ? 0 : System.currentTimeMillis() + expires * 1000);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void logout(Context context) {
		setSession(null, 0);
	}

	/** The token of anonymous listening, asked for once. */
	public synchronized String getRadioToken() {
		if (radioToken == null) {
			radioToken = StandInService.getInstance().anonymousToken();
		}
		return radioToken;
	}

	public String requestSync(DeezerRequest request) throws MalformedURLException, OAuthException, IOException,
			DeezerError {
		return StandInService.getInstance().request(request.getPath(), request.getParams(), accessToken);
	}
}
