/*
 * Stand-in for the music service SDK (no registry serves it): the Base64 text encoding that the listen-log protocol sends,
 * handed on to the platform's Base64.
 */
package com.garlemex.sdk.network.b;

import android.util.Base64;

public final class a {

	private a() {
	}

	public static String a(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
