package com.BrasaLin.Job;

/**
 * The job manager's registry of running job threads, as handed out by JobManager.getRegistry().
 */
public interface ConnectionConfig {
}
