/*
 * Drives a home-screen widget that shows the clock, an alarm on/off icon and the chosen wake-up
 * sound with its type icon. onUpdate rebuilds every part from the saved settings and the stored
 * alarms. Three broadcast actions each repaint one part through partial updates: the alarm state,
 * the sound choice and the clock tick. onEnabled schedules the tick every minute, and onDisabled
 * cancels it by rebuilding the matching PendingIntent. Every update also attaches the tap action
 * that opens SplashScreen.
 */
package com.galralia.android.component;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.galralia.android.R;
import com.galralia.android.SplashScreen;
import com.galralia.android.com.HttpConnector;
import com.galralia.android.data.DataManager;
import com.galralia.android.util.DateHelper;
import com.galralia.android.util.Settings;

import java.io.IOException;
import java.util.Calendar;

public class GalraLiaWidget extends AppWidgetProvider {
	/**
	 * Extra on GALRALIA_REFRESH holding the drawable id for the alarm-state icon.
	 */
	public static final String KEY_WIDGET_ALARM_STATE = "key-widget-alarm-state";
	/**
	 * Extra on the sound-choice broadcast with the text shown as the sound's name.
	 */
	public static final String KEY_WIDGET_TYPE_SOUND = "key-widget-type-sound";
	/**
	 * Extra with the drawable id for the sound-type icon.
	 */
	public static final String KEY_WIDGET_IMG_TYPE = "key-widget-img-type";
	public static final String KEY_WIDGET_HOUR = "key-widget-hour";
	/**
	 * Broadcast actions that onReceive handles, matched ignoring case. The time action is also the
	 * one the minute alarm sends.
	 */
	public static String GALRALIA_REFRESH = "com.galralia.android.GALRALIA_REFRESH";
	public static String GALRALIA_REFRESH_TIME = "com.galralia.android.GALRALIA_REFRESH_TIME";
	public static String GALRALIA_REFRESH_DEEZER_CHOICE = "com.galralia.android.GALRALIA_REFRESH_DEEZER_CHOICE";
	private PendingIntent pendingintent;
	private ImageView cover;
	/**
	 * Assigned only in onUpdate.
	 */
	private Settings settings;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * The last widget is gone, so the minute tick stops. Each broadcast gets a new provider, so the
	 * PendingIntent of onEnabled is looked up again from its request code and action.
	 */
	@Override
	public void onDisabled(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		pendingintent = PendingIntent.getBroadcast(context, 4708, new Intent(GALRALIA_REFRESH_TIME), 0);
		am.cancel(pendingintent);
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(GALRALIA_REFRESH_TIME);
		// Request code 4708 and this action must match the lookup in onDisabled, or the cancel
		// there will not find this alarm.
		pendingintent = PendingIntent.getBroadcast(context, 4708, intent, 0);
		Calendar c = Calendar.getInstance();
		// The first tick falls at the start of the next minute. Enabled at 10:41:37, the calendar
		// moves to 10:42:37, and zeroing the seconds gives 10:42:00; the milliseconds are left as
		// they were.
		c.add(Calendar.MINUTE, 1);
		c.set(Calendar.SECOND, 0);
		// INTERVAL_HALF_HOUR / 30 is 1,800,000 / 30 = 60,000 ms, one minute. RTC_WAKEUP fires even
		// while the device sleeps.
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR / 30, pendingintent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget broadcasts, such as update, enabled and
		// disabled, to the callbacks here before the custom actions are checked.
		super.onReceive(context, intent);

		if (intent.getAction().equalsIgnoreCase(GALRALIA_REFRESH)) {
			// -1 when the extra is missing. The value is used as a drawable id for the state icon.
			int alarmSate = intent.getIntExtra(KEY_WIDGET_ALARM_STATE, -1);
			updateAppWidget(context, alarmSate);
		} else if (intent.getAction().equalsIgnoreCase(GALRALIA_REFRESH_DEEZER_CHOICE)) {
			String typeSound = intent.getStringExtra(KEY_WIDGET_TYPE_SOUND);
			// -1 when the extra is missing, otherwise a drawable id for the type icon.
			int imageType = intent.getIntExtra(KEY_WIDGET_IMG_TYPE, -1);
			updateAppWidgetDeezer(context, typeSound, imageType);
		} else if (intent.getAction().equalsIgnoreCase(GALRALIA_REFRESH_TIME)) {
			Calendar c = Calendar.getInstance();
			// The label uses the time read when the broadcast arrives, formatted by DateHelper
			// from the hour and minute.
			String hour = DateHelper.getTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
			updateAppWidgetHour(context, hour);
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		settings = new Settings(context);
		// These defaults show when no stream is chosen: the default ringtone text, the default
		// type icon and the alarm-off icon.
		String typeSound = context.getString(R.string.default_ringtone);
		int imageType = R.drawable.ic_type_default;
		int alarmSate = R.drawable.ic_alarm_off;
		// A title of "no-title" or wake type 0 keeps the defaults. Type 1 shows the title with the
		// radio icon, type 2 shows it with the playlist icon, and any other type keeps the
		// defaults.
		if (!settings.getWakeTitle().equals("no-title") && settings.getWakeType() != 0) {
			if (settings.getWakeType() == 1) {
				typeSound = settings.getWakeTitle();
				imageType = R.drawable.ic_type_radio;
			} else if (settings.getWakeType() == 2) {
				typeSound = settings.getWakeTitle();
				imageType = R.drawable.ic_type_playlist;
			}
		}
		Calendar c = Calendar.getInstance();
		String hour = DateHelper.getTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		// findAlarm must run before getWakUp; a non-null wake-up turns the alarm icon on. No screen may
		// have run in this process, so the saved alarms are loaded when the list is empty.
		DataManager dataManager = DataManager.initInstance(context);
		try {
			if (dataManager.getAlarms().size() == 0) {
				dataManager.loadAlarms();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		dataManager.findAlarm();
		if (dataManager.getWakUp() != null) {
			alarmSate = R.drawable.ic_alarm_on;
		}
		updateAppWidget(context, appWidgetManager, appWidgetIds, hour, alarmSate, typeSound, imageType);
	}

	public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String hour,
			int alarmSate, String typeSound, int imageType) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			// A full update replaces the widget's whole view, so all four parts and the click
			// action are set here.
			views.setTextViewText(R.id.widget_name_sound, typeSound);
			views.setImageViewResource(R.id.widget_type_sound, imageType);
			views.setTextViewText(R.id.widget_hour, hour);
			views.setImageViewResource(R.id.widget_state, alarmSate);
			launchIntent(views, context);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * This and the hour and sound updates below each set one part of the widget, so they update it
	 * partially and the other parts stay as they are.
	 */
	public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int alarmSate) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			views.setImageViewResource(R.id.widget_state, alarmSate);
			launchIntent(views, context);
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
		}
	}

	public void updateAppWidgetHour(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String hour) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			views.setTextViewText(R.id.widget_hour, hour);
			launchIntent(views, context);
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
		}
	}

	public void updateAppWidgetDeezer(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
			String typeSound, int imageType) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			views.setTextViewText(R.id.widget_name_sound, typeSound);
			views.setImageViewResource(R.id.widget_type_sound, imageType);
			launchIntent(views, context);
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
		}
	}

	public void updateAppWidget(Context context, int alarmSate) {
		ComponentName thisWidget = new ComponentName(context, GalraLiaWidget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Every placed instance of this widget is updated. With none placed the array is empty and
		// nothing is sent.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		updateAppWidget(context, appWidgetManager, appWidgetIds, alarmSate);
	}

	public void updateAppWidgetDeezer(Context context, String typeSound, int imageType) {
		ComponentName thisWidget = new ComponentName(context, GalraLiaWidget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		updateAppWidgetDeezer(context, appWidgetManager, appWidgetIds, typeSound, imageType);
	}

	public void updateAppWidgetHour(Context context, String hour) {
		ComponentName thisWidget = new ComponentName(context, GalraLiaWidget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		updateAppWidgetHour(context, appWidgetManager, appWidgetIds, hour);
	}

	public void launchIntent(RemoteViews views, Context context) {
		Intent intent = new Intent(context, SplashScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with no flags, so all widgets get the same PendingIntent.
		// FLAG_ACTIVITY_CLEAR_TOP brings a running SplashScreen forward and removes the activities
		// above it.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// Set again on every update so that each view sent carries the tap action.
		views.setOnClickPendingIntent(R.id.widget, pendingIntent);
	}

	/**
	 * Downloads a bitmap off the main thread and shows it in cover when the result is not null.
	 */
	private class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... url) {
			// Only the first URL argument is used.
			return HttpConnector.getRemoteBitmap(url[0]);
		}

		@Override
		protected void onPostExecute(Bitmap b) {
			if (b != null) {
				cover.setImageBitmap(b);
			}
		}
	}
}
