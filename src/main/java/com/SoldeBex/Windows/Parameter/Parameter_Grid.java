package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class Parameter_Grid extends ParameterBase implements ActionListener
{
	//
	// Types
	//

	/** A row of labels and values */
	protected class Row
	{
		/** Unique name identifer */
		public String name;
		
		/** Label shown beside the value */
		public String label;
		
		/** Value */
		public String value;
	}
	
	/** GridLayout 2 column widget of String values */
	protected class GridWidget extends GridLayoutWidget
	{
		public GridWidget()
		{
			super(0, null);
		}
	}

	//
	// Members
	//
	
	/** Storage */
	protected ArrayList<Row> rows = new ArrayList<Row>();
	
	/** The JTextFields being actively displayed */
	protected ArrayList<JTextField> textFields = new ArrayList<JTextField>();
	
	/** The editor widget, null until editor() constructs it */
	protected GridWidget gridWidget = null;
	
	//
	// Construction
	//
	
	public Parameter_Grid(ParameterTree tree, final String name, final String path, final int layoutWeight, final int layoutStyle) throws Exception
	{
		super(tree, name, path, layoutWeight, layoutStyle);
	}

	//
	// Procedures
	//
	
	/** Add a row to the grid. Can only be done before editor() is called */
	public void addRow(final String tag, final String label, final String defaultValue) throws Exception
	{
		try
		{
			//
			// Add only if during initialization
			//
			if (gridWidget != null)
				throw new Exception(errorMessages[4]);
			
			//
			// Test
			//
			if (tag.isEmpty())
				throw new Exception(errorMessages[3]);
			
			for (Row row : rows)
				if (tag.equalsIgnoreCase(row.name))
					throw new Exception(errorMessages[5]);

			//
			// Add
			//
			Row row = new Row();
	
			row.name = tag;
			row.label = label;
			row.value = defaultValue;
			
			//
			// Load from ParameterTree if present, otherwise store the default
			//
			if (this.tree.string_exists(tag))
				row.value = this.tree.string_get(tag);
			else
				this.tree.string_put(tag, row.value);
			
			rows.add(row);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//
	// ActionListener
	//

	/** Called when an action is performed */
	@Override
	public void actionPerformed(final java.awt.event.ActionEvent actionEvent) 
	{
		try
		{
			//
			// Update parameters from the editor
			//
			updateParametersFromEditor();
			
			//
			// Update all clients
			//
			broadcast(null);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//
	// ParameterBase
	//

	/** returns String parameter value, synchronizes with any JTextField's if editor() was called */
	@Override
	public String getGridString(final String tag) throws Exception
	{
		try
		{
			if (tag.isEmpty())
				throw new Exception(errorMessages[1]);

			//
			// Update from JTextField's if active
			//
			if (gridWidget != null)	
			{
				for (int index = 0; index < rows.size(); ++index)
				{
					Row row = rows.get(index);
					
					if (tag.equalsIgnoreCase(row.name))
					{
						String result = textFields.get(index).getText();
						this.tree.string_put(tag, result);
						row.value = result;				
						return result;
					}
				}
			}
			else
			{
				for (Row row : rows)
				{
					if (tag.equalsIgnoreCase(row.name))
						return row.value;
				}
			}
			
			throw new Exception(errorMessages[0] + tag);
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** loads parameter value as double, carefully handling invalid input */
	@Override
	public double getGridDouble(String tag, double minimumValue, double maximumValue, double defaultValue) throws Exception
	{
		try
		{
			if (tag.isEmpty())
				throw new Exception(errorMessages[1]);

			if (gridWidget != null)
			{
				for (int index = 0; index < rows.size(); ++index)
				{
					Row row = rows.get(index);
					
					if (tag.equalsIgnoreCase(row.name))
					{
						JTextField textField = textFields.get(index);
						
						double result = Tools_Widget.extractDouble(textField, minimumValue, maximumValue, defaultValue);
						this.tree.double_put(tag, result);
						row.value = Double.toString(result);							
					
						return result;
					}
				}
			}
			else
			{
				for (Row row : rows)
				{
					if (tag.equalsIgnoreCase(row.name))
					{
						double result = Tools_Widget.extractDouble(row.value, minimumValue, maximumValue, defaultValue);
						this.tree.double_put(tag, result);
						row.value = Double.toString(result);							
					
						return result;						
					}
				}
			}
			
			throw new Exception(errorMessages[0] + tag);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** loads parameter value as int, carefully handling invalid input */
	@Override
	public int getGridInt(String tag, int minimumValue, int maximumValue, int defaultValue) throws Exception
	{
		try
		{
			if (tag.isEmpty())
				throw new Exception(errorMessages[2]);

			if (gridWidget != null)
			{
				for (int index = 0; index < rows.size(); ++index)
				{
					Row row = rows.get(index);
					
					if (tag.equalsIgnoreCase(row.name))
					{
						JTextField textField = textFields.get(index);
						
						int result = Tools_Widget.extractInteger(textField, minimumValue, maximumValue, defaultValue);
						this.tree.int_put(tag, result);
						row.value = Integer.toString(result);							
					
						return result;
					}
				}
				
				throw new Exception(errorMessages[6] + tag);
			}
			else
			{
				for (Row row : rows)
				{
					if (tag.equalsIgnoreCase(row.name))
					{
						int result = Tools_Widget.extractInteger(row.value, minimumValue, maximumValue, defaultValue);
						this.tree.int_put(tag, result);
						row.value = Integer.toString(result);							
					
						return result;
					}
				}
			}
			
			throw new Exception(errorMessages[0] + tag);
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/** returns a JComponent for editing this ParameterBase. Constructed once, the same GridWidget is returned thereafter */
	@Override
	public javax.swing.JComponent editor()
	{
		try
		{
			//
			// Already constructed?
			//
			if (gridWidget != null)
				return gridWidget;
			
			//
			// Construct
			//
			gridWidget = new GridWidget();

			for (int rowIndex = 0; rowIndex < rows.size(); ++rowIndex)
			{
				Row row = rows.get(rowIndex);
				
				JTextField t = new JTextField(row.value);
				t.addActionListener(this);
				textFields.add(t);
				
				gridWidget.addSimple(rowIndex, new JLabel(row.label), t);				
			}
			
			//
			// Finish
			//
			return gridWidget;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	/** Nothing to update here; the getGrid methods read the JTextFields on demand */
	@Override
	public void updateParametersFromEditor()
	{
		try
		{
			//
			// If not yet instanced, then we have nothing to do
			//
			if (gridWidget == null)
				return;

			//
			// There is nothing to do, because each getGrid call reads the JTextField on demand
			//	
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//
	// Our strings
	//
	private static final String[]	errorMessages;
	static
	{
		String[] messages = new String[7];
		java.util.Arrays.fill(messages, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char segmentLength = 15;
		int position = -1;
		int salt = 46;
		boolean lastBlock = false;
		for (;!encoded.isEmpty();)
		{
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int key;
				switch (index % 7)
				{
				case 0: key = 94; break;
				case 1: key = 16; break;
				case 2: key = 62; break;
				case 3: key = 75; break;
				case 4: key = 79; break;
				case 5: key = 98; break;
				default: key = 10; break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ key));
			}
			messages[count++] = new String(chars).intern();
			if ((position += segmentLength) < length)
			{
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			
			//
			// Continue with the second block of strings
			//
			lastBlock = true;
			encoded = "";
			length = encoded.length();
			segmentLength = 18;
			position = -1;
			salt = 1;
		}
		errorMessages = messages;
	}
}
