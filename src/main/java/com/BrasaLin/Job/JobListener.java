/*
 * Callback taking a finished job's record together with its log tree.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;

/**
 * Hears about jobs that have just finished, with the job's log.
 */
public interface JobListener {

	void onJobFinished(JobRecord job, ParameterTree log);
}
