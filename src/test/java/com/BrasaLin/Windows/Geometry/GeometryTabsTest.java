package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeometryTabsTest
{
	@Test
	void everyLineIsShownOutsideTestMode(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		GeometryTabs tabs = new GeometryTabs("north");
		AsciiFormat format = new AsciiFormat();
		format.addRow();
		format.setRange(0, 1, 4);
		GeometryPanel.setTestMode(false);
		try
		{
			tabs.fillTable(new ArrayList<String>(List.of("1001", "1002")), format, tabs.nodeSection, 1);
			assertEquals(2, tabs.nodeSection.widget.getTable().getRowCount());
		}
		finally
		{
			GeometryPanel.setTestMode(true);
		}
	}
}
