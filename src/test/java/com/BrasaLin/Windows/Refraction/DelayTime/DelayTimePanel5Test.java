/*
 * Points the RefractionContext singleton at a temporary project and creates two model folders
 * after DelayTimePanel5 is built. It checks that only the reload button lists them, and that the
 * second radio option enables the name box and titles the plot with the chosen name.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelayTimePanel5Test
{
	/**
	 * Searches the component tree depth first for a JLabel with exactly this text. Since && binds
	 * tighter than ||, either a matching label or a matching descendant returns true.
	 */
	static boolean shows(Container container, String text)
	{
		for (Component c : container.getComponents())
			if (c instanceof JLabel && text.equals(((JLabel) c).getText()) || c instanceof Container && shows((Container) c, text))
				return true;
		return false;
	}

	/** Reload lists the project's saved models; the second option maps the chosen one, titled by its name. */
	@Test
	void theSecondOptionMapsTheChosenSavedModel(@TempDir Path dir) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		String previous = context.projectPath();
		try
		{
			context.setProjectPath(dir.toString());
			DelayTimePanel5 panel = new DelayTimePanel5();
			new File(context.getModelDirectory(), "Weathering").mkdirs();
			new File(context.getModelDirectory(), "Bedrock").mkdirs();
			assertEquals(0, panel.nameCombo.getItemCount());
			panel.reloadButton.doClick();
			assertEquals(2, panel.nameCombo.getItemCount());
			// Bedrock comes first although it was created second.
			assertEquals("Bedrock", panel.nameCombo.getItemAt(0));
			assertFalse(panel.nameCombo.isEnabled());
			panel.nameCombo.setSelectedIndex(1);
			panel.secondRadio.doClick();
			assertTrue(panel.nameCombo.isEnabled());
			assertTrue(shows(panel.plot, "Weathering"));
		}
		finally
		{
			// The previous project path is restored for later tests.
			context.setProjectPath(previous);
		}
	}
}
