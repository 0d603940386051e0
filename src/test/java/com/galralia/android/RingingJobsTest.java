/*
 * Drives the alarm from scheduling to the lock screen under Robolectric. setUp gives the default
 * ringtone a media length so the shadow MediaPlayer can prepare it, records every MediaPlayer in
 * creation order for lastPlayer, fixes the music and alarm volumes, and saves one active alarm.
 * ringScheduledAlarm does what the alarm manager would: it loads and schedules the alarms, then
 * starts LockScreenActivity with the intent held by the next scheduled PendingIntent. The tests
 * wait on the screen's views and on the listen logs the service records, reading each log's track
 * through decode with the matching token.
 */
package com.galralia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;
import android.view.View;

import com.galralia.android.component.CustomPlayer;
import com.galralia.android.data.DataManager;
import com.galralia.android.util.Configuration;
import com.galralia.android.util.Settings;
import com.garlemex.sdk.b.LogSender;
import com.garlemex.sdk.b.a;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.server.StandInService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 13 (ringing), 14 (after a reboot) and 20 (listen logs). */
@Config(shadows = ShadowTextToast.class)
public class RingingJobsTest extends AppTestCase {

	/**
	 * Filled by the create listener in setUp and never cleared within a test, so players from
	 * earlier rings stay here; lastPlayer relies on the newest one being last.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private AudioManager audio;

	@Before
	public void setUp() throws Exception {
		// The shadow MediaPlayer only prepares sources it has media info for; this gives the
		// default ringtone 60000 ms of length and no preparation delay, so the fallback tone can
		// start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.provider.Settings.System.DEFAULT_RINGTONE_URI),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Baseline volumes 3 and 2 differ from the 5 the radio test asks for, so the checks after
		// Stop show each stream was put back.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
		// Every test here starts from this saved alarm, which ringScheduledAlarm schedules and
		// fires.
		saveActiveAlarm();
	}

	@Test
	public void bootReloadsTheAlarmsAndSchedulesTheNextOne() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast is only delivered once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, DataManager.getInstance().getAlarms().size());
		assertEquals(DataManager.getInstance().getWakUp().getTimeInMillis(),
				alarms().getNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void radioRingsWithItsTrackVibratesLogsTheListenAndStopReschedules() throws Exception {
		new Settings(app).setWakeType(1).setWakeId(2001).setVolume(5).setVibreur(true).save();
		// Taking the size first makes get(logs) the first log this ring adds, whatever earlier
		// tests left in the list.
		int logs = StandInService.getInstance().getListenLogs().size();
		ActivityController<LockScreenActivity> ring = ringScheduledAlarm();
		LockScreenActivity screen = ring.get();
		View root = screen.getWindow().getDecorView();
		assertTrue(text(root, R.id.lockscreen_current_hour).matches("\\d\\d:\\d\\d"));
		assertFalse(text(root, R.id.lockscreen_current_day).isEmpty());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// The vibrate setting must run the vibrator for 2000 ms while the alarm rings.
		assertEquals(2000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// Track details arrive asynchronously, so the test polls until the title appears instead
		// of asserting at once.
		waitFor(() -> "Café noir".equals(text(root, R.id.lockscreen_title)));
		assertEquals("Mira Sol", text(root, R.id.lockscreen_artist));
		// With a track playing, the info panel shows and the waiting view goes; assertDefaultTone
		// checks the opposite state for the fallback tone.
		assertEquals(View.VISIBLE, root.findViewById(R.id.relative_info).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.lockscreen_waiting_view).getVisibility());

		waitFor(() -> StandInService.getInstance().getListenLogs().size() > logs);
		Bundle log = StandInService.getInstance().getListenLogs().get(logs);
		assertEquals(Configuration.DEEZE_KEY_API, log.getString("app_id"));
		// A radio listen is decoded with the radio token, while the signed-in track test below
		// uses the access token.
		assertEquals("302|2|0", decode(log.getString("track"), screen.deezerConnect.getRadioToken()));

		// Emptying the shadow's alarms means the next scheduled alarm read below can only come
		// from the Stop button.
		alarms().getScheduledAlarms().clear();
		screen.findViewById(R.id.lockscreen_stop).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(DataManager.getInstance().getWakUp().getTimeInMillis(),
				alarms().getNextScheduledAlarm().getTriggerAtMs());
		// Stopping must restore both streams to the baseline set in setUp.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void trackRingsWithTheSessionAndRepeatSnoozes() throws Exception {
		// The sign-in supplies the access token that this track's listen log is encoded with.
		signIn();
		// A 10-minute repeat sets the snooze length checked below, and the notification setting
		// makes the snoozed alarm post one notification.
		new Settings(app).setWakeType(2).setWakeId(305).setRepeat(10).setNotification(true).save();
		int logs = StandInService.getInstance().getListenLogs().size();
		LockScreenActivity screen = ringScheduledAlarm().get();
		waitFor(() -> "Matin calme".equals(text(screen.getWindow().getDecorView(), R.id.lockscreen_title)));
		waitFor(() -> StandInService.getInstance().getListenLogs().size() > logs);
		Bundle log = StandInService.getInstance().getListenLogs().get(logs);
		assertEquals("305|1|1", decode(log.getString("track"), screen.deezerConnect.getAccessToken()));

		// Captured before the click: the expected trigger is clicked + 600000 ms, with 2000 ms
		// allowed for the time the click takes.
		long clicked = System.currentTimeMillis();
		screen.findViewById(R.id.lockscreen_repeat).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(clicked + 10 * 60000, alarms().getNextScheduledAlarm().getTriggerAtMs(), 2000.0);
		assertEquals(1, shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
	}

	@Test
	public void defaultTonePlaysWithoutChoiceNetworkOrKnownTrackAndWhenTheNetworkGoes() throws Exception {
		// No wake choice is saved yet, so the default tone must play.
		ActivityController<LockScreenActivity> ring = ringScheduledAlarm();
		assertDefaultTone(ring);

		new Settings(app).setWakeType(2).setWakeId(999).save();
		ring = ringScheduledAlarm();
		// An unknown track id must be reported in a toast naming that id.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("999"));
		// Moves the main looper ten seconds ahead so messages posted with delays up to that run
		// before the fallback is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertDefaultTone(ring);

		new Settings(app).setWakeType(1).setWakeId(2001).save();
		ActivityController<LockScreenActivity> playing = ringScheduledAlarm();
		waitFor(() -> playing.get().findViewById(R.id.relative_info).getVisibility() == View.VISIBLE);
		// Losing the network while a radio plays must leave a player still playing.
		setNetwork(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastPlayer().isPlaying());
		// Destroyed so this ring's screen is gone before the next one opens; the network stays
		// off, so the next ring has to fall back to the default tone.
		playing.destroy();

		ring = ringScheduledAlarm();
		assertDefaultTone(ring);

		CustomPlayer player = new CustomPlayer(ring.get(), ring.get().deezerConnect, app);
		player.playDefaultSound();
		// EMULATE makes the shadow treat calls made in the wrong state as the real player does
		// instead of accepting them silently; stopping and then playing again must still leave the
		// player playing.
		shadowOf(lastPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		player.stop();
		player.playDefaultSound();
		assertTrue(player.isPlaying());
	}

	@Test
	public void aListenLogThatCouldNotBeSentIsSentAgain() throws Exception {
		// getAndDecrement returns 1 on the first request, which throws, then 0 and below, so only
		// the first request fails.
		final AtomicInteger failures = new AtomicInteger(1);
		DeezerConnect offlineOnce = new DeezerConnect(app, Configuration.DEEZE_KEY_API) {
			@Override
			public String requestSync(DeezerRequest request) throws IOException, OAuthException, DeezerError {
				if (failures.getAndDecrement() > 0) {
					throw new IOException("offline");
				}
				return super.requestSync(request);
			}
		};
		int logs = StandInService.getInstance().getListenLogs().size();
		LogSender sender = new LogSender(offlineOnce);
		sender.start();
		sender.a(new a(305, a.Source.TRACK, false));
		// The first request throws, so a new log here shows the same content was sent again by a
		// later request.
		waitFor(() -> StandInService.getInstance().getListenLogs().size() > logs);
		sender.a();
		assertEquals("305|1|0", decode(StandInService.getInstance().getListenLogs().get(logs).getString("track"),
				offlineOnce.getRadioToken()));
	}

	/**
	 * Idles first so the screen settles; a hidden info panel with a playing player marks the
	 * fallback tone. It destroys the controller, so callers must not use ring afterwards.
	 */
	private void assertDefaultTone(ActivityController<LockScreenActivity> ring) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, ring.get().findViewById(R.id.relative_info).getVisibility());
		assertTrue(lastPlayer().isPlaying());
		ring.destroy();
	}

	/**
	 * Throws if no player has been created yet.
	 */
	private MediaPlayer lastPlayer() {
		return players.get(players.size() - 1);
	}

	/** Schedules the saved alarm as the app does and opens the screen that its PendingIntent starts. */
	private ActivityController<LockScreenActivity> ringScheduledAlarm() throws Exception {
		DataManager dataManager = DataManager.initInstance(app);
		// Alarms must be loaded before scheduling, or nothing is scheduled.
		dataManager.loadAlarms();
		dataManager.schelduleAlarms();
		// getNextScheduledAlarm removes the alarm it returns from the shadow, so each ring reads
		// the alarm its own scheduling call added.
		Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		// setup() takes the activity through create, start and resume, as a real launch would.
		return Robolectric.buildActivity(LockScreenActivity.class, fired).setup();
	}

	/** The listen-log protocol: Base64 of the log xored with the token. */
	private static String decode(String track, String token) {
		// NO_WRAP matches encoded text that has no line breaks.
		byte[] data = Base64.decode(track, Base64.NO_WRAP);
		StringBuilder plain = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			// Byte i is xored with token character i, so the token must be at least as long as the
			// data, or charAt throws; for example, byte 0x33 with token char 'a' (0x61) gives
			// 0x52, 'R'.
			plain.append((char) (data[i] ^ token.charAt(i)));
		}
		return plain.toString();
	}
}
