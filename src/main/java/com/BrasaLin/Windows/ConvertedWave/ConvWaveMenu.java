/*
 * Builds a Swing menu on the given menu bar and sends each item's clicks to a refraction
 * delay-time workflow. The items open the settings and picks dialogs, queue and run a delay-time
 * action, derive per-layer velocity columns for the receiver and shot tables, turn those
 * velocities into a named time column relative to a datum, or show the shear analysis panel. The
 * compute methods share the fixed-size scratch arrays and column-index fields, and they read the
 * layer count from the delay-time config of the RefractionContext singleton. Each method catches
 * its own exceptions and passes them to ExceptionMonitor instead of propagating them.
 */
package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeActionData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeConfig;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog2;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog3;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMode;
import com.BrasaLin.Windows.Shear.ShearAnalysisPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ConvWaveMenu implements ActionListener
{
	protected JMenu menu;
	protected JMenuItem settingsItem, picksItem;
	protected JMenuItem runItem, computeItem, processItem, viewItem;
	/**
	 * Scratch arrays shared by computeConvWave and computeDelayTimes and overwritten for each row
	 * and each call. They are indexed up to the layer count, so a config with more than 19 layers
	 * runs past their 20 slots. The resulting exception ends the method through its catch, after
	 * earlier rows have already been written.
	 */
	protected double[] elevations = new double[20];
	protected double[] delayTimes = new double[20];
	protected double[] elevationDiffs = new double[20];
	protected double[] velocities = new double[20];
	protected double[] cosines = new double[20];
	protected int[] elevColumns = new int[20];
	protected int[] dtColumns = new int[20];
	protected int[] velColumns = new int[20];
	protected int[] convColumns = new int[20];
	/**
	 * Set by runComputation just before computeDelayTimes reads the entered name and the two
	 * numeric values from it, so computeDelayTimes needs an accepted dialog before it runs.
	 */
	protected NameEntryDialog params;
	/**
	 * Created on the first settings click and reused afterwards, so later clicks reopen the same
	 * dialog instance.
	 */
	protected DelayTimeDialog3 dialog = null;
	
	private static boolean quietMode;
	private static final String[] strings;
	
	static
	{
		// decodes the string table: length-prefixed chunks, each xor-ed with a key
		String[] result = new String[20];
		int out = 0;
		String str = "";
		int length = str.length();
		// Quiet mode starts on, so isLoud() returns false and the early-exit branches in the
		// compute methods are skipped unless setQuietMode(false) is called later.
		ConvWaveMenu.setQuietMode(true);
		int key = 12;
		int step = 29;
		int pos = -1;
		boolean lastBlock = false;
		// Every slot is prefilled, so an index the loop never reaches still holds a non-null
		// string for the menu labels and property keys.
		java.util.Arrays.fill(result, "");
		while (!str.isEmpty())
		{
			pos++;
			char[] chs = str.substring(pos, pos + step).toCharArray();
			for (int i = 0, n = chs.length; i < n; i++)
			{
				chs[i] ^= key ^ (i % 7 == 0 ? 60 : i % 7 == 1 ? 56 : i % 7 == 2 ? 99 : i % 7 == 3 ? 110 : i % 7 == 4 ? 82 : i % 7 == 5 ? 114 : 91);
			}
			result[out++] = new String(chs).intern();
			pos += step;
			if (pos < length)
			{
				step = str.charAt(pos);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			str = "";
			length = str.length();
			key = 28;
			step = 8;
			pos = -1;
			lastBlock = true;
		}
		strings = result;
	}
	
	public ConvWaveMenu(JMenuBar menubar)
	{
		menu = new JMenu(strings[2]);
		try
		{
			menubar.add(menu);
			settingsItem = createItem(menu, strings[10]);
			picksItem = createItem(menu, strings[1]);
			runItem = createItem(menu, strings[13]);
			computeItem = createItem(menu, strings[14]);
			processItem = createItem(menu, strings[0]);
			menu.addSeparator();
			viewItem = createItem(menu, strings[12]);
		}
		catch (final Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Adds a labelled item and wires its clicks to actionPerformed. On failure the error is
	 * reported and null is returned, so the matching field stays null and no click source can
	 * match it.
	 */
	protected JMenuItem createItem(JMenu menu, String text)
	{
		try
		{
			JMenuItem item = new JMenuItem(text);
			menu.add(item);
			item.addActionListener(this);
			return item;
		}
		catch (final Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	
	/**
	 * Clears the actions the manager already holds, queues one non-interactive delay-time action
	 * with fixed settings, then runs the queue. The settings are a maximum offset of 200, a 100
	 * percent limit, smoothing on, and filter and limit off. Clearing first means only this action
	 * is queued when runActions starts.
	 */
	protected void runAction()
	{
		try
		{
			JOptionPane.showMessageDialog(null, strings[6], "", JOptionPane.INFORMATION_MESSAGE);
			RefractionContext context = RefractionContext.getInstance();
			DelayTimeConfig config = RefractionContext.getInstance().getDelayTimeConfig();
			config.getLayerCount();
			ActionManager manager = context.getActionManager();
			manager.clearActions();
			DelayTimeActionData data = new DelayTimeActionData();
			data.enabled = true;
			data.interactive = false;
			data.maxOffset = 200.0;
			data.properties.string_put(strings[5], strings[15]);
			data.properties.int_put(strings[11], 12);
			data.properties.bool_put(strings[4], false);
			data.properties.bool_put(strings[7], false);
			data.useFilter = false;
			data.useLimit = false;
			data.limitPercent = 100.0;
			data.smooth = true;
			data.showResults = false;
			data.properties.bool_put(strings[8], false);
			manager.addAction(data);
			context.runActions();
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Derives one velocity per layer for every unflagged row from the elevations, layer velocities
	 * and delay times, and writes them into newly appended columns. It then fills flagged rows by
	 * distance-weighted averaging over the unflagged rows and refreshes the columns.
	 */
	protected void computeConvWave(Table_Abstract table)
	{
		boolean loud = isLoud();
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			DelayTimeConfig config = RefractionContext.getInstance().getDelayTimeConfig();
			int layers = config.getLayerCount();
			velColumns[0] = table.column_indexOfColumn(Pecos.getColNameVel(0));
			elevColumns[0] = table.column_indexOfColumn(Pecos.getColNameElev(0));
			int column = 1;
			while (true)
			{
				// Running past the last layer resets column to 0, so the append loop starts at
				// layer 0. The isLoud() exit leaves it where it stopped.
				if (column > layers)
				{
					column = 0;
					break;
				}
				try
				{
					velColumns[column] = table.column_indexOfColumn(Pecos.getColNameVel(column));
					elevColumns[column] = table.column_indexOfColumn(Pecos.getColNameElev(column));
					dtColumns[column] = table.column_indexOfColumn(Pecos.getConvWave_DT(column));
				}
				catch (final Exception ex)
				{
					throw wrap(ex);
				}
				column++;
				if (loud)
				{
					break;
				}
			}
			// The label lets the isLoud() branch skip the flag-column lookup below.
			flagLookup:
			{
				try
				{
					while (column < layers)
					{
						convColumns[column] = table.column_append(Pecos.getConvWave_Vel(column), DataType.Double);
						context.getColumnTracker().addColumn(table.name(), Pecos.getConvWave_Vel(column), DataType.Double);
						column++;
						if (loud)
						{
							break flagLookup;
						}
					}
				}
				catch (final Exception ex2)
				{
					throw wrap(ex2);
				}
				// From here on, column holds the index of the boolean column that marks rows to be
				// interpolated instead of computed.
				column = table.column_indexOfColumn(strings[16]);
			}
			int xColumn = table.column_indexOfColumn(strings[19]);
			int yColumn = table.column_indexOfColumn(strings[18]);
			int firstRow = 0;
			for (int row = 0; row < table.row_count(); row++)
			{
				boolean flagged;
				try
				{
					flagged = table.getBool(row, column);
				}
				catch (final Exception ex3)
				{
					throw wrap(ex3);
				}
				if (loud)
				{
					firstRow = flagged ? 1 : 0;
					break;
				}
				if (flagged)
				{
					continue;
				}
				elevations[0] = table.getDouble(row, elevColumns[0]);
				velocities[0] = table.getDouble(row, velColumns[0]);
				for (int layer = 1; layer <= layers; layer++)
				{
					try
					{
						elevations[layer] = table.getDouble(row, elevColumns[layer]);
						// Delay times are read in milliseconds and converted to seconds here.
						delayTimes[layer] = 0.001 * table.getDouble(row, dtColumns[layer]);
						velocities[layer] = table.getDouble(row, velColumns[layer]);
						// Thickness of the layer above this boundary, positive when the upper
						// elevation is higher.
						elevationDiffs[layer - 1] = elevations[layer - 1] - elevations[layer];
					}
					catch (final Exception ex4)
					{
						throw wrap(ex4);
					}
				}
				for (int layer = 0; layer < layers; layer++)
				{
					double velocity = velocities[layer + 1];
					double travelTime = 0.0;
					// Sums the time already spent crossing each shallower layer, using the values
					// computed for those layers earlier in this loop, so layers must be processed
					// from the top down.
					for (int upper = 0; upper <= layer - 1; upper++)
					{
						travelTime += elevationDiffs[upper] * Math.sqrt(velocity * velocity - cosines[upper] * cosines[upper]) / (velocity * cosines[upper]);
					}
					// Keeps the remaining time at 1 ms or more, so it is never zero or negative.
					double remaining = Math.max(0.001, delayTimes[layer + 1] - travelTime);
					// Example: thickness 10, velocity 2000 and a remaining time of 0.005 s give
					// 10*2000/sqrt(100+100), about 1414.2, the value written for this layer.
					cosines[layer] = elevationDiffs[layer] * velocity / Math.sqrt(elevationDiffs[layer] * elevationDiffs[layer] + velocity * velocity * remaining * remaining);
				}
				for (int layer = 0; layer < layers; layer++)
				{
					try
					{
						table.putDouble(row, convColumns[layer], cosines[layer]);
					}
					catch (final Exception ex5)
					{
						throw wrap(ex5);
					}
				}
			}
			// flagged rows take a distance-weighted average of the unflagged rows
			int firstLayer = 0;
			// Only unflagged rows serve as sources, so the order in which flagged targets are
			// filled does not change the result.
			for (int target = firstRow; target < table.row_count(); target++)
			{
				boolean flagged;
				try
				{
					flagged = table.getBool(target, column);
				}
				catch (final Exception ex6)
				{
					throw wrap(ex6);
				}
				if (loud)
				{
					firstLayer = flagged ? 1 : 0;
					break;
				}
				if (!flagged)
				{
					continue;
				}
				double x = table.getDouble(target, xColumn);
				double y = table.getDouble(target, yColumn);
				for (int layer = 0; layer < layers; layer++)
				{
					double weightedSum = 0.0;
					// The tiny starting total avoids division by zero when no row is unflagged,
					// which leaves the target at 0.
					double weightTotal = 1.0E-20;
					for (int source = 0; source < table.row_count(); source++)
					{
						if (!table.getBool(source, column))
						{
							double dx = x - table.getDouble(source, xColumn);
							double dy = y - table.getDouble(source, yColumn);
							double value = table.getDouble(source, convColumns[layer]);
							// Weight falls with squared distance: 1 at the same point, 0.5 at
							// distance 10, and about 0.0099 at distance 100 (100/10100).
							double weight = 100.0 / (100.0 + dx * dx + dy * dy);
							weightedSum += value * weight;
							weightTotal += weight;
						}
					}
					table.putDouble(target, convColumns[layer], weightedSum / weightTotal);
				}
			}
			// firstLayer stays 0 unless the isLoud() branch above set it.
			for (int layer = firstLayer; layer < layers; layer++)
			{
				try
				{
					context.getColumnTracker().refreshColumn(table, Pecos.getConvWave_Vel(layer));
				}
				catch (final Exception ex7)
				{
					throw wrap(ex7);
				}
				if (loud)
				{
					return;
				}
			}
		}
		catch (final Exception ex8)
		{
			ExceptionMonitor.add(ex8);
		}
	}
	
	/**
	 * Runs computeConvWave on the receiver table, then on the shot table. Each call catches its
	 * own errors, so a failure on the first table still lets the second run.
	 */
	protected void computeAllTables()
	{
		try
		{
			JOptionPane.showMessageDialog(null, strings[9], "", JOptionPane.INFORMATION_MESSAGE);
			RefractionContext context = RefractionContext.getInstance();
			DelayTimeConfig config = RefractionContext.getInstance().getDelayTimeConfig();
			config.getLayerCount();
			computeConvWave(context.receiverTable());
			computeConvWave(context.shotTable());
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void onReset()
	{
	}
	
	/**
	 * Appends a result column named in the dialog. For each row it stores the time from the base
	 * elevation to the datum at the entered velocity, minus the summed time through each layer at
	 * that layer's velocity column, both in milliseconds. Example with one layer: elevations 100
	 * and 90 at 500 give 20 ms, datum 120 at 2000 gives 15 ms, and the row gets -5.
	 */
	protected void computeDelayTimes(Table_Abstract table)
	{
		boolean loud = isLoud();
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			String str = params.getEnteredName();
			double velocity = params.getSecondValue();
			double datum = params.getFirstValue();
			DelayTimeConfig config = RefractionContext.getInstance().getDelayTimeConfig();
			int layers = config.getLayerCount();
			velColumns[0] = table.column_indexOfColumn(Pecos.getColNameVel(0));
			elevColumns[0] = table.column_indexOfColumn(Pecos.getColNameElev(0));
			int column = 1;
			while (true)
			{
				if (column > layers)
				{
					column = 0;
					break;
				}
				try
				{
					velColumns[column] = table.column_indexOfColumn(Pecos.getColNameVel(column));
					elevColumns[column] = table.column_indexOfColumn(Pecos.getColNameElev(column));
					dtColumns[column] = table.column_indexOfColumn(Pecos.getConvWave_DT(column));
				}
				catch (final Exception ex)
				{
					throw wrap(ex);
				}
				column++;
				if (loud)
				{
					break;
				}
			}
			resultColumn:
			{
				try
				{
					while (column < layers)
					{
						// convColumns take the indices returned by column_append for each layer's
						// velocity name, and the row loop reads the layer velocities through them.
						convColumns[column] = table.column_append(Pecos.getConvWave_Vel(column), DataType.Double);
						column++;
						if (loud)
						{
							break resultColumn;
						}
					}
				}
				catch (final Exception ex2)
				{
					throw wrap(ex2);
				}
				column = table.column_append(str, DataType.Double);
			}
			// Unlike computeConvWave, this loop does not skip flagged rows.
			for (int row = 0; row < table.row_count(); row++)
			{
				double layerTime = 0.0;
				if (loud)
				{
					return;
				}
				for (int layer = 0; layer < layers; layer++)
				{
					double top = table.getDouble(row, elevColumns[layer]);
					double bottom = table.getDouble(row, elevColumns[layer + 1]);
					double layerVelocity = table.getDouble(row, convColumns[layer]);
					layerTime += 1000.0 * (top - bottom) / layerVelocity;
				}
				double base = table.getDouble(row, elevColumns[layers]);
				double datumTime = 1000.0 * (datum - base) / velocity;
				table.putDouble(row, column, datumTime - layerTime);
			}
			// The result column is registered with the tracker only after all rows are written.
			context.getColumnTracker().addColumn(table.name(), str, DataType.Double);
			context.getColumnTracker().refreshColumn(table, str);
		}
		catch (final Exception ex3)
		{
			ExceptionMonitor.add(ex3);
		}
	}
	
	/**
	 * Nothing is computed if the dialog was not accepted. Otherwise both tables are processed and
	 * the context is refreshed once at the end.
	 */
	protected void runComputation()
	{
		try
		{
			params = new NameEntryDialog();
			if (!params.accepted)
			{
				return;
			}
			RefractionContext context = RefractionContext.getInstance();
			computeDelayTimes(context.receiverTable());
			computeDelayTimes(context.shotTable());
			context.refresh();
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			// Items are matched by identity against the stored fields; a source that matches none
			// of them reaches the settings check and returns.
			if (e.getSource() == viewItem)
			{
				manager.showComponent(ShearAnalysisPanel.class.getName(), strings[17], strings[3], true);
				return;
			}
			if (e.getSource() == processItem)
			{
				runComputation();
				return;
			}
			if (e.getSource() == computeItem)
			{
				computeAllTables();
				return;
			}
			if (e.getSource() == runItem)
			{
				runAction();
				return;
			}
			if (e.getSource() == picksItem)
			{
				// A new picks dialog is constructed on every click, unlike the reused settings
				// dialog.
				new DelayTimeDialog2(DelayTimeMode.DelayTimeViewOwner.Picks, true);
				return;
			}
			if (e.getSource() != settingsItem)
			{
				return;
			}
			if (dialog == null)
			{
				dialog = new DelayTimeDialog3(false);
			}
			dialog.showDialog();
		}
		catch (final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public static void setQuietMode(boolean quiet)
	{
		quietMode = quiet;
	}
	
	public static boolean getQuietMode()
	{
		return quietMode;
	}
	
	public static boolean isLoud()
	{
		return getQuietMode() ? false : true;
	}
	
	/**
	 * Returns the same exception, so each throw above passes it unchanged to the enclosing catch,
	 * which reports it.
	 */
	private static Exception wrap(Exception x)
	{
		return x;
	}
}
