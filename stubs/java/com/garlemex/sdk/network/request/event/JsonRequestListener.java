/*
 * Stand-in for the music service SDK (no registry serves it): the listener of an AsyncDeezerTask. It parses the service's
 * answer: a list answer holds its items under "data", each read as the model its "type" names, and
 * the List goes to onResult; an answer that is not such JSON goes to onUnparsedResult.
 */
package com.garlemex.sdk.network.request.event;

import com.garlemex.sdk.model.Playlist;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.Track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class JsonRequestListener {

	public abstract void onResult(Object result, Object requestId);

	public abstract void onUnparsedResult(String requestResponse, Object requestId);

	public abstract void onException(Exception exception, Object requestId);

	public final void onResponse(String response, Object requestId) {
		List<Object> result = new ArrayList<Object>();
		try {
			JSONArray data = new JSONObject(response).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				result.add(parseItem(data.getJSONObject(i)));
			}
		} catch (JSONException e) {
			onUnparsedResult(response, requestId);
			return;
		}
		onResult(result, requestId);
	}

	protected Object parseItem(JSONObject item) throws JSONException {
		String type = item.getString("type");
		if ("track".equals(type)) {
			return new Track(item);
		} else if ("playlist".equals(type)) {
			return new Playlist(item);
		} else if ("radio".equals(type)) {
			return new Radio(item);
		}
		throw new JSONException("Unknown type " + type);
	}
}
