/*
 * Holds one static array of refraction contexts, returned by current to every QC worker.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * Refraction contexts shared by the QC workers, null until set.
 */
public class ContextRegistry
{
	private static RefractionContext[] contexts;

	public static RefractionContext[] current()
	{
		return contexts;
	}
}
