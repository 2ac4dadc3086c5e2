/*
 * Holds a regular 3-D grid of named float volumes, all of size sizeX by sizeY by sizeZ, that the
 * wave-equation kernels share. Volumes are created on demand by getField() and dropped whenever
 * setDimensions() changes the size. Reading a value is a two-step protocol: setPosition() turns
 * physical coordinates into a cell and weights kept in fields, and lookup() reads any named volume
 * there. Many lookups can share one setPosition(), but the position is shared state of the grid.
 */
package com.BrasaLin.WaveEquation;

import java.util.HashMap;

/**
 * A regular three-dimensional grid of named float fields (velocity model, wavefields, weights) shared by the
 * wave-equation kernels. Fields are indexed [x][y][z] with sizes getSizeX(), getSizeY(), getSizeZ().
 */
public class Grid {

	/** Names of the fields held by the grids; never null. */
	protected static final String[] FIELD_NAMES = new String[0];

	protected int sizeX = 1, sizeY = 1, sizeZ = 1;
	protected double spacing = 1.0;
	protected double angle = 0.0;
	protected double originX, originY, originZ;
	/**
	 * Volumes by name; each one is float[sizeX][sizeY][sizeZ].
	 */
	protected HashMap<String, float[][][]> fields = new HashMap<String, float[][][]>();

	/** Cell of the last setPosition(), and its trilinear weights. */
	protected int cellX, cellY, cellZ;
	protected double fracX, fracY, fracZ;
	/**
	 * Whether lookup() blends eight cells (true) or reads one cell (false); set by setPosition().
	 */
	protected boolean interpolate = true;

	public static String[] fieldNames() {
		return FIELD_NAMES;
	}

	public int getSizeX() { return sizeX; }
	public int getSizeY() { return sizeY; }
	public int getSizeZ() { return sizeZ; }
	public double getSpacing() { return spacing; }
	public double originX() { return originX; }
	public double originY() { return originY; }
	public double originZ() { return originZ; }

	/**
	 * Sets the grid size; fields of another size are dropped.
	 */
	public void setDimensions(int nx, int ny, int nz) {
		// Sizes never drop below 1, so each index range has at least cell 0.
		sizeX = Math.max(1, nx);
		sizeY = Math.max(1, ny);
		sizeZ = Math.max(1, nz);
		// Every volume is dropped because its array sizes no longer match.
		fields.clear();
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public void setSpacing(double spacing) {
		this.spacing = spacing;
	}

	public void setOrigin(double x, double y, double z) {
		originX = x;
		originY = y;
		originZ = z;
	}

	/**
	 * Creates (or clears) the named field and returns it.
	 */
	public float[][][] createVolume(String name) {
		float[][][] volume = new float[sizeX][sizeY][sizeZ];
		// Replaces any volume of the same name, so a new zero-filled array takes its place.
		fields.put(name, volume);
		return volume;
	}

	/**
	 * Returns the named field, created with zeros when the grid doesn't hold it yet.
	 */
	public float[][][] getField(String name) {
		float[][][] field = fields.get(name);
		if (field == null) field = createVolume(name);
		return field;
	}

	/**
	 * Sets every cell of the named field to a value.
	 */
	public void fill(String name, float value) {
		float[][][] field = getField(name);
		for (float[][] plane : field)
			for (float[] row : plane)
				java.util.Arrays.fill(row, value);
	}

	/**
	 * Sets the position that lookup() reads, from physical coordinates; the grid's second index follows z and
	 * its third follows y, as the kernels place their sources.
	 *
	 * @param interpolate true to interpolate trilinearly, false for the nearest cell
	 */
	public void setPosition(double x, double y, double z, boolean interpolate) {
		this.interpolate = interpolate;
		// Grid indices are distances from the origin in spacing units, clamped to the grid, so
		// positions outside it read the edge cells.
		double gx = clamp((x - originX) / spacing, sizeX);
		double gy = clamp((z - originZ) / spacing, sizeY);
		double gz = clamp((y - originY) / spacing, sizeZ);
		// The base cell is capped at size - 2 so that lookup() can read the cell at index + 1.
		// Example: sizeX 10, spacing 2, origin 0: x = 7 gives gx 3.5, cell 3, fraction 0.5; x = 19
		// clamps to 9, cell 8, fraction 1.0, so all the weight goes to cell 9.
		cellX = Math.min((int) gx, Math.max(0, sizeX - 2));
		cellY = Math.min((int) gy, Math.max(0, sizeY - 2));
		cellZ = Math.min((int) gz, Math.max(0, sizeZ - 2));
		fracX = gx - cellX;
		fracY = gy - cellY;
		fracZ = gz - cellZ;
		// Without interpolation the nearest cell is used; rounding can't leave the grid, because
		// gx is already clamped to [0, size - 1].
		if (!interpolate) {
			cellX = (int) Math.round(gx);
			cellY = (int) Math.round(gy);
			cellZ = (int) Math.round(gz);
		}
	}

	private static double clamp(double g, int size) {
		return Math.max(0.0, Math.min(size - 1, g));
	}

	/**
	 * Value of the named field at the position set by setPosition().
	 */
	public float lookup(String name) {
		float[][][] f = getField(name);
		// A grid one cell thick on any axis has no neighbour to blend with, so the single cell is
		// read.
		if (!interpolate || sizeX < 2 || sizeY < 2 || sizeZ < 2)
			return f[cellX][cellY][cellZ];
		double v = 0.0;
		for (int a = 0; a < 2; a++)
			for (int b = 0; b < 2; b++)
				for (int c = 0; c < 2; c++) {
					// The eight trilinear weights are products of the fractions and always sum to
					// 1.
					double w = (a == 0 ? 1 - fracX : fracX) * (b == 0 ? 1 - fracY : fracY) * (c == 0 ? 1 - fracZ : fracZ);
					v += w * f[cellX + a][cellY + b][cellZ + c];
				}
		return (float) v;
	}
}
