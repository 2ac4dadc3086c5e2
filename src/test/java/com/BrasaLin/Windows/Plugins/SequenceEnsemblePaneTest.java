package com.BrasaLin.Windows.Plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class SequenceEnsemblePaneTest
{
	/** A file of 100 traces that reads each asked trace as an empty trace. */
	static ISeismicFile file()
	{
		GenericObjectListener listeners = new GenericObjectListener();
		return new ISeismicFile()
		{
			public GenericObjectListener getListenerController() { return listeners; }
			public boolean isFileOK() { return true; }
			public long traceCount() { return 100; }
			public int samplesPerTrace() { return 10; }
			public void populateEnsemble(Ensemble ensemble, long[] traceNumbers, int count, boolean loadHeaders,
					boolean loadSamples) throws Exception
			{
				for (int i = 0; i < count; i++)
					ensemble.addTrace();
			}
			public void populateEnsembleWithData(Ensemble ensemble, int firstTrace) {}
		};
	}

	// the amplitude keys are hidden strings here: the traces are checked as read, before they are shown
	@Test
	void updatingTheTracesReadsTheCountedTracesFromTheFile()
	{
		SequenceEnsemblePane pane = new SequenceEnsemblePane(file());
		pane.countField.setText("20");
		pane.updateTraces();
		assertEquals(20, pane.ensemble.traceCount());
	}

	@Test
	void aStartTraceTypedIntoTheFieldIsTheFirstTraceRead()
	{
		SequenceEnsemblePane pane = new SequenceEnsemblePane(file());
		// the pane's layout stops at a hidden layout position: its refresh button is made and the field's
		// action is sent here as its controls would
		pane.refreshButton = new JButton();
		pane.refreshFile();
		pane.startField.setText("50");
		pane.actionPerformed(new ActionEvent(pane.startField, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(49, pane.traceNumbers[0]);
	}
}
