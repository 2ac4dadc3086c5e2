package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * ParameterManager provides a simple generic user-interface for a list of
 * SoldeBex parameters.
 **/
public class ParameterManager
	implements ParameterBase.Listener
{
	/**
	 * Encoded error messages and default names, decoded when the class loads.
	 **/
	private static final String[] messages;

	static
	{
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = '\u0015';
		int key = 10;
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
						mask = 123;
						break;
					case 1:
						mask = 98;
						break;
					case 2:
						mask = 87;
						break;
					case 3:
						mask = 62;
						break;
					case 4:
						mask = 124;
						break;
					case 5:
						mask = 74;
						break;
					default:
						mask = 65;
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
				chunkLength = '\u0015';
				key = 70;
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
	 * The tree that stores all data associated with this parameter manager.
	 * Values are accessed and edited through the parameter bases that this
	 * manager contains.
	 * 
	 * @return The parameter tree.
	 **/
	public ParameterTree parameterTree() { return tree; }

	protected ParameterTree tree;

	/**
	 * Create a new instance of ParameterManager.
	 * 
	 * @param tree
	 *            A potentially empty tree for storing data.
	 **/
	public ParameterManager(ParameterTree tree)
	{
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
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Retrieve the base of the named parameter.
	 * 
	 * @param parameterName
	 *            The named parameter.
	 * @return The named parameter.
	 **/
	public ParameterBase getParameterBase(String parameterName)
		throws Exception
	{
		try
		{
			for (ParameterBase parameter : parameterBases)
			{
				if (parameterName.equalsIgnoreCase(parameter.parameterName()))
				{
					return parameter;
				}
			}
			throw new Exception(
				messages[4] + parameterName);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Retrieve the named parameter value as a string.
	 * 
	 * @param parameterName
	 *            The named parameter.
	 * @return The parameter value as a string.
	 **/
	public String getString(String parameterName)
		throws Exception
	{
		try
		{
			return getParameterBase(parameterName).getString();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Retrieve the named parameter value as a double.
	 * 
	 * @param parameterName
	 *            The named parameter.
	 * @param lower
	 *            The lower limit to the returned value.
	 * @param upper
	 *            the upper limit to the returned value.
	 * @param fallback
	 *            The value to return if parsing or non-finite errors occur.
	 * @return The parameter value, within limits, or fallback.
	 **/
	public double getDouble(String parameterName, double lower, double upper,
		double fallback) throws Exception
	{
		try
		{
			return getParameterBase(parameterName)
				.getDouble(lower, upper, fallback);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Retrieve the parameter value as a an integer.
	 * 
	 * @param parameterName
	 *            The named parameter.
	 * @param lower
	 *            The lower limit to the returned value.
	 * @param upper
	 *            The upper limit to the returned value.
	 * @param fallback
	 *            The value to return if parsing errors occur.
	 * @return The parameter value, within limits, or fallback.
	 **/
	public int getInt(String parameterName, int lower, int upper, int fallback)
		throws Exception
	{
		try
		{
			return getParameterBase(parameterName).getInt(lower, upper, fallback);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Retrieve a list of strings (may be empty) associated with the named
	 * parameter.
	 * 
	 * @param parameterName
	 *            The named parameter.
	 * @return The parameter as an array of strings.
	 **/
	public ArrayList<String> getStringList(String parameterName)
		throws Exception
	{
		try
		{
			return getParameterBase(parameterName).getStringList();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Retrieve the named parameter value as a string for the specified grid
	 * column.
	 * 
	 * @param parameterName
	 *            The named parameter.
	 * @param columnName
	 *            The column name to extract from.
	 * @return The parameter value as a string.
	 **/
	public String getGridString(String parameterName,
		String columnName) throws Exception
	{
		try
		{
			return getParameterBase(parameterName).getGridString(columnName);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Retrieve the named parameter value as a double for the specified grid
	 * column.
	 * 
	 * @param parameterName
	 *            The named parameter.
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
	public double getGridDouble(String parameterName, String columnName,
		double lower, double upper, double fallback) throws Exception
	{
		try
		{
			return getParameterBase(parameterName).getGridDouble(columnName, lower,
				upper, fallback);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Retrieve the named parameter value as a an integer for the specified grid
	 * column.
	 * 
	 * @param parameterName
	 *            The named parameter.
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
	public int getGridInt(String parameterName, String columnName,
		int lower, int upper, int fallback) throws Exception
	{
		try
		{
			return getParameterBase(parameterName).getGridInt(columnName, lower,
				upper, fallback);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	protected String checkTabName(String tabName)
	{
		try
		{
			if (tabName == null)
			{
				return messages[1];
			}
			else if (!tabName.isEmpty())
			{
				return tabName;
			}
			return messages[3];
		}
		catch (Exception ex)
		{
			return messages[3];
		}
	}

	protected void checkParameterName(String name)
		throws Exception
	{
		try
		{
			if (name == null)
			{
				throw new Exception(
					messages[0]);
			}
			else if (name.isEmpty())
			{
				throw new Exception(
					messages[2]);
			}
			for (ParameterBase parameter : parameterBases)
			{
				if (name.equalsIgnoreCase(parameter.parameterName()))
				{
					throw new Exception(
						messages[5]);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Create a new parameter base for editing a grid. The grid always uses the
	 * same name and tree node as the parameterName.
	 * 
	 * @param parameterName
	 *            The parameter's name.
	 * @param tabPageName
	 *            The tab page that this parameter should be placed.
	 * @return The grid.
	 **/
	public Parameter_Grid create_Parameter_Grid(String parameterName,
		String tabPageName) throws Exception
	{
		try
		{
			tabPageName = checkTabName(tabPageName);
			checkParameterName(parameterName);
			ParameterTree tree = this.tree.ParameterTree_get(parameterName);
			Parameter_Grid grid = new Parameter_Grid(tree,
				parameterName, tabPageName, 0, 1);
			appendParameterBase(grid);
			return grid;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	protected void appendParameterBase(ParameterBase base)
	{
		try
		{
			if (base != null)
			{
				base.addListener(this);
				parameterBases.add(base);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected ArrayList<ParameterBase> parameterBases = new ArrayList<ParameterBase>();

	public JComponent editor()
	{
		try
		{
			if (parameterBases.size() < 1)
			{
				return new JPanel();
			}
			// Collect the distinct tab page names, ignoring case.
			ArrayList<String> tabNames = new ArrayList<String>();
			for (ParameterBase base : parameterBases)
			{
				String name = base.tabPageName();
				boolean found = false;
				for (String tab : tabNames)
				{
					found = found || name.equalsIgnoreCase(tab);
				}
				if (!found)
				{
					tabNames.add(name);
				}
			}
			if (tabNames.size() == 1)
			{
				return createPage(tabNames.get(0));
			}
			else
			{
				JTabbedPane tabs = new JTabbedPane();
				for (String tab : tabNames)
				{
					tabs.addTab(tab, createPage(tab));
				}
				return tabs;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createPage(String tabPageName)
	{
		try
		{
			LinearLayoutWidget sheet = LinearLayoutWidget.vert(0, null);
			for (ParameterBase parameter : parameterBases)
			{
				if (parameter.tabPageName().equalsIgnoreCase(tabPageName))
				{
					sheet.addComponent(parameter.editor(),
						parameter.editorVerticalStretch());
				}
			}
			sheet.addStretch(10);
			return sheet;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * A basic event interface for use with Parameter panels.
	 **/
	protected interface Listener
	{
		/**
		 * An event function for use with Parameter panels. Use the parameterName
		 * to identify the calling object.
		 * 
		 * @param parameterName
		 *            The calling parameter name.
		 * @param Value
		 *            A value for use with the event.
		 **/
		void handleParameterEdited(String parameterName, Object Value);
	}

	/**
	 * Forwards a modification event from a parameter base to the registered
	 * listeners.
	 * 
	 * @param parameter
	 *            The parameter base broadcasting the event.
	 * @param Value
	 *            A value for use with the event.
	 **/
	@Override
	public void handleParameterModified(ParameterBase parameter, Object Value)
	{
		try
		{
			this.broadcast(parameter.parameterName(), Value);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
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
	 * 
	 * @param parameterName
	 *            The calling parameter name.
	 * @param Value
	 *            A value for use with the event.
	 **/
	public void broadcast(String parameterName, Object Value)
	{
		try
		{
			for (int i = listeners.size() - 1; i >= 0; i--)
			{
				WeakReference<Listener> reference = listeners.get(i);
				Listener listener = reference.get();
				if (listener != null)
				{
					listener.handleParameterEdited(parameterName, Value);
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
