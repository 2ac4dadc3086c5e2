package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Math.TableRegression;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SurveyFitDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	protected RefractionContext project;
	protected JButton closeButton = new JButton(strings[17]);
	protected JButton runButton = new JButton(strings[8]);
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected ArrayList<JTextField> xFields = new ArrayList<JTextField>();
	protected ArrayList<JTextField> yFields = new ArrayList<JTextField>();
	protected ArrayList<JTextField> zFields = new ArrayList<JTextField>();
	
	/**
	 * Builds the dialog, loads the saved survey points and shows it modally.
	 */
	public SurveyFitDialog()
	{
		try
		{
			//Retrieves or creates the project
			project = RefractionContext.getInstance();
			ParameterTree parameters = project.getParameters().ParameterTree_get(strings[16]);
			
			//Creates the overall window layout
			Container window = getContentPane();
			window.setLayout(new BorderLayout());
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(Direction.Vertical, 3, null);
			
			//Creates a group box to contain the data table column name selection combo 
			LinearLayoutWidget columnLayout = mainLayout.createLinearLayoutWidget(Direction.Vertical, 3, strings[5], 0);
			columnLayout.addComponent(columnCombo, 0);
			columnCombo.listener().addListener(this);
			
			//Creates the text box controls for the survey points to do the least square survey fit
			GridLayoutWidget mainGrid = mainLayout.createGridLayoutWidget(3, 0);
			for(int index = 0; index < 3; index++)
			{
				String indexString = String.valueOf(index + 1);
				String labelText = strings[13] + indexString;
				JTextField xField = new JTextField("");
				JTextField yField = new JTextField("");
				JTextField zField = new JTextField("");
				
				mainGrid.addSimple(index, new JLabel(labelText), xField, yField, zField);
				xFields.add(xField);
				yFields.add(yField);
				zFields.add(zField);
				
				indexString = String.valueOf(index);
				xField.setText(parameters.string_get(strings[25] + indexString, ""));
				indexString = String.valueOf(index);
				yField.setText(parameters.string_get(strings[0] + indexString, ""));
				indexString = String.valueOf(index);
				zField.setText(parameters.string_get(strings[18] + indexString, ""));
			}
			
			//Creates group of buttons at the bottom of the window for closing it or running the fit
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(Direction.Horizontal, 3, null);
			buttonLayout.addStretch(10);
			buttonLayout.addComponent(runButton, 0);
			buttonLayout.addComponent(closeButton, 0);
			buttonLayout.addStretch(10);
			runButton.addActionListener(this);
			closeButton.addActionListener(this);
			
			//Adds the layouts to the window
			window.add(mainLayout, strings[20]);
			window.add(buttonLayout, strings[19]);
			
			//Finishes setting up the window and shows it
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			loadColumnChoices();
			setTitle(strings[3]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * Lists the data column names that the user may choose.
	 */
	protected void loadColumnChoices()
	{
		try
		{
			boolean receivers = true;
			boolean relations = true;
			
			//Retrieves the possible columns
			ArrayList<String> columnList = null;
			if(receivers && !relations)
				columnList = getDatabase().getColumnNames(strings[11]);
			if(!receivers && relations)
				columnList = getDatabase().getColumnNames(strings[9]);
			if(receivers && relations)
				columnList = getDatabase().intersectColumnNames(strings[29], strings[12]);
			columnCombo.setEnabled(columnList != null);
			
			//Creates a list of names to remove from the column list
			ArrayList<String> badNameList = new ArrayList<String>();
			badNameList.add(strings[23]);
			badNameList.add(strings[28]);
			badNameList.add(strings[2]);
			badNameList.add(strings[24]);
			badNameList.add(strings[1]);
			badNameList.add(strings[15]);
			badNameList.add(strings[22]);
			badNameList.add(strings[21]);
			badNameList.add(strings[6]);
			
			//Removes each bad name, if present, from the column list
			if(columnList != null)
			{
				for(String badName : badNameList)
				{
					if(columnList.contains(badName))
						columnList.remove(badName);
				}
				
				//Loads the column list into the combo box
				columnCombo.setStringArray(columnList);
			}
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * Saves the survey point values into the project's parameter tree.
	 */
	protected void saveFields()
	{
		try
		{
			ParameterTree parameters = project.getParameters().ParameterTree_get(strings[26]);
			for(int index = 0; index < 3; index++)
			{
				String indexString = String.valueOf(index);
				parameters.string_put(strings[10] + indexString, xFields.get(index).getText());
				indexString = String.valueOf(index);
				parameters.string_put(strings[7] + indexString, yFields.get(index).getText());
				indexString = String.valueOf(index);
				parameters.string_put(strings[27] + indexString, zFields.get(index).getText());
			}
			project.saveParameters();
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * Fits a plane through the three survey points and writes its values into the
	 * selected column of the shot and receiver tables.
	 * 
	 * @return true if the fit was applied
	 */
	protected boolean applyFit()
	{
		try
		{
			//Retrieves the survey point values and adds them to the table regression object
			TableRegression tableFit = new TableRegression();
			for(int index = 0; index < 3; index++)
			{
				double x = Double.valueOf(xFields.get(index).getText());
				double y = Double.valueOf(yFields.get(index).getText());
				double z = Double.valueOf(zFields.get(index).getText());
				tableFit.addRow(x, y, z);
			}
			tableFit.fit();
			String destinationColumn = columnCombo.getSelectedString();
			
			//Calculates a new Z value for all the shot and receiver table rows
			for(int tableIndex = 0; tableIndex  <= 1; tableIndex++)
			{
				//Retrieves a reference to the shot or receiver table
				Table_Abstract table = project.shotTable();
				if(tableIndex == 1)
					table = project.receiverTable();
				int xIndex = table.column_indexOfColumn(strings[4]);
				int yIndex = table.column_indexOfColumn(strings[14]);
				int zIndex = table.column_indexOfColumn(destinationColumn);
				//Re-calculates the Z value for each row in the table
				for(int rowIndex = 0; rowIndex < table.row_count(); rowIndex++)
				{
					double x = table.getDouble(rowIndex, xIndex);
					double y = table.getDouble(rowIndex, yIndex);
					double z = tableFit.slopeX * x + tableFit.slopeY * y + tableFit.intercept;
					table.putDouble(rowIndex, zIndex, z);
				}
			}
			
			//Applies the changes to the SQL database
			JdbcDatabase2 database = project.getJdbcDatabase();
			database.updateColumnValues(project.shotTable(), destinationColumn);
			database.updateColumnValues(project.receiverTable(), destinationColumn);
			
			//Refreshes the project
			project.refresh();
			return true;
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
		//Restores the default cursor
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
		return false;
	}
	
	/**
	 * Retrieves the project's database, or null if it is not available.
	 */
	protected JdbcDatabase2 getDatabase()
	{
		try
		{
			return RefractionContext.getInstance().getJdbcDatabase();
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
		return null;
	}
	
	/**
	 * Changes of the column combo box need no handling.
	 * 
	 * @see com.SoldeBex.Shared.GenericObjectListener.Listener#handleGenericObjectListener(java.lang.Object, java.lang.Object)
	 */
	public void handleGenericObjectListener(Object source, Object data)
	{

	}
	
	/**
	 * Run the survey fit or close the dialog window.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			//Runs the survey fit and updates the table columns
			if(event.getSource() == runButton)
			{
				saveFields();
				if(applyFit())
					dispose();
				return;
			}
			
			//Exits the window without making any changes
			if(event.getSource() == closeButton)
			{
				saveFields();
				dispose();
				return;
			}
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	/** the strings as loaded at runtime */
	private static final String[] strings;
	
	/**
	 * Deobfuscates the strings at runtime.
	 */
	static
	{
		String[] decoded = new String[30]; java.util.Arrays.fill(decoded, "");
		int count = decodeStrings(decoded, 0, "", 2, 123);
		decodeStrings(decoded, count, "", 8, 78);
		strings = decoded;
	}
	
	/**
	 * Decodes the length-prefixed, XOR-masked entries of one block into the target array.
	 * 
	 * @return the next free index in the target array
	 */
	private static int decodeStrings(String[] target, int count, String data, int length, int key)
	{
		int[] masks = {46, 66, 24, 28, 55, 5, 7};
		int position = 0;
		if (data.isEmpty()) return count; while(true)
		{
			char[] chars = data.substring(position, position + length).toCharArray();
			for(int index = 0; index < chars.length; index++)
				chars[index] = (char)(chars[index] ^ (key ^ masks[index % 7]));
			target[count++] = new String(chars).intern();
			position += length;
			if(position >= data.length())
				return count;
			//The next entry's length precedes its characters
			length = data.charAt(position);
			position++;
		}
	}
}
