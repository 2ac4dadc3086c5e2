package com.BrasaLin.Windows.Refraction.Picking;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class TracePickingWidget extends com.SoldeBex.Windows.Shared.LinearLayoutWidget implements ActionListener, ListSelectionListener, com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor
{
	
	//variable holders
	protected WindowTableModel model = new WindowTableModel();
	protected JTextField windowSizeField;
	protected JCheckBox offsetCheckBox;
	protected JButton computeButton;
	protected JProgressBar progressBar;
	protected JButton nextButton;
	protected JButton previousButton;
	protected boolean suppressEvents;
	protected boolean broadcastOnSelect;
	protected com.BrasaLin.Windows.Shared.TableScrollPane table;
	//
	protected com.SoldeBex.Ensemble.Ensemble ensemble;
	protected com.SoldeBex.Shared.GenericObjectListener listener;
	private static final String[] labels;
	
	// decode the packed widget labels
	static
	{	String[] decoded = new String[13]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0004';
		int position = -1;
		if (packed.isEmpty()) { labels = decoded; } else outer: while (true)
		{	int key = 106;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int pass = -1;
			while (true)
			{	int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{	if (charCount <= index)
					{	String value = new String(chars).intern();
						switch (currentPass)
						{	case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength)
								{	chunkLength = packed.charAt(position);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength)
								{	chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u000f';
								position = -1;
								break;
						}
						key = 24;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					char c = chars[index];
					int mask;
					switch (index % 7)
					{	case 0:
							mask = 105;
							break;
						case 1:
							mask = 40;
							break;
						case 2:
							mask = 127;
							break;
						case 3:
							mask = 22;
							break;
						case 4:
							mask = 75;
							break;
						case 5:
							mask = 21;
							break;
						default:
							mask = 37;
							break;
					}
					chars[index] = (char) (c ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	public com.SoldeBex.Ensemble.Ensemble getEnsemble() { return this.ensemble; }
	public com.SoldeBex.Shared.GenericObjectListener getListener() { return this.listener; }
	
	
	/**
	 * Initialize the Pick Window table
	 */
	public TracePickingWidget(boolean showNavigation, boolean broadcast)
	{	super(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 0,null);
		//init
		//
		this.windowSizeField = new JTextField(TracePickingWidget.labels[1]);
		this.offsetCheckBox = new JCheckBox(TracePickingWidget.labels[10]);
		this.computeButton = new JButton(TracePickingWidget.labels[11]);
		this.progressBar = new JProgressBar();
		this.nextButton = new JButton(TracePickingWidget.labels[0]);
		this.previousButton = new JButton(TracePickingWidget.labels[6]);
		this.suppressEvents = true;
		this.broadcastOnSelect = false;
		this.table = new com.BrasaLin.Windows.Shared.TableScrollPane();
		this.ensemble = new com.SoldeBex.Ensemble.Ensemble();
		this.listener = new com.SoldeBex.Shared.GenericObjectListener();
		try
		{	this.broadcastOnSelect = broadcast;
			//first row
			com.SoldeBex.Windows.Shared.GridLayoutWidget lrg = this.createGridLayoutWidget(0, TracePickingWidget.labels[9], 0);
			int c = 0;
			lrg.addSimple(c++, new JLabel(TracePickingWidget.labels[5]), this.windowSizeField);
			lrg.addSimple(c++, this.offsetCheckBox, new JLabel(TracePickingWidget.labels[4]));
			lrg.addSimple(c++, this.computeButton, this.progressBar);
			this.progressBar.setMaximum(100);
			//2nd row
			if (showNavigation)
			{	lrg = this.createGridLayoutWidget(0, TracePickingWidget.labels[3], 0);
				c = 0;
				lrg.addSimple(c++, this.previousButton, this.nextButton);
				//events
				this.nextButton.addActionListener(this);
				this.previousButton.addActionListener(this);
			}//end if
			this.computeButton.addActionListener(this);
			//table
			this.table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.table.getTable().getSelectionModel().addListSelectionListener(this);
			this.table.getTable().setModel(this.model);
			this.addComponent(this.table, 10);
			//font sizes
			com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		}
		catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Table selection changed: broadcast or apply the selected window.
	 * @param e
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{	try
		{	if (this.suppressEvents) return;
			if (e.getSource() == this.table.getTable().getSelectionModel())
			{	if (this.suppressEvents) return;
				//apply
				if (this.broadcastOnSelect) this.listener.broadcast(this, null);
				else this.applySelection();
			}//end if
		}
		catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Load the traces of the selected window into the own ensemble.
	 */
	public void applySelection()
	{	try
		{	if (this.broadcastOnSelect) return;
			this.selectTraces(this.ensemble, true);
		}
		catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Fill the ensemble with the traces of the selected window.
	 * @param ensemble
	 * @param broadcast
	 */
	public void selectTraces(com.SoldeBex.Ensemble.Ensemble ensemble, boolean broadcast)
	{	try
		{	int row = this.table.getTable().getSelectedRow();
			int count = this.model.scanner.windows.size();
			ensemble.clearTraces(false);
			if ((row < 0) || (row >= count)) return;
			PickWindow window = this.model.scanner.windows.get(row);
			com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
			context.ensemble_Indices(ensemble, window.indices, window.count, true);
			ensemble.sortInt(0, TracePickingWidget.labels[12], TracePickingWidget.labels[8], TracePickingWidget.labels[2], TracePickingWidget.labels[7]);
			if (broadcast) this.listener.broadcast(this, null);
		}
		catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Show the scan progress.
	 * @param percent
	 */
	@Override
	public void setPercentDone(double percent)
	{	try
		{	this.progressBar.setValue((int)percent);
			this.progressBar.paintImmediately(0, 0, 600, 30);
		}
		catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
	}
	public void setMessage(String message) { }
	
	
	/**
	 * Scan the table for traces inside of each window. Refresh the table to show the number of traces in each window.
	 * The check box gives the negative offsets their own selectable windows.
	 */
	public void compute()
	{	try
		{	this.suppressEvents = true;
			int size = com.SoldeBex.Tools.Tools_Widget.extractInteger(this.windowSizeField, 50, 1, 5000);
			this.model.scanner.negativeOffsets = this.offsetCheckBox.isSelected();
			this.model.scanner.scan(this, size);
			this.progressBar.setValue(0);
			this.model.fireTableStructureChanged();
			//select first row
			this.progressBar.setValue(0);
			this.model.fireTableStructureChanged();
			this.table.getTable().setRowSelectionInterval(0, 0);
			this.suppressEvents = false;
			this.applySelection();
		}
		catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Move the selection one row down.
	 */
	public void selectNext(boolean broadcast)
	{	try
		{	int count = this.model.scanner.windows.size();
			if (count < 1) return;
			int row = this.table.getTable().getSelectedRow();
			if (row >= (count-1)) return;
			this.suppressEvents = true;
			this.table.getTable().setRowSelectionInterval(row+1, row+1);
			this.suppressEvents = false;
			//
			if (broadcast) this.applySelection();
		}
		catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Move the selection one row up.
	 */
	public void selectPrevious(boolean broadcast)
	{	try
		{	int count = this.model.scanner.windows.size();
			if (count < 1) return;
			int row = this.table.getTable().getSelectedRow();
			if (row < 1) return;
			this.suppressEvents = true;
			this.table.getTable().setRowSelectionInterval(row-1, row-1);
			this.suppressEvents = false;
			//
			if (broadcast) this.applySelection();
		}
		catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Button click events.
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{	try
		{	if (e.getSource() == this.computeButton) this.compute();
			else if (e.getSource() == this.previousButton) this.selectPrevious(true);
			else if (e.getSource() == this.nextButton) this.selectNext(true);
		}
		catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
	}
	
	
	// ==================================================================================================================
	// ================================================ inner classes ===================================================
	// ==================================================================================================================
	
	
	/**
	 * Pick window information class (sub-class).
	 */
	protected class PickWindow
	{	public int direction = 1;
		public int count = 0;
		public long indices[];
		public double start;
		public double end;
	}//end of inner class
	
	
	/**
	 * Extend the trace table scanner class. Process all the traces in the table for pick windows.
	 * Also used to populate the pick window array.
	 */
	protected class WindowScanner extends com.BrasaLin.Data.TraceTable.TraceTableScanner
	{
		//variables
		protected double windowLength = 100.0;
		public boolean negativeOffsets = false;
		public ArrayList<PickWindow> windows = new ArrayList<PickWindow>();
		//
		protected int phase = 0;
		protected double shotCoords[];
		protected double receiverCoords[];
		protected double span;
		//
		private static final String[] labels;
		
		// decode the packed column names
		static
		{	String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\b';
			int position = -1;
			if (packed.isEmpty()) { labels = decoded; } else outer: while (true)
			{	position++;
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				int charCount = chars.length;
				int key = 36;
				int index = 0;
				while (true)
				{	if (charCount <= index)
					{	String value = new String(chars).intern();
						decoded[count++] = value;
						if ((position += chunkLength) < packedLength)
						{	chunkLength = packed.charAt(position);
							break;
						}
						labels = decoded;
						break outer;
					}
					char c = chars[index];
					int mask;
					switch (index % 7)
					{	case 0:
							mask = 97;
							break;
						case 1:
							mask = 110;
							break;
						case 2:
							mask = 36;
							break;
						case 3:
							mask = 32;
							break;
						case 4:
							mask = 42;
							break;
						case 5:
							mask = 52;
							break;
						default:
							mask = 81;
							break;
					}
					chars[index] = (char) (c ^ (key ^ mask));
					index++;
				}
			}
		}
		//
		
		
		/**
		 * Provide a location projection along the line. Return an array of values.
		 * @param gyrationAngle
		 * @param table
		 * @return the projected values, or null on error
		 */
		protected double[] projectOffsets(double gyrationAngle, com.SoldeBex.Data.Table_Abstract table)
		{	try
			{	int count = table.row_count();
				double values[] = new double[count];
				//
				int cX = table.column_indexOfColumn(WindowScanner.labels[1]);
				int cY = table.column_indexOfColumn(WindowScanner.labels[0]);
				for(int r=0; r<count; r++)
				{	double x = table.getDouble(r, cX);
					double y = table.getDouble(r, cY);
					//offset
					values[r] = x*Math.cos(gyrationAngle) + y*Math.sin(gyrationAngle);
				}//end for trace
				return values;
			}
			catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
			return null;
		}//end of method

		
		/**
		 * Scan all the traces in the table. Add a line item (PickWindow) for each distance division.
		 * @param monitor
		 * @param windowSize
		 */
		public void scan(com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor monitor, double windowSize)
		{	try
			{	this.windows.clear();
				this.windowLength = Math.max(10.0, windowSize);
				//get context
				com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
				com.SoldeBex.Data.TraceTable.Huge.ITraceTable table = context.getTraceTableWrapper().traceTable();
				//determine shot and receiver distance
				double gyrationAngle = com.BrasaLin.Refraction.AngleTools.computeInlineAngle(context.shotTable(), context.receiverTable());
				this.shotCoords = this.projectOffsets(gyrationAngle, context.shotTable());
				this.receiverCoords = this.projectOffsets(gyrationAngle, context.receiverTable());
				//scan
				this.phase = 0;
				this.span = 0;
				this.scan(table, monitor);
				
				//create window array items
				this.phase++;
				this.span += this.windowLength;
				int count = (int)(this.span / this.windowLength);
				for(int w=0; w<count; w++)
				{	PickWindow window = new PickWindow();
					window.start = (w * this.windowLength);
					window.end = (w * this.windowLength) + this.windowLength;
					this.windows.add(window);
					if (this.negativeOffsets)
					{	window = new PickWindow();
						window.direction = -1;
						window.start = (w * this.windowLength);
						window.end = (w * this.windowLength) + this.windowLength;
						this.windows.add(window);
					}//end if
				}//end for w
				//get counts
				this.phase = 1;
				this.scan(table, monitor);
				for(PickWindow window : this.windows)
				{	if (window.count > 0) window.indices = new long[ window.count ];
					window.count = 0;
				}//end for w
				
				//get indices
				this.phase = 2;
				this.scan(table, monitor);
			}
			catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
		}//end of method
		
		
		/**
		 * Process the row. Determine the distance, then update the window observation/access count and list of indices.
		 * @throws Exception
		 */
		@Override
		public void processRow() throws Exception
		{	try
			{	if (this.phase == 0) { this.span = Math.max(this.span, this.distance); return; }
				int rndW = (int)(this.distance / this.windowLength);
				PickWindow window = this.windows.get(rndW);
				if (this.negativeOffsets)
				{	rndW *= 2;
					//get difference between receiver station and shot station
					double d = this.receiverCoords[this.receiverRow] - this.shotCoords[this.shotRow];
					if (d < 0.0) rndW++;
					//update access
					window = this.windows.get(rndW);
				}//end if
				//only count access
				if (this.phase == 1) { window.count++; return; }
				//set trace index
				if (window.count < window.indices.length) { window.indices[window.count] = this.row; window.count++; }
			}
			catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
		}//end of method
		
		
		/**
		 * Nothing to do when the scan completes.
		 */
		@Override
		public void onComplete() throws Exception { }
		
	}//end of inner class
	
	
	/**
	 * Abstract Table model override for the windows list/array.
	 */
	protected class WindowTableModel extends AbstractTableModel
	{	public WindowScanner scanner = new WindowScanner();
		private static final String[] labels;
		
		// decode the packed column headers and cell texts
		static
		{	String[] decoded = new String[11]; java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int packedLength = ""
					.length();
			char chunkLength = '\u0005';
			int position = -1;
			if (packed.isEmpty()) { labels = decoded; } else outer: while (true)
			{	int key = 84;
				position++;
				String chunk = packed.substring(position, position + chunkLength);
				int pass = -1;
				while (true)
				{	int currentPass = pass;
					char[] chars = chunk.toCharArray();
					int charCount = chars.length;
					int index = 0;
					while (true)
					{	if (charCount <= index)
						{	String value = new String(chars).intern();
							switch (currentPass)
							{	case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < packedLength)
									{	chunkLength = packed.charAt(position);
										break;
									}
									labels = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < packedLength)
									{	chunkLength = packed.charAt(position);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\u0003';
									position = -1;
									break;
							}
							key = 62;
							position++;
							chunk = packed.substring(position, position + chunkLength);
							pass = 0;
							break;
						}
						char c = chars[index];
						int mask;
						switch (index % 7)
						{	case 0:
								mask = 68;
								break;
							case 1:
								mask = 112;
								break;
							case 2:
								mask = 28;
								break;
							case 3:
								mask = 116;
								break;
							case 4:
								mask = 61;
								break;
							case 5:
								mask = 102;
								break;
							default:
								mask = 65;
								break;
						}
						chars[index] = (char) (c ^ (key ^ mask));
						index++;
					}
				}
			}
		}
		
		
		public WindowTableModel() { super(); }
		@Override public boolean isCellEditable(int row, int column) { return false; }
		
		
		/**
		 * Provide the labels for columns. There are four.
		 */
		@Override
		public String getColumnName(int column)
		{	try
			{	if (column == 0) return WindowTableModel.labels[2];
				else if (column == 1) return WindowTableModel.labels[10];
				else if (column == 2) return WindowTableModel.labels[5];
				else if (column == 3) return WindowTableModel.labels[7];
			}
			catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
			return WindowTableModel.labels[0];
		}//end of method
		
		
		/**
		 * Provide the number of rows equal to the number of windows.
		 */
		@Override
		public int getRowCount() { return this.scanner.windows.size(); }
		
		
		/**
		 * Provide 4 columns.
		 */
		@Override
		public int getColumnCount() { return 4; }
		
		
		/**
		 * Provide the window values.
		 */
		@Override
		public Object getValueAt(int row, int column)
		{	try
			{	if ((row < 0) || (row >= this.scanner.windows.size())) return WindowTableModel.labels[4];
				else if (column == 0) return Integer.toString( (int)(0.5 + this.scanner.windows.get(row).start) );
				else if (column == 1) return Integer.toString( (int)(0.5 + this.scanner.windows.get(row).end) );
				else if (column == 2) return Integer.toString( this.scanner.windows.get(row).count );
				else if (column == 3)
				{	if (this.scanner.negativeOffsets == false) return WindowTableModel.labels[9];
					else if (this.scanner.windows.get(row).direction < 0) return WindowTableModel.labels[1];
					return WindowTableModel.labels[8]; //+ve
				}//end if
				return WindowTableModel.labels[3];
			}
			catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
			return WindowTableModel.labels[6];
		}//end of method
		
	}//end of inner class
	
}//end of class
