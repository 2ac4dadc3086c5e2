/*
 * Sets up one statics project and a small trace file, then drives ImportFileDialog's OK on the
 * event thread: a folder path keeps the dialog open and an existing file closes it. isDisplayable
 * serves as the close signal, since OK disposes the packed window.
 */
package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportFileDialogTest
{
	/** OK takes only an existing file (not a folder) for the selected statics project, and then closes the window. */
	@Test
	void okAcceptsOnlyAnExistingFile(@TempDir Path home, @TempDir Path input) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "line1").mkdirs());
		File file = Files.writeString(input.resolve("traces.txt"), "S 1 0 0 0 0 0\n").toFile();

		ImportFileDialog[] dialog = new ImportFileDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ImportFileDialog());
		try
		{
			SwingUtilities.invokeAndWait(() ->
			{
				ImportFileDialog d = dialog[0];
				// its content stops at the hidden layout positions, so it is made displayable as showing it would
				d.pack();
				d.pathWidget.setPath(input.toString());
				// A directory path is rejected, so the dialog stays displayable.
				d.okButton.doClick();
				assertTrue(d.isDisplayable());

				d.pathWidget.setPath(file.getPath());
				// With an existing file OK disposes the window, so it is no longer displayable.
				d.okButton.doClick();
				assertFalse(d.isDisplayable());
			});
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}
}
