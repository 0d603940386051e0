/*
 * Preference screen for the alarm. Most controls write to Settings as soon as they change. The
 * repeat field is checked on each key release and saved only in onPause. onCreate binds the views
 * and listeners first, then calls initSettings to load the stored values into them. The
 * notification box also shows or removes the alarm notification through DataManager, and the
 * ringtone row opens the system picker, whose result becomes the device's default alarm ringtone.
 */
package com.galralia.android;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galralia.android.data.DataManager;
import com.galralia.android.fragments.InfoDialog;
import com.galralia.android.util.Settings;

public class DeezPrefsActivity extends ActionBarActivity implements
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
		View.OnClickListener {

	/**
	 * Created on first use and reused for every info message; each call replaces its description.
	 */
	InfoDialog addAlarmDialog = null;

	private CheckBox ckViber;
	private CheckBox ckProgressiveVolume;
	private CheckBox ckNotification;
	private SeekBar skVolume;
	private EditText edRepeat;
	private RelativeLayout txRingtone;
	private TextView txRingtoneChoice;
	private ImageButton info;

	Settings settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.preference_preferences));

		setContentView(R.layout.settings);

		ckViber = (CheckBox) findViewById(R.id.checkbox_viber);
		ckViber.setOnCheckedChangeListener(this);

		ckNotification = (CheckBox) findViewById(R.id.checkbox_notification);
		ckNotification.setOnCheckedChangeListener(this);

		edRepeat = (EditText) findViewById(R.id.edit_repeat);
		// On every key release the repeat value must lie in 1..60. An empty field counts as 0.
		// Values such as 0 or 75 show the info dialog and clear the field. A soft keyboard sends no
		// key events, so onPause checks the same range before saving.
		edRepeat.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_UP) {
					String txt = ((EditText) v).getText().toString();

					int timeRepeat = 0;
					if (!TextUtils.isEmpty(txt)) {
						timeRepeat = Integer.parseInt(((EditText) v).getText()
								.toString());
					}
					if (timeRepeat > 60 || timeRepeat <= 0) {
						showInfoDialog(getString(R.string.deezer_popup_info_timerepeat));
						((EditText) v).setText("");
					}
				}
				// Returning false leaves the key to the EditText's normal handling, so typing
				// continues as usual.
				return false;
			}
		});

		skVolume = (SeekBar) findViewById(R.id.seekbar_volume);
		skVolume.setOnSeekBarChangeListener(this);

		ckProgressiveVolume = (CheckBox) findViewById(R.id.checkbox_progressive_volume);
		ckProgressiveVolume.setOnCheckedChangeListener(this);

		txRingtone = (RelativeLayout) findViewById(R.id.preference_default_ringtone);
		txRingtone.setOnClickListener(this);

		txRingtoneChoice = (TextView) findViewById(R.id.text_default_alarm_choice);

		info = (ImageButton) findViewById(R.id.preference_info);
		info.setOnClickListener(this);

		settings = new Settings(this);

		// initSettings runs after the listeners are attached. Any setChecked that changes a box
		// therefore fires onCheckedChanged, which saves the value again and, for the notification
		// box, runs the notification update.
		initSettings();

	}

	@Override
	protected void onResume() {
		super.onResume();
		DataManager.initInstance(this);
	}

	public void initSettings() {
		ckViber.setChecked(settings.getVibreur());
		ckProgressiveVolume.setChecked(settings.getProgressiveVolume());
		ckNotification.setChecked(settings.getNotification());
		skVolume.setProgress(settings.getVolume());
		edRepeat.setText("" + settings.getRepeat());

		// The label shows the device's current default alarm ringtone, not a value kept in
		// Settings.
		Uri alert = RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_ALARM);
		Ringtone ringtone = RingtoneManager.getRingtone(this, alert);
		if (ringtone != null) {
			txRingtoneChoice.setText(ringtone.getTitle(this));
		}
	}

	@Override
	protected void onPause() {

		// An empty field or a value outside 1..60 leaves the stored repeat value unchanged.
		String txt = edRepeat.getText().toString();

		if (!TextUtils.isEmpty(txt)) {
			int timeRepeat = Integer.parseInt(edRepeat.getText().toString());
			if (timeRepeat > 0 && timeRepeat <= 60)
				settings.setRepeat(timeRepeat).save();
		}
		super.onPause();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.checkbox_progressive_volume:
			settings.setProgressiveVolume(isChecked).save();
			break;
		case R.id.checkbox_viber:
			settings.setVibreur(isChecked).save();
			break;
		case R.id.checkbox_notification:
			settings.setNotification(isChecked).save();
			// Turning notifications on looks up the alarm and shows the notification only when
			// getWakUp returns one; turning them off removes it.
			DataManager dataManager = DataManager.initInstance(this);
			if (isChecked) {
				dataManager.findAlarm();
				if (dataManager.getWakUp() != null) {
					dataManager.displayNotification();
				}
			} else {
				dataManager.deleteNotification();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any RESULT_OK result is read as a ringtone pick.
		if (resultCode == RESULT_OK) {
			Uri uri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				RingtoneManager.setActualDefaultRingtoneUri(this,
						RingtoneManager.TYPE_ALARM, uri);
			}
			// ringTonePath stays empty when no ringtone is resolved, so the toast and the label
			// then show empty text.
			String ringTonePath = "";
			Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
			if (ringtone != null) {
				ringTonePath = ringtone.getTitle(this);
			}
			Toast.makeText(this, ringTonePath, Toast.LENGTH_SHORT).show();
			txRingtoneChoice.setText(ringTonePath);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Progress is not saved while dragging; onStopTrackingTouch stores the final value once the
	 * thumb is released.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		settings.setVolume(seekBar.getProgress()).save();
	}

	public void showInfoDialog(String txt) {

		FragmentManager fm = getSupportFragmentManager();

		if (addAlarmDialog == null) {
			addAlarmDialog = InfoDialog
					.newInstance(R.string.deezer_popup_info_title);
		}
		addAlarmDialog.setDescription(txt);
		addAlarmDialog.show(fm, "fragment_dialog_info");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.preference_default_ringtone:

			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					getString(R.string.deezer_popup_info_title_ringtone));
			// The picker offers the default entry but no silent one and lists alarm sounds only.
			// 999 is the request code handed back to onActivityResult.
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_ALARM);
			startActivityForResult(intent, 999);
			break;
		case R.id.preference_info:
			showInfoDialog(getString(R.string.deezer_popup_info_ringtone));
			break;
		default:
			break;
		}
	}
}
