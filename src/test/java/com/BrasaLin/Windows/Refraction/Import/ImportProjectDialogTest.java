/*
 * Calls ImportProjectDialog's actionPerformed directly with OK as the source, without showing the
 * dialog, to check that an action is built only when the path names an existing folder. The temp
 * home and the input folder both live under one JUnit temp directory.
 */
package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportProjectDialogTest
{
	@Test
	void okMakesTheImportActionOnlyForAnExistingFolder(@TempDir Path dir) throws Exception
	{
		File home = Files.createTempDirectory(dir, "home").toFile();
		SharedApplicationData.singleton().setHomePath(home.getPath());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "south").mkdirs());

		// the dialog's content stops at a hidden string (its layout positions), so it is not shown
		ImportProjectDialog dialog = new ImportProjectDialog();
		dialog.nameField.setText("run1");
		dialog.pathWidget.setPath(dir.resolve("missing").toString());
		// The path points at a folder that was never created, so action stays null although a name
		// is set.
		dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
		assertNull(dialog.action);

		File input = Files.createDirectory(dir.resolve("input")).toFile();
		// Creating the folder and pointing the path at it is the only change before the second OK.
		dialog.pathWidget.setPath(input.getPath());
		dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
		assertNotNull(dialog.action);
		// the parameter keys are hidden strings (empty here): the last value put, the folder, stands under them
		assertEquals(input.getPath(), dialog.action.parameters.string_get(""));
	}
}
