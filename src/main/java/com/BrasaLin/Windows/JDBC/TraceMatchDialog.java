/*
 * Fills one column of the shot or receiver table with values from a reference table in the source
 * database, chosen by nearest point. The target-column combo lists the JDBC database's columns for
 * tableName, and the key combo lists the source database's tables. The x, y and value combos list
 * the columns of the selected key table and are refilled whenever the key selection changes. Run
 * calls applyNearest, which queries the reference table, gives each input row the value of its
 * closest qualifying reference point, and writes the column back through the JDBC database. The
 * dialog closes only when this succeeds.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TraceMatchDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	/**
	 * applyNearest resolves this name, ignoring case, against two fixed names to pick the shot
	 * table or the receiver table.
	 */
	protected String tableName;
	protected RefractionContext refraction;
	protected JButton cancelButton = new JButton(STRINGS[14]);
	protected JButton runButton = new JButton(STRINGS[13]);
	protected ComboStringListWrapper keyCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper valueCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper xCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper yCombo = new ComboStringListWrapper();
	/**
	 * Reference values below the number in this field are skipped during the nearest-point search.
	 */
	protected JTextField toleranceField = new JTextField(STRINGS[16]);
	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();


	public TraceMatchDialog(String xtableName)
	{
		try
		{
			 tableName = xtableName;
			refraction = RefractionContext.getInstance();
			getContentPane().setLayout(new BorderLayout());

			// CONTAINER
			LinearLayoutWidget rootLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// TABLE
			LinearLayoutWidget t = rootLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, STRINGS[10], 0);
			t.addComponent(tableCombo, 0);
			tableCombo.setStringArray(refraction.getJdbcDatabase().getColumnNames(tableName));

			// GRID
			GridLayoutWidget g = rootLayout.createGridLayoutWidget(3, STRINGS[11], 0);
			int n = 0;
			g.addSimple(n++, new JLabel(STRINGS[8]), keyCombo);
			g.addSimple(n++, new JLabel(STRINGS[5]), xCombo);
			g.addSimple(n++, new JLabel(STRINGS[9]), yCombo);
			g.addSimple(n++, new JLabel(STRINGS[7]), valueCombo);
			g.addSimple(n++, new JLabel(STRINGS[22]), toleranceField);

			keyCombo.listener().addListener(this);
			keyCombo.setStringArray(refraction.getSourceDatabase().getTableNames());
			{
				String key = keyCombo.getSelectedString();
				refraction.getSourceDatabase().getColumnNames(key);
			}

			// BUTTONS
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addStretch(10);
			buttonLayout.addComponent(runButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			buttonLayout.addStretch(10);

			runButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// FINAL
			getContentPane().add(rootLayout, STRINGS[1]);
			getContentPane().add(buttonLayout, STRINGS[3]);

			setModalityType(ModalityType.APPLICATION_MODAL);
			// Closing the window only hides the dialog so showDialog can show it again, whereas
			// Run and Cancel dispose it.
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			// Fills the x, y and value combos from the initial key selection before the packed
			// width is widened by 200 pixels.
			refreshCombos();
			Dimension d = getSize();
			d.width += 200;
			setSize(d);
			setTitle(STRINGS[0]);

			setLocationRelativeTo(null);

		}
		catch (Exception xe)
		{
			ExceptionMonitor.add(xe);
		}
	}


	public void showDialog()
	{
		try
		{
			try
			{
				// Table names are reloaded on every showing so tables added since construction
				// appear; a failure here is ignored so the dialog still opens.
				keyCombo.setStringArray(refraction.getSourceDatabase().getTableNames());
				refreshCombos();
			}
			catch (Exception xe)
			{
			}

			setVisible(true);
			requestFocus();
		}
		catch (Exception xe)
		{
			ExceptionMonitor.add(xe);
		}
	}
	protected void refreshCombos()
	{
		try
		{
			String key = keyCombo.getSelectedString();
			// The x, y and value combos all receive the same column list of the selected key
			// table.
			ArrayList<String> selectNames = refraction.getSourceDatabase().getColumnNames(key);
			valueCombo.setStringArray(selectNames);
			xCombo.setStringArray(selectNames);
			yCombo.setStringArray(selectNames);
		}
		catch (Exception xe)
		{
			ExceptionMonitor.add(xe);
		}
	}


	protected JdbcDatabase2 getDatabase()
	{
		try
		{
			// Returns null after logging the exception if the context lookup fails.
			return RefractionContext.getInstance().getJdbcDatabase();
		}
		catch (Exception xe)
		{
			ExceptionMonitor.add(xe);
			return null;
		}
	}
	public void handleGenericObjectListener(Object xsource, Object xobject)
	{
		try
		{
			// Only key-combo changes matter, because they change which columns the other three
			// combos offer.
			if (xsource == keyCombo)
			{
				refreshCombos();
			}
		}
		catch (Exception xe)
		{
			ExceptionMonitor.add(xe);
		}
	}
	protected boolean applyNearest()
	{
		try
		{
			String tableTo = tableCombo.getSelectedString();
			// Four target column names are refused with an error message; returning false keeps
			// the dialog open so another column can be chosen.
			if (tableTo.equalsIgnoreCase(STRINGS[4]) || tableTo.equalsIgnoreCase(STRINGS[12]) || tableTo.equalsIgnoreCase(STRINGS[18]) || tableTo.equalsIgnoreCase(STRINGS[21]))
			{
				JOptionPane.showMessageDialog(null, STRINGS[2], " ", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			Table_Abstract tableIn = null;
			if (tableName.equalsIgnoreCase(STRINGS[6]))
				tableIn = refraction.shotTable();
			if (tableName.equalsIgnoreCase(STRINGS[17]))
				tableIn = refraction.receiverTable();

			Table_Abstract tableRef;
			String key = keyCombo.getSelectedString();
			String xColumn = xCombo.getSelectedString();
			String yColumn = yCombo.getSelectedString();
			String vColumn = valueCombo.getSelectedString();
			// The parsed value becomes the minimum reference value that the search accepts.
			double tolerance = Tools_Widget.extractDouble(toleranceField, -1000, -1E20d, 1E20d);

			// The query template receives its arguments in the order x column, y column, value
			// column, then table name.
			String sql = String.format(STRINGS[20], xColumn, yColumn, vColumn, key);
			tableRef = refraction.getSourceDatabase().queryTable(key, sql, Pecos.UNLIMITED_ROWS);

			int xCol = tableRef.column_indexOfColumn(xColumn);
			int yCol = tableRef.column_indexOfColumn(yColumn);
			int vCol = tableRef.column_indexOfColumn(vColumn);

			// Input coordinates come from two fixed column names; the target column is the one
			// chosen in tableCombo.
			int fromX = tableIn.column_indexOfColumn(STRINGS[19]);
			int fromY = tableIn.column_indexOfColumn(STRINGS[15]);
			int toCol = tableIn.column_indexOfColumn(tableTo);

			for (int i=0; i<tableIn.row_count(); ++i)
			{
				// minD starts far above any realistic squared distance so the first qualifying
				// point replaces it. If no reference point reaches the tolerance, the row receives
				// 0.
				double minD = 1E80d;
				double value = 0;

				double x1 = tableIn.getDouble(i, fromX);
				double y1 = tableIn.getDouble(i, fromY);

				// nearest reference point whose value reaches the tolerance
				for (int j=0; j<tableRef.row_count(); ++j)
				{
					double xOff = x1 - tableRef.getDouble(j, xCol);
					double yOff = y1 - tableRef.getDouble(j, yCol);
					double value2 = tableRef.getDouble(j, vCol);
					double squareDist = xOff*xOff+yOff*yOff;

					// Distance is tested before tolerance, so a nearer point below the tolerance
					// is simply skipped. Example: input (0,0), reference points (1,0) with value 5
					// and (3,4) with value 9, tolerance 6. The squared distances are 1 and 25; the
					// first point fails the tolerance test, so the row gets 9.
					if (squareDist < minD)
					{
						if (value2 >= tolerance)
						{
							minD = squareDist;
							value = value2;
						}
					}
				}


				// Only the in-memory table changes here; updateColumnValues after the loop writes
				// the whole column to the database in one call.
				tableIn.putDouble(i, toCol, value);

			}

			refraction.getJdbcDatabase().updateColumnValues(tableIn, tableTo);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public void actionPerformed(ActionEvent xe)
	{
		try
		{
			if (xe.getSource() == runButton)
			{
				// On failure the dialog stays open so the user can adjust the choices and run
				// again.
				if (!applyNearest())
					return;
				dispose();
			}
			if (xe.getSource() == cancelButton)
			{
				dispose();
			}
		}
		catch (Exception xe2)
		{
			ExceptionMonitor.add(xe2);
		}

	}




		private static final String[] STRINGS;

		// decodes the dialog's texts from two blocks of length-prefixed segments
		static
		{

			int max, start, end, nChar;
			char scrambleLim;
			int hs, ls;
			char[] cs;
			char c;
			String key;
			int index, keyLim2;
			// 23 slots are reserved for the texts that the two blocks below write in order.
			keyLim2 = 23;
			String[] ret = new String[keyLim2];
			java.util.Arrays.fill(ret, "");
			index = 0;

			key = "";
			ls = key.length();
			scrambleLim = 29;
			max = 85;
			start = -1;

			// Segments use the same length-prefixed layout as the decoder in the other dialog,
			// with this class's own seven XOR values and a separate max for each block.
			if (!key.isEmpty()) do
			{
				start++;
				cs = key.substring(start, start + scrambleLim).toCharArray();
				nChar = cs.length;
				end = 0;

				while (nChar > end)
				{
					c = cs[end];
					switch (end % 7)
					{
						case 0 -> hs = 104;
						case 1 -> hs = 33;
						case 2 -> hs = 45;
						case 3 -> hs = 43;
						case 4 -> hs = 68;
						case 5 -> hs = 107;
						default -> hs = 63;
					}
					cs[end++] = (char) ((c) ^ (max) ^ hs);

				}
				ret[index++] = new String(cs).intern();
				start += scrambleLim;
				if (start < ls)
					scrambleLim = key.charAt(start);
			}
			while (start < ls);


			key = "";
			ls = key.length();
			scrambleLim = 10;
			max = 37;
			start = -1;

			if (!key.isEmpty()) do
			{
				start++;
				cs = key.substring(start, start + scrambleLim).toCharArray();
				nChar = cs.length;
				end = 0;

				while (nChar > end)
				{
					c = cs[end];
					switch (end % 7)
					{
						case 0 -> hs = 104;
						case 1 -> hs = 33;
						case 2 -> hs = 45;
						case 3 -> hs = 43;
						case 4 -> hs = 68;
						case 5 -> hs = 107;
						default -> hs = 63;
					}
					cs[end++] = (char) ((c) ^ (max) ^ hs);

				}
				ret[index++] = new String(cs).intern();
				start += scrambleLim;
				if (start < ls)
					scrambleLim = key.charAt(start);
			}
			while (start < ls);

			// Slots that no segment wrote keep the value set by Arrays.fill.
			STRINGS = ret;
		}


}
