/*
 * Rejects a null or blank study or survey code with an exception, checking the study code first;
 * the message names the missing code.
 */
package com.BrasaLin.Echos;

/**
 * Checks the codes a survey is opened by.
 */
public class SurveyValidator {
	/**
	 * @throws Exception when a code is missing
	 */
	public static void validate(String studyCode, String surveyCode) throws Exception {
		if (studyCode == null || studyCode.trim().isEmpty()) throw new Exception("No study code");
		if (surveyCode == null || surveyCode.trim().isEmpty()) throw new Exception("No survey code");
	}
}
