/*
 * Builds two check rows in a geometry panel's options pane and checks that findRow, with test mode
 * off, finds the second row when given lower-case names for the capitalised labels.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckSplitPaneTest
{
	@Test
	void everyRowIsSearchedOutsideTestMode(@TempDir Path home) throws Throwable
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		CheckSplitPane pane = new GeometryPanel("dbui-geometry").optionsPanel;
		GridLayoutWidget grid = pane.leftPanel.createGridLayoutWidget(0, "", 0);
		// The rows are cleared so that only the two rows made here are searched; each row is given
		// the list in its constructor and is expected to add itself to it.
		pane.rows.clear();
		pane.new CheckRow(null, "Lines", "Station", grid, 0, pane.rows);
		CheckSplitPane.CheckRow elevation = pane.new CheckRow(null, "Lines", "Elevation", grid, 1, pane.rows);
		GeometryPanelTest.outsideTestMode(() -> assertSame(elevation, pane.findRow("lines", "elevation")));
	}
}
