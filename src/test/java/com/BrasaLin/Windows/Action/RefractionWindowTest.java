/*
 * Tests the refraction window's run of an action plan. One Step action reports 42.5 percent and
 * then blocks on a latch, so the window's progress bar can be checked mid-run. Releasing the latch
 * lets the worker finish. After that the bar is back at zero and the action is Finished.
 */
package com.BrasaLin.Windows.Action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.ActionState;
import com.BrasaLin.Action.BaseAction;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class RefractionWindowTest
{
	/**
	 * An action that stays running until the test counts down its latch, giving up after 20
	 * seconds.
	 */
	static class Step extends BaseAction
	{
		final CountDownLatch release = new CountDownLatch(1);

		@Override
		public boolean run2(IProgressMonitor monitor)
		{
			// The bar later shows 425 for this, ten bar units per percent.
			monitor.setPercentDone(42.5);
			try { return release.await(20, TimeUnit.SECONDS); }
			catch (InterruptedException e) { return false; }
		}
	}

	@Test
	void runsThePlanAndShowsItsProgress() throws Exception
	{
		Step step = new Step();
		ActionManager plan = new ActionManager();
		plan.addAction(step);
		RefractionWindow window = new RefractionWindow();
		window.show(plan);

		// Polls for up to 10 seconds until the window's worker has started the step.
		long until = System.currentTimeMillis() + 10000;
		while (!step.started && System.currentTimeMillis() < until) Thread.sleep(20);
		Thread.sleep(100);
		// The refresh runs on the event thread because it touches Swing components.
		SwingUtilities.invokeAndWait(() -> window.progressPanel.refresh());
		assertEquals(425, window.progressPanel.progressBar.getValue());

		// Unblocks run2, so the worker can finish the plan.
		step.release.countDown();
		window.worker.join(10000);
		assertTrue(window.worker.isFinished());
		SwingUtilities.invokeAndWait(() -> window.progressPanel.refresh());
		// A finished plan leaves the bar at 0.
		assertEquals(0, window.progressPanel.progressBar.getValue());
		assertEquals(ActionState.Finished, step.state);
	}
}
