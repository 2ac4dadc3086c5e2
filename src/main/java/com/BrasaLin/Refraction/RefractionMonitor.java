/*
 * Keeps the current run's monitor in a static field; current() returns it, null until set.
 */
package com.BrasaLin.Refraction;

/**
 * The monitor of a refraction processing run as the amplitude workers see it: none (null) until a run sets one.
 */
public class RefractionMonitor
{
	private static RefractionMonitor current;

	public static RefractionMonitor current()
	{
		return current;
	}
}
