/*
 * Builds a wizard page around a SurveyLineTablePanel: activate loads the shared state's survey
 * into the table, and commit copies the selected line id into config.index. validatePage always
 * returns true, so the page can always be left.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

/**
 * The wizard page that sums up the opened survey: its lines; the id of the line selected is kept in the wizard's
 * state (index).
 */
public class SummaryPanel extends LinearLayoutWidget implements WizardPage
{
	protected SurveyState config;
	protected SurveyLineTablePanel lines = new SurveyLineTablePanel();

	public SummaryPanel(SurveyState config)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.config = config;
			addComponent(lines, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void activate()
	{
		// Compared by reference: showing the page again with the same survey keeps the table and
		// its selection, and only a different survey object reloads it.
		if (lines.getSurvey() != config.survey) lines.setSurvey(config.survey);
	}

	@Override
	public boolean validatePage()
	{
		return true;
	}

	@Override
	public void commit()
	{
		config.index = lines.getSelectedId();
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
