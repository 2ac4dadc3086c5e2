/*
 * Smooths float signals in place, either with a fixed three-point average or with a symmetric
 * kernel built from a SignalFilter's frequency response. Setters mark the kernel dirty, and
 * convolve rebuilds it through computeCoefficients before use. Each pass writes into a reusable
 * buffer and then copies back, so every output is computed from unmodified input. Signals shorter
 * than ten samples are left unchanged.
 */
package com.BrasaLin.Math.Filter;

import com.SoldeBex.Shared.ExceptionMonitor;

public class KernelSmoother {

	/**
	 * True only after computeCoefficients finishes; cleared by every setter that changes the
	 * kernel.
	 */
	protected boolean ready = false;
	protected SignalFilter filter = null;
	protected boolean dirty = true;
	protected float cutoffHz = 4.0f;
	protected int windowSize = 1;
	/**
	 * Half of a symmetric kernel: index 0 is the centre tap, and index z weights the samples z
	 * away on both sides.
	 */
	protected float[] coefficients = new float[1];
	/**
	 * Scratch output, grown with 100 spare slots whenever a longer signal arrives.
	 */
	protected float[] buffer = new float[300];

	
	
	public void smooth(float[] data, int length) {
		float val;
		int x, y;		
		String[] lel = null;
		
		lel = SignalFilter.getCache();
		
		try {
			if (data == null) return;	
			
			// A count larger than the array is clipped to the array length.
			length = Math.min(length, data.length);
			
			if (length < 10) return;
						
			try {
				if (length > buffer.length) buffer = new float[length + 100];
			} catch (Exception e) {
				throw e;
			}
			
			for (x = 0; x < length; x++) {
				// Weights 0.25, 0.5, 0.25. A missing neighbour at either end is dropped, so end
				// samples keep only 0.75 of the total weight. Example: a run 0,4,0 among zeros
				// becomes 1,2,1.
				val = 0.5f * data[x];
			
				y = x - 1;
				
				if (lel == null) break;
				
				if (y >= 0) val = val + (0.25f * data[y]);
		
				y = x + 1;
				
				if (y < length) val = val + (0.25f * data[y]);
				
				buffer[x] = val;
			}
			
			x = (lel == null) ? x - 1 : 0;
			
			while (x < length) {
				try {
					data[x] = buffer[x];
					x = x + 1;
				} catch (Exception e) {
					throw e;
				}
				if (lel == null) return;
			}
					
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	

	public void convolve(float[] data, int length) {
		float val;
		int x, y, z, c;
		String[] lel = null;
		
		lel = SignalFilter.getCache();
		
		try {
			
			if (filter == null) return;
	
			if (data == null) return;
			
			length = Math.min(length, data.length);
			
			if (length < 10) return;
			
			try {
				// A valid flag means the filter changed since the kernel was last built;
				// computeCoefficients clears it afterwards.
				if (filter.isValid() || dirty || !ready) computeCoefficients();
			} catch (Exception e) {
				throw e;
			}
			
			// Without a finished kernel, for example when no filter is set, the data is left as
			// is.
			if (!ready) return;
			
			try {
			 	if (length > buffer.length) buffer = new float[length + 100];
			} catch (Exception e) {
				throw e;
			}
			
			for (x = 0; x < length; x++) {
			
				val = coefficients[0] * data[x];
				z = 1;
				
				if (lel == null) break;
				
				// Taps beyond either end of the signal are skipped rather than padded.
				while (z < coefficients.length) {
					y = x - z;
					
					if (y >= 0) val = val + (coefficients[z] * data[y]);
					
					y = x + z;
					
					if (y < length) val = val + (coefficients[z] * data[y]);
					z = z + 1;
				}
								
				buffer[x] = val;
			}
			
			c = (lel == null) ? 1 : 0;
			
			while (c < length) {
				try {
					data[c] = buffer[c];
					c = c + 1;
				} catch (Exception e) {
					throw e;
				}
				if (lel == null) return;
			}
					
						
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	

	protected void computeCoefficients() {
		float angle, radians, sum;
		int y, i;
		String[] lel = null;
		
		lel = SignalFilter.getCache();
		
		try {
			
			ready = false;
			
			dirty = true;
			
			if (filter == null) return;
			
			// Number of frequency samples on each side of zero.
			i = windowSize / 2;
			
			// Frequency step between response samples. Example: window 11 and cutoff 4 give
			// 1000/44, about 22.7, so the response is read at 0, 22.7 and so on up to about 113.6.
			radians = 1000.0f / (cutoffHz * windowSize);
			
			y = 0;
			
			while (y < coefficients.length) {
			
				angle = (6.2831855f * y) / windowSize;
				
				sum = filter.response(0f);
				
				if (lel == null) return;
								
				for (int x = 1; x <= i; x++) {
					// Cosine sum of an even, real response: each positive frequency is doubled to
					// stand for its negative twin.
					sum = sum + (2.0f * filter.response(x * radians) * (float) Math.cos(angle * x));
					
					try {
						if (lel == null) break;
						if (lel != null) continue;
					} catch (Exception e) {
						throw e;
					}
				}
				
				// Dividing by the window length normalises the inverse transform.
				coefficients[y] = sum / windowSize;
				
				y = y + 1;
				
				if (lel == null) break;
			}
			
			// Clearing the filter's flag stops convolve from rebuilding until the filter changes
			// again.
			filter.invalidate();
			
			ready = true;
			
			dirty = false;
			
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	

	public void setFilter(SignalFilter filter) {
		try {
			this.filter = filter;
			
			// Any new filter forces a rebuild on the next convolve.
			dirty = true;
			
			ready = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	

	public void setCutoff(float cutoffHz) {
		float dif;
		
		try {
			// Changes under 0.001 are ignored, so the kernel is not rebuilt.
			dif = Math.abs(cutoffHz - this.cutoffHz);
			
			while (dif < 0.001f) return;
			
			this.cutoffHz = cutoffHz;
			
			dirty = true;
			
			ready = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	

	public void setWindowSize(int windowSize) {
		int d;
		
		try {
			
			while (this.windowSize == windowSize) return;
			
			try {
				dirty = true;
				
				ready = false;
				
				// Clamped to 11..121 and rounded up to odd, so 40 becomes 41 and 200 becomes 121.
				// The early return above compares the raw request with the stored, clamped value.
				this.windowSize = Math.max(11,windowSize);
				
				this.windowSize = Math.min(121, this.windowSize);
				
				if ((this.windowSize % 2) == 0) this.windowSize++;
			} catch (Exception e) {
				throw e;
			}
			
			d = 1 + (this.windowSize / 2);
			
			// One centre tap plus one per side offset, e.g. 21 for a window of 41. The 1 at index
			// 0 acts as a pass-through kernel until computeCoefficients overwrites it.
			coefficients = new float[d];
			
			coefficients[0] = 1.0f;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	
}
