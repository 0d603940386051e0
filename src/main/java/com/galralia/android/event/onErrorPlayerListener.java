package com.galralia.android.event;

/**
 * Only the too-many-players and default callbacks carry the exception; play and authentication
 * failures don't.
 */
public interface onErrorPlayerListener {
	
	/**
	 * Appelé quand il y a trop de lecteurs
	 */
	public void onErrorTooManyPlayersExceptions(Exception ex);
	
	/**
	 * Appelé quand la lecture échoue
	 */
	public void onErrorPlayDefault();
	
	/**
	 * Code d'erreur par defaut
	 */
	public void onErroDefault(Exception ex);
	
	/**
	 * Code d'erreur quand login ou mot de password erroner
	 */
	public void onErrorAuth();
}
