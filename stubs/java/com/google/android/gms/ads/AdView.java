/*
 * Stand-in for the ad service's banner view (no registry serves com.google.android.gms.ads). It loads
 * no ad: every request fails with "no fill", told to the listener on the main thread, so the banner
 * areas stay hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	/** No ad unit is ever asked for, so the id is not kept. */
	public void setAdUnitId(String adUnitId) {
	}

	/** Nothing is drawn, so the size is not kept. */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The answer is posted, so a listener set right after this call still hears it.
	 */
	public void loadAd(AdRequest adRequest) {
		// No request goes out and, unlike the library, an unset ad unit id or size throws nothing;
		// only no fill is told.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
