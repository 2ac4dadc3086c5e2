/*
 * On each repaint, paints a new axis image from VerticalAxisPainter, sized to the component and
 * covering start to end, at the top left corner.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A vertical axis beside a plot, showing the plot's y range from top to bottom.
 */
public class LegendPanel extends JComponent
{
	protected double start = 0.0, end = 1.0;

	/** Sets the values at the top and bottom */
	public void setRange(double start, double end)
	{
		this.start = start;
		this.end = end;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		try
		{
			// Skipped while the component has no area, as the image would have nothing to show.
			if(getWidth() > 0 && getHeight() > 0)
				g.drawImage(new VerticalAxisPainter().paint(getWidth(), getHeight(), start, end), 0, 0, null);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
