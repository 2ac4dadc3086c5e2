/*
 * With test mode off, fills the node section's table from two lines read with the four-character
 * format and checks that both rows appear.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Shared.SharedApplicationData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeometryTabsTest
{
	@Test
	void everyLineIsShownOutsideTestMode(@TempDir Path home) throws Throwable
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		GeometryTabs tabs = new GeometryTabs("north");
		GeometryPanelTest.outsideTestMode(() -> {
			tabs.fillTable(new ArrayList<String>(List.of("1001", "1002")), GeometryPanelTest.fourCharacterFormat(), tabs.nodeSection, 1);
			assertEquals(2, tabs.nodeSection.widget.getTable().getRowCount());
		});
	}
}
