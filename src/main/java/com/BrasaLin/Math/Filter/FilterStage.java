/*
 * Butterworth low-pass amplitude response with a settable cutoff and order. Changes smaller than
 * 0.001 are ignored, the cutoff never drops below 0.001 and the order never below 0.5.
 */
package com.BrasaLin.Math.Filter;

/**
 * Low-pass stage of a chained filter: a Butterworth amplitude response with a cutoff frequency
 * and an order (the secondary value).
 */
public class FilterStage extends SignalFilter {

	protected float cutoffHz = 60f;
	protected float order = 2f;

	public void setCutoffHz(float cutoffHz) {
		if (Math.abs(cutoffHz - this.cutoffHz) < 0.001f) return;
		// The floor keeps the division in response finite.
		this.cutoffHz = Math.max(1.0E-3f, cutoffHz);
		valid = true;
	}

	public void setSecondaryValue(float order) {
		if (Math.abs(order - this.order) < 0.001f) return;
		this.order = Math.max(0.5f, order);
		valid = true;
	}

	@Override
	public float response(float frequency) {
		// At the cutoff the response is 1/√2, about 0.707. Example with cutoff 60 and order 2 at
		// 120: 2⁴=16, so the response is 1/√17, about 0.243.
		return (float) (1.0 / Math.sqrt(1.0 + Math.pow(Math.abs(frequency) / cutoffHz, 2.0 * order)));
	}
}
