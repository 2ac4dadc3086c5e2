package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Fits a bin grid to the survey: the grid keeps its bin sizes and angle, and its inline and crossline ranges
 * are set to cover the shot and receiver locations of the project; with toCorner its origin moves to the
 * corner of those ranges, numbered from inline and crossline 1.
 */
public class GridReset
{
	public GridReset(Grid3D_Conversion grid, boolean toCorner) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		fit(grid, context.shotTable(), context.receiverTable());
		if (!toCorner) return;
		grid.setOrigin(grid.worldX, grid.worldY);
		grid.setInlineAtOrigin(1);
		grid.setCrosslineAtOrigin(1);
		fit(grid, context.shotTable(), context.receiverTable());
	}

	/** Sets the ranges of the grid to the bins of the locations of the tables. */
	protected static void fit(Grid3D_Conversion grid, Table_Abstract... tables) throws Exception
	{
		grid.prepareRangeFinder();
		int points = 0;
		for (Table_Abstract table : tables)
		{
			if (table == null || !table.column_exists(AngleTools.xColumn) || !table.column_exists(AngleTools.yColumn)) continue;
			int x = table.column_indexOfColumn(AngleTools.xColumn), y = table.column_indexOfColumn(AngleTools.yColumn);
			for (int row = 0; row < table.row_count(); row++, points++)
				grid.addToRangeFinder(table.getDouble(row, x), table.getDouble(row, y));
		}
		if (points == 0)
			throw new Exception("No shot or receiver locations.");
	}
}
