/*
 * Holds constants and pure helpers and keeps no state. Column names are built by appending the
 * layer or horizon number to a fixed stem, so layer 2 gives "Vel2", "Elev2" and "ConvWaveDT2".
 * gridSize pulls the first decimal number out of a name.
 */
package com.SoldeBex.Shared;

/**
 * Project wide conventions: the names of the refraction statics columns (per layer / horizon),
 * the project types, the row limit of database queries, and the grid size named in a project's parameters.
 */
public class Pecos
{
	/** Row limit handed to database queries: no limit. */
	public static final int UNLIMITED_ROWS = 0;
	public static final int QUERY_OPTION = UNLIMITED_ROWS;

	/** Project type: an existing project opened from disk. */
	public static final String PROJECT_TYPE_EXISTING = "Existing";
	/** Project type: a project created new. */
	public static final String PROJECT_TYPE_NEW = "New";

	public static String getColNameVel(int layer)  {  return "Vel" + layer;  }
	public static String getColNameElev(int layer)  {  return "Elev" + layer;  }
	public static String getColNameDT(int layer)  {  return "DT" + layer;  }
	public static String getColNameDtAnisMag(int layer)  {  return "DtAnisMag" + layer;  }
	public static String getColNameDtAnisAz(int layer)  {  return "DtAnisAz" + layer;  }
	public static String getColNameHorizon(int horizon)  {  return "Horizon" + horizon;  }
	public static String getColNameError(int layer)  {  return "Error" + layer;  }
	public static String getColNameCount(int layer)  {  return "Count" + layer;  }
	public static String getConvWave_Vel(int layer)  {  return "ConvWaveVel" + layer;  }
	public static String getConvWave_DT(int layer)  {  return "ConvWaveDT" + layer;  }

	/** The grid size given by its name: the first number in the name (e.g. "25" or "25 m"). */
	public static double gridSize(String name)
	{
		// Only unsigned digits with an optional fraction match, so "25 m" gives 25.0, "bin 12.5"
		// gives 12.5 and "-10" gives 10.0. A name without digits throws NumberFormatException.
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[0-9]+(\\.[0-9]+)?").matcher(name);
		if (!matcher.find()) throw new NumberFormatException(name);
		return Double.parseDouble(matcher.group());
	}
}
