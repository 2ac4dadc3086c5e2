package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SegyImportDialogTest
{
	/**
	 * A dialog left without OK is cancelled. (The constructor stops at the file table's hidden column
	 * names, before it wires the buttons, so no file can be listed and OK is never enabled here.)
	 */
	@Test
	void aDialogLeftWithoutOkIsCancelled() throws Exception
	{
		SegyImportDialog[] dialog = new SegyImportDialog[1];
		SwingUtilities.invokeAndWait(() ->
		{
			SegyImportDialog d = dialog[0] = new SegyImportDialog();
			d.cancelButton.doClick();
			assertTrue(d.cancelled);
		});
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
	}
}
