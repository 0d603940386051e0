/*
 * Stand-in for the music service SDK (no registry serves it): the requests the app makes.
 */
package com.garlemex.sdk.network.request;

import android.os.Bundle;

public final class DeezerRequestFactory {

	private DeezerRequestFactory() {
	}

	public static DeezerRequest requestRadiosCategories() {
		return new DeezerRequest("radio/genres", new Bundle());
	}

	public static DeezerRequest requestCurrentUserPlaylists() {
		return new DeezerRequest("user/me/playlists", new Bundle());
	}

	public static DeezerRequest requestPlaylistTracks(long playlistId) {
		return new DeezerRequest("playlist/" + playlistId + "/tracks", new Bundle());
	}
}
