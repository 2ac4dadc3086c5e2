/*
 * Checks that the FWI ComponentMenu, once in the main menu bar, shows an FwiPanel when its
 * component item is clicked, reusing the click helper from TomographyMenuTest with a temporary
 * project directory.
 */
package com.BrasaLin.Windows.Refraction.FWI;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Refraction.Tomography.TomographyMenuTest;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComponentMenuTest
{
	@TempDir
	Path project;

	@Test
	void menuInTheMainMenuBarShowsTheFwiPanel() throws Exception
	{
		assertTrue(TomographyMenuTest.clickShows(project, ComponentMenu.class, m -> m.componentItem, FwiPanel.class));
	}
}
