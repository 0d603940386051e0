/*
 * Stand-in for the music service SDK (no registry serves it): a radio category with its radios, read from the service's
 * JSON.
 */
package com.garlemex.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RadioCategory {

	private final long id;
	private final String title;
	private final List<Radio> radios = new ArrayList<Radio>();

	public RadioCategory(JSONObject json) throws JSONException {
		this.id = json.getLong("id");
		this.title = json.getString("title");
		JSONArray array = json.getJSONArray("radios");
		for (int i = 0; i < array.length(); i++) {
			radios.add(new Radio(array.getJSONObject(i)));
		}
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<Radio> getRadios() {
		return radios;
	}
}
