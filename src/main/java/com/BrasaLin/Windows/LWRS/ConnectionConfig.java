/*
 * Holds one static mode string for the whole program, read through getMode.
 */
package com.BrasaLin.Windows.LWRS;

/**
 * Connection mode shared by the semblance widgets, null until one is set.
 */
public class ConnectionConfig
{
	private static String mode;

	public static String getMode()
	{
		return mode;
	}
}
