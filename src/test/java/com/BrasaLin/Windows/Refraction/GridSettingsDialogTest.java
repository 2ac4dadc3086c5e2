package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Math.Grid3D_Conversion;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class GridSettingsDialogTest
{
	/** The constructor stops at its hidden layout positions before it shows the dialog; OK still applies the fields. */
	@Test
	void okAppliesANegativeOrigin() throws Exception
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		GridSettingsDialog[] dialog = new GridSettingsDialog[1];
		SwingUtilities.invokeAndWait(() ->
		{
			GridSettingsDialog d = dialog[0] = new GridSettingsDialog(grid, 0.0, 100.0, 200.0);
			d.originXField.setText("-1500.5");
			d.originYField.setText("-20");
			d.okButton.doClick();
		});
		assertEquals(-1500.5, grid.originX(), 1e-9);
		assertEquals(-20.0, grid.originY(), 1e-9);
	}
}
