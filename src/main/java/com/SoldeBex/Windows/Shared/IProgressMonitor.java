/*
 * Callback interface a long job reports through; each implementation decides how the percentage
 * and the two message levels are shown.
 */
package com.SoldeBex.Windows.Shared;

/**
 * Receives the progress of a long job: the percentage done, a description of the job and status
 * messages of two levels of detail (level 1: the current step, level 2: details of that step).
 **/
public interface IProgressMonitor
{
	void setPercentDone(double percentDone);

	void setDescription(String message);

	void setMessage_Level1(String message);

	void setMessage_Level2(String message);
}
