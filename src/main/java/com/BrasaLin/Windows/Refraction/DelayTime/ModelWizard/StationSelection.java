/*
 * Starts at the first shot, row 0; both fields are read and written directly.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The station of a model whose values the model's tree shows: a shot or a receiver, by its row.
 */
public class StationSelection {
	public boolean isShot = true;
	public int index = 0;
}
