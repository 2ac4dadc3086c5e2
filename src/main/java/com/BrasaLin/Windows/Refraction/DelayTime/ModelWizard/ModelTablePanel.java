/*
 * A wizard page that shows the model's rows in a JTable through a ModelTableModel built on the
 * same Model. Column 1 is edited with a combo of every SurveyType value. The two columns named in
 * columnNames get a button renderer and a button editor. The lifecycle and listener methods have
 * empty bodies and validatePage returns true, so edits reach the model only through the table
 * model.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

public class ModelTablePanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener{

	Model model;
	
	/**
	 * Built with the model as its list model, so Model serves both this JList and ModelTableModel.
	 */
	private JList<ModelRow> list;
	JTable table;
	ModelTableModel tableModel;
	
	ArrayList<ModelRowWidget> items;
	
	/**
	 * Header identifiers of the two columns that get button cells. They are built by the same
	 * per-character XOR scheme as the other string tables.
	 */
	private static final String[] columnNames;
	
	static
	{
		String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		if (packed.isEmpty()) { columnNames = decoded; } else decode: while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int key = 36;
			int charIndex = 0;
			while (true)
			{
				if (chars.length <= charIndex)
				{
					String text = new String(chars).intern();
					decoded[count++] = text;
					if ((position += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(position);
						break;
					}
					columnNames = decoded;
					break decode;
				}
				int mask;
				switch (charIndex % 7)
				{
					case 0:
						mask = 58;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 32;
						break;
					case 3:
						mask = 1;
						break;
					case 4:
						mask = 42;
						break;
					case 5:
						mask = 5;
						break;
					default:
						mask = 70;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			}
		}
	}
	
	
	public ModelTablePanel(Model model)
	{
		super(Direction.Vertical, 3, null);
		
		items = new ArrayList<ModelRowWidget>();
		
		try
		{
			this.model = model;
			
			this.list = new JList<ModelRow>(this.model);
			
			tableModel = new ModelTableModel(this.model);
			table = new JTable(tableModel);
			
			// Column 1 is chosen by position in the column model, so its cell editor offers one
			// combo item for each SurveyType constant.
			TableColumn typeColumn = table.getColumnModel().getColumn(1);
			JComboBox<SurveyType> box = new JComboBox<SurveyType>();
			for(SurveyType st : SurveyType.values())
			{
				box.addItem(st);
			}
			typeColumn.setCellEditor(new DefaultCellEditor(box));
			
			// JTable.getColumn looks up a column by its header identifier and throws
			// IllegalArgumentException if no column matches, which the catch below reports.
			table.getColumn(columnNames[0]).setCellRenderer(new ButtonCellRenderer()); 
			table.getColumn(columnNames[1]).setCellEditor(new ButtonCellEditor(new JCheckBox()));
						
			JScrollPane scrollPane = new JScrollPane(table);
			
			this.addComponent(scrollPane, 10);

		}
		catch (Exception e)
		{
			// A failure here is only reported, so the panel can end up without its scroll pane and
			// table.
			ExceptionMonitor.add(e);
		}
		
	}

	@Override
	public GenericObjectListener getBroadcaster()
	{
		return null;
	}

	@Override
	public void prepare()
	{
		
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		
	}

	@Override
	public void commit()
	{
		
	}

	@Override
	public void activate()
	{
		
	}

	@Override
	public boolean validatePage()
	{
		// Always accepts the page, since this page keeps no values of its own to check.
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		
	}

}
