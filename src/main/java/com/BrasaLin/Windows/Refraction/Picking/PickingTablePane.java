/*
 * Shows the pick table model from PickTableModel.getInstance() in a scrollable grid with
 * colour-aware cells. The pane subscribes to the model and forwards its change notices to the
 * pane's own listeners, naming the pane as sender. setEnsemble hands the ensemble straight to that
 * model.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Shared.ColorCellEditor;
import com.BrasaLin.Windows.Shared.ColorCellRenderer;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PickingTablePane extends JScrollPane implements GenericObjectListener.Listener
{
	public GenericObjectListener getListener() { return listener; }

	protected GenericObjectListener listener = new GenericObjectListener();

	public PickingTablePane()
	{
		try
		{
			// Field initializers run before this body, so table, model and symbolCombo already
			// exist even though they are declared further down.
			setViewportView(table);
			model.getListener().addListener(this);
			// The model must be set before the column model is read below; columns 0 to 3 must
			// exist, or getColumn throws and the rest of the setup is skipped.
			table.setModel(model);

			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);
			// Cells whose column class is Color are drawn and edited as colours; other columns
			// keep the JTable defaults.
			table.setDefaultRenderer(java.awt.Color.class, new ColorCellRenderer(true));
			table.setDefaultEditor(java.awt.Color.class, new ColorCellEditor());

			// Fills the combo with the string form of every point symbol, in enum order.
			for (Java2D_PointSymbol value : Java2D_PointSymbol.values()) symbolCombo.addItem(value.toString());

			table.getColumnModel().getColumn(0).setMinWidth(90);
			// Columns 1 to 3 are capped at 30 pixels, while column 0 keeps at least 90.
			table.getColumnModel().getColumn(1).setMaxWidth(30);
			table.getColumnModel().getColumn(2).setMaxWidth(30);
			table.getColumnModel().getColumn(3).setMaxWidth(30);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Only notices from the model are passed on, with this pane as sender, so the pane's listeners
	 * always see one source.
	 */
	public void handleGenericObjectListener(Object sender, Object value) { try {	if (sender == model)	listener.broadcast(this, null); } catch (Exception e) { ExceptionMonitor.add(e); }	}

	public void setEnsemble(Ensemble value) { try { model.setEnsemble(value); } catch (Exception e) { ExceptionMonitor.add(e); } }

	protected PickTableModel model = PickTableModel.getInstance();

	protected JTable table = new JTable();

	protected JComboBox<String> symbolCombo = new JComboBox<>();
}
