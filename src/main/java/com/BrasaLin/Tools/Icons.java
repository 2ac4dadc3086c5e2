/*
 * Draws the sequence panel's state icons in memory, so no image files are needed. Each accessor
 * builds its icon on first call, caches it in a static field and returns the same instance
 * afterwards. The four state icons share mark(), which paints a colored disc; toggleIcon() draws
 * its check box by itself.
 */
package com.BrasaLin.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The state icons of the sequence panel, drawn in code: a round mark in the state's color,
 * and a check mark for the on/off toggle.
 */
public class Icons
{
	/**
	 * Width and height in pixels of every icon.
	 */
	protected static final int SIZE = 16;

	/**
	 * Cached icons, null until their accessor first runs.
	 */
	protected static ImageIcon ready, progress, disabled, missing, toggle;

	public static ImageIcon readyIcon()
	{
		if (ready == null)
			ready = mark(new Color(0, 160, 0));
		return ready;
	}

	public static ImageIcon progressIcon()
	{
		if (progress == null)
			progress = mark(new Color(230, 180, 0));
		return progress;
	}

	public static ImageIcon disabledIcon()
	{
		if (disabled == null)
			disabled = mark(Color.gray);
		return disabled;
	}

	public static ImageIcon missingIcon()
	{
		if (missing == null)
			missing = mark(new Color(200, 0, 0));
		return missing;
	}

	public static ImageIcon toggleIcon()
	{
		if (toggle == null)
		{
			// TYPE_INT_ARGB starts fully transparent, so only the box and the check show.
			BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.darkGray);
			// A 13 by 13 pixel box from (1, 1), which fits inside the 16-pixel image.
			g.drawRect(1, 1, SIZE - 3, SIZE - 3);
			g.setStroke(new BasicStroke(2.0f));
			g.drawLine(4, 8, 7, 11);
			// The two strokes meet at (7, 11) and form the check mark.
			g.drawLine(7, 11, 12, 4);
			g.dispose();
			toggle = new ImageIcon(image);
		}
		return toggle;
	}

	protected static ImageIcon mark(Color color)
	{
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		// The disc is inset 2 pixels on every side (diameter 12 for SIZE 16); the darker outline
		// then traces its edge.
		g.fillOval(2, 2, SIZE - 4, SIZE - 4);
		g.setColor(color.darker());
		g.drawOval(2, 2, SIZE - 4, SIZE - 4);
		g.dispose();
		return new ImageIcon(image);
	}
}
