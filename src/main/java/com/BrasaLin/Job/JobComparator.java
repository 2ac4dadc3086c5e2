/*
 * Compares creation times as milliseconds with Long.compare, so a sort puts the oldest job first.
 */
package com.BrasaLin.Job;

import java.util.Comparator;

/**
 * Orders job records by creation time, oldest first.
 */
public class JobComparator implements Comparator<JobRecord> {

	@Override
	public int compare(JobRecord a, JobRecord b) {
		return Long.compare(a.getCreatedTime().getTime(), b.getCreatedTime().getTime());
	}
}
