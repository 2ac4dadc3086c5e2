/*
 * Drives two model wizard pages directly against a shared WizardModel: the name page writes the
 * model name only when validatePage accepts the text, and the delay-type page resets the mode when
 * built and writes the selected radio into the model on commit.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.DelayTime.DelayTimeParams.DelayMode;

import org.junit.jupiter.api.Test;

class ModelWizardPagesTest
{
	@Test
	void namePageAcceptsOnlyNamesOfThreeLettersOrDigits()
	{
		WizardModel model = new WizardModel();
		ModelNamePanel page = new ModelNamePanel(model);

		// Two characters fail and the model name stays empty, so a rejected name leaves nothing in
		// the model.
		page.nameField.setText("ab");
		assertFalse(page.validatePage());
		assertEquals("", model.modelName);

		// The space makes this name fail while the underscore in the next one passes.
		page.nameField.setText("line 7");
		assertFalse(page.validatePage());
		assertEquals("", model.modelName);

		page.nameField.setText("line_7");
		assertTrue(page.validatePage());
		// Only endsWith is checked, so the stored name may carry a prefix.
		assertTrue(model.modelName.endsWith("line_7"));
	}

	@Test
	void delayTypePageStoresTheChosenTie()
	{
		WizardModel model = new WizardModel();
		model.delayMode = DelayMode.ZeroMean;
		// Building the page overwrites the ZeroMean set above with None, so the page starts from
		// None whatever mode was set before.
		DelayTypePanel page = new DelayTypePanel(model);
		assertEquals(DelayMode.None, model.delayMode);

		page.zeroMeanRadio.setSelected(true);
		page.commit();
		assertEquals(DelayMode.ZeroMean, model.delayMode);

		page.tieRadio.setSelected(true);
		page.commit();
		assertEquals(DelayMode.TieToAnother, model.delayMode);
	}
}
