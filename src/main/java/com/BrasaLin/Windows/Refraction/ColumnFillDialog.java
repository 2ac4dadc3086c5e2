package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ColumnFillDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener {
	protected JButton applyButton = new JButton(strings[16]);
	protected JButton cancelButton = new JButton(strings[3]);
	protected ComboStringListWrapper columnChooser = new ComboStringListWrapper();
	protected JTextField valueField = new JTextField("");
	protected JLabel statusLabel = new JLabel(" ");
	protected JProgressBar progressBar = new JProgressBar();
	
	public boolean done = false;
	
	public ColumnFillDialog() {
		try {
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			{
				GridLayoutWidget layout = mainLayout.createGridLayoutWidget(3, null, 0);
						
				layout.addSimple(0, new JLabel(strings[15]), columnChooser);
				layout.addSimple(1, new JLabel(strings[14]), valueField);
							
				// preferred selection
				columnChooser.setPreferredSelected(strings[7]);
				columnChooser.listener().addListener(this);
				
				mainLayout.addComponent(statusLabel, 0);
				progressBar.setMaximum(1000);
				mainLayout.addComponent(progressBar, 0);
				
				mainLayout.addStretch(10);
			}
			
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			{
				buttonLayout.addComponent(applyButton, 0);
				buttonLayout.addComponent(cancelButton, 0);
				
				applyButton.addActionListener(this);
				cancelButton.addActionListener(this);
				buttonLayout.addStretch(10);
			}
	
			getContentPane().add(mainLayout, strings[10]);			
			getContentPane().add(buttonLayout, strings[8]);
	
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			
			// manual adjustments
			setSize(this.getSize().width + 50, this.getSize().height);
			setTitle(strings[6]);
			
			setLocationRelativeTo(null);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}		
	}
	
	// ******************************** progress / messages
	@Override public void setPercentDone(double percentDone) {
		try {
			percentDone = Math.max(percentDone, 0.0);
			percentDone = Math.min(percentDone, 99.99);
			progressBar.setValue((int)(percentDone * 10));
			progressBar.paintImmediately(0,0,500,30);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void setMessage(String message) {}
		
	// ******************************** utility
	protected JdbcDatabase2 getCurrentTable() {
		try {
			return RefractionContext.getInstance().getJdbcDatabase();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	
	@Override
	public void itemStateChanged(ItemEvent e) {}
	
	protected void refreshColumns() {
		try {
			// load the column names from the current trace table
			ITraceTable cachedReader = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			ArrayList<String> historyColumns = null;
			historyColumns = cachedReader.columns();
			columnChooser.setStringArray(historyColumns);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void showDialog() {
		try {
			done = false;
			
			refreshColumns();
			progressBar.setValue(0);
			validateColumn();
			
			setVisible(true);
			requestFocus();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected boolean validateColumn() {
		try {
			String columnName = columnChooser.getSelectedString();
			boolean invalidColumnFlag = false;
			if (columnName.equalsIgnoreCase(strings[17])) invalidColumnFlag = true;
			if (columnName.equalsIgnoreCase(strings[9])) invalidColumnFlag = true;
			if (columnName.equalsIgnoreCase(strings[12])) invalidColumnFlag = true;
			if (columnName.equalsIgnoreCase(strings[4])) invalidColumnFlag = true;
			if (columnName.equalsIgnoreCase(strings[1])) invalidColumnFlag = true;
			if (columnName.equalsIgnoreCase(strings[13])) invalidColumnFlag = true;
			
			if (invalidColumnFlag) {
				statusLabel.setText(strings[5]);
				statusLabel.setForeground(Color.red);
				applyButton.setEnabled(false);
				return false;
			}
			else {
				statusLabel.setText(strings[2]);
				applyButton.setEnabled(true);
				return true;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}
	
	
	@Override
	public void handleGenericObjectListener(Object sender, Object messageObject) {
		try {
			validateColumn();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void applyValue() {
		RefractionContext[] theItems = GeometrySelector.projectType.load();
		
		try {
			if (!validateColumn()) return;
			
			String columnName = columnChooser.getSelectedString();
			// confirm
			String okCancelText = strings[11] + columnName + "";
			int dialogResult = JOptionPane.showConfirmDialog(this, okCancelText, strings[0], JOptionPane.OK_CANCEL_OPTION,
			                                                 JOptionPane.WARNING_MESSAGE, null);
			if (dialogResult != JOptionPane.OK_OPTION) return;
			
			// busy cursor
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// apply
			ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			int columnIndex = traceTable.column_indexOfColumn(columnName);
			DataType valueType = traceTable.column_type(columnIndex);
			long rowIndex;
			if (valueType == DataType.Int || valueType == DataType.Short) {
				int integerValue = Tools_Widget.extractInteger(valueField, 0, -100000000, 100000000);
				for (rowIndex = 0; rowIndex < traceTable.rowCount(); ++rowIndex) {
					traceTable.putInt(rowIndex, columnIndex, integerValue);
					if (theItems == null) return;
	
					if ((rowIndex % 10000) == 0) setPercentDone(100.0 * rowIndex / traceTable.rowCount()); // this only updates the progress bar occasionally
				}
			}
			if ((valueType != DataType.Int && valueType != DataType.Short) || theItems == null) {
				float floatValue = (float) Tools_Widget.extractDouble(valueField, 0.0, -100000000, 100000000);
				for (rowIndex = 0; rowIndex < traceTable.rowCount(); ++rowIndex) {
					traceTable.putFloat(rowIndex, columnIndex, floatValue);
					if (theItems == null) return;
	
					if ((rowIndex % 10000) == 0) setPercentDone(100.0 * rowIndex / traceTable.rowCount()); // this only updates the progress bar occasionally
				}
			}
			// save the data
			traceTable.saveCurrentSection();
			
			setCursor(Cursor.getDefaultCursor());
			progressBar.setValue(0);
			done = true;
			
			dispose();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == applyButton) applyValue();
			else if (e.getSource() == cancelButton) dispose();
		}
		catch (Exception ee) {
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ee);
		}
	}
	
	
	private static final String[] strings;
	
	// decodes the string table
	static {
		String[] stringArray = new String[18]; java.util.Arrays.fill(stringArray, "");
		int stringCount = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkSize = '\u001b';
		int position = -1;
		decode: while (!encoded.isEmpty()) {
			int cipherKey = 6;
			position++;
			String chunk = encoded.substring(position, position + chunkSize);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 27;
						break;
					case 2:
						mask = 22;
						break;
					case 3:
						mask = 19;
						break;
					case 4:
						mask = 14;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 35;
						break;
					}
					chars[index] = (char) (chars[index] ^ (cipherKey ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (mode) {
				case 0:
					stringArray[stringCount++] = decoded;
					if ((position += chunkSize) < encodedLength) {
						chunkSize = encoded.charAt(position);
						break;
					}
					break decode;
				default:
					stringArray[stringCount++] = decoded;
					if ((position += chunkSize) < encodedLength) {
						chunkSize = encoded.charAt(position);
						continue decode;
					}
					encoded = "";
					encodedLength = "".length();
					chunkSize = '\u0005';
					position = -1;
					break;
				}
				cipherKey = 28;
				position++;
				chunk = encoded.substring(position, position + chunkSize);
				mode = 0;
			}
		}
		strings = stringArray;
	}
}
