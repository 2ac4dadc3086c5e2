/*
 * Contract only: run2() gets a progress monitor and returns a boolean, and each reported value has
 * a getter and setter pair, so both the runner and the action can read and update it.
 */
package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * A unit of work run by the action manager: it does its work in run2() and reports progress, status and
 * failure through these accessors.
 */
public interface IAction_Base
{
	public boolean run2(IProgressMonitor monitor);

	public boolean getFailed();
	public void setFailed(boolean value);

	public double getPercentDone();
	public void setPercentDone(double value);

	public String getStatusMessage();
	public void setStatusMessage(String value);

	public String getFailureReason();
	public void setFailureReason(String value);

	public String getFinishMessage();
	public void setFinishMessage(String value);
}
