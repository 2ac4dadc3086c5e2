/*
 * Tests the delay-time wizard pages by driving each one as the wizard dialog would. activate loads
 * the page from the shared settings or params, and validate and commit write the choice back. The
 * choice page is checked for how its two options map onto a ModificationType under weathering,
 * surface-elevation, layer-elevation and fixed-elevation settings.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams.RefractorUsage;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings.ModificationType;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DelayTimeWizardPagesTest
{
	/** The choice page, driven as the wizard dialog drives it: activate, then commit on Next. */
	private static ModificationType choose(DelayTimeSettings settings, boolean second)
	{
		DelayTimeChoiceWidget page = new DelayTimeChoiceWidget(settings);
		WizardPage wizardPage = page;
		// Activated before any option is set, as the dialog does when it shows the page.
		wizardPage.activate();
		if (second)
			page.secondOption.setSelected(true);
		assertTrue(wizardPage.validatePage());
		wizardPage.commit();
		// The result is read from the settings the page committed to, not from the page.
		return settings.modificationType;
	}

	@Test
	void choicePageTurnsTheSelectedOptionIntoTheModification()
	{
		DelayTimeSettings weathering = new DelayTimeSettings();
		weathering.weathering = true;
		assertEquals(ModificationType.ModifyWeathering, choose(weathering, false));
		assertEquals(ModificationType.Nothing, choose(weathering, true));
	}

	@Test
	void choicePageElevationOptionDependsOnTheElevationIndex()
	{
		DelayTimeSettings surface = new DelayTimeSettings();
		surface.elevationEnabled = true;
		surface.elevationIndex = 0;
		assertEquals(ModificationType.ModifyElevations, choose(surface, false));
		assertEquals(ModificationType.Nothing, choose(surface, true));

		DelayTimeSettings layer = new DelayTimeSettings();
		layer.elevationEnabled = true;
		layer.elevationIndex = 2;
		// With elevationIndex 0 the first option gives ModifyElevations, but with index 2 the
		// mapping flips and the second option gives it.
		assertEquals(ModificationType.Nothing, choose(layer, false));
		assertEquals(ModificationType.ModifyElevations, choose(layer, true));

		DelayTimeSettings fixed = new DelayTimeSettings();
		fixed.fixedElevation = true;
		assertEquals(ModificationType.ModifyElevations, choose(fixed, true));
	}

	@Test
	void choicePageShowsNoOptionWithoutAModification()
	{
		DelayTimeChoiceWidget page = new DelayTimeChoiceWidget(new DelayTimeSettings());
		page.activate();
		assertFalse(page.firstOption.isVisible());
		assertFalse(page.secondOption.isVisible());
		page.commit();
		assertEquals(ModificationType.Nothing, page.model.modificationType);
	}

	@Test
	void timingPageStaysSelectedWhenThePageIsActivatedAgain()
	{
		DelayTimeSettings settings = new DelayTimeSettings();
		settings.processingEnabled = true;
		DelayTimeWizardPage page = new DelayTimeWizardPage(settings);
		page.activate();
		// Index 5 is the timing page; activating again keeps the list's selection instead of
		// resetting it, and selectedPage follows it.
		page.pageList.setSelectedIndex(5);
		page.activate();
		assertEquals(5, page.pageList.getSelectedIndex());
		assertEquals(settings.timingPage, settings.selectedPage);
	}

	@Test
	void refractorSettingsPageOffersTheLayerCountOfEveryStage()
	{
		DelayTimeParams params = new DelayTimeParams();
		params.stageCount = 3;
		RefractorSettingsPage page = new RefractorSettingsPage(params);
		page.activate();
		// stageCount 3 gives three layer-count choices, and the combo must sit inside the page to
		// be seen.
		assertEquals(3, page.layerCountCombo.getItemCount());
		assertTrue(SwingUtilities.isDescendingFrom(page.layerCountCombo, page));
	}

	@Test
	void refractorPageShowsAndStoresTheRefractorUsage()
	{
		DelayTimeParams params = new DelayTimeParams();
		params.refractorUse = RefractorUsage.JustUseIntermediateDatum;
		RefractorSelectionPanel page = new RefractorSelectionPanel(params);
		page.activate();
		assertTrue(page.intermediateButton.isSelected());
		// Only the button selection changes before commit, so the stored usage comes from the
		// buttons and not from the value read at activate.
		page.deepestButton.setSelected(true);
		page.commit();
		assertEquals(RefractorUsage.AlwaysUseDeepestRefractor, params.refractorUse);
	}
}
