/*
 * Holds one static string, shared by every caller and read through get.
 */
package com.BrasaLin.Windows.Refraction.Picking;

/**
 * Control flag shared by the column picking dialog: null until one is set.
 */
public class ControlFlag
{
	private static String flag;

	public static String get()
	{
		return flag;
	}
}
