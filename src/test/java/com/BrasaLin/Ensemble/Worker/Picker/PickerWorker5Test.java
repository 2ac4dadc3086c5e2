/*
 * Checks that the PickerWorker5 editor shows the stored window points; the refraction plot flag is
 * turned on for the test and set back in finally.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;

import org.junit.jupiter.api.Test;

/** The parameter keys are hidden strings, empty here: all doubles share one key. */
class PickerWorker5Test
{
	@Test
	void editorShowsTheStoredWindowPoints() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		boolean shown = context.isRefractionPlot();
		context.setRefractionPlot(true);
		try
		{
			PickerWorker5 worker = new PickerWorker5();
			worker.parameters.double_put("", 50.0);
			worker.editorWidget();
			// The field text parses back to the 50 stored under the shared key.
			assertEquals(50.0, Double.parseDouble(worker.windowPointsField.getText()));
		}
		finally { context.setRefractionPlot(shown); }
	}
}
