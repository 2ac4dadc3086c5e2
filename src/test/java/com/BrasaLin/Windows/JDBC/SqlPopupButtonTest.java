/*
 * Checks that the SQL popup button offers the saved statements while conflict data is set, and
 * that clicking the second item hands its statement to the listener. The statements are added to
 * the shared saved list and removed again afterwards. The menu selection and the frame are also
 * cleared, so later tests start without them.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

class SqlPopupButtonTest {

	@Test
	void theSavedStatementsAreOfferedWhileConflictDataIsSet() {
		// the list's name is a hidden string: the saved statements' list answers to it
		List<String> saved = SharedApplicationData.singleton().getListSQL("");
		List<String> chosen = new ArrayList<String>();
		SqlPopupButton.SelectListener listener = (button, sql) -> chosen.add(sql);
		SqlPopupButton button = new SqlPopupButton("", "SQL", listener);
		JFrame frame = new JFrame();
		frame.add(button);
		frame.pack();
		// Shown so the button is on screen, which a Swing popup needs before it can open from it.
		frame.setVisible(true);
		saved.addAll(List.of("SELECT 1", "SELECT 2"));
		ConflictTabs.setConflictData(new RefractionContext[] { RefractionContext.getInstance() });
		try {
			button.showMenu(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			MenuElement[] shown = MenuSelectionManager.defaultManager().getSelectedPath();
			assertEquals(1, shown.length, "the popup is shown");
			((JMenuItem) shown[0].getSubElements()[1]).doClick();
			assertEquals(List.of("SELECT 2"), chosen);
		} finally {
			ConflictTabs.setConflictData(null);
			saved.removeAll(List.of("SELECT 1", "SELECT 2"));
			MenuSelectionManager.defaultManager().clearSelectedPath();
			frame.dispose();
		}
	}
}
