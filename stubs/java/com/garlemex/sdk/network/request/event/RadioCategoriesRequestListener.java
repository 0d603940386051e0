/*
 * Stand-in for the music service SDK (no registry serves it): the listener of a radio categories request: each item of
 * the answer is a RadioCategory with its radios.
 */
package com.garlemex.sdk.network.request.event;

import com.garlemex.sdk.model.RadioCategory;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RadioCategoriesRequestListener extends JsonRequestListener {

	@Override
	protected Object parseItem(JSONObject item) throws JSONException {
		return new RadioCategory(item);
	}
}
