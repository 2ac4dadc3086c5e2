/*
 * Keeps one static status string shared by all callers, read through getStatus.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

/**
 * Run state shared by the amplitude workers: a status that is null until one is set.
 */
public class RunState
{
	private static String status;

	public static String getStatus()
	{
		return status;
	}
}
