/*
 * Starts the application with a temporary project and clicks six items of the delay-time
 * MenuController on the event thread. It checks that each click added a panel of the matching
 * class to the shared ComponentManager, then uses the menu helper's mode items.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.ComponentManager;
import com.BrasaLin.Application.Main;
import com.BrasaLin.Application.MainTest;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuControllerTest
{
	@TempDir
	Path project;

	/**
	 * Tells whether the ComponentManager holds a component of this class or of a subclass.
	 */
	static boolean shown(Class<?> type)
	{
		ComponentManager manager = (ComponentManager) SharedApplicationData.singleton().getComponentManager();
		for (Component c : manager.getComponents())
			if (type.isInstance(c)) return true;
		return false;
	}

	@Test
	void theDelayTimeMenuOfTheMainMenuBarShowsItsPanels() throws Exception
	{
		// The project path is set before the application starts.
		RefractionContext.getInstance().setProjectPath(project.toString());
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start());
		try
		{
			MenuController menu = MainTest.menuOf(frame[0], MenuController.class);
			assertNotNull(menu);
			// Each click runs and finishes on the event thread before the next, so the panels
			// exist when they are checked.
			for (JMenuItem item : new JMenuItem[] { menu.panelItem, menu.logItem, menu.zoneItem, menu.reportItem, menu.helpItem, menu.viewItem })
				SwingUtilities.invokeAndWait(item::doClick);
			for (Class<?> panel : new Class<?>[] { RefractionDelayPanel.class, DelayTimeLogPanel.class, ZonePanel.class, DelayTimePanel3.class,
					DelayTimePanel4.class, DelayTimeStaticCorrection.class })
				assertTrue(shown(panel), panel.getName());
			// the delay mode items below the menu's check item set the project's mode
			SwingUtilities.invokeAndWait(menu.menuHelper.items[1]::doClick);
			assertTrue(RefractionContext.getInstance().getDelayMode() == com.BrasaLin.Refraction.DelayTime.DelayTimeOptions.Mode.JustUseUpholeTime);
			SwingUtilities.invokeAndWait(menu.menuHelper.items[0]::doClick);
		}
		finally
		{
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
