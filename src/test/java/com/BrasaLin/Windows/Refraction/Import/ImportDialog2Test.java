/*
 * Opens ImportDialog2 on the event thread with a temp home holding one statics project and checks
 * that OK creates importAction only once a file is listed. The selected path must then resolve to
 * that project's folder.
 */
package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ImportDialog2Test
{
	/** The tools menu's import window: OK makes the trace import only for a valid statics project and some files. */
	@Test
	void okNeedsAValidProjectAndFiles() throws Exception
	{
		File home = Files.createTempDirectory("rui-import").toFile();
		SharedApplicationData.singleton().setHomePath(home.getPath());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "line1").mkdirs());

		ImportDialog2[] dialog = new ImportDialog2[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ImportDialog2());
		try
		{
			// the only statics project is selected, but no file is listed yet
			SwingUtilities.invokeAndWait(() -> dialog[0].okButton.doClick());
			// OK with an empty file list leaves importAction null, so the dialog did not accept.
			assertNull(dialog[0].importAction);

			// The listed file does not have to exist on disk for OK to accept here.
			dialog[0].fileList.setFileNames(new ArrayList<String>(List.of("/data/shot1.sgy")), false);
			SwingUtilities.invokeAndWait(() -> dialog[0].okButton.doClick());
			assertNotNull(dialog[0].importAction);
			// Canonical paths are compared so the temp home matches however it is spelled.
			assertEquals(new File(SharedApplicationData.staticsProjectPath(), "line1").getCanonicalPath(),
					new File(dialog[0].getSelectedPath()).getCanonicalPath());
		}
		finally
		{
			// Disposal runs on the event thread even when an assertion fails.
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}
}
