/*
 * Runs action plans on a Worker and checks the results. Actions run in order, and a failure or
 * exception is recorded on its action without stopping the plan unless that action asks to stop. A
 * cancel reaches the running action and marks the rest Cancelled. ActionProgress clamps
 * percentages and hands each message out once.
 */
package com.BrasaLin.Action;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ActionManagerTest
{
	/**
	 * A scripted action that adds its title to the shared log and reports 50 percent, then throws,
	 * fails with "no data" or finishes, as outcome says.
	 */
	static class Step extends BaseAction
	{
		final List<String> log;
		final String outcome;

		Step(List<String> log, String name, String outcome, boolean stopOnFailure)
		{
			this.log = log;
			this.title = name;
			this.outcome = outcome;
			// stopRequested is set before the run; in the test below, a failing action with it set
			// ends the plan, while a succeeding one does not.
			this.stopRequested = stopOnFailure;
		}

		@Override
		public boolean run2(IProgressMonitor monitor)
		{
			log.add(title);
			monitor.setPercentDone(50);
			if (outcome.equals("throw")) throw new IllegalStateException("broken " + title);
			if (outcome.equals("fail")) { failureReason = "no data"; return false; }
			finishMessage = "done " + title;
			return true;
		}
	}

	static Worker run(ActionManager manager) throws InterruptedException
	{
		return PlanRunner.run(manager);
	}

	@Test
	void planRunsInOrderAndFailuresAreRecorded() throws Exception
	{
		List<String> log = new ArrayList<>();
		ActionManager manager = new ActionManager();
		manager.addAction(new Step(log, "a", "ok", false));
		// A null action is not stored, so the plan holds four actions.
		manager.addAction(null);
		manager.addAction(new Step(log, "b", "fail", false));
		manager.addAction(new Step(log, "c", "throw", false));
		manager.addAction(new Step(log, "d", "ok", false));
		int[] notified = { 0 };
		// The listener is called once during the whole run.
		ActionManager.ManagerListener listener = sender -> notified[0]++;
		manager.addListener(listener);

		Worker worker = run(manager);

		assertEquals(List.of("a", "b", "c", "d"), log);
		assertEquals(4, manager.getActionCount());
		assertEquals(ActionState.Finished, manager.getAction(0).state);
		assertEquals(100.0, manager.getAction(0).percentDone);
		assertEquals(ActionState.Failed, manager.getAction(1).state);
		assertTrue(manager.getAction(1).failed);
		// The exception's message becomes the failure reason, and the plan goes on to d.
		assertEquals("broken c", manager.getAction(2).failureReason);
		assertEquals(ActionState.Finished, manager.getAction(3).state);
		assertEquals(1, notified[0]);
		// Each action keeps a reference to the Worker that ran it.
		assertSame(worker, manager.getAction(3).owner.get());

		// The secondary column shows the finish message of a finished action and the failure
		// reason of a failed one.
		assertEquals("done a", worker.getTableModel().getValueAt(0, worker.secondaryColumn));
		assertEquals("no data", worker.getTableModel().getValueAt(1, worker.secondaryColumn));
		assertTrue(worker.getProgress().isTableChanged());
		// The last percentage reported is each step's 50, not 100.
		assertEquals(50.0, worker.getProgress().consumePercentDone());
		// The status message holds the title of the last action run.
		assertEquals("d", worker.getProgress().takeMessage(ActionProgress.LEVEL_STATUS));
		// An index past the end gives null, not an exception.
		assertNull(manager.getAction(7));
	}

	@Test
	void failingStepThatAsksForItStopsThePlan() throws Exception
	{
		List<String> log = new ArrayList<>();
		ActionManager manager = new ActionManager();
		manager.addAction(new Step(log, "a", "ok", true));
		manager.addAction(new Step(log, "b", "fail", true));
		manager.addAction(new Step(log, "c", "ok", false));
		run(manager);
		assertEquals(List.of("a", "b"), log);
		// Actions after the stopping one are never run and stay Pending.
		assertEquals(ActionState.Pending, manager.getAction(2).state);
	}

	@Test
	void cancelReachesTheRunningActionAndSkipsTheRest() throws Exception
	{
		List<String> log = new ArrayList<>();
		ActionManager manager = new ActionManager();
		Worker worker = new Worker();
		manager.addAction(new BaseAction()
		{
			@Override
			public boolean run2(IProgressMonitor monitor)
			{
				// The action asks its own Worker to cancel and spins until its cancelled flag is
				// set. This shows the request reaches the running action; although it returns
				// true, it ends Cancelled.
				worker.requestCancel();
				while (!cancelled) Thread.onSpinWait();
				return true;
			}
		});
		manager.addAction(new Step(log, "b", "ok", false));
		worker.setActionManager(manager);
		worker.startWorker();
		worker.join(10000);
		assertEquals(ActionState.Cancelled, manager.getAction(0).state);
		assertEquals(ActionState.Cancelled, manager.getAction(1).state);
		assertTrue(log.isEmpty());
	}

	@Test
	void progressClampsPercentAndHandsEachMessageOnOnce()
	{
		ActionProgress progress = new ActionProgress();
		progress.setPercentDone(140);
		assertTrue(progress.isPercentChanged());
		assertEquals(100.0, progress.consumePercentDone());
		assertFalse(progress.isPercentChanged());
		progress.setSubTaskPercentDone(-5);
		assertEquals(0.0, progress.consumeSubTaskPercentDone());

		progress.setMessage_Level1("step");
		progress.setMessage_Level2("detail");
		assertEquals("step", progress.takeMessage(ActionProgress.LEVEL_DESCRIPTION));
		assertFalse(progress.hasMessage(ActionProgress.LEVEL_DESCRIPTION));
		assertEquals("detail", progress.takeMessage(ActionProgress.LEVEL_DETAIL));
		progress.setMessage(ActionProgress.LEVEL_STATUS, null);
		assertEquals("", progress.takeMessage(ActionProgress.LEVEL_STATUS));
		assertFalse(progress.hasMessage(99));
	}
}
