/*
 * Remembers, per station table object, the names of the columns added to it, and marks the
 * RefractionContext dirty on every add or refresh. The two methods that note a column share the
 * map.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/** Notes the columns that computations add to the project's station tables, and marks the project changed. */
public class ColumnTracker
{
    protected final RefractionContext context;
    /**
     * Keyed by object identity, so two distinct table objects keep separate lists even if they
     * compare equal.
     */
    protected final IdentityHashMap<Table_Abstract, ArrayList<String>> added = new IdentityHashMap<Table_Abstract, ArrayList<String>>();

    public ColumnTracker(RefractionContext context)
    {
        this.context = context;
    }

    public void columnAdded(Table_Abstract table, String columnName)
    {
        ArrayList<String> names = added.get(table);
        if (names == null) added.put(table, names = new ArrayList<String>());
        // A name already noted is not listed twice, but the project is still marked dirty.
        if (!names.contains(columnName)) names.add(columnName);
        context.setDirty(true);
    }

    /** Notes a column added to the project's station table of the given name (the shot or the receiver table). */
    public void addColumn(String tableName, String columnName, com.SoldeBex.Data.DataType type) throws Exception
    {
        // Names are compared with equals, so case matters here, unlike in
        // AngleTools.createPointPaintable.
        for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
            if (table != null && table.name() != null && table.name().equals(tableName))
                columnAdded(table, columnName);
    }

    /** Notes that the values of a column of a station table changed: the project is marked changed. */
    public void refreshColumn(Table_Abstract table, String columnName)
    {
        context.setDirty(true);
    }
}
