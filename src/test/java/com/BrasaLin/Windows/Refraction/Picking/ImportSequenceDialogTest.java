package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ImportSequenceDialogTest
{
	/** The dialog's layout position is a hidden string (empty here), so it shows modeless and showDialog returns at once. */
	@Test
	void anOpenedImportDialogCanBeAccepted() throws Exception
	{
		ImportSequenceDialog dialog = new ImportSequenceDialog();
		try
		{
			SwingUtilities.invokeAndWait(dialog::showDialog);
			assertTrue(dialog.okButton.isEnabled());
			SwingUtilities.invokeAndWait(dialog.okButton::doClick);
			assertTrue(dialog.accepted);
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}
}
