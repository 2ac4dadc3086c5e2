/*
 * Draws an axis into a new image filled with the background color: a base line along one edge,
 * plus a short tick and its value at each multiple of a step from NiceScale. paint asks for a
 * horizontal axis; paintAxis also serves vertical ones, with ticks on the right edge.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.ColorStyles;
import com.BrasaLin.Tools.NiceScale;
import com.BrasaLin.Tools.NumberTools;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Paints a horizontal axis, with ticks and values, into an image.
 */
public class HorizontalAxisPainter
{
	/**
	 * @param width Image width, the axis length in pixels
	 * @param height Image height
	 * @param start Value at the left end
	 * @param end Value at the right end
	 */
	public BufferedImage paint(int width, int height, double start, double end)
	{
		return paintAxis(width, height, start, end, true);
	}

	/**
	 * Paints an axis running from start at the left (or top) to end at the right (or
	 * bottom), with a tick and its value at each step of a 1-2-5 scale.
	 */
	static BufferedImage paintAxis(int width, int height, double start, double end, boolean horizontal)
	{
		// BufferedImage rejects a zero or negative size, so each side is at least one pixel.
		BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		try
		{
			Graphics2D g = image.createGraphics();
			g.setColor(ColorStyles.backgroundColor);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.black);
			FontMetrics fm = g.getFontMetrics();
			int length = horizontal ? width : height;
			double span = end - start;
			// A zero, NaN or infinite span would divide by zero or loop without end below, so only
			// the base line is drawn.
			if(length > 1 && span != 0.0 && !Double.isNaN(span) && !Double.isInfinite(span))
			{
				double step = NiceScale.niceStep(span, Math.max(2, length / 80));
				// The first tick is the lowest multiple of step not below the smaller end, so
				// reversed ranges work too. Pixels are measured from start, which maps to 0, while
				// end maps to length - 1.
				double first = Math.ceil(Math.min(start, end) / step) * step;
				double last = Math.max(start, end);
				for(double v = first; v <= last + 1e-9 * step; v += step)
				{
					int p = (int)Math.round((v - start) / span * (length - 1));
					String text = Double.toString(NumberTools.roundToDigits(v, 6));
					if(text.endsWith(".0"))
						text = text.substring(0, text.length() - 2);
					if(horizontal)
					{
						g.drawLine(p, 0, p, 5);
						g.drawString(text, p - fm.stringWidth(text) / 2, 6 + fm.getAscent());
					}
					else
					{
						g.drawLine(width - 6, p, width - 1, p);
						g.drawString(text, width - 8 - fm.stringWidth(text), p + fm.getAscent() / 2);
					}
				}
			}
			if(horizontal)
				g.drawLine(0, 0, width - 1, 0);
			else
				g.drawLine(width - 1, 0, width - 1, height - 1);
			g.dispose();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return image;
	}
}
