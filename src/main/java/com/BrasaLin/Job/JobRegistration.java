/*
 * Pairs a listener with one job uuid; a null uuid is stored as the empty string, which stands for
 * all jobs.
 */
package com.BrasaLin.Job;

/**
 * A listener registered for the changes of one job (uuid), or of all jobs (empty uuid).
 */
public class JobRegistration {

	public String uuid;
	public JobListener2 listener;

	public JobRegistration(String uuid, JobListener2 listener) {
		this.uuid = uuid == null ? "" : uuid;
		this.listener = listener;
	}
}
