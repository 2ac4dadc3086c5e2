package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JdbcMergeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	private static final String[] TEXT;

	// Decodes the packed string table
	static
	{
		String[] strings = new String[27];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0016';
		int position = -1;
		int seed = 97;
		boolean secondPart = false;
		while (!packed.isEmpty())
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 96;
						break;
					case 1:
						mask = 44;
						break;
					case 2:
						mask = 30;
						break;
					case 3:
						mask = 41;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 14;
						break;
					default:
						mask = 3;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ mask));
			}
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0004';
			position = -1;
			seed = 66;
			secondPart = true;
		}
		TEXT = strings;
	}

	protected JButton applyButton = new JButton(TEXT[25]);
	protected JButton closeButton = new JButton(TEXT[9]);
	protected ComboStringListWrapper firstColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper firstTableCombo = new ComboStringListWrapper();
	protected JButton firstTableButton;
	protected ComboStringListWrapper secondColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper secondTableCombo = new ComboStringListWrapper();
	protected JButton secondTableButton;
	protected JCheckBox firstOptionCheckBox = new JCheckBox(TEXT[3]);
	protected JCheckBox secondOptionCheckBox = new JCheckBox(TEXT[18]);

	public JdbcMergeDialog(String tableName)
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget mainWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget gridWidget1 = mainWidget.createGridLayoutWidget(3, TEXT[19], 0);
			gridWidget1.addSimple(0, new JLabel(TEXT[22]), firstTableCombo);
			gridWidget1.addSimple(1, new JLabel(TEXT[8]), firstColumnCombo);
			GridLayoutWidget gridWidget2 = mainWidget.createGridLayoutWidget(3, TEXT[20], 0);
			gridWidget2.addSimple(0, new JLabel(TEXT[24]), secondTableCombo);
			gridWidget2.addSimple(1, new JLabel(TEXT[12]), secondColumnCombo);
			firstTableCombo.listener().addListener(this);
			secondTableCombo.listener().addListener(this);
			firstTableCombo.setPreferredSelected(tableName);
			secondTableCombo.setPreferredSelected(tableName);
			ArrayList<String> tables = RefractionContext.getInstance().getTableNames();
			firstTableCombo.setStringArray(tables);
			secondTableCombo.setStringArray(tables);
			LinearLayoutWidget copyInWidget = mainWidget.createHorizontal(3, TEXT[6], 0);
			copyInWidget.addComponent(firstOptionCheckBox, 0);
			copyInWidget.addComponent(secondOptionCheckBox, 0);
			firstOptionCheckBox.setSelected(true);
			secondOptionCheckBox.setSelected(true);
			firstOptionCheckBox.addActionListener(this);
			secondOptionCheckBox.addActionListener(this);
			LinearLayoutWidget buttonWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonWidget.addComponent(applyButton, 0);
			buttonWidget.addComponent(closeButton, 0);
			applyButton.addActionListener(this);
			closeButton.addActionListener(this);
			buttonWidget.addStretch(10);
			getContentPane().add(mainWidget, TEXT[10]);
			getContentPane().add(buttonWidget, TEXT[15]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width + 100, getSize().height);
			setTitle(TEXT[2]);
			setLocationRelativeTo(null);
		}
		catch (Exception Ex) { ExceptionMonitor.add(Ex); }
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			if (sender == secondTableCombo) updateSecondColumns();
			else if (sender == firstTableCombo) updateFirstColumns();
		}
		catch (Exception Ex) { ExceptionMonitor.add(Ex); }
	}

	protected void reloadTables()
	{
		try
		{
			ArrayList<String> tables = RefractionContext.getInstance().getTableNames();
			firstTableCombo.setStringArray(tables);
			secondTableCombo.setStringArray(tables);
		}
		catch (Exception Ex) { ExceptionMonitor.add(Ex); }
	}

	protected void updateFirstColumns()
	{
		try
		{
			firstColumnCombo.removeAllItems();
			String mergeTable = firstTableCombo.getSelectedString();
			ArrayList<String> firstColumns = null;
			if (firstOptionCheckBox.isSelected() && secondOptionCheckBox.isSelected())
				firstColumns = RefractionContext.getInstance().getColumns(mergeTable, true);
			else if (firstOptionCheckBox.isSelected() && !secondOptionCheckBox.isSelected())
				firstColumns = RefractionContext.getInstance().getFirstOptionColumns(mergeTable);
			else if (!firstOptionCheckBox.isSelected() && secondOptionCheckBox.isSelected())
				firstColumns = RefractionContext.getInstance().getSecondOptionColumns(mergeTable);
			if (firstColumns != null) firstColumnCombo.setStringArray(firstColumns);
			applyButton.setEnabled(firstOptionCheckBox.isSelected() || secondOptionCheckBox.isSelected());
		}
		catch (Exception Ex) { ExceptionMonitor.add(Ex); }
	}

	protected void updateSecondColumns()
	{
		try
		{
			secondColumnCombo.removeAllItems();
			String mergeTable = secondTableCombo.getSelectedString();
			ArrayList<String> secondColumns = null;
			if (firstOptionCheckBox.isSelected() && secondOptionCheckBox.isSelected())
				secondColumns = RefractionContext.getInstance().getColumns(mergeTable, true);
			else if (firstOptionCheckBox.isSelected() && !secondOptionCheckBox.isSelected())
				secondColumns = RefractionContext.getInstance().getFirstOptionColumns(mergeTable);
			else if (!firstOptionCheckBox.isSelected() && secondOptionCheckBox.isSelected())
				secondColumns = RefractionContext.getInstance().getSecondOptionColumns(mergeTable);
			if (secondColumns != null) secondColumnCombo.setStringArray(secondColumns);
		}
		catch (Exception Ex) { ExceptionMonitor.add(Ex); }
	}

	protected void beforeShow()
	{
	}

	public void showDialog()
	{
		try
		{
			beforeShow();
			updateFirstColumns();
			updateSecondColumns();
			setVisible(true);
			requestFocus();
		}
		catch (Exception Ex) { ExceptionMonitor.add(Ex); }
	}

	protected void copyColumn(String prefix)
	{
		try
		{
			String secondColumn = secondColumnCombo.getSelectedString();
			String firstColumn = firstColumnCombo.getSelectedString();
			String secondTable = secondTableCombo.getSelectedString();
			String firstTable = firstTableCombo.getSelectedString();
			JdbcDatabase2 secondDatabase = RefractionContext.getInstance().getDatabase(secondTable);
			JdbcDatabase2 firstDatabase = RefractionContext.getInstance().getDatabase(firstTable);
			Table_Abstract secondTable_temp = secondDatabase.queryTable(prefix, String.format(TEXT[0], prefix, secondColumn, prefix), 10000000);
			int rowId = secondTable_temp.column_indexOfColumn(prefix + TEXT[13]);
			int valueColumn = secondTable_temp.column_indexOfColumn(secondColumn);
			HashMap_Integer rowIdKey = new HashMap_Integer();
			for (int i = 0; i < secondTable_temp.row_count(); i++)
			{
				int id = secondTable_temp.getInt(i, rowId);
				rowIdKey.put(id, i);
			}
			Table_Abstract firstTable_temp = firstDatabase.queryTable(prefix, String.format(TEXT[14], prefix, firstColumn, prefix), 10000000);
			int rowId2 = firstTable_temp.column_indexOfColumn(prefix + TEXT[11]);
			int valueColumn2 = firstTable_temp.column_indexOfColumn(firstColumn);
			for (int i = 0; i < firstTable_temp.row_count(); i++)
			{
				int id = firstTable_temp.getInt(i, rowId2);
				int key = rowIdKey.get(id);
				double value = firstTable_temp.getDouble(i, valueColumn2);
				secondTable_temp.putDouble(key, valueColumn, value);
			}
			secondDatabase.updateColumnValues(secondTable_temp, secondColumn);
		}
		catch (Exception Ex) { ExceptionMonitor.add(Ex); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == firstOptionCheckBox || e.getSource() == secondOptionCheckBox)
			{
				updateFirstColumns();
				updateSecondColumns();
			}
			else if (e.getSource() == applyButton)
			{
				String exitColumn = secondColumnCombo.getSelectedString();
				if (exitColumn.equalsIgnoreCase(TEXT[5]) || exitColumn.equalsIgnoreCase(TEXT[16]))
				{
					JOptionPane.showMessageDialog(null, TEXT[4], TEXT[26], JOptionPane.ERROR_MESSAGE);
					return;
				}
				else
				{
					int returnValue = JOptionPane.showConfirmDialog(null, TEXT[1] + exitColumn, "", JOptionPane.YES_NO_OPTION);
					if (returnValue != JOptionPane.YES_OPTION) return;
				}
				if (firstOptionCheckBox.isSelected()) copyColumn(TEXT[21]);
				if (secondOptionCheckBox.isSelected()) copyColumn(TEXT[7]);
				JOptionPane.showMessageDialog(null, TEXT[17], TEXT[23], JOptionPane.INFORMATION_MESSAGE);
			}
			else if (e.getSource() == closeButton)
			{
				dispose();
			}
		}
		catch (Exception Ex) { ExceptionMonitor.add(Ex); }
	}

}
