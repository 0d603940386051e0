/*
 * Routes button clicks and dialog cancellation from a GenericPopup to the caller's handlers.
 * PopupBuilder makes one instance per popup and sets it as the click listener of each labelled
 * button and, only when the popup is cancelable, as its cancel listener.
 */
package com.galralia.android.popup;

import android.content.DialogInterface;
import android.view.View;

import com.galralia.android.R;

final class DialogListener implements View.OnClickListener, DialogInterface.OnCancelListener {

	private GenericPopup popup;
	private GenericPopup.OnClickListener clickListener;
	private GenericPopup.OnCancelListener cancelListener;

	protected DialogListener(GenericPopup popup, GenericPopup.OnClickListener clickHandler, GenericPopup.OnCancelListener cancelHandler) {
		this.popup = popup;
		this.clickListener = clickHandler;
		this.cancelListener = cancelHandler;
	}

	@Override
	public final void onClick(View view) {
		// Dismisses first, so the popup closes even with no click handler; a view whose id matches
		// none of the three button ids is dismissed without any callback.
		popup.dismiss();
		
		if (clickListener != null) {
			int id = view.getId();
			if (id == R.id.popup_button_positive) {
				clickListener.onPopupClick(popup, DialogInterface.BUTTON_POSITIVE);
			} else if (id == R.id.popup_button_negative) {
				clickListener.onPopupClick(popup, DialogInterface.BUTTON_NEGATIVE);
			} else if (id == R.id.popup_button_neutral) {
				clickListener.onPopupClick(popup, DialogInterface.BUTTON_NEUTRAL);
			}
		}
		
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (cancelListener != null) {
			cancelListener.onPopupCancel(popup);
		}
	}
}
