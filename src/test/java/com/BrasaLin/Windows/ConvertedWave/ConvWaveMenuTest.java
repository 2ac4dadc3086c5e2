/*
 * Starts the application, finds the converted-wave menu in the main menu bar and clicks its view
 * item. The test then scans the shared component manager for a ShearAnalysisPanel, and disposes
 * the main frame whatever the outcome.
 */
package com.BrasaLin.Windows.ConvertedWave;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.ComponentManager;
import com.BrasaLin.Application.Main;
import com.BrasaLin.Application.MainTest;
import com.BrasaLin.Windows.Shear.ShearAnalysisPanel;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ConvWaveMenuTest
{
	@Test
	void theConvertedWaveMenuOfTheMainMenuBarShowsTheShearAnalysis() throws Exception
	{
		// A one-element array, so the event-thread lambda can hand the frame back.
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start());
		try
		{
			ConvWaveMenu menu = MainTest.menuOf(frame[0], ConvWaveMenu.class);
			assertNotNull(menu);
			SwingUtilities.invokeAndWait(menu.viewItem::doClick);
			boolean shown = false;
			// Sets shown once any managed component is a shear analysis panel.
			for (Component c : ((ComponentManager) SharedApplicationData.singleton().getComponentManager()).getComponents())
				shown |= c instanceof ShearAnalysisPanel;
			assertTrue(shown);
		}
		finally
		{
			// Disposes the frame in finally, so a failed assertion still closes the application
			// window.
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
