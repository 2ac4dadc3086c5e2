/*
 * Maps a layer index to a fixed colour so all delay-time windows draw a layer alike.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.Color;

/**
 * Delay-time display settings shared by the delay-time windows.
 */
public class DelayTimeFile
{
	/**
	 * @return The color of a refractor layer, as the delay-time panels draw their layers:
	 * red, blue, magenta, yellow and cyan for the first five, black beyond
	 */
	public static Color getColor(int index)
	{
		switch(index)
		{
			case 0: return Color.RED;
			case 1: return Color.BLUE;
			case 2: return Color.MAGENTA;
			case 3: return Color.YELLOW;
			case 4: return Color.CYAN;
			// Negative indexes also fall through to black.
			default: return Color.BLACK;
		}
	}
}
