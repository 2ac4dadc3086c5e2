/*
 * A fixed-size flat layered model for one station, from which computeDelay derives a refractor's
 * delay time out of the layers' thicknesses and velocities. The arrays are sized once from
 * MAX_LAYERS; callers set layerCount and fill the entries up to it.
 */
package com.BrasaLin.Refraction.DelayTime;

/**
 * A flat layered model under one station for delay times: the thicknesses of the
 * layers above each refractor and the velocities of the layers, layer 0 at the top.
 * The delay time of refractor n is the time the ray critically refracted at it
 * spends in the layers above, less the time of the same horizontal distance along
 * the refractor.
 */
public class DelayBuffer {

	public static final int MAX_LAYERS = 16;

	/** The number of refractors below the top layer. */
	public int layerCount = 1;

	/** Thickness (m) of each layer. */
	public double[] thicknesses = new double[MAX_LAYERS];

	/** Velocity (m/s) of each layer; velocities[n] is the speed along refractor n. */
	public double[] velocities = new double[MAX_LAYERS + 1];

	/**
	 * The one-way delay time (ms) of refractor n: the sum over the layers above it of
	 * thickness * sqrt(1/v_i^2 - 1/v_n^2). Layers not slower than the refractor, or of no
	 * thickness, add nothing.
	 */
	public double computeDelay(int refractor) {
		// refractor must lie in 1 to layerCount, capped at MAX_LAYERS; anything else throws
		// IllegalArgumentException.
		if (refractor < 1 || refractor > Math.min(layerCount, MAX_LAYERS)) {
			throw new IllegalArgumentException("refractor " + refractor + " of " + layerCount);
		}
		double slownessBelow = 1.0 / velocities[refractor];
		double delay = 0.0;
		for (int i = 0; i < refractor; i++) {
			double slowness = 1.0 / velocities[i];
			if (thicknesses[i] <= 0.0 || slowness <= slownessBelow) {
				continue;
			}
			// Example: one layer 10 m thick at 500 m/s over a 2000 m/s refractor gives 10 *
			// sqrt(4e-6 - 2.5e-7) ≈ 0.01936 s, returned as 19.36 ms.
			delay += thicknesses[i] * Math.sqrt(slowness * slowness - slownessBelow * slownessBelow);
		}
		return 1000.0 * delay;
	}
}
