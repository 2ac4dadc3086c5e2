/*
 * Reads the settings table name once, at construction, from the application's selected model name.
 * reload then clears the table and fills it, with keys sorted, from the project database's
 * key-value tree of that name. Choosing another model later does not change tableName, so the view
 * keeps showing the table it started with.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the key-value settings table of the project database named by the application's
 * selected model name, a row per key.
 */
public class SettingsView extends JScrollPane implements ApplicationFrame
{
	protected String tableName;
	protected DefaultTableModel model = new DefaultTableModel(new Object[] { "Key", "Value" }, 0);
	protected JTable table = new JTable(model);

	public SettingsView()
	{
		setViewportView(table);
		tableName = SharedApplicationData.singleton().selectedModelName;
		reload();
	}

	/** Reads the settings table again. */
	public void reload()
	{
		try
		{
			// Cleared before the checks, so a missing name or table shows an empty view instead of
			// the old rows.
			model.setRowCount(0);
			if (tableName == null) return;
			ParameterTree settings = RefractionContext.getInstance().getJdbcDatabase().getKeyValueTree(tableName);
			if (settings == null) return;
			ArrayList<String> keys = settings.string_keyList();
			// Sorted so the rows appear in key order whatever order string_keyList returns.
			Collections.sort(keys);
			for (String key : keys)
				model.addRow(new Object[] { key, settings.string_get(key, "") });
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
