/*
 * Holds static settings shared by the app: a key, an ad unit id, a base URL ending in an empty ref
 * parameter, and permission names.
 */
package com.galralia.android.util;

public class Configuration {
	
	public static String DEEZE_KEY_API = "YOUR_DEEZER_APP_ID";
	public final static String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	public final static String URL_PREMIUM = "http://www.garlemex.com/?lb=register&ref=";
	
	public final static String[] PERMISSIONS = new String[] {"basic_access", "offline_access"};
}
