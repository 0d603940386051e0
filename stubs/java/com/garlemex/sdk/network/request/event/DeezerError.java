/*
 * Stand-in for the music service SDK (no registry serves it): an error answered by the service.
 */
package com.garlemex.sdk.network.request.event;

public class DeezerError extends Exception {

	public DeezerError(String message) {
		super(message);
	}
}
