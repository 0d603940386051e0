/*
 * Shows the tracks of one playlist, passed in as JSON by the starting intent, and lets the user
 * pick one as the wake sound. onCreate reads the playlist, fills the header, starts the banner ad
 * and calls searchTracks. The asynchronous listener in searchTracks hands the received list to
 * trackSearchComplete or reports failures through handleError. Tapping a row toggles its checkbox,
 * writes or clears the choice in Settings and broadcasts the new label and icon to the widget.
 * Back and up both end the screen with RESULT_OK.
 */
package com.galralia.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galralia.android.adapter.TrackAdapter;
import com.galralia.android.component.GalraLiaWidget;
import com.galralia.android.fragments.DeezPlaylistFragment;
import com.galralia.android.fragments.InfoDialog;
import com.galralia.android.util.Configuration;
import com.galralia.android.util.DateHelper;
import com.galralia.android.util.MyConnectivityManager;
import com.galralia.android.util.Settings;
import com.garlemex.sdk.model.Playlist;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeezPlaylistTracksActivity extends ActionBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Created on the first error and reused by later calls, which only change its title and
	 * description.
	 */
	InfoDialog errorDialog = null;
	/**
	 * The saved session is restored into it in onCreate, and searchTracks sends the playlist
	 * request through it.
	 */
	public DeezerConnect deezerConnect = new DeezerConnect(
			Configuration.DEEZE_KEY_API);

	/**
	 * Set from the intent playlist; onItemClick stores it next to the chosen track.
	 */
	private long playlistId;
	private TextView title, nbPlaylist;
	private ImageView picture;
	private String playlistPicture;
	private TextView duration;
	private Playlist playlist;

	private String status;
	private TextView website;

	private String linkPlaylist;

	private ListView listViewTracks;

	/**
	 * Passed to the adapter in onCreate. trackSearchComplete clears and refills it in place, and
	 * onItemClick indexes it by row position, so its order must match the rows shown.
	 */
	private List<Track> listTrack = new ArrayList<Track>();

	private TrackAdapter adapter = null;
	private Button next;
	private Button prev;

	private static final String LOG_TAG = "DeezPlaylistTracksActivity";
	private static final String MAX_ITEMS = "1000000000000";

	Bundle extras = new Bundle();
	private Button buttonEmpty;

	/**
	 * Negative codes read by showErrorDialog; any other value leaves the dialog without text.
	 */
	private static final int DEEZER_ERROR = -1;
	private static final int NETWORK_ERROR = -2;
	private static final int URL_ERROR = -3;
	private static final int DEFAULT_ERROR = -4;

	private ImageView waiting;

	private AdView adView;

	private RelativeLayout layoutAd;

	Settings settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		setContentView(R.layout.playlist_tracks);

		// The session is restored into deezerConnect before searchTracks runs, so it is in place
		// when the request below is built.
		SessionStore sessionStore = new SessionStore();
		sessionStore.restore(deezerConnect, this);
		MyConnectivityManager.initInstance(this);

		settings = new Settings(this);

		title = (TextView) findViewById(R.id.decription_playlist_title);
		nbPlaylist = (TextView) findViewById(R.id.decription_playlist_title_nb);
		picture = (ImageView) findViewById(R.id.decription_playlist_picture);
		duration = (TextView) findViewById(R.id.decription_playlist_duration);

		website = (TextView) findViewById(R.id.decription_playlist_website);
		website.setOnClickListener(this);

		next = (Button) findViewById(R.id.description_playlist_tracks_next);
		next.setOnClickListener(this);
		prev = (Button) findViewById(R.id.description_playlist_tracks_prev);
		prev.setOnClickListener(this);

		listViewTracks = (ListView) findViewById(R.id.list_playlist_tracks);
		listViewTracks.setOnItemClickListener(this);

		adapter = new TrackAdapter(this, R.layout.row_track, listTrack);
		listViewTracks.setAdapter(adapter);
		buttonEmpty = (Button) findViewById(R.id.empty_playlist_tracks);
		buttonEmpty.setOnClickListener(this);

		waiting = (ImageView) findViewById(R.id.waiting_view_playlist_tracks);

		try {
			// The starting intent must carry the playlist as a JSON string under the PLAYLIST
			// extra.
			playlist = new Playlist(new JSONObject(getIntent().getStringExtra(
					DeezPlaylistFragment.PLAYLIST)));
			playlistId = playlist.getId();
			linkPlaylist = playlist.getLink();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getSupportActionBar().setTitle(playlist.getTitle());

		title.setText(playlist.getTitle());
		Picasso.with(this).load(playlist.getPictureUrl()).into(picture);
		duration.setText(DateHelper.getDuration(playlist.getDuration()));

		initAd();
		searchTracks(playlist.getId());
	}

	/**
	 * Adds a smart banner to the ad container and loads it. The container is shown once an ad
	 * arrives and set to GONE if loading fails, so no empty space stays on screen.
	 */
	private void initAd() {
		layoutAd = (RelativeLayout) findViewById(R.id.playlist_track_add);

		// Create the banner and load a request.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.SMART_BANNER);

		layoutAd.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				layoutAd.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

				layoutAd.setVisibility(View.GONE);
			}

		});
	}

	@Override
	protected void onDestroy() {
		// adView is only set in initAd, so the null checks here and in onResume and onPause cover
		// an activity whose onCreate never reached it.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	/**
	 * On back key down the result is set to RESULT_OK. The default handling then finishes the
	 * activity, so the caller sees the same result as from the up button.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_OK);
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// The website label opens the playlist link in whatever app handles the URL; the retry
		// button reloads the same playlist.
		switch (v.getId()) {

		case R.id.decription_playlist_website:
			showTrackInDeezer(linkPlaylist);
			break;

		case R.id.empty_playlist_tracks:

			searchTracks(playlist.getId());

		default:
			break;
		}

	}

	/**
	 * launch Web Browser
	 */
	public void launchBrowser() {
		// The URL is URL_PREMIUM with the API key appended to it.
		Intent browserIntent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse(Configuration.URL_PREMIUM
						+ Configuration.DEEZE_KEY_API));
		startActivity(browserIntent);
	}

	/**
	 * Show error dialog
	 * 
	 * @param errorNumber
	 */
	public void showErrorDialog(int errorNumber) {
		// title stays null for every code except NETWORK_ERROR, so the dialog then has no custom
		// title; an unknown code also leaves txt null.
		String txt = null;
		String title = null;

		if (errorDialog == null) {
			errorDialog = InfoDialog.newInstance(R.string.error_title);
		}
		switch (errorNumber) {
		case NETWORK_ERROR:
			txt = getString(R.string.network_error);
			title = getString(R.string.error_network_title);
			break;
		case URL_ERROR:
			txt = getString(R.string.url_error);
			break;
		case DEEZER_ERROR:
			txt = getString(R.string.deezer_error);
			break;
		case DEFAULT_ERROR:
			txt = getString(R.string.default_error);
			break;

		default:
			break;
		}
		errorDialog.setDescription(txt);
		errorDialog.setTitle(title);
		showDialog(errorDialog);
	}

	// DialogFragment.show() will take care of adding the fragment
	// in a transaction. We also want to remove any currently showing
	// dialog, so make our own transaction and take care of that here.
	void showDialog(DialogFragment dialog) {
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager()
				.findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Because the transaction is on the back stack, pressing back pops it and removes the
		// dialog.
		ft.addToBackStack(null);
		dialog.show(ft, "dialog");
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up navigation reports the same RESULT_OK as the back key.
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showTrackInDeezer(String link) {
		Intent viewURL = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(viewURL);
	}

	/**
	 * The empty view is detached and hidden while loading so the retry button is not shown during
	 * the request. It is attached again on failure or on an empty result.
	 */
	public void searchTracks(final long playlistId) {

		listViewTracks.setEmptyView(null);
		buttonEmpty.setVisibility(View.GONE);
		// Building the request
		DeezerRequest request = DeezerRequestFactory
				.requestPlaylistTracks(playlistId);

		// Execute request
		// We do not specify a requestId since we do not need to be
		// able to cancel the request
		AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect,
				new JsonRequestListener() {

					@Override
					public void onResult(Object result, Object requestId) {
						try {
							// The cast is unchecked: it throws ClassCastException only when result
							// is not a List at all, and that case is reported through handleError.
							List<Track> listTrackReceived = (List<Track>) result;
							if (listTrackReceived != null) {
								// For a 12-track result the label reads "12 titres". A null list
								// skips the label but is still passed on.
								nbPlaylist.setText(""
										+ listTrackReceived.size() + " titres");
							}
							trackSearchComplete(listTrackReceived);
						} catch (ClassCastException e) {
							handleError(e);
						}
					}

					@Override
					public void onUnparsedResult(String requestResponse,
							Object requestId) {
						// Both failure callbacks put the retry button back as the empty view
						// before reporting, so the empty list offers a way to try again.
						listViewTracks.setEmptyView(buttonEmpty);
						handleError(new DeezerError("Unparsed reponse"));
					}

					@Override
					public void onException(Exception exception,
							Object requestId) {
						listViewTracks.setEmptyView(buttonEmpty);
						handleError(exception);
					}

				});

		task.execute(request);
	}

	protected void handleError(Exception exception) {
		// Falls back to the exception class name when the message is null or empty, e.g.
		// java.lang.NullPointerException, so the toast is never blank.
		String message = exception.getMessage();
		if (TextUtils.isEmpty(message)) {
			message = exception.getClass().getName();
		}
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
		Log.e("BaseActivity", "Exception occured " + exception.getClass().getName(),
				exception);
	}

	private void trackSearchComplete(List<Track> listTrackReceived) {
		// Get the list of results and update the display
		try {
			// The list is cleared before the size is read. A null result therefore empties it and
			// then throws into the catch below, which shows the retry button and the default error
			// dialog.
			listTrack.clear();
			System.out.println(">>>> trackSearchComplete : "
					+ listTrackReceived.size());
			listTrack.addAll(listTrackReceived);

			// The empty view is attached only for an empty result; a non-empty result leaves it
			// detached, as searchTracks set it.
			if (listTrack.isEmpty()) {
				listViewTracks.setEmptyView(buttonEmpty);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			listViewTracks.setEmptyView(buttonEmpty);
			showErrorDialog(DEFAULT_ERROR);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Track currentTrack = listTrack.get(position);

		int imgType = R.drawable.ic_type_default;
		String type = null;

		CheckBox choice = (CheckBox) view.findViewById(R.id.track_ck_choice);
		// The row checkbox is toggled by hand, and its new state decides whether the track is
		// saved or the choice is cleared.
		choice.setChecked(!choice.isChecked());

		if (choice.isChecked()) {
			//Sauvegarde en préférence de la musique choisie
			settings.setWakeId(currentTrack.getId());
			settings.setWakeTitle(currentTrack.getTitle());
			// The wake type is stored as 2, together with the playlist id below.
			settings.setWakeType(2);
			// The full stream URL is used unless it is null or the text "false"; in those cases
			// the preview URL is stored instead.
			if (currentTrack.getStream() != null
					&& !currentTrack.getStream().equals("false")) {
				settings.setWakeStream(currentTrack.getStream());
			} else {
				settings.setWakeStream(currentTrack.getPreviewUrl());
			}
			settings.setWakeArtist(currentTrack.getArtist().getName());
			settings.setWakePicture(currentTrack.getArtist().getPictureUrl());
			settings.setPlaylistId(playlistId);
			settings.save();
			type = currentTrack.getTitle();
			imgType = R.drawable.ic_type_playlist;

		} else {
			choice.setChecked(false);
			// Unchecking clears the saved settings and labels the widget with the default ringtone
			// text and the default icon.
			settings.clear();
			type = getString(R.string.default_ringtone);
		}

		// On envoi une intention au widget
		Intent intentWidget = new Intent(
				GalraLiaWidget.GALRALIA_REFRESH_DEEZER_CHOICE);
		// The widget receives the label (track title or default ringtone text) and the icon id.
		// notifyDataSetChanged then redraws the rows.
		intentWidget
				.putExtra(GalraLiaWidget.KEY_WIDGET_TYPE_SOUND, type);
		intentWidget.putExtra(GalraLiaWidget.KEY_WIDGET_IMG_TYPE,
				imgType);

		sendBroadcast(intentWidget);
		adapter.notifyDataSetChanged();
	}
}
