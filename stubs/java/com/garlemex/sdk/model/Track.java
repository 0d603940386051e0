/*
 * Stand-in for the music service SDK (no registry serves it): a track, read from the service's JSON; the duration is in
 * seconds.
 */
package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Track {

	private final long id;
	private final String title;
	private final Artist artist;
	private final long duration;
	private final boolean readable;
	private final String link;
	private final String stream;
	private final String previewUrl;

	public Track(JSONObject json) throws JSONException {
		this.id = json.getLong("id");
		this.title = json.getString("title");
		this.artist = new Artist(json.getJSONObject("artist"));
		this.duration = json.optLong("duration");
		this.readable = json.optBoolean("readable", true);
		this.link = json.optString("link", null);
		this.stream = json.optString("stream", null);
		this.previewUrl = json.optString("preview", null);
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Artist getArtist() {
		return artist;
	}

	public long getDuration() {
		return duration;
	}

	public boolean isReadable() {
		return readable;
	}

	public String getLink() {
		return link;
	}

	public String getStream() {
		return stream;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}
}
