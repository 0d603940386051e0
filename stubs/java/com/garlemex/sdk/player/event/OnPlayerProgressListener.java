/*
 * Stand-in for the music service SDK (no registry serves it): a player event listener.
 */
package com.garlemex.sdk.player.event;

public interface OnPlayerProgressListener {

	void onPlayerProgress(long timePosition);
}
