/*
 * Tests how SequenceEditorPanel edits an interactive worker sequence. The worker chooser gets
 * menu-item events and appends a new worker of the item's class. The panel's move, toggle and
 * delete buttons then act on the sequence's selected index, and their enabled states follow the
 * selection.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.Worker.Amplitude.SqrtAmplitudeWorker;

import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

class SequenceEditorPanelTest
{
	@Test
	void workerChosenFromTheMenuJoinsTheSequenceAndTheButtonsEditIt() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		SequenceEditorPanel panel = new SequenceEditorPanel(sequence);

		// a menu item hands the editor a new worker of its class
		EnsembleWorker_Base offered = new SqrtAmplitudeWorker();
		// The menu item wraps the worker whose class is offered.
		WorkerMenuButton.WorkerMenuItem item = new WorkerMenuButton.WorkerMenuItem(offered);
		// Two events from the same item add two workers.
		panel.workerChooser.actionPerformed(new ActionEvent(item, 0, ""));
		panel.workerChooser.actionPerformed(new ActionEvent(item, 0, ""));
		assertEquals(2, sequence.size());
		// The sequence holds a new instance, not the offered worker itself.
		assertNotSame(offered, sequence.worker(0));
		assertSame(SqrtAmplitudeWorker.class, sequence.worker(1).getClass());

		EnsembleWorker_Base second = sequence.worker(1);
		// With the last of two workers selected, the worker can move up but not down.
		sequence.setSelectedIndex(1);
		assertTrue(panel.moveUpButton.isEnabled());
		assertFalse(panel.moveDownButton.isEnabled());
		// Moving the worker up swaps it to index 0; the assertion checks it is the same object.
		panel.actionPerformed(new ActionEvent(panel.moveUpButton, 0, ""));
		assertSame(second, sequence.worker(0));

		// Records the flag, so the toggle can be checked whatever its default.
		boolean enabled = second.enabled;
		sequence.setSelectedIndex(0);
		// The toggle flips enabled on the worker at the selected index, here the one just moved to
		// 0.
		panel.actionPerformed(new ActionEvent(panel.toggleButton, 0, ""));
		assertEquals(!enabled, second.enabled);

		// Deleting removes the selected worker; delete-all then empties the sequence, which
		// disables the delete button.
		panel.actionPerformed(new ActionEvent(panel.deleteButton, 0, ""));
		assertEquals(1, sequence.size());
		panel.actionPerformed(new ActionEvent(panel.deleteAllButton, 0, ""));
		assertEquals(0, sequence.size());
		assertFalse(panel.deleteButton.isEnabled());
	}
}
