/*
 * Draws an x axis from start to end with a centred text label above it. The setters store values
 * and repaint, and paintComponent stacks the label row over an axis image from
 * HorizontalAxisPainter.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A horizontal axis above a plot, showing the plot's x range with a label.
 */
public class RangeModel extends JComponent
{
	protected double start = 0.0, end = 1.0;
	protected String label = "";

	/** Sets the values at the left and right ends */
	public void setRange(double start, double end)
	{
		this.start = start;
		this.end = end;
		repaint();
	}

	public void setLabel(String label)
	{
		this.label = (label == null) ? "" : label;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		try
		{
			if(getWidth() <= 0 || getHeight() <= 0)
				return;
			FontMetrics fm = g.getFontMetrics();
			// The axis gets the height left under one text line, at least 1 pixel: at 40 pixels
			// with a 15-pixel font it is 25 tall and drawn from row 15.
			int axisHeight = Math.max(getHeight() - fm.getHeight(), 1);
			g.drawImage(new HorizontalAxisPainter().paint(getWidth(), axisHeight, start, end), 0, getHeight() - axisHeight, null);
			g.setColor(Color.black);
			g.drawString(label, (getWidth() - fm.stringWidth(label)) / 2, fm.getAscent());
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
