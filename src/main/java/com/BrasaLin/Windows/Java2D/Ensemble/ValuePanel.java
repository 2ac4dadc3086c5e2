/*
 * Prints the trace count and the sample count of the first trace on one line, sized from rowHeight
 * times scale, whenever an ensemble with traces is set.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A line above an ensemble display with the size of the ensemble shown: traces x samples.
 */
public class ValuePanel extends JPanel
{
	/** Height of one row of text at scale 1 */
	public int rowHeight = 8;

	protected int scale = 2;
	protected Ensemble ensemble = null;

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		repaint();
	}

	/** Sets the size of the text, as a multiple of rowHeight */
	public void setScale(int scale)
	{
		// A scale below 1 is raised to 1 so the text never shrinks to nothing.
		this.scale = Math.max(1, scale);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		try
		{
			if(ensemble == null || ensemble.traceCount() < 1)
				return;
			int samples = ensemble.trace(0).hasData() ? ensemble.trace(0).data().length() : 0;
			// With rowHeight 8 and scale 2 the font is 12.8 points and the baseline sits at 14,
			// two pixels above the row's bottom.
			g.setFont(g.getFont().deriveFont((float)(rowHeight * scale * 0.8)));
			g.setColor(Color.black);
			g.drawString(ensemble.traceCount() + " x " + samples, 2, rowHeight * scale - 2);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
