/*
 * Reads and writes whole text files in UTF-8.
 */
package com.torroto.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Scanner;

public class IOUtil
{

	public static String readFromFile(String path) throws FileNotFoundException
	{
		Scanner scan = null;
		try
		{
			scan = new Scanner(new File(path), "UTF-8");
			// The "\\A" delimiter makes the whole file a single token, so an empty file makes
			// next() throw NoSuchElementException; finally still closes the scanner.
			return scan.useDelimiter("\\A").next();
		}
		finally
		{
			if (scan != null)
			{
				scan.close();
			}
		}
	}

	public static void writeToFile(String path, String text) throws FileNotFoundException, UnsupportedEncodingException
	{
		// PrintWriter creates or truncates the file, and print reports write errors only through
		// checkError, not through exceptions.
		PrintWriter writer = new PrintWriter(path, "UTF-8");
		writer.print(text);
		writer.close();
	}

}
