/*
 * Stand-in for the music service SDK (no registry serves it): the listener of a radio player.
 */
package com.garlemex.sdk.player.event;

public interface RadioPlayerListener extends PlayerWrapperListener {

	void onTooManySkipsException();
}
