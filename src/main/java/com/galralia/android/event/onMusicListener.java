package com.galralia.android.event;

/**
 * Listener prévenu lors d'un changement de musique.
 */
public interface onMusicListener {
	/**On change de playlist*/
	public void onPlaylistChange();
	/**On change de radio*/
	public void onRadioChange();
}
