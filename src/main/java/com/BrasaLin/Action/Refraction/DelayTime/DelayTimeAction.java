/*
 * Optionally writes one value into a station column, then rebuilds every histogram record of the
 * project's record store. run2 calls setValues first, so the records built afterwards include the
 * new values. buildRecords clears the store and adds one record per existing name-and-layer
 * column, shot table before receiver table, with ids numbered across both. histogram scans a
 * column twice: once for its range and once to count.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RecordStore;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

/**
 * Builds the delay-time records of the project's record store: for the shot table (first) and the receiver table, each
 * delay-time layer and each station value (delay time DT, velocity Vel, elevation Elev), the distribution of the
 * stations' values in 100 bins between their least and greatest value. Given a layer name and number, it first sets
 * that column (name + number) of the table to the value at the selected stations: inside the selection (outside it
 * with firstOption off), every station when there is no selection.
 */
public class DelayTimeAction extends BaseAction
{
    /**
     * Within a table, records follow the order of this array, then the layer number.
     */
    public static final String[] NAMES = { "DT", "Vel", "Elev" };
    public static final int BINS = 100;

    public boolean useFirst = true;
    public int layerNumber = 0;
    public String layerName = null;
    public float value = 0.0f;
    public PolygonPaintable selection = null;
    /** The choices of the picking options dialog: inside the selection (else outside), and its three checks. */
    public boolean firstOption = true;
    public boolean firstCheck, secondCheck, thirdCheck;

    public DelayTimeAction()
    {
        complete = true;
        chunkSize = 512;
    }

    @Override
    public boolean run2(IProgressMonitor monitor)
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            // Skipped unless a name is set and the number is at least 1; e.g. "DT" and 2 write
            // column DT2.
            if (layerName != null && layerNumber >= 1)
                setValues(useFirst ? context.shotTable() : context.receiverTable(), layerName + layerNumber);
            buildRecords(context);
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected void setValues(Table_Abstract table, String column) throws Exception
    {
        if (table == null || !table.column_exists(column))
            return;
        int ci = table.column_indexOfColumn(column);
        // Without a selection, or without either coordinate column, every row is written.
        boolean located = selection != null && table.column_exists(AngleTools.xColumn) && table.column_exists(AngleTools.yColumn);
        int xi = located ? table.column_indexOfColumn(AngleTools.xColumn) : -1;
        int yi = located ? table.column_indexOfColumn(AngleTools.yColumn) : -1;
        for (int row = 0; row < table.row_count(); row++)
        {
            // A row is written only when its inside test equals firstOption: true writes the
            // stations inside the area, false those outside.
            if (located && selection.contains(table.getDouble(row, xi), table.getDouble(row, yi)) != firstOption)
                continue;
            table.putDouble(row, ci, value);
        }
        // Tells the column tracker that the column's values changed.
        RefractionContext.getInstance().getColumnTracker().refreshColumn(table, column);
    }

    protected void buildRecords(RefractionContext context) throws Exception
    {
        RecordStore store = context.getStore();
        // Cleared first, so a rerun replaces the records instead of adding to them.
        store.entries.clear();
        int layers = context.getDelayTimeConfig().getLayerCount();
        // Ids run on across both tables; e.g. three shot records take 0 to 2, and the receiver
        // records start at 3.
        int id = 0;
        for (boolean first : new boolean[] { true, false })
        {
            Table_Abstract table = first ? context.shotTable() : context.receiverTable();
            if (table == null)
                continue;
            for (String name : NAMES)
                for (int layer = 1; layer <= layers; layer++)
                {
                    // Layers whose column is missing get no record and use no id.
                    if (!table.column_exists(name + layer))
                        continue;
                    RecordStore.RecordEntry entry = store.addEntry(name, id++, layer, first);
                    entry.values = histogram(table, table.column_indexOfColumn(name + layer));
                }
        }
    }

    /** The counts of a column's values in BINS equal bins between its least and greatest value. */
    protected static int[] histogram(Table_Abstract table, int column) throws Exception
    {
        int[] counts = new int[BINS];
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int row = 0; row < table.row_count(); row++)
        {
            min = Math.min(min, table.getDouble(row, column));
            max = Math.max(max, table.getDouble(row, column));
        }
        for (int row = 0; row < table.row_count(); row++)
        {
            // E.g. with min 10 and max 20, value 15 gives 0.5 * 100 = bin 50, and value 20 gives
            // 100. A column whose values are all equal puts them all in bin 0.
            int bin = max > min ? (int) ((table.getDouble(row, column) - min) / (max - min) * BINS) : 0;
            // The greatest value lands one past the end and is clamped into bin 99; an empty table
            // leaves every count at zero.
            counts[Math.min(BINS - 1, bin)]++;
        }
        return counts;
    }
}
