/*
 * Draws one bar per trace, standing on the bottom edge. Its height is the trace's largest absolute
 * amplitude over the largest in the ensemble, so the strongest trace fills the panel.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A strip above an ensemble display with a bar for each trace, as high as the trace's
 * largest amplitude relative to the ensemble's.
 */
public class BarPanel extends JPanel
{
	protected Ensemble ensemble = null;

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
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
			int n = ensemble.traceCount();
			// The tiny starting value keeps the division below finite when every trace is silent
			// or lacks data.
			float max = 1e-20f;
			for(int t = 0; t < n; t++)
				if(ensemble.trace(t).hasData())
					max = Math.max(max, ensemble.trace(t).data().absoluteMax());
			g.setColor(Color.darkGray);
			int h = getHeight();
			for(int t = 0; t < n; t++)
			{
				if(!ensemble.trace(t).hasData())
					continue;
				// Columns split the width evenly: 100 pixels and 3 traces give 0..33, 33..66 and
				// 66..100, each losing one pixel as a gap but never drawn narrower than one pixel.
				int x0 = t * getWidth() / n;
				int x1 = (t + 1) * getWidth() / n;
				int bar = (int)(h * ensemble.trace(t).data().absoluteMax() / max);
				g.fillRect(x0, h - bar, Math.max(1, x1 - x0 - 1), bar);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
