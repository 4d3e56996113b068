/*
 * Offers tagged logging methods at levels d, e, i, v and w, each with and without a Throwable,
 * called with a tag such as Constants.LOG_TAG.
 */
package com.torroto.utils;

/**
 * Logging facade; all output is currently switched off.
 */
public class Log
{
	public static void d(String tag, String text)
	{
	}
	
	public static void d(String tag, String text, Throwable ex)
	{
	}
	
	public static void e(String tag, String text)
	{
	}
	
	public static void e(String tag, String text, Throwable ex)
	{
	}
	
	public static void i(String tag, String text)
	{
	}
	
	public static void i(String tag, String text, Throwable ex)
	{
	}

	/**
	 * Writes the tag and text as one "tag:text" line to standard output, for example
	 * "BOL_COM:hello". When ex is non-null it then prints ex's stack trace to standard error.
	 */
	private static void print(String tag, String text, Throwable ex)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(tag).append(':').append(text);
		System.out.println(sb.toString());
		if (ex != null)
		{
			ex.printStackTrace();
		}
		
	}
	
	public static void v(String tag, String text)
	{
	}
	
	public static void v(String tag, String text, Throwable ex)
	{
	}
	
	public static void w(String tag, String text)
	{
	}
	
	public static void w(String tag, String text, Throwable ex)
	{
	}
}
