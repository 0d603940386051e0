/*
 * Stores app preferences in one private SharedPreferences file: launch count, volume, vibrate and
 * notification flags, playlist choice and repeat, and the details of the item used for waking.
 * Setters write to one shared editor and return this so calls can be chained, but nothing is
 * stored until save commits it. Getters read the committed values and supply a default when a key
 * is absent.
 */
package com.galralia.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
	/**
	 * The file name; changing it, or any key below, leaves earlier saved values unread.
	 */
	private static final String PREFERENCES_NAME = "TuneUp";

	// wake up shared preferences keys
	private static final String KEY_WAKE_TYPE = "wake-type";

	private static final String KEY_WAKE_ID = "wake-id";
	private static final String KEY_WAKE_ARTIST = "artist";
	private static final String KEY_WAKE_PICTURE = "picture";
	private static final String KEY_WAKE_TITLE = "title";
	private static final String KEY_WAKE_STREAM = "stream";

	private static final String KEY_VIBREUR = "vibreur";
	private static final String KEY_NOTIFICATION = "notification";
	private static final String KEY_VOLUME = "volume";

	private static final String KEY_PLAYLIST_ID = "playlist-id";
	/**
	 * Keys are matched exactly as written, so this string must stay as it is to keep reading
	 * values already saved under it.
	 */
	private static final String KEY_PLAYLIST_RANDOM = "playlist-radom";
	private static final String KEY_REPEAT = "repeat";

	
	private static final String KEY_PROGRESSIVE_VOLUME = "progressive-volume";

	private static final String KEY_APPLICATION_LAUNCH_COUNT = "application-launch-count";

	private SharedPreferences settings;
	/**
	 * One editor is kept for the object's life, so all setters add to the same pending batch.
	 */
	private SharedPreferences.Editor editor;

	public Settings(Context context) {
		settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
	}

	public void save() {
		// commit writes synchronously; without this call all pending setter changes are lost.
		editor.commit();
	}

	public final Settings incrementApplicationLaunch() {
		// Reads the committed count, not pending edits: with 4 stored, two calls before save both
		// write 5, so 5 is saved, not 6.
		int count = settings.getInt(KEY_APPLICATION_LAUNCH_COUNT, 0);
		editor.putInt(KEY_APPLICATION_LAUNCH_COUNT, count + 1);
		return this;
	}

	public void clear() {
		// Resets each wake field and the playlist id to the same value its getter uses as default,
		// then saves. Volume, flags, repeat and launch count are kept, and any other edits still
		// pending on the shared editor are committed by this same save.
		setWakeId(-1);
		setWakeTitle("no-title");
		setWakeType(0);
		setWakePicture("no-picture");
		setWakeStream("no-stream");
		setWakeArtist("no-artist");
		
		setPlaylistId(-1);
		save();
	}

	public final int getApplicationlaunch() {
		return settings.getInt(KEY_APPLICATION_LAUNCH_COUNT, 0);
	}

	public final Settings setVolume(int index) {
		editor.putInt(KEY_VOLUME, index);
		return this;
	}

	public final int getVolume() {
		// 60 is returned when no volume has been saved.
		return settings.getInt(KEY_VOLUME, 60);
	}

	public final Settings setVibreur(Boolean vib) {
		editor.putBoolean(KEY_VIBREUR, vib);
		return this;
	}

	public final boolean getVibreur() {
		return settings.getBoolean(KEY_VIBREUR, false);
	}

	public final Settings setNotification(Boolean notif) {
		editor.putBoolean(KEY_NOTIFICATION, notif);
		return this;
	}

	public final boolean getNotification() {
		return settings.getBoolean(KEY_NOTIFICATION, false);
	}

	public final Settings setRandomPlaylist(Boolean vib) {
		editor.putBoolean(KEY_PLAYLIST_RANDOM, vib);
		return this;
	}
	public final boolean getRandomPlaylist() {
		return settings.getBoolean(KEY_PLAYLIST_RANDOM, false);
	}
	
	public final int getRepeat() {
		// 5 is returned when no repeat value has been saved.
		return settings.getInt(KEY_REPEAT, 5);
	}
	public final Settings setRepeat(int repeat) {
		editor.putInt(KEY_REPEAT, repeat);
		return this;
	}
	
	public final Settings setWakeId(long type) {
		editor.putLong(KEY_WAKE_ID, type);
		return this;
	}

	public final long getWakeId() {
		// -1 is both the default for an absent key and the value clear writes.
		return settings.getLong(KEY_WAKE_ID, -1);
	}
	
	public final Settings setWakeTitle(String title) {
		editor.putString(KEY_WAKE_TITLE, title);
		return this;
	}

	public final String getWakeTitle() {
		return settings.getString(KEY_WAKE_TITLE, "no-title");
	}
	
	public final Settings setWakeArtist(String artist) {
		editor.putString(KEY_WAKE_ARTIST, artist);
		return this;
	}

	public final String getWakeArtist() {
		return settings.getString(KEY_WAKE_ARTIST, "no-artist");
	}

	public final Settings setWakePicture(String picture) {
		editor.putString(KEY_WAKE_PICTURE, picture);
		return this;
	}

	public final String getWakePicture() {
		return settings.getString(KEY_WAKE_PICTURE, "no-picture");
	}

	public final Settings setWakeType(int type) {
		editor.putInt(KEY_WAKE_TYPE, type);
		return this;
	}

	public final int getWakeType() {
		return settings.getInt(KEY_WAKE_TYPE, 0);
	}

	public final Settings setWakeStream(String stream) {
		editor.putString(KEY_WAKE_STREAM, stream);
		return this;
	}

	public final String getWakeStream() {
		return settings.getString(KEY_WAKE_STREAM, "no-stream");
	}

	
	public final long getPlaylistId() {
		return settings.getLong(KEY_PLAYLIST_ID, -1);
	}
	public final Settings setPlaylistId(long id) {
		editor.putLong(KEY_PLAYLIST_ID, id);
		return this;
	}
	
	
	public final Settings setProgressiveVolume(Boolean progressive) {
		editor.putBoolean(KEY_PROGRESSIVE_VOLUME, progressive);
		return this;
	}
	
	public final boolean getProgressiveVolume() {
		return settings.getBoolean(KEY_PROGRESSIVE_VOLUME, false);
	}
}
