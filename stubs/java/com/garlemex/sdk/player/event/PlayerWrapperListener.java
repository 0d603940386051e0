/*
 * Stand-in for the music service SDK (no registry serves it): the listener of a player's tracks and of its failed
 * requests.
 */
package com.garlemex.sdk.player.event;

import com.garlemex.sdk.model.Track;

public interface PlayerWrapperListener {

	void onPlayTrack(Track track);

	void onTrackEnded(Track track);

	void onAllTracksEnded();

	void onRequestException(Exception e, Object requestId);
}
