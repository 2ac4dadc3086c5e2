/*
 * Holds one static array of refraction contexts; the setter stores the given reference and the
 * getter returns that same reference.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * Refraction contexts shared by the export workers, null until set.
 */
public class RefractionSupport
{
	private static RefractionContext[] sharedSources;

	public static RefractionContext[] getSharedSources()
	{
		return sharedSources;
	}

	public static void setSharedSources(RefractionContext[] sources)
	{
		sharedSources = sources;
	}
}
