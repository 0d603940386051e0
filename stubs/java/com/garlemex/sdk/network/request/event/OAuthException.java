/*
 * Stand-in for the music service SDK (no registry serves it): a request refused for want of a valid access token.
 */
package com.garlemex.sdk.network.request.event;

public class OAuthException extends Exception {

	public OAuthException(String message) {
		super(message);
	}
}
