/*
 * Holds one survey's state (name, path, index, survey object, selection and text) in public
 * fields, plus a static int array that all instances share. Class initialization creates the array
 * with four elements. Each construction replaces it with a new three-element array whenever
 * RefractionContext.getFlags() is non-null.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.ItemCollection;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionContext;

public class SurveyState {
	
	static {
		// The values field has no initializer, so it is still null here and this branch runs
		// during class initialization.
		if (getValues() == null) {
			int[] myInts = new int[4];
			setValues(myInts);
		}
	}
	
	public static void setValues(int[] values) {
		SurveyState.values = values;
	}

	public static int[] getValues() {
		return values;
	}

	public SurveyState() {
		// Replaces the shared array for every instance, so earlier contents are discarded.
		if (RefractionContext.getFlags() != null) {
			int[] myInts = new int[3];
			setValues(myInts);
		}
	}
	
	public String name = "";
	
	public String path = "";
	
	public int index = -1;
	
	public XtParadigmSurvey survey;
	
		public int selectedIndex = -1;
		public String text = "";
		/**
		 * Package-private, unlike the public fields above.
		 */
		ItemCollection questionOne;
		ItemCollection questionTwo;

	/**
	 * Declared after the static block that uses it; since it has no initializer, the value set
	 * there is not reset.
	 */
	private static int[] values;
	
}
