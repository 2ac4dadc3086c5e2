package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** A geometry project's tab reads the lines of its file through the tab's format into the project's table. */
class GeometryPanelTest
{
	@Test
	void tabReadsItsLinesIntoTheProjectTable(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		GeometryPanel panel = new GeometryPanel("dbui-geometry");
		AsciiFormat format = fourCharacterFormat();
		format.getFields().get(0).dataType = DataType.Int;

		panel.loadTable(new ArrayList<String>(List.of("1001", "1002", "1003")), format, panel.lineTab);
		Table_Abstract table = panel.store.tables.get(panel.lineTab.key);
		assertEquals(3, table.row_count());
		assertEquals(1002, table.getInt(1, 0));
		assertEquals(Color.blue, panel.lineTab.statusLabel.getForeground());

		// a format without fields reads nothing and says so in red
		panel.loadTable(new ArrayList<String>(List.of("1001")), new AsciiFormat(), panel.wordTab);
		assertEquals(0, panel.store.tables.get(panel.wordTab.key).row_count());
		assertEquals(Color.red, panel.wordTab.statusLabel.getForeground());
	}

	@Test
	void everyLineIsReadOutsideTestMode(@TempDir Path home) throws Throwable
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		GeometryPanel panel = new GeometryPanel("dbui-geometry");
		outsideTestMode(() -> {
			panel.loadTable(new ArrayList<String>(List.of("1001", "1002")), fourCharacterFormat(), panel.lineTab);
			assertEquals(2, panel.store.tables.get(panel.lineTab.key).row_count());
		});
	}

	/** A format of one field, a line's first four characters. */
	static AsciiFormat fourCharacterFormat()
	{
		AsciiFormat format = new AsciiFormat();
		format.addRow();
		format.setRange(0, 1, 4);
		return format;
	}

	/** Runs the check with test mode off, as the geometry windows run outside tests; test mode is on again after it. */
	static void outsideTestMode(Executable check) throws Throwable
	{
		GeometryPanel.setTestMode(false);
		try
		{
			check.execute();
		}
		finally
		{
			GeometryPanel.setTestMode(true);
		}
	}
}
