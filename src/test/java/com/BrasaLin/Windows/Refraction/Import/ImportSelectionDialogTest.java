package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Action.Import.ImportParameters;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportSelectionDialogTest
{
	/** OK is open only with a highlighted project; it queues the import of the highlighted statics projects. */
	@Test
	void okQueuesTheImportOfTheHighlightedProjects(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		for (String name : new String[] { "c", "a", "b" })
			assertTrue(new File(SharedApplicationData.staticsProjectPath(), name).mkdirs());

		ImportSelectionDialog[] dialog = new ImportSelectionDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ImportSelectionDialog());
		try
		{
			SwingUtilities.invokeAndWait(() ->
			{
				ImportSelectionDialog d = dialog[0];
				// the constructor stops at its hidden layout positions before it lists the projects, as open() does
				d.refreshDirectoryList();
				assertFalse(d.okButton.isEnabled());
				d.okButton.doClick();
				assertNull(d.getImportAction());

				d.directoryList.setSelectedIndices(new int[] { 0, 2 });
				assertTrue(d.okButton.isEnabled());
				d.okButton.doClick();
			});
			ImportParameters queued = (ImportParameters) dialog[0].getImportAction().getAction(0);
			// the parameter keys are hidden strings (empty here)
			assertEquals(List.of("a", "c"), queued.parameters.stringList_get(""));
			assertTrue(queued.parameters.bool_get("", false));
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}

	/** A project highlighted before a valid path is chosen opens OK as soon as the path is chosen. */
	@Test
	void choosingAPathAfterTheProjectOpensOk(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		ImportSelectionDialog[] dialog = new ImportSelectionDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ImportSelectionDialog());
		try
		{
			assertTrue(new File(SharedApplicationData.staticsProjectPath(), "a").mkdirs());
			SwingUtilities.invokeAndWait(() ->
			{
				ImportSelectionDialog d = dialog[0];
				d.refreshDirectoryList();
				d.directoryList.setSelectedIndex(0);
				assertFalse(d.okButton.isEnabled());
				// the chooser lists the new project and selects it
				d.pathChooser.reload();
				assertTrue(d.okButton.isEnabled());
			});
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}
}
