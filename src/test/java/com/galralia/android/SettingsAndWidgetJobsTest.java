/*
 * Drives the preferences screen and the home-screen widget. The preferences test opens the main
 * screen, picks Preferences from the options menu, builds DeezPrefsActivity from the started
 * intent and checks that each control is saved through Settings, the repeat value only when it is
 * within 1 to 60. The widget tests use the shadow AppWidgetManager with PartialUpdates, so
 * broadcasts that partly update the widget change the views getViewFor returns. The enable and
 * disable broadcasts must add and remove the per-minute tick in the shadow AlarmManager.
 */
package com.galralia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galralia.android.component.GalraLiaWidget;
import com.galralia.android.data.DataManager;
import com.galralia.android.fragments.InfoDialog;
import com.galralia.android.util.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

/** Jobs 12 (preferences) and 15 (home-screen widget). */
public class SettingsAndWidgetJobsTest extends AppTestCase {

	@Test
	public void preferencesSaveEachSettingAndKeepTheSnoozeBetweenOneAndSixty() throws Exception {
		saveActiveAlarm();
		DeezFragmentActivity main = openMain();
		// Waiting until the saved alarm is loaded gives the notification toggle below an alarm to
		// notify about.
		waitFor(() -> DataManager.getInstance().getAlarms().size() == 1);
		// The item is found by fixed positions, item 1 of the submenu of item 1, so reordering the
		// menu breaks this line.
		MenuItem preferences = optionsMenu(main).getItem(1).getSubMenu().getItem(1);
		shadowOf(main).clickMenuItem(preferences.getItemId());
		ActivityController<DeezPrefsActivity> controller = Robolectric
				.buildActivity(DeezPrefsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		DeezPrefsActivity prefs = controller.get();
		// Created before the clicks, so its getters must see values saved afterwards.
		Settings settings = new Settings(app);

		prefs.findViewById(R.id.checkbox_viber).performClick();
		prefs.findViewById(R.id.checkbox_progressive_volume).performClick();
		assertTrue(settings.getVibreur() && settings.getProgressiveVolume());
		prefs.findViewById(R.id.checkbox_notification).performClick();
		assertTrue(settings.getNotification());
		// Turning notifications on posts one for the saved alarm; turning them off removes it.
		assertEquals(1, notifications().getAllNotifications().size());
		prefs.findViewById(R.id.checkbox_notification).performClick();
		assertFalse(settings.getNotification());
		assertEquals(0, notifications().getAllNotifications().size());

		SeekBar volume = (SeekBar) prefs.findViewById(R.id.seekbar_volume);
		volume.setProgress(7);
		// setProgress doesn't count as a touch, so the callback that saves the volume is called
		// directly.
		prefs.onStopTrackingTouch(volume);
		assertEquals(7, settings.getVolume());

		EditText repeat = (EditText) prefs.findViewById(R.id.edit_repeat);
		// 0 and 75 lie outside 1 to 60: each shows the info dialog and empties the field, and the
		// dialog is closed before the next value.
		for (String wrong : new String[] {"0", "75"}) {
			type(repeat, wrong);
			InfoDialog info = (InfoDialog) prefs.getSupportFragmentManager().findFragmentByTag("fragment_dialog_info");
			assertEquals(prefs.getString(R.string.deezer_popup_info_timerepeat), text(info.getView(), R.id.popup_message));
			assertEquals("", repeat.getText().toString());
			info.getView().findViewById(R.id.popup_button_positive).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A valid 10 is saved when the screen pauses; 0 and an empty field set without a key event
		// leave 10 in place.
		type(repeat, "10");
		controller.pause();
		assertEquals(10, settings.getRepeat());
		controller.resume();
		repeat.setText("0");
		controller.pause();
		assertEquals(10, settings.getRepeat());
		controller.resume();
		repeat.setText("");
		controller.pause();
		assertEquals(10, settings.getRepeat());
		controller.resume();

		prefs.findViewById(R.id.preference_default_ringtone).performClick();
		Intent picker = shadowOf(prefs).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		assertEquals(RingtoneManager.TYPE_ALARM, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
		Uri picked = android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI;
		// The picked URI needs media info so the shadow player can prepare it once chosen.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, picked), new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(prefs).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		String label = ((TextView) prefs.findViewById(R.id.text_default_alarm_choice)).getText().toString();
		assertTrue(label, label.startsWith("Default ("));
		// The choice must also become the system's default alarm sound.
		assertEquals(picked, RingtoneManager.getActualDefaultRingtoneUri(prefs, RingtoneManager.TYPE_ALARM));

		prefs.findViewById(R.id.preference_info).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		InfoDialog info = (InfoDialog) prefs.getSupportFragmentManager().findFragmentByTag("fragment_dialog_info");
		assertEquals(prefs.getString(R.string.deezer_popup_info_ringtone), text(info.getView(), R.id.popup_message));
	}

	@Test
	@Config(shadows = PartialUpdates.class)
	public void widgetShowsClockAlarmStateAndSoundAndFollowsItsBroadcasts() throws Exception {
		new Settings(app).setWakeType(1).setWakeTitle("Pop du matin").save();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Full updates build new views; PartialUpdates reapplies partial updates onto those
		// current views.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		// A widget made before any alarm is saved shows the off icon; the DataManager that saw no
		// alarm is dropped before the alarm is saved.
		int none = widgets.createWidget(GalraLiaWidget.class, R.layout.widget_layout);
		assertEquals(R.drawable.ic_alarm_off, image(widgets.getViewFor(none), R.id.widget_state));
		DataManager.getInstance().onDestroy();

		saveActiveAlarm();
		int id = widgets.createWidget(GalraLiaWidget.class, R.layout.widget_layout);
		View widget = widgets.getViewFor(id);
		assertTrue(text(widget, R.id.widget_hour).matches("\\d\\d:\\d\\d"));
		assertEquals(R.drawable.ic_alarm_on, image(widget, R.id.widget_state));
		assertEquals("Pop du matin", text(widget, R.id.widget_name_sound));
		assertEquals(R.drawable.ic_type_radio, image(widget, R.id.widget_type_sound));

		app.sendBroadcast(new Intent(GalraLiaWidget.GALRALIA_REFRESH)
				.putExtra(GalraLiaWidget.KEY_WIDGET_ALARM_STATE, R.drawable.ic_alarm_off));
		app.sendBroadcast(new Intent(GalraLiaWidget.GALRALIA_REFRESH_DEEZER_CHOICE)
				.putExtra(GalraLiaWidget.KEY_WIDGET_TYPE_SOUND, "Lever de soleil")
				.putExtra(GalraLiaWidget.KEY_WIDGET_IMG_TYPE, R.drawable.ic_type_playlist));
		((TextView) widget.findViewById(R.id.widget_hour)).setText("--:--");
		app.sendBroadcast(new Intent(GalraLiaWidget.GALRALIA_REFRESH_TIME));
		// The three broadcasts only reach the widget once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		widget = widgets.getViewFor(id);
		assertEquals(R.drawable.ic_alarm_off, image(widget, R.id.widget_state));
		assertEquals("Lever de soleil", text(widget, R.id.widget_name_sound));
		assertEquals(R.drawable.ic_type_playlist, image(widget, R.id.widget_type_sound));
		assertTrue(text(widget, R.id.widget_hour).matches("\\d\\d:\\d\\d"));

		widget.performClick();
		assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetEnabledSchedulesATickEachMinute() {
		new GalraLiaWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		ShadowAlarmManager.ScheduledAlarm tick = alarms().peekNextScheduledAlarm();
		// The tick repeats every 60000 ms and first fires at the start of the next minute;
		// milliseconds aren't cleared, which the 1000 ms tolerance covers.
		assertEquals(60000, tick.getIntervalMs());
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MINUTE, 1);
		next.set(Calendar.SECOND, 0);
		assertEquals(next.getTimeInMillis(), tick.getTriggerAtMs(), 1000.0);
		assertEquals(GalraLiaWidget.GALRALIA_REFRESH_TIME, shadowOf(tick.operation).getSavedIntent().getAction());

		new GalraLiaWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// Disabling must cancel the tick.
		assertNull(alarms().peekNextScheduledAlarm());
	}

	/** As a home screen does, a partial update applies its actions to the widget's current views. */
	@Implements(AppWidgetManager.class)
	public static class PartialUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
			// Without this, a partial update wouldn't reach the views that getViewFor returns.
			views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
		}
	}

	private static void type(EditText field, String value) {
		field.setText(value);
		// The key event only fires the field's key handling, which checks the value; KEYCODE_0 has
		// no link to the text set.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int image(View widget, int id) {
		// Gives the resource id the drawable was built from, so it works only for drawables loaded
		// from resources.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
