/*
 * Keeps one shared choice of how uphole times take part in the source statics, maps it to and from
 * combo box indexes, and applies it to ensembles.
 */
package com.BrasaLin.Refraction.DelayTime;

/**
 * Options of the delay time statics: how the uphole times take part in
 * the statics of the sources.
 */
public class DelayTimeOptions {

	/** How uphole times take part in the source statics; in combo box order. */
	public enum Mode {
		/**
		 * Declaration order is the combo box order, because modeToIndex and indexToMode work on
		 * ordinals.
		 */
		SoftwareDeterminesBest("Software determines best"),
		JustUseUpholeTime("Just use uphole time"),
		None("None");

		public final String Description;

		Mode(String description) {
			this.Description = description;
		}
	}

	private static DelayTimeOptions instance;

	protected Mode mode = Mode.SoftwareDeterminesBest;

	public static synchronized DelayTimeOptions getInstance() {
		if (instance == null) {
			instance = new DelayTimeOptions();
		}
		return instance;
	}

	public static int modeToIndex(Mode mode) {
		// Null maps to 0, the default entry.
		return mode == null ? 0 : mode.ordinal();
	}

	public static Mode indexToMode(int index) {
		Mode[] modes = Mode.values();
		if (index < 0 || index >= modes.length) {
			// Out-of-range indexes, such as -1, fall back to the default.
			return Mode.SoftwareDeterminesBest;
		}
		return modes[index];
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		// Null falls back to the default, so getMode never returns null.
		this.mode = mode == null ? Mode.SoftwareDeterminesBest : mode;
	}

	/**
	 * Applies the mode to the delay-time analysis data of an ensemble's traces: with None the uphole times take no part,
	 * so the traces' source statics are cleared.
	 */
	public void apply(com.SoldeBex.Ensemble.Ensemble ensemble) throws Exception {
		if (mode != Mode.None) {
			// Any mode other than None leaves the data untouched.
			return;
		}
		for (int t = 0; t < ensemble.traceCount(); t++) {
			java.util.Arrays.fill(ensemble.trace(t).geometryErrorData().shotStatics, 0.0f);
		}
	}
}
