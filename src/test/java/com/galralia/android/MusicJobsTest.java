/*
 * Tests radios, sign-in and sign-out, playlists and the choice of a track as the wake sound,
 * against the catalogue that the SDK's StandInService serves. useCatalogue points CATALOG_PROPERTY
 * at a temporary JSON file, and restoreCatalogue clears it after each test so the default
 * catalogue returns. The failure paths swap in a catalogue missing the needed entries so the
 * screen shows its retry button. retryLoadsAndHidesTheButton then restores the default and
 * retries. Every load happens in the background, so each check of rows goes through waitFor.
 */
package com.galralia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galralia.android.component.GalraLiaWidget;
import com.galralia.android.fragments.DeezRadioFragment;
import com.galralia.android.fragments.InfoDialog;
import com.galralia.android.popup.Popup;
import com.galralia.android.util.Settings;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.server.StandInService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** Jobs 8 (radios), 9 (sign in and out), 10 (playlists) and 11 (track as wake sound). */
public class MusicJobsTest extends AppTestCase {

	@After
	public void restoreCatalogue() {
		System.clearProperty(StandInService.CATALOG_PROPERTY);
	}

	@Test
	public void radiosLoadTickingSavesAndTellsUntickingClearsFailureOffersRetry() throws Exception {
		// The pager may show a page before its view exists; the load then waits for the view.
		DeezRadioFragment.newInstance(1).setUserVisibleHint(true);
		DeezFragmentActivity main = openMain();
		ListView radios = (ListView) main.findViewById(R.id.list_radio);
		// The default catalogue yields five rows. Rows 0 and 3 show upper-case titles, while row 1
		// shows a radio's title as given.
		waitFor(() -> radios.getAdapter().getCount() == 5);
		assertEquals("POP", text(row(radios, 0), R.id.radio_title));
		assertEquals("Pop du matin", text(row(radios, 1), R.id.radio_title));
		assertEquals("CLASSIQUE", text(row(radios, 3), R.id.radio_title));

		// The item id passed here, 2001, becomes the wake id. Ticking sets the wake type to 1,
		// resets the playlist id to -1, broadcasts the radio's name and icon to the widget, and
		// shows the name on the main screen.
		radios.performItemClick(row(radios, 1), 1, 2001);
		Settings settings = new Settings(app);
		assertEquals(1, settings.getWakeType());
		assertEquals(2001, settings.getWakeId());
		assertEquals(-1, settings.getPlaylistId());
		Intent told = lastBroadcast(GalraLiaWidget.GALRALIA_REFRESH_DEEZER_CHOICE);
		assertEquals("Pop du matin", told.getStringExtra(GalraLiaWidget.KEY_WIDGET_TYPE_SOUND));
		assertEquals(R.drawable.ic_type_radio, told.getIntExtra(GalraLiaWidget.KEY_WIDGET_IMG_TYPE, 0));
		assertTrue(text(main.getWindow().getDecorView(), R.id.alarm_name_sound)
				.contains("Pop du matin"));

		// Clicking the ticked row again unticks it. The wake type returns to 0 and the widget is
		// told the default ringtone.
		radios.performItemClick(row(radios, 1), 1, 2001);
		assertEquals(0, settings.getWakeType());
		assertEquals(main.getString(R.string.default_ringtone), lastBroadcast(GalraLiaWidget.GALRALIA_REFRESH_DEEZER_CHOICE)
				.getStringExtra(GalraLiaWidget.KEY_WIDGET_TYPE_SOUND));

		// No radios, but a category that refers to radio 7.
		useCatalogue("{\"radios\": [], \"radio_categories\": [{\"id\": 1, \"title\": \"Pop\", \"radios\": [7]}]}");
		// Releasing the singletons makes the new screen load again rather than reuse what the
		// first screen loaded.
		releaseSingletons();
		DeezFragmentActivity failed = openMain();
		// After the retry with the default catalogue, the list should again have five rows.
		retryLoadsAndHidesTheButton(failed.findViewById(R.id.empty_radio),
				(ListView) failed.findViewById(R.id.list_radio), 5);
	}

	@Test
	public void signInSavesTheSessionAndLoadsPlaylistsSignOutClearsThemNoNetworkShowsAnError() throws Exception {
		DeezFragmentActivity main = openMain();
		// The connect item is the first entry of the second menu item's submenu; its icon reflects
		// whether a session exists.
		MenuItem connect = optionsMenu(main).getItem(1).getSubMenu().getItem(0);
		assertEquals(R.drawable.ac_unconnected, resId(connect.getIcon()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_playlist_connexion).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.empty_playlist_retry).getVisibility());

		// While signed out, the click signs in; the playlists then load and the session is stored.
		shadowOf(main).clickMenuItem(connect.getItemId());
		ListView playlists = (ListView) main.findViewById(R.id.list_playlist);
		waitFor(() -> playlists.getAdapter().getCount() == 3);
		assertTrue(new SessionStore().restore(new DeezerConnect(app, "id"), app));
		assertEquals(R.drawable.ac_connected, resId(connect.getIcon()));

		// While signed in, the click asks for confirmation in a Popup, and its positive button
		// signs out.
		shadowOf(main).clickMenuItem(connect.getItemId());
		Popup popup = (Popup) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.deezer_popup_title), popup.getTitle().getText().toString());
		popup.getPositiveButton().performClick();
		assertEquals(0, playlists.getAdapter().getCount());
		assertFalse(new SessionStore().restore(new DeezerConnect(app, "id"), app));
		assertFalse(main.deezerConnect.isSessionValid());
		assertEquals(R.drawable.ac_unconnected, resId(connect.getIcon()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_playlist_connexion).getVisibility());

		setNetwork(false);
		// Offline, the same click shows an InfoDialog carrying network_error instead.
		shadowOf(main).clickMenuItem(connect.getItemId());
		assertEquals(main.getString(R.string.network_error), infoDialogMessage(main));
	}

	@Test
	public void playlistsListWithDurationsGreyEmptyOnesAndOpenTracksWhenOnline() throws Exception {
		DeezFragmentActivity main = openSignedInMain();
		ListView playlists = (ListView) main.findViewById(R.id.list_playlist);
		assertEquals("Réveil en douceur", text(row(playlists, 0), R.id.playlist_title));
		assertEquals("11min 40s", text(row(playlists, 0), R.id.playlist_duration));
		// The third playlist is drawn grey and cannot be clicked.
		assertEquals(main.getResources().getColor(R.color.enable_gray),
				((TextView) row(playlists, 2).findViewById(R.id.playlist_title)).getCurrentTextColor());
		assertFalse(playlists.getAdapter().isEnabled(2));

		// Online, a click opens the tracks screen with the playlist as JSON in the PLAYLIST extra;
		// row 1 is playlist 102.
		playlists.performItemClick(row(playlists, 1), 1, 1);
		Intent tracks = shadowOf(main).getNextStartedActivity();
		assertEquals(DeezPlaylistTracksActivity.class.getName(), tracks.getComponent().getClassName());
		assertTrue(tracks.getStringExtra("PLAYLIST").contains("\"id\":102"));

		setNetwork(false);
		playlists.performItemClick(row(playlists, 0), 0, 0);
		assertEquals(main.getString(R.string.network_error), infoDialogMessage(main));
	}

	@Test
	public void trackTickedOnAPlaylistIsTheWakeSoundAndMarksItsPlaylist() throws Exception {
		DeezFragmentActivity main = openSignedInMain();
		ListView playlists = (ListView) main.findViewById(R.id.list_playlist);
		playlists.performItemClick(row(playlists, 0), 0, 0);
		// The tracks screen is started for a result; its intent is reused below to build that
		// screen and to hand the result back.
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;

		DeezPlaylistTracksActivity screen = Robolectric.buildActivity(DeezPlaylistTracksActivity.class, opened)
				.setup().get();
		ListView tracks = (ListView) screen.findViewById(R.id.list_playlist_tracks);
		waitFor(() -> tracks.getAdapter().getCount() == 3);
		assertEquals("réveil en douceur", text(screen.getWindow().getDecorView(), R.id.decription_playlist_title));
		// The header shows the playlist title in lower case and the number of tracks.
		assertEquals("3 titres", text(screen.getWindow().getDecorView(), R.id.decription_playlist_title_nb));
		assertEquals("Mira Sol", text(row(tracks, 1), R.id.track_tx_artist));
		assertFalse(tracks.getAdapter().isEnabled(2));

		// Ticking track 0 sets the wake type to 2, the wake id to the track (301) and the playlist
		// id to its playlist (101). It also stores the artist and stream, and broadcasts the track
		// title with the playlist icon.
		tracks.performItemClick(row(tracks, 0), 0, 0);
		Settings settings = new Settings(app);
		assertEquals(2, settings.getWakeType());
		assertEquals(301, settings.getWakeId());
		assertEquals(101, settings.getPlaylistId());
		assertEquals("Les Aubes", settings.getWakeArtist());
		assertEquals("http://cdn.garlemex.com/preview/301.mp3", settings.getWakeStream());
		Intent told = lastBroadcast(GalraLiaWidget.GALRALIA_REFRESH_DEEZER_CHOICE);
		assertEquals("Lever de soleil", told.getStringExtra(GalraLiaWidget.KEY_WIDGET_TYPE_SOUND));
		assertEquals(R.drawable.ic_type_playlist, told.getIntExtra(GalraLiaWidget.KEY_WIDGET_IMG_TYPE, 0));

		screen.findViewById(R.id.decription_playlist_website).performClick();
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.garlemex.com/playlist/101"), web.getData());

		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The result is handed to the main screen with receiveResult. The playlist holding the
		// wake track then gets the double arrow, and the others keep the single arrow.
		shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
		assertEquals(R.drawable.arrow_double_next, arrow(playlists, 0));
		assertEquals(R.drawable.arrow_next, arrow(playlists, 1));

		// Clicking the ticked track again clears the choice.
		tracks.performItemClick(row(tracks, 0), 0, 0);
		assertEquals(0, settings.getWakeType());

		useCatalogue("{\"playlists\": [], \"tracks\": []}");
		// Built from the same intent, the screen finds no tracks in the empty catalogue and offers
		// a retry, which should bring the three rows back.
		DeezPlaylistTracksActivity failed = Robolectric.buildActivity(DeezPlaylistTracksActivity.class, opened)
				.setup().get();
		retryLoadsAndHidesTheButton(failed.findViewById(R.id.empty_playlist_tracks),
				(ListView) failed.findViewById(R.id.list_playlist_tracks), 3);
	}

	/**
	 * Once the failed load shows the retry button, the catalogue is restored and the button clicked:
	 * the list gets its rows back and the button is hidden.
	 */
	private static void retryLoadsAndHidesTheButton(View retry, ListView list, int rows) throws Exception {
		// The button appears only after the failed load completes, hence the wait before the
		// catalogue is restored.
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		System.clearProperty(StandInService.CATALOG_PROPERTY);
		retry.performClick();
		waitFor(() -> list.getAdapter().getCount() == rows);
		assertEquals(View.GONE, retry.getVisibility());
	}

	/** Points the stand-in service at a catalogue of this content until the property is cleared. */
	private static void useCatalogue(String json) throws Exception {
		File file = File.createTempFile("catalog", ".json");
		FileWriter writer = new FileWriter(file);
		writer.write(json);
		writer.close();
		// The property stays set until it is cleared, either by the retry helper or after the
		// test.
		System.setProperty(StandInService.CATALOG_PROPERTY, file.getPath());
	}

	/** The main screen of a signed-in user, once the playlists have loaded. */
	private DeezFragmentActivity openSignedInMain() throws Exception {
		signIn();
		DeezFragmentActivity main = openMain();
		waitFor(() -> ((ListView) main.findViewById(R.id.list_playlist)).getAdapter().getCount() == 3);
		return main;
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Scanning from the end returns the most recent broadcast with that action; if none
		// matches, the test fails.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no broadcast " + action);
	}

	private static String infoDialogMessage(DeezFragmentActivity main) {
		// The idle lets the dialog's fragment transaction commit before it is looked up by the tag
		// "dialog".
		shadowOf(Looper.getMainLooper()).idle();
		InfoDialog dialog = (InfoDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
		return text(dialog.getView(), R.id.popup_message);
	}

	private static int arrow(ListView list, int position) {
		return resId(((ImageView) row(list, position).findViewById(R.id.playlist_next)).getDrawable());
	}

	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}
}
