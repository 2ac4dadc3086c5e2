/*
 * Starts the whole application on the event thread, finds its ToolsMenu and clicks the project
 * item. It then checks that standard output got the project path and name set on the
 * RefractionContext singleton.
 */
package com.BrasaLin.Windows.Menus;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Application.MainTest;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ToolsMenuTest
{
	@Test
	void projectItemOfTheMainMenuBarPrintsTheProject() throws Exception
	{
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start());
		// System.out is swapped for a buffer around the click; both it and the frame are restored
		// or disposed in finally so later tests get them back.
		PrintStream out = System.out;
		try
		{
			ToolsMenu menu = MainTest.menuOf(frame[0], ToolsMenu.class);
			assertNotNull(menu);
			RefractionContext.getInstance().setProjectPath("/data/survey");
			RefractionContext.getInstance().setProjectName("line7");
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			System.setOut(new PrintStream(printed, true));
			SwingUtilities.invokeAndWait(() -> menu.projectItem.doClick());
			assertTrue(printed.toString().contains("/data/survey") && printed.toString().contains("line7"), printed.toString());
		}
		finally
		{
			System.setOut(out);
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
