/*
 * Holds one static array of refraction contexts, returned by current to every filter worker.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * Refraction contexts shared by the filter workers, null until set.
 */
public class RefractionContexts
{
	private static RefractionContext[] contexts;

	public static RefractionContext[] current()
	{
		return contexts;
	}
}
