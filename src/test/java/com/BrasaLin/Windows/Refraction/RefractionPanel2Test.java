/*
 * Tests the second refraction panel and the rebin panel against the shared RefractionContext. The
 * first test picks a bin, feeds the panel a freehand sketch as if the tool had fired, and checks
 * the sorted trend and the project model after refresh. The second test checks that recomputing
 * the grid fits it to the shot and receiver points. The points helper builds the X/Y tables the
 * second test installs.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class RefractionPanel2Test
{
	/** A bin picked on the map is selected, the branch sketched over its traces becomes its trend, and refreshing saves it into the project's model. */
	@Test
	void branchSketchedAtAPickedBinBecomesTheProjectTrend() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setProjectPath(Files.createTempDirectory("refraction2").toString());
		RefractionPanel2 panel = new RefractionPanel2(true);
		panel.binRadio.setSelected(true);
		panel.binPickHandler.worldX = 500.0;
		panel.binPickHandler.worldY = 700.0;
		// handlePick reads the bin pick handler's world coordinates, so they are set before it
		// runs.
		panel.handlePick();
		assertEquals(500.0, panel.refractionModel.pick.x);

		panel.freehandTool.sampleCount = 3;
		// Samples arrive unsorted in x. The trend keeps them in x order, so times 900, 0 and 500
		// at x 2000, 0 and 1000 become 0, 500 and 900.
		panel.freehandTool.xSamples = new float[] { 2000.0f, 0.0f, 1000.0f };
		panel.freehandTool.ySamples = new float[] { 900.0f, 0.0f, 500.0f };
		panel.handleGenericObjectListener(panel.freehandTool, null);
		assertArrayEquals(new float[] { 0.0f, 500.0f, 900.0f }, panel.refractionModel.pick.travelTimes);

		panel.refreshModel();
		// At offset 1500, halfway between 1000 (500) and 2000 (900), linear interpolation gives
		// 700.
		assertEquals(700.0f, context.getTravelTimeModel().getTime(500.0, 700.0, 1500.0, true), 1e-3);
	}

	/** Reset fits the bin grid to the shots and receivers: its origin moves to their corner and its bins span them. */
	@Test
	void rebinResetFitsTheGridToTheSurvey() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		// Shots and receivers span x 1000 to 1400 and y 2000 to 2300, so the corner is (1000,
		// 2000). With 100 m bins, 400 m and 300 m give 5 inline and 4 crossline bins, counting
		// both ends.
		context.setShotTable(points("shots", 1000.0, 2000.0, 1400.0, 2000.0), "");
		context.setReceiverTable(points("receivers", 1000.0, 2300.0, 1200.0, 2100.0), "");
		context.setGrid3DConversion(new Grid3D_Conversion(0.0, 0.0, 1, 1, 1, 1, 100.0, 100.0, 0.0));
		try
		{
			RebinPanel panel = new RebinPanel(false, null, false);
			panel.recomputeGrid();
			Grid3D_Conversion grid = context.getGrid3DConversion();
			assertEquals(1000.0, grid.originX(), 1e-9);
			assertEquals(2000.0, grid.originY(), 1e-9);
			assertEquals(5, grid.numInline());
			assertEquals(4, grid.numCrossline());
		}
		finally
		{
			context.setShotTable(null, "");
			context.setReceiverTable(null, "");
			context.setGrid3DConversion(new Grid3D_Conversion());
		}
	}

	/**
	 * Builds a named X/Y table from flat coordinate pairs. The row count is xy.length / 2, so an
	 * odd trailing value is ignored.
	 */
	static Table_Memory points(String name, double... xy) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		int x = table.column_append("X", DataType.Double), y = table.column_append("Y", DataType.Double);
		table.row_countset(xy.length / 2);
		for (int row = 0; row < xy.length / 2; row++)
		{
			table.putDouble(row, x, xy[2 * row]);
			table.putDouble(row, y, xy[2 * row + 1]);
		}
		return table;
	}
}
