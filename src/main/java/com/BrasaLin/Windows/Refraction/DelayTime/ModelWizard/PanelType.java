/*
 * The five sources a model panel can fill values from.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The source that a delay time model panel takes its values from.
 */
public enum PanelType {
	AsciiTable,
	DelayTimeModel,
	Database,
	Function,
	UpholeSurvey
}
