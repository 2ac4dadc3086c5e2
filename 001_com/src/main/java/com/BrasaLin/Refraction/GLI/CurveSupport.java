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

	private static String token;

	/** Name of the GLI model. */
	protected String name = "";

	/** Per layer of the model: the grid of its refractor level and of its height. */
	protected ArrayList<InterpolationGrid> levelGrids = new ArrayList<InterpolationGrid>();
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
		notifyAll();
	}

	/** Holds the loading of the layers before its next layer until play is called. */
	public synchronized void pause() {
		paused = true;
	}

	protected synchronized void waitWhilePaused() throws InterruptedException {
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
		levelGrids.clear();
		heightGrids.clear();
		for (int i = 0; i < com.BrasaLin.Refraction.AngleTools.MAX_LAYERS; i++) {
			String elevation = com.SoldeBex.Shared.Pecos.getColNameElev(i);
			if (!com.BrasaLin.Refraction.AngleTools.isColumnAvailable(elevation, true, true)) {
				break;
			}
			waitWhilePaused();
			addLayer(com.BrasaLin.Refraction.AngleTools.createGrid(50.0, 50.0, com.SoldeBex.Shared.Pecos.getColNameVel(i), true),
					com.BrasaLin.Refraction.AngleTools.createGrid(50.0, 50.0, elevation, true));
		}
	}
}
