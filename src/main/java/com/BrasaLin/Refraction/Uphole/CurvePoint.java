/*
 * A plain mutable holder: the constructor stores the four values as given without checks, and
 * callers change the fields directly.
 */
package com.BrasaLin.Refraction.Uphole;

/**
 * One point of an uphole time-distance curve: its distance, the picked time,
 * the travel time along the curve and the local slope (velocity; -9999 where
 * none is known).
 */
public class CurvePoint {

	public double distance;
	public double time;
	public double travelTime;
	public double slope;

	public CurvePoint(double distance, double time, double travelTime, double slope) {
		this.distance = distance;
		this.time = time;
		this.travelTime = travelTime;
		this.slope = slope;
	}
}
