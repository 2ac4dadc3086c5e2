/*
 * Four values each model row holds per station, one saved column each.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The parameters that each row (layer) of a delay time model holds for every shot and receiver.
 */
public enum ModelKind {
	Elevation,
	Velocity,
	DelayTime,
	Thickness
}
