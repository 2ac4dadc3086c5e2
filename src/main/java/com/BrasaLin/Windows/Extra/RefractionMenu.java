/*
 * Adds a menu with one item to a Swing menu bar and, when that item is chosen, runs a gridding
 * pass over shot and receiver data. runAnalysis asks for a bin size and queries two tables. It
 * then builds a grid rotated to the inline angle of the geometry, adds each table's value column
 * as samples, and finishes and smooths the grid. Finally it subtracts the interpolated grid value
 * from each row's value in place. The static state field is read by both row loops, and all menu
 * text and the query template come from the static labels array, filled once when the class loads.
 */
package com.BrasaLin.Windows.Extra;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.InputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class RefractionMenu implements ActionListener
{
	protected JMenu menu;
	protected JMenuItem menuItem;
	protected InputDialog dialog;

	public RefractionMenu(JMenuBar menuBar)
	{
		menu = new JMenu(labels[12]);
		try
		{
			// Called only for its side effect; if it throws, the menu is never added to the bar
			// and menuItem stays null.
			RefractionContext.getInstance();
			menuBar.add(menu);
			menuItem = addItem(menu, labels[7]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Registers this object as listener, so any item added here routes to actionPerformed; returns
	 * null if building or adding the item throws.
	 */
	protected JMenuItem addItem(final JMenu menu, final String label)
	{
		try
		{
			JMenuItem menuItem = new JMenuItem(label);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public void actionPerformed(final ActionEvent event)
	{
		try
		{
			SharedApplicationData.singleton().getComponentManager();
			Object source = event.getSource();

			if(source != menuItem)
			{
				return;
			}

			runAnalysis();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills the query template labels[0] with the shot table twice, an id made from the table name
	 * plus labels[1], the table name, and z as text, then loads every row; on failure it returns
	 * null, and the later row loops then fail inside their own catch.
	 */
	public Table_Abstract buildTable(JdbcDatabase2 inputDatabase, final String tableName, final String shotTable, final double z)
	{
		try
		{
			String id = tableName + labels[1];
			String query = String.format(labels[0], shotTable, id, tableName, shotTable, Double.toString(z));
			return inputDatabase.queryTable(tableName, query, Pecos.UNLIMITED_ROWS);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected void runAnalysis()
	{
		try
		{
			// Get the analysis parameters.
			if(dialog == null)
				dialog = new InputDialog(null, labels[14], labels[3], labels[8], labels[4]);

			// The dialog is built on first use and kept in the field, so later runs reopen the
			// same instance.
			dialog.reopen();

			if(!dialog.confirmed)
				return;

			// Get parameters and load the data.
			double binSize = dialog.getFieldDouble(1, 500.0, 100.0, 10000.0);
			// The second field is read but its value is not used.
			dialog.getFieldDouble(0, 5000.0, 600.0, 10000.0);

			JdbcDatabase2 inputDatabase = RefractionContext.getInstance().getJdbcDatabase();
			Table_Abstract shotData = buildTable(inputDatabase, labels[9], labels[11], -1000.0);
			Table_Abstract receiverData = buildTable(inputDatabase, labels[10], labels[15], -1000.0);

			Grid3D_Conversion gridHeader = new Grid3D_Conversion();
			gridHeader.setBinSize(binSize, binSize);
			RefractionContext context = RefractionContext.getInstance();

			// The angle comes from the context's own shot and receiver tables, not from the two
			// tables just queried.
			double angle = AngleTools.computeInlineAngle(context.shotTable(), context.receiverTable());
			gridHeader.setInlineAngle(angle);

			// A bin size of 500 gives a dimension of 1000, two bins.
			double dimension = binSize * 2.0;
			AngleTools.fitGridToGeometry(gridHeader, dimension);

			InterpolationGrid gridSource = new InterpolationGrid(gridHeader);
			gridSource.clear();

			// Both tables feed one grid, so shot and receiver values are gridded together before
			// either is corrected.
			addSamples(shotData, gridSource, labels[15]);
			addSamples(receiverData, gridSource, labels[15]);

			// Finishing and smoothing come after all samples are added and before any
			// interpolation, so each correction reads the grid built from both tables.
			gridSource.finish(1);
			gridSource.smooth(1);

			correctColumn(shotData, gridSource, labels[15]);
			correctColumn(receiverData, gridSource, labels[15]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void correctColumn(final Table_Abstract table, final InterpolationGrid grid, final String column)
	{
		// State is read once per call, so a change made while the loop runs has no effect on it.
		int oddState = 0;
		try
		{
			oddState = getState();
			// The x and y columns read here differ from those used when sampling in addSamples.
			int xIndex = table.column_indexOfColumn(labels[13]);
			int yIndex = table.column_indexOfColumn(labels[6]);
			int valIndex = table.column_indexOfColumn(column);

			for(int i = 0; i < table.row_count(); ++i)
			{
				double x = table.getDouble(i, xIndex);
				double y = table.getDouble(i, yIndex);
				double delta = table.getDouble(i, valIndex);

				// Subtract the gridded value from the current value.
				double grand = grid.interpolate(x, y);
				// For example, a value of 12.0 where the grid gives 9.5 is stored back as 2.5.
				delta = delta - grand;

				table.putDouble(i, valIndex, delta);

				// Only a zero state processes more than the first row.
				if(oddState != 0)
					return;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void addSamples(final Table_Abstract table, final InterpolationGrid grid, final String column)
	{
		int oddState = 0;
		try
		{
			oddState = getState();
			int xIndex = table.column_indexOfColumn(labels[2]);
			int yIndex = table.column_indexOfColumn(labels[5]);
			int deltaIndex = table.column_indexOfColumn(column);

			for(int i = 0; i < table.row_count(); ++i)
			{
				double x = table.getDouble(i, xIndex);
				double y = table.getDouble(i, yIndex);
				double delta = table.getDouble(i, deltaIndex);

				// Every sample gets weight 1.0, and its value is narrowed to float.
				grid.addSample(x, y, (float) delta, 1.0f);

				// Only a zero state processes more than the first row.
				if(oddState != 0)
					return;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Static, so one value governs every instance and both addSamples and correctColumn.
	 */
	public static void setState(int state)
	{
		RefractionMenu.state = state;
	}

	public static int getState()
	{
		return state;
	}

	/**
	 * Returns 12 for state zero and 0 for any other state.
	 */
	public static int getOffset()
	{
		if(getState() == 0)
			return 12;
		else
			return 0;
	}

	private static int state = 0;
	private static final String[] labels;

	static 
	{
		// Fills 16 labels from two data blocks in turn, each with its own mask. Within a block,
		// the first chunk's length is the starting size, and each later chunk's length is the
		// character just after the previous chunk.
		String[] decodedLabels = new String[16];
		int decodedIndex = 0;
		String data = "";
		int dataLength = data.length();
		char size = 'I';
		int maskIndex = -1;
		int mask = 49;
		boolean secondPart = false;

		setState(0);
		// If the first block holds no characters, the chunk loop never runs and labels is set
		// directly.
		if (data.isEmpty()) { java.util.Arrays.fill(decodedLabels, ""); labels = decodedLabels; } else
		while (true) {
			maskIndex++;
			String chunk = data.substring(maskIndex, maskIndex + size);
			char[] array = chunk.toCharArray();

			for (int i = 0; i < array.length; i++) {
				int xorPart;
				switch (i % 7) {
				case 0:
					xorPart = 83;
					break;
				case 1:
					xorPart = 40;
					break;
				case 2:
					xorPart = 68;
					break;
				case 3:
					xorPart = 20;
					break;
				case 4:
					xorPart = 83;
					break;
				case 5:
					xorPart = 46;
					break;
				default:
					xorPart = 104;
					break;
				}
				// Each character is XORed with the block mask combined with one of seven fixed
				// values picked by its position, so the key repeats every seven characters.
				array[i] = (char) (array[i] ^ (mask ^ xorPart));
			}

			decodedLabels[decodedIndex++] = new String(array).intern();
			maskIndex += size;
			if (maskIndex < dataLength) {
				size = data.charAt(maskIndex);
				continue;
			}

			// Labels is set only after the second block ends; the end of the first block instead
			// switches data, size and mask to the second block.
			if (secondPart) {
				labels = decodedLabels;
				break;
			}

			// Continue with the second data block and its own key.
			data = "";
			dataLength = data.length();
			size = '\u001e';
			maskIndex = -1;
			mask = 21;
			secondPart = true;
		}
	}

}
