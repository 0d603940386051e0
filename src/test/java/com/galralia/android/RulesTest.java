/*
 * Checks the rules the features depend on, one area per test. DataManager must choose the earliest
 * active alarm occurrence, schedule it in the shadow AlarmManager with a notification, or cancel
 * both when none is left, and schedule and findAlarm must agree; the rest covers the alarm
 * dialog's active flag, how RadioCategoyAdapter flattens categories into rows, DateHelper
 * formatting, connectivity without wifi, the error dialog chosen for each exception, FileHelper
 * inserts and bitmap round trips. The alarm and shifted helpers build alarms and times relative to
 * the current minute, and assertNext sets alarms and checks both ways of finding the next one.
 */
package com.galralia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.galralia.android.adapter.RadioCategoyAdapter;
import com.galralia.android.data.DataManager;
import com.galralia.android.fragments.AlarmDialog;
import com.galralia.android.fragments.InfoDialog;
import com.galralia.android.model.Alarm;
import com.galralia.android.util.DateHelper;
import com.galralia.android.util.FileHelper;
import com.galralia.android.util.MyConnectivityManager;
import com.galralia.android.util.Settings;
import com.garlemex.sdk.model.RadioCategory;
import com.garlemex.sdk.network.request.event.DeezerError;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The rules the jobs rest on: scheduling, the alarm dialog, the radio list, dates, error messages, file inserts and saved pictures. */
public class RulesTest extends AppTestCase {

	@Test
	public void nextAlarmIsTheEarliestActiveOccurrenceFromNowAndNoneCancelsAll() {
		// A 7-minute repeat sets the snooze checked at the end, and the notification setting makes
		// each scheduled alarm post one notification.
		new Settings(app).setNotification(true).setRepeat(7).save();
		DataManager dataManager = DataManager.initInstance(app);
		// Alarms keep only the hour and minute, so expected times start from the current minute
		// with zero seconds and are compared within 1000 ms.
		Calendar minute = Calendar.getInstance();
		minute.set(Calendar.SECOND, 0);
		minute.set(Calendar.MILLISECOND, 0);

		// Two minutes ahead on today's weekday rings today.
		Calendar later = shifted(minute, Calendar.MINUTE, 2);
		assertNext(dataManager, later, alarm(later, true));
		Calendar earlier = shifted(minute, Calendar.MINUTE, -2);
		// Two minutes ago with only today's weekday on, the next time is seven days ahead at that
		// minute.
		assertNext(dataManager, shifted(earlier, Calendar.DAY_OF_YEAR, 7), alarm(earlier, true));
		// For each of the next six days, an alarm on that weekday rings that day.
		for (int days = 1; days <= 6; days++) {
			Calendar day = shifted(minute, Calendar.DAY_OF_YEAR, days);
			assertNext(dataManager, day, alarm(day, true));
		}

		// Mixed case: the inactive alarm at now+2 min is skipped; dayOff loses its weekday and
		// gains the one three days later, so it rings at later+3 days; one alarm rings in two
		// days, and earliest is 30 minutes before that, so it wins.
		Calendar inTwoDays = shifted(minute, Calendar.DAY_OF_YEAR, 2);
		Calendar earlierThatDay = shifted(inTwoDays, Calendar.MINUTE, -30);
		Alarm dayOff = alarm(later, true);
		dayOff.getWeek().put(later.get(Calendar.DAY_OF_WEEK), false);
		dayOff.getWeek().put(shifted(later, Calendar.DAY_OF_YEAR, 3).get(Calendar.DAY_OF_WEEK), true);
		Alarm earliest = alarm(earlierThatDay, true);
		assertNext(dataManager, earlierThatDay, alarm(later, false), dayOff, alarm(inTwoDays, true), earliest);
		// Only the chosen alarm is marked programmed.
		assertTrue(earliest.isProgrammed());
		assertFalse(dayOff.isProgrammed());
		assertEquals(1, notifications().getAllNotifications().size());

		// As after a restart, a new DataManager that finds no alarm cancels the one scheduled before.
		dataManager.onDestroy();
		dataManager = DataManager.initInstance(app);
		dataManager.setAlarms(Arrays.asList(alarm(later, false)));
		dataManager.schedule();
		// With only an inactive alarm, no wake-up is set, the earlier shadow alarm is cancelled
		// and its notification removed; findAlarm also finds nothing.
		assertNull(dataManager.getWakUp());
		assertNull(alarms().peekNextScheduledAlarm());
		assertEquals(0, notifications().getAllNotifications().size());
		dataManager.findAlarm();
		assertNull(dataManager.getWakUp());

		long snoozed = System.currentTimeMillis();
		dataManager.repeatAlarm();
		// Snoozing schedules now + 7 × 60000 = now + 420000 ms, within 1000 ms.
		assertEquals(snoozed + 7 * 60000, alarms().getNextScheduledAlarm().getTriggerAtMs(), 1000.0);
	}

	@Test
	public void alarmWithoutAnyDayIsOff() {
		DeezFragmentActivity main = openMain();
		main.showAlarmDialog();
		// Passing 0 adds without pressing any day button, so the new alarm has no day and must be
		// inactive.
		clickAdd(main, 0);
		Alarm alarm = DataManager.getInstance().getAlarms().get(0);
		assertFalse(alarm.isActive());
		main.showAlarmDialog(0);
		// Editing alarm 0 and turning Friday on updates the same Alarm object, which becomes
		// active.
		clickAdd(main, R.id.active_week_friday);
		assertTrue(alarm.isActive());
	}

	@Test
	public void radioListIsFlatWithACategoryRowBeforeItsRadios() throws Exception {
		// Two categories with 2 and 3 radios flatten to 7 rows: a header, its 2 radios, a header,
		// its 3 radios.
		List<RadioCategory> categories = Arrays.asList(
				new RadioCategory(new JSONObject("{id: 5, title: 'Pop', radios: [{id: 51, title: 'A'}, {id: 52, title: 'B'}]}")),
				new RadioCategory(new JSONObject("{id: 6, title: 'Jazz', radios: [{id: 61, title: 'C'}, {id: 62, title: 'D'},"
						+ " {id: 63, title: 'E'}]}")));
		RadioCategoyAdapter adapter = new RadioCategoyAdapter(app, categories, R.layout.row_radio);
		// Rows map as 0 Pop, 1–2 A and B, 3 Jazz, 4–6 C to E; row 7 is past the end and gives
		// null.
		assertEquals(7, adapter.getCount());
		assertSame(categories.get(0), adapter.getItem(0));
		assertSame(categories.get(0).getRadios().get(1), adapter.getItem(2));
		assertSame(categories.get(1), adapter.getItem(3));
		assertSame(categories.get(1).getRadios().get(0), adapter.getItem(4));
		assertSame(categories.get(1).getRadios().get(2), adapter.getItem(6));
		assertNull(adapter.getItem(7));
		assertEquals(60000, adapter.getItemId(3));
		// A radio row's id is the radio's own id: 61 for C.
		assertEquals(61, adapter.getItemId(4));
		// Header rows are disabled so they can't be selected; radio rows are enabled.
		assertFalse(adapter.isEnabled(0));
		assertFalse(adapter.isEnabled(3));
		assertTrue(adapter.isEnabled(1));
		assertTrue(adapter.isEnabled(6));
	}

	@Test
	public void datesAreZeroPaddedAndDurationsLeaveZeroPartsOut() {
		// Hours, minutes, days and months are padded to two digits.
		assertEquals("07:05", DateHelper.getTime(7, 5));
		assertEquals("23:59", DateHelper.getTime(23, 59));
		assertEquals("03/04/2026", DateHelper.getDate(3, 4, 2026));
		assertEquals("25/12/2026", DateHelper.getDate(25, 12, 2026));
		// 3725 s splits into 3600 (1h), 120 (2min) and 5 (5s); 3600 keeps only "1h " with its
		// trailing space, and 0 gives an empty string.
		assertEquals("1h 2min 5s", DateHelper.getDuration(3725));
		assertEquals("1h ", DateHelper.getDuration(3600));
		assertEquals("", DateHelper.getDuration(0));

		Calendar today = Calendar.getInstance();
		Alarm alarm = new Alarm(1, app);
		Calendar created = Calendar.getInstance();
		created.setTime(alarm.getDate());
		assertEquals(today.get(Calendar.YEAR), created.get(Calendar.YEAR));
		assertEquals(today.get(Calendar.DAY_OF_YEAR), created.get(Calendar.DAY_OF_YEAR));
		// getFormatDate doesn't pad; Calendar.MONTH starts at zero, hence the + 1.
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR),
				alarm.getFormatDate());
	}

	@Test
	public void aDeviceWithoutWifiIsConnectedThroughItsMobileNetwork() {
		setNetwork(true);
		// Network on but no wifi entry, so any connection must come from the mobile network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		MyConnectivityManager connectivity = MyConnectivityManager.initInstance(app);
		assertTrue(connectivity.isConnected());
		// The mobile link must not count as a non-EDGE network.
		assertFalse(connectivity.isNetworkIsNotEdge());
	}

	@Test
	public void errorMessageFollowsTheKindOfErrorAndTheNetwork() {
		DeezFragmentActivity main = openMain();
		// Each exception kind picks its own message; kinds that aren't matched, such as
		// IllegalStateException, fall back to the default one.
		assertErrorDialog(main, new DeezerError("refused"), R.string.error_title, R.string.deezer_error);
		assertErrorDialog(main, new MalformedURLException("bad"), R.string.error_title, R.string.url_error);
		assertErrorDialog(main, new IOException("reset"), R.string.error_title, R.string.default_error);
		assertErrorDialog(main, new IllegalStateException(), R.string.error_title, R.string.default_error);
		setNetwork(false);
		// With the network off, the same IOException shows the network title and message instead.
		assertErrorDialog(main, new IOException("offline"), R.string.error_network_title, R.string.network_error);
	}

	@Test
	public void insertAtAPositionKeepsTheBytesOfTheTail() throws IOException {
		// Bytes up to 0x7f and from 0x80 check that the tail's signed and unsigned values come
		// back unchanged.
		byte[] old = {0, 1, 2, 0x7f, (byte) 0x80, (byte) 0xff};
		File internal = app.getFileStreamPath("insert.bin");
		File atPath = new File(app.getFilesDir(), "insert-path.bin");
		File inDirectory = new File(FileHelper.getInternalDir(app, "inserts"), "insert.bin");
		for (File file : Arrays.asList(internal, atPath, inDirectory)) {
			FileHelper.writeFile(app, file, old);
		}
		// The three overloads insert {9} at position 1 in the three files set up above.
		FileHelper.writeInternalFile(app, "insert.bin", new byte[] {9}, 1);
		FileHelper.writeFile(app, atPath.getPath(), new byte[] {9}, 1);
		FileHelper.writeInternalFile(app, "insert.bin", "inserts", new byte[] {9}, 1);
		for (File file : Arrays.asList(internal, atPath, inDirectory)) {
			// Each file keeps byte 0, then has 9 and a space (0x20), then the untouched tail 1, 2,
			// 0x7f, 0x80, 0xff.
			assertArrayEquals(new byte[] {0, 9, ' ', 1, 2, 0x7f, (byte) 0x80, (byte) 0xff},
					Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSavedBitmapReadsBackFromItsPath() throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		// One odd pixel at (2, 1) shows the image is not flipped or transposed when read back.
		bitmap.setPixel(2, 1, 0xFF00FF00);
		String path = new File(app.getFilesDir(), "pic.png").getPath();
		assertTrue(FileHelper.saveBitmap(bitmap, path));
		Bitmap read = FileHelper.getBitmap(path);
		assertEquals(5, read.getWidth());
		assertEquals(4, read.getHeight());
		assertEquals(0xFF00FF00, read.getPixel(2, 1));
	}

	private static void assertErrorDialog(DeezFragmentActivity main, Exception error, int title, int message) {
		main.onErroDefault(error);
		// The dialog fragment is only attached once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = ((InfoDialog) main.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		assertEquals(main.getString(title), text(dialog, R.id.popup_title));
		assertEquals(main.getString(message), text(dialog, R.id.popup_message));
	}

	private static void clickAdd(DeezFragmentActivity main, int dayButton) {
		// Idles first so the dialog's view exists, and again after Add so its result is applied.
		shadowOf(Looper.getMainLooper()).idle();
		View form = ((AlarmDialog) main.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		if (dayButton != 0) {
			form.findViewById(dayButton).performClick();
		}
		form.findViewById(R.id.alarm_button_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks both ways of finding the next alarm: schedule, which sets the wake-up and the shadow
	 * alarm, and findAlarm, after the wake-up is cleared. peekNextScheduledAlarm leaves the shadow
	 * alarm in place.
	 */
	private void assertNext(DataManager dataManager, Calendar expected, Alarm... alarms) {
		dataManager.setAlarms(Arrays.asList(alarms));
		dataManager.schedule();
		assertEquals(expected.getTimeInMillis(), dataManager.getWakUp().getTimeInMillis(), 1000.0);
		assertEquals(expected.getTimeInMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs(), 1000.0);
		dataManager.setWakUp(null);
		dataManager.findAlarm();
		assertEquals(expected.getTimeInMillis(), dataManager.getWakUp().getTimeInMillis(), 1000.0);
	}

	/** An alarm at the time of the calendar, on its day of the week. */
	private Alarm alarm(Calendar at, boolean active) {
		Alarm alarm = new Alarm(1, app);
		// Only the hour and minute of the alarm's date are set, so its seconds are those of the
		// Date the Alarm was created with.
		alarm.getDate().setHours(at.get(Calendar.HOUR_OF_DAY));
		alarm.getDate().setMinutes(at.get(Calendar.MINUTE));
		alarm.getWeek().put(at.get(Calendar.DAY_OF_WEEK), true);
		alarm.setActive(active);
		return alarm;
	}

	private static Calendar shifted(Calendar from, int field, int amount) {
		// Cloning leaves the source untouched; add carries across month and year ends.
		Calendar shifted = (Calendar) from.clone();
		shifted.add(field, amount);
		return shifted;
	}
}
