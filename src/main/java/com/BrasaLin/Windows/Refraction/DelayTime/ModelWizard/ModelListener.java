package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Told when a delay time model or one of its rows changes.
 */
public interface ModelListener {
	/**
	 * @param source	the model or row that changed
	 * @param contentsChanged	what changed
	 */
	void onModelChanged(Object source, String contentsChanged);
}
