/*
 * Stand-in for the music service SDK (no registry serves it): the error of a player that can't be made.
 */
package com.garlemex.sdk.player.exception;

public class TooManyPlayersExceptions extends Exception {

	public TooManyPlayersExceptions(String message) {
		super(message);
	}
}
