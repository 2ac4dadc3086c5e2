/*
 * Base of typed text fields that recheck their text after every edit. The constructor registers
 * the field as its own document listener, so all three DocumentListener callbacks lead into
 * textChanged. textChanged stores checkText's verdict in b and shows c as the tool tip only while
 * the text fails.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field for a value of one data type. Each time the user changes the text, checkText()
 * (written by the subclass for its type) tells whether the text is valid; the result is kept in
 * b and the subclass's message for a bad text in c, shown as the field's tool tip.
 **/
public abstract class TextFieldBase extends JTextField implements DocumentListener
{
	/** The type of value the field holds. */
	protected DataType dataType;

	/** The text passed the last check. A new field holds no value yet. */
	protected boolean b = false;

	/** Why the text failed its last check. */
	protected String c = "";

	/** Set while the field writes its own text: the change is not checked. */
	protected boolean d = false;

	public TextFieldBase(DataType dataType)
	{
		super();
		this.dataType = dataType;
		getDocument().addDocumentListener(this);
	}

	public DataType getDataType()
	{
		return dataType;
	}

	/** Tells whether the text is a valid value (and colours the text). */
	public abstract boolean checkText();

	protected void textChanged()
	{
		// While d is set, b and the tool tip keep their old values, so a subclass that sets d
		// around its own setText must leave b matching the text it wrote.
		if (d)
		{
			return;
		}
		b = checkText();
		// A null tool tip removes the tip, so a valid text shows none.
		setToolTipText(b ? null : c);
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		textChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		textChanged();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		textChanged();
	}
}
