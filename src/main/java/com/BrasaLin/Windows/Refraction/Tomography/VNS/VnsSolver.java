/*
 * Lays a regular grid over the interactive model's seeds and writes each valid seed's velocity
 * profile into its nearest cell. It then lets VnsTomographyReconstructor fill the shared VNS
 * settings, and derives slowness and travel-time volumes from the result. All volumes live in the
 * Settings object returned by getModel(), so setDimensions must run before their arrays are
 * fetched. Failures go to ExceptionMonitor and leave accepted false.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TravelTimeModel;
import com.BrasaLin.Refraction.Tomography.VNS.Settings;
import com.BrasaLin.Refraction.Tomography.VNS.VnsTomographyReconstructor;

/**
 * Builds the project's VNS model (RefractionContext.getVnsSettings()) from the interactive
 * tomography seeds: each seed's layered velocity model is written at its cell, one level per
 * depth step, and the reconstruction spreads the seeds' velocities over the grid. Slowness is
 * 1000 / velocity; the travel times of each level are the seeds' curve times at the level's
 * offset, weighted by inverse distance.
 */
public class VnsSolver
{
	public enum Type { InteractivePicks }

	/** Set when the last run built the model. */
	public boolean accepted = false;

	/**
	 * Grid spacing in the seeds' x/y units; it also sets the margin of two cells around the seeds.
	 */
	public double cellSize = 25.0;
	/**
	 * Number of depth levels; level k sits at k * levelStep, so the defaults give 0 to 195.
	 */
	public int levelCount = 40;
	public double levelStep = 5.0;
	public int iterations = 20;
	/**
	 * Passed to reconstruct() as its radius argument.
	 */
	public double radius = 10.0;

	public VnsSolver(Type type)
	{
	}

	public Settings getModel()
	{
		return RefractionContext.getInstance().getVnsSettings();
	}

	public void run()
	{
		// Cleared first so a run that returns early or throws reports no model.
		accepted = false;
		try
		{
			InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();
			Settings settings = getModel();
			Range_Double xr = new Range_Double();
			Range_Double yr = new Range_Double();
			// The range is read before the empty check; with no seeds run() returns with the
			// settings untouched and accepted false.
			model.updateXYRange(xr, yr, 0);
			if (model.getSeeds().isEmpty())
				return;
			// Two cells of margin on each side. Example: x from 0 to 100 with cellSize 25 gives
			// originX -50 and nx = 1 + ceil(200 / 25) = 9 columns.
			double margin = 2 * cellSize;
			double originX = xr.rangeMin() - margin, originY = yr.rangeMin() - margin;
			int nx = 1 + (int)Math.ceil((xr.rangeMax() + margin - originX) / cellSize);
			int ny = 1 + (int)Math.ceil((yr.rangeMax() + margin - originY) / cellSize);
			float[] levels = new float[levelCount];
			for (int k = 0; k < levelCount; k++)
				levels[k] = (float)(k * levelStep);
			// Must precede getVelocity, getConfidence and getValidMask below, which return the
			// arrays sized here.
			settings.setDimensions(nx, ny, levels, originX, originY, cellSize);
			settings.setLayerDepths(levels);

			float[][][] velocity = settings.getVelocity();
			float[][][] confidence = settings.getConfidence();
			boolean[][] valid = settings.getValidMask();
			for (InteractiveModel.Seed seed : model.getSeeds())
			{
				// Seeds whose travel-time model is invalid give neither a column here nor a weight
				// in curveTime.
				if (!seed.model.isValid())
					continue;
				// Nearest cell: a seed at x 10 with originX -50 lands at round(60 / 25) = 2.
				int i = (int)Math.round((seed.x - originX) / cellSize);
				int j = (int)Math.round((seed.y - originY) / cellSize);
				for (int k = 0; k < levelCount; k++)
				{
					velocity[i][j][k] = (float)seed.model.getVelocityAt(levels[k]);
					// Seeded cells get full confidence and are marked valid; this loop writes no
					// other cells.
					confidence[i][j][k] = 1.0f;
				}
				valid[i][j] = true;
			}

			VnsTomographyReconstructor reconstructor = new VnsTomographyReconstructor();
			reconstructor.initFromData(settings, 3, iterations);
			// Works on the same settings arrays, so velocity holds the reconstructed values once
			// it returns.
			reconstructor.reconstruct(null, iterations, radius, 1, 1.0f, 1, false, false);

			float[][][] slowness = settings.getSlownessVolume();
			float[][][] times = settings.getTravelTimeVolume();
			float[][] firstArrivals = settings.getFirstArrivalVolume();
			for (int i = 0; i < nx; i++)
				for (int j = 0; j < ny; j++)
				{
					// setCell(i, j) comes first because the loop then reads the cell's position
					// from settings.currentX and currentY.
					settings.setCell(i, j);
					for (int k = 0; k < levelCount; k++)
					{
						// Slowness is 1000 / velocity, e.g. 2000 gives 0.5; cells without a
						// positive velocity get 0 instead of a division by zero.
						slowness[i][j][k] = velocity[i][j][k] > 0.0f ? 1000.0f / velocity[i][j][k] : 0.0f;
						// The level depth serves as the offset at which the seed curves are
						// sampled.
						times[i][j][k] = (float)curveTime(model, settings.currentX, settings.currentY, levels[k]);
					}
					// The first-arrival value is the time of the last level, offset 195 with the
					// defaults.
					firstArrivals[i][j] = times[i][j][levelCount - 1];
				}
			accepted = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** The seeds' travel time (ms) at the offset, weighted by inverse squared distance from the point. */
	protected double curveTime(InteractiveModel model, double x, double y, double offset)
	{
		// The 1 added to the squared distance keeps the weight finite on a seed: a point on a seed
		// weighs 1, one 3 and 4 units away weighs 1/26.
		double sum = 0.0, weightSum = 0.0;
		for (InteractiveModel.Seed seed : model.getSeeds())
		{
			TravelTimeModel curve = seed.model;
			if (!curve.isValid())
				continue;
			double weight = 1.0 / (1.0 + (seed.x - x) * (seed.x - x) + (seed.y - y) * (seed.y - y));
			sum += weight * curve.getTravelTime(offset);
			weightSum += weight;
		}
		// With no valid seeds the weight sum stays zero and the time is 0.
		return weightSum > 0.0 ? sum / weightSum : 0.0;
	}
}
