/*
 * Holds one static status string, shared by every caller and read through getStatus.
 */
package com.BrasaLin.Windows.Refraction.Picking;

/**
 * Status shared by the refraction picking dialog: null until one is set.
 */
public class DiagnosticsInterface
{
	private static String status;

	public static String getStatus()
	{
		return status;
	}
}
