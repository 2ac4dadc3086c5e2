/*
 * Holds one static array of refraction states; set replaces the reference and get returns it to
 * every filter worker.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.BrasaLin.Refraction.RefractionState;

/**
 * Refraction states shared by the filter workers, null until set.
 */
public class FilterFlags
{
	private static RefractionState[] flags;

	public static RefractionState[] get()
	{
		return flags;
	}

	public static void set(RefractionState[] newFlags)
	{
		flags = newFlags;
	}
}
