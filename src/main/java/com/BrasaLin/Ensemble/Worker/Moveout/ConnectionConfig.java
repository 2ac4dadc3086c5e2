/*
 * Keeps one static connection value, returned by currentValue to every caller.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

/**
 * Connection value shared by the moveout workers, null until one is set.
 */
public class ConnectionConfig
{
	private static String value;

	public static String currentValue()
	{
		return value;
	}
}
