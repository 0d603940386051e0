/*
 * Stand-in for the music service SDK (no registry serves it): a player's buffering state.
 */
package com.garlemex.sdk.player.event;

public enum BufferState {
	STARTED, STOPPED
}
