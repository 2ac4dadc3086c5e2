/*
 * Tests the Echos wizard's connection and selection pages by calling each page's validatePage
 * directly, with no wizard shown. The connection test points the process-wide user.home property
 * at a temporary folder so the survey file the page looks for can be created there. It puts the
 * old value back afterwards.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EchosWizardPagesTest
{
	@Test
	void connectionPageGoesOnOnlyForASurveyFileInTheSessionFolder(@TempDir Path home) throws Exception
	{
		String savedHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try
		{
			ConnectionSettingsPage page = new ConnectionSettingsPage(new EchosWizardState());
			// An empty form refuses the page, and naming the study and the survey still refuses it
			// until the joined file exists in the home folder.
			assertFalse(page.validatePage());

			page.settingsForm.pathField.setText("study");
			page.settingsForm.nameField.setText("line.srv");
			assertFalse(page.validatePage());

			// the page joins the study and the survey name with a hidden separator (empty here)
			Files.createFile(home.resolve("studyline.srv"));
			assertTrue(page.validatePage());
		}
		finally
		{
			// Restored in finally because user.home is shared by the whole process, and later
			// tests would otherwise resolve paths under a removed temporary folder.
			System.setProperty("user.home", savedHome);
		}
	}

	@Test
	void selectionPageKeepsThePageWithoutASelectedRecord()
	{
		EchosWizardState state = new EchosWizardState();
		ImportSelectionPage page = new ImportSelectionPage(state);
		page.activate();
		assertFalse(page.validatePage());
	}
}
