package com.BrasaLin.Refraction.Uphole;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * The uphole survey model of the refraction project.
 * Its static checks read the shared flow flags of the refraction context:
 * work runs while no flags are set.
 */
public class Guard {

	/** True when the shared flow flags are set and loops stop early. */
	public static boolean isDisabled() {
		return RefractionContext.getFlags() != null;
	}

	/** True while no shared flow flags are set. */
	public static boolean isEnabled() {
		return !isDisabled();
	}

	/** An uphole survey: its location and its velocities at depths below the surface, depths increasing. */
	public static class Profile {
		public double x, y;
		public double[] depths, velocities;
	}

	/** The uphole surveys of the model. */
	public java.util.ArrayList<Profile> profiles = new java.util.ArrayList<Profile>();

	protected double sampleInterval = 0.0;
	protected double sampledDepth = 0.0;

	/** The depth of the deepest survey sample. */
	public double getMaxDepth() {
		double max = 0.0;
		for (Profile p : profiles)
			if (p.depths.length > 0)
				max = Math.max(max, p.depths[p.depths.length - 1]);
		return max;
	}

	/** Sets the depth interval and the depth down to which the surveys are sampled. */
	public void resample(double interval, double maxDepth) {
		sampleInterval = interval;
		sampledDepth = maxDepth;
	}

	public double getSampleInterval() {
		return sampleInterval;
	}

	public double getSampledDepth() {
		return sampledDepth;
	}

	/** True while there are no surveys or no sampling is set. */
	public boolean isInvalid() {
		return profiles.isEmpty() || sampleInterval <= 0.0;
	}

	/** The survey weights at a location: inverse squared distance, summing to one. */
	protected double[] weights(double x, double y) {
		double[] w = new double[profiles.size()];
		double sum = 0.0;
		for (int i = 0; i < w.length; i++) {
			Profile p = profiles.get(i);
			w[i] = 1.0 / ((x - p.x) * (x - p.x) + (y - p.y) * (y - p.y) + 1.0);
			sum += w[i];
		}
		for (int i = 0; i < w.length; i++)
			w[i] /= sum;
		return w;
	}

	/** The depth the surveys reach at a location (weighted between the surveys). */
	public double getDepthAt(double x, double y) {
		double[] w = weights(x, y);
		double depth = 0.0;
		for (int i = 0; i < w.length; i++) {
			Profile p = profiles.get(i);
			if (p.depths.length > 0)
				depth += w[i] * p.depths[p.depths.length - 1];
		}
		return depth;
	}

	/** The velocity of a survey at a depth, linear between its samples and held beyond them. */
	protected static double velocityAt(Profile p, double depth) {
		int n = p.depths.length;
		if (depth <= p.depths[0])
			return p.velocities[0];
		for (int k = 1; k < n; k++)
			if (depth <= p.depths[k]) {
				double f = (depth - p.depths[k - 1]) / (p.depths[k] - p.depths[k - 1]);
				return p.velocities[k - 1] + f * (p.velocities[k] - p.velocities[k - 1]);
			}
		return p.velocities[n - 1];
	}

	/**
	 * The velocities at a location (weighted between the surveys) at the depths below its surface,
	 * whose elevation is given, into velocities.
	 */
	public void sampleVelocities(double x, double y, double elevation, float[] depths, float[] velocities) {
		double[] w = weights(x, y);
		for (int s = 0; s < depths.length && s < velocities.length; s++) {
			double v = 0.0;
			for (int i = 0; i < w.length; i++)
				if (profiles.get(i).depths.length > 0)
					v += w[i] * velocityAt(profiles.get(i), depths[s]);
			velocities[s] = (float) v;
		}
	}
}
