/*
 * Checks that setSurvey replaces the table's rows: two surveys of one line each leave one row, not
 * two.
 */
package com.BrasaLin.Windows.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Echos.EchosNativeBridge;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmEnvironment;
import com.BrasaLin.Echos.XtParadigmSurvey;

import org.junit.jupiter.api.Test;

class SurveyLineTablePanelTest
{
	static XtParadigmSurvey survey(String name)
	{
		// The double braces make an anonymous subclass whose instance initializer adds one line to
		// the survey's lines.
		return new XtParadigmSurvey("survey", 0) {{ lines.add(new XtLineInfo(name, 1, "")); }};
	}

	@Test
	void aSecondSurveyReplacesTheLinesOfTheFirst()
	{
		// The static environment is set for the panel and reset to null in finally, so no other
		// test sees it.
		EchosNativeBridge.environment = new XtParadigmEnvironment();
		try
		{
			SurveyLineTablePanel panel = new SurveyLineTablePanel();
			panel.setSurvey(survey("North"));
			panel.setSurvey(survey("East"));
			assertEquals(1, panel.dataTable.row_count());
		}
		finally
		{
			EchosNativeBridge.environment = null;
		}
	}
}
