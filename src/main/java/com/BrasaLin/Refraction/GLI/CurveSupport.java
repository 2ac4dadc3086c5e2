/*
 * Holds a layered model as paired per-layer grids, velocity from the Vel columns and elevation
 * from the Elev columns, and computes predicted first-arrival times between a shot station and a
 * receiver station. loadModel fills the grids and can be held between layers by pause and play
 * from another thread. createDefaultCurve reloads the model and clears the set of built
 * refractors, and buildCurve adds refractors to that set. timeShift then takes the fastest of the
 * direct wave and the refraction branches in the set.
 */
package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Math.InterpolationGrid;

import java.util.ArrayList;

/**
 * The GLI (generalized linear inversion) model support of the refraction
 * project: the named layered model whose refraction curves the GLI windows
 * and workers build.
 * Its static token is the shared flow check of the GLI curves: it is null
 * while work runs normally.
 */
public class CurveSupport {

	/**
	 * One value shared by every instance and thread, with no synchronization.
	 */
	private static String token;

	/** Name of the GLI model. */
	protected String name = "";

	/** Per layer of the model: the grid of its refractor level and of its height. */
	protected ArrayList<InterpolationGrid> levelGrids = new ArrayList<InterpolationGrid>();
	/**
	 * Kept the same length as levelGrids; addLayer is the only method that grows both lists.
	 */
	protected ArrayList<InterpolationGrid> heightGrids = new ArrayList<InterpolationGrid>();

	public static String getToken() {
		return token;
	}

	public static void setToken(String value) {
		token = value;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getModelName() {
		return name;
	}

	/** The index of the model's last layer: its callers run over the layers 0..getLayerCount(). */
	public int getLayerCount() {
		// An empty model returns -1 and a single layer returns 0, so a refractor needs at least
		// two layers.
		return levelGrids.size() - 1;
	}

	public ArrayList<InterpolationGrid> getLevelGrids() {
		return levelGrids;
	}

	public ArrayList<InterpolationGrid> getHeightGrids() {
		return heightGrids;
	}

	/** Adds a layer given by the grids of its refractor level and height. */
	public void addLayer(InterpolationGrid level, InterpolationGrid height) {
		levelGrids.add(level);
		heightGrids.add(height);
	}

	/** Set while the loading of the model's layers is paused (see play and pause). */
	protected boolean paused = false;

	/** Lets the loading of the layers go on. */
	public synchronized void play() {
		paused = false;
		// Wakes a loader that is blocked in waitWhilePaused.
		notifyAll();
	}

	/** Holds the loading of the layers before its next layer until play is called. */
	public synchronized void pause() {
		paused = true;
	}

	protected synchronized void waitWhilePaused() throws InterruptedException {
		// The loop guards against spurious wakeups and against pause being set again before the
		// waiting thread runs.
		while (paused) {
			wait();
		}
	}

	/**
	 * Names the model and loads its layers from the project's station tables: layer i has the
	 * velocity column Vel{i} as its refractor level and Elev{i} as its height, for i = 0, 1, ...
	 * while the stations hold the elevation column, in bins of 50 by 50.
	 */
	public void loadModel(String modelName) throws Exception {
		setName(modelName);
		// Because the lists are cleared first, a pause during loading leaves only the layers added
		// so far visible to readers.
		levelGrids.clear();
		heightGrids.clear();
		for (int i = 0; i < com.BrasaLin.Refraction.AngleTools.MAX_LAYERS; i++) {
			String elevation = com.SoldeBex.Shared.Pecos.getColNameElev(i);
			// The loop ends at the first layer whose elevation column is missing, or at
			// MAX_LAYERS.
			if (!com.BrasaLin.Refraction.AngleTools.isColumnAvailable(elevation, true, true)) {
				break;
			}
			// Checked before each layer, so a pause takes effect between layers, not during a grid
			// build.
			waitWhilePaused();
			addLayer(com.BrasaLin.Refraction.AngleTools.createGrid(50.0, 50.0, com.SoldeBex.Shared.Pecos.getColNameVel(i), true),
					com.BrasaLin.Refraction.AngleTools.createGrid(50.0, 50.0, elevation, true));
		}
	}
	/** The refractors (1..getLayerCount()) whose refraction branches are built and take part in the model times. */
	protected java.util.TreeSet<Integer> builtCurves = new java.util.TreeSet<Integer>();

	/** True when the model holds a refractor, so that it has a refraction branch to build. */
	public boolean hasCurve() {
		return getLayerCount() >= 1;
	}

	/** Loads the default model: the layers of the project's station tables, under the model's name. */
	public void createDefaultCurve() throws Exception {
		// Built refractors are forgotten before the reload, so buildCurve must be called again
		// afterwards.
		builtCurves.clear();
		loadModel(name);
		if (!hasCurve()) throw new Exception("The station tables hold no refractor");
	}

	/** Builds the refraction branch of a refractor (1..getLayerCount()): it then takes part in timeShift. */
	public void buildCurve(int refractor) throws Exception {
		// Layer 0 is the top layer and has only the direct wave, so the lowest refractor is 1.
		if (refractor < 1 || refractor > getLayerCount()) throw new Exception("No refractor " + refractor + " in the model");
		builtCurves.add(refractor);
	}

	/**
	 * The model's first-arrival time (s) from a shot station to a receiver station: the least of the direct wave in the
	 * top layer and the built refraction branches, t = x / Vz + sum over the layers j above z of
	 * 2 * hj * sqrt(1 / Vj^2 - 1 / Vz^2), with hj the layer's thickness (its height less the next one's), all taken at
	 * the mid-point of the stations. Throws when a station is not in its table.
	 */
	public double timeShift(int shotStation, int receiverStation) throws Exception {
		com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
		com.SoldeBex.Data.Table_Abstract shots = context.shotTable(), receivers = context.receiverTable();
		int shotRow = context.getShotIndexMap().get(shotStation), receiverRow = context.getReceiverIndexMap().get(receiverStation);
		String xColumn = com.BrasaLin.Refraction.AngleTools.xColumn, yColumn = com.BrasaLin.Refraction.AngleTools.yColumn;
		double sx = shots.getDouble(shotRow, shots.column_indexOfColumn(xColumn)), sy = shots.getDouble(shotRow, shots.column_indexOfColumn(yColumn));
		double rx = receivers.getDouble(receiverRow, receivers.column_indexOfColumn(xColumn)), ry = receivers.getDouble(receiverRow, receivers.column_indexOfColumn(yColumn));
		double offset = Math.hypot(rx - sx, ry - sy), mx = 0.5 * (sx + rx), my = 0.5 * (sy + ry);
		double[] velocity = new double[levelGrids.size()], height = new double[levelGrids.size()];
		for (int layer = 0; layer < velocity.length; layer++) {
			velocity[layer] = levelGrids.get(layer).interpolate(mx, my);
			height[layer] = heightGrids.get(layer).interpolate(mx, my);
		}
		// The direct wave in the top layer is always a candidate, even when no refractor is built.
		double time = offset / velocity[0];
		for (int z : builtCurves) {
			// Skips refractors marked before a reload that left fewer layers.
			if (z >= velocity.length) continue;
			double t = offset / velocity[z];
			for (int j = 0; j < z; j++) {
				// Example: with an offset of 1000 m, velocities of 500 and 2000 m/s and a 10 m
				// thick layer 0, the direct wave takes 2 s and the refraction takes 0.5 + 20 *
				// sqrt(1/250000 - 1/4000000), about 0.539 s, which is the smaller. The max with 0
				// keeps the root real when an upper layer is faster than the refractor.
				t += 2.0 * Math.abs(height[j] - height[j + 1]) * Math.sqrt(Math.max(0.0, 1.0 / (velocity[j] * velocity[j]) - 1.0 / (velocity[z] * velocity[z])));
			}
			time = Math.min(time, t);
		}
		return time;
	}
}
