/*
 * Builds a modal dialog with a message line, one text field per label in the order given, and OK
 * and Cancel buttons. Callers fill fields with setFieldText and call reopen() or showMessage(),
 * which block until the dialog hides. They then check confirmed and read values by index with
 * getFieldText or getFieldDouble.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A modal dialog asking for a few values, one labelled text field per label.
 * reopen() shows it and waits; confirmed tells whether OK was pressed.
 */
public class InputDialog extends JDialog implements ActionListener
{
	/**
	 * Reset to false on every reopen; only OK or Enter in a field sets it.
	 */
	public boolean confirmed = false;

	protected ArrayList<JTextField> fields = new ArrayList<JTextField>();
	protected JLabel messageLabel = new JLabel(" ");
	protected JButton okButton;
	protected JButton cancelButton;

	public InputDialog(Frame owner, String title, String... labels)
	{
		super(owner, title, true);

		try
		{
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
			layout.addComponent(messageLabel, 0);
			messageLabel.setForeground(Color.blue);
			// Field index i belongs to labels[i].
			for (String label : labels)
			{
				LinearLayoutWidget row = layout.createHorizontal(3, null, 0);
				row.createLabel(label, JLabel.LEFT, 10);
				JTextField field = new JTextField("", 12);
				// Enter in a field reaches actionPerformed just like OK and confirms the dialog.
				field.addActionListener(this);
				row.addComponent(field, 0);
				fields.add(field);
			}

			LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
			buttons.addStretch(10);
			okButton = buttons.createButton("OK", this, 0);
			cancelButton = buttons.createButton("Cancel", this, 0);

			getContentPane().add(layout, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			// Closing the window only hides it, so reopen() returns with confirmed false and the
			// fields keep their text.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the dialog (modal) and returns once it is closed. */
	public void reopen()
	{
		try
		{
			confirmed = false;
			// Packs on every showing so the layout fits a message set since the last one.
			pack();
			setLocationRelativeTo(null);
			// Blocks here until OK, Cancel, Enter or the close button hides the modal dialog.
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the dialog with a message above the fields. */
	public void showMessage(String message)
	{
		// The message stays for later reopen() calls until it is replaced.
		messageLabel.setText(message);
		reopen();
	}

	public void setFieldText(int index, String text)
	{
		fields.get(index).setText(text);
	}

	public String getFieldText(int index)
	{
		return fields.get(index).getText().trim();
	}

	/**
	 * The field's number, or the default where the field holds none; brought into [min, max].
	 * The field is set to the value returned.
	 */
	public double getFieldDouble(int index, double defaultValue, double min, double max)
	{
		double value = defaultValue;
		try
		{
			// Example: with default 5 and range [0, 10], "abc" gives 5 and "20" gives 10, and the
			// field then reads "5.0" or "10.0".
			value = Double.parseDouble(getFieldText(index));
		}
		catch (NumberFormatException e)
		{
			value = defaultValue;
		}
		// "NaN" parses without error, so it is replaced here by the default, which is then clamped
		// like any other value.
		if (Double.isNaN(value)) value = defaultValue;
		if (value < min) value = min;
		if (value > max) value = max;
		setFieldText(index, Double.toString(value));
		return value;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == cancelButton)
			{
				confirmed = false;
				setVisible(false);
				return;
			}
			// Any source other than Cancel confirms, whether the OK button or Enter in a field.
			confirmed = true;
			setVisible(false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
