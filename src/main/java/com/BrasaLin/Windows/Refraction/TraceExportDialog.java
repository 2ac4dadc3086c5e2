package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FilePickerPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class TraceExportDialog
extends JDialog
implements 
	ActionListener,
	ItemListener,
	ITraceTableScannerMonitor,
	GenericObjectListener.Listener
{

	// GUI

	protected JButton exportButton = new JButton(STRINGS[5]);
	protected JButton cancelButton = new JButton(STRINGS[1]);
	protected FilePickerPanel fileSelector;
	protected JList shotList = new JList();
	protected JList receiverList = new JList();
	protected JList traceColumnList = new JList();
	protected JProgressBar progressBar = new JProgressBar();

	public boolean done = false;

	// Variables

	protected ArrayList<String> shotColumns;
	protected ArrayList<String> receiverColumns;
	protected ArrayList<String> traceColumns;

	protected class ExportItem
	{
		public String columnName;
		public int columnIndex;
		public DataType columnType;
	}

	// Constructor

	public TraceExportDialog()
	{
		try
		{
			// GUI

			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget layout =
				new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical,
					3,
					null);

			{
			fileSelector =
				new FilePickerPanel(
					false,
					false,
					0,
					STRINGS[15],
					null);

			fileSelector.chooseFile = false;

			layout.addComponent(fileSelector, 0);

			}

			GridLayoutWidget grid =
				layout.createGridLayoutWidget(
					3,
					null,
					10);

			{
			grid.addComponent(
				new JLabel(STRINGS[7]),
				0,
				0,
				0.0,
				5.0);

			grid.addComponent(
				new JScrollPane(shotList),
				1,
				0,
				10.0,
				5.0);
			}

			{
			grid.addComponent(
				new JLabel(STRINGS[4]),
				0,
				1,
				0.0,
				5.0);

			grid.addComponent(
				new JScrollPane(receiverList),
				1,
				1,
				10.0,
				5.0);
			}

			{
			grid.addComponent(
				new JLabel(STRINGS[12]),
				0,
				2,
				0.0,
				5.0);

			grid.addComponent(
				new JScrollPane(traceColumnList),
				1,
				2,
				10.0,
				5.0);
			}

			{
			progressBar.setMaximum(1000);

			layout.addComponent(progressBar, 0);

			}

			LinearLayoutWidget buttons = 
				new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal,
					3,
					null);

			{
			buttons.addComponent(
				exportButton,
				0);

			buttons.addComponent(
				cancelButton,
				0);

			exportButton.addActionListener(this);
			cancelButton.addActionListener(this);

			}

			buttons.addStretch(10);

			getContentPane().add(
				layout,
				STRINGS[13]);

			getContentPane().add(
				buttons,
				STRINGS[8]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			// Frame

			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			pack();
			setSize(getSize().width + 50, getSize().height + 400);
			setTitle(STRINGS[6]);

			setLocationRelativeTo(null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void setPercentDone(double percent)
	{
		try
		{
			percent = Math.max(percent, 0.0);
			percent = Math.min(percent, 99.99);

			progressBar.setValue((int)(10 * percent));

			progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void setMessage(String message)
	{
// No implementation.
	}

	protected JdbcDatabase2 getMetadataSource()
	{
		try
		{
			return RefractionContext.getInstance().getJdbcDatabase();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}

	protected void loadColumnLists()
	{
		try
		{
			ITraceTable traceTable =
				RefractionContext.getInstance().getTraceTableWrapper().traceTable();

			traceColumns = traceTable.columns();

			traceColumnList.setListData(traceColumns.toArray());

			shotColumns = getMetadataSource().getColumnNames(STRINGS[14]);

			shotList.setListData(shotColumns.toArray());

			receiverColumns = getMetadataSource().getColumnNames(STRINGS[0]);

			receiverList.setListData(receiverColumns.toArray());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void display()
	{
		try
		{
			done = false;
			loadColumnLists();
			progressBar.setValue(0);
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object t, Object value)
	{
	}

	public ArrayList<ExportItem> buildExportItems(
		ArrayList<String> columns,
		JList<String> list,
		ITraceTable traceTable)
	{
		try
	{
		ArrayList<ExportItem> exportItems =
			new ArrayList<ExportItem>();

		int[] selection = list.getSelectedIndices();

		if (selection == null)
			return exportItems;

		for (int i = 0; i < selection.length; i++)
{
			ExportItem item = new ExportItem();

			item.columnName = columns.get(selection[i]);

			item.columnIndex =
				traceTable.column_indexOfColumn(
					item.columnName);

			item.columnType =
				traceTable.column_type(
					item.columnIndex);

			exportItems.add(item);
			}

		return exportItems;
	}
	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
		return null;
	}
	}

public ArrayList<ExportItem> buildExportItems(
			ArrayList<String> columns,
			JList<String> list,
			Table_Abstract table)
		{
			try
		{
			ArrayList<ExportItem> exportItems =
				new ArrayList<ExportItem>();

			int[] selection = list.getSelectedIndices();

			if (selection == null)
				return exportItems;

			for (int i = 0; i < selection.length; i++)
			{
				ExportItem item = new ExportItem();

				item.columnName = columns.get(selection[i]);

				item.columnIndex =
					table.column_indexOfColumn(
						item.columnName);

				item.columnType =
					table.column_type(
						item.columnIndex);

				exportItems.add(item);
			}

			return exportItems;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
		}

	protected void exportData()
	{
			try
		{
			RefractionContext context = RefractionContext.getInstance();

			ITraceTable traceTable = context.getTraceTableWrapper().traceTable();
			int shotColumn = traceTable.column_indexOfColumn(STRINGS[3]);
			int receiverColumn = traceTable.column_indexOfColumn(STRINGS[2]);

			Table_Abstract shotTable = context.shotTable();
			Table_Abstract receiverTable = context.receiverTable();

			HashMap_Integer shotMap = context.getShotIndexMap();
			HashMap_Integer receiverMap = context.getReceiverIndexMap();

			ArrayList<ExportItem> shotItems =
				buildExportItems(
					shotColumns, 
					shotList, 
					shotTable);

			ArrayList<ExportItem> receiverItems =
				buildExportItems(
					receiverColumns, 
					receiverList, 
					receiverTable);

			ArrayList<ExportItem> traceItems =
				buildExportItems(
					traceColumns, 
					traceColumnList, 
					traceTable);

			String path = fileSelector.getPath();

			BufferedWriter writer = new BufferedWriter(new FileWriter(path));
			boolean prefixSeparator = false;

			for (ExportItem shotItem : shotItems)
			{
				if (prefixSeparator)
					writer.write(STRINGS[10]);

				String name = shotItem.columnName;

				name = STRINGS[9]
				     + name;

				writer.write(name);

				prefixSeparator = true;
			}

			for (ExportItem receiverItem : receiverItems)
			{
				if (prefixSeparator)
					writer.write(STRINGS[17]);

				String name = receiverItem.columnName;

				name = STRINGS[11]
		     		+ name;

				writer.write(name);

				prefixSeparator = true;
			}

			for (ExportItem traceItem : traceItems)
			{
				if (prefixSeparator)
					writer.write(STRINGS[17]);

				String name = traceItem.columnName;

				name = STRINGS[16]
		     		+ name;

				writer.write(name);

				prefixSeparator = true;
			}

			writer.newLine();

			for (int i = 0; i < traceTable.rowCount(); i++)
			{
				int shotId = traceTable.getInt(i, shotColumn);
				int shotLocation = shotMap.get(shotId);

				int receiverId = traceTable.getInt(i, receiverColumn);
				int receiverLocation = receiverMap.get(receiverId);

				prefixSeparator = false;

				for (ExportItem shotItem : shotItems)
				{
					if (prefixSeparator)
						writer.write(STRINGS[17]);

					String value =
						shotTable.getString(
							shotLocation,
							shotItem.columnIndex);

					writer.write(value);

					prefixSeparator = true;
				}

				for (ExportItem receiverItem : receiverItems)
				{
					if (prefixSeparator)
						writer.write(STRINGS[17]);

					String value =
						receiverTable.getString(
							receiverLocation,
							receiverItem.columnIndex);

					writer.write(value);

					prefixSeparator = true;
				}

				for (ExportItem traceItem : traceItems)
				{
					if (prefixSeparator)
						writer.write(STRINGS[17]);

					String value =
						traceTable.getString(
							i,
							traceItem.columnIndex);

					writer.write(value);

					prefixSeparator = true;
				}

				if (i % 10000 == 0)
					setPercentDone(100.0 * i / traceTable.rowCount());

				writer.newLine();
			}

			writer.close();

			done = true; // <- tells the caller that the dialog has finished the work.

			dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == exportButton)
			{
				exportData();
			}
			else if (e.getSource() == cancelButton)
			{
				dispose();
			}
		}
		catch (Exception ex)
		{
			this.setCursor(Cursor.getDefaultCursor());

			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] STRINGS;

	// Decodes the encoded text blocks into STRINGS, chunk by chunk.
	static
	{
		String[] decoded = new String[18]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\b';
		int position = -1;
		int seed = 102;
		boolean secondBlock = false;

		while (!encoded.isEmpty())
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 43;
					break;
				case 3:
					mask = 67;
					break;
				case 4:
					mask = 59;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 123;
					break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < length)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}

			if (secondBlock)
				break;

			encoded = "";
			length = "".length();
			chunkLength = '\u0006';
			position = -1;
			seed = 40;
			secondBlock = true;
		}

		STRINGS = decoded;
	}
}
