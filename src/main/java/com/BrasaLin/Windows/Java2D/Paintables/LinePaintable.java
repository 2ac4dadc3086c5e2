/*
 * Samples an uphole survey model at evenly spaced points along a straight line and paints the
 * samples as coloured cells. The constructor fixes the line, its length and the sample count.
 * setModel fills two column arrays, and settings picks which one paint and the range methods read.
 * A layer painted before setModel has no columns and shows nothing.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.SurveyModel;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Graphics2D;

/**
 * A section of an uphole survey model along a line: at each of a number of points from the line's
 * start to its end the model's curves are averaged (SurveyModel.averageAt), and the columns are painted
 * with distance along the line across and depth down. Settings 2000 paints the model's first column
 * (valuesG), other settings its second (valuesH).
 */
public class LinePaintable implements Paintable
{
	protected double x1, y1, x2, y2;
	protected int count;
	protected double length, spacing;
	protected double[][] first, second;
	protected boolean dirty = true;

	public LinePaintable(String description, double x1, double y1, double x2, double y2, int count)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		// At least two points, so count - 1 used as a divisor is never zero.
		this.count = Math.max(count, 2);
		// Euclidean length of the line, used as the x extent of the section.
		this.length = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	/** Samples the model along the line */
	public void setModel(SurveyModel model)
	{
		try
		{
			first = new double[count][];
			second = new double[count][];
			spacing = model.spacing;
			for(int i = 0; i < count; i++)
			{
				// Fraction along the line: count 3 gives 0, 0.5 and 1, so the first and last
				// samples sit on the line's ends.
				double f = i / (double)(count - 1);
				model.averageAt(x1 + f * (x2 - x1), y1 + f * (y2 - y1));
				// Cloned so each stored column keeps its own copy rather than sharing the model's
				// arrays.
				first[i] = model.valuesG.clone();
				second[i] = model.valuesH.clone();
			}
			dirty = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected double[][] columns(int settings)
	{
		return settings == 2000 ? first : second;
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
			double[][] values = columns(settings);
			if(values == null)
				return;
			ColorMap colorMap = context.colorMap;
			LayerRegistry layers = context.layerRegistry;
			Graphics2D g = context.graphics;
			// Distance between samples: length 100 with count 11 gives step 10.
			double step = length / (count - 1);
			// Cell width in pixels, at least 1: step 10 at an x scale of 2 gives 21.
			int width = 1 + (int)Math.abs(step * layers.getXScale());
			int height = 1 + (int)Math.abs(spacing * layers.getYScale());
			for(int i = 0; i < count; i++)
			{
				// Column i is centred on its sample, starting half a step before i * step.
				int x = (int)(layers.getXScale() * step * (i - 0.5) + layers.getXOffset());
				for(int k = 0; k < values[i].length; k++)
				{
					double v = values[i][k];
					// Values the colour map does not cover, and infinities, leave their cells
					// unpainted.
					if(!colorMap.isInRange(v) || Double.isInfinite(v))
						continue;
					int y = (int)(layers.getYScale() * spacing * (k - 0.5) + layers.getYOffset());
					g.setColor(colorMap.getColor(v));
					g.fillRect(x, Math.min(y, y + height - 1), width, height);
				}
			}
			// Only lowered after every cell is drawn, so a failed paint stays dirty.
			dirty = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void updateXYRange(Range_Double xRange, Range_Double yRange, int settings)
	{
		double[][] values = columns(settings);
		if(values == null || values.length == 0)
			return;
		xRange.expandRange(0.0);
		xRange.expandRange(length);
		yRange.expandRange(0.0);
		// Depth runs from 0 to the last sample, taking the first column's length for all columns.
		yRange.expandRange(spacing * (values[0].length - 1));
	}

	@Override
	public void updateDataRange(Range_Double dataRange, int settings)
	{
		double[][] values = columns(settings);
		if(values == null)
			return;
		for(double[] column : values)
			for(double v : column)
				if(!Double.isNaN(v) && !Double.isInfinite(v))
					dataRange.expandRange(v);
	}
}
