/*
 * Holds a 2D slowness grid for a line and computes first-arrival times on it from one shot. A
 * model is built from a velocity array or read from its directory. prepareShot seeds the cell
 * around the source and runs solve, which repeats update sweeps over the grid until no time falls.
 * travelTime then reads that cached grid by bilinear interpolation. The times array holds only the
 * last prepared shot, so travelTime must follow prepareShot for the same shot.
 */
package com.BrasaLin.Refraction.Eikonal2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A 2D velocity model of a refraction line (horizontal position x along the line,
 * elevation z) and the first arrival times through it, from the eikonal equation
 * solved by fast sweeping for one shot at a time.
 * <p>
 * A model lives in its own directory as the text file {@link #MODEL_FILE}: a first line
 * "nx nz dx dz x0 z0" (grid size, cell sizes, position of the first node; z0 is the top
 * elevation, rows go down by dz), then nz lines of nx velocities (m/s).
 */
public class EikonalModel {

	/** The file of a model directory that holds the velocity grid. */
	public static final String MODEL_FILE = "velocity.txt";

	/** Times that no shot reached. */
	public static final float UNREACHED = Float.MAX_VALUE;

	protected int nx, nz;
	protected double dx, dz, x0, z0;
	/**
	 * Stored as slowness so that update multiplies rather than divides; save converts it back.
	 */
	protected float[][] slowness; // [ix][iz], s/m
	protected float[][] times;    // [ix][iz], s, of the prepared shot
	protected boolean loaded = false;
	/**
	 * Key of the shot held in times, so a repeated prepareShot can skip the solve.
	 */
	protected int shotId = Integer.MIN_VALUE;
	protected double shotX, shotZ;

	/** Loads the model of the given directory; {@link #isLoaded()} tells whether that worked. */
	public EikonalModel(String directory) {
		try {
			load(new File(directory, MODEL_FILE));
		} catch (Exception e) {
			// Any read or parse error leaves the model unloaded; a missing file returns from load
			// without an exception and also leaves it unloaded.
			ExceptionMonitor.add(e);
			loaded = false;
		}
	}

	/** A model of the given velocities, velocities[ix][iz]. */
	public EikonalModel(double[][] velocities, double dx, double dz, double x0, double z0) {
		// nz is taken from the first column, so every column needs that length, and every velocity
		// must be nonzero.
		setGrid(velocities.length, velocities[0].length, dx, dz, x0, z0);
		for (int ix = 0; ix < nx; ix++) {
			for (int iz = 0; iz < nz; iz++) {
				slowness[ix][iz] = (float) (1.0 / velocities[ix][iz]);
			}
		}
		loaded = true;
	}

	protected void setGrid(int nx, int nz, double dx, double dz, double x0, double z0) {
		this.nx = nx;
		this.nz = nz;
		this.dx = dx;
		this.dz = dz;
		this.x0 = x0;
		this.z0 = z0;
		slowness = new float[nx][nz];
		times = new float[nx][nz];
	}

	protected void load(File file) throws IOException {
		// Cleared first, so a failed read never leaves the model marked loaded.
		loaded = false;
		if (!file.isFile()) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String[] head = reader.readLine().trim().split("\\s+");
			setGrid(Integer.parseInt(head[0]), Integer.parseInt(head[1]), Double.parseDouble(head[2]),
					Double.parseDouble(head[3]), Double.parseDouble(head[4]), Double.parseDouble(head[5]));
			// Each direction needs at least 2 nodes, because travelTime and solve work on cells of
			// two by two nodes.
			if (nx < 2 || nz < 2 || dx <= 0 || dz <= 0) {
				throw new IOException(file + ": bad grid " + nx + "x" + nz);
			}
			for (int iz = 0; iz < nz; iz++) {
				// File rows run from the top elevation down into the iz index, and each row must
				// hold at least nx numbers.
				String[] row = reader.readLine().trim().split("\\s+");
				for (int ix = 0; ix < nx; ix++) {
					double v = Double.parseDouble(row[ix]);
					if (v <= 0) {
						throw new IOException(file + ": velocity " + v + " at row " + (iz + 1));
					}
					slowness[ix][iz] = (float) (1.0 / v);
				}
			}
		}
		loaded = true;
	}

	/** Writes the model into the given directory. */
	public void save(String directory) throws IOException {
		File dir = new File(directory);
		dir.mkdirs();
		try (PrintWriter writer = new PrintWriter(new File(dir, MODEL_FILE))) {
			writer.println(nx + " " + nz + " " + dx + " " + dz + " " + x0 + " " + z0);
			for (int iz = 0; iz < nz; iz++) {
				StringBuilder row = new StringBuilder();
				for (int ix = 0; ix < nx; ix++) {
					if (ix > 0) {
						row.append(' ');
					}
					// The velocities written are reciprocals of float slowness, so they can differ
					// slightly from those read.
					row.append(1.0 / slowness[ix][iz]);
				}
				writer.println(row);
			}
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Computes the first arrival times of a shot at (x, z). The source lies on the line,
	 * so y is not used; the datum elevation of the shot and the maximum offset don't change
	 * the times: the whole grid is timed. A shot already prepared is not timed again.
	 */
	public void prepareShot(int id, double x, double y, double z, double datumZ, double maxOffset) {
		if (!loaded) {
			return;
		}
		// An id of -9999 always triggers a new solve; any other id skips it when the id and the
		// position match the last shot.
		if (id != -9999 && id == shotId && x == shotX && z == shotZ) {
			return;
		}
		shotId = id;
		shotX = x;
		shotZ = z;
		solve(x, z);
	}

	/** The first arrival time (ms) of the prepared shot at (x, z); {@link #UNREACHED} outside the grid. */
	public float travelTime(int id, double x, double y, double z) {
		if (!loaded) {
			return UNREACHED;
		}
		double fx = (x - x0) / dx;
		// z0 is the top, so the row index grows as the elevation falls.
		double fz = (z0 - z) / dz;
		if (fx < 0 || fz < 0 || fx > nx - 1 || fz > nz - 1) {
			return UNREACHED;
		}
		// Clamping keeps the cell inside the grid at the far edge: with nx of 5 and fx of 4.0, ix
		// is 3 and wx is 1, which gives exactly the last node.
		int ix = Math.min((int) fx, nx - 2);
		int iz = Math.min((int) fz, nz - 2);
		double wx = fx - ix;
		double wz = fz - iz;
		double t = (1 - wx) * (1 - wz) * times[ix][iz] + wx * (1 - wz) * times[ix + 1][iz]
				+ (1 - wx) * wz * times[ix][iz + 1] + wx * wz * times[ix + 1][iz + 1];
		// The times are in seconds; the result is in ms.
		return (float) (1000.0 * t);
	}

	/** Fast sweeping solution of |grad T| = slowness from a source at (x, z). */
	protected void solve(double x, double z) {
		double fx = (x - x0) / dx;
		double fz = (z0 - z) / dz;
		for (float[] column : times) {
			java.util.Arrays.fill(column, UNREACHED);
		}
		// the nodes of the cell holding the source get straight-ray times
		int sx = (int) Math.max(0, Math.min(nx - 2, Math.floor(fx)));
		int sz = (int) Math.max(0, Math.min(nz - 2, Math.floor(fz)));
		for (int ix = sx; ix <= sx + 1; ix++) {
			for (int iz = sz; iz <= sz + 1; iz++) {
				double distance = Math.hypot((ix - fx) * dx, (iz - fz) * dz);
				times[ix][iz] = (float) (distance * slowness[ix][iz]);
			}
		}
		boolean changed = true;
		// Each pass runs the four sweep orders (x and z each forward or backward), stopping once a
		// full pass lowers no time or after 50 passes.
		for (int pass = 0; changed && pass < 50; pass++) {
			changed = false;
			for (int sweep = 0; sweep < 4; sweep++) {
				boolean forwardX = (sweep & 1) == 0;
				boolean forwardZ = (sweep & 2) == 0;
				for (int i = 0; i < nx; i++) {
					int ix = forwardX ? i : nx - 1 - i;
					for (int j = 0; j < nz; j++) {
						int iz = forwardZ ? j : nz - 1 - j;
						changed |= update(ix, iz);
					}
				}
			}
		}
	}

	/** Godunov upwind update of one node; true when its time went down. */
	protected boolean update(int ix, int iz) {
		double a = Math.min(ix > 0 ? times[ix - 1][iz] : UNREACHED, ix < nx - 1 ? times[ix + 1][iz] : UNREACHED);
		double b = Math.min(iz > 0 ? times[ix][iz - 1] : UNREACHED, iz < nz - 1 ? times[ix][iz + 1] : UNREACHED);
		// A node with no reached neighbour is left for a later sweep.
		if (a >= UNREACHED && b >= UNREACHED) {
			return false;
		}
		double f = slowness[ix][iz];
		double t;
		if (a >= UNREACHED) {
			t = b + f * dz;
		} else if (b >= UNREACHED) {
			t = a + f * dx;
		} else {
			// solve ((t-a)/dx)^2 + ((t-b)/dz)^2 = f^2, falling back to one side when causality fails
			double ax = dx * dx, bz = dz * dz;
			double sum = bz + ax;
			t = Math.min(a + f * dx, b + f * dz);
			// Example: a = b with dx = dz = 1 and f = 1 gives q = a and rad = 0.5, so t = a +
			// 0.707, the diagonal step.
			double q = (a * bz + b * ax) / sum;
			double rad = ax * bz * (sum * f * f - (a - b) * (a - b)) / (sum * sum);
			if (rad >= 0) {
				double two = q + Math.sqrt(rad);
				// The two-sided root is kept only when it is at least the larger neighbour time;
				// otherwise the one-sided estimate stands.
				if (two >= Math.max(a, b)) {
					t = Math.min(t, two);
				}
			}
		}
		if (t < times[ix][iz]) {
			times[ix][iz] = (float) t;
			return true;
		}
		return false;
	}
}
