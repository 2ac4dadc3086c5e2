/*
 * Holds the arrays that an iterative reconstruction reads and writes, all sized once in the
 * constructor: two grids per (x, y) column and four volumes per (x, y, z) cell. The getters hand
 * out the arrays themselves, so callers edit them in place and every holder sees the changes.
 * Nothing is resized or recomputed afterwards.
 */
package com.BrasaLin.Refraction.Tomography;

/**
 * The gridded data that the iterative reconstruction works on: the grid size,
 * the start offsets and surface heights of each column, and per cell the
 * source values, the weight sums, the current estimates and the sums of the
 * projections.
 */
public class ProjectionData {

	protected int sizeX;
	protected int sizeY;
	protected int sizeZ;
	protected float[][] startOffsets;
	protected float[][] surfaceHeights;
	protected float[][][] sourceValues;
	protected float[][][] weightSums;
	protected float[][][] estimates;
	protected float[][][] projectionSums;

	public ProjectionData(int sizeX, int sizeY, int sizeZ) {
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
		// Every array starts zero-filled. A zero size on any axis gives empty arrays rather than
		// an error.
		startOffsets = new float[sizeX][sizeY];
		surfaceHeights = new float[sizeX][sizeY];
		sourceValues = new float[sizeX][sizeY][sizeZ];
		weightSums = new float[sizeX][sizeY][sizeZ];
		estimates = new float[sizeX][sizeY][sizeZ];
		projectionSums = new float[sizeX][sizeY][sizeZ];
	}

	public int getSizeX() {
		return sizeX;
	}

	public int getSizeY() {
		return sizeY;
	}

	public int getSizeZ() {
		return sizeZ;
	}

	public float[][] getStartOffsets() {
		return startOffsets;
	}

	public float[][] getSurfaceHeights() {
		return surfaceHeights;
	}

	public float[][][] getSourceValues() {
		return sourceValues;
	}

	public float[][][] getWeightSums() {
		return weightSums;
	}

	public float[][][] getEstimates() {
		return estimates;
	}

	public float[][][] getProjectionSums() {
		return projectionSums;
	}
}
