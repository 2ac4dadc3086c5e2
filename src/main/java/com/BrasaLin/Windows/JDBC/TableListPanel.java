/*
 * Builds a split pane with table names on the left and a table view on the right. The constructor
 * lists the database's table names and preselects the one that matches the source name. Any
 * selection, made by code or by the user, goes through valueChanged to showTable, which loads
 * every row of that table into the view. With no database the list stays empty.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.GeometryKind;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The tables of a database: their names on the left, the rows of the one selected on the right.
 * The table named like the tab's source is selected first.
 */
public class TableListPanel extends JSplitPane implements ListSelectionListener
{
	protected JdbcDatabase2 database;
	protected String sourceName;
	protected GeometryKind mode;
	protected ArrayList<String> tableNames = new ArrayList<String>();
	protected JList<String> tableList = new JList<String>();
	protected TableScrollPane tableView = new TableScrollPane();

	public TableListPanel(JdbcDatabase2 database, String sourceName, GeometryKind mode)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			this.database = database;
			this.sourceName = sourceName;
			this.mode = mode;
			setLeftComponent(new JScrollPane(tableList));
			setRightComponent(tableView);
			tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The listener is attached before the list is filled, so the preselection below
			// already loads that table's rows.
			tableList.addListSelectionListener(this);
			if (database == null) return;
			tableNames = database.getTableNames();
			tableList.setListData(tableNames.toArray(new String[0]));
			int index = -1;
			for (int i = 0; i < tableNames.size(); i++)
			{
				// The comparison ignores case and the loop doesn't stop early, so when several
				// names match, the last one is selected.
				if (tableNames.get(i).equalsIgnoreCase(sourceName.trim())) index = i;
			}
			if (index >= 0) tableList.setSelectedIndex(index);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the rows of the named table. */
	public void showTable(String tableName) throws Exception
	{
		// Runs "SELECT * FROM " followed by the name with no row limit; an exception here is
		// reported by valueChanged.
		Table_Abstract table = database.queryTable(tableName, "SELECT * FROM " + tableName, Pecos.UNLIMITED_ROWS);
		tableView.getTable().setModel(new TableModelAdapter(table));
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		try
		{
			// Skips the interim events of a mouse drag, so a table is queried once for each
			// finished selection.
			if (event.getValueIsAdjusting()) return;
			int index = tableList.getSelectedIndex();
			if (index >= 0) showTable(tableNames.get(index));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
