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

	/** The number of layers of the model. */
	public int getLayerCount() {
		return levelGrids.size();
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
}
