/*
 * Opens the SEG-Y tabbed pane through a ComponentManager. It then broadcasts a written shot's path
 * from the header panel's file field, as the field itself would. It checks that the pane's own
 * Segy object then holds that file with both of its traces.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.ComponentManager;
import com.SoldeBex.Shared.SharedApplicationData;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SEG-Y tabs, shown by the component manager: a file chosen in the file editor opens in the tabs' one SEG-Y file. */
class SegyTabbedPaneTest
{
	@TempDir
	Path dir;

	@Test
	void fileChosenInTheEditorTabOpensInThePanesSegyFile() throws Exception
	{
		SegyHeaderPanelTest shots = new SegyHeaderPanelTest();
		shots.dir = dir;
		String path = shots.writeShot();
		ComponentManager manager = new ComponentManager(SharedApplicationData.layoutOne);
		// showComponent creates the component from its class name and returns it as an Object, so
		// it is cast to the pane type.
		SegyTabbedPane pane = (SegyTabbedPane) manager.showComponent(SegyTabbedPane.class.getName(), "segy", "", true);

		pane.headerPanel.fileNameField.setPath(path);
		pane.headerPanel.fileNameField.getBroadcaster().broadcast(pane.headerPanel.fileNameField, path);
		assertTrue(pane.segy.isFileOK());
		assertEquals(2, pane.segy.traceCount());
	}
}
