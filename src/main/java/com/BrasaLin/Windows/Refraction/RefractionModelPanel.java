/*
 * Registers itself as the painter of its own plot canvas. paint draws each trend of the model as a
 * polyline, red for the trend at the model's pick and blue for the others, and updateXYRange gives
 * the canvas the extent of the same points. Both go through value and first, so in velocity mode
 * point 0 has no value and the curve starts at point 1. Time mode sets the layer registry to the
 * Inverted render mode, and every time the tab is shown it zooms to the extents again.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A tab of the refraction window: the trends of the refraction model against offset, as times (ms) or
 * as the apparent velocities between their points (offset per second), redrawn each time the tab shows.
 */
public class RefractionModelPanel extends PlotPanel implements Paintable
{
	public enum ViewMode { Velocity, Time }

	protected RefractionModel model;
	protected ViewMode mode;

	public RefractionModelPanel(RefractionModel model, ViewMode mode)
	{
		super(false);
		this.model = model;
		this.mode = mode;
		try
		{
			getPlotCanvas().addPaintable(this, mode.ordinal());
			getPlotCanvas().getLayerRegistry().setRenderMode(mode == ViewMode.Time ? LayerRegistry.RenderMode.Inverted : LayerRegistry.RenderMode.Normal);
			addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentShown(ComponentEvent e)
				{
					// Zooms each time the tab is shown, so the view fits the trends present at
					// that moment.
					getPlotCanvas().zoomToExtents();
				}
			});
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The value drawn at point i of the trend: its time, or the apparent velocity from point i - 1 to it. */
	protected double value(RefractionModel.Trend trend, int i)
	{
		if (mode == ViewMode.Time) return trend.times[i];
		double dt = trend.times[i] - trend.times[i - 1];
		// Offsets 100 and 300 with times 50 and 150 ms give 1000 * 200 / 100 = 2000 per second; a
		// time that stays the same or falls gives NaN, which paint and updateXYRange skip.
		return dt > 0 ? 1000.0 * (trend.offsets[i] - trend.offsets[i - 1]) / dt : Double.NaN;
	}

	protected int first()
	{
		// A velocity needs the point before it, so velocity mode starts at index 1.
		return mode == ViewMode.Time ? 0 : 1;
	}

	@Override
	public boolean isDirty(int settings)
	{
		// Always dirty, so the canvas redraws on every paint and picks up changes to the model.
		return true;
	}

	@Override
	public void paint(PaintContext context, int settings)
	{
		// Draws in the first pass only.
		if (context.pass != 0) return;
		for (RefractionModel.Trend trend : model.getTrends())
		{
			// A trend is selected when its x and y equal the pick's; with no pick every trend is
			// blue.
			boolean selected = model.pick != null && model.pick.x == trend.x && model.pick.y == trend.y;
			context.graphics.setColor(selected ? Color.RED : Color.BLUE);
			// Starts one past first so that both ends of a segment have values; in velocity mode
			// the first segment joins points 1 and 2.
			for (int i = first() + 1; i < trend.offsets.length; i++)
			{
				double v0 = value(trend, i - 1), v1 = value(trend, i);
				// A NaN velocity breaks the line at that point instead of joining across it.
				if (Double.isNaN(v0) || Double.isNaN(v1)) continue;
				context.drawLine(trend.offsets[i - 1], v0, trend.offsets[i], v1);
			}
		}
	}

	@Override
	public void updateXYRange(Range_Double xRange, Range_Double yRange, int settings)
	{
		for (RefractionModel.Trend trend : model.getTrends())
		{
			for (int i = first(); i < trend.offsets.length; i++)
			{
				double v = value(trend, i);
				if (Double.isNaN(v)) continue;
				xRange.expandRange(trend.offsets[i]);
				yRange.expandRange(v);
			}
		}
	}
}
