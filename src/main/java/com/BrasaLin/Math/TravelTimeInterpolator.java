/*
 * Estimates a travel-time field over x,y from scattered weighted samples. Each sample is binned
 * into three hash grids whose cell sizes come from setKernelSize: fine, five times and fifty times
 * that size, so setKernelSize must be called before samples are added. estimateAt tries the grids
 * from fine to coarse and takes the first one that finds at least 10 samples near the query;
 * failing that, it blends per-cell means of the fine grid. Table helpers feed samples in and write
 * estimates back, and estimates from the grids leave the nearest-sample distance in minDistance.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashKey_TwoInt;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.HashMap;

public class TravelTimeInterpolator {
	protected double bandwidth;
	protected double negInvBandwidthSq;
	protected double searchRadius;
	
	protected HashKey_TwoInt centerKey = new HashKey_TwoInt(0,0);
	protected HashMap<HashKey_TwoInt, SampleCell> fineCells = new HashMap<>();
	
	protected double midBandwidth;
	protected double negInvMidBandwidthSq;
	protected double midRadius;
	
	protected HashKey_TwoInt midCenterKey = new HashKey_TwoInt(0,0);
	protected HashMap<HashKey_TwoInt, SampleCell> midCells = new HashMap<>();
	
	protected double coarseBandwidth;
	protected double negInvCoarseBandwidthSq;
	protected double coarseRadius;
	protected HashKey_TwoInt coarseCenterKey = new HashKey_TwoInt(0,0);
	protected HashMap<HashKey_TwoInt, SampleCell> coarseCells = new HashMap<>();
	
	protected double lastEstimate;
	protected double lastCount;
	
	/**
	 * Bin of samples with a running weighted mean. cellX and cellY are the first sample's
	 * position, not the cell centre, and weightTotal starts at 1e-50 so the mean's division never
	 * meets zero for non-negative weights.
	 */
	protected class SampleCell{
		public ArrayList<Sample> samples = new ArrayList<>();
		public double cellX;
		public double cellY;
		
		public double weightedMean = 0.;
		public double weightSum = 0.;
		public double weightTotal = 1.e-50;
		
		public SampleCell(double x, double y){
			cellX = x;
			cellY = y;
		}
		
		/**
		 * Times 10 and 20 with weights 1 and 3 give a mean of (10 + 60) / 4 = 17.5.
		 */
		void addSample(double x, double y, double time, double weight){
			samples.add(new Sample(x, y, time, weight));
			
			weightSum += time * weight;
			weightTotal += weight;
			weightedMean = weightSum / weightTotal;
		}
	}
	
	/**
	 * Bandwidth is floored at 1e-5 and the fine radius at three bandwidths; sigma 10 with radius
	 * 20 gives bandwidth 10 and radius 30, mid 50 and 150, coarse 500 and 1500. Samples already
	 * binned keep the cell sizes in force when they were added.
	 */
	public void setKernelSize(double sigmaRange, double searchRadius){
		try {
			this.bandwidth = Math.max(1.e-5, sigmaRange);
			this.negInvBandwidthSq = -1. / (this.bandwidth * this.bandwidth);
			this.searchRadius = searchRadius;
			this.searchRadius = Math.max(this.searchRadius, this.bandwidth * 3.);
			
			this.midBandwidth = this.bandwidth * 5.;
			this.negInvMidBandwidthSq = -1. / (this.midBandwidth * this.midBandwidth);
			this.midRadius = this.searchRadius * 5;
			
			this.coarseBandwidth = this.bandwidth * 50.;
			this.negInvCoarseBandwidthSq = -1. / (this.coarseBandwidth * this.coarseBandwidth);
			this.coarseRadius = this.searchRadius * 50.;			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected class Sample{
		public double xPos;
		public double yPos;
		public double value;
		public double weight;

		public Sample(double x, double y, double value, double weight){
			this.xPos = x;
			this.yPos = y;
			this.value = value;
			this.weight = weight;
		}
	}
	
	/**
	 * Scans the 17×17 block of cells within 8 indices of the query's cell and sums kernel-weighted
	 * values of every sample found. It succeeds only if at least 10 samples are scanned, counted
	 * without weights, and then stores the weighted mean in lastEstimate. minDistance is left as
	 * the distance to the nearest scanned sample, or 1e50 when none are found.
	 */
	protected boolean estimateFromCells(HashMap<HashKey_TwoInt, SampleCell> cellHash, double cellSize, double bandwidth, double x, double y){
		InterpolationGrid.getContexts();
		try {
			// The cast truncates toward zero, so positive ratios round to the nearest index while
			// -0.7 maps to 0 and -1.7 to -1. addSampleToCells uses the same rule, so binning and
			// lookup agree.
			int cx = (int) (0.5 + x / cellSize);
			int cy = (int) (0.5 + y / cellSize);
			
			double timeSum = 0.;
			double weightSum = 1.e-90; // Add a small number to avoid Div0 error later
			int sampleCount = 0;
			int neighbors = 8;
			minDistance = 1e100;
			
			bandwidth = Math.max(bandwidth, 1.e-10);
			double bw2 = bandwidth * bandwidth;
			
			for(int ix=cx - neighbors; ix<=cx+neighbors; ix++) {
				for(int iy=cy - neighbors; iy<=cy+neighbors; iy++) {
					HashKey_TwoInt key = new HashKey_TwoInt(ix, iy);
					boolean containsKey = cellHash.containsKey(key);
					
					if(!containsKey)
						continue;
					
					SampleCell cell = cellHash.get(key);
					sampleCount += cell.samples.size();
					
					for(Sample sample : cell.samples){
						double dx = x - sample.xPos;
						double dy = y - sample.yPos;
						double dist2 = dx * dx + dy * dy;
						
						double t = dist2 / bw2;
						// Since t is the squared distance over the squared bandwidth, weight falls
						// as 1/(1+(d/bw)^4): 0.5 at one bandwidth, 1/17 at two.
						double kernelWeight = 1. / (1 + t * t); // Kernel falloff 1/(1+t^2)
						
						minDistance = Math.min(minDistance, dist2);
						
						kernelWeight *= sample.weight;	// Apply sample weighting
						
						timeSum += kernelWeight * sample.value;
						weightSum += kernelWeight;
					}
				}
			}
			
			minDistance = Math.sqrt(minDistance);
			
			if(sampleCount < 10)
				return false;
			
			lastEstimate = timeSum / weightSum;
			lastCount = sampleCount;
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Overwritten by every estimateFromCells call, so after estimateAt it belongs to the last grid
	 * tried; the final fallback leaves it as the coarse pass set it.
	 */
	public double minDistance = 0.d;
	
	/**
	 * Returns 0 if an exception escapes.
	 */
	public double estimateAt(double x, double y){
		InterpolationGrid.getContexts();
		try {
			// Progressively get more coarse
			if(estimateFromCells(fineCells, searchRadius, bandwidth, x, y))
				return lastEstimate;
			
			if(estimateFromCells(midCells, midRadius, midBandwidth, x, y))
				return lastEstimate;
			
			if(estimateFromCells(coarseCells, coarseRadius, coarseBandwidth, x, y))
				return lastEstimate;
			
			// Final fallback: barely interpolate
			double timeSum = 0.;
			double weightSum = 1.e-40;
			
			// Every fine cell contributes its mean, weighted by its total sample weight over 1
			// plus the squared distance to its first sample. With no cells the result is 0.
			for(SampleCell cell : fineCells.values()){
				double dx = x - cell.cellX;
				double dy = y - cell.cellY;
				
				double w = cell.weightTotal / (1 + dx*dx + dy*dy);
				timeSum += w * cell.weightedMean;
				weightSum += w;
			}
			
			return timeSum / weightSum;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0.;
	}
	
	private static final String[] columnNames;
	
	static {
		// The second call continues at the slot index returned by the first, so its names follow
		// the first call's names in columnNames.
		String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
		int count = decodeSegments("", 7, 49, decoded, 0);
		decodeSegments("", 8, 72, decoded, count);
		columnNames = decoded;
	}
	
	// Every segment after the first is preceded by a character holding its length
	private static int decodeSegments(String packed, int firstLength, int key, String[] out, int count) {
		// Same scheme as the MathHelper decoder but with this class's own masks: XOR per
		// character, interning, and returning the next free slot.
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
			return 122;
		case 1:
			return 56;
		case 2:
			return 71;
		case 3:
			return 28;
		case 4:
			return 23;
		case 5:
			return 7;
		default:
			return 53;
		}
	}
	
	/**
	 * Writes estimateAt at each row's position, read from columnNames[0] and columnNames[1], into
	 * estCol. An exception stops the remaining rows and goes to ExceptionMonitor.
	 */
	public void fillEstimates(Table_Abstract table, String estCol){
		InterpolationGrid.getContexts();
		try {
			int xColNum = table.column_indexOfColumn(columnNames[0]);
			int yColNum = table.column_indexOfColumn(columnNames[1]);
			
			int estColNum = table.column_indexOfColumn(estCol);
			
			for(int row=0;row<table.row_count();row++) {
				double x = table.getDouble(row, xColNum);
				double y = table.getDouble(row,  yColNum);
				
				double est = estimateAt(x, y);
				
				table.putDouble(row, estColNum, est);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Bins one sample by its rounded index pair, creating the cell at this sample's position on
	 * first use.
	 */
	protected void addSampleToCells(HashMap<HashKey_TwoInt, SampleCell> cellHash, double cellSize, double x, double y, double time, double weight){
		try {
			int cx = (int) (0.5 + x / cellSize);
			int cy = (int) (0.5 + y / cellSize);
			
			HashKey_TwoInt centerKey = new HashKey_TwoInt(cx, cy);
			
			if(!cellHash.containsKey(centerKey))
				cellHash.put(centerKey, new SampleCell(x, y));
			
			cellHash.get(centerKey).addSample(x, y, time, weight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads positions from columnNames[3] for x and columnNames[2] for y, giving each row weight
	 * 1. An exception stops at the failing row, and earlier rows stay added.
	 */
	public void addSamplesFromTable(Table_Abstract table, String timeCol){
		InterpolationGrid.getContexts();
		try {
			int xColNum = table.column_indexOfColumn(columnNames[3]);
			int yColNum = table.column_indexOfColumn(columnNames[2]);
			int timeColNum = table.column_indexOfColumn(timeCol);
			
			for(int row=0;row<table.row_count();row++) {
				double xPos = table.getDouble(row, xColNum);
				double yPos = table.getDouble(row, yColNum);
				double value= table.getDouble(row, timeColNum);
				
				addSample(xPos, yPos, value, 1.);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds to all three grids so each tier sees the same samples, binned by the fine, mid and
	 * coarse radii respectively.
	 */
	public void addSample(double x, double y, double time, double weight){
		try {
			addSampleToCells(fineCells, searchRadius, x, y, time, weight);
			addSampleToCells(midCells, midRadius, x, y, time, weight);
			addSampleToCells(coarseCells, coarseRadius, x, y, time, weight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
