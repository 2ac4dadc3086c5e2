/*
 * Butterworth low-pass starting at 35 Hz and order 4; setWindowSize sets the order to a whole
 * number of at least 1.
 */
package com.BrasaLin.Math.Filter;

/**
 * Smoothing (low-pass) response of a windowed filter: the Butterworth response of FilterStage
 * with a whole order.
 */
public class SmoothingFilter extends FilterStage {

	public SmoothingFilter() {
		cutoffHz = 35f;
		order = 4;
	}

	public void setCutoff(float cutoffHz) {
		setCutoffHz(cutoffHz);
	}

	public void setWindowSize(int order) {
		// Exact comparison, unlike the 0.001 tolerance of setSecondaryValue.
		if (order == this.order) return;
		this.order = Math.max(1, order);
		valid = true;
	}
}
