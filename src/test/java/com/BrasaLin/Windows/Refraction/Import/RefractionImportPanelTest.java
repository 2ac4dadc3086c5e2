/*
 * Checks that committing the import panel copies the selected line-number radio button into the
 * shared application data. It commits twice, four digits then three, so the shared value must
 * follow each commit and not keep the first one.
 */
package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;

import org.junit.jupiter.api.Test;

class RefractionImportPanelTest
{
	@Test
	void leavingThePageSetsTheChosenLineNumberLength()
	{
		RefractionImportPanel page = new RefractionImportPanel(new SegyImportSettings());
		page.fourDigitLineRadio.setSelected(true);
		// commit is the step that writes the choice, so the shared value is read only after it.
		page.commit();
		assertEquals(4, SharedApplicationData.singleton().lineNumberLength());

		page.threeDigitLineRadio.setSelected(true);
		page.commit();
		assertEquals(3, SharedApplicationData.singleton().lineNumberLength());
	}
}
