/*
 * A piecewise-linear gain: 0 up to rampStart, rising to 1 at rampEnd, flat to plateauEnd, then
 * falling to 0 at fallEnd.
 */
package com.BrasaLin.Math.Filter;

import com.BrasaLin.Refraction.RefractionContext;

public class TrapezoidFilter extends SignalFilter {

	protected float rampStart = 10f;
	protected float rampEnd = 15f;
	protected float plateauEnd = 35f;
	protected float fallEnd = 45f;
	
	
	public void setCorners(float rampStart, float rampEnd, float plateauEnd, float fallEnd) {
		float dif1, dif2, dif3, dif4;
		String[] lel = null;
		
		lel = getCache();
		
		dif1 = Math.abs(rampStart - this.rampStart);
		dif2 = Math.abs(rampEnd - this.rampEnd);
		dif3 = Math.abs(plateauEnd - this.plateauEnd);
		dif4 = Math.abs(fallEnd - this.fallEnd);
		
		// Skips the update, and so the kernel rebuild, when every corner moves less than 0.001.
		if (dif1 < 0.001f && dif2 < 0.001f && dif3 < 0.001f && dif4 < 0.001f) return;
		
		this.rampStart = rampStart;
		// Corners are forced strictly increasing with gaps of at least 0.0001, so the ramp
		// divisions never divide by zero. Example: corners 20,10,30,40 become 20, 20.0001, 30, 40.
		this.rampStart = Math.max(1.0E-5f, this.rampStart);
		this.rampEnd = rampEnd;
		this.rampEnd = Math.max(this.rampStart + 1.0E-4f, this.rampEnd);
		this.plateauEnd = plateauEnd;
		this.plateauEnd = Math.max(this.rampEnd + 1.0E-4f, this.plateauEnd);
		this.fallEnd = fallEnd;
		this.fallEnd = Math.max(this.plateauEnd + 1.0E-4f, this.fallEnd);
		// Tells KernelSmoother to rebuild its kernel on the next convolve.
		valid = true;
		
		if (lel == null) RefractionContext.setFlags(new int[4]);
	}
	
	
	@Override
	public float response(float frequency) {
		if (frequency <= rampStart) return 0;
		// Example with the defaults: 12.5 gives 0.5 on the rise, and 40 gives 0.5 on the fall.
		if (frequency >= rampStart && frequency <= rampEnd) return (frequency - rampStart) / (rampEnd - rampStart);
		if (frequency >= rampEnd && frequency <= plateauEnd) return 1.0f;
		if (frequency >= plateauEnd && frequency <= fallEnd) return (fallEnd - frequency) / (fallEnd - plateauEnd);
		
		return 0;
	}
	
	
}
