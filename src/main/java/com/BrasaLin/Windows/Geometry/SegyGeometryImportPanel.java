/*
 * Builds a two-pane Swing panel where the user picks SEG-Y files and ASCII source, receiver and
 * cross geometry lists, then writes one new SEG-Y file whose trace headers are filled from
 * matching geometry rows. Whenever a file list changes, the selections are stored in the project
 * parameters, and the run button reads them back from there. runImport loads the three geometry
 * tables, joins them into two TableMerger indices, then streams traces in batches through
 * writeTrace, which patches header bytes in place and decides whether a trace is kept. Rejected
 * traces are counted and listed in the last tab. The scale settings, the current file and trace
 * position, and the miss counters are shared state that runImport sets or resets before writeTrace
 * reads or updates them.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.TableMerger;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.TableScrollPane;
import com.BrasaLin.Windows.Shared.FileListWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Acts as its own listener: buildLeftPanel registers it with each file list's broadcaster, and
 * buildRightPanel registers it with the run button and the browse button.
 */
public class SegyGeometryImportPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
	/**
	 * Every field is set before the panels are built, because the build methods add pathField,
	 * runButton and the labels to the layout. progressBar is assigned at its declaration, which
	 * Java runs right after the super call and so before this body. An exception during building
	 * is only reported, so the panel can end up partly built.
	 */
	public SegyGeometryImportPanel(GeometryIndex project)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		pathField = new JTextField("");
		runButton = new JButton(strings[16]);
		errorLabel = new JLabel(strings[10]);
		summaryLabel = new JLabel(strings[30]);
		label = "";
		sourceKeys = new HashMap_Integers<String>();
		receiverKeys = new HashMap_Integers<String>();
		crossKeys = new HashMap_Integers<String>();
		coordScale = 1.0;
		coordShift = 0;
		// Both offsets are zero-based byte positions in a trace header: 70 and 68 are the start of
		// SEG-Y header bytes 71-72 and 69-70, where writeTrace stores coordShift and valueShift.
		coordOffset = 70;
		valueScale = 1.0;
		valueShift = (short)0;
		valueOffset = 70 - 2;
		sourceAscii = null;
		receiverAscii = null;
		currentFileName = "";
		currentTrace = 0;
		missingCount = 0;
		missingBinCount = 0;
		missingOffsetCount = 0;
		try
		{
			project_sub = project;
			leftPanel = LinearLayoutWidget.vert(3, null);
			rightPanel = LinearLayoutWidget.vert(3, null);
			buildLeftPanel();
			buildRightPanel();
			this.setLeftComponent(leftPanel);
			this.setRightComponent(rightPanel);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void buildRightPanel()
	{
		try
		{
			// The output path, the browse button, the run controls and six result tabs go in a
			// titled vertical group; the tab table views are replaced on every run.
			LinearLayoutWidget panel = rightPanel.createVertical(3, strings[34], 0);
			panel.createLabel(strings[41], 2, 0);
			LinearLayoutWidget picker = panel.createHorizontal(0, null, 0);
			picker.addComponent(new JLabel(strings[44]), 0);
			picker.addComponent(pathField, 10);
			browseButton = picker.createButton(strings[19], this, 0);
			// Prefills the output path from the stored project parameter, or leaves it empty when
			// nothing is stored.
			String text = project_sub.getParameters().string_get(strings[12], "");
			pathField.setText(text);
			
			GridLayoutWidget grid = panel.createGridLayoutWidget(0, 0);
			grid.addSimple(0, runButton, progressBar);
			grid.addSimple(1, new JLabel(" "), errorLabel);
			grid.addSimple(2, new JLabel(" "), summaryLabel);
			runButton.addActionListener(this);
			
			JTabbedPane tabbedPane = new JTabbedPane();
			sourceView = new TableScrollPane();
			receiverView = new TableScrollPane();
			crossView = new TableScrollPane();
			binView = new TableScrollPane();
			offsetView = new TableScrollPane();
			resultView = new TableScrollPane();
			tabbedPane.addTab(strings[1], sourceView);
			tabbedPane.addTab(strings[5], receiverView);
			tabbedPane.addTab(strings[20], crossView);
			tabbedPane.addTab(strings[22], binView);
			tabbedPane.addTab(strings[8], offsetView);
			tabbedPane.addTab(strings[45], resultView);
			
			rightPanel.addComponent(tabbedPane, 11);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void buildLeftPanel()
	{
		try
		{
			JTabbedPane tabbedPane = new JTabbedPane();
			segyFilesPanel = new FileListWidget(strings[17]);
			// The SEG-Y list allows several files, while each geometry list allows only one; none
			// of the four lists can be edited.
			segyFilesPanel.getBroadcaster().addListener(this);
			segyFilesPanel.multiple = true;
			segyFilesPanel.editable = false;
			// Each list is filled from a stored parameter without firing a change, so building the
			// panel does not start a parameter save.
			ArrayList<String> names = project_sub.getParameters().stringList_get(strings[9]);
			segyFilesPanel.setFileNames(names, false);
			tabbedPane.addTab(strings[38], segyFilesPanel);
			
			sourceGeometryPanel = new FileListWidget(strings[36]);
			sourceGeometryPanel.getBroadcaster().addListener(this);
			sourceGeometryPanel.multiple = false;
			sourceGeometryPanel.editable = false;
			names = project_sub.getParameters().stringList_get(strings[43]);
			sourceGeometryPanel.setFileNames(names, false);
			tabbedPane.addTab(strings[47], sourceGeometryPanel);
			
			receiverGeometryPanel = new FileListWidget(strings[3]);
			receiverGeometryPanel.getBroadcaster().addListener(this);
			receiverGeometryPanel.multiple = false;
			receiverGeometryPanel.editable = false;
			names = project_sub.getParameters().stringList_get(strings[7]);
			receiverGeometryPanel.setFileNames(names, false);
			tabbedPane.addTab(strings[23], receiverGeometryPanel);
			
			crossGeometryPanel = new FileListWidget(strings[25]);
			crossGeometryPanel.getBroadcaster().addListener(this);
			crossGeometryPanel.multiple = false;
			crossGeometryPanel.editable = false;
			names = project_sub.getParameters().stringList_get(strings[6]);
			crossGeometryPanel.setFileNames(names, false);
			tabbedPane.addTab(strings[37], crossGeometryPanel);

			leftPanel.addComponent(tabbedPane, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object arg0, Object arg1)
	{
		try
		{
			// The arguments are ignored: a change in any one list rewrites all four selections and
			// saves the parameters. runImport reads these same keys, so an import uses whatever
			// selection was last saved here.
			project_sub.getParameters().stringList_put(strings[32], segyFilesPanel.getSelection());
			project_sub.getParameters().stringList_put(strings[26], sourceGeometryPanel.getSelection());
			project_sub.getParameters().stringList_put(strings[11], receiverGeometryPanel.getSelection());
			project_sub.getParameters().stringList_put(strings[46], crossGeometryPanel.getSelection());
			project_sub.saveParameters();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			if (evt.getSource() == browseButton)
			{
				// A cancelled chooser returns null, which leaves the current path in the field.
				String path = Tools_Chooser.getSaveFileName(strings[39]);
				if (path != null)
				{
					pathField.setText(path);
				}
			}
			// A browse click also reaches this check and returns here, so only the run button
			// starts an import.
			if (evt.getSource() != runButton)
			{
				return;
			}
			runImport();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Builds an in-memory table from every existing file listed under parameterName, using the
	 * ASCII column layout stored for tableName plus two int columns for file number and line
	 * number. Returns null if anything throws.
	 */
	protected Table_Abstract loadTable(String tableName, String parameterName, String header, HashMap_Integers<String> fileKeys)
	{
		try
		{
			Table_Abstract table = new Table_Memory();
			table.setName(tableName);
			AsciiFormat asciiWrapper = project_sub.getAsciiFile(tableName);
			asciiWrapper.createColumns(table);
			int fileNameWrapper = table.column_append(strings[40], DataType.Int);
			int lineWrapper = table.column_append(strings[31], DataType.Int);
			
			ArrayList<String> fileNames = project_sub.getParameters().stringList_get(parameterName);
			int count = 1;
			for (String fileName : fileNames)
			{
				// Missing files are skipped without taking a number, so file numbers stay
				// contiguous: with paths A (missing), B and C, B becomes 1 and C becomes 2.
				if (!Tools_FileSystem.exists_file(fileName))
				{
					continue;
				}
				// Records each path's 1-based number so TableMerger can relate rows back to their
				// source file.
				fileKeys.put(fileName, count);
				File file = new File(fileName);
				BufferedReader reader = new BufferedReader(new FileReader(fileName));
				int line = 1;
				String currentLine = reader.readLine();
				while (currentLine != null)
				{
					// Only lines starting with header are parsed, but line is counted for every
					// line read, so the stored line number is the line's real position in the
					// file.
					boolean start = currentLine.startsWith(header);
					if (start)
					{
						asciiWrapper.parseLine(table, currentLine, 0);
						int row = table.row_count();
						// The file and line tags go on the last row of the table, which is the row
						// parseLine has just appended.
						table.putInt(row - 1, fileNameWrapper, count);
						table.putInt(row - 1, lineWrapper, line);
					}
					currentLine = reader.readLine();
					++line;
				}
				reader.close();
				++count;
			}
			System.out.println(String.format(strings[15], tableName, table.row_count()));
			return table;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Turns the two stored precision settings into a multiplier and the matching negative SEG-Y
	 * scalar. Setting n from 1 to 3 gives 10^n and -10^n, and any other value gives 1.0 and 0. For
	 * example, coordinate setting 2 gives coordScale 100 and coordShift -100, so 1234.56 is
	 * written as 123456, and a reader then divides by 100.
	 */
	protected void applyScales()
	{
		try
		{
			int coordValue = project_sub.getParameters().int_get(strings[29], 0);
			int cmpValue = project_sub.getParameters().int_get(strings[33], 0);
			valueScale = 1.0;
			valueShift = 0;
			if (cmpValue == 1)
			{
				valueScale = 10.0;
				valueShift = -10;
			}
			if (cmpValue == 2)
			{
				valueScale = 100.0;
				valueShift = -100;
			}
			if (cmpValue == 3)
			{
				valueScale = 1000.0;
				valueShift = -1000;
			}
			coordScale = 1.0;
			coordShift = 0;
			if (coordValue == 1)
			{
				coordScale = 10.0;
				coordShift = -10;
			}
			if (coordValue == 2)
			{
				coordScale = 100.0;
				coordShift = -100;
			}
			if (coordValue == 3)
			{
				coordScale = 1000.0;
				coordShift = -1000;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void runImport()
	{
		try
		{
			// Clearing every view first means an early return below never leaves tables from an
			// earlier run on screen.
			errorLabel.setText(" ");
			summaryLabel.setText(" ");
			sourceView.getTable().setModel(new DefaultTableModel());
			receiverView.getTable().setModel(new DefaultTableModel());
			crossView.getTable().setModel(new DefaultTableModel());
			binView.getTable().setModel(new DefaultTableModel());
			offsetView.getTable().setModel(new DefaultTableModel());
			resultView.getTable().setModel(new DefaultTableModel());
			
			String resultPath = pathField.getText();
			project_sub.getParameters().string_put(strings[4], resultPath);
			project_sub.saveParameters();
			
			// All three tables are loaded through the parameter keys saved by
			// handleGenericObjectListener; each call refills the matching key map.
			sourceTable = loadTable(GeometryIndex.cacheSuffix, strings[26], "", sourceKeys);
			receiverTable = loadTable(GeometryIndex.dataSuffix, strings[11], "", receiverKeys);
			crossTable = loadTable(GeometryIndex.nameSuffix, strings[46], "", crossKeys);
			
			sourceView.getTable().setModel(new TableModelAdapter(sourceTable));
			receiverView.getTable().setModel(new TableModelAdapter(receiverTable));
			crossView.getTable().setModel(new TableModelAdapter(crossTable));
			
			// The source and cross tables are joined first; if they fail to join, the error is
			// shown and nothing is written. The merged table is shown in its tab even on failure,
			// to help diagnosis.
			binIndex = new TableMerger(sourceTable, crossTable, sourceKeys);
			binView.getTable().setModel(new TableModelAdapter(binIndex.getMergedTable()));
			if (!binIndex.isReady())
			{
				errorLabel.setText(strings[2] + binIndex.getErrorMessage());
				errorLabel.setForeground(Color.red);
				return;
			}
			// The receiver join is only attempted after the source join succeeded, because
			// writeTrace needs both indices.
			offsetIndex = new TableMerger(receiverTable, crossTable, receiverKeys);
			offsetView.getTable().setModel(new TableModelAdapter(offsetIndex.getMergedTable()));
			if (!offsetIndex.isReady())
			{
				errorLabel.setText(strings[35] + offsetIndex.getErrorMessage());
				errorLabel.setForeground(Color.red);
				return;
			}
			
			// The result table lists only rejected traces, holding inline, crossline, file path
			// and 1-based trace number.
			resultTable = new Table_Memory();
			resultTable.setName(strings[24]);
			inlineColumn = resultTable.column_append(strings[21], DataType.Int);
			crosslineColumn = resultTable.column_append(strings[28], DataType.Int);
			fileNameColumn = resultTable.column_append(strings[27], DataType.Text);
			traceNumberColumn = resultTable.column_append(strings[18], DataType.Int);
			
			// The scales must be set before any trace is written, because writeFields and
			// writeTrace read them.
			applyScales();
			sourceAscii = project_sub.getAsciiFile(strings[1]);
			receiverAscii = project_sub.getAsciiFile(strings[5]);
			// Binding the write formats to the loaded tables gives writeFields valid column
			// indices for these rows.
			sourceAscii.bindTable(sourceTable);
			receiverAscii.bindTable(receiverTable);
			
			ArrayList<String> fileNames = project_sub.getParameters().stringList_get(strings[32]);
			ArrayList<Segy> validSegys = new ArrayList<Segy>();
			int totalTraces = 0;
			// Unreadable SEG-Y files are dropped here, so totalTraces, the progress maximum,
			// counts only the files that will be read.
			for (String fileName : fileNames)
			{
				Segy segy = new Segy();
				segy.setFileName(fileName);
				if (segy.isFileOK())
				{
					validSegys.add(segy);
					totalTraces += segy.traceCount();
				}
			}
			RandomAccessFile writer = new RandomAccessFile(resultPath, strings[13]);
			if (null == writer)
			{
				return;
			}
			// Truncates any existing output so a shorter rerun leaves no trailing bytes from an
			// earlier one.
			writer.setLength(0);
			
			int samplesPerTrace = 0;
			int bytesPerTrace = 0;
			// This small buffer is only a placeholder; the first valid file replaces it before any
			// read.
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, 111);
			ByteBuffer resultBuffer = null;
			byte[] tempBytes;
			byte[] outBytes;
			// Traces are read and written in batches of up to 2000, so both buffers hold
			// bytesPerTrace * 2000 bytes.
			int maxTraces = 2000;
			tempBytes = null;
			outBytes = null;
			boolean first = true;
			int processedTraces = 0;
			progressBar.setMaximum(totalTraces);
			progressBar.setMinimum(0);
			progressBar.setValue(0);
			// The import runs inside the button's action handler, so the bar is painted directly
			// instead of waiting for the event loop.
			progressBar.paintImmediately(0, 0, 400, 30);
			missingBinCount = 0;
			missingCount = 0;
			missingOffsetCount = 0;
			int parsed = 0;
			int copied = 0;
			for (Segy segy : validSegys)
			{
				boolean equal = true;
				if (!first)
				{
					// files whose trace length differs from the first file are skipped
					if (segy.bytesPerTrace() != bytesPerTrace)
					{
						equal = false;
					}
				}
				else
				{
					// Only the first valid file supplies the 3200-byte textual header, the
					// 400-byte binary header, the trace length and the byte order for the output.
					byte[] ebcdicBytes = segy.ebcdicBytes();
					byte[] headerBytes = segy.headerBytes();
					writer.write(ebcdicBytes, 0, 3200);
					writer.write(headerBytes, 0, 400);
					samplesPerTrace = segy.samplesPerTrace();
					bytesPerTrace = segy.bytesPerTrace();
					buffer = ByteBuffer_Shared.buffer(0, bytesPerTrace * maxTraces);
					buffer.order(segy.binaryHeader().byteOrder);
					// tempBytes is the read buffer's backing array, so the copy below picks up the
					// header bytes that writeTrace just changed through buffer.
					tempBytes = buffer.array();
					resultBuffer = ByteBuffer.allocate(bytesPerTrace * maxTraces);
					resultBuffer.order(segy.binaryHeader().byteOrder);
					outBytes = resultBuffer.array();
				}
				if (equal)
				{
					currentFileName = segy.fileName();
					RandomAccessFile reader = new RandomAccessFile(segy.fileName(), strings[14]);
					// skip the textual and binary file headers
					reader.read(buffer.array(), 0, 0xE10);
					int currentBeforeRead = 0;
					while (currentBeforeRead < segy.traceCount())
					{
						// With 4500 traces the batches are traces 0-1999, 2000-3999 and 4000-4499,
						// the last having rangeLength 500.
						int endTrace = currentBeforeRead + maxTraces - 1;
						endTrace = Math.min(endTrace, (int)segy.traceCount()-1);
						int rangeLength = endTrace - currentBeforeRead + 1;
						processedTraces += rangeLength;
						int rangeSize = rangeLength * bytesPerTrace;
						reader.read(buffer.array(), 0, rangeSize);
						int writeTraces = 0;
						for (int j = 0; j < rangeLength; ++j)
						{
							++parsed;
							currentTrace = j + currentBeforeRead;
							int bufferIndex = j * bytesPerTrace;
							// The inline and crossline keys are read as 4-byte ints at
							// trace-header offsets 8 and 12, in the file's byte order.
							int inline = buffer.getInt(bufferIndex + 8);
							int crossline = buffer.getInt(bufferIndex + 12);
							// Kept traces are packed one after another in outBytes, so rejected
							// traces leave no gaps in the output.
							if (writeTrace(inline, crossline, buffer, bufferIndex))
							{
								int outIndex = writeTraces * bytesPerTrace;
								for (int k = 0; k < bytesPerTrace; ++k)
								{
									outBytes[k + outIndex] = tempBytes[k + bufferIndex];
								}
								++copied;
								++writeTraces;
							}
						}
						progressBar.setValue(processedTraces);
						progressBar.paintImmediately(0, 0, 400, 30);
						// Steps by the full batch size; the loop condition ends the last, shorter
						// batch.
						currentBeforeRead += maxTraces;
						if (writeTraces > 0)
						{
							writer.write(resultBuffer.array(), 0, writeTraces * bytesPerTrace);
						}
					}
					reader.close();
				}
				first = false;
			}
			writer.close();
			progressBar.setValue(0);
			progressBar.paintImmediately(0, 0, 400, 30);
			// The result tab is shown only on a full run and lists up to 10000 rejected traces.
			resultView.getTable().setModel(new TableModelAdapter(resultTable));
			String message = String.format(strings[0], parsed, copied);
			String error = "";
			summaryLabel.setForeground(Color.blue);
			// The parsed and copied totals are always shown; the breakdown of bin and offset
			// misses is added, in red, only when at least one trace was rejected.
			if (missingCount >= 1)
			{
				error = String.format(strings[42], Integer.valueOf(missingBinCount), Integer.valueOf(missingOffsetCount));
				summaryLabel.setForeground(Color.red);
			}
			summaryLabel.setText(message + error);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Copies each bound field of one table row into the trace header at the field's 1-based
	 * bytePosition. When a field is scaled, the table value is read as a double and multiplied
	 * before the cast, and a value scale overrides a coordinate scale if both are set. Returns
	 * false only when something throws.
	 */
	protected boolean writeFields(AsciiFormat config, Table_Abstract table, int row, ByteBuffer buffer, int traceStart)
	{
		try
		{
			for (AsciiFormat.AsciiField f : config.getFields())
			{
				// Fields with no bound column are not written.
				if (f.column < 0)
				{
					continue;
				}
				if (f.dataType == DataType.Short)
				{
					short value = (short)table.getInt(row, f.column);
					if (f.coordinateScaled)
					{
						value = (short)(coordScale * table.getDouble(row, f.column));
					}
					if (f.valueScaled)
					{
						value = (short)(valueScale * table.getDouble(row, f.column));
					}
					buffer.putShort(traceStart + f.bytePosition - 1, value);
				}
				if (f.dataType == DataType.Float)
				{
					float value = table.getFloat(row, f.column);
					if (f.coordinateScaled)
					{
						value = (float)(coordScale * table.getDouble(row, f.column));
					}
					if (f.valueScaled)
					{
						value = (float)(valueScale * table.getDouble(row, f.column));
					}
					buffer.putFloat(traceStart + f.bytePosition - 1, value);
				}
				// Short and Float fields are handled in the branches above and then stop here, so
				// only Int fields reach the int write.
				if (f.dataType != DataType.Int)
				{
					continue;
				}
				int value = table.getInt(row, f.column);
				if (f.coordinateScaled)
				{
					value = (int)(coordScale * table.getDouble(row, f.column));
				}
				if (f.valueScaled)
				{
					value = (int)(valueScale * table.getDouble(row, f.column));
				}
				buffer.putInt(traceStart + f.bytePosition - 1, value);
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Finds the source row for inline in binIndex and the receiver row for crossLine among that
	 * group's rows, then writes both rows' fields and the two scalars into the trace header held
	 * in buffer. Returns true only when both lookups succeed and nothing throws. The caller keeps
	 * the trace only on true.
	 */
	protected boolean writeTrace(int inline, int crossLine, ByteBuffer buffer, int traceStart)
	{
		try
		{
			// A bin miss is counted even once the result table is full, so the summary totals stay
			// exact while the listing stops at 10000 rows.
			if (!binIndex.getGroups().containsKey(inline))
			{
				++missingCount;
				++missingBinCount;
				if (resultTable.row_count() >= 10000)
				{
					return false;
				}
				int wrapper = resultTable.row_increment();
				resultTable.putString(wrapper, fileNameColumn, currentFileName);
				// currentFileName and currentTrace are set by runImport just before this call; the
				// trace number is stored 1-based.
				resultTable.putInt(wrapper, traceNumberColumn, currentTrace + 1);
				resultTable.putInt(wrapper, inlineColumn, inline);
				resultTable.putInt(wrapper, crosslineColumn, crossLine);
				return false;
			}
			TableMerger.RowGroup group = (TableMerger.RowGroup)binIndex.getGroups().get(inline);
			// A negative index means no receiver row in this group matches crossLine.
			int receiverRow = offsetIndex.findOffset(group.rows, crossLine);
			if (receiverRow < 0)
			{
				++missingCount;
				++missingOffsetCount;
				if (resultTable.row_count() >= 10000)
				{
					return false;
				}
				int wrapper = resultTable.row_increment();
				resultTable.putString(wrapper, fileNameColumn, currentFileName);
				resultTable.putInt(wrapper, traceNumberColumn, currentTrace + 1);
				resultTable.putInt(wrapper, inlineColumn, inline);
				resultTable.putInt(wrapper, crosslineColumn, crossLine);
				return false;
			}
			// Source fields are written first and receiver fields second, so a byte position used
			// by both formats ends up holding the receiver value.
			writeFields(sourceAscii, sourceTable, group.rowIndex, buffer, traceStart);
			writeFields(receiverAscii, receiverTable, receiverRow, buffer, traceStart);
			// The negative scalars tell SEG-Y readers to divide the scaled coordinates and values
			// by 10^n.
			buffer.putShort(traceStart + coordOffset, coordShift);
			buffer.putShort(traceStart + valueOffset, valueShift);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * The project that supplies and stores the parameters, the ASCII formats and the table names.
	 */
	protected GeometryIndex project_sub;
	protected FileListWidget segyFilesPanel;
	protected FileListWidget sourceGeometryPanel;
	protected FileListWidget receiverGeometryPanel;
	protected FileListWidget crossGeometryPanel;
	protected TableScrollPane sourceView;
	protected TableScrollPane receiverView;
	protected TableScrollPane crossView;
	protected TableScrollPane binView;
	protected TableScrollPane offsetView;
	protected TableScrollPane resultView;
	protected LinearLayoutWidget leftPanel;
	protected LinearLayoutWidget rightPanel;
	protected JTextField pathField;
	protected JButton browseButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected JButton runButton;
	protected JLabel errorLabel;
	protected JLabel summaryLabel;
	public String label;
	protected Table_Abstract sourceTable;
	protected Table_Abstract receiverTable;
	protected Table_Abstract crossTable;
	protected TableMerger binIndex;
	protected TableMerger offsetIndex;
	protected HashMap_Integers<String> sourceKeys;
	protected HashMap_Integers<String> receiverKeys;
	protected HashMap_Integers<String> crossKeys;
	/**
	 * Set by applyScales on each run and read by writeFields and writeTrace for every kept trace.
	 */
	protected double coordScale;
	protected short coordShift;
	protected int coordOffset;
	protected double valueScale;
	protected short valueShift;
	protected int valueOffset;
	protected AsciiFormat sourceAscii;
	protected AsciiFormat receiverAscii;
	protected Table_Abstract resultTable;
	protected int fileNameColumn;
	protected int traceNumberColumn;
	protected int inlineColumn;
	protected int crosslineColumn;
	/**
	 * Position of the trace being processed, kept as fields so writeTrace can record it without
	 * taking more arguments.
	 */
	protected String currentFileName;
	protected int currentTrace;
	/**
	 * Reset at the start of each batch loop; missingCount equals missingBinCount plus
	 * missingOffsetCount.
	 */
	protected int missingCount;
	protected int missingBinCount;
	protected int missingOffsetCount;

	/**
	 * UI labels, parameter keys, format patterns and file modes, all looked up by index across the
	 * class.
	 */
	private static final String[] strings;

	// decodes the string table: two encoded blocks of length-prefixed chunks with different keys
	static
	{
		String[] decoded = new String[48];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 36;
		int position = -1;
		int key = 40;
		boolean secondBlock = false;
		// Chunk lengths after the first come from the char at the separator position, and the
		// increment at the top of the loop moves past that separator.
		while (!data.isEmpty())
		{
			position++;
			String chunk = data.substring(position, position + chunkLength);
			decoded[count++] = decodeString(chunk, key);
			position += chunkLength;
			if (position < length)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondBlock)
			{
				break;
			}
			data = "";
			length = data.length();
			chunkLength = 19;
			position = -1;
			key = 112;
			secondBlock = true;
		}
		strings = decoded;
	}

	/**
	 * XORs each char with key ^ mask, where mask cycles through seven entries by char index, and
	 * the last two entries are equal. Applying the same step twice gives back the input.
	 */
	private static String decodeString(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int k = 0; k < chars.length; k++)
		{
			int mask;
			switch (k % 7)
			{
			case 0:
				mask = 115;
				break;
			case 1:
				mask = 69;
				break;
			case 2:
				mask = 86;
				break;
			case 3:
				mask = 26;
				break;
			case 4:
				mask = 16;
				break;
			case 5:
				mask = 100;
				break;
			default:
				mask = 100;
				break;
			}
			chars[k] = (char)(chars[k] ^ (key ^ mask));
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
