package com.BrasaLin.Job;

/**
 * Interval in job history
 */
public class Interval {

    public long start = 0;
    public long end = 0;

    /**
     * Interval object
     *
     * @param lngStart Start time
     * @param lngFinish End time
     */
    public Interval(long lngStart, long lngFinish) {
        start = lngStart;
        end = lngFinish;
    }
}
