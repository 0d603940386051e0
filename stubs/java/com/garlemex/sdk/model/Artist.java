/*
 * Stand-in for the music service SDK (no registry serves it): an artist, read from the service's JSON.
 */
package com.garlemex.sdk.model;

import org.json.JSONObject;

public class Artist {

	private final String name;
	private final String pictureUrl;

	public Artist(JSONObject json) {
		this.name = json.optString("name");
		this.pictureUrl = json.optString("picture", null);
	}

	public String getName() {
		return name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}
}
