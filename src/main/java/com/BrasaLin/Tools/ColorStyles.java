/*
 * Holds the background color of the plots in one static field, which any code can read or replace.
 */
package com.BrasaLin.Tools;

import java.awt.Color;

/**
 * Shared colors of the plots.
 */
public class ColorStyles
{
	public static Color backgroundColor = Color.white;
}
