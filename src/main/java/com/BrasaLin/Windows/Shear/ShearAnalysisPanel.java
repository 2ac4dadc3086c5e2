/*
 * Builds a two-tab view of the receiver and shot tables of the shared RefractionContext. Each
 * table that exists is wrapped in a TableModelAdapter and set as the model of its own
 * TableScrollPane.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import javax.swing.JTabbedPane;

/**
 * The view of the converted-wave analysis: the receiver and shot station tables, which hold
 * the converted-wave velocities and delay times the converted-wave menu computes.
 */
public class ShearAnalysisPanel extends JTabbedPane
{
	protected TableScrollPane receiverView = new TableScrollPane();
	protected TableScrollPane shotView = new TableScrollPane();

	public ShearAnalysisPanel()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			// A table that is null leaves its view with the scroll pane's own model, but the tab
			// is still added.
			if (context.receiverTable() != null) receiverView.getTable().setModel(new TableModelAdapter(context.receiverTable()));
			if (context.shotTable() != null) shotView.getTable().setModel(new TableModelAdapter(context.shotTable()));
			addTab("Receivers", receiverView);
			addTab("Shots", shotView);
		}
		catch (Exception e)
		{
			// A failure here stops construction part-way, so later tabs may be missing; the
			// exception is handed to ExceptionMonitor.
			ExceptionMonitor.add(e);
		}
	}
}
