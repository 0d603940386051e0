/*
 * Stand-in for the music service SDK (no registry serves it): the player of a radio, from its first track (see
 * AbstractPlayerWrapper).
 */
package com.garlemex.sdk.player;

import android.app.Application;
import android.os.Bundle;

import com.garlemex.sdk.b.a;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioPlayer extends AbstractPlayerWrapper {

	public RadioPlayer(Application application, DeezerConnect deezerConnect, WifiAndMobileNetworkStateChecker checker)
			throws OAuthException, TooManyPlayersExceptions, DeezerError {
		super(deezerConnect, a.Source.RADIO);
	}

	public void playRadio(long radioId) {
		play(new DeezerRequest("radio/" + radioId + "/tracks", new Bundle()));
	}

	@Override
	protected Track readTrack(JSONObject answer) throws JSONException {
		// This stub plays only the radio's first track, unlike the SDK, whose radio player goes on
		// to further tracks.
		return new Track(answer.getJSONArray("data").getJSONObject(0));
	}
}
