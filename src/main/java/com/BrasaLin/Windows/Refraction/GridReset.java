/*
 * Fits a bin grid to the survey once; with toCorner it then moves the origin to the grid's worldX
 * and worldY, numbers that point as inline and crossline 1, and fits again so that the ranges are
 * counted from the new origin.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Refraction.AngleTools;

/**
 * Fits a bin grid to the survey: the grid keeps its bin sizes and angle, and its inline and crossline ranges
 * are set to cover the shot and receiver locations of the project; with toCorner its origin moves to the
 * corner of those ranges, numbered from inline and crossline 1.
 */
public class GridReset
{
	public GridReset(Grid3D_Conversion grid, boolean toCorner) throws Exception
	{
		fit(grid);
		if (!toCorner) return;
		grid.setOrigin(grid.worldX, grid.worldY);
		grid.setInlineAtOrigin(1);
		grid.setCrosslineAtOrigin(1);
		fit(grid);
	}

	/** Sets the ranges of the grid to the bins of the project's shot and receiver locations. */
	protected static void fit(Grid3D_Conversion grid) throws Exception
	{
		AngleTools.fitGridToGeometry(grid, 0.0);
		// A minimum above the maximum means the fit found no station to cover; the exception
		// leaves the grid as the fit set it.
		if (grid.inlineMin() > grid.inlineMax())
			throw new Exception("No shot or receiver locations.");
	}
}
