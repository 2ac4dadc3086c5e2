/*
 * Keeps one static abort reason shared by all amplitude workers, read through getAbortReason.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

/**
 * Model state shared by the normalizing amplitude workers: the reason to abort their work, null until one is set.
 */
public class ModelManager
{
	private static String abortReason;

	public static String getAbortReason()
	{
		return abortReason;
	}
}
