package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Refraction.DelayTime.DelayTimeParams.DelayKind;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams.DelayMode;

/**
 * What the pages of the delay-time model wizard (DelayTimePanel4.runWizard) set: the name and
 * kind of the model, and how its delays are tied (DelayTypePanel).
 */
public class WizardModel
{
	/** Name of the model. */
	public String modelName = "";

	public DelayKind delayKind = DelayKind.Normal;

	/** How the delays of the model are tied: none, zero mean or tied to another model. */
	public DelayMode delayMode = DelayMode.None;

	/** The model that the delays are tied to (DelayMode.TieToAnother). */
	public String tieTarget = "";
}
