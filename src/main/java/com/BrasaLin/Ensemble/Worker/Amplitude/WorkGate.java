/*
 * Keeps one static block reason; report replaces it, and reporting null clears it for all workers.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

/**
 * Gate shared by the amplitude workers: the reason that blocks their work, null until one is reported.
 */
public class WorkGate
{
	private static String reason;

	public static String blockReason()
	{
		return reason;
	}

	public static void report(String newReason)
	{
		reason = newReason;
	}
}
