/*
 * Holds an import request for an action plan: a table model of directory entries for the dialog,
 * and the inherited parameter tree. Running it hands only that parameter tree to a new
 * ImportTraceAction and copies back its result and failure reason. Each run is counted in a static
 * counter shared by all instances.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The parameters of an import that the import dialogs queue on an action plan: the directories to import
 * (with their index, spacing, margin, length and offset) and the paths and options in its parameter tree.
 * Running it runs the trace import with these parameters.
 */
public class ImportParameters extends BaseAction
{
	/** One directory to import. */
	public static class ImportEntry
	{
		public String name = "";
		public int index = 0;
		public int spacing = 0;
		public int margin = 0;
		public int length = 0;
		public int offset = 0;
	}

	/** The directories to import, as the import dialog's table shows them. */
	public static class EntryTableModel extends AbstractTableModel
	{
		public ArrayList<ImportEntry> entries = new ArrayList<ImportEntry>();

		/**
		 * Header order matches the cases of getValueAt.
		 */
		private static final String[] NAMES = { "Name", "Index", "Spacing", "Margin", "Length", "Offset" };

		@Override public int getRowCount() { return entries.size(); }
		@Override public int getColumnCount() { return NAMES.length; }
		@Override public String getColumnName(int column) { return NAMES[column]; }

		@Override
		public Object getValueAt(int row, int column)
		{
			ImportEntry entry = entries.get(row);
			switch (column)
			{
				case 0: return entry.name;
				case 1: return entry.index;
				case 2: return entry.spacing;
				case 3: return entry.margin;
				case 4: return entry.length;
				// Column 5, and any higher index, gives the offset.
				default: return entry.offset;
			}
		}
	}

	public EntryTableModel tableModel = new EntryTableModel();

	/** State of the imports of this session: the number of imports run so far. */
	private static final int[] state = new int[1];

	/**
	 * Returns the shared array itself, so holders see later counts.
	 */
	public static int[] currentState()
	{
		return state;
	}

	public ImportParameters()
	{
		title = "Import";
	}

	@Override
	public boolean run2(IProgressMonitor monitor)
	{
		try
		{
			// A fresh importer per run, so no state carries over between runs.
			ImportTraceAction importer = new ImportTraceAction();
			importer.parameters = this.parameters;
			boolean ok = importer.run2(monitor);
			// The failure reason is copied whether or not the import succeeded.
			failureReason = importer.failureReason;
			failed = !ok;
			// Counted after the import returns, failed or not; an exception skips the count.
			state[0]++;
			return ok;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
}
