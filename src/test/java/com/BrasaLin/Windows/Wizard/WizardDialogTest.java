/*
 * Drives WizardDialog's navigation by passing events from its own buttons to actionPerformed. Each
 * Page counts its prepare, activate and commit calls, and the test switches its validity. The test
 * checks that Next stays on an invalid page and that both Next and Back commit the page being
 * left. It also checks that Next on the last page sets finished.
 */
package com.BrasaLin.Windows.Wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class WizardDialogTest
{
	/**
	 * The counters let the test see how often the dialog calls each step, and valid decides what
	 * validatePage returns.
	 */
	static class Page extends JPanel implements WizardPage
	{
		boolean valid = true;
		int prepared, activated, committed;

		public GenericObjectListener getBroadcaster() { return null; }
		public void prepare() { prepared++; }
		public void activate() { activated++; }
		public boolean validatePage() { return valid; }
		public void commit() { committed++; }
	}

	@Test
	void nextChecksAndCommitsThePageAndFinishesOnTheLast()
	{
		Page first = new Page(), second = new Page();
		ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
		pages.add(new WizardDialog.WizardPage(first, "first", "p1"));
		pages.add(new WizardDialog.WizardPage(second, "second", "p2"));
		// the dialog's content stops at a hidden string (its BorderLayout positions); its navigation runs
		WizardDialog dialog = new WizardDialog(pages, "wizard", 400, 300);

		first.valid = false;
		dialog.actionPerformed(new ActionEvent(dialog.nextButton, 0, ""));
		assertEquals(0, dialog.pageIndex);
		assertEquals(0, first.committed);

		first.valid = true;
		dialog.actionPerformed(new ActionEvent(dialog.nextButton, 0, ""));
		assertEquals(1, dialog.pageIndex);
		assertEquals(1, first.committed);
		assertEquals(1, second.activated);
		assertTrue(dialog.backButton.isEnabled());

		dialog.actionPerformed(new ActionEvent(dialog.backButton, 0, ""));
		assertEquals(0, dialog.pageIndex);
		assertEquals(1, second.committed);

		// This Next goes from page 0 to the last page; the next one, on the last page, finishes
		// and commits it, bringing second's count to 2 after Back's commit.
		dialog.actionPerformed(new ActionEvent(dialog.nextButton, 0, ""));
		assertFalse(dialog.finished);
		dialog.actionPerformed(new ActionEvent(dialog.nextButton, 0, ""));
		assertTrue(dialog.finished);
		assertEquals(2, second.committed);
	}
}
