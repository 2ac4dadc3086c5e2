/*
 * Runs an EnsembleWorker_Sequence through SequenceAction with a small source and two chained
 * workers. It checks that each ensemble passes through the workers in order, and that a sequence
 * not starting with a source fails. Source hands out three one-trace ensembles. Each Doubler
 * clones what it gets, doubles the first sample and offers the clone as its single output, which
 * reaches the next worker.
 */
package com.BrasaLin.Action.Sequence;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Action.ActionState;
import com.BrasaLin.Action.PlanRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SequenceActionTest
{
	// a source of three one-trace ensembles holding 1, 2 and 3
	static class Source extends EnsembleWorker_Base
	{
		int next = 0;
		/**
		 * isSource marks this worker as the kind a sequence must start with.
		 */
		Source() { isSource = true; typeName = "Source"; }
		@Override public boolean prepareSource() { next = 0; return true; }
		@Override public boolean hasMoreEnsembles() { return next < 3; }
		@Override public double percentDone() { return 100.0 * next / 3; }
		@Override public Ensemble nextEnsemble() throws Exception
		{
			Ensemble e = new Ensemble();
			// ++next makes the samples 1, 2 and 3 and advances what hasMoreEnsembles and
			// percentDone report.
			e.addTrace().data().insertArray(new float[] { ++next }, 1);
			return e;
		}
	}

	// doubles the samples and keeps what it made
	static class Doubler extends EnsembleWorker_Base
	{
		final List<Float> seen = new ArrayList<>();
		Ensemble result;
		Doubler() { typeName = "Doubler"; }
		@Override protected void work(Ensemble ensemble) throws Exception
		{
			// Works on a clone and records each doubled value in seen for the assertions.
			result = ensemble.clone();
			float v = 2 * ensemble.trace(0).data().getSample(0);
			result.trace(0).data().insertArray(new float[] { v }, 1);
			seen.add(v);
		}
		@Override public int outputCount() { return 1; }
		@Override public Ensemble output(int which) { return result; }
	}

	@Test
	void sequenceRunsEachSourceEnsembleThroughItsWorkers() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		Doubler first = new Doubler();
		Doubler second = new Doubler();
		sequence.add(new Source());
		sequence.add(first);
		sequence.add(second);
		SequenceAction action = new SequenceAction();
		action.sequence = sequence;

		// The state and both lists are checked straight after this call returns.
		PlanRunner.runOnProject(action);

		assertEquals(ActionState.Finished, action.state);
		assertEquals(List.of(2f, 4f, 6f), first.seen);
		// The second worker receives the first one's output, so it doubles 2, 4 and 6 into 4, 8
		// and 12.
		assertEquals(List.of(4f, 8f, 12f), second.seen);
		// The action's sharedData instance must reach the workers.
		assertSame(action.sharedData, second.sharedData);
	}

	@Test
	void sequenceWithoutASourceFirstFails()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		SequenceAction action = new SequenceAction();
		action.sequence = sequence;
		// An empty sequence fails.
		assertFalse(action.run2(new com.BrasaLin.Action.ActionProgress()));
		sequence.add(new Doubler());
		// failed is reset so that the next assertion shows that this second run set it again; here
		// the sequence's first worker is not a source.
		action.failed = false;
		assertFalse(action.run2(new com.BrasaLin.Action.ActionProgress()));
		assertTrue(action.failed);
	}
}
