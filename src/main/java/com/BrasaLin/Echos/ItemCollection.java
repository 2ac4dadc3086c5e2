/*
 * Holds the chosen event entries in order, together with the survey they are read from. Both
 * questionnaire factories return the same kind of empty collection. Its survey starts null, and
 * importTable and applyFixes throw until setSurvey provides one.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of one questionnaire of the Echos import and test wizards (held by the wizard's SurveyState): the
 * events chosen, and the survey they are read from.
 */
public class ItemCollection
{
	protected ArrayList<ItemEntry> entries = new ArrayList<ItemEntry>();
	protected XtParadigmSurvey survey;

	/** The shot questionnaire, not answered yet. */
	public static ItemCollection getFirstQuestionnaire()
	{
		return new ItemCollection();
	}

	/** The receiver questionnaire, not answered yet. */
	public static ItemCollection getSecondQuestionnaire()
	{
		return new ItemCollection();
	}

	public List<ItemEntry> getEntries()
	{
		// Returns the live list, so changes made through it alter this collection.
		return entries;
	}

	public void add(ItemEntry entry)
	{
		entries.add(entry);
	}

	public XtParadigmSurvey getSurvey()
	{
		return survey;
	}

	public void setSurvey(XtParadigmSurvey survey)
	{
		this.survey = survey;
	}
}
