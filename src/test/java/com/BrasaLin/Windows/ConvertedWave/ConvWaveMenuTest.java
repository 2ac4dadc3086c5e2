package com.BrasaLin.Windows.ConvertedWave;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.ComponentManager;
import com.BrasaLin.Application.Main;
import com.BrasaLin.Windows.Shear.ShearAnalysisPanel;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ConvWaveMenuTest
{
	@Test
	void theConvertedWaveMenuOfTheMainMenuBarShowsTheShearAnalysis() throws Exception
	{
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start());
		try
		{
			ConvWaveMenu menu = null;
			JMenuBar bar = frame[0].getJMenuBar();
			for (int m = 0; m < bar.getMenuCount(); m++)
				for (int i = 0; i < bar.getMenu(m).getItemCount(); i++)
					if (bar.getMenu(m).getItem(i) != null)
						for (ActionListener l : bar.getMenu(m).getItem(i).getActionListeners())
							if (l instanceof ConvWaveMenu) menu = (ConvWaveMenu) l;
			assertNotNull(menu);
			SwingUtilities.invokeAndWait(menu.viewItem::doClick);
			boolean shown = false;
			for (Component c : ((ComponentManager) SharedApplicationData.singleton().getComponentManager()).getComponents())
				shown |= c instanceof ShearAnalysisPanel;
			assertTrue(shown);
		}
		finally
		{
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
