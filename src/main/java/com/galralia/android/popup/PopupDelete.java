/*
 * Yes/no dialog on the two-button layout, titled from a delete-alarm string resource, with "Oui"
 * and "Non" buttons and no click handlers of its own. Unlike Popup it keeps no Context or message
 * field: init receives the context as a parameter and hides the message view without storing it.
 */
package com.galralia.android.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galralia.android.R;

public class PopupDelete extends Dialog {
	
	private static final String LOG_TAG = "Popup";
	
	private int id;
	
	private TextView title;
	private TextView positiveButton;
	private TextView negativeButton;
	
	private CheckBox checkBox;
	private boolean checkBoxVisible;
	
	public PopupDelete(Context context, int theme) {
		super(context, theme);
		this.init(context);
	}
	
	public PopupDelete(Context context) {
		super(context);
		this.init(context);
	}
	
	/**
	 * Called from both constructors after the Dialog is created; the content view must be set
	 * before the findViewById calls, or they return null and the chained calls throw.
	 */
	public void init(Context context) {		
		setContentView(R.layout.popup_2_buttons);
		
		// Message
		((TextView) findViewById(R.id.popup_message)).setVisibility(View.GONE);
		
		// Title
		this.title = (TextView) findViewById(R.id.popup_title);
		this.title.setVisibility(View.VISIBLE);
		this.title.setText(context.getString(R.string.deezer_popup_delete_alarm));
		
		// PositiveButton
		this.positiveButton = (TextView) findViewById(R.id.popup_button_positive);
		this.positiveButton.setText("Oui");
		
		// NegativeButton
		this.negativeButton = (TextView) findViewById(R.id.popup_button_negative);
		this.negativeButton.setText("Non");
	}

	protected final void setId(int id) {
		this.id = id;
	}

	/**
	 * Caches the checkbox and its visibility at the first call; false when the layout has no
	 * checkbox or it was hidden then.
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

	public TextView getPositiveButton() {
		return positiveButton;
	}

	/**
	 * Replaces only the stored reference; the view shown in the dialog is unchanged.
	 */
	public void setPositiveButton(TextView positiveButton) {
		this.positiveButton = positiveButton;
	}

	public TextView getNegativeButton() {
		return negativeButton;
	}

	public void setNegativeButton(TextView negativeButton) {
		this.negativeButton = negativeButton;
	}
}
