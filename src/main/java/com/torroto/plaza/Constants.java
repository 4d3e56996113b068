/*
 * Shared string keys, user-facing Dutch error messages, a fixed browser user agent, store link
 * prefixes and loader ids, plus one mutable static flag.
 */
package com.torroto.plaza;

public class Constants {

	public static final String CAMPAIGN_TYPE_CATEGORIES = "Select_category";
	public static final String CAMPAIGN_TYPE_DEALS = "DEALS";
	public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 5.0; SM-G900F Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/37.0.0.0 Mobile Safari/537.36";
	public static final String LOG_TAG = "DE_PLAZA_COM";
	public static final String ERROR = "PARSE_ERROR";
	public static final String PARSE_ERROR = "UNABLE_TO_PARSE";
	public static final String ANDROID_DEV_URL = "https://play.google.com/store/apps/developer?id=Sample+Developer";
	public static final String ANDROID_MARKET_URL = "https://play.google.com/store/apps/details?id=";
	public static final String AMAZON_MARKET_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
	public static final String EMAIL_ADD = "info@sample-developer.example";

	/** fixed number of products per queryset **/
	public static final int DEFAULT_NUMBER_OF_PRODUCTS = 10;

	public static final String INTENT_PARAM_PARAM_QUERY = "query";

	public static final String DEFAULT_ERROR = "Er is helaas iets mis gegaan. Probeer het later nog eens.";
	public static final String DEFAULT_SEARCH_ERROR = "Er is iets mis gegaan bij het zoeken";
	/**
	 * Ids passed to LoaderManager, which keys loaders by id, so each must be unique. The twelve
	 * values run from 300 to 1400 in steps of 100 with no repeats, and the search suggestion
	 * loader's 332 falls between them.
	 */
	public enum LoaderId  {
		MENU (900), LISTPAGE_URL(800), LISTPAGE_REF(700), PDP_PRODUCT_INFO(600), PDP_OFFER(500),
		PDP_MEDIA(400),PDP_CLICK_LOADER(300),PDP_REVIEW_LOADER(1000),PDP_ACCESSORIES(1100), CAMPAIGN_LOADER(1200),SEARCH_ID(1300),
		DAILYDEAL_LOADER(1400);
		private int id;

		LoaderId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * Global mutable flag that stays true until setAndroid changes it; every reader sees the last
	 * value set.
	 */
	private static boolean android = true;

	public static boolean isAndroid() {
		return android;
	}

	public static void setAndroid(boolean android) {
		Constants.android = android;
	}
}
