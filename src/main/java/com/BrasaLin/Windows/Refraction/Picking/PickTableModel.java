/*
 * Serves through one shared instance the entries of the current ensemble's pick plot data.
 * setEnsemble swaps the ensemble and refreshes the whole table, and every read goes back to
 * ensemble.pickPlotData(), so the rows follow that data. Only Show, Color and Symbol can be
 * edited: setValueAt writes the edit into the plot data, repaints that row and then broadcasts to
 * the listener so that views can redraw the picks.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

/**
 * The picks drawn over the traces of the ensemble shown: one row a pick of the ensemble's pick plot data,
 * with its name, whether it is drawn (a required pick), its colour and its symbol. Edits change the plot data
 * and are broadcast to the listener.
 */
public class PickTableModel extends AbstractTableModel
{
	private static final PickTableModel instance = new PickTableModel();

	public static PickTableModel getInstance() { return instance; }

	protected static final String[] columns = { "Pick", "Show", "Color", "Symbol" };

	protected static final Class<?>[] types = { String.class, Boolean.class, Color.class, String.class };

	protected GenericObjectListener listener = new GenericObjectListener();

	public GenericObjectListener getListener() { return listener; }

	protected Ensemble ensemble;

	/** Shows the picks of the ensemble; null shows none. */
	public void setEnsemble(Ensemble value)
	{
		ensemble = value;
		fireTableDataChanged();
	}

	protected EnsembleFirstBreakPickPlotData data()
	{
		// With no ensemble this is null and getRowCount reports no rows.
		return ensemble == null ? null : ensemble.pickPlotData();
	}

	@Override public int getRowCount() { return data() == null ? 0 : data().size(); }

	@Override public int getColumnCount() { return columns.length; }

	@Override public String getColumnName(int column) { return columns[column]; }

	@Override public Class<?> getColumnClass(int column) { return types[column]; }

	/**
	 * Column 0, the name, stays read-only, since the required-pick list is kept by name.
	 */
	@Override public boolean isCellEditable(int row, int column) { return column > 0; }

	@Override
	public Object getValueAt(int row, int column)
	{
		EnsembleFirstBreakPickPlotData.Entry entry = data().getEntry(row);
		switch (column)
		{
			case 0: return entry.name;
			// Show is not stored in the entry: it is true when the name is one of the plot data's
			// required picks.
			case 1: return data().isPickRequired(entry.name);
			case 2: return entry.color;
			// The symbol is shown as its enum constant name so that setValueAt can turn it back
			// with valueOf.
			default: return entry.symbol.toString();
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			EnsembleFirstBreakPickPlotData.Entry entry = data().getEntry(row);
			if (column == 1)
			{
				// JTable supplies a Boolean here because getColumnClass reports Boolean for this
				// column.
				if ((Boolean) value) data().addRequiredPick(entry.name);
				else data().removeRequiredPick(entry.name);
			}
			else if (column == 2) entry.color = (Color) value;
			else if (column == 3) entry.symbol = Java2D_PointSymbol.valueOf(value.toString());
			fireTableRowsUpdated(row, row);
			// Broadcast with null after every successful edit, so that listeners redraw the picks.
			listener.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
