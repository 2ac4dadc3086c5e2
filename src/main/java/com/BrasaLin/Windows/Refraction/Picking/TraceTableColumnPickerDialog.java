package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.RangeGatedColumn;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.OptionsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 *
 * Lets the user choose a trace table column and fills it by scanning the trace table.
 * 
 */
public class TraceTableColumnPickerDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor
{
	protected ArrayList<FilterRow> rows = new ArrayList<FilterRow>();

	protected JButton         runButton    = new JButton(STRINGS[15]); // nls
	protected JButton         cancelButton = new JButton(STRINGS[26]); // nls

	protected JRadioButton    altRadio     = new JRadioButton(STRINGS[18]); // nls
	protected JRadioButton    defaultRadio = new JRadioButton(STRINGS[14]); // nls
	protected ButtonGroup     radioGroup   = new ButtonGroup();

	protected ComboStringListWrapper 	columnCombo  = new ComboStringListWrapper();
	protected OptionsPanel    optionsPanel = new OptionsPanel();
	protected JCheckBox       optionCheck  = new JCheckBox(STRINGS[32]); // nls
	protected JTextField      lowerField   = new JTextField("");
	protected JTextField      upperField   = new JTextField(STRINGS[6]); // nls
	protected JProgressBar    progressBar  = new JProgressBar();

	public    boolean         completed    = false;

	protected boolean         fullMode;

	private static final String[] STRINGS;

	// Decodes the packed string table at class load
	static
	{
		String[] decoded = new String[38]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0007';
		int position = -1;
		if (packed.isEmpty()) { STRINGS = decoded; } else outer: while (true)
		{
			int key = 29;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (stage)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0011';
								position = -1;
								break;
						}
						key = 50;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 60;
							break;
						case 1:
							mask = 98;
							break;
						case 2:
							mask = 62;
							break;
						case 3:
							mask = 36;
							break;
						case 4:
							mask = 8;
							break;
						case 5:
							mask = 109;
							break;
						default:
							mask = 19;
							break;
					}
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public TraceTableColumnPickerDialog(boolean fullMode)
	{
		try
		{
			this.fullMode = fullMode;
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget workPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

				GridLayoutWidget    settingsGrid = workPanel.createGridLayoutWidget(3, STRINGS[16], 0);

					settingsGrid.addSimple(0,new JLabel(STRINGS[30]),columnCombo); // nls
					
					columnCombo.setPreferredSelected(STRINGS[20]); // nls
					
				if (!fullMode)
				{
					LinearLayoutWidget radioGroup = workPanel.createVertical(3, STRINGS[10], 0); // nls

						this.radioGroup.add(defaultRadio);
						this.radioGroup.add(altRadio);

						defaultRadio.addActionListener(this);
						altRadio.addActionListener(this);

						radioGroup.addComponent(defaultRadio,0);
						radioGroup.addComponent(altRadio,0);

						defaultRadio.setSelected(true);
				}
				
				if (fullMode)
				{
					GridLayoutWidget rangeGrid = workPanel.createGridLayoutWidget(3, STRINGS[31], 0); 

						rangeGrid.addSimple(0, new JLabel(STRINGS[8]), lowerField);// nls
						rangeGrid.addSimple(1, new JLabel(STRINGS[12]), upperField);// nls
				}

				
				if (!fullMode)
				{
					LinearLayoutWidget criteriaGroup = workPanel.createVertical(3, STRINGS[17], 0); 
	
						criteriaGroup.addComponent(optionCheck,0);
	
					workPanel.addComponent(optionsPanel,0);
	
	
					GridLayoutWidget criteriaGrid = workPanel.createGridLayoutWidget(2,STRINGS[9],0); // nls
	
					int rowNdx = 0;
					
						JLabel title = new JLabel(STRINGS[7]);  // nls
						title.setForeground(Color.blue);
						criteriaGrid.addComponent(title,rowNdx,0,1.0,1.0,1,5);
					
						rowNdx++;
	
							criteriaGrid.addComponent(new JLabel(STRINGS[5]),  rowNdx, 0, 1.0, 1.0); // nls
							criteriaGrid.addComponent(new JLabel(STRINGS[37]), rowNdx, 1, 1.0, 1.0); // nls
							criteriaGrid.addComponent(new JLabel(STRINGS[28]), rowNdx, 2, 1.0, 21.0); // nls
							criteriaGrid.addComponent(new JLabel(STRINGS[29]), rowNdx, 3, 1.0, 1.0); // nls
							criteriaGrid.addComponent(new JLabel(STRINGS[0]),  rowNdx, 4, 1.0, 1.0); // nls
	
							rowNdx++;
	
							for (int i=0; i<4; i++)
							{
								FilterRow row = new FilterRow();
	
								criteriaGrid.addComponent(row.enabledCheck, rowNdx, 0, 1.0, 1.0);
								criteriaGrid.addComponent(row.typeCombo,    rowNdx, 1, 1.0, 1.0);
								criteriaGrid.addComponent(row.valueCombo,   rowNdx, 2, 1.0, 21.0);
								criteriaGrid.addComponent(row.lowerField,   rowNdx, 3, 1.0, 1.0);
								criteriaGrid.addComponent(row.upperField,   rowNdx, 4, 1.0, 1.0);
	
								row.typeCombo.addItemListener(this);
	
								rows.add(row);
								rowNdx++;
							}

				}
				
				progressBar.setMaximum(1000);
				workPanel.addComponent(progressBar,0);
				workPanel.addStretch(10);
				
				LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

					buttonPanel.addComponent(runButton,0);
					buttonPanel.addComponent(cancelButton,0);

					runButton.addActionListener(this);
					cancelButton.addActionListener(this);

					buttonPanel.addStretch(10);

				getContentPane().add(workPanel,STRINGS[2]); // nls
				getContentPane().add(buttonPanel,STRINGS[4]); // nls

			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			
			pack();
			setSize(this.getSize().width+300,this.getSize().height);
			setTitle(STRINGS[3]); // nls
			setLocationRelativeTo(null);
	}
	catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	@Override
	public void setPercentDone(double percent)
	{
		try
		{
			percent = Math.max(percent, 0.0);
			percent = Math.min(percent, 99.99);

			progressBar.setValue((int) (10.0 * percent));
			progressBar.paintImmediately(0,0,500,30);
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	public void setMessage(String message) {}

	protected JdbcDatabase2 getDatabase()
	{
		try
		{
			return RefractionContext.getInstance().getJdbcDatabase();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);return null;}
	}

	protected void refreshRows()
	{
		try
		{
		JdbcDatabase2 db = this.getDatabase();
		
		ArrayList<String> secondTypeValues = db.getColumnNames(STRINGS[24]);
		ArrayList<String> firstTypeValues  = this.getDatabase().getColumnNames(STRINGS[11]);
		ArrayList<String> otherValues      = new ArrayList<String>();
		otherValues.add(STRINGS[35]); // nls

		for (FilterRow r : rows)
		{
			if (r.typeCombo.getSelectedIndex()==0)
			r.valueCombo.setStringArray(firstTypeValues);

			else if (r.typeCombo.getSelectedIndex()==1)
			r.valueCombo.setStringArray(secondTypeValues);

			else
			r.valueCombo.setStringArray(otherValues);
		}
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			refreshRows();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	protected void loadColumnNames()
	{
		try
		{
			ITraceTable table = RefractionContext.getInstance().getTraceTableWrapper().traceTable();

			ArrayList<String> names = null;

			if (defaultRadio.isSelected())
				 names  = table.columns(STRINGS[34]); //nls

			else names  = table.columns();

			columnCombo.setStringArray(names);
			
			
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	public void open()
	{
		try
		{
			completed = false;
			loadColumnNames();
			optionsPanel.updateEnabledState();
			refreshRows();
			progressBar.setValue(0);
			setVisible(true);
			this.requestFocus();
	}
	catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	protected boolean isAllowed() {
		return true;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
		if (e.getSource() == altRadio || e.getSource() == defaultRadio)
		{
			loadColumnNames();
		}//altRadio or defaultRadio
		else
		if (e.getSource() == runButton)
		{
			ITraceTable table      = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			String columnName = columnCombo.getSelectedString();
			
			boolean setNewvalue = false;
			if(columnName.equalsIgnoreCase(STRINGS[33]))

				setNewvalue=true;

			else if(columnName.equalsIgnoreCase(STRINGS[13]))

				setNewvalue=true;

			else if(columnName.equalsIgnoreCase(STRINGS[23]))

				setNewvalue=true;

			else if(columnName.equalsIgnoreCase(STRINGS[22]))

				setNewvalue=true;

			else if(columnName.equalsIgnoreCase(STRINGS[19]))

				setNewvalue=true;

			else if(columnName.equalsIgnoreCase(STRINGS[21]))

				setNewvalue=true;

			if(setNewvalue)
			{

				 JOptionPane.showMessageDialog(null,

							STRINGS[25],

							STRINGS[27] , // nls
							JOptionPane.ERROR_MESSAGE);

				 return;

			}


			int decision = JOptionPane.showConfirmDialog(this, STRINGS[1]+columnName+"",STRINGS[36], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,null); //nls
			if (decision != JOptionPane.OK_OPTION) return;

			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			RangeGatedColumn c = new RangeGatedColumn();
			
			c.outputValue = (float ) -9999;
			c.columnIndex  = table.column_indexOfColumn(columnName);

			c.enabled = fullMode;
			c.rangeMin = Tools_Widget.extractDouble(lowerField,0, 0, 40000);
			c.rangeMax = Tools_Widget.extractDouble(upperField,20000, 0, 40000);

			c.filterMid   = optionsPanel.isFirstSelected();
			c.filterZ = optionsPanel.isSecondSelected();
			c.filterX  = optionsPanel.isThirdSelected();
			c.hasLimit = optionCheck.isSelected();

			for (FilterRow r : rows)
			if (r.enabledCheck.isSelected())
			c.addRequest(r.getSelectedType(),r.getSelectedValue(),r.getLowerField(),r.getUpperField());

			c.scan(table,this);

			this.setCursor(Cursor.getDefaultCursor());

			progressBar.setValue(0);

			completed = true;
		}//run
		else
		if (e.getSource() == cancelButton)
		{
			dispose();
		}//cancel
	}
	catch(Exception ex)
	{
			this.setCursor(Cursor.getDefaultCursor());
		ExceptionMonitor.add(ex);
	}
	}

	protected class FilterRow
	{
		public JCheckBox      enabledCheck = new JCheckBox(ROW_STRINGS[4]); // nls
		public JComboBox<String>     typeCombo    = new JComboBox<String>();
		public ComboStringListWrapper  valueCombo   = new ComboStringListWrapper();
		public JTextField     lowerField   = new JTextField("");
		public JTextField     upperField   = new JTextField(ROW_STRINGS[7]); // nls

		private static final String[] ROW_STRINGS;

		// Decodes the packed string table at class load
		static
		{
			String[] decoded = new String[8]; java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int packedLength = ""
					.length();
			char chunkLength = '\u0005';
			int position = -1;
			if (packed.isEmpty()) { ROW_STRINGS = decoded; } else outer: while (true)
			{
				int key = 113;
				position++;
				String chunk = packed.substring(position, position + chunkLength);
				int stage = -1;
				while (true)
				{
					char[] chars = chunk.toCharArray();
					int charCount = chars.length;
					int index = 0;
					while (true)
					{
						if (charCount <= index)
						{
							String value = new String(chars).intern();
							switch (stage)
							{
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < packedLength)
									{
										chunkLength = packed.charAt(position);
										break;
									}
									ROW_STRINGS = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < packedLength)
									{
										chunkLength = packed.charAt(position);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\b';
									position = -1;
									break;
							}
							key = 74;
							position++;
							chunk = packed.substring(position, position + chunkLength);
							stage = 0;
							break;
						}
						char current = chars[index];
						int mask;
						switch (index % 7)
						{
							case 0:
								mask = 57;
								break;
							case 1:
								mask = 40;
								break;
							case 2:
								mask = 121;
								break;
							case 3:
								mask = 76;
								break;
							case 4:
								mask = 19;
								break;
							case 5:
								mask = 37;
								break;
							default:
								mask = 1;
								break;
						}
						chars[index] = (char) (current ^ (key ^ mask));
						index++;
					}
				}
			}
		}

		public FilterRow()
		{
			typeCombo.addItem(ROW_STRINGS[1]); // nls
			typeCombo.addItem(ROW_STRINGS[6]); // nls
			typeCombo.addItem(ROW_STRINGS[0]); // nls

			typeCombo.setSelectedIndex(0);
		}

		public double getLowerField() {return Tools_Widget.extractDouble(lowerField, 0, -1e30, 1e30);}
		public double getUpperField() {return Tools_Widget.extractDouble(upperField, 0, -1e30, 1e30);}

		public String getSelectedValue()
		{
			try
			{
			return valueCombo.getSelectedString();
			}
			catch(Exception ex){ExceptionMonitor.add(ex);return null;}
		}

		public String getSelectedType()
		{
				 if (typeCombo.getSelectedIndex() == 0) return ROW_STRINGS[5];
			else if (typeCombo.getSelectedIndex() == 1) return ROW_STRINGS[2];
			else                                        return ROW_STRINGS[3];
		}
	}
}
