/*
 * Checks that drawing a line on the uphole panel's overlay shows the survey model along it. It
 * fills the survey model held by the refraction context, sets both overlay end points and calls
 * updateOverlay. It then reads back the ranges of the panel's first two plots.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.SurveyModel;

import org.junit.jupiter.api.Test;

class UpholePanelTest
{
	@Test
	void selectedLineShowsTheModelSectionFromStartToEnd() throws Exception
	{
		UpholePanel panel = new UpholePanel();
		SurveyModel model = RefractionContext.getInstance().getSurveyModel();
		model.addPoint(5, 5, 0);
		model.nearest.addPoint(100, 1000);
		model.nearest.addPoint(200, 2000);
		model.initGrid(50, 10);

		panel.overlay.x1 = 0;
		panel.overlay.y1 = 0;
		panel.overlay.x2 = 30;
		panel.overlay.y2 = 40;
		panel.updateOverlay();

		Range_Double x = panel.paintablePanel.getPlot(0).getRange();
		assertEquals(0.0, x.rangeMin(), 1e-9);
		assertEquals(50.0, x.rangeMax(), 1e-9);
		Range_Double depth = panel.paintablePanel.getPlot(1).getVisibleRange();
		// The tolerance scales with plotLimit, a relative error of one in a million.
		assertEquals(model.plotLimit, depth.rangeMax(), 1e-6 * model.plotLimit);
	}
}
