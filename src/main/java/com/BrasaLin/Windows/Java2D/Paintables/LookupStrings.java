/*
 * Keeps one string array in a static field shared by every caller: setStrings replaces it and
 * getStrings returns that same reference.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

/**
 * Shared string table of the painters of this package; null until it is set.
 */
public class LookupStrings
{
	private static String[] strings;

	public static void setStrings(String[] strings)
	{
		LookupStrings.strings = strings;
	}

	public static String[] getStrings()
	{
		return strings;
	}
}
