/*
 * Starts the main frame on the event thread, clicks the picking menu's two refraction items, and
 * checks that each builds its dialog without showing it. A dialog is found as a window of the
 * wanted type that was not open before the click. Success is judged from the exception monitor: an
 * IllegalArgumentException about a constraint must be logged after the entry count taken before
 * that click. The frame is disposed in finally so a failed assertion does not leave it open.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Application.MainTest;
import com.BrasaLin.Windows.Refraction.RefractionDialog;
import com.BrasaLin.Windows.Refraction.WideRefractionDialog;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PickingMenuTest
{
	/**
	 * Returns the first open window of the type that is absent from the snapshot, or null. The
	 * snapshot must be taken before the click because Window.getWindows also lists windows made
	 * earlier in the run.
	 */
	static Window window(Class<?> type, List<Window> before)
	{
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && !before.contains(window)) return window;
		return null;
	}

	/**
	 * The refraction window items build the refraction panels, then stop where the dialog lays them out:
	 * the BorderLayout position is a hidden string (empty here), so the dialog is never shown.
	 */
	@Test
	void refractionItemsOfTheMainMenuBarBuildTheRefractionWindows() throws Exception
	{
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start());
		try
		{
			PickingMenu menu = MainTest.menuOf(frame[0], PickingMenu.class);
			assertNotNull(menu);
			// Only entries logged after this count are searched, so older exceptions cannot
			// satisfy the check.
			int errors = ExceptionMonitor.instance().getEntryCount();
			List<Window> before = Arrays.asList(Window.getWindows());
			SwingUtilities.invokeAndWait(() -> menu.itemCreate.doClick());
			Window dialog = window(RefractionDialog.class, before);
			assertNotNull(dialog);
			assertFalse(dialog.isShowing());
			assertTrue(stoppedAtLayout(errors), "the dialog stops at its hidden layout position");

			// The count is taken again so the first dialog's entry cannot count as the wide
			// dialog's.
			errors = ExceptionMonitor.instance().getEntryCount();
			SwingUtilities.invokeAndWait(() -> menu.itemLaunch.doClick());
			Window wide = window(WideRefractionDialog.class, before);
			assertNotNull(wide);
			assertFalse(wide.isShowing());
			assertTrue(stoppedAtLayout(errors), "the wide dialog stops at its hidden layout position");
		}
		finally
		{
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	/**
	 * Scans the monitor's entries from the index given to the end. String.valueOf turns a null
	 * message into text, so contains never throws.
	 */
	static boolean stoppedAtLayout(int from)
	{
		ExceptionMonitor monitor = ExceptionMonitor.instance();
		for (int i = from; i < monitor.getEntryCount(); i++)
		{
			Exception e = monitor.getEntry(i).exception;
			if (e instanceof IllegalArgumentException && String.valueOf(e.getMessage()).contains("constraint")) return true;
		}
		return false;
	}
}
