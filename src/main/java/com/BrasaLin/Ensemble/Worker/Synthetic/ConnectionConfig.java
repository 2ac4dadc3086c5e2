/*
 * Keeps one static connection tag, returned by currentTag to every caller.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

/**
 * Connection tag shared by the synthetic workers, null until one is set.
 */
public class ConnectionConfig
{
	private static String tag;

	public static String currentTag()
	{
		return tag;
	}
}
