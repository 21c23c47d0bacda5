/*
 * Maps each AppStore to two URI prefixes, one for the store's own app and one for its web page. A
 * package id is meant to be appended to either prefix. CURRENT_APP_STORE fixes the store in use to
 * GOOGLE.
 */
package com.bravabex.mirror;

public final class Market {

	private static final String AMAZON_APP_STORE = "amzn://apps/android?p=";
	private static final String AMAZON_APP_WEB_STORE = "http://www.amazon.com/gp/mas/dl/android?p=";
	private static final String GOOGLE_APP_STORE = "market://details?id=";
	private static final String GOOGLE_APP_WEB_STORE = "http://play.google.com/store/apps/details?id=";
	private static final String OPERA_APP_STORE = "";
	private static final String OPERA_APP_WEB_STORE = "http://apps.opera.com/it_it/eco_flash_led_flashlight.html";

	/**
	 * Fixed at compile time; switching stores means changing this constant.
	 */
	public static final AppStore CURRENT_APP_STORE = AppStore.GOOGLE;

	/**
	 * @return The URI prefix of the application store
	 */
	public static String getAppStoreURI(AppStore appStore) {
		// The default branch falls back to the GOOGLE prefix. A null argument throws before any
		// case is reached.
		switch (appStore) {
		case AMAZON:
			return AMAZON_APP_STORE;
		case GOOGLE:
			return GOOGLE_APP_STORE;
		case OPERA:
			return OPERA_APP_STORE;
		default:
			return GOOGLE_APP_STORE;
		}
	}

	/**
	 * @return The URI prefix of the web application store
	 */
	public static String getWebAppStoreURI(AppStore appStore) {
		switch (appStore) {
		case AMAZON:
			return AMAZON_APP_WEB_STORE;
		case GOOGLE:
			return GOOGLE_APP_WEB_STORE;
		case OPERA:
			return OPERA_APP_WEB_STORE;
		default:
			return GOOGLE_APP_WEB_STORE;
		}
	}

	public enum AppStore {
		AMAZON, GOOGLE, OPERA
	}

}
