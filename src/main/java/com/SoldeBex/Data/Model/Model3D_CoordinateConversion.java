/*
 * Holds one static integer flag for the model coordinate conversions, which code reads through
 * flowFlag().
 */
package com.SoldeBex.Data.Model;

/** State shared by the model coordinate conversions: the flow flag, 0 while reading models runs normally. */
public class Model3D_CoordinateConversion
{
	protected static int flowFlag = 0;

	public static int flowFlag()  {  return flowFlag;  }
}
