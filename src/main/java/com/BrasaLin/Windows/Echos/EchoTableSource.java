/*
 * Keeps three parallel lists of names, shot data tables and receiver data tables, where one index
 * addresses one import in all three. addTable is the only method that grows these lists, so they
 * always have the same length. Imported events are stored per data table object, and
 * getImportedEvents merges them after looking the table up by name. The project-wide shot and
 * receiver tables are fetched from RefractionContext on every call rather than stored.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The tables that the Echos imports of the project were made into, by name, in the order they were added: for each
 * import a shot and a receiver data table, with the events imported into each; and the project's station tables
 * that the imports write into.
 */
public class EchoTableSource
{
	protected ArrayList<String> names = new ArrayList<String>();
	protected ArrayList<Table_Abstract> shotData = new ArrayList<Table_Abstract>();
	protected ArrayList<Table_Abstract> recData = new ArrayList<Table_Abstract>();
	/**
	 * Keyed by object identity, so two data tables with equal contents or equal names still keep
	 * separate event lists.
	 */
	protected IdentityHashMap<Table_Abstract, List<String>> importedEvents = new IdentityHashMap<Table_Abstract, List<String>>();

	/** The number of tables. */
	public int size()
	{
		return names.size();
	}

	/** The name of the table of the given number. */
	public String getItem(int index)
	{
		return names.get(index);
	}

	/** Adds a table of the given name, with empty shot and receiver data tables, and gives its number. */
	public int addTable(String name)
	{
		// Duplicate names are accepted; getTableIndex then finds only the first of them.
		names.add(name);
		Table_Memory shots = new Table_Memory(), receivers = new Table_Memory();
		shots.setName(name);
		receivers.setName(name);
		shotData.add(shots);
		recData.add(receivers);
		// The index of the new entry, e.g. 0 for the first table added.
		return names.size() - 1;
	}

	/** The number of the table of the given name; -1 when there is none. */
	public int getTableIndex(String name)
	{
		return names.indexOf(name);
	}

	/** The project's shot table. */
	public Table_Abstract getShotTable()
	{
		return RefractionContext.getInstance().shotTable();
	}

	/** The project's receiver table. */
	public Table_Abstract getRecTable()
	{
		return RefractionContext.getInstance().receiverTable();
	}

	public Table_Abstract getShotDataTable(int index)
	{
		return shotData.get(index);
	}

	public Table_Abstract getRecDataTable(int index)
	{
		return recData.get(index);
	}

	/** Records the events last imported into a data table of the table of the given name. */
	public void setImportedEvents(Table_Abstract dataTable, String name, List<String> events)
	{
		// Stores a copy, so later changes to the caller's list don't alter what was recorded; a
		// second call for the same table replaces the earlier list.
		importedEvents.put(dataTable, new ArrayList<String>(events));
	}

	/** The events imported into the shot and receiver data tables of the table of the given name. */
	public List<String> getImportedEvents(String name)
	{
		LinkedHashSet<String> events = new LinkedHashSet<String>();
		int index = getTableIndex(name);
		if (index >= 0)
		{
			// Shot events come first, then receiver events not already present; an unknown name
			// gives an empty list.
			for (Table_Abstract table : new Table_Abstract[] { shotData.get(index), recData.get(index) })
			{
				if (importedEvents.containsKey(table)) events.addAll(importedEvents.get(table));
			}
		}
		return new ArrayList<String>(events);
	}
}
