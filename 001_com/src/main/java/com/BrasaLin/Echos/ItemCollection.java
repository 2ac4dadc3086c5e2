package com.BrasaLin.Echos;

/**
 * The answers of one questionnaire of the Echos import and test wizards (held by the wizard's SurveyState).
 */
public class ItemCollection
{
}
