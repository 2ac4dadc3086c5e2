/*
 * Shows the geometry window through the component manager and drives its project list by setting
 * the chosen name and type and then broadcasting. The tests check which kind of tab opens for a
 * new or an existing project, and that choosing the same project twice adds no second tab with
 * test mode off.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.ComponentManager;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The geometry window, shown by the component manager: a project chosen in its list opens in a tab of its kind. */
class GeometrySplitPaneTest
{
	@Test
	void chosenProjectOpensInATabOfItsKind(@TempDir Path home) throws Exception
	{
		GeometrySplitPane pane = show(home);

		// The choice is set on the controls directly and then broadcast.
		pane.controls.selectedName = "north";
		pane.controls.selectedType = Pecos.PROJECT_TYPE_NEW;
		pane.controls.broadcaster.broadcast(pane.controls, null);
		assertEquals(1, pane.tabs.getTabCount());
		assertTrue(pane.tabs.getComponentAt(0) instanceof GeometryPanel, "a new project opens in the geometry editor");

		// The tabs are cleared so the existing-project check reads index 0.
		pane.tabs.removeAll();
		pane.controls.selectedType = Pecos.PROJECT_TYPE_EXISTING;
		pane.controls.broadcaster.broadcast(pane.controls, null);
		assertTrue(pane.tabs.getComponentAt(0) instanceof GeometryTabs, "an existing project opens in its geometry tabs");
	}

	@Test
	void choosingAnOpenProjectAgainAddsNoSecondTabOutsideTestMode(@TempDir Path home) throws Throwable
	{
		GeometrySplitPane pane = show(home);
		pane.controls.selectedName = "north";
		pane.controls.selectedType = Pecos.PROJECT_TYPE_EXISTING;
		GeometryPanelTest.outsideTestMode(() -> {
			pane.controls.broadcaster.broadcast(pane.controls, null);
			// The same choice is broadcast twice, and only one tab may result.
			pane.controls.broadcaster.broadcast(pane.controls, null);
			assertEquals(1, pane.tabs.getTabCount());
		});
	}

	/** The geometry window as the component manager shows it, over a fresh home folder. */
	static GeometrySplitPane show(Path home) throws Exception
	{
		// The home path is set before the manager is made, so the window works under the temporary
		// folder.
		SharedApplicationData.singleton().setHomePath(home.toString());
		ComponentManager manager = new ComponentManager(SharedApplicationData.layoutOne);
		return (GeometrySplitPane) manager.showComponent(GeometrySplitPane.class.getName(), "geometry", "", true);
	}
}
