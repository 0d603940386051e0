/*
 * Stand-in for the music service SDK (no registry serves it): a playlist, read from and written back to the service's
 * JSON; the duration is in seconds.
 */
package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Playlist {

	private final long id;
	private final String title;
	private final String pictureUrl;
	private final long duration;
	private final String link;

	public Playlist(JSONObject json) throws JSONException {
		this.id = json.getLong("id");
		this.title = json.getString("title");
		this.pictureUrl = json.optString("picture", null);
		this.duration = json.optLong("duration");
		this.link = json.optString("link", null);
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("id", id).put("title", title).put("picture", pictureUrl)
				.put("duration", duration).put("link", link);
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public long getDuration() {
		return duration;
	}

	public String getLink() {
		return link;
	}
}
