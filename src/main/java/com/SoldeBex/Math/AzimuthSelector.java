/*
 * Tests azimuths against an arc that starts at minAzimuth and runs towards larger angles for
 * maxAzimuth - minAzimuth, wrapping through 2 pi.
 */
package com.SoldeBex.Math;

/**
 * Selects source-receiver azimuths (radians) between two limits. When bidirectional, the opposite
 * direction (azimuth + pi) is selected too.
 */
public class AzimuthSelector
{
	protected double minAzimuth = 0.0;
	protected double maxAzimuth = 2.0 * Math.PI;
	protected boolean bidirectional = false;

	public void setLimits(double minAzimuth, double maxAzimuth, boolean bidirectional)
	{
		this.minAzimuth = minAzimuth;
		this.maxAzimuth = maxAzimuth;
		this.bidirectional = bidirectional;
	}

	protected static double normalize(double angle)
	{
		double twoPi = 2.0 * Math.PI;
		angle %= twoPi;
		return angle < 0 ? angle + twoPi : angle;
	}

	protected boolean inRange(double azimuth)
	{
		double start = normalize(minAzimuth);
		double span = maxAzimuth - minAzimuth;
		// The default limits span the full circle; a negative span selects nothing.
		if (span >= 2.0 * Math.PI) return true;
		double offset = normalize(azimuth - start);
		// E.g. with limits -0.5 and 0.5, start wraps to 2 pi - 0.5, and azimuth 0.2 gives offset
		// 0.7, within 1.0; azimuth 3.0 passes only when bidirectional, since 3.0 + pi gives an
		// offset of about 0.36.
		return offset <= span;
	}

	/** True when the azimuth (radians) lies between the limits (or opposite them, when bidirectional). */
	public boolean isSelected(double azimuth)
	{
		return inRange(azimuth) || (bidirectional && inRange(azimuth + Math.PI));
	}
}
