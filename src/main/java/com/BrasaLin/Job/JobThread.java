/*
 * Runs one job on its own thread and writes the job's record file at the start and at the end of
 * the run. The record moves from Working to FinishedSuccess, FinishedHalted (cancelled) or
 * FinishedFailure (exception), with start and end times and the run interval. The thread then
 * removes itself from the job manager's registry.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Date;

/**
 * Runs one job with its parameters and keeps its record file up to date.
 */
public class JobThread extends Thread {

	protected JobBase job;
	protected ParameterTree parameters;
	protected JobRecord record;
	protected String recordPath;

	public JobThread(JobBase job, ParameterTree parameters, JobRecord record, String recordPath) {
		this.job = job;
		this.parameters = parameters;
		this.record = record;
		this.recordPath = recordPath;
	}

	public JobBase getJob() {
		return job;
	}

	public JobRecord getRecord() {
		return record;
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		try {
			job.setParameters(parameters);
			job.resetTimer();
			// The record is saved as Working before job.run, so readers of the file see the job
			// running while it runs.
			record.setState(JobState.Working);
			record.setStartTime(new Date(start));
			JobRecord.saveJob(recordPath, record);
			job.run();
			// A cancelled job ends halted and counts as not succeeded.
			record.setState(job.getCancelled() ? JobState.FinishedHalted : JobState.FinishedSuccess);
			record.setSucceeded(!job.getCancelled());
		} catch (Exception e) {
			record.setState(JobState.FinishedFailure);
			record.setError(e);
			record.setSucceeded(false);
		}
		// The end save runs after either outcome; its failures go to ExceptionMonitor and are not
		// rethrown.
		try {
			long end = System.currentTimeMillis();
			record.setEndTime(new Date(end));
			record.addInterval(start, end);
			JobRecord.saveJob(recordPath, record);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// Removal happens only when the registry is a JobRegistry.
		if (JobManager.getInstance().getRegistry() instanceof JobRegistry) {
			((JobRegistry) JobManager.getInstance().getRegistry()).remove(this);
		}
	}
}
