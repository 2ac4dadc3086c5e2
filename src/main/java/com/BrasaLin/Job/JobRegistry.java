/*
 * Thread list guarded by the instance lock, so adds, lookups and removals from different threads
 * don't interleave; JobThread removes itself when its run ends.
 */
package com.BrasaLin.Job;

import java.util.ArrayList;

/**
 * Keeps the threads of the jobs started by the job manager.
 */
public class JobRegistry implements ConnectionConfig {

	protected ArrayList<JobThread> threads = new ArrayList<JobThread>();

	public synchronized void add(JobThread thread) {
		threads.add(thread);
	}

	/**
	 * @return the thread running the job with the given uuid, or null.
	 */
	public synchronized JobThread getThread(String uuid) {
		for (JobThread thread : threads) {
			// The first thread whose record uuid equals the argument wins; a finished thread has
			// already removed itself.
			if (thread.getRecord().getUuid().equals(uuid)) {
				return thread;
			}
		}
		return null;
	}

	public synchronized void remove(JobThread thread) {
		threads.remove(thread);
	}
}
