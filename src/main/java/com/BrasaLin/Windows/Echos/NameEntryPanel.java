/*
 * Builds a wizard page with one name field tied to the shared SurveyState's text. activate copies
 * the stored text into the field, and validatePage rejects a blank name with the message given by
 * the caller. commit writes the trimmed name back into the state.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The wizard page naming the table an Echos import is made into (the wizard state's text): a new name, or the name
 * of an earlier import of the table source, which is then imported into again.
 */
public class NameEntryPanel extends LinearLayoutWidget implements WizardPage
{
	protected SurveyState config;
	protected JTextField nameField = new JTextField("");
	protected JLabel statusLabel = new JLabel("");
	protected String emptyMessage;

	/**
	 * @param label the label of the name field
	 * @param emptyMessage the message shown while no name is given
	 */
	public NameEntryPanel(String label, SurveyState config, EchoTableSource tables, String emptyMessage)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.config = config;
			this.emptyMessage = emptyMessage;
			addHorzPair(new JLabel(label), 0, nameField, 10);
			addComponent(statusLabel, 0);
			statusLabel.setForeground(Color.red);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void activate()
	{
		// Reloads the stored name each time the page is shown, discarding edits that were not
		// committed.
		nameField.setText(config.text);
		statusLabel.setText("");
	}

	@Override
	public boolean validatePage()
	{
		// Text made only of spaces counts as no name.
		boolean named = !nameField.getText().trim().isEmpty();
		statusLabel.setText(named ? "" : emptyMessage);
		return named;
	}

	@Override
	public void commit()
	{
		// Trimmed before storing, so "  A " is stored as "A".
		config.text = nameField.getText().trim();
	}

	@Override
	public void prepare()
	{
	}

	@Override
	public GenericObjectListener getBroadcaster()
	{
		return null;
	}
}
