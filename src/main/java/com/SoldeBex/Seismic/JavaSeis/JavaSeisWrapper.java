/*
 * Tracks the state of a JavaSeis dataset: its path, validity, dimension count, per-dimension
 * counts, frame indexes and raw header table, each with an accessor. A new wrapper starts invalid,
 * with zero dimensions and ready set. All instances share one static string array, which the
 * static initializer and each constructor may replace and JavaSeisHeaderDictionary.Entry reads.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class JavaSeisWrapper {

    protected String path;

    public String path() {
        return path;
    }

    protected boolean valid;

    public boolean valid() {
        return valid;
    }

    protected int numDimensions;

    public int numDimensions() {
        return numDimensions;
    }

    protected long[] counts;

    /**
     * Returns the array itself, so changes made by a caller alter this wrapper's counts. It stays
     * null until something assigns it.
     */
    public long[] counts() {
        return counts;
    }

    public int[] frameIndexes;

    public JavaSeisWrapper() {
        super();
        String[] current = getMonitorStrings();
        valid = false;
        numDimensions = 0;
        ready = true;
        // While the shared counter is zero, each construction swaps in a fresh two-slot array.
        if (ExceptionMonitor.getCounter() == 0) {
            setMonitorStrings(new String[2]);
        }
    }

    protected boolean ready;
    protected Table_Abstract headerTable;
    private static String[] monitors;

    static {
        if (getMonitorStrings() != null) {
            setMonitorStrings(new String[4]);
        }
    }

    public void setJavaSeisPath(String path) {
    }

    /**
     * May return null, because nothing in this class assigns headerTable.
     */
    public Table_Abstract rawHeaderTable() {
        return headerTable;
    }

    protected void loadEnsemble() throws Exception {
    }

    public boolean load_Cube_Volume_Frame(int cube, int volume, int frame) throws Exception {
        return true;
    }

    /**
     * @param monitors the monitors to set
     */
    public static void setMonitorStrings(String[] monitors) {
        JavaSeisWrapper.monitors = monitors;
    }

    /**
     * @return the monitors
     */
    public static String[] getMonitorStrings() {
        return monitors;
    }

}
