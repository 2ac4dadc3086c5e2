/*
 * Keeps one static mode string, which current() returns.
 */
package com.BrasaLin.Action.QC;

/**
 * Mode shared by the QC actions, null until set.
 */
public class QcMode
{
	private static String mode;

	public static String current()
	{
		return mode;
	}
}
