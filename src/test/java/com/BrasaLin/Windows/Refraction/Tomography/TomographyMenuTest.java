/*
 * Tests the tomography menu and provides clickShows, which other menu tests reuse. clickShows sets
 * the project path and starts the main frame on the event thread. It clicks the item chosen from
 * the menu of the given type and reports whether the component manager now holds a panel of the
 * given class, disposing the frame in every case. The VNS test seeds the shared interactive model
 * before running the solver from a new interactive panel.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.ComponentManager;
import com.BrasaLin.Application.Main;
import com.BrasaLin.Application.MainTest;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsResultsPanel;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TomographyMenuTest
{
	@TempDir
	Path project;

	/** Starts the program, clicks the item a menu of the menu bar holds, and tells whether a panel of the type is shown. */
	public static <T> boolean clickShows(Path project, Class<T> menuType, java.util.function.Function<T, JMenuItem> item, Class<?> panel) throws Exception
	{
		RefractionContext.getInstance().setProjectPath(project.toString());
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start());
		try
		{
			// menuOf finds the menu of the given type on the frame and the function picks the
			// item, so one helper serves any menu.
			JMenuItem menuItem = item.apply(MainTest.menuOf(frame[0], menuType));
			SwingUtilities.invokeAndWait(menuItem::doClick);
			ComponentManager manager = (ComponentManager) SharedApplicationData.singleton().getComponentManager();
			for (Component c : manager.getComponents())
				if (panel.isInstance(c))
					return true;
			return false;
		}
		finally
		{
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	@Test
	void menuInTheMainMenuBarShowsTheInteractiveTomographyPanel() throws Exception
	{
		assertTrue(clickShows(project, TomographyMenu.class, m -> m.tertiaryItem, InteractiveTomographyPanel.class));
	}

	@Test
	void vnsRunOnTheSeedsShowsTheVnsResults() throws Exception
	{
		// The interactive model is shared through the context, so it is reset before one seed with
		// the point (1000, 500) is added for runVns to work on.
		InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();
		model.reset();
		model.setSeedLocation(0, 0, 0, 50);
		model.getSelectedModel().addPoint(1000, 500);
		RefractionContext.getInstance().setProjectPath(project.toString());
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start());
		try
		{
			// runVns is called after the frame starts and on the event thread, since the results
			// panel it shows is looked up in the frame's component manager.
			SwingUtilities.invokeAndWait(() -> new InteractiveTomographyPanel().runVns());
			boolean shown = false;
			for (Component c : ((ComponentManager) SharedApplicationData.singleton().getComponentManager()).getComponents())
				shown |= c instanceof VnsResultsPanel;
			assertTrue(shown);
		}
		finally
		{
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
