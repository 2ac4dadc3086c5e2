/*
 * Exports picks in two steps. The modal constructor builds one combo of trace-table columns for
 * each key of the mode plus one combo for the pick, then blocks in setVisible until OK or Cancel
 * disposes the dialog and records accepted. Afterwards submit, only when accepted, asks for a save
 * path, turns the combo choices into column indices and calls write. write walks every row of the
 * table once, in row order, and filters out unpicked rows and repeated keys as the flags request.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Writes the picks of the trace table to a text file, each line the key columns of a
 * trace (chosen by the mode) followed by its pick. The dialog asks for the columns.
 */
public class PickExportDialog extends JDialog implements ActionListener
{
	/** The keys that name a trace in the written file. */
	public enum PickMode
	{
		/**
		 * keyCount is the number of key columns in a line: FFID and CombinedLinePoint use one
		 * column, the other modes two.
		 */
		FFID(1), FFIDPointNumber(2), Coords(2), CombinedLinePoint(1), LinePoint(2);

		public final int keyCount;

		PickMode(int keyCount) { this.keyCount = keyCount; }
	}

	protected final boolean onePerKey;
	protected final PickMode mode;
	protected final boolean pickedOnly;
	protected ArrayList<JComboBox<String>> keyCombos = new ArrayList<JComboBox<String>>();
	protected JComboBox<String> pickCombo = new JComboBox<String>();
	protected JButton okButton = new JButton("OK");
	protected JButton cancelButton = new JButton("Cancel");
	/**
	 * Set only by a button; closing the window by its frame leaves it false, so submit writes
	 * nothing.
	 */
	public boolean accepted = false;

	/**
	 * @param onePerKey True to write the first trace of each key only.
	 * @param mode The key columns of a line.
	 * @param pickedOnly True to leave out the traces without a pick (a negative pick).
	 */
	public PickExportDialog(boolean onePerKey, PickMode mode, boolean pickedOnly)
	{
		// Because the dialog is modal, setVisible at the end of the constructor returns only after
		// the dialog closes, so submit can be called right after construction.
		setModal(true);
		setTitle(mode.name());
		this.onePerKey = onePerKey;
		this.mode = mode;
		this.pickedOnly = pickedOnly;
		try
		{
			ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
			// k runs one step past keyCount, and that extra pass fills pickCombo; for LinePoint,
			// rows 0 and 1 hold key combos and row 2 holds the pick.
			for (int k = 0; k <= mode.keyCount; k++)
			{
				JComboBox<String> combo = k < mode.keyCount ? new JComboBox<String>() : pickCombo;
				for (int c = 0; c < traceTable.column_count(); c++)
					combo.addItem(traceTable.column_name(c));
				if (k < mode.keyCount)
					keyCombos.add(combo);
				// Key labels are numbered from 1 after the mode name, for example "LinePoint 1"
				// and "LinePoint 2"; the last row is labelled "Pick".
				grid.addSimple(k, new JLabel(k < mode.keyCount ? mode.name() + " " + (k + 1) : "Pick"), combo);
			}
			LinearLayoutWidget buttons = layout.createHorizontal(3, null, 0);
			buttons.addStretch(10);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(layout, BorderLayout.CENTER);
			pack();
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Cancel gives false; both buttons close the dialog, which releases the blocked
		// constructor.
		accepted = e.getSource() == okButton;
		dispose();
	}

	/** Asks for the file and writes the picks, when the dialog was accepted. */
	public void submit()
	{
		try
		{
			if (!accepted) return;
			String path = Tools_Chooser.getSaveFileName();
			if (path == null) return;
			ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			// The combos list the columns in table order, so a selected index is the column
			// number; a table with no columns gives -1.
			int[] keys = new int[keyCombos.size()];
			for (int k = 0; k < keys.length; k++)
				keys[k] = keyCombos.get(k).getSelectedIndex();
			write(traceTable, keys, pickCombo.getSelectedIndex(), path);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Writes a line per trace: the key columns and the pick column, separated by blanks. */
	protected void write(ITraceTable traceTable, int[] keys, int pick, String path) throws Exception
	{
		HashSet<String> written = new HashSet<String>();
		// try-with-resources closes the writer even when a read throws part way, leaving the lines
		// written so far in the file.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(path)))
		{
			for (long row = 0; row < traceTable.rowCount(); row++)
			{
				// A pick below zero counts as no pick, so a pick of exactly 0 is still written.
				if (pickedOnly && traceTable.getFloat(row, pick) < 0) continue;
				StringBuilder line = new StringBuilder();
				for (int key : keys)
					line.append(traceTable.getString(row, key)).append(' ');
				// The key text, trailing blank included, is the duplicate test, so the first trace
				// of each key wins. The test runs after the pick filter, so an unpicked first
				// trace does not block a later picked one.
				if (onePerKey && !written.add(line.toString())) continue;
				writer.write(line.append(traceTable.getString(row, pick)).toString());
				writer.newLine();
			}
		}
	}
}
