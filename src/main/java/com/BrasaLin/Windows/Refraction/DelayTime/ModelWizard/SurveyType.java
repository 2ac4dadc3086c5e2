/*
 * Saved and read back by constant name (row.i.type), so renaming a constant stops saved models
 * loading.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The kind of a row (layer) of a delay time model: a free layer, a refracting layer,
 * the base (half space below the model) or a layer taken from the uphole survey.
 */
public enum SurveyType {
	Free,
	Refracting,
	Base,
	UpholeSurvey
}
