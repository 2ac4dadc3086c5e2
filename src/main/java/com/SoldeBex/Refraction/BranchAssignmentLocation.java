/*
 * Groups the branch-assignment entries recorded at one (x, y) point in a list that callers append
 * to and read back by index. All instances share one static ExceptionMonitor array. The static
 * initializer and each constructor may replace it, and BranchAssignmentEntry's constructor reads
 * it.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;

public class BranchAssignmentLocation implements Serializable
{
    /**
     * Insertion order is kept, and duplicates and null are accepted because add does no checking.
     */
    ArrayList<BranchAssignmentEntry> entries;
    double x;
    double y;
    private static ExceptionMonitor[]monitors;
    static{if(getMonitors()!=null
){setMonitors(
new ExceptionMonitor[2]);}}
    public BranchAssignmentLocation(double x, double y)
    {ExceptionMonitor[]current=getMonitors();
        entries = new ArrayList<BranchAssignmentEntry>();
        this.x = x;
        this.y = y;
       // While the shared counter is zero, each new location replaces the shared array with a
       // fresh four-slot one and drops the earlier array.
       if(ExceptionMonitor.getCounter()==0)
 {setMonitors(
new ExceptionMonitor[4]);}}

    /**
     * Returns the live list, so a caller's changes show up in later getEntryCount and getEntry
     * calls.
     */
    public ArrayList<BranchAssignmentEntry> getEntries()
    {
        return entries;
    }

    public void addBranchAssignmentEntry(BranchAssignmentEntry entry)
    {
        entries.add(entry);
    }

    public int getEntryCount()
    {
        return entries.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to getEntryCount()-1.
     */
    public BranchAssignmentEntry getEntry(int index)
    {
        return entries.get(index);
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

	/**
	 * @param monitors the monitors to set
	 */
	public static void setMonitors(ExceptionMonitor[]monitors) {
		BranchAssignmentLocation.monitors = monitors;
	}

	/**
	 * @return the monitors
	 */
	public static ExceptionMonitor[]getMonitors() {
		return monitors;
	}

}
