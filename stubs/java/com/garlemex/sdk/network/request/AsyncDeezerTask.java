/*
 * Stand-in for the music service SDK (no registry serves it): runs one request off the main thread and tells its listener
 * on the main thread. No request id is given, so the listener gets null.
 */
package com.garlemex.sdk.network.request;

import android.os.AsyncTask;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.JsonRequestListener;

public class AsyncDeezerTask extends AsyncTask<DeezerRequest, Void, Object> {

	private final DeezerConnect deezerConnect;
	private final JsonRequestListener listener;

	public AsyncDeezerTask(DeezerConnect deezerConnect, JsonRequestListener listener) {
		this.deezerConnect = deezerConnect;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(DeezerRequest... requests) {
		try {
			return deezerConnect.requestSync(requests[0]);
		} catch (Exception e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof Exception) {
			listener.onException((Exception) result, null);
		} else {
			listener.onResponse((String) result, null);
		}
	}
}
