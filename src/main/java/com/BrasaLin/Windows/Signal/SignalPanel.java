/*
 * Paints each trace of an ensemble as a polyline in its own cell, filling the panel's width and
 * then wrapping to the next row. setEnsemble stores the ensemble and asks for a repaint.
 * paintComponent first finds the largest peak over all traces, then scales each trace by that
 * shared peak or by its own peak.
 */
package com.BrasaLin.Windows.Signal;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Draws the traces of an ensemble as small signal plots, plotWidth by plotHeight pixels each,
 * row after row. The plots share the ensemble's largest amplitude, or each its own where
 * optionSelected is set.
 */
public class SignalPanel extends JPanel
{
	public float plotWidth = 64;
	public float plotHeight = 8;
	public boolean optionSelected = false;

	protected Ensemble ensemble;

	public SignalPanel()
	{
		setBackground(Color.white);
	}

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		repaint();
	}

	/** The largest absolute sample of a trace (0 where it has none). */
	protected static float peak(EnsembleTrace trace)
	{
		float peak = 0;
		if (trace == null || !trace.hasData()) return peak;
		FloatArrayWrapper data = trace.data();
		for (int i = 0; i < data.length(); i++)
			peak = Math.max(peak, Math.abs(data.getSample(i)));
		return peak;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		try
		{
			if (ensemble == null) return;
			// Sizes are rounded and kept at one pixel or more, and at least one column is used on
			// a narrow panel, so the divisions below never divide by zero.
			int width = Math.max(1, Math.round(plotWidth));
			int height = Math.max(1, Math.round(plotHeight));
			int columns = Math.max(1, getWidth() / width);

			float ensemblePeak = 0;
			for (int t = 0; t < ensemble.traceCount(); t++)
				ensemblePeak = Math.max(ensemblePeak, peak(ensemble.trace(t)));

			g.setColor(Color.black);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (trace == null || !trace.hasData()) continue;
				float scale = optionSelected ? peak(trace) : ensemblePeak;
				// A silent trace or ensemble has peak 0; a scale of 1 then draws it as a flat
				// line.
				if (scale <= 0) scale = 1;
				FloatArrayWrapper data = trace.data();
				// Trace t goes to column t % columns and row t / columns. For example, a 200-pixel
				// panel with width 64 has 3 columns, so trace 4 starts at x 64 in the second row.
				int x0 = (t % columns) * width;
				int yMid = (t / columns) * height + height / 2;
				int n = data.length();
				int lastX = x0, lastY = yMid;
				for (int i = 0; i < n; i++)
				{
					// Samples spread over width-1 pixels from x0. The long cast keeps i*(width-1)
					// from overflowing, and a single sample draws nothing.
					int x = x0 + (n > 1 ? (int) ((long) i * (width - 1) / (n - 1)) : 0);
					// A sample equal to the scale rises height/2 pixels above the middle (4 for
					// height 8); positive values go up.
					int y = yMid - Math.round(data.getSample(i) / scale * (height / 2));
					if (i > 0) g.drawLine(lastX, lastY, x, y);
					lastX = x;
					lastY = y;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
