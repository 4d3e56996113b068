package com.torroto.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class StringUtil
{

	/**
	 * DecimalFormat is not thread-safe and this instance is shared, so formatNumber is
	 * synchronized. Grouping follows the default
	 * locale: 1234567 gives "1,234,567" in an English locale.
	 */
	private static final DecimalFormat	myFormatter	= new DecimalFormat("###,###.##");

	public static synchronized String formatNumber(long number)
	{
		return myFormatter.format(number);
	}

	/**
	 * Checks whether the String consists of digits only. A {@code null} or
	 * empty String returns {@code true}.
	 */
	public static boolean isDigit(String str)
	{
		if (str == null || str.isEmpty())
		{
			return true;
		}

		for (char nextLetter : str.toCharArray())
		{
			// Character.isDigit also accepts non-ASCII digits.
			if (!Character.isDigit(nextLetter))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Only digits are checked, so any length passes, as do null and "".
	 */
	public static boolean isEAN(String ean)
	{
		return isDigit(ean);
	}

	public static boolean isEmpty(String text)
	{
		// Whitespace-only text is not empty.
		return (text == null || text.equals(""));
	}

	public static boolean isVaidUrl(String url)
	{
		try
		{
			new URL(url);
			return true;
		}
		catch (MalformedURLException e)
		{
			return false;
		}
	}

	/**
	 * The comma goes with the second part when present: "12,50" gives ["12", ",50"], "12" gives
	 * ["12,", "00"], and empty gives ["", ""].
	 */
	public static String[] splitPrice(String price)
	{
		String[] result;
		if (isEmpty(price))
		{
			result = new String[] { "", "" };
		}
		else
		{
			result = new String[2];
			int index = price.indexOf(",");
			if (index != -1)
			{
				result[0] = price.substring(0, index);
				result[1] = price.substring(index, price.length());
			}
			else
			{
				result[0] = price + ",";
				result[1] = "00";
			}
		}

		return result;
	}

}
