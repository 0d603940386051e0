/*
 * Stand-in for the ad service's request (see AdView): it carries nothing, since no ad is loaded.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	/** The error told for every request: the stand-in has no ad to serve. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
