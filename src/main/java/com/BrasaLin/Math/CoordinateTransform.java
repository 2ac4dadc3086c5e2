/*
 * Accumulates running sums of x, y, x² and xy so points can be added one at a time, and solve fits
 * the line from those sums alone. transform then projects a point onto the fitted line. slope and
 * intercept keep their last solved values until solve succeeds again.
 */
package com.BrasaLin.Math;

/**
 * Least-squares straight line y = intercept + slope * x through added points, and the coordinates
 * of a point along and across that line. It also keeps the added point of largest y
 * (frequencyResult, magnitudeResult).
 */
public class CoordinateTransform {

	public int pointCount = 0;
	public double slope = 0.0;
	public double intercept = 0.0;

	/** Distance along the line, from the point where it crosses x = 0, of the last transformed point. */
	public double distance = 0.0;
	/** Line coordinates of the last transformed point: along the line and across it (left positive). */
	public double transformedX = 0.0;
	public double transformedY = 0.0;

	/** The added point of largest y. */
	public double frequencyResult = 0.0;
	public double magnitudeResult = -Double.MAX_VALUE;

	protected double sumX, sumY, sumXX, sumXY;
	protected boolean solved = false;

	public void reset() {
		pointCount = 0;
		sumX = sumY = sumXX = sumXY = 0.0;
		slope = intercept = 0.0;
		frequencyResult = 0.0;
		magnitudeResult = -Double.MAX_VALUE;
		solved = false;
	}

	public void addPoint(double x, double y) {
		pointCount++;
		sumX += x;
		sumY += y;
		sumXX += x * x;
		sumXY += x * y;
		// Strict comparison keeps the first point on ties; the start value of -MAX_VALUE makes the
		// first point always taken.
		if (y > magnitudeResult) {
			magnitudeResult = y;
			frequencyResult = x;
		}
		// Adding a point marks the fit stale, while slope and intercept keep their old values
		// until solve runs.
		solved = false;
	}

	/**
	 * Fits the line; with one point, or points of one x, the line stays unsolved.
	 */
	public void solve() {
		// Normal equations of least squares. Example with points (0,1), (1,3), (2,5): n=3, sumX=3,
		// sumY=9, sumXX=5, sumXY=13, so denominator=6, slope=(39-27)/6=2 and intercept=(9-6)/3=1.
		double denominator = pointCount * sumXX - sumX * sumX;
		// The denominator is tested relative to sumXX times n, so points sharing one x are
		// rejected at any scale.
		if (pointCount < 2 || Math.abs(denominator) < 1e-12 * Math.max(1.0, sumXX * pointCount)) {
			solved = false;
			return;
		}
		slope = (pointCount * sumXY - sumX * sumY) / denominator;
		intercept = (sumY - slope * sumX) / pointCount;
		solved = true;
	}

	public boolean isSolved() {
		return solved;
	}

	public double evaluate(double x) {
		return intercept + slope * x;
	}

	/**
	 * Sets distance, transformedX and transformedY for a point.
	 */
	public void transform(double x, double y) {
		// Divides by the length of the direction (1, slope) to get true distances. With slope 0
		// and intercept 1, the point (3,2) gives distance 3 and transformedY 1.
		double norm = Math.sqrt(1.0 + slope * slope);
		distance = (x + slope * (y - intercept)) / norm;
		transformedX = distance;
		transformedY = (y - intercept - slope * x) / norm;
	}
}
