/*
 * Callback receiving a job's uuid with its record before and after a change.
 */
package com.BrasaLin.Job;

/**
 * Hears about every change of a job record in the job cache.
 */
public interface JobListener2 {

	void onJobChanged(String uuid, JobRecord oldJob, JobRecord newJob);
}
