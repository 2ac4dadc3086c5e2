/*
 * Test helper that runs an ActionManager's plan on a fresh Worker. The manager is set before
 * startWorker, join waits up to twenty seconds, and the assertion fails the calling test if the
 * worker has not finished by then.
 */
package com.BrasaLin.Action;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs an action plan on the Worker the way the progress window does (the window itself stops at its hidden
 * layout constraint strings in this checkout).
 */
public class PlanRunner
{
	public static Worker run(ActionManager manager) throws InterruptedException
	{
		Worker worker = new Worker();
		worker.setActionManager(manager);
		worker.startWorker();
		worker.join(20000);
		assertTrue(worker.isFinished());
		return worker;
	}

	/** Queues one action on the project's action plan, as RefractionContext.runAction does, and runs it. */
	public static Worker runOnProject(BaseAction action) throws InterruptedException
	{
		ActionManager manager = com.BrasaLin.Refraction.RefractionContext.getInstance().getActionManager();
		// Clearing first leaves the project's plan holding only this action, so earlier queued
		// actions do not run again.
		manager.clearActions();
		manager.addAction(action);
		return run(manager);
	}
}
