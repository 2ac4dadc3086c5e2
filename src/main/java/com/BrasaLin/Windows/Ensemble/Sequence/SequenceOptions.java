/*
 * Holds one static flag, true from the start, read through isCompatMode.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

/**
 * Options shared by the sequence editor's widgets.
 */
public class SequenceOptions
{
	private static boolean compatMode = true;

	public static boolean isCompatMode()
	{
		return compatMode;
	}
}
