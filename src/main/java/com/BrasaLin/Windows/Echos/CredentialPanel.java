/*
 * Builds a wizard page that asks for an Echos user and, when validated, opens the survey described
 * by the shared SurveyState and stores it back into that state. validatePage refuses to go on when
 * the user is blank or when opening throws, and shows the reason in red. commit saves the trimmed
 * user to the application settings and registers it with EchosSession.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosNativeBridge;
import com.BrasaLin.Echos.EchosSession;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The wizard page of the Echos user: the survey of the wizard's state (its path, name and system) is opened as
 * that user; the page is not left while the survey can't be opened.
 */
public class CredentialPanel extends LinearLayoutWidget implements WizardPage
{
	protected SurveyState config;
	protected JTextField userField = new JTextField("");
	protected JLabel statusLabel = new JLabel("");

	public CredentialPanel(SurveyState config)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.config = config;
			addHorzPair(new JLabel("Echos user"), 0, userField, 10);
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
		// Refills the field from the stored setting each time the page is shown, replacing any
		// text typed before.
		userField.setText(SharedApplicationData.singleton().getEchosUser());
		statusLabel.setText("");
	}

	/** The user is given and the survey opens. */
	@Override
	public boolean validatePage()
	{
		try
		{
			if (userField.getText().trim().isEmpty())
			{
				statusLabel.setText("No Echos user");
				return false;
			}
			// The result replaces any survey opened on an earlier pass; config.selectedIndex goes
			// in as the third argument.
			config.survey = EchosNativeBridge.openSurvey(config.path, config.name, config.selectedIndex);
			return true;
		}
		catch (Exception e)
		{
			// The exception's message becomes the status text, so the user sees why opening
			// failed.
			statusLabel.setText(e.getMessage());
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** Stores the user in the application's settings and registers it with the Echos session. */
	@Override
	public void commit()
	{
		String user = userField.getText().trim();
		// A blank user leaves both the setting and the session unchanged.
		if (user.isEmpty()) return;
		SharedApplicationData.singleton().setEchosUser(user);
		EchosSession.register(user);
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
