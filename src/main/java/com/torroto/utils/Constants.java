/*
 * Shared string constants: the log tag that ConnectionUtils passes to Log, an error marker and two
 * site home URLs.
 */
package com.torroto.utils;

public class Constants
{

	public final static String	LOG_TAG			= "BOL_COM";
	public static final String	ERROR			= "ERROR";

	public static final String	WEHKAMP_HOME_URL		= "https://www.wehkamp.nl";
	public static final String	CONRAD_HOME_URL		= "https://www.conrad.nl";
}
