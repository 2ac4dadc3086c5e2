package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Math.RotatedGrid;
import com.SoldeBex.Math.Grid3D_Conversion;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class RefractionSettingsDialogTest
{
	/** The constructor stops at its hidden layout positions before it shows the dialog; OK still applies the fields. */
	@Test
	void okAppliesANegativeOriginToTheModelAndTheGrid() throws Exception
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		RotatedGrid model = new RotatedGrid();
		SwingUtilities.invokeAndWait(() ->
		{
			RefractionSettingsDialog d = new RefractionSettingsDialog(grid, model, 0.0, 100.0, 200.0);
			d.originXField.setText("-1500.5");
			d.originYField.setText("-20");
			d.okButton.doClick();
		});
		assertEquals(-1500.5, model.getOriginX(), 1e-9);
		assertEquals(-1500.5, grid.originX(), 1e-9);
		assertEquals(-20.0, grid.originY(), 1e-9);
	}
}
