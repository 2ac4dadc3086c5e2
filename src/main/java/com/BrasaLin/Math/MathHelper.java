/*
 * Models layered media and builds synthetic seismic traces. A shared instance holds an ordered
 * list of RayEntry layers, each with a radius and a velocity. addEntry appends layers and raises
 * each new velocity above the earlier ones. computeRayPaths then traces rays at evenly spaced
 * angles from 0 to 60 degrees through each layer and back, refracting through every shallower
 * layer. It stores two-way times and horizontal offsets per angle, which evaluateEntry
 * interpolates by time, so computeRayPaths must run after layers change and before any evaluation;
 * injectSyntheticEvent separately overwrites every trace of an Ensemble with noise plus a
 * Ricker-style wavelet.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class MathHelper  {
	/**
	 * One layer plus its ray table. The arrays are indexed by angle step, entries 0..count hold
	 * the latest computeRayPaths result, and depths holds the accumulated horizontal offset, not a
	 * depth.
	 */
	public class RayEntry {
		public double velocity = 1000;
		public double radius = 1000;
		
		/**
		 * Index of the last angle step whose ray passed every shallower layer; interpolate uses
		 * only segments 0..count.
		 */
		public int count = 0;
		public double[] angles = new double[entryArraySize];
		public double[] slantRanges = new double[entryArraySize];
		public double[] times = new double[entryArraySize];
		public double[] depths = new double[entryArraySize];
		
		/**
		 * Finds the segment with times[i] <= time < times[i+1] and blends depths linearly; times
		 * 100 and 120 with depths 0 and 50 give 25 at time 110. It needs times rising over
		 * 0..count, and any time outside [times[0], times[count]) gives -9999.
		 */
		public double interpolate(double time) {
			InterpolationGrid.getContexts();
			try {
				for(int i=0;i<count;i++)
					if(time >= times[i] && time < times[i+1]) {
						double t = (time - times[i]) / (times[i+1] - times[i]);
						return t * (depths[i+1] - depths[i]) + depths[i];
					}
				
				return -9999.d;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -9999.d;
		}
	};
	
	/**
	 * Number of angle steps traced per layer, and the length of every RayEntry array.
	 */
	protected static int entryArraySize = 200;
	
	public ArrayList<RayEntry> entries = new ArrayList<RayEntry>();
	
	protected boolean needsRebuild = true;	
	protected boolean valid = false;
	
	public boolean isValid() {
		return valid;
	}
	
	protected static MathHelper instance = null;
	
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards; the
	 * result is null only if construction throws.
	 */
	public static MathHelper getInstance() {
		try {
			if(instance == null)
				instance = new MathHelper();
			return instance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public int getEntryCount() {
		return entries.size();
	}
	public double evaluateEntry(int rowNum, double time) {
		return entries.get(rowNum).interpolate(time);
	}
	
	public void reset() {
		needsRebuild = true;
		valid = false;
		entries.clear();
	}
	
	/**
	 * Sizes below 1 are ignored. Otherwise it trims from the end or appends layers with the
	 * default radius and velocity of 1000, without changing valid or any ray table.
	 */
	public void resizeEntries(int newSize) {
		InterpolationGrid.getContexts();
		try {
			if(newSize < 1)
				return;
			
			while(entries.size() > newSize)
				entries.remove(entries.size() - 1);
			
			while(entries.size() < newSize)
				entries.add(new RayEntry());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setEntryParams(int rowNum, double radius, double velocity) {
		try {
			entries.get(rowNum).velocity = velocity;
			entries.get(rowNum).radius = radius;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each new velocity is raised to at least 10 above every existing one, so 1600 added after
	 * layers of 1500 and 1800 becomes 1810.
	 */
	public void addEntry(double radius, double velocity) {
		InterpolationGrid.getContexts();
		try {
			needsRebuild = true;
			valid = false;
			
			for(RayEntry e : entries)
				velocity = Math.max(velocity, e.velocity + 10.);
			
			
			RayEntry re = new RayEntry();
			re.radius = radius;
			re.velocity = velocity;
			entries.add(re);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void computeRayPaths() {
		InterpolationGrid.getContexts();
		try {
			valid = false;
			
			if(entries.size() < 1)
				return;
			
			double maxAngle = 1.0471975511965976;	// 60 degrees
			
			for(int i=0;i<entries.size();i++) {
				RayEntry re = entries.get(i);
				double angleInc = maxAngle / (entryArraySize - 1);
				
				for(int a=0;a<entryArraySize;a++) {
					re.depths[a] = -9999.;
					re.angles[a] = a * angleInc;
					re.slantRanges[a] = re.radius / Math.cos(re.angles[a]);
					double radius = re.radius * 2.;
					radius *= Math.tan(re.angles[a]);
					// At angle 0 with radius 1000 and velocity 2000 this is 500, doubled below to
					// 1000.
					double time = re.slantRanges[a] * 1000. / re.velocity;	// Ms
					time *= 2.;	// There and back again
					
					boolean ok = true;
					// Walks up through every shallower layer. Snell's law keeps
					// sin(angle)/velocity constant, so each upper angle comes straight from this
					// layer's angle. A sine of 1 or more means no transmitted ray, which stops the
					// walk and leaves this step's depth at -9999.
					for(int iup=i-1;ok&&iup>=0;iup--) {
						RayEntry re2 = entries.get(iup);
						double sinr = Math.sin(re.angles[a]) * re2.velocity / re.velocity;
						
						ok = sinr < 1.;
						
						if(ok) {
							double refrAngle = Math.asin(sinr);
							double slantRange = re2.radius / Math.cos(refrAngle);
							double time2 = slantRange * 1000. / re2.velocity;
							time2 *= 2.;
							double radius2 = re2.radius * 2;
							radius2 *= Math.tan(refrAngle);
							
							time += time2;
							radius += radius2;
						}	
					}
					// Sine rises with the angle, so once a step fails every later step fails too,
					// and count ends as the last passing step.
					if(ok) {
						re.count = a;
						re.depths[a] = radius;
						re.times[a] = time;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final String[] headerKeys;
	
	static {
		// The second decodeSegments call continues at the slot index returned by the first, so its
		// strings follow the first call's strings in headerKeys.
		String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
		int count = decodeSegments("", 6, 8, decoded, 0);
		decodeSegments("", 6, 73, decoded, count);
		headerKeys = decoded;
	}
	
	// Every segment after the first is preceded by a character holding its length
	private static int decodeSegments(String packed, int firstLength, int key, String[] out, int count) {
		// XORs each character with key combined with segmentMask of its position modulo 7, interns
		// each decoded string into out[count], and returns the next free slot.
		int pos = 0;
		int segmentLength = firstLength;
		if (packed.isEmpty()) return count;
		while(true) {
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			for(int i=0;i<chars.length;i++)
				chars[i] = (char) (chars[i] ^ (key ^ segmentMask(i % 7)));
			out[count++] = new String(chars).intern();
			pos += segmentLength;
			if(pos >= packed.length())
				return count;
			segmentLength = packed.charAt(pos);
			pos++;
		}
	}
	
	private static int segmentMask(int index) {
		switch(index) {
		case 0:
			return 108;
		case 1:
			return 31;
		case 2:
			return 32;
		case 3:
			return 72;
		case 4:
			return 63;
		case 5:
			return 88;
		default:
			return 9;
		}
	}
	
	/**
	 * Leaves the ensemble unchanged if the dictionary lacks the checked key pair. Otherwise every
	 * trace gets fresh uniform noise in ±0.125 plus one wavelet centred at 1000.
	 */
	public void injectSyntheticEvent(Ensemble ensemble, int eventNum, double eventTime, float sampleRate, float startTime, int sampleCount) {
		InterpolationGrid.getContexts();
		try {
			double eventFreq = 30.;
			double alpha = 9.869604401089357e-06 * eventFreq * eventFreq;	// pi^2 * 1e-6 * f^2, time in ms
			
			float[] data = new float[sampleCount];
			
			EnsembleHeaderDictionary dict = ensemble.dictionary();
			if(!dict.containsEntry(headerKeys[1], headerKeys[0]))
				return;
			
			int headerNum = dict.getEntryIndex(headerKeys[3], headerKeys[2]);
			
			for(int t=0;t<ensemble.traceCount();t++) {
				EnsembleTrace trace = ensemble.trace(t);
				
				trace.header().getDouble(headerNum);
				
				for(int i=0;i<data.length;i++) {
					data[i] = 0.25f * (float) (0.5 - Math.random());
				}
				
				double center = 1.e3;
				
				eventTime = center;
				// Each trace gets its own jitter in ±25, shifting where timeOffset + s·sampleRate
				// reaches the centre; sampleRate acts as the spacing between samples.
				float timeOffset = 1 * startTime + 50.f * (float) (0.5 - Math.random());
				
				for(int s=0;s<data.length;s++) {
					double t2 = Math.abs(eventTime - (timeOffset + s * sampleRate));

					t2 *= t2;

					// Amplitude is 1 at the centre and crosses zero where 2·alpha·t2 = 1. With f =
					// 30, alpha ≈ 0.00888, so 10 ms off centre gives (1 − 1.78)·e^−0.89 ≈ −0.32.
					double amp = (double) (1 - 2 * alpha * t2) * Math.exp(-t2 * alpha);
					amp *= 1;

					data[s] += (float) amp;
				}
				
				trace.data().insertArray(data, sampleCount);
				
				trace.data().setFirstSampleCoord(startTime);
				trace.data().setSampleInterval(sampleRate);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
