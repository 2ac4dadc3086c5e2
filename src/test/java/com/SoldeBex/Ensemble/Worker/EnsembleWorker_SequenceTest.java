/*
 * Drives EnsembleWorker_Sequence with ScaleWorker, a worker that multiplies samples by a
 * parameter. It checks that enabled workers run in order on a copy of the input, and that a
 * failing worker stops the run and passes up its message. It also checks that edits broadcast
 * change flags listeners can read, and that cloning keeps class and parameters.
 */
package com.SoldeBex.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class EnsembleWorker_SequenceTest
{
	// a worker that multiplies the samples by its "factor" parameter; a factor of 0 is refused
	public static class ScaleWorker extends EnsembleWorker_Base
	{
		/**
		 * Holds the output of the last successful work call; a refused zero factor leaves it
		 * untouched.
		 */
		Ensemble result;

		@Override
		protected void work(Ensemble ensemble) throws Exception
		{
			// The factor comes from the parameter tree, and is 1.0 when unset.
			double factor = parameters.double_get("factor", 1.0);
			if (factor == 0.0)
			{
				// Failure is reported by clearing valid and setting errorMessage, which the
				// sequence then reports as its own error and the worker's status.
				valid = false;
				errorMessage = "zero factor";
				return;
			}
			// Working on a clone leaves the caller's ensemble as it was.
			result = ensemble.clone();
			for (int t = 0; t < result.traceCount(); t++)
			{
				float[] s = new float[result.trace(t).data().length()];
				result.trace(t).data().copyToArray(s);
				for (int i = 0; i < s.length; i++)
					s[i] *= factor;
				result.trace(t).data().insertArray(s, s.length);
			}
		}

		@Override
		public int outputCount() { return 1; }

		@Override
		public Ensemble output(int which) { return result; }
	}

	static ScaleWorker scale(double factor)
	{
		ScaleWorker w = new ScaleWorker();
		w.parameters.double_put("factor", factor);
		return w;
	}

	static Ensemble oneTrace(float value) throws Exception
	{
		Ensemble e = new Ensemble();
		EnsembleTrace t = e.addTrace();
		t.data().insertArray(new float[] { value }, 1);
		return e;
	}

	static float sample(Ensemble e) throws Exception
	{
		return e.trace(0).data().getSample(0);
	}

	@Test
	void sequenceRunsItsSwitchedOnWorkersInOrder() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		sequence.add(scale(2.0));
		sequence.add(scale(3.0));
		Ensemble input = oneTrace(1.0f);
		// 1 times 2 times 3 gives 6.
		assertEquals(6.0f, sample(sequence.work(input)));
		assertEquals(1.0f, sample(input), "the input is left as it was");
		assertTrue(sequence.changeFlags.workCompleted);

		sequence.setSelectedIndex(0);
		// Toggling the selected worker switches off worker 0, leaving 1 times 3.
		sequence.toggleSelected();
		assertFalse(sequence.worker(0).enabled);
		assertEquals(3.0f, sample(sequence.work(input)), "a switched-off worker is passed over");
	}

	@Test
	void failingWorkerStopsTheSequence() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(scale(2.0));
		sequence.add(scale(0.0));
		sequence.add(scale(5.0));
		Ensemble result = sequence.work(oneTrace(1.0f));
		// The zero factor stops the run at worker 1, so the result is worker 0's 2.0 and worker 2
		// never runs.
		assertEquals(2.0f, sample(result));
		assertTrue(sequence.changeFlags.workFailed);
		assertEquals("zero factor", sequence.getErrorMessage());
		assertEquals("zero factor", sequence.worker(1).status);
	}

	@Test
	void editingTellsTheListenersWhatChanged()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		ArrayList<String> heard = new ArrayList<>();
		// The listener reads the flags at the moment of each broadcast and records which kind of
		// change it was.
		GenericObjectListener.Listener listener = (sender, data) ->
				heard.add((sequence.changeFlags.contentChanged ? "content" : "")
						+ (sequence.changeFlags.selectionChanged ? "selection" : "")
						+ (sequence.changeFlags.parametersChanged && !sequence.changeFlags.contentChanged ? "parameters" : ""));
		sequence.addListener(listener);
		ScaleWorker a = scale(1.0), b = scale(2.0);
		sequence.add(a);
		sequence.add(b);
		assertEquals(1, sequence.getSelectedIndex(), "an added worker is selected");
		sequence.moveEarlier();
		assertSame(b, sequence.worker(0));
		sequence.setSelectedIndex(1);
		b.broadcast(b, null);
		sequence.remove();
		assertEquals(1, sequence.size());
		assertSame(b, sequence.worker(0));
		// add, add and moveEarlier are content changes, and setSelectedIndex is a selection
		// change. b's own broadcast is a parameter change, and remove takes out the selected a as
		// a content change.
		assertEquals(java.util.List.of("content", "content", "content", "selection", "parameters", "content"), heard);
		assertTrue(sequence.isDirty());

		sequence.loading = true;
		sequence.clear();
		// clear empties the sequence without a broadcast while loading is set.
		assertEquals(6, heard.size(), "no broadcasts while a sequence file loads");
	}

	@Test
	void cloneKeepsClassAndParameters() throws Exception
	{
		EnsembleWorker_Base copy = scale(4.0).cloneWithParameterTree();
		assertTrue(copy instanceof ScaleWorker);
		assertEquals(4.0, copy.parameters.double_get("factor", 0.0));
		// uniqueID is the worker's class name.
		assertEquals(ScaleWorker.class.getName(), copy.uniqueID());
	}
}
