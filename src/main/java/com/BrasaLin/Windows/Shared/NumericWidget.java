/*
 * A single text field that starts at "0" and hands back its text only when that text parses as a
 * double.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JTextField;

/**
 * A field for one number; getValue() gives the number as text ("0" where the field holds none).
 */
public class NumericWidget extends LinearLayoutWidget
{
	protected JTextField valueField;

	public NumericWidget(int spacing)
	{
		super(LinearLayoutWidget.Direction.Horizontal, spacing, null);
		valueField = createTextField("0", null, 10);
	}

	public String getValue()
	{
		String text = valueField.getText().trim();
		try
		{
			Double.parseDouble(text);
			// The trimmed text is returned as typed, e.g. " 1e3 " gives "1e3"; empty or
			// non-numeric text gives "0".
			return text;
		}
		catch (NumberFormatException e)
		{
			return "0";
		}
	}
}
