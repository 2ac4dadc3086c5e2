/*
 * Draws a vertical axis by calling HorizontalAxisPainter.paintAxis with the last argument false,
 * so both axes share one routine.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.image.BufferedImage;

/**
 * Paints a vertical axis, with ticks and values, into an image.
 */
public class VerticalAxisPainter
{
	/**
	 * @param width Image width
	 * @param height Image height, the axis length in pixels
	 * @param start Value at the top end
	 * @param end Value at the bottom end
	 */
	public BufferedImage paint(int width, int height, double start, double end)
	{
		return HorizontalAxisPainter.paintAxis(width, height, start, end, false);
	}
}
