/*
 * Fixed yes/no dialog like Popup, on the two-button layout with "Oui" and "Non" labels, but titled
 * from a different string resource and exposing only the two button views. The constructors run
 * init at once, and no click handlers are set here, so the buttons act only through listeners set
 * on the views the getters return.
 */
package com.galralia.android.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galralia.android.R;

public class PopupClose extends Dialog {
	
	private static final String LOG_TAG = "Popup";
	
	private int id;
	private Context context;
	
	private TextView message;
	private TextView title;
	private TextView positiveButton;
	private TextView negativeButton;
	
	private CheckBox checkBox;
	private boolean checkBoxVisible;
	
	public PopupClose(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.init();
	}
	
	public PopupClose(Context context) {
		super(context);
		this.context = context;
		this.init();
	}
	
	/**
	 * setContentView must precede the lookups; without it findViewById returns null and the
	 * following setVisibility and setText calls throw.
	 */
	public void init() {		
		setContentView(R.layout.popup_2_buttons);
		
		// Message
		this.message = (TextView) findViewById(R.id.popup_message);
		this.message.setVisibility(View.GONE);
		
		// Title
		this.title = (TextView) findViewById(R.id.popup_title);
		this.title.setVisibility(View.VISIBLE);
		this.title.setText(context.getString(R.string.deezer_popup_close));
		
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
	 * The checkbox and its visibility are cached at the first call; returns false when the layout
	 * has none or it was hidden at that time.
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
	 * Only swaps the stored reference; the layout and the shown button are unchanged.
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
