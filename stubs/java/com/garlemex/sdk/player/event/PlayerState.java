/*
 * Stand-in for the music service SDK (no registry serves it): a player's state.
 */
package com.garlemex.sdk.player.event;

public enum PlayerState {
	STARTED, PLAYING, STOPPED, PLAYBACK_COMPLETED, RELEASED
}
