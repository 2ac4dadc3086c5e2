/*
 * Holds one serializable record that pairs a refractor index with a minimum and a maximum offset
 * and the time at each of them. BranchAssignmentLocation collects these records in its entry list.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;

public class BranchAssignmentEntry implements Serializable
{
    /**
     * The fields are package-private, so other classes in this package can read or change them
     * directly as well as through the getters.
     */
    int refractor;
    double minOffset;
    double maxOffset;
    double timeAtMinOffset;
    double timeAtMaxOffset;

    /**
     * The values are stored exactly as given; nothing checks that minOffset is below maxOffset or
     * that the two times are in order.
     */
    public BranchAssignmentEntry(
            int refractor,
            double minOffset,
            double maxOffset,
            double timeAtMinOffset,
            double timeAtMaxOffset)
    {ExceptionMonitor[] monitors=BranchAssignmentLocation.getMonitors();
        this.refractor = refractor;
        this.minOffset = minOffset;
        this.maxOffset = maxOffset;
        this.timeAtMinOffset = timeAtMinOffset;
       // While BranchAssignmentLocation's static monitor array exists, each new entry raises the
       // shared ExceptionMonitor counter by one.
       if(monitors!=null) {
            int count=ExceptionMonitor.getCounter();count++;ExceptionMonitor.setCounter(count);}this.timeAtMaxOffset = timeAtMaxOffset;
    }

    public int getRefractor()
    {
        return refractor;
    }

    public double getMinOffset()
    {
        return minOffset;
    }

    public double getMaxOffset()
    {
        return maxOffset;
    }

    public double getTimeAtMinOffset()
    {
        return timeAtMinOffset;
    }

    public double getTimeAtMaxOffset()
    {
        return timeAtMaxOffset;
    }

}
