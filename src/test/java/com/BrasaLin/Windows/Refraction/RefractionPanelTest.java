/*
 * Tests the first refraction panel on three tasks: a single-location pick followed by a sketched
 * branch, moving that pick with the R key, and the travel time map built from the project model.
 * Handler fields are set directly, and handleGenericObjectListener is called with the handler as
 * sender, the way a real mouse or key event would arrive. The panel routes each call by its
 * sender. The tests share the RefractionContext singleton and point its project path at fresh
 * temporary folders.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionModel;
import com.SoldeBex.Math.Grid3D_Conversion;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class RefractionPanelTest
{
	/** A click on the map picks a location, a sketched branch becomes its trend, and confirming saves it into the project's model. */
	@Test
	void sketchedBranchIsConfirmedIntoTheProjectModel() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setProjectPath(Files.createTempDirectory("refraction").toString());
		RefractionPanel panel = new RefractionPanel();
		panel.singleRadio.setSelected(true);
		panel.clickHandler.worldX = 500.0;
		panel.clickHandler.worldY = 700.0;
		// handleClick reads the click handler's world coordinates, so they must be set first.
		panel.handleClick();
		panel.sampleHandler.sampleCount = 3;
		panel.sampleHandler.xSamples = new float[] { 2000.0f, 0.0f, 1000.0f };
		panel.sampleHandler.ySamples = new float[] { 900.0f, 0.0f, 500.0f };
		panel.handleGenericObjectListener(panel.sampleHandler, null);
		// The three samples at x 2000, 0 and 1000 are sorted by x into the times 0, 500 and 900.
		assertArrayEquals(new float[] { 0.0f, 500.0f, 900.0f }, panel.refractionModel.pick.travelTimes);

		// reloadModel writes the pick into the project model, whose time at offset 1500 lies
		// halfway between 500 and 900, giving 700.
		panel.reloadModel();
		RefractionModel project = context.getTravelTimeModel();
		assertEquals(700.0f, project.getTime(500.0, 700.0, 1500.0, true), 1e-3);
	}

	/** Only a drag with the R key moves the picked trend; the refresh then evaluates the branch at its new place. */
	@Test
	void dragWithRMovesThePickedTrendAndRefreshRecomputesIt() throws Exception
	{
		RefractionContext.getInstance().setProjectPath(Files.createTempDirectory("refraction").toString());
		RefractionPanel panel = new RefractionPanel();
		panel.singleRadio.setSelected(true);
		panel.clickHandler.worldX = 100.0;
		panel.clickHandler.worldY = 100.0;
		panel.handleClick();
		panel.sampleHandler.sampleCount = 2;
		panel.sampleHandler.xSamples = new float[] { 0.0f, 1000.0f };
		panel.sampleHandler.ySamples = new float[] { 0.0f, 400.0f };
		panel.handleGenericObjectListener(panel.sampleHandler, null);

		panel.keyHandler.worldX = 300.0;
		panel.keyHandler.worldY = 200.0;
		panel.keyHandler.keyCode = 0;
		// Key code 0 is not R, so this drag leaves the pick at x 100.
		panel.handleGenericObjectListener(panel.keyHandler, null);
		assertEquals(100.0, panel.refractionModel.pick.x);

		panel.keyHandler.keyCode = 'R';
		panel.handleGenericObjectListener(panel.keyHandler, null);
		assertEquals(300.0, panel.refractionModel.pick.x);
		// After the move the pick's times are cleared. recomputeIfNeeded then evaluates the branch
		// at (300, 200), giving 0 and 400 again while keeping a single trend.
		assertNull(panel.refractionModel.pick.travelTimes);
		panel.recomputeIfNeeded();
		assertArrayEquals(new float[] { 0.0f, 400.0f }, panel.refractionModel.pick.travelTimes);
		RefractionModel.Trend trend = panel.refractionModel.getTrends().get(0);
		assertEquals(1, panel.refractionModel.getTrends().size());
		assertEquals(200.0, trend.y);
	}

	/** The travel time map takes the project model's time at each bin of the survey grid at the offset asked for. */
	@Test
	void travelTimeMapHoldsTheModelTimesAtTheOffset()
	{
		RefractionContext context = RefractionContext.getInstance();
		Grid3D_Conversion grid = new Grid3D_Conversion(0.0, 0.0, 1, 1, 1, 1, 100.0, 100.0, 0.0);
		grid.setBinCounts(2, 3);
		// A 2 by 3 grid of 100 m bins. The model's only trend, at (50, 50), reaches 800 at 2000,
		// so the value 1000 typed into frequencyField gives every bin 400.
		context.setGrid3DConversion(grid);
		RefractionModel model = context.getTravelTimeModel();
		model.clearTrends();
		model.setTrendLocation(50.0, 50.0);
		model.setTrend(2, new float[] { 0.0f, 2000.0f }, new float[] { 0.0f, 800.0f });

		TravelTimePanel panel = new TravelTimePanel();
		panel.frequencyField.setText("1000");
		panel.runButton.doClick();
		float[][] values = context.getInterpolationGrid().getValues();
		// The outer length is 2, the first count given to setBinCounts.
		assertEquals(2, values.length);
		for (float[] row : values)
			for (float value : row)
				assertEquals(400.0f, value, 1e-3);
	}
}
