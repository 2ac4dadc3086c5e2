/*
 * Builds a spatial grid of trend cells from ensemble trace headers and uses it to compute and
 * apply per-trace time shifts. accumulateEnsemble reads header values for each trace and passes
 * them through addTrace to cellAt, which finds or creates the cell for the binned position. Each
 * cell keeps one regression column per step of the value passed as addTrace's third argument.
 * getTime asks every cell to interpolate and then reads the hasData and weightSum fields that
 * interpolate has just set, so those two calls must stay in that order. applyStaticCorrection and
 * getVelocity are both built on getTime.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Refraction.IMoveoutTrendData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Math.CoordinateTransform;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class MoveoutTrendGrid extends GenericObjectListener implements IMoveoutTrendData
{
	/**
	 * maxStreamerLength becomes the column range, streamerExaggeration the column step and
	 * streamerStep the spatial bin size; cellAt hands these to every new TrendCell.
	 */
	public MoveoutTrendGrid(double streamerStep, double maxStreamerLength, double streamerExaggeration)
	{
		super();
		maxOffset = maxStreamerLength;
		offsetStep = streamerExaggeration;
		binSize = streamerStep;
	}
	public static class TrendColumn
	{
		public TrendColumn(double offsetVal)
		{
			offset = offsetVal;
		}
		public void addSample(double offset, double trace)
		{
			regression.addPoint(offset, trace);
		}
		public void noteOffset(double offsetVal)
		{
	
			
		}
		public double offset;
		/**
		 * Collects (value, sample) points; it is solved lazily in interpolate or eagerly by flush.
		 */
		public CoordinateTransform regression = new CoordinateTransform();

	}
	public static class TrendCell
	{
		public void addSample(double offsetVal, double trace)
		{
			try
			{
				// Column index is the truncated quotient, e.g. 1500 with a step of 1000 gives
				// column 1. A negative value gives a negative index, which makes get throw; that
				// exception is logged and the sample is dropped.
				int colnum = (int) (offsetVal/offsetStep);
				if (colnum>=columns.size()) return;
				
				// Samples that are zero or negative never reach a regression.
				if (trace>0)
				{
					TrendColumn col = columns.get(colnum);
					col.addSample(offsetVal, trace);
				}		
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}

		}
		public TrendCell(RandomAccessFile thisFile) throws Exception
		{
			super();
			try
			{
				// The stream must start with the expected marker and version ints, or the matching
				// message is thrown after being logged.
				int intCheck = thisFile.readInt();
				if (intCheck!=6647433) throw new Exception(messages[0]);
				int ver = thisFile.readInt();
				if (ver!=1000) throw new Exception(messages[1]);
				originX = thisFile.readDouble();
				originY = thisFile.readDouble();
				offsetStep = thisFile.readDouble();
				
				// Only the column count and each column's value are stored, so the regressions
				// start empty before flush solves them.
				int columnCounter = thisFile.readInt();
				for (int i = 0; i < columnCounter; i++)
				{
					double offset = thisFile.readDouble();
					TrendColumn col = new TrendColumn(offset);
					columns.add(col);
				}
				// now flush the columns.
				flush();
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}
		private static final String[] messages;
		static
		{
			String[] texts = new String[2]; java.util.Arrays.fill(texts, "");
			// Fills the two error messages used by the stream constructor.
			decodeStrings("", 16, 60, new int[] { 70, 57, 99, 80, 123, 88, 125 }, texts, 0);
			messages = texts;
		}
		public void writeTo(RandomAccessFile thisFile)
		{
			

		}
		public double interpolate(double offset) throws Exception
		{
			try
			{	
				// hasData and weightSum are reset on every call because getTime reads them
				// straight afterwards for this cell.
				hasData = false;
				weightSum=0;
				// search outwards from the centre column until a solved column is found.
				double result = 0;
				// Columns within four steps on either side are checked, nearest first.
				int centre = (int) (offset/offsetStep);
				boolean isEmpty = true;
				// The loop ends after the first ring that holds a solved column. Both sides of
				// that ring still contribute, and at i=0 both branches visit the centre column.
				for (int i = 0; i<5 && isEmpty; i++)
				{
					int whichcol = centre+i;
					if (whichcol>=0&&whichcol<columns.size())
					{
						TrendColumn col = columns.get(whichcol);
						if (!col.regression.isSolved() ) col.regression.solve();
						if (col.regression.isSolved() ){
							// Weight falls with column distance and grows with point count, e.g.
							// 10 points give 1/0.2*10=50 at the centre and 1/1.2*10≈8.3 one column
							// away.
							double w = 1/(0.2+Math.abs(whichcol-centre));
							w *= col.regression.pointCount;
							result += col.regression.evaluate(offset)*w;
							hasData=true;
							isEmpty = false;
							weightSum += w;
						}
					}
					
					 whichcol = centre-i;
					if (whichcol<0||whichcol>=columns.size()) continue;
					TrendColumn col = columns.get(whichcol);
					if (!col.regression.isSolved()) col.regression.solve();
					if (col.regression.isSolved()){
						double w = 1/(0.2+Math.abs(whichcol-centre));
						w *= col.regression.pointCount;
						result += col.regression.evaluate(offset)*w;
						hasData=true;
						isEmpty = false;
						weightSum += w;
					}
				}
				// Returns 0 when no solved column lies within four steps or the value is beyond
				// every column.
				if (!hasData) return 0;
				
				// weightSum is nonzero here, since hasData is only set together with adding a
				// weight.
				return result/weightSum;

			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}
		public double originX;
		public double originY;
		public double offsetStep = 1000;

		public int sampleCount;
		public int fold;

		public TrendCell(double x, double y, double maxoffsetVal, double streamerStep)
		{
			super();
			originX = x;
			originY = y;
			offsetStep = streamerStep;
			
			
			// Create the array.
			double offsetVal = 0.5*offsetStep;
			// Column centres sit at half steps, e.g. a maximum of 30000 with a step of 1000 gives
			// 500, 1500 … 29500, which is 30 columns.
			while (offsetVal<=maxoffsetVal)
			{
				columns.add(new TrendColumn(offsetVal));
				offsetVal += offsetStep;
			}

		}
		public void flush()
		{
			try
			{
				// The loop sits inside one try, so a failure in one column skips the rest.
				for (TrendColumn col : columns)
				{
					col.regression.solve();
				}
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		public void addValue(double offset, double value)
		{}
		public ArrayList<TrendColumn> columns = new ArrayList<TrendColumn>(); // one column per offset step
		/**
		 * Outputs of the last interpolate call, read by getTime.
		 */
		public boolean hasData;
		public double weightSum=0;
	}

	public void clear()
	{
		cellMap.clear();
		cells.clear();
	}
	protected TrendCell cellAt(double x, double y) 
	{
		try
		{
			// Rounds to the nearest bin index; with a 5000 bin, x=12400 gives 2.98, so index 2 and
			// origin 10000.
			int xx=(int) (0.5+x/binSize);
			int yy=(int) (0.5+y/binSize);
			lookupKey.setKey(xx,yy);
			// lookupKey is a shared key that changes on every call, so a fresh key object is
			// stored in the map.
			if (!cellMap.containsKey(lookupKey))
			{
					HashKey_Integers newKey = new HashKey_Integers(xx,yy);
					TrendCell jumper= new TrendCell(xx*binSize, yy*binSize, maxOffset, offsetStep);
					cellMap.put(newKey,jumper) ;
					cells.add(jumper);
			}				
			return cellMap.get(lookupKey);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// A null return makes addTrace fail on addSample, which addTrace then logs.
			return null;
		}
	}
	public void addTrace(double x, double y, double offsetVal, double data, boolean allowCancel)
	{
		try
		{
			TrendCell cell = cellAt(x,y);
			try
			{
				// With allowCancel, the cell's columns are re-solved after every sample.
				cell.addSample(offsetVal, data);
				if (allowCancel)
				{
					cell.flush();		
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}
	public void flushAll()
	{
		try
		{
			// Cell failures propagate to the outer catch, which logs them and stops the remaining
			// cells.
			for (TrendCell cell : cells)
			{
				try
				{
					cell.flush();
				}
				catch (Exception ex)
				{
					throw ex;
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public void applyStaticCorrection(Ensemble ens, boolean isMidPoint) throws Exception
	{
		try
		{
			// With no cells or no traces, the ensemble and its dictionary are left unchanged.
			if (cellMap.size()<1) return;
			if (ens.traceCount()<1) return;
	
			EnsembleHeaderDictionary head = ens.dictionary();
			
			int srcX = head.getEntryIndex(headerKeys[13],headerKeys[0]);
			int srcY = ens.dictionary().getEntryIndex(headerKeys[8],headerKeys[10]);
			int recX = ens.dictionary().getEntryIndex(headerKeys[9],headerKeys[6]);
			int recY = ens.dictionary().getEntryIndex(headerKeys[7],headerKeys[12]);
			int offVal = ens.dictionary().getEntryIndex(headerKeys[3],headerKeys[2]);
			
			// Header entry that records the applied shift.
			int ssExt = ens.dictionary().addEntry(headerKeys[5],headerKeys[11], DataType.Float);
			// Run through the ensemble.
	
			for (int traceNum = 0; traceNum < ens.traceCount(); traceNum++)
			{
				EnsembleTrace trace = ens.trace(traceNum);
				double offset = trace.header().getDouble(offVal);
				double sx = trace.header().getDouble(srcX);
				double sy = trace.header().getDouble(srcY);
				double rx = trace.header().getDouble(recX);
				double ry = trace.header().getDouble(recY);
				// Source and receiver positions are averaged to give the midpoint used for the
				// trend lookup.
				double midX = 0.5*(sx+rx);
				double midY = 0.5*(sy+ry);
				// Trend time at the midpoint for this offset.
				float ttime = getTime(midX, midY, (float) offset, true);
				// With isMidPoint, the midpoint, source and receiver times are averaged, e.g.
				// 0.12, 0.09 and 0.15 give 0.12.
				if (isMidPoint)
				{
					float stime =getTime(sx, sy, (float) offset, true);
					float rtime = getTime(rx, ry, (float) offset, true);
					ttime = (ttime+stime+rtime)/3f;
				}			
				// Apply the shift.
				trace.data().addShiftToFirstSampleCoord(-ttime);
				// add the shift to the header.
				trace.header().putDouble(ssExt, ttime);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public double maxOffset = 30*1000.0;
	public double offsetStep = 1000.0; // 1km offset step
	public double binSize=5000.0; // 5km bin
	protected ArrayList<TrendCell> cells = new ArrayList<TrendCell>();
	protected HashKey_Integers lookupKey = new HashKey_Integers(0);
	public HashMap<HashKey_Integers, TrendCell> cellMap = new HashMap<HashKey_Integers, TrendCell>(); 
	private static final String[] headerKeys;
	static
	{
		String[] keys = new String[14]; java.util.Arrays.fill(keys, "");
		int count = decodeStrings("", 7, 98, new int[] { 88, 101, 72, 9, 119, 49, 48 }, keys, 0);
		decodeStrings("", 8, 47, new int[] { 88, 101, 72, 9, 119, 49, 48 }, keys, count);
		headerKeys = keys;
	}

	// Decodes the length-prefixed, XOR-masked chunks of source into target from index on; returns the next free index.
	private static int decodeStrings(String source, int firstLength, int key, int[] mask, String[] target, int index)
	{
		// Only the first chunk's length is given as a parameter; each later length is the source
		// char just after the previous chunk.
		int chunkLength = firstLength;
		int pos = 0;
		if (source.isEmpty()) return index;
		while (true)
		{
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				// The mask index wraps every 7 chars and is combined with key before each char is
				// XORed.
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			}
			target[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= source.length()) return index;
			chunkLength = source.charAt(pos);
			pos++;
		}
	}
	public float getVelocity(double x, double y, float baseSpeed) throws Exception
	{
		try
		{
			// Evaluates the trend two percent below and above baseSpeed, with the lower value
			// floored at zero.
			float plusSpeed = baseSpeed*0.98f;
			plusSpeed = Math.max(plusSpeed, 0);
			float minusspeed = baseSpeed*1.02f;
			float plusTime = getTime(x, y, plusSpeed, true);
			float minusTime = getTime(x, y, minusspeed, true);
			// A trend that does not increase between the two samples yields the fixed 30000.
			if (minusTime<=plusTime) return 30000;
			// E.g. a base of 2000 gives 1960 and 2040, and times of 100 and 104 give
			// 1000*80/4=20000, which is then clamped to the range 100 to 35000.
			float grad = 1000*(minusspeed-plusSpeed)/(minusTime-plusTime);
			grad = Math.max(Math.min(grad, 35000), 100);
			return grad;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}

	}
	public float getTime(double x, double y, float vint, boolean makeAverage) throws Exception
	{
		try
		{

			// find each cell which contains the time.
			double thistime=0;
			// Starting just above zero keeps the division defined.
			double totalWeight=1e-80;
			boolean isEmpty=true;

			for (TrendCell cell : cells)
			{
				// interpolate must come before the hasData and weightSum reads for the same cell.
				double cellTime = cell.interpolate(vint);
				if (!cell.hasData) continue;
				isEmpty = false;
				// Find distance...
				double dx = 0.001*(x-cell.originX);
				double dy = 0.001*(y-cell.originY);
				// The weight decays with the fourth power of the distance in km, e.g. 2 km gives
				// 1/(1+16)=1/17, and is then scaled by the cell's column weight.
				double distscale = 1.0/(1+(dx*dx+dy*dy)*(dx*dx+dy*dy)); // in km
				// Also scale by the cell's accumulated weight.
				distscale *= cell.weightSum;
				
				thistime+=cellTime*distscale;
				totalWeight += distscale;
				
			}
			// Returns 0 when no cell has a solved column near vint.
			if (isEmpty) return 0;
			thistime /= totalWeight;
			return (float)thistime;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void accumulateEnsemble(Ensemble ens, boolean addReceivers) throws Exception
	{
		try
		{
			if (ens.traceCount()<1) return;

			EnsembleHeaderDictionary head = ens.dictionary();
			int srcX = head.getEntryIndex(headerKeys[8],headerKeys[6]);
			int srcY = ens.dictionary().getEntryIndex(headerKeys[8],headerKeys[12]);
			int recX = ens.dictionary().getEntryIndex(headerKeys[7],headerKeys[6]);
			int recY = ens.dictionary().getEntryIndex(headerKeys[7],headerKeys[12]);
			int vRMSVal = ens.dictionary().getEntryIndex(headerKeys[5],headerKeys[4]);
			int offVal = ens.dictionary().getEntryIndex(headerKeys[5],headerKeys[1]);
			for (int traceNum = 0; traceNum < ens.traceCount(); traceNum++)
			{
				EnsembleTrace trace = ens.trace(traceNum);
				// Add all this for the midpoint.
				double offset = trace.header().getDouble(offVal);
				// Filter the offset.
				if (!(offset>4&&offset<20*1000.0)) continue;

				// Reached only for offsets strictly between 4 and 20000; a NaN offset also fails
				// the test and is skipped.
				double vrms = trace.header().getDouble(vRMSVal);
				double sx = trace.header().getDouble(srcX);
				double sy = trace.header().getDouble(srcY);
				double rx = trace.header().getDouble(recX);
				double ry = trace.header().getDouble(recY);
				double midX = 0.5*(sx+rx);
				double midY = 0.5*(sy+ry);
				try
				{
					// The value read through vRMSVal selects the column and is the regression
					// input, and the offset is the sample. Each addTrace re-solves its cell, and
					// with addReceivers set, one trace updates up to three cells.
					addTrace(midX, midY,vrms, offset, true);
					// also do sources/receivers.
					if (addReceivers)
					{
						addTrace(rx, ry,vrms, offset, true);
						addTrace(sx, sy,vrms, offset, true);
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}
			}		
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
