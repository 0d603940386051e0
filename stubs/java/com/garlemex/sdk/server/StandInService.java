/*
 * Stand-in for the music service's servers, which can't be had here. It answers in-process, computing
 * each answer from a catalogue data file: catalog.json beside this class, or the file that the system
 * property garlemex.catalog names. It issues the access tokens that sign-in hands out and keeps the
 * listen logs it receives, where a test can read them.
 */
package com.garlemex.sdk.server;

import android.os.Bundle;
import android.text.TextUtils;

import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInService {

	public static final String CATALOG_PROPERTY = "garlemex.catalog";
	/** Lifetime of a token, in seconds, unless offline access is granted. */
	private static final long TOKEN_LIFETIME = 3600;

	private static StandInService instance;

	/** The catalogue file read, null for the one beside this class. */
	private final String path;
	private final JSONObject catalog;
	/** Issued access tokens and when they expire, in ms since the epoch; 0 never. */
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	private final List<Bundle> listenLogs = new ArrayList<Bundle>();

	private StandInService(String path, JSONObject catalog) {
		this.path = path;
		this.catalog = catalog;
	}

	/** The catalogue is read again when the system property names another file. */
	public static synchronized StandInService getInstance() {
		String path = System.getProperty(CATALOG_PROPERTY);
		if (instance == null || !TextUtils.equals(path, instance.path)) {
			try {
				InputStream in = path != null ? new FileInputStream(path)
						: StandInService.class.getResourceAsStream("catalog.json");
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) != -1;) {
					content.write(buffer, 0, read);
				}
				in.close();
				instance = new StandInService(path, new JSONObject(content.toString("UTF-8")));
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("The catalogue can't be read", e);
			}
		}
		return instance;
	}

	/**
	 * Signs the catalogue's user in: the values hold "access_token" and "expires" (seconds, "0" when
	 * offline access is asked for).
	 */
	public synchronized Bundle authorize(String[] permissions) {
		String token = newToken();
		long expires = Arrays.asList(permissions).contains("offline_access") ? 0 : TOKEN_LIFETIME;
		tokens.put(token, expires == 0 ? 0 : System.currentTimeMillis() + expires * 1000);
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires", Long.toString(expires));
		return values;
	}

	/** A token for listening without a session; it opens no user's data. */
	public String anonymousToken() {
		return newToken();
	}

	public synchronized List<Bundle> getListenLogs() {
		return new ArrayList<Bundle>(listenLogs);
	}

	public synchronized String request(String path, Bundle params, String accessToken) throws OAuthException,
			DeezerError {
		String[] parts = path.split("/");
		try {
			if (path.equals("radio/genres")) {
				return data(radioCategories());
			} else if (path.equals("user/me/playlists")) {
				checkToken(accessToken);
				return data(userPlaylists());
			} else if (parts.length == 3 && parts[0].equals("playlist") && parts[2].equals("tracks")) {
				return data(tracks(find("playlists", parts[1]).getJSONArray("tracks")));
			} else if (parts.length == 3 && parts[0].equals("radio") && parts[2].equals("tracks")) {
				return data(tracks(find("radios", parts[1]).getJSONArray("tracks")));
			} else if (parts.length == 2 && parts[0].equals("track")) {
				return track(find("tracks", parts[1])).toString();
			} else if (path.equals("log/listen")) {
				listenLogs.add(new Bundle(params));
				return "true";
			}
		} catch (JSONException e) {
			throw new DeezerError("Broken catalogue: " + e.getMessage());
		}
		throw new DeezerError("Unknown request " + path);
	}

	private void checkToken(String accessToken) throws OAuthException {
		Long expires = accessToken == null ? null : tokens.get(accessToken);
		if (expires == null || (expires != 0 && System.currentTimeMillis() >= expires)) {
			throw new OAuthException("A valid access token is required");
		}
	}

	private JSONArray radioCategories() throws JSONException, DeezerError {
		JSONArray answer = new JSONArray();
		JSONArray categories = catalog.getJSONArray("radio_categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			JSONArray radios = new JSONArray();
			JSONArray ids = category.getJSONArray("radios");
			for (int j = 0; j < ids.length(); j++) {
				JSONObject radio = find("radios", ids.getString(j));
				radios.put(new JSONObject().put("id", radio.getLong("id")).put("title", radio.getString("title"))
						.put("picture", radio.optString("picture")).put("type", "radio"));
			}
			answer.put(new JSONObject().put("id", category.getLong("id")).put("title", category.getString("title"))
					.put("radios", radios));
		}
		return answer;
	}

	/** A playlist lasts as long as its tracks together. */
	private JSONArray userPlaylists() throws JSONException, DeezerError {
		JSONArray answer = new JSONArray();
		JSONArray ids = catalog.getJSONObject("user").getJSONArray("playlists");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject playlist = find("playlists", ids.getString(i));
			JSONArray tracks = tracks(playlist.getJSONArray("tracks"));
			long duration = 0;
			for (int j = 0; j < tracks.length(); j++) {
				duration += tracks.getJSONObject(j).getLong("duration");
			}
			answer.put(new JSONObject().put("id", playlist.getLong("id")).put("title", playlist.getString("title"))
					.put("picture", playlist.optString("picture")).put("link", playlist.optString("link"))
					.put("duration", duration).put("nb_tracks", tracks.length()).put("type", "playlist"));
		}
		return answer;
	}

	private JSONArray tracks(JSONArray ids) throws JSONException, DeezerError {
		JSONArray answer = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			answer.put(track(find("tracks", ids.getString(i))));
		}
		return answer;
	}

	/** A track's answer carries its artist whole. */
	private JSONObject track(JSONObject track) throws JSONException, DeezerError {
		JSONObject answer = new JSONObject(track.toString());
		answer.put("artist", find("artists", track.getString("artist")));
		answer.put("type", "track");
		return answer;
	}

	private JSONObject find(String collection, String id) throws JSONException, DeezerError {
		JSONArray items = catalog.getJSONArray(collection);
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("id").equals(id)) {
				return items.getJSONObject(i);
			}
		}
		throw new DeezerError("No " + collection + " with id " + id);
	}

	private static String data(JSONArray items) throws JSONException {
		return new JSONObject().put("data", items).toString();
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
