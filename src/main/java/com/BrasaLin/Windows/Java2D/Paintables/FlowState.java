/*
 * Keeps one string array in a static field, so every caller sees the same array: set replaces it
 * and get hands back that reference.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

/**
 * Shared state table of the grid painters; null until it is set.
 */
public class FlowState
{
	private static String[] state;

	public static void set(String[] state)
	{
		FlowState.state = state;
	}

	public static String[] get()
	{
		return state;
	}
}
