/*
 * Drives ImportDialog on the event thread with two statics projects, a and b, under a temp home.
 * Add copies the highlighted projects into the dialog's EntryTableModel, skipping one already
 * there, and the spacing option applies its value to a single entry. OK then wraps that same table
 * model in an ImportParameters queued as the result's first action.
 */
package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Action.Import.ImportParameters;

import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportDialogTest
{
	/** Added statics projects get their spacing from the checked filter row; OK queues them on the import plan. */
	@Test
	void addedProjectsGetTheirSpacingAndOkQueuesThem(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "a").mkdirs());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "b").mkdirs());

		ImportDialog[] dialog = new ImportDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ImportDialog());
		try
		{
			SwingUtilities.invokeAndWait(() ->
			{
				ImportDialog d = dialog[0];
				// the constructor stops at its hidden layout positions before it lists the projects, as showDialog does
				d.refreshDirectoryList();
				d.okButton.doClick();
				// Before anything is added OK gives no result.
				assertNull(d.getResult());

				d.directoryList.setSelectedIndices(new int[] { 0, 1 });
				d.addButton.doClick();
				d.directoryList.setSelectedIndices(new int[] { 1 });
				// Adding b a second time still leaves two entries, so Add does not duplicate a
				// project.
				d.addButton.doClick();
				d.spacingOption.valueField.setText("25");
				// The value is typed before the box is clicked; after the click b holds spacing 25
				// and index 0 while a keeps spacing 0.
				d.spacingOption.checkBox.doClick();
			});
			ImportParameters.EntryTableModel model = dialog[0].tableModel;
			assertEquals(2, model.entries.size());
			assertEquals("a", model.entries.get(0).name);
			assertEquals("b", model.entries.get(1).name);
			assertEquals(0, model.entries.get(0).spacing);
			assertEquals(25, model.entries.get(1).spacing);
			assertEquals(0, model.entries.get(1).index);

			SwingUtilities.invokeAndWait(() -> dialog[0].okButton.doClick());
			ImportParameters queued = (ImportParameters) dialog[0].getResult().getAction(0);
			// The queued action holds the dialog's own table model, not a copy, so later edits to
			// the table reach it.
			assertSame(model, queued.tableModel);
			// the parameter keys are hidden strings (empty here): the last path put, the chosen project, stands under them
			assertEquals(new File(SharedApplicationData.staticsProjectPath(), "a").getCanonicalPath(),
					new File(queued.parameters.string_get("")).getCanonicalPath());
			assertTrue(queued.parameters.bool_get("", false));
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}
}
