package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * A base class for editing many common parameters.<br>
 * When linked to a parent, parameter base has a layout stretch value associated
 * with it.
 **/
public abstract class ParameterBase
	implements IParameterWidgetListener
{
	/**
	 * Encoded error messages and default names, decoded when the class loads.
	 **/
	private static final String[] messages;

	static
	{
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = '\u000f';
		int key = 89;
		int position = -1;
		boolean secondBlock = false;
		while (!encoded.isEmpty())
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength)
				.toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0:
						mask = 124;
						break;
					case 1:
						mask = 4;
						break;
					case 2:
						mask = 68;
						break;
					case 3:
						mask = 113;
						break;
					case 4:
						mask = 4;
						break;
					case 5:
						mask = 78;
						break;
					default:
						mask = 92;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length)
			{
				chunkLength = encoded.charAt(position);
			}
			else if (!secondBlock)
			{
				encoded = "";
				length = encoded.length();
				chunkLength = '\u0005';
				key = 13;
				position = -1;
				secondBlock = true;
			}
			else
			{
				break;
			}
		}
		messages = decoded;
	}

	/**
	 * The tree that stores all data associated with this parameter.
	 * 
	 * @return The parameter tree.
	 **/
	public ParameterTree parameterTree() { return tree; }

	protected ParameterTree tree;

	/**
	 * The parameter's name.
	 * 
	 * @return The parameter name.
	 **/
	public String parameterName() { return name; }

	protected String name;

	/**
	 * The tab page that this parameter should be placed.
	 * 
	 * @return The tab page name.
	 **/
	public String tabPageName() { return tabName; }

	protected String tabName;

	/**
	 * The vertial stretch for the editor.
	 * 
	 * @return The vertial stretch value.
	 **/
	public int editorVerticalStretch() { return verticalStretch; }

	protected int verticalStretch;

	/**
	 * The horizontal stretch for the editor.
	 * 
	 * @return The horizontal stretch value.
	 **/
	public int editorHorizontalStretch() { return horizontalStretch; }

	protected int horizontalStretch;

	/**
	 * Retrieve the parameter value as a string.
	 * 
	 * @return The parameter value as a string.
	 **/
	public String getString() throws Exception
	{
		throw new Exception(messages[1]);
	}

	/**
	 * Retrieve the parameter value as a double.
	 * 
	 * @param lower
	 *            The lower limit to the returned value.
	 * @param upper
	 *            the upper limit to the returned value.
	 * @param fallback
	 *            The value to return if parsing or non-finite errors occur.
	 * @return The parameter value, within limits, or fallback.
	 **/
	public double getDouble(double lower, double upper, double fallback)
		throws Exception
	{
		throw new Exception(messages[1]);
	}

	/**
	 * Retrieve the parameter value as a an integer.
	 * 
	 * @param lower
	 *            The lower limit to the returned value.
	 * @param upper
	 *            The upper limit to the returned value.
	 * @param fallback
	 *            The value to return if parsing errors occur.
	 * @return The parameter value, within limits, or fallback.
	 **/
	public int getInt(int lower, int upper, int fallback)
		throws Exception
	{
		throw new Exception(messages[1]);
	}

	/**
	 * Retrieve a list of strings (may be empty) associated with the parameter.
	 * 
	 * @return The parameter as an array of strings.
	 **/
	public ArrayList<String> getStringList() throws Exception
	{
		throw new Exception(messages[1]);
	}

	/**
	 * Retrieve the parameter value as a string for the specified grid column.
	 * 
	 * @param columnName
	 *            The column name to extract from.
	 * @return The parameter value as a string.
	 **/
	public String getGridString(String columnName)
		throws Exception
	{
		throw new Exception(messages[1]);
	}

	/**
	 * Retrieve the parameter value as a double for the specified grid column.
	 * 
	 * @param columnName
	 *            The column name to extract from.
	 * @param lower
	 *            The lower limit to the returned value.
	 * @param upper
	 *            the upper limit to the returned value.
	 * @param fallback
	 *            The value to return if parsing or non-finite errors occur.
	 * @return The parameter value, within limits, or fallback.
	 **/
	public double getGridDouble(String columnName, double lower, double upper,
		double fallback) throws Exception
	{
		throw new Exception(messages[1]);
	}

	/**
	 * Retrieve the parameter value as a an integer for the specified grid
	 * column.
	 * 
	 * @param columnName
	 *            The column name to extract from.
	 * @param lower
	 *            The lower limit to the returned value.
	 * @param upper
	 *            The upper limit to the returned value.
	 * @param fallback
	 *            The value to return if parsing errors occur.
	 * @return The parameter value, within limits, or fallback.
	 **/
	public int getGridInt(String columnName, int lower, int upper,
		int fallback) throws Exception
	{
		throw new Exception(messages[0]);
	}

	/**
	 * Retrieve or create a panel for editing the parameter values.
	 * 
	 * @return A JComponent for editing the parameter.
	 **/
	public abstract JComponent editor();

	/**
	 * Request the editor to update the underlying data stored in the parameter
	 * tree.
	 **/
	public abstract void updateParametersFromEditor();

	/**
	 * Create a new instance of ParameterBase.
	 * 
	 * @param tree
	 *            The tree that stores all data associated with this parameter.
	 * @param parameterName
	 *            The parameter's name.
	 * @param tabPageName
	 *            The tab page that this parameter should be placed.
	 * @param verticalStretch
	 *            The vertial stretch for the editor.
	 * @param horizontalStretch
	 *            The horizontal stretch for the editor.
	 **/
	public ParameterBase(ParameterTree tree, String parameterName,
		String tabPageName, int verticalStretch, int horizontalStretch)
	{
		try
		{
			this.verticalStretch = Math.max(verticalStretch, 0);
			this.horizontalStretch = Math.max(horizontalStretch, 0);
			this.name = parameterName;
			if (this.name.isEmpty())
			{
				this.name = messages[2];
			}
			try
			{
				this.tabName = tabPageName;
				if (this.tabName.isEmpty())
				{
					this.tabName = messages[3];
				}
				try
				{
					this.tree = tree;
					if (this.tree == null)
					{
						this.tree = new ParameterTree();
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * A function that is required by IParameterWidgetListener for all
	 * derivatives. Parameter base uses it to update the parameter tree from
	 * the editor and broadcast the change to its listeners.
	 * 
	 * @param This
	 *            The user-interface widget calling the event.
	 **/
	@Override
	public void handleParameterWidgetChanged(Object This)
	{
		try
		{
			this.updateParametersFromEditor();
			this.broadcast(null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected interface Listener
	{
		/**
		 * An event function for use with Parameter panels. Use the
		 * parameter.parameterName() to identify the calling object.
		 * 
		 * @param parameter
		 *            The calling parameter.
		 * @param Value
		 *            A value for use with the event.
		 **/
		void handleParameterModified(ParameterBase parameter, Object Value);
	}

	protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

	/**
	 * Clear registered listeners.
	 **/
	public void clearListeners()
	{
		try
		{
			listeners.clear();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Add a weak reference to this listener. When listeners objects are deleted
	 * by the Garbage Collector, this object will automatically remove the
	 * reference.
	 * 
	 * @param listener
	 *            The listener to add.
	 **/
	public void addListener(Listener listener)
	{
		try
		{
			if (listener != null)
			{
				listeners.add(new WeakReference<Listener>(listener));
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Broadcast an event to all registered listeners.
	 **/
	public void broadcast(Object Value)
	{
		try
		{
			for (int i = listeners.size() - 1; i >= 0; i--)
			{
				WeakReference<Listener> reference = listeners.get(i);
				Listener listener = reference.get();
				if (listener != null)
				{
					listener.handleParameterModified(this, Value);
				}
				else
				{
					listeners.remove(i);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
