/*
 * Points the refraction context at a temporary project, starts the application and clicks the GLI
 * menu's item. It checks that the shared component manager now shows a GliPanel.
 */
package com.BrasaLin.Windows.GLI;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.ComponentManager;
import com.BrasaLin.Application.Main;
import com.BrasaLin.Application.MainTest;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.GLI.GliPanel;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GLIMenuTest
{
	/**
	 * JUnit makes a new empty directory for the project and deletes it after the test.
	 */
	@TempDir
	Path project;

	@Test
	void menuInTheMainMenuBarShowsTheGliPanel() throws Exception
	{
		// Set before Main.start, so the application starts with this project.
		RefractionContext.getInstance().setProjectPath(project.toString());
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start());
		try
		{
			// An array, so the event-thread lambda below can reach the item.
			JMenuItem[] item = { MainTest.menuOf(frame[0], GLIMenu.class).menuItem };
			SwingUtilities.invokeAndWait(() -> item[0].doClick());
			ComponentManager manager = (ComponentManager) SharedApplicationData.singleton().getComponentManager();
			boolean shown = false;
			for (Component c : manager.getComponents())
				shown |= c instanceof GliPanel;
			assertTrue(shown);
		}
		finally
		{
			// Disposes the main frame in finally, so a failed assertion still closes it.
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
