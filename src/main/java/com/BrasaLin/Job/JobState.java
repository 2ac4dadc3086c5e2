/*
 * Job lifecycle: Created, then Working, then one of three finished outcomes.
 */
package com.BrasaLin.Job;

/**
 * States of a job, from its creation to its end; saved by name in the job record.
 */
public enum JobState {
	Created,
	Working,
	FinishedSuccess,
	FinishedFailure,
	FinishedHalted
}
