/*
 * Replaces Toast.makeText in tests that list this shadow, so a text toast gets the platform's text
 * view and android.R.id.message can be read from it.
 */
package com.galralia.android;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's toasts carry no view. The platform gives an app that targets SDK 29 or lower, as this
 * one does, a text toast with the view that holds android.R.id.message: this shadow adds it.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		toast.setView(ToastPresenter.getTextToastView(context, text));
		return toast;
	}
}
