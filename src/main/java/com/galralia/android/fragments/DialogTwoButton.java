/*
 * A borderless dialog showing an optional title, a message and two buttons, each forwarded to a
 * listener. Title and message come from constructors or setters and are read when the view is
 * built, so they must be set before it is shown.
 */
package com.galralia.android.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galralia.android.R;

public class DialogTwoButton extends DialogFragment implements View.OnClickListener{

	private TextView btYes;
	private TextView btNo;
	private TextView txTitle;
	private TextView txMessage;
	private View split;

	private String message;
	private String title;

	/**
	 * Must be set before any button is clicked, as onClick calls it without a null check.
	 */
	private onDialogClickListener onDialogClickListener = null;

	public DialogTwoButton() {

	}

	public DialogTwoButton(String message) {
		this.message = message;
	}	

	public DialogTwoButton(String title, String message) {
		this.message = message;
		this.title = title;
	}	

	public interface onDialogClickListener {
		public void onClickYes();
		public void onClickNo();
	}

	public void setOnDialogClickListener(onDialogClickListener onDataChangeListener){
		onDialogClickListener = onDataChangeListener;
	}	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NO_TITLE,0);
		// The framework rebuilds a restored dialog through the empty constructor, so title,
		// message and listener are gone; it is dismissed instead of showing blank.
		if (savedInstanceState != null) {
			// Dismiss this dialog
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {



		View view = inflater.inflate(R.layout.dialog_two_buttons,container);

		// A touch outside the dialog cancels it without calling either listener method.
		getDialog().setCanceledOnTouchOutside(true);

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		

		btYes = (TextView)view.findViewById(R.id.dialog_button_yes);
		btYes.setOnClickListener(this);

		btNo = (TextView)view.findViewById(R.id.dialog_button_no);
		btNo.setOnClickListener(this);
		
		txTitle = (TextView)view.findViewById(R.id.dialog_title_tv);
		split = view.findViewById(R.id.dialog_split);
		// An empty or null title hides both the title and the divider, for example a dialog built
		// with only a message.
		if(TextUtils.isEmpty(title)){
			split.setVisibility(View.GONE);
			txTitle.setVisibility(View.GONE);
		} else {
			split.setVisibility(View.VISIBLE);
			txTitle.setText(title);
			txTitle.setVisibility(View.VISIBLE);
			
		}
		
		
		txMessage = (TextView)view.findViewById(R.id.dialog_desc_tv);
		txMessage.setText(message);



		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.dialog_button_yes:
			onDialogClickListener.onClickYes();
			break;
		case R.id.dialog_button_no:
			onDialogClickListener.onClickNo();
			break;
		default:
			break;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
