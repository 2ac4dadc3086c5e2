/*
 * Builds a Swing panel that counts, per cell of the shared interpolation grid, how many
 * trace-table rows fall in each cell. The run button calls computeCoverage, which takes the grid
 * from the refraction context, reads the offset range and quality filter from the fields, and
 * scans the trace table synchronously with an inner scanner that increments cells. The widget is
 * the scan's progress monitor. Listeners are notified when a scan ends or the enable box is
 * toggled, and getModel exposes the grid only while that box is checked.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class CoverageWidget extends LinearLayoutWidget  implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor
{
	///////////////////////////   Radio Signaling   /////////////////////////

	protected GenericObjectListener listeners = new GenericObjectListener();
	public GenericObjectListener getListeners() {return listeners;}

	///////////////////////////   Widgets   /////////////////////////

	protected JCheckBox enableCheck;
	protected JTextField minOffsetField;
	protected JTextField maxOffsetField;
	protected JCheckBox qualityFilterCheck;
	protected JProgressBar progressBar;	// between 0 and 1000
	protected JButton runButton;

	///////////////////////////   Model   /////////////////////////

	protected InterpolationGrid model;

	///////////////////////////   Labels   /////////////////////////

	private static final String[] labels;

	static {
		// Decodes the labels from two encoded blocks of length-prefixed chunks
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] blocks = { "", "" };
		// Gives the length of each block's first chunk; each later chunk's length is read from the
		// character right after the previous chunk.
		char[] firstLengths = { '\u0010', '\n' };
		int[] blockKeys = { 16, 105 };
		for (int block = 0; block < blocks.length; block++) {
			String source = blocks[block];
			char chunkLength = firstLengths[block];
			// Starts at -1 because the loop increments before slicing, so after a chunk the
			// increment steps past its length character: a 3-char chunk at 0..2 puts the next
			// length at 3 and the next chunk at 4.
			int position = -1;
			while (!source.isEmpty()) {
				position++;
				char[] chars = source.substring(position, position + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int cycleKey;
					switch (i % 7) {
						case 0: cycleKey = 43; break;
						case 1: cycleKey = 78; break;
						case 2: cycleKey = 35; break;
						case 3: cycleKey = 34; break;
						case 4: cycleKey = 6; break;
						case 5: cycleKey = 5; break;
						default: cycleKey = 108; break;
					}
					// Each character is XORed with the block key combined with one of seven keys
					// chosen by its index modulo 7.
					chars[i] = (char) (chars[i] ^ (blockKeys[block] ^ cycleKey));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position >= source.length()) break;
				chunkLength = source.charAt(position);
			}
		}
		labels = decoded;
	}

	///////////////////////////   Main Widget   /////////////////////////

	public CoverageWidget()
	{
		super (LinearLayoutWidget.Direction.Vertical, 0, null); 
		enableCheck = new JCheckBox (labels[2]);
		minOffsetField = new JTextField (""); 
		maxOffsetField = new JTextField (labels[1]);
		qualityFilterCheck = new JCheckBox (labels[5]);
		progressBar = new JProgressBar();
		try
		{
			addComponent (enableCheck, 0);
			enableCheck.addActionListener (this);
			{
				GridLayoutWidget grid1 = 	createGridLayoutWidget (0, 0);
				grid1.addSimple(0, new JLabel(labels[3]), minOffsetField);
				grid1.addSimple(1, new JLabel(labels[4]), maxOffsetField);
				grid1.addSimple(2, new JLabel(" "), qualityFilterCheck);
			}
			runButton = createButton (labels[0], this, 0);
			addComponent(progressBar, 0);
			// The 0–1000 range matches the tenfold scaling in setPercentDone.
			progressBar.setMaximum(1000);
			progressBar.setMinimum (0);
			addStretch (10);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	///////////////////////////   Progress Bar   /////////////////////////

	@Override
	public void setPercentDone(double percent) {
		// Converts a percentage to a number between 0 and 1000
		try {
			if (progressBar != null) {
				// Scales a 0–100 percentage to the bar's range, e.g. 42.5 becomes 425.
				progressBar.setValue((int) (10.0 * percent));
				// The scan runs inside the button handler, so the bar is painted immediately
				// rather than waiting for a repaint.
				progressBar.paintImmediately(0,0, 777, 33);
			}
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	public void setMessage(String value) {}


	///////////////////////////   Get Model   /////////////////////////

	public InterpolationGrid getModel() {
		try {
			// With the box unchecked, callers get null even if a grid was computed.
			if (!enableCheck.isSelected()) return null;
			return model;
		}
		catch (Exception e) {ExceptionMonitor.add(e); return null;}
	}

	///////////////////////////   Compute Coverage   /////////////////////////

	protected void computeCoverage()
	{
		try {
			model = RefractionContext.getInstance().getInterpolationGrid();
			// Checks the box so getModel exposes the grid this scan fills.
			enableCheck.setSelected (true);
			double min = Tools_Widget.extractDouble(minOffsetField, 0, 0, 100000);
			// The bounds passed for max are built from min, from min + 1 to min + 100000.
			double max = Tools_Widget.extractDouble(maxOffsetField, 30000, min + 1, min + 100000);
			CoverageTraceTable table = new CoverageTraceTable(min, max, qualityFilterCheck.isSelected(), model);
			ITraceTable dfsTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			// Blocks until every row is processed, with this widget receiving progress calls.
			table.scan(dfsTable, this);
			progressBar.setValue(0);
			// Notifies listeners only after the scan, so they see the filled grid.
			listeners.broadcast(this, null);
		}
		catch (Exception e) {ExceptionMonitor.add(e); }
	}

	
	///////////////////////////   Listeners   /////////////////////////

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		try {
			if (ev.getSource() == runButton) {
				computeCoverage();				
			}
			else 
			if (ev.getSource() == enableCheck) {
				listeners.broadcast(this, null);
			}
		}
		catch (Exception e) {ExceptionMonitor.add(e); }
	}

	/**
	 * Incoming generic events are ignored.
	 */
	public void handleGenericObjectListener(Object source, Object value) {	}

	///////////////////////////   Trace Table Worker   /////////////////////////

	protected class CoverageTraceTable  extends TraceTableScanner
	{
		protected double minOffset;
		protected double maxOffset;
		protected InterpolationGrid model;
		protected boolean filterByQuality;

		public CoverageTraceTable (double min, double max, boolean filter, InterpolationGrid model)
		{
			try {
				minOffset = min;
				maxOffset = max;
				this.model = model;
				this.filterByQuality = filter;
			}
			catch (Exception e) {ExceptionMonitor.add(e);}
		}

		@Override
		public void processRow() throws Exception
		{
			try {
				// The offset window is half-open: with 0 and 30000, a distance of exactly 30000 is
				// skipped.
				if (distance < minOffset || distance >= maxOffset) return;
				// Rows with amplitude below 1 are dropped only when the quality box was checked.
				if (filterByQuality && amplitude < 1) return;
				// The inline and crossline indices are read only after this call places the row's
				// midpoint on the grid.
				model.setWorldLocation(midX, midY);
				float[][] grid = model.getValues();
				int inline = model.inlineIndex;
				int xline = model.crosslineIndex;
				// Midpoints outside the grid are discarded so the array is never indexed out of
				// bounds.
				if (inline < 0) return;
				if (inline >= model.numInline()) return;
				if (xline < 0) return;
				if (xline >= model.numCrossline()) return;
				// Each accepted row adds one to its cell, on top of the grid's current values.
				grid[inline][xline] = grid[inline][xline] + 1;
			}
			catch (Exception e) {ExceptionMonitor.add(e);}
		}

		@Override
		public void onComplete() throws Exception {}
	};




}
