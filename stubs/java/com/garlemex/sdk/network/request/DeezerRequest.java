/*
 * Stand-in for the music service SDK (no registry serves it): a request to the service: a path and its parameters.
 */
package com.garlemex.sdk.network.request;

import android.os.Bundle;

public class DeezerRequest {

	private final String path;
	private final Bundle params;

	public DeezerRequest(String path, Bundle params) {
		this.path = path;
		this.params = params;
	}

	public String getPath() {
		return path;
	}

	public Bundle getParams() {
		return params;
	}
}
