/*
 * Builds a panel of three labelled text fields whose trimmed contents are read through the
 * getters; the system field starts at "0".
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The fields that name an Echos survey: its study (the path the survey file lies under), the survey file and
 * the host system the survey was written by (EchosNativeBridge.openSurvey(path, name, system)).
 */
public class EntryFields extends LinearLayoutWidget
{
	public JTextField pathField = new JTextField("");
	public JTextField nameField = new JTextField("");
	public JTextField systemField = new JTextField("0");

	public EntryFields()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			addHorzPair(new JLabel("Study"), 0, pathField, 10);
			addHorzPair(new JLabel("Survey"), 0, nameField, 10);
			addHorzPair(new JLabel("System"), 0, systemField, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String getFilePath()
	{
		return pathField.getText().trim();
	}

	public String getFileName()
	{
		return nameField.getText().trim();
	}

	/** The number of the host system of the survey, -1 when none is given. */
	public int getSelectedIndex()
	{
		try
		{
			// Surrounding spaces are ignored, so " 2 " gives 2; empty or non-numeric text such as
			// "abc" falls to the catch and gives -1.
			return Integer.parseInt(systemField.getText().trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
}
