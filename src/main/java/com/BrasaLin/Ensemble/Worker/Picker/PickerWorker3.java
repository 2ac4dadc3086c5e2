/*
 * Builds a Swing editor for a picking step and, when run, adds a pick column to an ensemble,
 * optionally adding an offset column and filtering the ensemble to a min/max range first.
 * editorWidget builds the layout once and keeps it in layout, and refreshColumns fills the column
 * combo from the refraction context's trace table. Widget events pass through actionPerformed,
 * itemStateChanged and handleParameterWidgetChanged into saveWidgetValues, which writes the
 * inherited parameters store and can broadcast. The updating flag blocks saves while the combo is
 * being refilled. work keeps the ensemble it processed, and output(0) returns it.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PickingModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Worker that adds a pick column to the traces of an ensemble and registers
 * it for pick plotting.
 */
public class PickerWorker3 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener,
		ItemListener, GenericObjectListener.Listener {
	/**
	 * outputsComplete becomes true only at the end of a successful work call; the other two flags
	 * are set in the constructor.
	 */
	protected boolean hasDescription, outputsComplete, producesOutput;
	protected String pickColumnName;
	/**
	 * filterEnabled decides whether work reads the filter parameters and filters the ensemble at
	 * all.
	 */
	protected static class Options { public boolean filterEnabled = true; }
	protected Options options = new Options();
	/**
	 * Last ensemble handed to work; it stays null until work reaches its assignment, and
	 * outputValid(0) reports on it.
	 */
	protected com.SoldeBex.Ensemble.Ensemble ensemble = null;
	protected float[] values = null;
	protected LinearLayoutWidget layout;
	protected JComboBox columnCombo;
	protected ArrayList<String> columnNames;
	protected JTextField valueField;
	protected com.BrasaLin.Windows.Refraction.Picking.RefractionModeComboBox pickSelector;
	protected JButton refreshButton;
	protected JCheckBox stepCheck;
	protected JComboBox<String> stepCombo;
	protected JCheckBox offsetCheck;
	protected JTextField offsetField;
	protected JButton plotButton;
	protected JCheckBox visibleCheck;
	protected JCheckBox filterCheck;
	protected JTextField minField;
	protected JTextField maxField;
	/**
	 * True while refreshColumns repopulates the combo, so listener callbacks fired by
	 * removeAllItems, addItem and setSelectedIndex return early instead of saving a half-filled
	 * selection.
	 */
	protected boolean updating = false;
	protected String displayName;

	public PickerWorker3() {
		displayName = strings[46];

		// Exceptions are recorded rather than thrown, so construction always completes.
		try {
			hasDescription = true;
			category = strings[22];
			category = strings[5];
			name = strings[19];
			producesOutput = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return strings[48];
	}

	public void handleParameterWidgetChanged(Object object) {
		try {
			// Saves and broadcasts, the same path as any other widget change.
			this.saveWidgetValues(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			// Before editorWidget has run, no widgets exist to read from, so there is nothing to
			// save.
			if (layout == null)
				return;
			// Passing false stores the values without broadcasting a change.
			saveWidgetValues(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		// The status from PickerWorker5 only influences the plot button caption chosen further
		// down.
		String m_str = PickerWorker5.getStatus();

		try {
			// The editor is built once; later calls return the cached layout, and a build failure
			// is recorded and rethrown.
			if (layout == null) {
				com.BrasaLin.Refraction.RefractionContext rc = com.BrasaLin.Refraction.RefractionContext
						.getInstance();
				boolean refractionPlot = rc.isRefractionPlot();
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// created but never added to the layout
				JLabel notes = new JLabel(strings[33]);
				notes.setBorder(BorderFactory.createRaisedBevelBorder());

				columnCombo = new JComboBox();
				// The listener is attached before refreshColumns fills the combo; the updating
				// flag keeps those fills from triggering saves.
				this.columnCombo.addItemListener(this);

				double valueDefault = 0;
				valueDefault = parameters.double_get(strings[4], valueDefault);
				valueField = new JTextField(Double.toString(valueDefault));
				this.valueField.addActionListener(this);

				pickSelector = new com.BrasaLin.Windows.Refraction.Picking.RefractionModeComboBox();
				pickSelector.getListener().addListener(this);

				boolean use_step = false;
				stepCheck = new JCheckBox(strings[54]);
				this.stepCheck.addActionListener(this);

				stepCombo = new JComboBox<String>();
				stepCombo.addItem(strings[12]);
				steps: {
					for (int i = 1; i < 10; ++i) {
						stepCombo.addItem(String.format(strings[44], i));
					}
					// Stored step index is clamped to 0..6 even though the combo holds ten entries
					// (one plus nine formatted ones); a stored 8 selects index 6, a stored -3
					// selects index 0.
					int step_i = parameters.int_get(strings[41], 0);
					step_i = Math.max(step_i, 0);
					step_i = Math.min(step_i, 6);
					// The selection is set before the item listener is attached, so this initial
					// choice does not call itemStateChanged.
					stepCombo.setSelectedIndex(step_i);
					this.stepCombo.addItemListener(this);
				}
				use_step = parameters.bool_get(strings[14], false);
				// setSelected does not fire an ActionEvent, so the action listener added above is
				// not triggered by restoring the stored state.
				stepCheck.setSelected(use_step);

				offsetCheck = new JCheckBox(strings[7]);
				this.offsetCheck.addActionListener(this);
				boolean use_offset = false;
				use_offset = parameters.bool_get(strings[20], use_offset);
				offsetCheck.setSelected(use_offset);

				String offsetStr = strings[18];
				offsetField = new JTextField();
				this.offsetField.addActionListener(this);
				offsetField.setText(offsetStr);
				// The field keeps its default text unless an offset was stored; a stored 250 is
				// then shown as "250.0" via Double.toString.
				if (parameters.double_exists(strings[30]))
				{
					double offset = 100.0;
					offset = parameters.double_get(strings[30], offset);
					offsetStr = Double.toString(offset);
					offsetField.setText(offsetStr);
				}

				// A three-column grid: row 0 holds the column label, the combo and the refresh
				// button in column 2, and the i_row++ inside createButton moves on to row 1 for
				// the pick selector, then row 2 for the value field.
				GridLayoutWidget glw = layout.createGridLayoutWidget(3, 0);
				int i_row = 0;
				glw.addSimple(i_row, new JLabel(strings[25]), columnCombo);
				refreshButton = glw.createButton(strings[21], this, i_row++, 2);
				glw.addSimple(i_row++, new JLabel(strings[6]), pickSelector);
				glw.addSimple(i_row++, new JLabel(strings[3]), valueField);

				boolean visible = true;
				visible = parameters.bool_get(strings[2], visible);
				this.visibleCheck = new JCheckBox(strings[47]);
				layout.addComponent(visibleCheck, 0);
				visibleCheck.setSelected(visible);
				visibleCheck.addActionListener(this);

				layout.addHorzPair(stepCheck, 0, stepCombo, 10);
				// Enabled states mirror their checkboxes here, and saveWidgetValues reapplies them
				// after every change.
				stepCombo.setEnabled(stepCheck.isSelected());

				layout.addHorzPair(offsetCheck, 0, offsetField, 10);
				offsetField.setEditable(offsetCheck.isSelected());
				offsetField.setEnabled(offsetCheck.isSelected());

				layout.createGapLabel(20);
				glw = layout.createGridLayoutWidget(0, strings[27], 0);
				i_row = 0;

				filterCheck = new JCheckBox(strings[0]);
				boolean filter_on = false;
				filter_on = parameters.bool_get(strings[23], filter_on);
				filterCheck.setSelected(filter_on);
				glw.addComponent(filterCheck, i_row++, 1, 1.0, 10);

				String minValue = "";
				minValue = parameters.string_get(strings[28], minValue);
				String maxValue = strings[15];
				maxValue = parameters.string_get(strings[24], maxValue);
				minField = new JTextField(minValue);
				maxField = new JTextField(maxValue);
				glw.addSimple(i_row++, new JLabel(strings[9]), minField);
				glw.addSimple(i_row++, new JLabel(strings[37]), maxField);

				// Caption choice: a refraction plot with a null status gets strings[10]; a
				// refraction plot with a status, or no refraction plot, gets strings[17].
				String description = "";
				if (refractionPlot) {
					description = strings[10];
					if (m_str != null)
						description = strings[17];
				} else
					description = strings[17];

				plotButton = layout.createButton(description, this, 0);

				layout.addStretch(10);

				// Shrinks every font in the layout by two points, applied to all components added
				// so far.
				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

				// Called last because it needs columnCombo to exist and fills it from the trace
				// table.
				refreshColumns();
			}
			return layout;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Refresh the column selection combobox.
	 */
	protected void refreshColumns() {
		try {
			updating = true;

			// The stored name is matched case-insensitively; if several match, the last one wins,
			// and if none match, index 0 is selected.
			String columnName = parameters.string_get(strings[13], strings[26]);
			com.BrasaLin.Refraction.RefractionContext rc = com.BrasaLin.Refraction.RefractionContext
					.getInstance();
			columnNames = rc.getTraceTableWrapper().traceTable().columns(strings[32]);

			columnCombo.removeAllItems();

			int j = 0;
			int selected_col = 0;
			fill: {
				for (String name : columnNames) {
					columnCombo.addItem(name);

					if (name.equalsIgnoreCase(columnName))
						selected_col = j;

					++j;
				}
				// With an empty column list, index 0 is out of range and JComboBox throws
				// IllegalArgumentException, which is caught and recorded below.
				columnCombo.setSelectedIndex(selected_col);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// Reset outside the try, so the flag clears even when filling failed.
		updating = false;
	}

	public void handleGenericObjectListener(Object source, Object data) {
		try {
			// Only changes from the pick-mode selector are acted on.
			if (source != pickSelector)
				return;

			// A broadcast is sent only when the picking model asks for replotting on every change.
			if (PickingModel.getInstance().plotOnChange) {
				super.broadcast(this, strings[35]);
				return;
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Flags the parameters for a reload.
	 */
	public void requestReload() {
		try {
			parameters.bool_put(strings[1], true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Get values from the GUI elements and place into parameters.
	 */
	protected void saveWidgetValues(boolean broadcast) {
		try {
			if (layout == null)
				return;
			// An empty combo gives a null selection, so toString throws and nothing after this
			// line is stored; the outer catch records it.
			String columnName = this.columnCombo.getSelectedItem().toString();
			parameters.string_put(strings[42], columnName);

			double valueDefault = 0;
			// The value text is read through Tools_Widget.extractDouble with fallback 0 and bounds
			// ±200000.
			valueDefault = Tools_Widget.extractDouble(valueField, valueDefault, -200000.0, 200000.0);
			parameters.double_put(strings[16], valueDefault);

			parameters.bool_put(strings[50], visibleCheck.isSelected());
			parameters.bool_put(strings[29], stepCheck.isSelected());
			parameters.int_put(strings[31], stepCombo.getSelectedIndex());
			stepCombo.setEnabled(stepCheck.isSelected());

			double offsetDefault = 100.0;
			offsetDefault = Tools_Widget.extractDouble(offsetField, offsetDefault, 0.0, 200000.0);
			// Failures in this block are rethrown unchanged and land in the outer catch, which
			// records them.
			try {
				parameters.bool_put(strings[51], offsetCheck.isSelected());
				parameters.double_put(strings[52], offsetDefault);
				offsetField.setEditable(offsetCheck.isSelected());
				offsetField.setEnabled(offsetCheck.isSelected());

				parameters.bool_put(strings[38], filterCheck.isSelected());
				double minValue = 0;
				double maxValue = 0;
				minValue = Tools_Widget.extractDouble(minField, minValue, 0.0, 1000000.0);
				maxValue = Tools_Widget.extractDouble(maxField, maxValue, 0.0, 1000000.0);
				parameters.double_put(strings[8], minValue);
				parameters.double_put(strings[49], maxValue);

				// Only event-driven saves broadcast; getParametersFromWidget passes false.
				if (broadcast)
					super.broadcast(this, strings[39]);

			} catch (Exception e1) {
				throw asException(e1);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getColumnName() {
		try {
			// Returns the stored column name or its default; on any exception the empty string is
			// returned instead.
			return parameters.string_get(strings[13], strings[34]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if (updating)
				return;
			this.saveWidgetValues(true);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (updating)
				return;

			// The refresh button reloads the column list without saving, and the plot button
			// broadcasts without saving; any other action source saves and broadcasts.
			if (e.getSource() == refreshButton) {
				refreshColumns();
				return;
			}
			if (plotButton == e.getSource()) {
				super.broadcast(this, strings[53]);
				return;
			}

			this.saveWidgetValues(true);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void work(com.SoldeBex.Ensemble.Ensemble ensemble) throws Exception {
		try {
			boolean filter_on = false;
			double minValue = 0;
			double maxValue = 100000;
			// When filtering is disabled in options, no filter parameters are read and the
			// ensemble is left unfiltered.
			if (options.filterEnabled) {
				filter_on = parameters.bool_get(strings[23], filter_on);
				minValue = parameters.double_get(strings[28], minValue);
				maxValue = parameters.double_get(strings[24], 0.0);

				try {
					if (filter_on)
						ensemble.filter(strings[36], strings[43], minValue, maxValue);

				} catch (Exception e) {
					throw asException(e);
				}
			}

			com.BrasaLin.Refraction.RefractionContext rc = com.BrasaLin.Refraction.RefractionContext
					.getInstance();
			boolean refractionPlot = rc.isRefractionPlot();

			// Assigned only after filtering succeeds; if the filter throws, the field keeps the
			// previous ensemble and the catch below marks the worker invalid.
			this.ensemble = ensemble;
			double value = 0;
			value = parameters.double_get(strings[4], value);
			String columnName = parameters.string_get(strings[13], strings[26]);
			parameters.bool_get(strings[40], false);
			boolean useStep = false;
			useStep = parameters.bool_get(strings[14], useStep);
			int stepi = 0;
			stepi = parameters.int_get(strings[41], stepi);
			boolean visible = true;
			visible = parameters.bool_get(strings[2], visible);

			com.BrasaLin.Refraction.PeakType peakType = PickingModel.getInstance().getPeakType();
			// The pick value is narrowed to float before the column is added, together with the
			// step settings and visibility.
			com.BrasaLin.Ensemble.ColumnAdder.addPickColumn(ensemble, columnName, peakType, (float) value,
					useStep, stepi, visible);

			// See if we need to add an offset column
			boolean doOffset = false;
			doOffset = parameters.bool_get(strings[20], doOffset);
			// The offset column is added only when its checkbox state was stored as true, using
			// the stored offset or 100.0.
			if (doOffset) {
				double offset = 100.0;
				offset = parameters.double_get(strings[30], offset);
				com.BrasaLin.Ensemble.ColumnAdder.addOffsetColumn(ensemble, columnName, (float) value,
						(float) offset);
			}

			try {
				this.ensemble.pickPlotData().addRequiredPick(columnName);

				// Outside a refraction plot, the pick column is also given a red filled-oval style
				// of size 9.
				if (!refractionPlot) {
					this.ensemble.pickPlotData().add(columnName, Color.red, 9, Java2D_PointSymbol.FilledOval);
				}

			} catch (Exception e) {
				throw asException(e);
			}

			// Reached only when every step succeeded, so these two fields describe the last
			// complete run.
			outputsComplete = true;

			pickColumnName = columnName;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// Errors are recorded and exposed through valid and errorMessage rather than thrown to
			// the caller.
			valid = false;
			errorMessage = e.getMessage();
		}
	}

	/**
	 * Exactly one output, index 0.
	 */
	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int i) throws Exception {
		try {
			if (i == 0)
				return ensemble != null;
			return false;
		} catch (Exception e) {
			throw asException(e);
		}
	}

	public String outputName(int i) throws Exception {
		// Index 0 gets its own label; every other index falls through to a second label.
		try {
			if (i == 0)
				return strings[45];
		} catch (Exception e) {
			throw asException(e);
		}
		return strings[11];
	}

	@Override
	public com.SoldeBex.Ensemble.Ensemble output(int i) throws Exception {
		try {
			// Index 0 returns the ensemble kept by work; other indices return null.
			if (i == 0)
				return ensemble;
			return null;
		} catch (Exception e) {
			throw asException(e);
		}
	}

	/**
	 * Has an empty body.
	 */
	public void reloadEditorWidgetFromParams() {
	}

	/**
	 * Returns the given exception unchanged.
	 */
	private static Exception asException(Exception e) {
		return e;
	}

	/**
	 * Table of 55 texts used for labels, parameter keys and names, indexed by position and shared
	 * by all instances.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[55];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0013';
		int pos = -1;
		int key = 95;
		boolean secondBlock = false;
		while (!data.isEmpty()) {
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 80;
					break;
				case 3:
					mask = 116;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 15;
					break;
				default:
					mask = 33;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock)
				break;

			// switch to the second encoded block
			data = "";
			dataLength = "".length();
			chunkLength = '\u0012';
			pos = -1;
			key = 96;
			secondBlock = true;
		}
		// The table is assigned once, when the class loads.
		strings = decoded;
	}
}
