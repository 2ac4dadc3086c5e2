/*
 * Builds synthetic receiver traces by simulating wave propagation through a velocity grid. Input
 * traces are sorted, and each trace whose offset is under maxDistance is cut to a fixed time
 * window and added to the output ensemble twice, with header values copied over. A cubic grid is
 * then laid out around the source position, its velocities are filled from the shared VNS
 * settings, and the kernel selected by mode is set up. For each time sample, every second output
 * trace records the grid value at its receiver position before the kernel advances one sample
 * interval. Field settings must be made before invert, which reads and overwrites sampleStep.
 */
package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.Settings;

/**
 * Runs a grid based tomography inversion. The propagation kernel is
 * chosen by the mode field:
 *   0. WaveSimulator kernel.
 *   1. WaveSolver2 kernel.
 *   2. and 3. WaveSolver kernel, with flag 0 or 1 when propagating.
 */
public class TomographyInversion  {
	
	protected Ensemble   modelEnsemble        = new Ensemble();
	protected Ensemble   outputEnsemble       = new Ensemble();
	protected Ensemble   inputEnsemble        = new Ensemble();
	protected Grid       velocityGrid         = new Grid();
	public    WaveSimulator straightKernel    = new WaveSimulator();
	public    WaveSolver2   curvedKernel      = new WaveSolver2();
	public    WaveSolver bendingKernel = new WaveSolver();
	
	/**
	 * Traces with offset at or above this value are skipped; it also sets the grid's horizontal
	 * half-width.
	 */
	public double maxDistance = 1000.0;
	/**
	 * Time window kept from each trace, in the units of the sample interval.
	 */
	public double windowLength = 300.0;
	public double gridSpacing = 50.0;
	/**
	 * Requested kernel time step; invert replaces it with an integer fraction of the sample
	 * interval.
	 */
	public double sampleStep = 0.25;
	/**
	 * Extra grid cells added around the data and passed to the kernels as their weighting margin.
	 */
	public int margin = 10;
	public int mode = 0; // 0, 1, 2 or 3, default=0.
	
	public Ensemble getModelEnsemble() { return modelEnsemble; }
	public Ensemble getOutputEnsemble() { return outputEnsemble; }
	public Ensemble getInputEnsemble() { return inputEnsemble; }
	public Grid getVelocityGrid() { return velocityGrid; }
	
	/********************************************************
	 * Run the tomographic inversion process.
	 */
	public void invert() {
		// Any exception is handed to ExceptionMonitor, and invert returns with whatever output has
		// been built so far.
		try {
			// STEP #1 Sort the input ensemble and set up the header entries.
			//
		    inputEnsemble.sortDouble(0, lookupStrings[16], lookupStrings[3]);
		    outputEnsemble.clearTraces(false);		
		    // Each addEntry result is a header index used below by getDouble and putDouble on the
		    // matching ensemble.
		    int linenum = outputEnsemble.dictionary().addEntry(lookupStrings[6], lookupStrings[9], DataType.Double);
		    int offset1 = inputEnsemble.dictionary().addEntry(lookupStrings[16], lookupStrings[13], DataType.Double);
		    int offset2 = outputEnsemble.dictionary().addEntry(lookupStrings[16], lookupStrings[13], DataType.Double);	    
		    int hsx1 = inputEnsemble.dictionary().addEntry(lookupStrings[12], lookupStrings[7], DataType.Double);
		    int hsx2 = outputEnsemble.dictionary().addEntry(lookupStrings[8], lookupStrings[15], DataType.Double);
		    int line1 = inputEnsemble.dictionary().addEntry(lookupStrings[8], lookupStrings[4], DataType.Double);
		    int line2 = outputEnsemble.dictionary().addEntry(lookupStrings[8], lookupStrings[5], DataType.Double);
		    int hsz1 = inputEnsemble.dictionary().addEntry(lookupStrings[8], lookupStrings[10], DataType.Double);
		    int hsz2 = outputEnsemble.dictionary().addEntry(lookupStrings[8], lookupStrings[11], DataType.Double);
		    int hgx1 = inputEnsemble.dictionary().addEntry(lookupStrings[0], lookupStrings[15], DataType.Double);
		    int hgx2 = outputEnsemble.dictionary().addEntry(lookupStrings[14], lookupStrings[15], DataType.Double);	
		    int hgy1 = inputEnsemble.dictionary().addEntry(lookupStrings[14], lookupStrings[5], DataType.Double);
		    int hgy2 = outputEnsemble.dictionary().addEntry(lookupStrings[14], lookupStrings[5], DataType.Double);
		    int hgz1 = inputEnsemble.dictionary().addEntry(lookupStrings[14], lookupStrings[11], DataType.Double);		    
		    int hgz2 = outputEnsemble.dictionary().addEntry(lookupStrings[14], lookupStrings[11], DataType.Double);	

		    double linenum_trace = 0.0, sx = 0.0, sy = 0.0, sz = 0.0;
		    // Starting at the opposite extremes lets the first depth seen set both bounds.
		    double maxz = -Double.MAX_VALUE, minz = Double.MAX_VALUE;
		    float[] trace = new float[2], temp = new float[2];
		    float interval = 4.0F;
		    int numSamples = 20;
		    for (int i=0; i<inputEnsemble.traceCount(); i++) {
		    	EnsembleTrace t = inputEnsemble.trace(i);
		    	// temp is reallocated only when a trace length differs, so arrays are reused
		    	// across traces of the same length.
		    	if (temp.length != t.data().length()) temp = new float[t.data().length()];
		    	t.data().copyToArray(temp);	
			    	
		    	interval = t.data().getSampleInterval();
		    	// Window length is rounded to whole samples, e.g. 300 / 4.0 gives (int)(0.5 + 75)
		    	// = 75 samples.
		    	numSamples = (int)(0.5 + windowLength / interval);		    	    	
		    	if (trace.length != numSamples) trace = new float[numSamples];
		    	// Zeroing first pads the window when the input trace is shorter than numSamples.
		    	for (int j=0; j<trace.length; j++) {
		    		trace[j] = 0;
		    	}
		    	for (int j=0; j<Math.min(numSamples,  temp.length); j++) {
		    		trace[j] = temp[j];
		    	}

		    	double offset = t.header().getDouble(offset1);
		    	// Each kept trace adds two output traces in a row, so pair k sits at output
		    	// indices 2k and 2k+1.
		    	if (offset < maxDistance) {	
		    		for (int part=0; part<=1; part++) {
		    			// Gives the two copies distinct line numbers around the input index, e.g.
		    			// i = 3 gives 2.85 and 3.15.
		    			linenum_trace = (part == 1) ? (i + 0.15) : (i - 0.15);
		    			EnsembleTrace t2 = outputEnsemble.addTrace();
		    			t2.data().setSampleInterval(interval);
		    			t2.data().insertArray(trace, numSamples);
				    		
		    			// These are overwritten for every kept trace, so the grid and source use
		    			// the last kept trace's source position.
		    			sx = t.header().getDouble(hsx1);
		    			sy = t.header().getDouble(line1);
		    			sz = t.header().getDouble(hsz1);
		    			// The depth range covers both source and receiver depths of every kept
		    			// trace.
		    			minz = Math.min(minz, t.header().getDouble(hsz1));
		    			minz = Math.min(minz, t.header().getDouble(hgz1));
		    			maxz = Math.max(maxz, t.header().getDouble(hsz1));
		    			maxz = Math.max(maxz, t.header().getDouble(hgz1));
		    			t2.header().putDouble(linenum, linenum_trace); 
		    			t2.header().putDouble(hsx2, t.header().getDouble(hsx1));
		    			t2.header().putDouble(line2, t.header().getDouble(line1));
		    			t2.header().putDouble(hsz2, t.header().getDouble(hsz1));
		        		t2.header().putDouble(hgx2, t.header().getDouble(hgx1));
		        		t2.header().putDouble(hgy2, t.header().getDouble(hgy1));
		        		t2.header().putDouble(hgz2, t.header().getDouble(hgz1));	
		        		t2.header().putDouble(offset2, t.header().getDouble(offset1));
		    		}	
		    	}
		    }  
	
			// STEP #2 Create a velocity model grid.
			//  
			int numx = margin + (int)(maxDistance / gridSpacing);
			int numxy = 1 + 2 * numx;
			double ox = sx - numx * gridSpacing;
			double oy = sy - numx * gridSpacing;
			Settings settings = RefractionContext.getInstance().getVnsSettings();
    		float   layers[]     = settings.getLayerDepths();		
    		// The last layer depth sets how far above the shallowest point the grid starts.
    		float   shallowZ     = layers[layers.length - 1];
			double oz = minz - shallowZ;		
			oz -= margin * gridSpacing;
			// Cell count reaches maxz plus margin, e.g. maxz - oz = 1200 with spacing 50 gives 10
			// + 24 = 34.
			int numz = margin + (int)((maxz - oz) / gridSpacing);
			
			System.out.format(lookupStrings[1], minz, maxz, oz, shallowZ, numz);
			velocityGrid.setDimensions(numxy, numxy, numz);	
			
			// STEP #3 Set the model grid metadata and initialize the grid.
			//
			velocityGrid.setAngle(0);
			velocityGrid.setSpacing(gridSpacing);
			velocityGrid.setOrigin(ox, oy, oz); 	
			
			float[][][] model = velocityGrid.createVolume(lookupStrings[18]);
		    for (int ix=0; ix<numxy; ix++) {
		    	for (int iy=0; iy<numxy; iy++) {
		    		for (int iz=0; iz<numz; iz++) {
		        		double px = ox+ (ix*gridSpacing);
		        		double py = oy+ (iy*gridSpacing);
		        		double pz = oz+ (iz*gridSpacing); 		
			        	// Results are read back from the settings object's sampledValue field
			        	// instead of a return value.
			        	settings.sample(px, py, pz, true, true);  
			        	double t = settings.sampledValue;
		        		// Stores the reciprocal scaled by 1000, e.g. a sampled value of 0.5
		        		// becomes 2000.
		        		model[ix][iy][iz] = (float) (1000 / t);
		    		}
		    	}
		    }
			// Make the time step an integer fraction of the sample interval.
			if (sampleStep >= interval) sampleStep = interval;
			else {
				// Rounds to the nearest whole number of steps, e.g. interval 4 with step 0.3 gives
				// n = 13 and step 4 / 13 ≈ 0.3077.
				int n = (int)(0.5 + interval / sampleStep);
				sampleStep = interval / n;
			}
			// Modes 2 and 3 set up the same kernel and differ only in the flag passed to simulate;
			// any other mode sets up and runs no kernel.
			if (mode == 0) {
				straightKernel.setSource(velocityGrid, sx, sy, sz, sampleStep);
			    straightKernel.initGaussianWeights(velocityGrid, margin, 0.5);
			}
			if (mode == 1) {
				curvedKernel.placeSource(velocityGrid, sx, sy, sz, sampleStep);
				curvedKernel.initWeights(velocityGrid, margin, 0.5);
			}
			if (mode == 2) {
				bendingKernel.setSource(velocityGrid, sx, sy, sz, sampleStep);
				bendingKernel.initWeights(velocityGrid, margin, 0.006);
			}
			if (mode == 3) {
				bendingKernel.setSource(velocityGrid, sx, sy, sz, sampleStep);
				bendingKernel.initWeights(velocityGrid, margin, 0.006);
			}
		    
		    for (int t=0; t<numSamples; t++) {	    
		    	System.out.println(String.format(lookupStrings[17], t, numSamples, interval, sampleStep));
		    	// Only odd indices, the second copy of each pair, are overwritten; the even copies
		    	// keep the input samples.
		    	for (int i=1; i<outputEnsemble.traceCount(); i+=2) {
		    		EnsembleTrace t2 = outputEnsemble.trace(i);
		    		double rx = t2.header().getDouble(hgx2);
		    		double ry = t2.header().getDouble(hgy2);
		    		double rz = t2.header().getDouble(hgz2);
	    			// The grid is positioned at the receiver so that the following lookup reads
	    			// the value there.
	    			velocityGrid.setPosition(rx, ry, rz, true);  
	    			t2.data().copyToArray(trace);
					// Only sample t changes each pass, so after the full loop each odd trace holds
					// one recorded value per time sample.
					trace[t] = velocityGrid.lookup(lookupStrings[2]); 
	    			t2.data().insertArray(trace, trace.length);
		    	}
				// The kernel advances one sample interval after every recording pass.
				if (mode == 0) straightKernel.run(velocityGrid, interval);
				if (mode == 1) curvedKernel.propagate(velocityGrid, interval);
				if (mode == 2) bendingKernel.simulate(velocityGrid, interval, 0);
				if (mode == 3) bendingKernel.simulate(velocityGrid, interval, 1);
		    }
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**************************************************
	 * String look-up.
	 */
 	private static final String lookupStrings[];

	static {
		// Every slot is filled with "" first, so a slot that decode does not reach is still
		// non-null.
		String[] strings = new String[19];
		java.util.Arrays.fill(strings, "");
		// The returned next free index makes the second call append after the parts from the
		// first.
		int count = decode("", '\b', 25, strings, 0);
		decode("", '+', 40, strings, count);
		lookupStrings = strings;
	}

	/**
	 * Decodes the length-prefixed, XOR-masked parts of packed into out,
	 * starting at index count, and returns the next free index.
	 */
	private static int decode(String packed, int firstLength, int key, String[] out, int count) {
		int length = packed.length();
		int partLength = firstLength;
		int pos = 0;
		// An empty packed string adds no parts and leaves the index unchanged.
		if (packed.isEmpty()) return count;
		while (true) {
			// The first part's length comes from firstLength; each later length is read from the
			// character just before that part.
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The mask repeats every seven characters, counted from the start of each part.
				switch (i % 7) {
					case 0:
						mask = 64;
						break;
					case 1:
						mask = 124;
						break;
					case 2:
						mask = 102;
						break;
					case 3:
						mask = 38;
						break;
					case 4:
						mask = 3;
						break;
					case 5:
						mask = 32;
						break;
					default:
						mask = 73;
						break;
				}
				// Each character is XORed with key ^ mask, so the same key and packed string
				// always yield the same parts.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			// Interning makes equal decoded strings share one instance.
			out[count++] = new String(chars).intern();
			pos += partLength;
			// Decoding stops once the position reaches the end of packed, so no length character
			// is read past it.
			if (pos >= length) return count;
			partLength = packed.charAt(pos);
			pos++;
		}
	}
}
