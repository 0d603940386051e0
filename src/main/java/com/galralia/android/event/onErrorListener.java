package com.galralia.android.event;

/**
 * onErroDefault receives the exception for any failure that the network and authentication
 * callbacks don't cover.
 */
public interface onErrorListener {

	
	/**
	 * Appelé quand l'appareil ne dispose pas de connexion.
	 */
	public void onNetworkError();
	
	/**
	 * Appelé quand l'authentification sur internet ne fonctionne pas
	 */
	public void onErrorAuth();
	
	/**
	 * Appelé quand il y a une autre erreur
	 */
	public void onErroDefault(Exception ex);
	
	
}
