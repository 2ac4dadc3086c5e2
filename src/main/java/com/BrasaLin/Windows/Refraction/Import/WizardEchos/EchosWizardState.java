/*
 * Holds the state of the Echos import wizard on top of the SEG-Y import settings: paths, the
 * chosen survey and index, the data set, settings, offsets and records. A static state value is
 * set to 53 when the class loads, and the constructor installs a one-element flag array in
 * RefractionContext only while that value is nonzero. defaultName is decoded in the static
 * initializer, which finishes before any instance field such as echoData is initialised.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.BrasaLin.Echos.EchosSettings;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.Echos.EchoDataSet;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;

public class EchosWizardState extends SegyImportSettings 
{
	public String filePath = "";
	public String surveyFileName = "";
	/**
	 * -1 lies below every valid list index.
	 */
	public int selectedIndex = -1;
	public XtParadigmSurvey survey = null;
	public EchoDataSet echoData = new EchoDataSet(defaultName, true);
	public EchosSettings echoSettings;
	public int[] offsets;
	/** The loader XML of each selected trace file record. */
	public java.util.ArrayList<String> records;
	private static int state = 0;
	
	public EchosWizardState()
	{
		int test = getState();
		offsets = null;
		int offsetArraySize = 1;
		if(test != 0)
			RefractionContext.setFlags(new int[offsetArraySize]);
	}
	
	 private static final String defaultName;
	 public static void setState(int state) { EchosWizardState.state =  state; }
	 public static int getState() { return EchosWizardState.state;}
	 static
	 {
		// checkState returns 124 only when the state is 0, so the first load moves the state from
		// 0 to 53.
		if(checkState() == 0)
			setState(53);

		// decode the default data set name
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++)
		{
			int key;
			switch (pos % 7)
			{
				case 0:
					key = 99;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 7;
					break;
				case 3:
					key = 54;
					break;
				case 4:
					key = 99;
					break;
				case 5:
					key = 21;
					break;
				default:
					key = 91;
					break;
			}
			// Position 0 uses the key 68 ^ 99 = 39, and the pattern repeats every 7 characters.
			chars[pos] = (char) (chars[pos] ^ (68 ^ key));
		}
		defaultName = new String(chars).intern();
	 }
	 public static int checkState()
	 {
		 int state = getState();
		 if(state == 0)
			 return 124;
		 return 0;
	 }
}
