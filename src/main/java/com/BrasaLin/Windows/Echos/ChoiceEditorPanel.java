/*
 * Builds a wizard page that lists event names for the user to pick, with the shared SurveyState
 * supplying the survey and the table name. activate rebuilds the list each time the page is shown.
 * When importing, the names come from the survey's stations; otherwise they come from the events
 * the table source recorded. Earlier picks that still exist are kept. validatePage requires at
 * least one pick, and getItemCollection turns the picks into an ItemCollection bound to the same
 * survey. Exceptions in construction or activation go to ExceptionMonitor instead of reaching the
 * caller.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.ItemCollection;
import com.BrasaLin.Echos.ItemEntry;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Echos.XtStringList;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The wizard page choosing the events of an Echos import or check: for an import the events the opened survey's
 * stations hold, for a check the events imported before into the table of the wizard state's name.
 */
public class ChoiceEditorPanel extends LinearLayoutWidget implements WizardPage
{
	/**
	 * Chooses the source in activate: true reads the opened survey, false reads the events
	 * recorded for the table named by config.text.
	 */
	protected boolean importing;
	protected SurveyState config;
	protected EchoTableSource tables;
	protected DefaultListModel<String> events = new DefaultListModel<String>();
	protected JList<String> eventList = new JList<String>(events);
	protected JLabel statusLabel = new JLabel("");

	/**
	 * @param importing whether the events are chosen for an import (else for a check)
	 * @param title the page's title, and label the label above the events
	 * @param singleChoice whether only one event may be chosen
	 */
	public ChoiceEditorPanel(boolean importing, String title, String label, SurveyState config,
			EchoTableSource tables, boolean singleChoice)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, title);
		try
		{
			this.importing = importing;
			this.config = config;
			this.tables = tables;
			// Single selection allows one event; otherwise any set of intervals may be chosen,
			// e.g. events 0, 2 and 5 at once.
			eventList.setSelectionMode(singleChoice ? ListSelectionModel.SINGLE_SELECTION
					: ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			addComponent(new JLabel(label), 0);
			addComponent(new JScrollPane(eventList), 10);
			addComponent(statusLabel, 0);
			statusLabel.setForeground(Color.red);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Lists the events to choose from, keeping the events chosen before. */
	@Override
	public void activate()
	{
		try
		{
			// Read before events.clear() empties the model, because clearing the model also drops
			// the selection.
			List<String> chosen = eventList.getSelectedValuesList();
			// The LinkedHashSet drops names repeated across stations while keeping the order in
			// which they were first seen.
			LinkedHashSet<String> names = new LinkedHashSet<String>();
			XtParadigmSurvey survey = config.survey;
			// In check mode the names come from the table source; importing with no survey opened
			// leaves the set empty, so the list ends up cleared.
			if (!importing) names.addAll(tables.getImportedEvents(config.text));
			else if (survey != null)
			{
				for (int s = 0; s < survey.getStationCount(); s++)
				{
					XtStringList stationEvents = survey.getStation(s).getEventNames();
					for (int e = 0; e < stationEvents.size(); e++) names.add(stationEvents.get(e));
				}
			}
			events.clear();
			for (String name : names) events.addElement(name);
			// Restores each earlier pick by name; a name no longer listed, e.g. an event absent
			// from a newly opened survey, is dropped.
			for (String name : chosen)
			{
				int index = events.indexOf(name);
				if (index >= 0) eventList.addSelectionInterval(index, index);
			}
			statusLabel.setText("");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** At least one event is chosen. */
	@Override
	public boolean validatePage()
	{
		boolean chosen = !eventList.isSelectionEmpty();
		statusLabel.setText(chosen ? "" : "No event chosen");
		return chosen;
	}

	/** The chosen events, read from the wizard state's survey. */
	public ItemCollection getItemCollection()
	{
		ItemCollection collection = new ItemCollection();
		collection.setSurvey(config.survey);
		// One ItemEntry for each chosen name, in list order.
		for (String name : eventList.getSelectedValuesList()) collection.add(new ItemEntry(name));
		return collection;
	}

	@Override
	public void commit()
	{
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
