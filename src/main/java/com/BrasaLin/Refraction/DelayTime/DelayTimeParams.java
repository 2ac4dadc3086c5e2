/*
 * Plain data holder that the delay time wizard pages fill. It has no behaviour, and every field is
 * public with a default value.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

/**
 * The parameters of a delay time model as the delay time wizard pages collect them:
 * the kind of model, how it is tied to the others, the datum it is computed to, the
 * refractors it uses and the tables of values the pages show and edit.
 */
public class DelayTimeParams {

	/** The kind of a delay time model. */
	public enum DelayKind {
		/**
		 * The only kind, and the default of kind.
		 */
		Normal
	}

	/**
	 * The modes of a model: first the datum it is computed to (in the order the
	 * refractor settings page lists them), then how its delays are tied.
	 */
	public enum DelayMode {
		FixedElevation("Fixed elevation"),
		FixedDepth("Fixed depth"),
		RefractorSurface("Refractor surface"),
		Surface("Surface"),
		DatabaseColumn("Database column"),
		None("None"),
		ZeroMean("Zero mean"),
		TieToAnother("Tie to another model");

		/**
		 * The readable label, which differs from the constant's name(): FixedElevation is labelled
		 * "Fixed elevation".
		 */
		public final String Description;

		DelayMode(String description) {
			this.Description = description;
		}
	}

	/** Where the elevations of the datum come from. */
	public enum ElevationSource {
		FixedElevation("Fixed elevation"),
		FixedDepth("Fixed depth"),
		DatabaseColumn("Database column");

		public final String Description;

		ElevationSource(String description) {
			this.Description = description;
		}
	}

	/** Which refractor the statics use. */
	public enum RefractorUsage {
		AlwaysUseDeepestRefractor,
		JustUseIntermediateDatum
	}

	public DelayKind kind = DelayKind.Normal;
	public String outputName = "";
	public String modelName = "";

	/**
	 * Holds the tie choice, starting at None. The mode field below holds the datum choice,
	 * starting at Fixed elevation, from the same enum.
	 */
	public DelayMode delayMode = DelayMode.None;
	public String tieTarget = "";

	public DelayMode mode = DelayMode.FixedElevation;
	/**
	 * fixedDepth, fixedValue and depth all start at 200.0, and fixedElevation and elevation at
	 * 0.0. Each is a separate field, so setting one leaves the others unchanged.
	 */
	public double fixedDepth = 200.0;
	public double fixedElevation = 0.0;
	public int layerCount = 1;
	public int stageCount = 1;
	public boolean customVelocity = false;
	public double velocity = 100.0;
	public double intercept = 0.0;
	public double surfaceSpeed = 100.0;
	public double surfaceElevation = 0.0;

	public ElevationSource elevationSource = ElevationSource.FixedElevation;
	public String columnName = "";
	public double fixedValue = 200.0;
	public double depth = 200.0;
	public double extra = 0.0;
	public double elevation = 0.0;

	public RefractorUsage refractorUse = RefractorUsage.AlwaysUseDeepestRefractor;

	/** The tables of values the wizard pages show: per row of the model, the two sources, the ranges. */
	public Table_Abstract rows = new Table_Memory();
	/**
	 * Each table is a new, empty Table_Memory per instance, so two parameter sets never share
	 * rows.
	 */
	public Table_Abstract firstData = new Table_Memory();
	public Table_Abstract secondData = new Table_Memory();
	public Table_Abstract rangeData = new Table_Memory();
}
