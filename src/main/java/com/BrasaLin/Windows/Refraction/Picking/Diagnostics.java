package com.BrasaLin.Windows.Refraction.Picking;

/**
 * Diagnostics state shared by the picking panels and dialogs: a status that is null until one is set.
 */
public class Diagnostics
{
	private static String status;

	public static String current()
	{
		return status;
	}

	public static String getStatus()
	{
		return status;
	}

	public static String getFailure()
	{
		return status;
	}
}
