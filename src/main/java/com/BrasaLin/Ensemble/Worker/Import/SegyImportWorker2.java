package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportWorker2 extends EnsembleWorker_Base 
									implements
										IParameterWidgetListener,
										ActionListener,
										ItemListener
	{	
		private static final String[] lookupStrings;
		
		// Decodes the string table used by this worker.
		static {
			String[] decodedStrings = new String[19];
			java.util.Arrays.fill(decodedStrings, "");
			int decodedCount = 0;
			String encChars = "";
			int encLength = "".length();
			char chunkLength = '\u000e';
			int position = -1;
			if (encChars.isEmpty()) { lookupStrings = decodedStrings; } else
			l1:
			while (true) {
				int xorKey = 52;
				position++;
				String chunk = encChars.substring(position, position + chunkLength);
				int stage = -1;
				while (true) {
					char[] xorChars = chunk.toCharArray();
					for (int xorIndex = 0; xorIndex < xorChars.length; xorIndex++) {
						char inChar = xorChars[xorIndex];
						int modValue;
						switch (xorIndex % 7) {
							case 0:
								modValue = 20;
								break;
							case 1:
								modValue = 99;
								break;
							case 2:
								modValue = 120;
								break;
							case 3:
								modValue = 39;
								break;
							case 4:
								modValue = 31;
								break;
							case 5:
								modValue = 74;
								break;
							default:
								modValue = 107;
								break;
						}
						xorChars[xorIndex] = (char) (inChar ^ (xorKey ^ modValue));
					}
					
					String xorString = new String(xorChars).intern();
					switch (stage) {
						case 0:
							decodedStrings[decodedCount++] = xorString;
							if ((position += chunkLength) < encLength) {
								chunkLength = encChars.charAt(position);
								break;
							}
							lookupStrings = decodedStrings;
							break l1;
						default:
							decodedStrings[decodedCount++] = xorString;
							if ((position += chunkLength) < encLength) {
								chunkLength = encChars.charAt(position);
								continue l1;
							}
							encChars = "";
							encLength = "".length();
							chunkLength = '\r';
							position = -1;
							break;
					}
					xorKey = 7;
					position++;
					chunk = encChars.substring(position, position + chunkLength);
					stage = 0;
				}
			}
		}
		
		protected int firstIndex = -999999;
		protected int lastIndex = -999999;
		protected Ensemble outputEnsemble = null;
		protected float[] floatBuffer = null;		
		
		// Widget...
		protected LinearLayoutWidget editorLayout;
		
		protected JTextField fileNameField;
		protected JComboBox<String> firstTypeCombo;
		protected JCheckBox firstCheckBox;
		protected JTextField secondTextField;
		protected JComboBox<String> secondTypeCombo;
		protected JCheckBox secondCheckBox;
		
		protected ArrayList<String> fileNames;
		protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
		protected long totalTraceCount =  0L;
		protected Segy_Dictionary segyDictionary  = new Segy_Dictionary();
		protected int traceOffset = 0;	
		protected int fileIndex = 0;		
		protected long tracesDone = 0L;
		protected long[] traceIndexBuffer = new long[1000];
		protected Ensemble ensembleBuffer = new Ensemble();

		public boolean active = true;

		
		public SegyImportWorker2()  {
			try {
				name = lookupStrings[15];
				category = lookupStrings[3];
				description = lookupStrings[7];
				isSource = true;
				enabled = true;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}	
		}

		@Override
		public String uniqueID() {
			return lookupStrings[11];
		}
		
		public void addFileNameParameter(String segyFileName) {
			try {
				ArrayList<String> fileNames = parameters.stringList_get(lookupStrings[6]);
				fileNames.add(segyFileName);								
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		public void setFileNameParameter(String segyFileName) {
			try {
				parameters.string_put(lookupStrings[14], segyFileName);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		@Override
		public boolean prepareSource()  {
			boolean open = false;
			
			try {
				if (parameters.string_exists(lookupStrings[0])) {
					String selectedFileName = parameters.string_get(lookupStrings[14], "");
					if (Tools_FileSystem.exists_file(selectedFileName)) {
						this.segyDictionary.setOpenFileName(selectedFileName);
					}
				}
				
				fileNames = parameters.stringList_get(lookupStrings[5]);
				this.segyFiles.clear();
				this.totalTraceCount = 0L;
				for (String segyFileName : fileNames) {
					Segy segyFile = new Segy();
					segyFile.setFileName(segyFileName);
					if (segyFile.isFileOK()) {
						if (segyFile.traceCount() > 0L) {
							this.totalTraceCount += segyFile.traceCount();
							this.segyFiles.add(segyFile);
							segyFile.setSegyDictionary(this.segyDictionary);
						}
					}
				}
				
				this.fileIndex = 0;
				this.traceOffset = 0;
				this.tracesDone = 0L;
				
				open = totalTraceCount > 0L;
				
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				open = false;
			}
			
			return open;
		}
		
		@Override
		public boolean hasMoreEnsembles() {
			try {
				this.ensembleBuffer.clearTraces(false);
				if (this.totalTraceCount < 1L) { return false; }
				
				if (fileIndex >= segyFiles.size()) { return false; }
				Segy segyFile = segyFiles.get(this.fileIndex);
				
				while (traceOffset >= segyFile.traceCount()) {
					++fileIndex;
					if (fileIndex >= segyFiles.size()) { return false; }
					segyFile = segyFiles.get(fileIndex);
					traceOffset = 0;
				}
				
				outputInfo.values.clear();
				outputInfo.values.put(lookupStrings[1], segyFile.fileName());
				
				for (int traceIndex = 0; traceIndex < traceIndexBuffer.length; ++traceIndex) {
					traceIndexBuffer[traceIndex] = traceIndex+this.traceOffset;
				}
				
				segyFile.populateEnsemble(ensembleBuffer, traceIndexBuffer, traceIndexBuffer.length, true, true);				
				tracesDone += ensembleBuffer.traceCount();
				traceOffset += traceIndexBuffer.length;	

				return true;
				
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				return false;
			}
		}
		
		@Override
		public double percentDone() {
			double pctDone = 0.0;
			if (this.totalTraceCount > 0L) {
				pctDone = 100.0*this.tracesDone/this.totalTraceCount;
			}
			
			return pctDone;
		}
		
		@Override
		public Ensemble nextEnsemble() {
			return this.ensembleBuffer;
		}	
		
		public void handleParameterWidgetChanged(Object sender) {
		}
		
		@Override
		public void getParametersFromWidget() {
			try {
				if (this.editorLayout == null) { return; }
				applyWidgetChanges(false);
				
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
			try {
				if (editorLayout == null) {	
					editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);					
					fileNameField = new JTextField("");
					fileNameField.addActionListener(this);
					firstTypeCombo = new JComboBox<String>();
					firstTypeCombo.addItem(DataType.Int.Description);
					firstTypeCombo.addItem(DataType.Short.Description);
					firstTypeCombo.setSelectedIndex(0);
					firstTypeCombo.addItemListener(this);
					firstCheckBox = new JCheckBox(lookupStrings[16]);
					firstCheckBox.setSelected(true);
					firstCheckBox.setEnabled(false);
					firstCheckBox.addActionListener(this);
					
					secondTextField = new JTextField("");
					secondTextField.addActionListener(this);
					secondTypeCombo = new JComboBox<String>();
					secondTypeCombo.addItem(DataType.Int.Description);
					secondTypeCombo.addItem(DataType.Short.Description);
					secondTypeCombo.setSelectedIndex(0);
					secondTypeCombo.addItemListener(this);
					secondCheckBox = new JCheckBox(lookupStrings[17]);
					secondCheckBox.setSelected(false);
					secondCheckBox.setEnabled(true);
					secondCheckBox.addActionListener(this);
					
					GridLayoutWidget gridLayout = editorLayout.createGridLayoutWidget(0, lookupStrings[8], 0);
					int rowIndex = 0;
					gridLayout.addSimple(rowIndex++, new JLabel(""), new JLabel(lookupStrings[18]), new JLabel(lookupStrings[12]), new JLabel(lookupStrings[4]));
					gridLayout.addSimple(rowIndex++, new JLabel(lookupStrings[2]), firstCheckBox, fileNameField, firstTypeCombo);
					gridLayout.addSimple(rowIndex++, new JLabel(lookupStrings[13]), secondCheckBox, secondTextField, secondTypeCombo);

					Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
					editorLayout.addStretch(10);
					 
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				throw e;
			}
			
			return editorLayout;
		}
		
		public void reloadEditorWidgetFromParams() {
		
		}
		
		protected void applyWidgetChanges(boolean isAction) {
		
		}

		@Override
		public void itemStateChanged(java.awt.event.ItemEvent event) {
			try {
				applyWidgetChanges(true);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				applyWidgetChanges(true);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		protected void work(Ensemble ensemble) throws Exception {
			try {
				outputEnsemble = ensemble;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				this.valid = false; this.errorMessage = e.getMessage();
			}
		}

		public int outputCount() {
			return 1;
		}

		public boolean outputValid(int index) throws Exception {
			try {
				if (index != 0) { return false; }
				return outputEnsemble != null;
			} catch (Exception e) {
				throw e;
			}
		}

		public String outputName(int index) throws Exception {
			try {
				if (index == 0) { return lookupStrings[10]; }
				
			} catch (Exception e) {
				throw e;
			}
			
			return lookupStrings[9];
		}

		@Override
		public Ensemble output(int index) throws Exception {
			try {
				if (index == 0) { return outputEnsemble; }
				return null;
			} catch (Exception e) {
				throw e;
			}
		}
		
		protected class TraceBounds {
			public int minTraceIndex = -9999;
			public int maxTraceIndex = -9999;
			public int minSampleIndex = -9999;
			public int maxSampleIndex = -9999;
		}
		
		protected class FileGroup {
			public Segy segy = null;
			public ArrayList<TraceBounds> traceBoundsList = new ArrayList<TraceBounds>();
		}
}
