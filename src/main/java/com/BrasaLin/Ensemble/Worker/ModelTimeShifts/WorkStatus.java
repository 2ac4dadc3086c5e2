/*
 * Keeps one static error string; setError replaces it and error returns the latest value.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

/**
 * Error state shared by the model time-shift workers, null until set.
 */
public class WorkStatus
{
	private static String error;

	public static String error()
	{
		return error;
	}

	public static void setError(String newError)
	{
		error = newError;
	}
}
