/*
 * Stateless string helpers for cleaning text: picking a regex capture group, unescaping HTML
 * entities, reducing markup to plain text with Jsoup and rewriting price strings into a "€ amount"
 * form. The only shared state is the two precompiled price patterns, and Pattern is immutable.
 */
package com.torroto.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;

public class FactoryUtil
{

	/**
	 * The first run of digits and commas, taken as the amount once dots have become commas.
	 */
	private static final Pattern	CURRENCY_PATTERN	= Pattern.compile("([0-9,]+)");
	/**
	 * A dot followed by three or more digits is read as a thousands separator.
	 */
	private static final Pattern	THREE_DOT_PATTERN	= Pattern.compile("\\.[0-9]{3,}");

	/**
	 * Returns group 1 of the first match, so the regex needs a capture group, otherwise group(1)
	 * throws IndexOutOfBoundsException. No match, or a null or empty regex, returns text
	 * unchanged.
	 */
	public static String applyRegEx(String text, String regex)
	{
		if (!com.torroto.utils.StringUtil.isEmpty(regex))
		{
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(text);
			if (matcher.find())
			{
				text = matcher.group(1); // Since 0 is the whole pattern itself
			}
		}
		return text;
	}

	public static String cleanText(String text)
	{
		String result = null;
		if (text != null)
		{
			// Literal NBSPs are removed before unescaping. An NBSP produced from "&nbsp;" stays,
			// since trim only strips characters up to U+0020.
			result = text.replace("\u00A0", "");
			result = StringEscapeUtils.unescapeHtml4(result).trim();
		}
		return result;
	}

	public static String formatPrice(String price)
	{
		// 1.999,-
		// 1.999,90
		// 99.00
		// 99,5
		// 99.----
		// 99,-
		// 99.9
		// null
		String result = null;

		if (price != null)
		{
			if (THREE_DOT_PATTERN.matcher(price).find())
			{
				// 1.999,- -> 1999,-
				price = price.replace(".", "");
			}

			// Dots become decimal commas, then ",-" and ",00" are cut. For example, " 99.90"
			// becomes "€ 99,90", " 99.00" becomes "€ 99" and " 19.999,-" becomes "€ 19999".
			result = price.replace('.', ',').replace(",-", "").replace(",00", "");

			Matcher matcher = CURRENCY_PATTERN.matcher(result);
			// Text with no digit or comma, such as "", is returned as it stands, without the euro
			// sign.
			if (matcher.find())
			{
				result = '\u20ac' + " " + matcher.group();
			}
		}

		return result;
	}

	/**
	 * Prints sample conversions to standard output for manual checking.
	 */
	public static void main(String[] args)
	{
		System.out.println(formatPrice(" 19.999,-"));
		System.out.println(formatPrice(" 99,00"));
		System.out.println(formatPrice(" 99.90"));
		System.out.println(formatPrice(" 99,90"));
		System.out.println(formatPrice(" 99,10"));
		System.out.println(formatPrice(" 99,-"));
		System.out.println(formatPrice(" 99.00"));
		System.out.println(formatPrice("sdfasdfasf 99.00"));
		System.out.println(formatPrice(null));
		System.out.println(formatPrice(""));
	}

	/**
	 * Jsoup parses the string as HTML and returns its combined text, with entities decoded and
	 * whitespace normalized.
	 */
	public static String removeHtmlTags(String description)
	{
		return description == null ? null : Jsoup.parse(description).text();
	}
}
