package com.SoldeBex.Shared;

/**
 * A change log of the application or of a plug-in: its entries, newest first.
 */
public interface IChangeLog
{
	/** The version of the newest entry. */
	public String currentVersion();
}
