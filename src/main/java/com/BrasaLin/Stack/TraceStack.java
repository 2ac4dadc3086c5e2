package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

public class TraceStack {

	// Stack trace
	protected float[] values;
	protected float offset;
	protected float step;
	
	// Distances computed by the last interpolation
	public double horizontalDistance;
	public double maxDistance;
	
	/**
	 * Get sample step
	 */
	public float getStep() {
		return step;
	}

	/**
	 * Get beginning coordinate of trace
	 */
	public float getOffset() {
		return offset;
	}
	
	/**
	 * Get stack values
	 */
	public float[] getValues() {
		return values;
	}

	/**
	 * Allocate space for the resulting trace
	 */
	public void allocate(int size, float firstCoord, float sampleInterval) throws Exception {
		try {
			size = Math.max(10, size);
			values = new float[size];
			offset = firstCoord;
			step = Math.max(0.1f, sampleInterval);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * Interpolate the stacked trace for the given azimuth
	 */
	public void interpolateStack(
			float velocity, 
			float[] stackedTrace, 
			float firstStackCoord, 
			float sampleInterval, 
			float offset,
			float azimuthDegrees
	) throws Exception {
		RefractionContext[] cc = VelocityStack.getContexts();

		try {
			final double m_per_km = 1.0e3;

			// Compute the horizontal distance for this azimuth in m
			double scale = 1.0+0.01*azimuthDegrees;
			double denominator = Math.sqrt(scale*scale-1.0);
			horizontalDistance = m_per_km*offset/(velocity*denominator);

			// Accumulate the lag and stack
			double invSampleInterval = 1.0/sampleInterval;
			int nSamples = stackedTrace.length;
			int nSampm1 = nSamples-2;
			float stackSum;

			// Squared offset term
			double usIncept = m_per_km*m_per_km*(offset*offset)/(velocity*velocity);

			// Get the maximum trace lag
			maxDistance = Math.sqrt(horizontalDistance*horizontalDistance + usIncept);

			// Compute the twt trace, starting at the output trace coordinate
			double dtw;
			float coord = this.offset;
			for( int i = 0; i < values.length; i++, coord += step ) {

				values[i] = 0.0f;
				double twtLag = Math.sqrt(coord*coord + usIncept);

				try {
					if( cc == null ) break;
					if( !(twtLag >= maxDistance) ) continue;
				} catch(Exception e) {
					throw e;
				}

				// Get the sample before the time lag
				dtw = (twtLag-firstStackCoord)*invSampleInterval;
				int sampHi = (int)dtw;

				// Interpolate the stacked trace
				try {
					if( (sampHi < 0) || (sampHi > nSampm1) ) continue;
				} catch(Exception e) {
					throw e;
				}
				double fract = dtw-(double)sampHi;
				stackSum = (float)( fract*stackedTrace[sampHi+1] + (1.0-fract)*stackedTrace[sampHi] );

				// Set the output value
				values[i] = stackSum;
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

		try {
			if( RefractionContext.getInstance() != null )
				VelocityStack.setContexts( new RefractionContext[3] );
		} catch(Exception e) {
			throw e;
		}
	}

}
