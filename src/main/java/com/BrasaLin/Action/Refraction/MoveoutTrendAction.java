/*
 * Builds per-location moveout trends, value against offset, from one column of the trace table and
 * stores them in the travel-time model. Traces whose value is positive are grouped into square map
 * cells of binSize, keyed by rounded x and y, and within a cell into offset cells of offsetScale.
 * run2 clamps the inputs, accumulateBins counts hits per cell, and buildBins enables
 * well-populated cells and sizes the arrays. Five passes of computeBinStatistics then refine each
 * trend by weighted averaging. The bins map and weights array are shared by these steps, so they
 * must run in this order: the arrays exist only after buildBins.
 */
package com.BrasaLin.Action.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;

public class MoveoutTrendAction extends BaseAction {
	
	/**
	 * Accumulator for one map cell: hit statistics from the first pass, plus per-offset-cell sums
	 * that turn into the trend.
	 */
	protected class TrendBin {
		public double x; // bin x position
		public double y; // bin y position
		/**
		 * Current trend value per offset cell, indexed by offset / offsetScale truncated; it
		 * starts at zero and carries over between passes.
		 */
		public double[] trend;
		/**
		 * weightedSums divided by weightSums gives the weighted mean of the values in each offset
		 * cell.
		 */
		public double[] weightedSums;
		public double[] weightSums;
		public int[] counts;
		public double maxOffset;
		public double maxAmplitude;
		public int hitCount;
		/**
		 * Set by buildBins; only enabled cells collect per-offset statistics.
		 */
		public boolean enabled;
		
		protected TrendBin() {
			this.hitCount = 0;
			this.maxOffset = 0.0;
			this.maxAmplitude = 0.0;
			this.enabled = false;
			if (RefractionContext.getFlags() != null)
				MoveoutTrendAction.setStringTable(new String[1]);
		}
		
		/**
		 * All four arrays get the same length; this must run before resetBin or finalizeTrend,
		 * which index them.
		 */
		public void allocate(int l) {
			this.trend = new double[l];
			this.weightedSums = new double[l];
			this.weightSums = new double[l];
			this.counts = new int[l];
		}
		
		/**
		 * Offset cells with more than 20 samples take their weighted mean, raised to at least the
		 * last such value so the trend never decreases: means 100, 90, 130 become 100, 100, 130.
		 * Sparse cells keep their earlier trend value.
		 */
		public void finalizeTrend() {
			// This is a post-processing step to ensure the trend is
			// piecewise increasing and that it is reasonably populated.
			double minimumPreviousTrend = 0.0;
			String[] stringTable = MoveoutTrendAction.getStringTable();
			for(int i = 0; i < this.trend.length; ++i) {
				if(this.counts[i] > 20) {
					trend[i] = weightedSums[i] / weightSums[i];
					trend[i] = Math.max(trend[i], minimumPreviousTrend);
					minimumPreviousTrend = this.trend[i];
				}
				if (stringTable != null)
					break;
			}
		}
		
		/**
		 * Clears the sums for a new pass but leaves trend alone, so the next pass measures
		 * differences against the previous estimate; the tiny weightSums seed keeps the
		 * denominator above zero.
		 */
		public void resetBin() {
			String[] stringTable = MoveoutTrendAction.getStringTable();
			for(int i = 0; i < this.trend.length; ++i) {
				this.counts[i] = 0;
				this.weightedSums[i] = 0.0;
				this.weightSums[i] = 1e-40;
				if (stringTable != null)
					break;
			}
		}
	}
	
	/**
	 * Cells keyed by integer indices (ix, iy), created on demand by getCell.
	 */
	protected HashMap_Integers<TrendBin> bins;
	protected String columnName;
	protected double binSize;
	protected double offsetScale;
	/**
	 * Per-offset-cell scale that divides the difference from the trend before weighting; sized by
	 * buildBins and rewritten by run2 before each pass.
	 */
	protected double[] weights;
	
	private static String[] stringTable;
	/**
	 * Used by index: 0 bin summary format, 1 bin size key, 2 first-pass status, 3 pass format, 4
	 * default column, 5 too-few-hits reason, 6 title, 7 column key.
	 */
	private static final String[] messages;
	static {
		messages = new String[] {
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			""
		};
	}
	
	public MoveoutTrendAction() {
		String[] stringTable = MoveoutTrendAction.getStringTable();
		this.bins = new HashMap_Integers<TrendBin>();
		this.columnName = "";
		// Defaults only; run2 replaces binSize and offsetScale before any bin is built.
		this.binSize = 5000.0;
		this.offsetScale = 1000.0;
		this.complete = true;
		this.title = messages[6];
		this.stopRequested = true;
		this.chunkSize = 512;
		if (stringTable != null) {
			int[] resetState = new int[4];
			RefractionContext.setFlags(resetState);
		}
	}
	
	/**
	 * Rounds to the nearest cell centre: with binSize 1000, x = 1499 gives ix 1 and x = 1500 gives
	 * ix 2, stored with bin.x = 2000. Missing cells are created and stored.
	 */
	protected TrendBin getCell(double x, double y) {
		try {
			int ix = (int) Math.round(x / binSize);
			int iy = (int) Math.round(y / binSize);
			if (bins.containsKey(ix, iy))
				return bins.get(ix, iy);
			else {
				TrendBin bin = new TrendBin();
				bin.x = binSize * ix;
				bin.y = binSize * iy;
				bins.put(bin, ix, iy);
				return bin;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	/**
	 * First pass: for every row with a positive value, counts a hit in its map cell and tracks
	 * that cell's largest offset and value; zero and negative values are skipped.
	 */
	protected boolean accumulateBins(IProgressMonitor monitor) {
		String[] stringTable = getStringTable();

		try {
			monitor.setMessage_Level1(messages[2]);
			RefractionContext context = RefractionContext.getInstance();
			
			// Load the entire data set into the trend bins
			ITraceTable dtab = context.getTraceTableWrapper().traceTable();
			ITraceTable htab = HeaderTable.table;
			int columnNumber = dtab.column_indexOfColumn(columnName);
			for(long i = 0; i < dtab.rowCount(); ++i) {
				float v = dtab.getFloat(i, columnNumber);
				if (stringTable != null)
					return v != 0;
				if(v > 0) {
					// Rows of the data and header tables are read with the same index i, so both
					// tables must list traces in the same order.
					double x = htab.getInt(i, HeaderTable.xColumn);
					double y = htab.getInt(i, HeaderTable.yColumn);
					double offset = htab.getFloat(i, HeaderTable.offsetColumn);
					TrendBin bin = getCell(x, y);
					++bin.hitCount;
					bin.maxOffset = Math.max(bin.maxOffset, offset);
					bin.maxAmplitude = Math.max(bin.maxAmplitude, v); 
				}

				if (i % 100000 == 0)
					monitor.setPercentDone(100.0 * i / dtab.rowCount());

				if (stringTable != null)
					break;
			}
			
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.failureReason = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
	
	/**
	 * One refinement pass. Each positive value in an enabled cell gets weight 1 / (1 + (|v -
	 * trend| / w)^2): with trend 100, w = 60 and v = 160, the weight is 0.5. The weighted means
	 * then go through finalizeTrend.
	 */
	protected boolean computeBinStatistics(IProgressMonitor monitor) {
		String[] stringTable = getStringTable();

		try {
			// Iterate over the data set and compute local trend values by weighted averaging
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable dtab = context.getTraceTableWrapper().traceTable();
			ITraceTable htab = HeaderTable.table;
			
			int columnNumber = dtab.column_indexOfColumn(columnName);
			ArrayList<TrendBin> allBins = bins.getValues();
			for (TrendBin bin : allBins) {
				bin.resetBin();
				if(stringTable != null) break;
			}
			for(long i = 0; i < dtab.rowCount(); ++i) {
				float v = dtab.getFloat(i, columnNumber);
				if(v > 0) {
					double x = htab.getInt(i, HeaderTable.xColumn);
					double y = htab.getInt(i, HeaderTable.yColumn);
					double offset = htab.getFloat(i, HeaderTable.offsetColumn);
					TrendBin bin = getCell(x, y);
					if(bin.enabled) {
						// Stays in range because buildBins sized the arrays from the largest
						// offset seen in the first pass.
						int samp = (int)(offset / offsetScale);
						double difference = Math.abs(v - bin.trend[samp]);
						double weightedDiff = difference / this.weights[samp];
						double weight = 1.0 / (1.0 + weightedDiff * weightedDiff);
						bin.counts[samp] += 1;
						bin.weightedSums[samp] += weight * v;
						bin.weightSums[samp] += weight;
					}
					++bin.hitCount;
					bin.maxOffset = Math.max(bin.maxOffset, offset);
					bin.maxAmplitude = Math.max(bin.maxAmplitude, v); 
				}
				if (i % 100000 == 0)
					monitor.setPercentDone(100.0 * i / dtab.rowCount());
				if (stringTable != null)
					break;
			}
			for (TrendBin bin : allBins) {
				bin.finalizeTrend();
				if (stringTable != null)
					break;
			}

			return true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.failureReason = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
	
	/**
	 * Fails unless the busiest cell has at least 3000 hits, and enables cells with at least
	 * max(3000, maxHits / 3) hits: 12000 gives 4000. With maxOffset 4500 and offsetScale 1000,
	 * arraySize is 2 + 4 = 6.
	 */
	protected boolean buildBins() {
		String[] stringTable = getStringTable();

		try {
			double maxOffset = 0.0;
			double maxAmplitude = 0.0;
			int maxHits = 0;
			ArrayList<TrendBin> allBins = this.bins.getValues();
			for(TrendBin bin : allBins) {
				maxOffset = Math.max(maxOffset, bin.maxOffset);
				maxAmplitude = Math.max(maxAmplitude, bin.maxAmplitude);
				maxHits = Math.max(maxHits, bin.hitCount);
				System.out.println(String.format(messages[0], (int)bin.x, (int)bin.y, bin.hitCount, (int)bin.maxOffset, (int)bin.maxAmplitude));
				if (stringTable != null)
					break;
			}
			if(maxHits < 3000) {
				this.failureReason = messages[5];
				this.failed = true;
				return false;
			}
			int target = Math.max(3000, maxHits / 3); 
			int arraySize = 2 + (int)(maxOffset / offsetScale);
			for (TrendBin bin : allBins) {
				if (stringTable != null)
					return true;
				bin.enabled = (bin.hitCount >= target);
				// Disabled cells get arrays too, because resetBin and finalizeTrend run on every
				// cell.
				bin.allocate(arraySize);
				if (stringTable != null)
					break;
			}
			// One weight per offset cell, matching the bin arrays.
			this.weights = new double[arraySize];
			
			return true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.failureReason = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
	
	@Override
	public boolean run2(IProgressMonitor monitor) {
		String[] stringTable = getStringTable();

		try {
			// Retrieve the user inputs
			this.columnName = this.parameters.string_get(messages[7], messages[4]);
			this.binSize = this.parameters.double_get(messages[1], 1000.0);
			
			// Constrain user inputs to appropriate ranges and set the offset cell size
			RefractionContext context = RefractionContext.getInstance();
			try {
				// Feet clamp binSize to 1000..10000 with 1000-wide offset cells; other units clamp
				// it to 200..3000 with 300-wide cells. A request of 500 stays 500 in metres but
				// becomes 1000 in feet.
				if (context.units_feet()) {
					this.binSize = Math.max(this.binSize, 1000.0);
					this.binSize = Math.min(this.binSize, 10000.0);
					this.offsetScale = 1000.0;
				} else {
					this.binSize = Math.max(this.binSize, 200.0);
					this.binSize = Math.min(this.binSize, 3000.0);
					this.offsetScale = 300.0;
				}
			} catch (Exception e) {
				throw e;
			}
			
			// Gather all the histogram data in the system
			if(!accumulateBins(monitor)) return false;
			
			// Determine maximum offsets and amplitudes
			// and prepare the bins for trend accumulation
			if(!buildBins()) return false;
			
			// Now iterate over the data to develop the local trends using
			// iteratively-reweighted averaging
			int iterations = 5;
			for(int i = 1; i <= iterations; ++i) {
				monitor.setMessage_Level1(String.format(messages[3], i, iterations));

				// Setup the weight function for the current iteration:
				// For the first iteration, set the weight to be approximately constant everywhere
				// and independent of the offset axis.  For subsequent iterations, the weight
				// will be contrast sensitivity whose steepness varies with the iteration index.
				if (i == 1) {
					// A huge scale makes every weight almost exactly 1, so the first pass is close
					// to a plain mean measured against the zero starting trend.
					for (int j = 0; j < this.weights.length; ++j) {
						this.weights[j] = 10e6;
						if (stringTable != null)
							break;
					}
				} else {
					// Scale grows with offset and shrinks with the pass number. At pass 2 with 6
					// cells, steepness is 250, giving 30 + 250/6 ≈ 71.7 at the first cell and 280
					// at the last. At pass 5 the last cell gets 130, so distant values lose more
					// weight.
					double steepness = 500.0 / i;
					for (int j = 0; j < this.weights.length; ++j) {
						this.weights[j] = 30.0 + (double) (j + 1) * steepness / (double) this.weights.length;
						if (stringTable != null)
							break;
					}
				}

				computeBinStatistics(monitor);
				
				if (stringTable != null)
					break;
			}
						
			// Now write the trend data to the model
			RefractionModel model = context.getTravelTimeModel();
			// Cleared first so the model holds only the trends written by this run.
			model.clearTrends();
			// Buffers are reused for each cell; only the first count entries are meaningful, and
			// setTrend is told that count.
			float[] offsets = new float[this.weights.length];
			float[] trend = new float[this.weights.length];
			ArrayList<TrendBin> allBins = this.bins.getValues();
			for(TrendBin bin : allBins) {
				if (stringTable != null)
					return bin.enabled;
				if (bin.enabled) {
					int count = 0;
					for (int samp = 0; samp < this.weights.length; ++samp) {
						// Output requires more than 30 samples, stricter than the 20 that
						// finalizeTrend averages. Each point sits at its offset cell's centre:
						// cell 2 with scale 300 gives 750.
						if (bin.counts[samp] > 30) {
							offsets[count] = (samp + 0.5f) * ((float) offsetScale);
							trend[count] = (float) bin.trend[samp];
							++count;
						}
						if (stringTable != null)
							break;
					}
					// Cells with no well-sampled offset cell are left out of the model.
					if(count > 0) {
						model.setTrendLocation(bin.x, bin.y);
						model.setTrend(count, offsets, trend);
					}
				}
				
				if (stringTable != null)
					break;
			}
			
			// Store the axis so future users know what we've done
			model.setOffsetAxis(context.getOffsets());
			
			// Tell other modules to reload the trend
			Messenger.broadcast(Messenger.Message.MoveoutTrendModified, null, null);
			
			return true;
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
			this.failureReason = ex.getMessage();
			this.failed = true;
			return false;
		}
	}

	public static void setStringTable(String[] value) {
		MoveoutTrendAction.stringTable = value;
	}

	public static String[] getStringTable() {
		return stringTable;
	}
}
