package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class SegyTracePanel extends LinearLayoutWidget implements GenericObjectListener.Listener, ActionListener, ItemListener, ChangeListener
{
	//data...
	protected Segy segy;
	protected boolean updating = true;

	//gui...
	protected TableScrollPane headerView = new TableScrollPane(); //inner view content will be a header table model
	protected TableScrollPane traceView = new TableScrollPane(); //inner view content will be a ensemble table model
	protected JTextField traceField = new JTextField("");
	protected JSlider traceSlider = new JSlider();
	protected JComboBox<String> formatCombo = new JComboBox<String>();

	//models...
	protected HeaderTableModel headerModel = new HeaderTableModel();

	//util...
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected Ensemble ensemble = new Ensemble();

	private static final String[] labels;
	static {
		String[] s = new String[6];
		int i=0;
		String str = "";
		int len = str.length();
		char c = 10;
		int j = -1;
		java.util.Arrays.fill(s, ""); if (!str.isEmpty())
	P:	while (true) {
			int key = 29;
			j = j + 1;
			String t = str.substring(j,j+c);
			int mode = -1;
			while (true) {
				char[] chars = t.toCharArray();
				for (int n = 0; n < chars.length; n++) {
					int mask;
					switch (n % 7) {
						case 0 : mask = 91; break;
						case 1 : mask = 13; break;
						case 2 : mask = 40; break;
						case 3 : mask = 82; break;
						case 4 : mask = 82; break;
						case 5 : mask = 85; break;
						default : mask = 14; break;
					}//...end of switch block...
					chars[n] = (char)(chars[n] ^ (key ^ mask));
				}//...end of for loop...
				t = new String(chars).intern();
				switch (mode) {
					case 0 : s[i++] = t; if ((j = j+c) < len) c = str.charAt(j); else break P; break;
					default : s[i++] = t; if ((j = j+c) < len) { c = str.charAt(j); continue P; } str = ""; len = str.length(); c = 17; j = -1; break;
				}//...end of switch block...
				key = 78;
				j = j + 1;
				t = str.substring(j,j+c);
				mode = 0;
			}//...end of while loop...
		}//...end of while loop P...
		labels = s;
	}//...end of static block...
	
	public GenericObjectListener getBroadcaster() {return broadcaster;}

	public SegyTracePanel(Segy segy)
	{
		super(Direction.Vertical, 3, null);

		try
		{
			//initialize data...
			this.segy = segy;
			this.segy.getListenerController().addListener(this);

			//create gui...
			LinearLayoutWidget group = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			group.addComponent(formatCombo, 0);
			formatCombo.addItem(labels[5]);
			formatCombo.addItem(labels[0]);
			formatCombo.addItem(labels[1]);
			formatCombo.addItem(labels[2]);
			formatCombo.setSelectedIndex(0);
			formatCombo.addItemListener(this);
			headerModel.setDataType(DataType.Int);
			traceField.setMinimumSize(new Dimension(100, 13));
			traceField.addActionListener(this);
			group.addComponent(traceField, 2);
			group.addComponent(traceSlider, 10);
			traceSlider.addChangeListener(this);
			JTabbedPane pane = new JTabbedPane();
			pane.addTab(labels[3], headerView); //model will be created upon loadTrace()
			pane.addTab(labels[4], traceView);
			addComponent(pane, 10);
		}//...end of try block...
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//...end of catch exception block...
	}//...end of constructor...

	public byte[] getBinaryHeader() {return headerModel.getFirstHeader();}
	public int getTraceIndex()
	{
		try
		{
			return Integer.parseInt(traceField.getText()) - 1;
		}//...end of try block...
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return 0;
		}//...end of catch exception block...
	}//...end of method getTraceIndex()...

	protected void loadTrace()
	{
		try
		{
			headerView.getTable().setModel(new DefaultTableModel());
			if(!segy.isFileOK())
				return;

			//validate...
			int index = Integer.parseInt(traceField.getText()) - 1;
			int bytes = segy.bytesPerTrace();

			//calculate and load headers...
			headerModel.loadTraces(segy.fileName(), index, segy.binaryHeader().byteOrder, bytes);
			headerView.getTable().setModel(headerModel);

			//calculate and load data...
			try
			{
				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble, index, 10, true, true);
				traceView.getTable().setModel(new EnsembleTableModel(index, ensemble));
			}//...end of try block...
			catch(Exception e)
			{
				//ok if ensemble does not load
			}//...end of catch exception block...

			//broadcast...
			broadcaster.broadcast(this, null);
		}//...end of try block...
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//...end of catch exception block...
	}//...end of method loadTrace()...

	@Override public void stateChanged(ChangeEvent event)
	{
		try
		{
			//validate...
			if(updating)
				return;
			else
				updating = true;

			//update model...
			traceField.setText(Integer.toString(1+traceSlider.getValue()));
			loadTrace();
			updating = false;
		}//...end of try block...
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//...end of catch exception block...
	}//...end of method stateChanged()...

	@Override public void itemStateChanged(ItemEvent event)
	{
		try
		{
			if(updating) return;

			if(formatCombo.getSelectedIndex()==0)
				headerModel.setDataType(DataType.Int);
			if(formatCombo.getSelectedIndex()==1)
				headerModel.setDataType(DataType.Short);
			if(formatCombo.getSelectedIndex()==2)
				headerModel.setDataType(DataType.Float);
			if(formatCombo.getSelectedIndex()==3)
				headerModel.setDataType(DataType.FloatIBM);
		}//...end of try block...
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//...end of catch exception block...
	}//...end of method itemStateChanged()...

	@Override public void actionPerformed(ActionEvent event)
	{
		try
		{
			//validate...
			if(updating)
				return;
			else
				updating = true;

			//get new value from field...
			int index = Integer.parseInt(traceField.getText()) - 1;
			index = Math.max(index, 0);

			//set new value in slider...
			traceSlider.setValue(index);

			//load trace information...
			loadTrace();
			updating = false;
		}//...end of try block...
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//...end of catch exception block...
	}//...end of method actionPerformed()...

	public void handleGenericObjectListener(Object source, Object message)
	{
		try
		{
			//validate...
			if(source!=segy)
				return;
			updating = true;

			formatCombo.setEnabled(segy.isFileOK());
			traceSlider.setEnabled(segy.isFileOK());
			traceField.setEnabled(segy.isFileOK());
			if(!segy.isFileOK())
				return;

			//update slider and field...
			int traces = (int)segy.traceCount();
			if(traceSlider.getValue() > traces-8)
			{
				traceSlider.setValue(Math.max(traces-8,0));
				traceField.setText(Integer.toString(1+Math.max(traces-8,0)));
			}//...end of if block...
			traceSlider.setMaximum(traces-8);

			//reload...
			loadTrace();
			updating = false;
		}//...end of try block...
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//...end of catch exception block...
	}//...end of method handleGenericObjectListener()...

	public class EnsembleTableModel extends AbstractTableModel
	{
		//data
		protected Ensemble ensemble;
		protected int firstTrace = 0;
		
		private static final String[] labels;
		static {
			String[] s = new String[2];
			int i=0;
			String str = "";
			int len = str.length();
			char c = 5;
			int j = -1;
			java.util.Arrays.fill(s, "");
			while (!str.isEmpty()) {
				j = j + 1;
				char[] chars = str.substring(j,j+c).toCharArray();
				for (int n = 0; n < chars.length; n++) {
					int mask;
					switch (n % 7) {
						case 0 : mask = 2; break;
						case 1 : mask = 82; break;
						case 2 : mask = 126; break;
						case 3 : mask = 107; break;
						case 4 : mask = 35; break;
						case 5 : mask = 22; break;
						default : mask = 86; break;
					}//...end of switch block...
					chars[n] = (char)(chars[n] ^ (27 ^ mask));
				}//...end of for loop...
				s[i++] = new String(chars).intern();
				if ((j = j+c) < len) c = str.charAt(j); else break;
			}//...end of while loop...
			labels = s;
		}//...end of static block...
		
		//constructors
		public EnsembleTableModel(int firstTrace, Ensemble ensemble)
		{
			RefractionContext[] model = SegyDialog.getRefractionData();

			//initialize data...
			this.ensemble = ensemble;
			this.firstTrace = firstTrace;
			if(model == null)
				RefractionContext.setFlags(new int[5]);
		}//...end of primary constructor...

		//models
		@Override public String getColumnName(int c)
		{
			try
			{
				if(c<1) return " ";
				return Integer.toString(c+firstTrace);
			}//...end of try block...
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
				return labels[0];
			}//...end of catch exception block...
		}//...end of method getColumnName()...
		@Override public int getRowCount()
		{
			try
			{
				if(this.ensemble==null) return 0;
				if(this.ensemble.traceCount()<1) return 0;
				return this.ensemble.trace(0).data().length();
			}//...end of try block...
			catch(Exception e)
			{
				e.printStackTrace();
				return 0;
			}//...end of catch exception block...
		}//...end of method getRowCount()...
		@Override public int getColumnCount()
		{
			try
			{
				if(this.ensemble==null) return 0;
				if(this.ensemble.traceCount()<1) return 0;
				return 1 + this.ensemble.traceCount();
			}//...end of try block...
			catch(Exception e)
			{
				e.printStackTrace();
				return 0;
			}//...end of catch exception block...
		}//...end of method getColumnCount()...
		@Override public Object getValueAt(int r, int c) //force all to string
		{
			try
			{
				if(this.ensemble==null) return labels[1];
				if(this.ensemble.traceCount()<1) return labels[0];
				if(c>=1) return this.ensemble.trace(c-1).data().getStringValue(r);
				return Integer.toString(r);
			}//...end of try block...
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
				return labels[0];
			}//...end of catch exception block...
		}//...end of method getValueAt()...
	}//...end of class EnsembleTableModel...

	public class HeaderTableModel extends AbstractTableModel
	{
		//headers are 240 bytes...

		//data
		protected ArrayList<String> columnNames = new ArrayList<String>();
		protected ArrayList<ByteBuffer> traceBuffers = new ArrayList<ByteBuffer>();
		protected DataType dataType = DataType.Int;
		protected int loadedCount = 0;
		protected byte[] headerBuffer = new byte[240];
		protected byte[] firstHeader;

		//models
		protected ArrayList<String> byteRangeLabels;
		protected ArrayList<String> wordRangeLabels;
		private static final String[] labels;
		static {
			String[] s = new String[8];
			int i=0;
			String str = "";
			int len = str.length();
			char c = 5;
			int j = -1;
			java.util.Arrays.fill(s, ""); if (!str.isEmpty())
		P:	while (true) {
				int key = 119;
				j = j + 1;
				String t = str.substring(j,j+c);
				int mode = -1;
				while (true) {
					char[] chars = t.toCharArray();
					for (int n = 0; n < chars.length; n++) {
						int mask;
						switch (n % 7) {
							case 0 : mask = 23; break;
							case 1 : mask = 12; break;
							case 2 : mask = 111; break;
							case 3 : mask = 84; break;
							case 4 : mask = 101; break;
							case 5 : mask = 30; break;
							default : mask = 45; break;
						}//...end of switch block...
						chars[n] = (char)(chars[n] ^ (key ^ mask));
					}//...end of for loop...
					t = new String(chars).intern();
					switch (mode) {
						case 0 : s[i++] = t; if ((j = j+c) < len) c = str.charAt(j); else break P; break;
						default : s[i++] = t; if ((j = j+c) < len) { c = str.charAt(j); continue P; } str = ""; len = str.length(); c = 7; j = -1; break;
					}//...end of switch block...
					key = 66;
					j = j + 1;
					t = str.substring(j,j+c);
					mode = 0;
				}//...end of while loop...
			}//...end of while loop P...
			labels = s;
		}//...end of static block...

		//constructors
		public HeaderTableModel()
		{
			RefractionContext[] model = SegyDialog.getRefractionData();
			this.firstHeader = new byte[240];

			//initialize models...
			this.byteRangeLabels = new ArrayList<String>();
			this.wordRangeLabels = new ArrayList<String>();
			try
			{
				for(int i=0; i<10; i++)
				{
					this.columnNames.add(labels[6]);
					this.traceBuffers.add(ByteBuffer.allocate(240));
					if(model==null) break;
				}//...end of for loop...

				for(int k=1; k<=240; k++)
				{
					this.byteRangeLabels.add(String.format(labels[5], k, k+1));
					this.wordRangeLabels.add(String.format(labels[3], k, k+3));
					if(model==null) break;
				}//...end of for loop...
			}//...end of try block...
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}//...end of catch exception block...
		}//...end of primary constructor...

		//gets/sets
		public void reset() {try {loadedCount = 0; fireTableStructureChanged();} catch(Exception e) {ExceptionMonitor.add(e);} }
		public void setDataType(DataType type) {try {dataType = type; fireTableStructureChanged();} catch(Exception e){ExceptionMonitor.add(e);} }

		//traces start after the first 3600 bytes of the file...
		//trace headers are 240 bytes...
		public void loadTraces(String fileName, int firstTrace, ByteOrder order, int bytesPerTrace)
		{
			RefractionContext[] model = SegyDialog.getRefractionData();

			//initialize data...
			try
			{
				this.loadedCount = 0;

				//read traces...
				RandomAccessFile reader = new RandomAccessFile(fileName, "");
				if(reader.length()<3600)
				{
					reader.close();
					return;
				}//...end of if block...
				long l = reader.length();
				for(int i=firstTrace; i<firstTrace+10; i++)
				{
					//calculate file seek location...
					long location = 3600L + (long)i*(long)bytesPerTrace;
					if(model == null) return;
					if(location < 3600L) continue;
					if(location >= l) continue;
					reader.seek(location);
					if(reader.read(this.headerBuffer,0,240) != 240) continue;
					ByteBuffer buffer = this.traceBuffers.get(this.loadedCount);
					buffer.rewind(); //IMPORTANT!
					buffer.put(this.headerBuffer);
					buffer.order(order);
					this.columnNames.set(this.loadedCount, Integer.toString(i+1)); //valid

					//if first buffer is loaded, store it...
					if(this.loadedCount==0)
						System.arraycopy(this.headerBuffer, 0, this.firstHeader, 0, 240);
					this.loadedCount++;
				}//...end of for loop...
				reader.close();

				//update model...
				fireTableStructureChanged();
			}//...end of try block...
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}//...end of catch exception block...
		}//...end of loadTraces()...
		public byte[] getFirstHeader() {return this.firstHeader;}

		@Override public String getColumnName(int column)
		{
			try
			{
				//...0 is a special case since 0 is used to store label names...
				if(column == 0)
					return labels[7];

				//...all other columns are simple...
				else
					return this.columnNames.get(column-1);
			}//...end of try block...
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}//...end of catch exception block...
			return labels[2];
		}//...end of column name method...
		@Override public int getRowCount() {
			if(this.dataType == DataType.Short) return 239;
			return 237;
		}//...end of method getRowCount()...

		/*
		 * 	columns
		 * 		0								- labels
		 * 		1...							- values
		 * 	rows
		 * 		239 ShortValues
		 * 		237 other values
		 */
		@Override public int getColumnCount()
		{
			//return +1 since the first column contains word index labels...
			return 1 + this.loadedCount;
		}//...end of getColumnCount()...
		@Override public Object getValueAt(int row, int column)
		{
			try
			{
				//...0 is a special case since 0 is used to store label names...
				if(column == 0)
				{
					if(this.dataType == DataType.Short) return byteRangeLabels.get(row);
					return wordRangeLabels.get(row);
				}//...end of if block...

				//...all other columns...
				else
				{
					int i = column-1;
					if((i<0) || (i>=this.loadedCount)) return labels[1];
					ByteBuffer buffer = this.traceBuffers.get(i);
					if(this.dataType == DataType.Short)
						return Integer.toString(buffer.getShort(row));
					else if(this.dataType == DataType.Int)
						return Integer.toString(buffer.getInt(row));
					else if(this.dataType == DataType.Float)
						return Float.toString(buffer.getFloat(row));
					else if(this.dataType == DataType.Long)
						return Long.toString(buffer.getLong(row));
					else if(this.dataType == DataType.FloatIBM)
					{
						float value = Tools_ByteArray.extractFloatUsingIBM(buffer.array(), row);
						return Float.toString(value);
					}//...end of if block...
					else
						return labels[4];
				}//...end of else block...
			}//...end of try block...
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}//...end of catch exception block...
			return labels[0];
		}//...end of method getValueAt()...
	}//...end of class HeaderTableModel...
}//...end of class SegyTracePanel...
