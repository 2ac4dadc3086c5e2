/*
 * Keeps one static state object that every caller shares; current() hands back that same reference
 * each time, with no copy and no locking.
 */
package com.BrasaLin.Refraction;

/**
 * The state of a refraction processing run as the filter workers see it: none (null) until a run sets one.
 */
public class RefractionState
{
	private static RefractionState current;

	public static RefractionState current()
	{
		return current;
	}
}
