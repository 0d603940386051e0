/*
 * Robolectric tests that drive the main screen's alarm list through its own widgets: adding from
 * the options menu, editing with a row's modify button, deleting after a confirmation, and
 * toggling a row's switch. Each test opens DeezFragmentActivity, either empty or after writing one
 * alarm to alarm.ser. It idles the main looper after each click so posted work runs, then checks
 * the rows, the file saved in the background, the alarm manager's schedule and the notifications.
 * The clock-based fields are computed once per test instance.
 */
package com.galralia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.galralia.android.data.DataManager;
import com.galralia.android.fragments.AlarmDialog;
import com.galralia.android.fragments.DialogTwoButton;
import com.galralia.android.model.Alarm;
import com.galralia.android.util.FileHelper;
import com.galralia.android.util.Settings;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 4 (add), 5 (edit), 6 (delete) and 7 (switch) on the main screen's alarm list. */
public class AlarmJobsTest extends AppTestCase {

	private final Calendar now = Calendar.getInstance();
	private final int today = now.get(Calendar.DAY_OF_WEEK);
	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so %7+1 wraps: Saturday 7 gives 1, and
	 * Tuesday 3 gives 4.
	 */
	private final int tomorrow = today % 7 + 1;
	/**
	 * The hour wraps after 23; for example, 23 gives 0.
	 */
	private final int nextHour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24;

	@Test
	public void addAlarmFromTheMenuStoresSavesSchedulesAndLists() throws Exception {
		DeezFragmentActivity main = openMain();
		// The first options-menu item opens the alarm form, which dialog() finds under the tag
		// "dialog".
		shadowOf(main).clickMenuItem(optionsMenu(main).getItem(0).getItemId());
		View form = dialog(main).getView();
		((WheelView) form.findViewById(R.id.hour)).setCurrentItem(nextHour);
		((WheelView) form.findViewById(R.id.mins)).setCurrentItem(30);
		// Clicking a day button selects it (the edit test reads isSelected), so both today and
		// tomorrow become active.
		form.findViewById(dayButton(today)).performClick();
		form.findViewById(dayButton(tomorrow)).performClick();
		((EditText) form.findViewById(R.id.alarm_edit_title)).setText("Travail");
		// The add button saves the form; the idle then lets the work it posts reach the list.
		form.findViewById(R.id.alarm_button_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The row shows the title in upper case, while the stored alarm keeps it as typed.
		assertEquals("TRAVAIL", text(row(main, 0), R.id.alarm_information_title));
		// %02d pads the hour; for example, hour 7 gives "07:30".
		assertEquals(String.format("%02d:30", nextHour), text(row(main, 0), R.id.alarm_information_hour));
		List<Alarm> saved = savedAlarms(1);
		assertEquals("Travail", saved.get(0).getTitle());
		assertEquals(nextHour, saved.get(0).getDate().getHours());
		assertTrue(saved.get(0).getWeek().get(today) && saved.get(0).getWeek().get(tomorrow));
		assertTrue(saved.get(0).isActive());

		Calendar expected = (Calendar) now.clone();
		expected.set(Calendar.HOUR_OF_DAY, nextHour);
		expected.set(Calendar.MINUTE, 30);
		expected.set(Calendar.SECOND, 0);
		// If nextHour:30 today is not in the future, the expected trigger moves a day on. For
		// example, at 23:40 nextHour is 0, so 00:30 today is past and the trigger becomes 00:30
		// tomorrow, a day that is also selected.
		if (!expected.after(Calendar.getInstance())) {
			expected.add(Calendar.DAY_OF_YEAR, 1);
		}
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The expected time keeps the milliseconds of now, and the 1000 ms tolerance absorbs them.
		assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs(), 1000.0);
		assertEquals(LockScreenActivity.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.notify_title)));
	}

	@Test
	public void modifyButtonOpensTheFilledDialogAndSavesInPlace() throws Exception {
		DeezFragmentActivity main = openMainWith(alarm("Matin", 7, today));
		row(main, 0).findViewById(R.id.alarm_information_button_modifiy).performClick();
		View form = dialog(main).getView();
		assertEquals("Matin", ((EditText) form.findViewById(R.id.alarm_edit_title)).getText().toString());
		assertEquals(7, ((WheelView) form.findViewById(R.id.hour)).getCurrentItem());
		assertTrue(form.findViewById(dayButton(today)).isSelected());
		assertFalse(form.findViewById(dayButton(tomorrow)).isSelected());
		// When editing an existing alarm, the form's button carries the alarm_modify label instead
		// of the add label.
		assertEquals(main.getString(R.string.alarm_modify), text(form, R.id.alarm_button_add));

		((EditText) form.findViewById(R.id.alarm_edit_title)).setText("Sport");
		((WheelView) form.findViewById(R.id.hour)).setCurrentItem(6);
		form.findViewById(R.id.alarm_button_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Saving an edit replaces the alarm in place; it does not add a second one.
		assertEquals(1, DataManager.getInstance().getAlarms().size());
		assertEquals("SPORT", text(row(main, 0), R.id.alarm_information_title));
		// The test sets only the hour, so the minutes shown are the ones the alarm already held.
		assertEquals("06:15", text(row(main, 0), R.id.alarm_information_hour));
		assertEquals("Sport", savedAlarms(1).get(0).getTitle());
	}

	@Test
	public void deleteAsksThenRemovesSavesAndDropsScheduleAndNotification() throws Exception {
		// With notifications on, scheduling posts one notification, which deletion must then
		// remove.
		new Settings(app).setNotification(true).save();
		DeezFragmentActivity main = openMainWith(alarm("Matin", 7, today));
		// Scheduling here gives the delete step a schedule and a notification to drop.
		DataManager.getInstance().schelduleAlarms();
		assertEquals(1, notifications().getAllNotifications().size());

		row(main, 0).findViewById(R.id.alarm_information_button_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogTwoButton ask = (DialogTwoButton) main.getSupportFragmentManager()
				.findFragmentByTag("fragment_dialog_delete");
		assertEquals(main.getString(R.string.deezer_popup_delete_alarm), text(ask.getView(), R.id.dialog_desc_tv));
		ask.getView().findViewById(R.id.dialog_button_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, list(main).getAdapter().getCount());
		// The returned list is ignored; the call only waits until the saved file holds no alarm,
		// and fails on timeout.
		savedAlarms(0);
		assertNull(alarms().getNextScheduledAlarm());
		assertEquals(0, notifications().getAllNotifications().size());
	}

	@Test
	public void switchTurnsTheAlarmOffAndOnAndTheScheduleFollows() throws Exception {
		DeezFragmentActivity main = openMainWith(alarm("Matin", 7, today));
		DataManager.getInstance().schelduleAlarms();
		// This is the same object the row shows, so its state can be read after each click.
		Alarm alarm = DataManager.getInstance().getAlarms().get(0);

		// The first click turns the active alarm off; the second click below turns it back on.
		row(main, 0).findViewById(R.id.alarm_information_switch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alarm.isActive());
		assertEquals(R.drawable.alarm_switch_off, switchImage(main));
		assertNull(alarms().getNextScheduledAlarm());
		assertFalse(savedAlarms(1).get(0).isActive());

		row(main, 0).findViewById(R.id.alarm_information_switch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarm.isActive() && alarm.isProgrammed());
		assertEquals(R.drawable.alarm_switch_on, switchImage(main));
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.alarm_activate).getVisibility());
		// Once turned back on, the schedule is expected at exactly the time DataManager computes
		// as the next wake-up.
		assertEquals(DataManager.getInstance().getWakUp().getTimeInMillis(),
				alarms().getNextScheduledAlarm().getTriggerAtMs());
	}

	/**
	 * Builds an alarm with id 1, one active day and only its hour set; all other fields keep the
	 * values Alarm gives them.
	 */
	private Alarm alarm(String title, int hour, int day) {
		Alarm alarm = new Alarm(1, app);
		alarm.setTitle(title);
		alarm.getDate().setHours(hour);
		alarm.getWeek().put(day, true);
		alarm.setActive(true);
		return alarm;
	}

	/**
	 * The file is written before the screen opens so that the screen loads it. The load completes
	 * off the main thread, hence the wait for one row.
	 */
	private DeezFragmentActivity openMainWith(Alarm alarm) throws Exception {
		List<Alarm> alarms = new ArrayList<Alarm>();
		alarms.add(alarm);
		FileHelper.writeInternalFile(app, "alarm.ser", alarms);
		DeezFragmentActivity main = openMain();
		waitFor(() -> list(main).getAdapter().getCount() == 1);
		return main;
	}

	private static DialogFragment dialog(DeezFragmentActivity main) {
		// Idling first lets the fragment transaction that shows the form commit before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlarmDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/**
	 * The ids run from Sunday first, so Calendar days 1 to 7 map to indexes 0 to 6; for example,
	 * Calendar.MONDAY (2) gives active_week_monday.
	 */
	private static int dayButton(int calendarDay) {
		int[] ids = {R.id.active_week_sunday, R.id.active_week_monday, R.id.active_week_tuesday,
				R.id.active_week_wenesday, R.id.active_week_thursday, R.id.active_week_friday,
				R.id.active_week_saturday};
		return ids[calendarDay - 1];
	}

	private static ListView list(DeezFragmentActivity main) {
		return (ListView) main.findViewById(R.id.list_alarms);
	}

	private static View row(DeezFragmentActivity main, int position) {
		return row(list(main), position);
	}

	private static int switchImage(DeezFragmentActivity main) {
		ImageButton button = (ImageButton) row(main, 0).findViewById(R.id.alarm_information_switch);
		// Returns the resource id the button's drawable was created from, which tells the on image
		// from the off image.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** Waits for the background save, then reads alarm.ser back. */
	@SuppressWarnings("unchecked")
	private List<Alarm> savedAlarms(int count) throws Exception {
		// Each pass of the wait rereads the file and puts the newest result at index 0. An
		// IOException, such as a file not yet written, counts as not ready. On timeout, waitFor
		// fails the test.
		final List<List<Alarm>> read = new ArrayList<List<Alarm>>();
		waitFor(() -> {
			try {
				read.add(0, (List<Alarm>) FileHelper.readInternalFileObject(app, "alarm.ser"));
				return read.get(0).size() == count;
			} catch (java.io.IOException e) {
				return false;
			}
		});
		return read.get(0);
	}
}
