/*
 * Swing panel for choosing a database table and three of its columns, fitting an interpolation
 * grid to that table's rows, and writing values interpolated at each shot and receiver position
 * into a WizardRow's arrays. The constructor lists the tables and restores earlier choices through
 * applySettings. Changing the table reloads the three column lists. The run button stores the
 * choices in the wizard model, computes shot values and then receiver values, sets the status from
 * the row's enabled flag, and saves the choices into the row as DelayTimeSettings. Display text
 * comes from the shared strings table.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ModelSetupPanel extends JPanel implements ItemListener, ActionListener
{
	ArrayList<String> names;
	LinearLayoutWidget layout;
	JComboBox tableCombo;
	JComboBox firstColumnCombo;
	JComboBox secondColumnCombo;
	JComboBox thirdColumnCombo;
	JButton runButton;
	ModelRow wizard;
	ModelKind model;
	JLabel statusLabel;
	/**
	 * Mirrors the status label; buildSettings copies it into the saved settings.
	 */
	Boolean valid;
	
	public ModelSetupPanel(ModelRow wizard, ModelKind model)
	{
		super();
		
		valid = false;

		try
		{
				setLayout(new BorderLayout());
				this.wizard = wizard;
				this.model = model;
				
				Dimension rect = new Dimension(20, 80);

				JdbcDatabase2 db = RefractionContext.getInstance().getJdbcDatabase();
				names = db.getTableNames();
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

				tableCombo = layout.createSubComboBox(strings[6], this);

				firstColumnCombo = layout.createSubComboBox("", this);
				secondColumnCombo = layout.createSubComboBox("", this);
				thirdColumnCombo = layout.createSubComboBox(model.toString(), this);
				statusLabel = layout.createLabel(strings[8], 0, 1);
				Font font = new Font(strings[3], Font.BOLD,  14);
				statusLabel.setFont(font);
				setStatus(false);
				

				runButton = layout.createButton(strings[5], this, 2);

				for(int i = 0; i < names.size(); i++)
				{
					String text;
					text = names.get(i);
					tableCombo.addItem(text);
				}

				if(tableCombo.getItemCount() > 0)
				{
					tableCombo.setSelectedIndex(0);
				}
				

				add(layout, strings[1]);
				
				WizardRow row;
				
				row = wizard.getParameter(model);
				
				DelayTimeSettings data = row.getRefractionData();
				
				String firstColumn = wizard.getModel().getFirstColumn();
				String secondColumn = wizard.getModel().getSecondColumn();
				String table = wizard.getModel().getTable();

		
				selectItem(tableCombo, table);
				selectItem(firstColumnCombo, firstColumn);
				selectItem(secondColumnCombo, secondColumn);

				// applySettings clears and reloads the column lists when the saved table exists,
				// so the saved settings' columns replace the selections made just above.
				applySettings(data);

		}
		catch(Exception ex)
		{
			// A failure here leaves the panel partly built; fields not reached stay null and later
			// calls on them throw and are reported.
			ExceptionMonitor.add(ex);
		}
		
	
	
	}
	
	
    void setStatus(Boolean valid)
    {
    	try
    	{
    		this.valid = valid;
    		if(valid)
    		{
    			statusLabel.setText(strings[7]);
    			statusLabel.setForeground(Color.BLUE);
    		}
    		else
    		{    		
    			statusLabel.setText(strings[4]);
    			statusLabel.setForeground(Color.RED);
    		}
    	}
    	catch(Exception ex)
    	{
    		ExceptionMonitor.add(ex);
    	}

    }
	
	void selectItem(JComboBox box, String text)
	{
		try
		{
			int index = -1;

			// Every item is checked, so with duplicate labels the last match wins; no match,
			// including null text, leaves the selection unchanged.
			for(int i = 0; i < box.getItemCount(); i++)
			{
				Object item = box.getItemAt(i);
				String s = item.toString();
				boolean found = s.equals(text);
				
				if(found)
				{
				
					index = i;
				}
			}
			
			if(index >= 0)
			{
				box.setSelectedIndex(index);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}
	
	public DelayTimeSettings buildSettings()
	{
		// Returns null only if creating the settings object throws; a combo with nothing selected
		// leaves its field unset.
		DelayTimeSettings data =  null;
		
		try
		{
			data =  new DelayTimeSettings();

			data.valid = valid;
			data.encoding = PanelType.AsciiTable;
			
			if(tableCombo.getSelectedItem() !=  null)
			{
				data.table = tableCombo.getSelectedItem().toString();
			}
				
			if(firstColumnCombo.getSelectedItem() !=  null)
			{
				data.firstColumn = firstColumnCombo.getSelectedItem().toString();
			}
			
			if(secondColumnCombo.getSelectedItem() !=  null)
			{
				data.secondColumn = secondColumnCombo.getSelectedItem().toString();
			}
			
			if(thirdColumnCombo.getSelectedItem() !=  null)
			{
				data.thirdColumn = thirdColumnCombo.getSelectedItem().toString();
			}
			
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		return data;
	}
	
	
	public void applySettings(DelayTimeSettings data)
	{
		try
		{
			boolean foundTable = false;
			JdbcDatabase2 db = RefractionContext.getInstance().getJdbcDatabase();
			// An empty table name skips loading columns; a null name throws and is reported,
			// skipping the status update.
			if(data.table.length() > 0)
			{
				foundTable = db.tableExists(data.table);
				if(foundTable)
				{
					loadColumns(data.table);
					selectItem(firstColumnCombo, data.firstColumn);
					selectItem(secondColumnCombo, data.secondColumn);
					selectItem(thirdColumnCombo, data.thirdColumn);
				}
			}
				
			// Status follows the row's enabled flag whether or not the table was found.
			WizardRow row = wizard.getParameter(model);
			setStatus(row.isEnabled());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}
	
	void loadColumns(String table)
	{
		try
		{
			// Lists are cleared before the existence check, so a missing table leaves all three
			// empty; otherwise all three get the same names in the same order.
			firstColumnCombo.removeAllItems();
			secondColumnCombo.removeAllItems();
			thirdColumnCombo.removeAllItems();

			boolean foundTable = false;
			JdbcDatabase2 db = RefractionContext.getInstance().getJdbcDatabase();
			foundTable = db.tableExists(table);
			if(!foundTable)
			{
				return;
			}
			
			ArrayList<String> columnNames = db.getColumnNames(table);
			for(int i = 0; i < columnNames.size(); i++)
			{
				String columnName = columnNames.get(i);
				firstColumnCombo.addItem(columnName);
				secondColumnCombo.addItem(columnName);
				thirdColumnCombo.addItem(columnName);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}

	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
				// JComboBox sends both a deselect and a select event per change, so columns may
				// load twice; a null selection throws and is reported.
				if(e.getSource() == tableCombo)
				{
					String table = tableCombo.getSelectedItem().toString();
	
					loadColumns(table);
				}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}
	
	Boolean computeDelayTimes(Boolean forShots, WizardRow row)
	{
		Boolean finished = false;
		
		try
		{
			// Upper bound passed to queryTable on the number of rows read.
			int limit = 50000000;
		
			// Any combo without a selection throws here, and the method returns false.
			String firstColumn = firstColumnCombo.getSelectedItem().toString();
			String secondColumn = secondColumnCombo.getSelectedItem().toString();
			String depth = thirdColumnCombo.getSelectedItem().toString();
			String table = tableCombo.getSelectedItem().toString();
			JdbcDatabase2 db = RefractionContext.getInstance().getJdbcDatabase();
			String name =  strings[9] + table;
			Table_Abstract picks = db.queryTable(table, name, limit);
			int series = picks.row_count();
			int xIndex = picks.column_indexOfColumn(firstColumn);
			int yIndex = picks.column_indexOfColumn(secondColumn);
			int zIndex = picks.column_indexOfColumn(depth);
			InterpolationGrid grid;
				
			// The first two grid arguments in feet are three times those in the other branch (300
			// vs 100, 600 vs 200); the third is 600 in both.
			if(RefractionContext.getInstance().units_feet())
			{
				grid = RefractionContext.getInstance().createGrid(300.0, 600.0,  600.0);
			}
			else
			{
				grid = RefractionContext.getInstance().createGrid(100.0, 200.0,  600.0);
			}

			grid.clear();

			grid.clear();
			double x, y, z;
			// Each table row becomes one sample of weight 1, with the third value narrowed to
			// float.
			for(int p = 0; p < series; p++)
			{
				x = picks.getDouble(p, xIndex);
				y = picks.getDouble(p, yIndex);
				z = picks.getDouble(p, zIndex);
				
				float weight = 1;

				grid.addSample(x,  y,  (float)z, weight);
			
					
			}

			// The grid is finished before any interpolate call below.
			grid.finish(3);

			int recordCount;
			double[] times = null;
			Table_Abstract table2 = null;

	        // The flag picks both the position table and the row's output array, so the array must
	        // have at least as many entries as that table has rows.
	        if(forShots)
	        {
	        	table2 = RefractionContext.getInstance().shotTable();
	        	times = row.getShotValues();
	        	recordCount = table2.row_count();
	        }
	        else
	        {
	        	table2 = RefractionContext.getInstance().receiverTable();
	        	times = row.getReceiverValues();
	        	recordCount = table2.row_count();
	        }
	        
	        
	        String xField = strings[2];
	        String yField = strings[0];
	        
	        int xColumn = table2.column_indexOfColumn(xField);
	        int yColumn = table2.column_indexOfColumn(yField);
	        double x1 = 0;
	        double y1 = 0;
	        double time;
	        
	        // With 120 receiver rows, times[0..119] are overwritten; a shorter array throws part
	        // way, leaving earlier entries written and returning false.
	        for(int i = 0; i < recordCount; i++)
	        {
	        	x1 = table2.getDouble(i, xColumn);
	        	y1 = table2.getDouble(i, yColumn);

	        	time = grid.interpolate(x1, y1);
	        	
	        	times[i] = time;
	        }

			finished = true;
			
		}
		catch(Exception ex)
		{
			finished = false;
			ExceptionMonitor.add(ex);
		}
		
		return finished;

	}
	
	void commitSelections()
	{
		try
		{
				String firstColumn = firstColumnCombo.getSelectedItem().toString();
				String secondColumn = secondColumnCombo.getSelectedItem().toString();
				String depthColumn = thirdColumnCombo.getSelectedItem().toString();
				String table = tableCombo.getSelectedItem().toString();
	
				wizard.getModel().setFirstColumn(firstColumn);
				wizard.getModel().setSecondColumn(secondColumn);
				wizard.getModel().setTable(table);

				RefractionContext context = RefractionContext.getInstance();
				context.refresh();
				
			 	
				WizardRow row = wizard.getParameter(model);
				
				// Receivers are computed even when shots fail; the row is enabled only when both
				// return true, so true and false gives disabled.
				Boolean shots = computeDelayTimes(true, row);
				
				Boolean receivers = computeDelayTimes(false, row);
				
				if(shots && receivers)
				{
		    		row.setEnabled(true);
				}
				else
				{
					row.setEnabled(false);
				}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
					    
	}

	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == runButton)
			{
				// Order matters: setStatus updates valid from the row just set here, and
				// buildSettings then copies that value into the saved settings.
				commitSelections();
				
				WizardRow row = wizard.getParameter(model);
				Boolean valid = row.isEnabled();
				
				setStatus(valid);
				
				DelayTimeSettings data = buildSettings();
	
				wizard.getParameter(model).setRefractionData(data);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}
	
	static private final String[] strings;

	// Strings are stored XOR-encoded in length-prefixed chunks, split into two parts with different seeds
	static
	{
		// Prefilling keeps every slot non-null even if fewer than ten strings are decoded.
		String[] decoded = new String[10]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 8;
		int position = -1;
		int seed = 21;
		boolean secondPart = false;

		// Each chunk's characters are XORed with seed XOR mask(i); after a chunk the character at
		// the next position gives the next chunk's length, and the position++ at the top skips
		// over it. At position 0 the first part's seed gives 21^8 = 29.
		while (!data.isEmpty())
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				chars[i] = (char) (chars[i] ^ (seed ^ mask(i)));
			}
			decoded[count++] = new String(chars).intern();

			if((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}

			// After the first part runs out, the loop switches once to the second part with seed
			// 87 and first chunk length 5 (so position 0 uses 87^8 = 95), then stops when that
			// part ends.
			if(secondPart)
			{
				break;
			}

			data = "";
			dataLength = "".length();
			chunkLength = 5;
			position = -1;
			seed = 87;
			secondPart = true;
		}

		strings = decoded;
	}

	/**
	 * Seven-value cycle indexed by the character's position within its chunk; position 7 reuses
	 * the value for 0.
	 */
	private static int mask(int index)
	{
		switch(index % 7)
		{
			case 0:
				return 8;
			case 1:
				return 112;
			case 2:
				return 9;
			case 3:
				return 104;
			case 4:
				return 62;
			case 5:
				return 37;
			default:
				return 82;
		}
	}

}
