/*
 * Holds one static array of three ints, returned by State.flags() as the same array each time.
 */
package com.BrasaLin.Windows.Volume;

/**
 * Run-time state of the volume panels: the flags that their loops read while they run.
 */
public class RuntimeGuard
{
	public static class State
	{
		private static int[] flags = new int[3];

		public static int[] flags()
		{
			return flags;
		}
	}
}
