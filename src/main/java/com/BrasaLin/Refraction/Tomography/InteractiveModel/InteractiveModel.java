/*
 * Keeps seed points on a basemap, each owning a travel-time model, and turns them into velocities
 * at any point by inverse-distance weighting. Callers place or pick seeds with setSeedLocation and
 * recompute seed models through rebuild, recalculate or the static apply. They then call locate to
 * weight the seeds around a point before computeVelocities or velocityAt reads those weights;
 * fillVelocityProfile does both steps in one call. The weights array is the state shared between
 * locate and the velocity reads, so results always refer to the point located last. Every change
 * raises the dirty flag and paint clears it, which tells the map layer when to redraw.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * The interactive tomography model: seed locations on the basemap, each holding the
 * travel-time curve picked on the gather there (a layered velocity model). Between the
 * seeds the velocity at depth is interpolated by inverse distance. Paints the seeds on
 * the basemap, the selected one in red.
 */
public class InteractiveModel implements Paintable
{
	/** One seed: a basemap location with its picked travel-time model. */
	public static class Seed
	{
		public double x;
		public double y;
		public TravelTimeModel model = new TravelTimeModel();
	}

	protected ArrayList<Seed> seeds = new ArrayList<Seed>();
	/**
	 * The seed drawn in red and whose model getSelectedModel returns; null after reset and before
	 * the first setSeedLocation.
	 */
	protected Seed selected = null;

	/** The interpolated velocity by depth at the located point (computeVelocities). */
	public double[] velocities = new double[1];
	protected double depthStep = 1.0;

	// seeds around the located point and their weights
	protected double[] weights = new double[0];
	/**
	 * Starts true so the layer is painted at least once.
	 */
	protected boolean dirty = true;

	/** Recomputes the models of the context's interactive model after a change. */
	public static void apply(String reason)
	{
		try
		{
			// Goes through the shared context, so nothing happens while no context exists.
			RefractionContext context = RefractionContext.getInstance();
			if (context != null)
				context.getInteractiveModel().rebuild();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public TravelTimeModel getSelectedModel()
	{
		return selected == null ? null : selected.model;
	}

	public ArrayList<Seed> getSeeds()
	{
		return seeds;
	}

	/** @return the number of seeds holding picks */
	public int getSeedCount()
	{
		int count = 0;
		for (Seed seed : seeds)
			if (seed.model.getPointCount() > 0)
				count++;
		return count;
	}

	/** Computes the layered model of each seed ahead of a solver run. */
	public void prepareSeeds()
	{
		// Delegates to rebuild, so it also raises dirty and sends failures to the monitor instead
		// of the caller.
		rebuild();
	}

	public void reset()
	{
		seeds.clear();
		selected = null;
		dirty = true;
	}

	/** Recomputes the layered model of each seed. */
	public void rebuild()
	{
		try
		{
			for (Seed seed : seeds)
				seed.model.computeModel();
			dirty = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Recomputes the seeds inside the rectangle between two basemap points. */
	public void recalculate(Point2D.Double start, Point2D.Double end)
	{
		try
		{
			// Taking min and max of the corners lets the rectangle be dragged in any direction.
			double x0 = Math.min(start.x, end.x), x1 = Math.max(start.x, end.x);
			double y0 = Math.min(start.y, end.y), y1 = Math.max(start.y, end.y);
			for (Seed seed : seeds)
				if (seed.x >= x0 && seed.x <= x1 && seed.y >= y0 && seed.y <= y1)
				{
					// Unlike rebuild, seeds inside the rectangle also rebuild their grid after the
					// model.
					seed.model.computeModel();
					seed.model.buildGrid();
				}
			dirty = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Selects the seed within radius of the location, or adds a new one there. */
	public void setSeedLocation(double x, double y, double value, double radius)
	{
		try
		{
			Seed nearest = null;
			// Squared distances are compared to avoid a square root. A seed exactly at the radius
			// still counts, and with <= a later seed at an equal distance replaces an earlier one.
			// Example: radius 10 gives best 100, and a seed 6 across and 8 up has d = 100 and is
			// selected.
			double best = radius * radius;
			for (Seed seed : seeds)
			{
				double d = (seed.x - x) * (seed.x - x) + (seed.y - y) * (seed.y - y);
				if (d <= best)
				{
					best = d;
					nearest = seed;
				}
			}
			// With no seed in reach, a new empty seed is added at the point and becomes the
			// selection.
			if (nearest == null)
			{
				nearest = new Seed();
				nearest.x = x;
				nearest.y = y;
				seeds.add(nearest);
			}
			selected = nearest;
			dirty = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Sets the depth range and step of the velocities that computeVelocities fills. */
	public void setDepthSampling(double maxDepth, double step)
	{
		depthStep = step;
		// The sample count covers depth 0 through maxDepth and rounds up. Example: maxDepth 10
		// with step 3 gives ceil(3.33) = 4, so 5 samples at depths 0, 3, 6, 9 and 12.
		velocities = new double[1 + (int)Math.ceil(maxDepth / step)];
	}

	/** Weights the valid seeds by inverse squared distance from the point. */
	public void locate(double x, double y)
	{
		// A fresh array sized to the current seeds; seeds without a valid model keep weight 0, so
		// velocityAt skips them.
		weights = new double[seeds.size()];
		for (int i = 0; i < seeds.size(); i++)
		{
			Seed seed = seeds.get(i);
			if (!seed.model.isValid())
				continue;
			double d = (seed.x - x) * (seed.x - x) + (seed.y - y) * (seed.y - y);
			// Adding 1 keeps the weight finite at a seed's own location. A seed at the point
			// weighs 1, and one 3 away weighs 1/10. The weights are not normalised here;
			// velocityAt divides by their sum.
			weights[i] = 1.0 / (1.0 + d);
		}
	}

	/** @return the weighted velocity of the located seeds at depth, or 0 without any */
	protected double velocityAt(double depth) throws Exception
	{
		double sum = 0.0, weightSum = 0.0;
		// Bounding by both lengths tolerates seeds added or removed since the last locate; a seed
		// added since then gets no weight until locate runs again.
		for (int i = 0; i < weights.length && i < seeds.size(); i++)
		{
			if (weights[i] <= 0.0)
				continue;
			sum += weights[i] * seeds.get(i).model.getVelocityAt(depth);
			weightSum += weights[i];
		}
		return weightSum > 0.0 ? sum / weightSum : 0.0;
	}

	/** Fills velocities by depth (step of setDepthSampling) at the located point. */
	public void computeVelocities()
	{
		try
		{
			// Sample i lies at depth i * depthStep from zero. An exception stops the loop and
			// leaves the later entries holding their previous values.
			for (int i = 0; i < velocities.length; i++)
				velocities[i] = velocityAt(i * depthStep);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Fills the velocity at each depth sample (origin z, step dz down) under the point. */
	public void fillVelocityProfile(double x, double y, double originZ, double dz, double[] velocity)
	{
		try
		{
			locate(x, y);
			for (int z = 0; z < velocity.length; z++)
				velocity[z] = velocityAt(originZ + z * dz);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ===========================================================================
	// paintable implementation

	@Override
	public boolean isDirty(int id)
	{
		return dirty;
	}

	@Override
	public void paint(PaintContext context, int id)
	{
		try
		{
			// Seeds are drawn only on pass 0; other passes return without clearing dirty.
			if (context.pass != 0)
				return;
			LayerRegistry projection = context.layerRegistry;
			Graphics2D g2 = context.graphics;
			for (Seed seed : seeds)
			{
				int x = projection.toPixelX(seed.x);
				int y = projection.toPixelY(seed.y);
				// The selected seed is red, seeds with picks are blue and empty seeds are gray.
				g2.setColor(seed == selected ? Color.RED : (seed.model.getPointCount() > 0 ? Color.BLUE : Color.GRAY));
				// A 10-pixel dot centred on the projected seed position.
				g2.fillOval(x - 5, y - 5, 10, 10);
			}
			dirty = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void updateXYRange(Range_Double xRange, Range_Double yRange, int id)
	{
		// Widens the given ranges so that every seed falls inside the view.
		for (Seed seed : seeds)
		{
			xRange.expandRange(seed.x);
			yRange.expandRange(seed.y);
		}
	}
}
