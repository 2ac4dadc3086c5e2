/*
 * Tests RefractionMenu. It adds one menu with its item to the given bar. Its action opens a grid
 * dialog, and a Swing timer closes that dialog without confirming, as a cancel would.
 */
package com.BrasaLin.Windows.Extra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JMenuBar;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

class RefractionMenuTest
{
	@Test
	void menuItemAsksForTheGridAndStopsWhenCancelled()
	{
		JMenuBar bar = new JMenuBar();
		RefractionMenu menu = new RefractionMenu(bar);
		assertEquals(1, bar.getMenuCount());
		assertEquals(menu.menuItem, bar.getMenu(0).getItem(0));

		// Every 200 ms on the event thread the timer looks for the menu's dialog. Once it is
		// showing, the timer hides it and stops itself.
		Timer cancel = new Timer(200, null);
		cancel.addActionListener(e -> {
			for (Window window : Window.getWindows())
				if (window == menu.dialog && window.isShowing())
				{
					window.setVisible(false);
					cancel.stop();
				}
		});
		cancel.start();
		// Returns only after the timer has hidden the dialog.
		menu.actionPerformed(new ActionEvent(menu.menuItem, 0, ""));
		assertNotNull(menu.dialog);
		// The hidden dialog was never confirmed.
		assertFalse(menu.dialog.confirmed);
	}
}
