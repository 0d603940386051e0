/*
 * Dialog that PopupBuilder fills with an inflated layout and tags with an integer id, so one
 * handler shared by several popups can tell them apart through getId. DialogListener calls
 * OnClickListener with the DialogInterface button constants, and OnCancelListener only when the
 * popup is cancelable.
 */
package com.galralia.android.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.galralia.android.R;

public class GenericPopup extends Dialog {

	private static final String LOG_TAG = "Popup";
	
	public static final int BUTTON_POSITIVE = 1;
	public static final int BUTTON_NEGATIVE = 2;
	public static final int BUTTON_NEUTRAL  = 3;
	
	private int id;
	
	private CheckBox checkBox;
	private boolean checkBoxVisible;
	
	protected GenericPopup(Context context, int theme) {
		super(context, theme);
	}

	public GenericPopup(Context context) {
		super(context);

	}
	
	protected final void setId(int id) {
		this.id = id;
	}

	/**
	 * Looks the checkbox up only on the first call and caches its visibility from that moment;
	 * later visibility changes are not seen, while the checked state is read fresh each time.
	 */
	public final boolean isChecked() {
		if (checkBox == null) {
			checkBox = (CheckBox) this.findViewById(R.id.popup_checkbox);
			if (checkBox != null) {
				checkBoxVisible = (checkBox.getVisibility() == View.VISIBLE);
			}
			
		}
		// populate checkbox and its visible status if exists, not always the case
		return checkBox != null && checkBoxVisible && checkBox.isChecked();
	}

	public final int getId() {
		return id;
	}
	
	public static interface OnClickListener {
		void onPopupClick(GenericPopup popup, int which);
	}
	
	public static interface OnCancelListener {
		void onPopupCancel(GenericPopup popup);
	}

	
}
