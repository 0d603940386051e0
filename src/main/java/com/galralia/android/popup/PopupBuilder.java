/*
 * Collects title, message, button labels, checkbox and handlers through chained setters, then
 * create turns them into a GenericPopup. create inflates a one-, two- or three-button layout
 * chosen by the last button setter called, shows only the parts that were set, and wires one
 * DialogListener that forwards clicks and cancels to the stored handlers. A builder can be reused,
 * since each create call builds a new popup from the current fields.
 */
package com.galralia.android.popup;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galralia.android.R;

public class PopupBuilder {
	
	private final int id;
	private CharSequence title;
	private CharSequence message;
	private boolean cancelable;
	private boolean progress;
	
	private CharSequence positiveButtonLabel;
	private CharSequence negativeButtonLabel;
	private CharSequence neutralButtonLabel;
	private int buttonCount;
	
	private CharSequence checkboxLabel;
	private boolean checkboxChecked;
	
	private GenericPopup.OnCancelListener cancelListener;
	private GenericPopup.OnClickListener clickListener;
	
	private Context context;
	private Resources resources;
	public PopupBuilder(Context context, int id) {
		this.context = context;
		resources = context.getResources();
		
		this.id = id;
		// Popups are cancelable unless setCancelable(false) is called; the id is fixed for the
		// builder and copied onto every popup it creates.
		this.cancelable = true;
	}
	
	/**
	 * Set the title of the Popup
	 * @param resID
	 * @return
	 */
	public final PopupBuilder setTitle(int resID) {
		this.title = resources.getText(resID);
		return this;
	}

	/**
	 * Set the title of the Popup
	 * @param text
	 * @return
	 */
	public final PopupBuilder setTitle(CharSequence text) {
		this.title = text;
		return this;
	}
	
	/**
	 * Set the message of the Popup
	 * @param resID
	 * @return
	 */
	public final PopupBuilder setMessage(int resID) {
		this.message = resources.getText(resID);
		return this;
	}

	/**
	 * Set the message of the Popup
	 * @param text
	 * @return
	 */
	public final PopupBuilder setMessage(CharSequence text) {
		this.message = text;
		return this;
	}
	
	/**
	 * OnClickListener for the Popup
	 * @param handler
	 * @return
	 */
	public final PopupBuilder setOnClickListener(GenericPopup.OnClickListener handler) {
		this.clickListener = handler;
		return this;
	}
	
	/**
	 * OnCancelListener for the Popup, only used when the Popup is cancelable
	 * @param handler
	 * @return
	 */
	public final PopupBuilder setOnCancelListener(GenericPopup.OnCancelListener handler) {
		this.cancelListener = handler;
		return this;
	}
	
	public final PopupBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}
	
	public final PopupBuilder setProgress(boolean progress) {
		this.progress = progress;
		return this;
	}
	
	/**
	 * Sets the count to 1; labels left by an earlier setButtons call stay in their fields but are
	 * not shown, because create reads labels only up to the count.
	 */
	public PopupBuilder setButton(int resID) {
		this.buttonCount = 1;
		this.positiveButtonLabel = resources.getText(resID);
		return this;
	}
	
	public PopupBuilder setButton(CharSequence text) {
		this.buttonCount = 1;
		this.positiveButtonLabel = text;
		return this;
	}
	
	/**
	 * The last button setter called decides the count, so calling setButton after this drops it
	 * back to 1.
	 */
	public PopupBuilder setButtons(int positiveResId, int negativeResId) {
		this.buttonCount = 2;
		this.positiveButtonLabel = resources.getText(positiveResId);
		this.negativeButtonLabel = resources.getText(negativeResId);
		return this;
	}
	
	public PopupBuilder setButtons(CharSequence positiveText, CharSequence negativeText) {
		this.buttonCount = 2;
		this.positiveButtonLabel = positiveText;
		this.negativeButtonLabel = negativeText;
		return this;
	}
	
	public PopupBuilder setButtons(int positiveResId, int negativeResId, int neutralResId) {
		this.buttonCount = 3;
		this.positiveButtonLabel = resources.getText(positiveResId);
		this.negativeButtonLabel = resources.getText(negativeResId);
		this.neutralButtonLabel = resources.getText(neutralResId);
		return this;
	}
	
	public PopupBuilder setButtons(CharSequence positiveText, CharSequence negativeText, CharSequence neutralText) {
		this.buttonCount = 3;
		this.positiveButtonLabel = positiveText;
		this.negativeButtonLabel = negativeText;
		this.neutralButtonLabel = neutralText;
		return this;
	}

	/**
	 * Any non-null label makes create show the checkbox; the flag is only its initial state, read
	 * back later through GenericPopup.isChecked.
	 */
	public PopupBuilder setCheckbox(int textResId, boolean checked) {
		this.checkboxLabel = resources.getText(textResId);
		this.checkboxChecked = checked;
		return this;
	}
	
	public PopupBuilder setCheckbox(CharSequence text, boolean checked) {
		this.checkboxLabel = text;
		this.checkboxChecked = checked;
		return this;
	}
	
	public GenericPopup create() {
		final GenericPopup popup = new GenericPopup(context, R.style.CustomDialog);
		popup.setId(id);

		// DialogListener takes care of delegation of click and cancel handlers for buttons
		final DialogListener listener = new DialogListener(popup, clickListener, cancelListener);
		// The cancel listener is registered only when cancelable, so a handler given to
		// setOnCancelListener is never called for a non-cancelable popup.
		popup.setCancelable(cancelable);
		if (cancelable) popup.setOnCancelListener(listener);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no button setter called the count stays 0: the one-button layout is still used, but
		// its button gets no label and no listener. For example, setButtons(a, b) gives count 2
		// and popup_2_buttons.
		View layout = inflater.inflate(buttonCount == 3 ? R.layout.popup_3_buttons : buttonCount == 2 ? R.layout.popup_2_buttons : R.layout.popup_1_button, null);
		
		// Title and message views are shown only when set; otherwise they keep the visibility they
		// have in the layout.
		if (title != null) {
			TextView textView = (TextView) layout.findViewById(R.id.popup_title);
			textView.setVisibility(View.VISIBLE);
			textView.setText(title);
		}
		
		if (message != null) {
			TextView textView = (TextView) layout.findViewById(R.id.popup_message);
			textView.setVisibility(View.VISIBLE);
			textView.setText(message);
		}
		
		// Buttons are filled in the order positive, negative, neutral up to the count, all sharing
		// the same listener, which tells them apart by view id.
		if (buttonCount > 0) {
			TextView button = (TextView) layout.findViewById(R.id.popup_button_positive);
			button.setText(positiveButtonLabel);
			button.setOnClickListener(listener);
			
			if (buttonCount > 1) {
				button = (TextView) layout.findViewById(R.id.popup_button_negative);
				button.setText(negativeButtonLabel);
				button.setOnClickListener(listener);
				
				if (buttonCount > 2) {
					button = (TextView) layout.findViewById(R.id.popup_button_neutral);
					button.setText(neutralButtonLabel);
					button.setOnClickListener(listener);
				}
			}
		}
		
		// The checkbox is made visible only here, which is what GenericPopup.isChecked later
		// requires before it reports true.
		if (checkboxLabel != null) {
			CheckBox checkBox = (CheckBox) layout.findViewById(R.id.popup_checkbox);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setText(checkboxLabel);
			checkBox.setChecked(checkboxChecked);
		}
		
		popup.setContentView(layout);
		
		// popup width is derived from the screen width
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		// The width is the screen width minus 10 pixels; for example, a 1080-pixel-wide screen
		// gives 1070.
		popup.getWindow().getAttributes().width = width - 10;
		
		// Three buttons replace that width with MATCH_PARENT through setLayout and anchor the
		// window to the bottom of the screen.
		if (buttonCount == 3) {
			// for three buttons, stick popup to the bottom of screen
			Window window = popup.getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
		}
		
		return popup;
	}
	
	/**
	 * Runs create and then shows the result; the returned popup lets the caller dismiss it or read
	 * isChecked.
	 */
	public GenericPopup show() {
		GenericPopup popup = create();
		popup.show();
		return popup;
	}

}
