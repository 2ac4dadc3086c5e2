/*
 * Each type carries a display Description, and typeFromDescription maps a description back to its
 * type.
 */
package com.SoldeBex.Data;

/**
 * The types of the values held by table columns and trace headers. The first ones (Short, Int, Float,
 * FloatIBM) are the SEG-Y header word types, offered in that order by the SEG-Y entry editors.
 */
public enum DataType
{
	Short("Short"),
	Int("Int"),
	Float("Float"),
	FloatIBM("Float IBM"),
	Double("Double"),
	Long("Long"),
	Bool("Bool"),
	Text("Text");

	public final String Description;

	DataType(String description)
	{
		this.Description = description;
	}

	/** The type whose description is given (case ignored); null when none matches. */
	public static DataType typeFromDescription(String description)
	{
		if (description == null) return null;
		for (DataType type : values())
		{
			// The input is trimmed and compared whole, ignoring case, so " float ibm " gives
			// FloatIBM, while "Float" gives Float.
			if (type.Description.equalsIgnoreCase(description.trim())) return type;
		}
		return null;
	}
}
