/*
 * Collects the settings the wizard pages edit and writes them into the model's rows in one pass.
 * The pages change the public fields directly. apply fills the first row, the base row and the row
 * above it for every shot and receiver. After all stations are done, it adjusts delay times by the
 * delay mode and refreshes the model once. The model constructor is needed before initialize or
 * apply, because the no-argument one leaves the model unset.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams.DelayKind;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams.DelayMode;

/**
 * What the pages of the delay-time model wizard (DelayTimePanel4.runWizard) set: the name and
 * kind of the model, its surface layer (LayeredModelPage), its base (FixedModelPage) and how its
 * delays are tied (DelayTypePanel); apply() gives the model these values.
 */
public class WizardModel
{
	/** How the top of the base is given (FixedModelPage). */
	public enum Mode {
		FixedElevation("Fixed elevation"),
		FixedDepth("Fixed depth");

		public final String Description;

		Mode(String description) {
			this.Description = description;
		}
	}

	/** How the surface layer is given (LayeredModelPage). */
	public enum LayerMode {
		FixedElevation("Fixed elevation"),
		FixedDepth("Fixed depth"),
		LayerSurface("Layer surface"),
		Surface("Surface");

		public final String Description;

		LayerMode(String description) {
			this.Description = description;
		}
	}

	/** Name of the model. */
	public String modelName = "";

	public DelayKind delayKind = DelayKind.Normal;

	/** How the delays of the model are tied: none, zero mean or tied to another model. */
	public DelayMode delayMode = DelayMode.None;

	/** The model that the delays are tied to (DelayMode.TieToAnother). */
	public String tieTarget = "";

	/** The model the wizard sets up, and its shot and receiver tables the pages show. */
	protected Model model;
	public Table_Abstract shotRows;
	public Table_Abstract receiverRows;
	public double[] angles = new double[0];

	// base of the model
	public Mode mode = Mode.FixedElevation;
	public double velocity = 200.0;
	public double elevation = 200.0;
	public double thickness = 0.0;
	public double depth = 0.0;

	// surface layer
	public LayerMode layerMode = LayerMode.FixedElevation;
	public double surfaceVelocity = 200.0;
	public double surfaceElevation = 0.0;
	public int layerCount = 1;
	public boolean customEnabled = false;
	public double customVelocity = 100.0;
	public double customDelay = 0.0;
	public double layerVelocity = 100.0;
	public double layerDensity = 0.0;

	public WizardModel()
	{
	}

	public WizardModel(Model model)
	{
		this.model = model;
		initialize();
	}

	public Model getModel()
	{
		return model;
	}

	/** Back to the values of a new wizard. */
	public void reset()
	{
		// A fresh instance supplies the defaults; the model, its tables and angles are kept.
		WizardModel fresh = new WizardModel();
		modelName = fresh.modelName;
		delayKind = fresh.delayKind;
		delayMode = fresh.delayMode;
		tieTarget = fresh.tieTarget;
		mode = fresh.mode;
		velocity = fresh.velocity;
		elevation = fresh.elevation;
		thickness = fresh.thickness;
		depth = fresh.depth;
		layerMode = fresh.layerMode;
		surfaceVelocity = fresh.surfaceVelocity;
		surfaceElevation = fresh.surfaceElevation;
		layerCount = fresh.layerCount;
		customEnabled = fresh.customEnabled;
		customVelocity = fresh.customVelocity;
		customDelay = fresh.customDelay;
		layerVelocity = fresh.layerVelocity;
		layerDensity = fresh.layerDensity;
	}

	/** Takes the model's shot and receiver tables for the pages. */
	public void initialize()
	{
		shotRows = model.getShotTable();
		receiverRows = model.getReceiverTable();
	}

	void set(ModelRow row, ModelKind key, int k, boolean isShot, double value) throws Exception
	{
		// Writing any single value enables the whole parameter.
		WizardRow parameter = row.getParameter(key);
		if (isShot)
			parameter.setShotValue(k, value);
		else
			parameter.setReceiverValue(k, value);
		parameter.setEnabled(true);
	}

	/**
	 * Gives the model the wizard's values at every shot and receiver: the surface layer (first row)
	 * by the layer mode, the base (last row) its velocity and the row above it its base elevation by
	 * the mode, and the delay times of the refracting rows tied as the delay mode says.
	 */
	public void apply() throws Exception
	{
		int rows = model.getRowCount();
		if (rows == 0)
			return;
		// With one row, top and base are the same row; the base velocity is written later in the
		// loop and so replaces any top velocity.
		ModelRow top = model.getRow(0);
		ModelRow base = model.getRow(rows - 1);
		for (boolean isShot : new boolean[] { true, false })
		{
			int count = isShot ? model.getShotCount() : model.getReceiverCount();
			for (int k = 0; k < count; k++)
			{
				double surface = model.getSurfaceElevation(k, isShot);
				// Each layer mode writes different values. FixedElevation sets only the top
				// elevation and FixedDepth only the top velocity. Surface sets both, so surface
				// 150 with layerDensity 5 gives 145. LayerSurface writes only when customEnabled.
				if (layerMode == LayerMode.FixedElevation)
					set(top, ModelKind.Elevation, k, isShot, surfaceElevation);
				if (layerMode == LayerMode.FixedDepth)
					set(top, ModelKind.Velocity, k, isShot, surfaceVelocity);
				if (layerMode == LayerMode.Surface)
				{
					set(top, ModelKind.Velocity, k, isShot, layerVelocity);
					set(top, ModelKind.Elevation, k, isShot, surface - layerDensity);
				}
				if (layerMode == LayerMode.LayerSurface && customEnabled)
					for (int r = 0; r < Math.min(layerCount, rows); r++)
					{
						set(model.getRow(r), ModelKind.Velocity, k, isShot, customVelocity);
						if (model.getRow(r).getMode() == SurveyType.Refracting)
							set(model.getRow(r), ModelKind.DelayTime, k, isShot, customDelay);
					}
				set(base, ModelKind.Velocity, k, isShot, velocity);
				// With two rows, the row above the base is the top, so this elevation replaces the
				// top's. Example for FixedDepth: surface 150 and depth 20 give 130.
				if (rows > 1)
					set(model.getRow(rows - 2), ModelKind.Elevation, k, isShot, mode == Mode.FixedElevation ? elevation : surface - depth);
			}
		}
		// Runs after every station is filled, so the mean removed is that of the final delays.
		if (delayMode == DelayMode.ZeroMean)
			for (int r = 0; r < rows; r++)
				if (model.getRow(r).getMode() == SurveyType.Refracting)
					removeMean(model.getRow(r).getParameter(ModelKind.DelayTime));
		// Only when a saved model of that name exists. The target is loaded from its settings and
		// rows are paired by index. Target rows whose delay time is not enabled are skipped.
		if (delayMode == DelayMode.TieToAnother && Model.isNameTaken(tieTarget))
		{
			Model target = new Model(tieTarget);
			for (int r = 0; r < Math.min(rows, target.getRowCount()); r++)
			{
				WizardRow from = target.getRow(r).getParameter(ModelKind.DelayTime);
				WizardRow to = model.getRow(r).getParameter(ModelKind.DelayTime);
				if (!from.isEnabled())
					continue;
				for (int k = 0; k < model.getShotCount(); k++)
					to.setShotValue(k, from.getShotValue(k));
				for (int k = 0; k < model.getReceiverCount(); k++)
					to.setReceiverValue(k, from.getReceiverValue(k));
				to.setEnabled(true);
			}
		}
		// One refresh covers all the writes above.
		model.refresh();
	}

	/** Shifts the shot and receiver values so that their mean is zero. */
	static void removeMean(WizardRow parameter) throws Exception
	{
		int shots = parameter.getShotValues().length;
		int receivers = parameter.getReceiverValues().length;
		double sum = 0.0;
		for (int k = 0; k < shots; k++)
			sum += parameter.getShotValue(k);
		for (int k = 0; k < receivers; k++)
			sum += parameter.getReceiverValue(k);
		// Example: shots 2 and 4 with receiver 6 give mean 4 and values -2, 0, 2; with no
		// stations, max(1, ...) keeps the division defined.
		double mean = sum / Math.max(1, shots + receivers);
		for (int k = 0; k < shots; k++)
			parameter.setShotValue(k, parameter.getShotValue(k) - mean);
		for (int k = 0; k < receivers; k++)
			parameter.setReceiverValue(k, parameter.getReceiverValue(k) - mean);
	}

	/** History lines of what the wizard applied. */
	public String getModelSummary()
	{
		// For example "Pass: 3 Normal".
		return modelName + ": " + model.getRowCount() + " " + delayKind;
	}

	public String getSettingsSummary()
	{
		return layerMode.Description + " " + mode.Description + " " + velocity;
	}

	public String getLayerSummary()
	{
		StringBuilder text = new StringBuilder();
		for (int r = 0; r < model.getRowCount(); r++)
			text.append(r == 0 ? "" : ", ").append(model.getRow(r));
		return text.toString();
	}
}
