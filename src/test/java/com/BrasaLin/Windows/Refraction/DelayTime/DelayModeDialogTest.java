/*
 * Shows DelayModeDialog through reload, reads which mode it offers, picks another and presses OK
 * or Cancel, then checks the mode on the RefractionContext singleton. Finally the mode is set back
 * to SoftwareDeterminesBest.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions.Mode;

import javax.swing.JButton;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

class DelayModeDialogTest
{
	/**
	 * Shows the dialog as the delay-time menu does, then picks a mode and presses the button: while it
	 * shows when it is modal, else after reload returns (its hidden layout names leave it unbuilt here).
	 */
	private static int showAndPress(DelayModeDialog dialog, int pick, JButton button)
	{
		int[] shown = { -1 };
		// The timer polls every 200 ms because a modal reload blocks this thread until the dialog
		// closes; it acts only once the dialog is showing.
		Timer timer = new Timer(200, null);
		timer.addActionListener(e -> {
			if (!dialog.isShowing()) return;
			timer.stop();
			shown[0] = dialog.modeSelector.getSelectedIndex();
			dialog.modeSelector.selectButton(pick);
			button.doClick();
		});
		timer.start();
		dialog.reload();
		// If the timer never acted, reload returned without a showing dialog, so the same steps
		// run here instead.
		if (shown[0] < 0)
		{
			timer.stop();
			shown[0] = dialog.modeSelector.getSelectedIndex();
			dialog.modeSelector.selectButton(pick);
			button.doClick();
		}
		return shown[0];
	}

	@Test
	void modeDialogShowsAndSetsTheProjectsDelayMode()
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setDelayMode(Mode.JustUseUpholeTime);
		try
		{
			DelayModeDialog dialog = new DelayModeDialog();
			// Starting from JustUseUpholeTime the selector shows index 1. Picking 2 with OK sets
			// Mode.None, and picking 0 with Cancel leaves that mode unchanged.
			assertEquals(1, showAndPress(dialog, 2, dialog.okButton));
			assertTrue(dialog.confirmed);
			assertEquals(Mode.None, context.getDelayMode());

			assertEquals(2, showAndPress(dialog, 0, dialog.cancelButton));
			assertFalse(dialog.confirmed);
			assertEquals(Mode.None, context.getDelayMode());
		}
		finally
		{
			context.setDelayMode(Mode.SoftwareDeterminesBest);
		}
	}
}
