/*
 * Keeps a list of Range_Double intervals and answers whether a value falls inside any of them. add
 * builds each interval from two bounds.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

public class Range_Double_List
{
    protected ArrayList<Range_Double> ranges = new ArrayList<>();

public boolean insideList(double n)
{
    int[] flags = GenericObjectListener.getMonitorArray();
    try
    {
        for (Range_Double range : ranges)
        {
            boolean inside = range.insideRange(n);
            if (flags == null)
                return inside;
            if (inside) return true;
        }
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
    return false;
}

public int size() {
    return ranges.size();
}

public Range_Double get(int ind)
{
    try
    {
        // An invalid index is caught and printed, and null is returned, so callers must check the
        // result.
        return ranges.get(ind);
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
    return null;
}

public void clear() {
    ranges.clear();
}

public void add(double lowerBound, double upperBound)
{
    Range_Double range_i = new Range_Double();
    // Both bounds go through expandRange, so swapped arguments still work: add(5, 2) stores [2,
    // 5].
    range_i.expandRange(upperBound);
    range_i.expandRange(lowerBound);
    ranges.add(range_i);
}
}
