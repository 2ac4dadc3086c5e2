/*
 * Draws up to count traces of the set ensemble, or only the first, as wiggle lines with optional
 * filled and outlined positive lobes, and reports their extents so the view can fit them.
 * setEnsemble and setDisplayMode raise a dirty flag that paint clears, and paint draws only in
 * pass 0. Each trace's samples are divided by its own largest amplitude or the painted traces'
 * largest, scaled to trace spacings and clipped, then mapped to pixels through the layer registry.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

/**
 * Paints the traces of an ensemble as wiggles: x is the trace position, y the time. Each
 * wiggle swings by its amplitude times minSize trace spacings, clipped at maxSize.
 */
public class EnsemblePainter2 implements Paintable
{
	protected Ensemble ensemble = null;
	protected EnsembleDisplayMode displayMode = EnsembleDisplayMode.UniformSpacing;
	protected String name = "", unit = "";
	protected String groupFirst = null, groupLast = null;
	/**
	 * Starts true so the first rendering paints; only paint lowers it.
	 */
	protected boolean dirty = true;

	/** True to scale each trace by its own maximum, false by the ensemble's */
	public boolean autoScale = true;
	/** Largest swing, in trace spacings */
	public float maxSize = 1.2f;
	/** Swing of the maximum amplitude, in trace spacings */
	public float minSize = 1.2f;
	public boolean drawLines = true;
	public boolean drawOutline = false;
	public Color outlineColor = Color.black;
	public boolean drawFill = false;
	public Color fillColor = Color.gray;
	public boolean smoothLines = false;
	/** True to paint only the first trace, else the first count traces */
	public boolean showFirstOnly = false;
	public int count = 5;

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		dirty = true;
	}

	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	/** @return The first trace of the ensemble, or null */
	public EnsembleTrace getTrace()
	{
		if(ensemble == null || ensemble.traceCount() < 1)
			return null;
		return ensemble.trace(0);
	}

	public void setDisplayMode(EnsembleDisplayMode mode)
	{
		displayMode = mode;
		dirty = true;
	}

	public void setNameAndUnit(String name, String unit)
	{
		this.name = name;
		this.unit = unit;
	}

	/** Names the first and last header values of the group shown */
	public void setGroupingRange(String first, String last)
	{
		groupFirst = first;
		groupLast = last;
	}

	/** @return Number of traces painted */
	protected int paintedCount()
	{
		if(ensemble == null)
			return 0;
		int n = ensemble.traceCount();
		// A count of zero or below gives 0, so nothing is painted or fitted.
		return showFirstOnly ? Math.min(n, 1) : Math.min(n, count);
	}

	protected double position(EnsembleTrace trace, int index)
	{
		// UniformSpacing places trace t at x = t, making one trace spacing one world unit;
		// TraceHeader uses the header's x coordinate.
		return displayMode == EnsembleDisplayMode.TraceHeader ? trace.xCoordinate : index;
	}

	@Override
	public boolean isDirty(int settings)
	{
		return dirty;
	}

	@Override
	public void paint(PaintContext context, int settings)
	{
		try
		{
			// Cleared first, even on later passes and when painting fails partway, so each change
			// is painted once.
			dirty = false;
			if(context.pass != 0)
				return;
			int n = paintedCount();
			if(n < 1)
				return;
			LayerRegistry r = context.layerRegistry;
			Graphics2D g = context.graphics;
			if(smoothLines)
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// The maximum is taken over the painted traces only, and the tiny start keeps the
			// division finite when all of them are zero.
			float ensembleMax = 1e-20f;
			for(int t = 0; t < n; t++)
				if(ensemble.trace(t).data() != null)
					ensembleMax = Math.max(ensembleMax, ensemble.trace(t).data().absoluteMax());

			for(int t = 0; t < n; t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if(trace.data() == null || trace.data().length() < 1)
					continue;
				float max = autoScale ? Math.max(1e-20f, trace.data().absoluteMax()) : ensembleMax;
				double x0 = position(trace, t);
				double start = trace.data().getFirstSampleCoord_WithShifts();
				double dt = trace.data().getSampleInterval();
				int length = trace.data().length();

				Path2D.Double line = new Path2D.Double();
				Path2D.Double fill = new Path2D.Double();
				// The fill path starts on the trace's zero line at the first time and follows
				// positive swings only, with negative ones held on the zero line. It returns to
				// the zero line at the last time, so filling shades the positive lobes.
				fill.moveTo(r.toPixelX(x0), r.toPixelY(start));
				for(int i = 0; i < length; i++)
				{
					// Example: sample 0.5 with max 1 and minSize 1.2 swings 0.6 spacings. With
					// minSize 2 and maxSize 1.2, a sample at the maximum swings 2, clipped to 1.2.
					double swing = trace.data().getSample(i) / max * minSize;
					swing = Math.max(-maxSize, Math.min(maxSize, swing));
					double px = r.toPixelX(x0 + swing);
					double py = r.toPixelY(start + i * dt);
					if(i == 0)
						line.moveTo(px, py);
					else
						line.lineTo(px, py);
					fill.lineTo(r.toPixelX(x0 + Math.max(swing, 0.0)), py);
				}
				fill.lineTo(r.toPixelX(x0), r.toPixelY(start + (length - 1) * dt));
				fill.closePath();

				if(drawFill)
				{
					g.setColor(fillColor);
					g.fill(fill);
				}
				if(drawOutline)
				{
					g.setColor(outlineColor);
					g.draw(fill);
				}
				if(drawLines)
				{
					// Selected traces are drawn red and others black, whatever outlineColor or
					// fillColor is set.
					g.setColor(trace.selected ? Color.red : Color.black);
					g.draw(line);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** x covers the trace positions with a swing either side, y the time span */
	@Override
	public void updateXYRange(Range_Double xRange, Range_Double yRange, int settings)
	{
		try
		{
			int n = paintedCount();
			if(n < 1)
				return;
			for(int t = 0; t < n; t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// Widening by maxSize on each side keeps the largest clipped swing inside the
				// fitted x range.
				xRange.expandRange(position(trace, t) - maxSize);
				xRange.expandRange(position(trace, t) + maxSize);
			}
			ensemble.expandTimeRange(yRange);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
