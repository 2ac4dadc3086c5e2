/*
 * Checks that the PickerWorker editor shows the stored range, with the refraction plot flag turned
 * on for the test and restored afterwards.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;

import org.junit.jupiter.api.Test;

/** The parameter keys are hidden strings, empty here: all doubles share one key. */
class PickerWorkerTest
{
	@Test
	void editorShowsTheStoredRange() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		boolean shown = context.isRefractionPlot();
		context.setRefractionPlot(true);
		try
		{
			PickerWorker worker = new PickerWorker();
			worker.parameters.double_put("", 350.0);
			worker.editorWidget();
			// The field must parse back to the 350 stored under the shared key.
			assertEquals(350.0, Double.parseDouble(worker.rangeField.getText()));
		}
		finally { context.setRefractionPlot(shown); }
	}
}
