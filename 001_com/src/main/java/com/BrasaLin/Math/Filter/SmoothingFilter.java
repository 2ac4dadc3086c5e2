package com.BrasaLin.Math.Filter;

/**
 * Smoothing (low-pass) response of a windowed filter: Butterworth amplitude response with a
 * cutoff frequency and a whole order.
 */
public class SmoothingFilter extends SignalFilter {

	protected float cutoffHz = 35f;
	protected int order = 4;

	public void setCutoff(float cutoffHz) {
		if (Math.abs(cutoffHz - this.cutoffHz) < 0.001f) return;
		this.cutoffHz = Math.max(1.0E-3f, cutoffHz);
		valid = true;
	}

	public void setWindowSize(int order) {
		if (order == this.order) return;
		this.order = Math.max(1, order);
		valid = true;
	}

	@Override
	public float response(float frequency) {
		return (float) (1.0 / Math.sqrt(1.0 + Math.pow(Math.abs(frequency) / cutoffHz, 2.0 * order)));
	}
}
