/*
 * Loads the change log resource once into a list model, keeping each non-blank line trimmed and in
 * file order. The current version is the first word of the first entry. The single instance is
 * created lazily. A missing resource or a read failure leaves the list empty, and any failure is
 * passed to the exception monitor.
 */
package com.SoldeBex.Shared;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.swing.DefaultListModel;

/**
 * The application's change log, read from the resource ChangeLog_Flatirons.txt beside this class
 * when it is there: one entry a line, newest first, each starting with its version. The info pane
 * lists it; the current version is the newest entry's.
 */
public class ChangeLog_Flatirons implements IChangeLog
{
	private static ChangeLog_Flatirons instance;

	protected final DefaultListModel<String> listModel = new DefaultListModel<String>();

	public static synchronized ChangeLog_Flatirons singleton()
	{
		if (instance == null) instance = new ChangeLog_Flatirons();
		return instance;
	}

	protected ChangeLog_Flatirons()
	{
		try (InputStream stream = ChangeLog_Flatirons.class.getResourceAsStream("ChangeLog_Flatirons.txt"))
		{
			if (stream == null) return;
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				if (!line.trim().isEmpty()) listModel.addElement(line.trim());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public DefaultListModel<String> getListModel()
	{
		return listModel;
	}

	@Override
	public String currentVersion()
	{
		if (listModel.isEmpty()) return "";
		// Example: a first entry "2.4.1 Added picking" gives "2.4.1"; an empty log gives "".
		return listModel.get(0).split("\\s+")[0];
	}
}
