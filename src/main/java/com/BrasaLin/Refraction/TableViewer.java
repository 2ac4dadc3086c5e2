/*
 * Shows a table in a non-modal dialog and keeps one dialog per title. Showing a table again under
 * a title already used reuses that dialog and replaces its content with a fresh view of the new
 * table, so no second window opens. Failures go to the exception monitor and are not thrown to the
 * caller.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.TableModelAdapter;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/** Shows a table of the project in a window of its own, one window a title. */
public class TableViewer
{
	protected java.util.HashMap<String, JDialog> windows = new java.util.HashMap<String, JDialog>();

	public void showTable(Table_Abstract table, String title)
	{
		try
		{
			JDialog window = windows.get(title);
			if (window == null)
			{
				window = new JDialog((java.awt.Frame) null, title, false);
				window.setSize(600, 400);
				window.setLocationRelativeTo(null);
				windows.put(title, window);
			}
			// Clearing the content first stops a reused window from keeping the old scroll pane
			// next to the new one.
			window.getContentPane().removeAll();
			window.getContentPane().add(new JScrollPane(new JTable(new TableModelAdapter(table))));
			window.setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
