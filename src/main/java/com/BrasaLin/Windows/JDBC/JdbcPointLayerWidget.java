package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class JdbcPointLayerWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

	protected GenericObjectListener listener = new GenericObjectListener();
	public GenericObjectListener getListener() { return listener; }	
	
	// Widgets
	protected JCheckBox gateCheckBox = new JCheckBox(labels[3]);
	protected JCheckBox optionCheckBox = new JCheckBox(labels[7]);
	protected JCheckBox secondaryCheckBox = new JCheckBox(labels[2]);
	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
	protected JButton refreshButton;
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper valueCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper labelCombo = new ComboStringListWrapper();
	
	// Paintables
	protected PointPaintable pointPaintable = new PointPaintable();
	
	public JdbcPointLayerWidget() {
		super(Direction.Vertical, 0, null);
		
		try {
			// Option checkboxes
			this.addComponent(gateCheckBox, 0);
			this.addComponent(optionCheckBox, 0);
			optionCheckBox.addActionListener(this);
			gateCheckBox.addActionListener(this);
			
			// Data columns
			LinearLayoutWidget linear = this.createVertical(0, labels[6], 0);
			{
				linear.addComponent(tableCombo, 0);
				refreshButton = linear.createButton(labels[4], this, 0);
				
				GridLayoutWidget grid = this.createGridLayoutWidget(0, labels[0], 0);
				grid.addSimple(0, new JLabel(""), columnCombo);
				grid.addSimple(1, new JLabel(""), valueCombo);
				grid.addSimple(2, new JLabel(labels[8]), labelCombo);
			}
			
			// Listening streams
			columnCombo.listener().addListener(this);
			valueCombo.listener().addListener(this);
			labelCombo.listener().addListener(this);
			tableCombo.listener().addListener(this);
			
			reloadTables();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public PointPaintable buildPaintable() {
		
		try {
			// Check included
			if (this.isGateChecked() == false)
				return null;
			
			// Column names to plot
			final String tableName = tableCombo.getSelectedString();
			final String columnName = columnCombo.getSelectedString();
			final String valueName = valueCombo.getSelectedString();
			final String labelName = labelCombo.getSelectedString();
			
			// Query the selected table
			final String sql = String.format(labels[1], tableName);
			final JdbcDatabase2 jdbc = RefractionContext.getInstance().getJdbcDatabase();
			final Table_Abstract table_columns = jdbc.queryTable(tableName, sql, Pecos.UNLIMITED_ROWS);
			
			// Set paintable settings
			{
				pointPaintable.setTable(table_columns);
				pointPaintable.setXColumn(columnName);
				pointPaintable.setYColumn(valueName);
				pointPaintable.setLabelColumn(labelName);
				pointPaintable.visible = this.isOptionChecked();
				pointPaintable.symbolSize = 3;
				pointPaintable.symbol = Java2D_PointSymbol.FilledOval;
			}
			
			// Return value
			return pointPaintable;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public boolean isOptionChecked() { try { return this.optionCheckBox.isSelected();		} catch (Exception e) { ExceptionMonitor.add(e); return false; } }
	public boolean isGateChecked() 	{ try { return this.gateCheckBox.isSelected(); 			} catch (Exception e) { ExceptionMonitor.add(e); return false; } }
	public String getSelectedLabel() { try { return this.labelCombo.getSelectedString(); 	} catch (Exception e) { ExceptionMonitor.add(e); return labels[5]; } }
	
	// Reload from database 
	protected void reloadTables() {
		
		try {
			// Grab tables
			final JdbcDatabase2 jdbc = RefractionContext.getInstance().getJdbcDatabase();
			ArrayList<String> stringArray = jdbc.getTableNames();
			
			// Enable checkbox?
			this.gateCheckBox.setEnabled(stringArray.size() >= 1);
			if (stringArray.size() < 1)
				this.gateCheckBox.setSelected(false);
			
			// Assign tables
			this.tableCombo.setStringArray(stringArray);
			this.reloadColumns();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// Reload from database 
	protected void reloadColumns() {
		
		try {
			final JdbcDatabase2 jdbc = RefractionContext.getInstance().getJdbcDatabase();
			ArrayList<String> tableArray = jdbc.getTableNames();
			if (tableArray.size() < 1) {
				columnCombo.setStringArray(new ArrayList<String>());
				valueCombo.setStringArray(new ArrayList<String>());
				labelCombo.setStringArray(new ArrayList<String>());
				return;
			}

			// Grab colums
			final String tableName = tableCombo.getSelectedString();
			ArrayList<String> stringArray = jdbc.getColumnNames(tableName);
			
			// Assign combos
			columnCombo.setStringArray(stringArray);
			valueCombo.setStringArray(stringArray);
			labelCombo.setStringArray(stringArray);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ActionListener
	@Override
	public void actionPerformed(ActionEvent e) {
		
		try {
			if (e.getSource() == this.refreshButton) {
				
				reloadTables();
				
			} else if (e.getSource() == this.optionCheckBox) {
				
				listener.broadcast(this, null);
				
			} else if (e.getSource() == this.gateCheckBox) {
				
				listener.broadcast(this, null);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object arg) {
		
		try {
			if (source == this.tableCombo) {
				
				reloadColumns();
				
			} else if (source == this.labelCombo) {
				
				listener.broadcast(this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// Labels
	private final static String[] labels;
	
	// Decode the labels: length-prefixed chunks in two parts, each part with its own key
	static {
		final String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000b';
		int pos = -1;
		int key = 23;
		boolean secondPart = false;
		
		while (!data.isEmpty()) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 7;
						break;
					case 1:
						mask = 13;
						break;
					case 2:
						mask = 41;
						break;
					case 3:
						mask = 87;
						break;
					case 4:
						mask = 66;
						break;
					case 5:
						mask = 67;
						break;
					default:
						mask = 48;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			
			// Switch to the second part
			data = "";
			dataLength = "".length();
			chunkLength = '\u000f';
			pos = -1;
			key = 43;
			secondPart = true;
		}
		labels = decoded;
	}
}
