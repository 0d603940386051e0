/*
 * Shared base for the app's Robolectric tests. It gives access to the application and to helpers
 * that shape system services (network, alarms, notifications), seed alarm.ser and a stored
 * session, open the main screen and read its rows. waitFor pumps the main looper while background
 * threads finish, and the other tests use it whenever a load or save leaves the main thread.
 * releaseSingletons runs after every test, so state from one test does not leak into the next.
 */
package com.galralia.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galralia.android.data.DataManager;
import com.galralia.android.model.Alarm;
import com.galralia.android.util.Configuration;
import com.galralia.android.util.FileHelper;
import com.galralia.android.util.MyConnectivityManager;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.connect.event.DialogListener;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the app's singletons outlive an activity, so each test ends by releasing
 * them as the main screen's onDestroy does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected final Application app = RuntimeEnvironment.getApplication();

	@After
	public void releaseSingletons() {
		// Either instance may be null, for example in a test that never opened the main screen, so
		// each is checked first.
		if (DataManager.getInstance() != null) {
			DataManager.getInstance().onDestroy();
		}
		if (MyConnectivityManager.getInstance() != null) {
			MyConnectivityManager.getInstance().onDestroy();
		}
	}

	/** Turns wifi and the mobile network off or on, as the connectivity service would report them. */
	protected void setNetwork(boolean connected) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		DetailedState detailed = connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED;
		// One wifi NetworkInfo describes both the active network and the wifi slot. When
		// disconnected, there is no active network at all, matching what the connectivity service
		// reports offline.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
		cm.setActiveNetworkInfo(connected ? wifi : null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Mobile is given the same state, so whichever type the app queries agrees.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state));
	}

	/** Signs the catalogue's user in through the SDK and stores the session, as the main screen does. */
	protected void signIn() {
		final DeezerConnect deezerConnect = new DeezerConnect(app, Configuration.DEEZE_KEY_API);
		// The listener ignores every callback; the test relies only on the session that
		// SessionStore saves right after.
		deezerConnect.authorize(null, Configuration.PERMISSIONS, new DialogListener() {
			@Override
			public void onComplete(Bundle values) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onException(Exception exception) {
			}
		});
		new SessionStore().save(deezerConnect, app);
	}

	/** Saves one active alarm, for tomorrow, as the app saves its alarms. */
	protected void saveActiveAlarm() throws Exception {
		Alarm alarm = new Alarm(1, app);
		// Tomorrow's day, using the same wrap as elsewhere: Saturday 7 gives Sunday 1.
		alarm.getWeek().put(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1, true);
		alarm.setActive(true);
		List<Alarm> alarms = new ArrayList<Alarm>();
		alarms.add(alarm);
		// The file name and the list type match what the alarm tests read back.
		FileHelper.writeInternalFile(app, "alarm.ser", alarms);
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	protected ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Lays the list out and returns the row at that position. */
	protected static View row(ListView list, int position) {
		// populateItems makes the ListView create its child rows; without it getChildAt would find
		// nothing. Positions past the created rows give null.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** AppCompat builds the options menu into its action bar's Toolbar on the next frame. */
	protected static Menu optionsMenu(Activity activity) {
		// The 100 ms idle lets that frame run before the Toolbar's menu is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	protected static String nextActivity(Activity activity) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call returns
		// the next activity started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	protected static DeezFragmentActivity openMain() {
		// setup() takes the activity through create, start and resume and makes it visible; the
		// idle then runs the work it posted.
		DeezFragmentActivity main = Robolectric.buildActivity(DeezFragmentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds. fail throws an AssertionError, which ends the loop.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle lets work posted by the step that met the condition run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
