/*
 * Stand-in for the music service SDK (no registry serves it): a radio, read from the service's JSON.
 */
package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Radio {

	private final long id;
	private final String title;
	private final String pictureUrl;

	public Radio(JSONObject json) throws JSONException {
		this.id = json.getLong("id");
		this.title = json.getString("title");
		this.pictureUrl = json.optString("picture", null);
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
}
