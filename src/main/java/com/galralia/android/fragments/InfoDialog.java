/*
 * A dialog fragment that shows a title, a message and one button from the popup_1_button layout.
 * newInstance stores the title resource id in the arguments. setTitle and setDescription fill
 * plain fields, which are read only when onCreateView builds the view, so they must be called
 * before the dialog is shown. The positive button dismisses it.
 */
package com.galralia.android.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galralia.android.R;

/**
 * One-button information dialog: a title, a text and a button that closes it. The title comes from
 * the resource given to newInstance unless setTitle sets another.
 */
public class InfoDialog extends DialogFragment implements View.OnClickListener {

	private static final String KEY_TITLE_RES_ID = "titleResId";

	private String title;
	private String description;

	public static InfoDialog newInstance(int titleResId) {
		InfoDialog dialog = new InfoDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_TITLE_RES_ID, titleResId);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * A null title keeps the resource title.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style has to be set before the dialog is created. STYLE_NO_TITLE drops the window's
		// own title bar, since the layout draws its own title view.
		setStyle(STYLE_NO_TITLE, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popup_1_button, container);
		// A transparent window background lets the layout's own background and shape show instead
		// of the default dialog frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView txTitle = (TextView) view.findViewById(R.id.popup_title);
		// Only the resource id lives in the arguments; the two fields are plain members. A null
		// field therefore shows the resource title, and a null description leaves the message
		// empty.
		txTitle.setText(title != null ? title : getString(getArguments().getInt(KEY_TITLE_RES_ID)));
		txTitle.setVisibility(View.VISIBLE);

		TextView txMessage = (TextView) view.findViewById(R.id.popup_message);
		txMessage.setText(description);
		txMessage.setVisibility(View.VISIBLE);

		view.findViewById(R.id.popup_button_positive).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
