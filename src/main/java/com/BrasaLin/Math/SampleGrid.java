package com.BrasaLin.Math;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Seismic.Segy.Segy;

import java.util.ArrayList;
import java.util.HashMap;

public class SampleGrid {

	protected HashKey_Integers key = new HashKey_Integers(0);
	public HashMap<HashKey_Integers, Cell> cells = new HashMap<HashKey_Integers, Cell>();
	public double cellSize = 500;
	private static final String[] entryNames;

	static {
		// decode the packed header entry names, chunk by chunk
		String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0004';
		int position = -1;
		int key = 41;
		boolean lastPart = false;
		while (!packed.isEmpty()) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 41;
						break;
					case 1:
						mask = 5;
						break;
					case 2:
						mask = 56;
						break;
					case 3:
						mask = 5;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 39;
						break;
					default:
						mask = 60;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0004';
			position = -1;
			key = 15;
			lastPart = true;
		}
		entryNames = decoded;
	}
	
	public void loadSegy(Segy segy) {
		try {
			Ensemble ensemble = new Ensemble();
			int block = 1000;
			for(int i=0; i<segy.traceCount(); i+=block) {
				ensemble.clearTraces(true);
				segy.populateEnsemble(ensemble, i, block, true, true);
				if (!ensemble.dictionary().containsEntry(entryNames[5], entryNames[0])) continue;
				if (!ensemble.dictionary().containsEntry(entryNames[2], entryNames[1])) continue;
				int eastIdx = ensemble.dictionary().getEntryIndex(entryNames[2], entryNames[3]);
				int northIdx = ensemble.dictionary().getEntryIndex(entryNames[2], entryNames[4]);
				for(int j=0; j<ensemble.traceCount(); j++) {
					EnsembleTrace trace = ensemble.trace(j);
					double east = trace.header().getDouble(eastIdx);
					double north = trace.header().getDouble(northIdx);
					FloatArrayWrapper data = trace.data(); 
					addSample(data.cloneData(), east, north);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addSample(float[] values, double x, double y) {
		try {
			int ix = (int)((x/cellSize)+0.5);
			int iy = (int)((y/cellSize)+0.5);
			key.setKey(ix, iy);
			if (cells.containsKey(key) == false)
				cells.put(new HashKey_Integers(ix,iy), new Cell(ix*cellSize,iy*cellSize));
			cells.get(key).add(values, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public float[] nearestSample(double east, double north) {
		try {
			double max_dist = 1.0E30;
			float[] values = null;
			int search = 2;
			int ix = (int)((east/cellSize)+0.5);
			int iy = (int)((north/cellSize)+0.5);
			
			// search nearby cells
			for(int r=search; r<1000; r++) {
				for(int i=ix-r; i<=ix+r; i++) {
					for(int j=iy-r; j<=iy+r; j++) {
						key.setKey(i, j);
						// is there a cell here ?
						if (cells.containsKey(key) == false) continue;
						Cell cell = cells.get(key);
						// search all samples in this cell
						for(Sample sample : cell.entries) {
							double dist = Math.sqrt(1E-10 + (east-sample.x)*(east-sample.x) + 
									(north-sample.y)*(north-sample.y));
							if (dist < max_dist) {
								max_dist = dist;
								values = sample.values; 
							}
						}
					}
				}
				if (values != null) return values;
			}
			return values;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public class Cell {
		public double originX, originY;
		public ArrayList<Sample> entries = new ArrayList<Sample>();
		public Cell(double x, double y) {
			originX = x;
			originY = y;
		}
		public void add(float[] values, double x, double y) {
			entries.add(new Sample(values, x, y));
		}
	}

	public class Sample {
		public float[] values;
		public double x, y;
		public Sample(float[] v, double x2, double y2) {
			values = v;
			x = x2;
			y = y2;
		}
	}
}
