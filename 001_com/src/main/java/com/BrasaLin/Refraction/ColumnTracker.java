package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/** Notes the columns that computations add to the project's station tables, and marks the project changed. */
public class ColumnTracker
{
    protected final RefractionContext context;
    protected final IdentityHashMap<Table_Abstract, ArrayList<String>> added = new IdentityHashMap<Table_Abstract, ArrayList<String>>();

    public ColumnTracker(RefractionContext context)
    {
        this.context = context;
    }

    public void columnAdded(Table_Abstract table, String columnName)
    {
        ArrayList<String> names = added.get(table);
        if (names == null) added.put(table, names = new ArrayList<String>());
        if (!names.contains(columnName)) names.add(columnName);
        context.setDirty(true);
    }
}
