/*
 * Gathers every reported throwable into one lazily created list, which also serves as a two-column
 * Swing table model, then broadcasts ExceptionAdded so views can refresh. Every access to the list
 * synchronizes on the list itself, so add can run on any thread while the table reads rows and
 * saveCurrentState writes them out. The static counters and state sit beside the list and are read
 * and set only through their accessors.
 */
package com.SoldeBex.Shared;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Collects the exceptions caught all over the program. The list is a table model (one row per
 * exception: time stamp and exception), shown by the exception monitor panel, which listens for
 * {@link Message#ExceptionAdded}. saveCurrentState writes the list with its stack traces to a file.
 */
public class ExceptionMonitor extends AbstractTableModel
{
	public enum Message { ExceptionAdded }

	private static ExceptionMonitor instance;

	private static int counter;
	private static int secondaryCounter;
	// 1 while the program runs normally: the grid conversions read and smooth only while this is not 0
	private static int state = 1;
	private static int errorCount;

	protected final ArrayList<ExceptionMonitorEntry> entries = new ArrayList<ExceptionMonitorEntry>();
	protected final GenericObjectListener listenerController = new GenericObjectListener();
	protected String path = "ExceptionMonitor.txt";

	public static synchronized ExceptionMonitor instance()
	{
		if (instance == null) instance = new ExceptionMonitor();
		return instance;
	}

	public static void add(Throwable throwable)
	{
		// A null throwable is ignored; any other is printed to standard error before it is stored.
		if (throwable == null) return;
		throwable.printStackTrace();
		// An Error or any other throwable that is not an Exception is wrapped, so every entry
		// holds an Exception.
		Exception exception = (throwable instanceof Exception) ? (Exception) throwable : new Exception(throwable);
		ExceptionMonitor monitor = instance();
		synchronized (monitor.entries)
		{
			monitor.entries.add(new ExceptionMonitorEntry(exception));
		}
		// Listeners are told after the lock is released, so their work never holds the list
		// against other threads.
		monitor.listenerController.broadcast(monitor, Message.ExceptionAdded);
	}

	public GenericObjectListener getListenerController()  {  return listenerController;  }

	public int getEntryCount()
	{
		synchronized (entries) { return entries.size(); }
	}

	public ExceptionMonitorEntry getEntry(int index)
	{
		synchronized (entries)
		{
			// An out-of-range row gives null rather than an exception; getValueAt turns that null
			// into an empty cell.
			if (index < 0 || index >= entries.size()) return null;
			return entries.get(index);
		}
	}

	public void setPath(String path)  {  this.path = path;  }
	public String getPath()  {  return path;  }

	/** Writes every entry with its stack trace to the monitor's file; returns what was done. */
	public String saveCurrentState()
	{
		File file = new File(path);
		// The file is overwritten each time. On failure the exception's text is returned instead
		// of the path, so a caller can show the result either way.
		try (PrintWriter writer = new PrintWriter(new FileWriter(file)))
		{
			synchronized (entries)
			{
				for (ExceptionMonitorEntry entry : entries)
				{
					writer.println(entry.timestamp + " " + entry.exception);
					StackTraceElement[] trace = entry.getStackTraceArray();
					if (trace != null) for (StackTraceElement element : trace) writer.println("\tat " + element);
				}
			}
			return file.getAbsolutePath();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return e.toString();
		}
	}

	@Override
	public int getRowCount()  {  return getEntryCount();  }

	@Override
	public int getColumnCount()  {  return 2;  }

	@Override
	public Object getValueAt(int row, int column)
	{
		ExceptionMonitorEntry entry = getEntry(row);
		if (entry == null) return "";
		// Column 0 shows the time stamp; any other column shows the exception's toString.
		return column == 0 ? entry.timestamp : String.valueOf(entry.exception);
	}

	public static int getCounter()  {  return counter;  }
	public static void setCounter(int value)  {  counter = value;  }
	public static int getSecondaryCounter()  {  return secondaryCounter;  }
	public static int getState()  {  return state;  }
	public static void setState(int value)  {  state = value;  }
	public static int status()  {  return state;  }
	public static int getErrorCount()  {  return errorCount;  }
	public static void setErrorCount(int value)  {  errorCount = value;  }
}
