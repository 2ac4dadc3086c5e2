/*
 * Stores a gridded survey model: values per column and volumes per level, all reallocated together
 * by setDimensions, with getters that expose the arrays for in-place editing. Survey positions map
 * to cells through originX, originY and cellSize. evaluateAt blends the four surrounding columns
 * bilinearly into the profile fields. sample builds on evaluateAt to read slowness at a depth,
 * using the layer depths that setLayerDepths sets separately. Results come back through public
 * fields, so each call overwrites what the last one left and callers must read them first. The
 * shot and receiver maps carry change flags that the two marker methods raise.
 */
package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Map.HashMap_Integers;

/**
 * The VNS tomography model of the refraction project: a grid of cells (inline i,
 * crossline j) in survey coordinates, each holding values at the model's levels
 * k (the offsets of the first arrivals, or depths): the slowness (ms/m), the travel
 * times, the estimates the reconstruction works from (velocity, weights, confidence,
 * their sums and bounds), and per cell the first arrival time, the dip angle and
 * whether the cell is in use. Interpolated profiles and samples are left in the
 * public fields that the evaluating calls name.
 */
public class Settings {

	/** A station of the model and its elevation. */
	public static class Entry {
		public int station;
		public double elevation;

		public Entry(int station, double elevation) {
			this.station = station;
			this.elevation = elevation;
		}
	}

	protected int sizeX, sizeY, sizeZ;
	/**
	 * The default cell size of 25 is what the constructor's empty setup uses.
	 */
	protected double originX, originY, cellSize = 25.0;
	protected float[] offsets = new float[0];
	protected float[] layerDepths = new float[0];

	protected float[][][] slowness, travelTimes, sums, minBounds, maxBounds, velocity, weights, confidence;
	protected float[][] firstArrivals, angles;
	protected boolean[][] validMask;

	/** The shot and receiver stations of the model by station number. */
	public HashMap_Integers<Entry> shotEntries = new HashMap_Integers<Entry>();
	public HashMap_Integers<Entry> receiverEntries = new HashMap_Integers<Entry>();
	protected boolean shotsDirty, receiversDirty;

	/** The survey coordinates of the cell set or evaluated last. */
	public double currentX, currentY;

	/** The profiles at the point evaluated last, one value per level. */
	public float[] firstArrivalProfile = new float[0];
	public float[] travelTimeProfile = new float[0];
	public float[] slownessProfile = new float[0];

	/** The slowness sampled last. */
	public double sampledValue;

	public Settings() {
		// Starting from zero sizes gives empty arrays, so the getters return no null before a real
		// setDimensions.
		setDimensions(0, 0, new float[0], 0.0, 0.0, cellSize);
	}

	/** Sizes the model: cells of the given size from the origin, one level per offset. */
	public void setDimensions(int sizeX, int sizeY, float[] offsets, double originX, double originY, double cellSize) {
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		// There is one level per offset. Cloning the offsets keeps later edits of the caller's
		// array out of the model.
		this.sizeZ = offsets.length;
		this.offsets = offsets.clone();
		this.originX = originX;
		this.originY = originY;
		this.cellSize = cellSize;
		// Every volume is reallocated zero-filled, which discards earlier contents even when the
		// sizes are unchanged; layerDepths is kept.
		slowness = new float[sizeX][sizeY][sizeZ];
		travelTimes = new float[sizeX][sizeY][sizeZ];
		sums = new float[sizeX][sizeY][sizeZ];
		minBounds = new float[sizeX][sizeY][sizeZ];
		maxBounds = new float[sizeX][sizeY][sizeZ];
		velocity = new float[sizeX][sizeY][sizeZ];
		weights = new float[sizeX][sizeY][sizeZ];
		confidence = new float[sizeX][sizeY][sizeZ];
		firstArrivals = new float[sizeX][sizeY];
		angles = new float[sizeX][sizeY];
		validMask = new boolean[sizeX][sizeY];
		firstArrivalProfile = new float[sizeZ];
		travelTimeProfile = new float[sizeZ];
		slownessProfile = new float[sizeZ];
	}

	public int getNumInlines() {
		return sizeX;
	}

	public int getNumCrosslines() {
		return sizeY;
	}

	public int getSizeZ() {
		return sizeZ;
	}

	public float[] getOffsets() {
		return offsets;
	}

	/** The depths of the model's layers, increasing downward. */
	public float[] getLayerDepths() {
		return layerDepths;
	}

	public void setLayerDepths(float[] depths) {
		this.layerDepths = depths.clone();
	}

	public float[][][] getSlownessVolume() {
		return slowness;
	}

	public float[][][] getTravelTimeVolume() {
		return travelTimes;
	}

	public float[][] getFirstArrivalVolume() {
		return firstArrivals;
	}

	public float[][][] getSums() {
		return sums;
	}

	public float[][][] getMinBounds() {
		return minBounds;
	}

	public float[][][] getMaxBounds() {
		return maxBounds;
	}

	public float[][][] getVelocity() {
		return velocity;
	}

	public float[][][] getWeights() {
		return weights;
	}

	public float[][][] getConfidence() {
		return confidence;
	}

	public float[][] getAngles() {
		return angles;
	}

	public boolean[][] getValidMask() {
		return validMask;
	}

	/** Sets {@link #currentX}, {@link #currentY} to the coordinates of cell (i, j). */
	public void setCell(int i, int j) {
		// Example: origin 1000 and cell size 25 put i = 4 at x = 1100.
		currentX = originX + i * cellSize;
		currentY = originY + j * cellSize;
	}

	/**
	 * Interpolates the model at (x, y) (bilinearly between the cells, clamped to the grid)
	 * into the profiles asked for: the first arrival time less each level's offset, the travel
	 * times and the slowness of each level.
	 */
	public void evaluateAt(double x, double y, boolean firstArrival, boolean travelTime, boolean slownessToo,
			boolean clamp) {
		currentX = x;
		currentY = y;
		// With an empty grid only currentX and currentY change; the profiles keep their previous
		// values.
		if (sizeX < 1 || sizeY < 1) {
			return;
		}
		// The fractional cell index is clamped to the grid, so points outside take edge values.
		// Example: origin 0, size 25 and x = 60 give 2.4.
		double fx = Math.max(0, Math.min(sizeX - 1, (x - originX) / cellSize));
		double fy = Math.max(0, Math.min(sizeY - 1, (y - originY) / cellSize));
		int i0 = (int) fx, j0 = (int) fy;
		// On the last row or column the second neighbour equals the first, so the edge value
		// repeats.
		int i1 = Math.min(i0 + 1, sizeX - 1), j1 = Math.min(j0 + 1, sizeY - 1);
		double wx = fx - i0, wy = fy - j0;
		// The four weights sum to one. With wx 0.4 and wy 0 the result is 0.6 of cell i0 plus 0.4
		// of cell i1.
		double w00 = (1 - wx) * (1 - wy), w10 = wx * (1 - wy), w01 = (1 - wx) * wy, w11 = wx * wy;
		double fa = w00 * firstArrivals[i0][j0] + w10 * firstArrivals[i1][j0] + w01 * firstArrivals[i0][j1]
				+ w11 * firstArrivals[i1][j1];
		for (int k = 0; k < sizeZ; k++) {
			if (firstArrival) {
				// Each level's entry is the blended first arrival time less that level's offset.
				firstArrivalProfile[k] = (float) (fa - offsets[k]);
			}
			if (travelTime) {
				travelTimeProfile[k] = (float) (w00 * travelTimes[i0][j0][k] + w10 * travelTimes[i1][j0][k]
						+ w01 * travelTimes[i0][j1][k] + w11 * travelTimes[i1][j1][k]);
			}
			if (slownessToo) {
				slownessProfile[k] = (float) (w00 * slowness[i0][j0][k] + w10 * slowness[i1][j0][k]
						+ w01 * slowness[i0][j1][k] + w11 * slowness[i1][j1][k]);
			}
		}
	}

	/**
	 * Samples the slowness at (x, y) and depth z into {@link #sampledValue}: between the
	 * layer depths it is interpolated linearly, above and below the layers it is that of
	 * the nearest layer.
	 */
	public void sample(double x, double y, double z, boolean interpolate, boolean clamp) {
		evaluateAt(x, y, false, false, true, clamp);
		// Only levels that have both a depth and a slowness count; with none, the sample is 0.
		int n = Math.min(layerDepths.length, sizeZ);
		if (n < 1) {
			sampledValue = 0.0;
			return;
		}
		// Depths at or above the first layer take the top level's slowness.
		if (z <= layerDepths[0]) {
			sampledValue = slownessProfile[0];
			return;
		}
		for (int k = 1; k < n; k++) {
			if (z <= layerDepths[k]) {
				// With interpolate false, w is 1, so any depth inside an interval takes the deeper
				// layer's slowness. With interpolate true, z = 15 between depths 10 and 20 gives w
				// = 0.5.
				double w = interpolate ? (z - layerDepths[k - 1]) / (layerDepths[k] - layerDepths[k - 1]) : 1.0;
				sampledValue = (1 - w) * slownessProfile[k - 1] + w * slownessProfile[k];
				return;
			}
		}
		// Depths below the last layer keep the last level's slowness.
		sampledValue = slownessProfile[n - 1];
	}

	/** Marks the shot stations as changed. */
	public void shotsChanged() {
		shotsDirty = true;
	}

	/** Marks the receiver stations as changed. */
	public void receiversChanged() {
		receiversDirty = true;
	}
}
