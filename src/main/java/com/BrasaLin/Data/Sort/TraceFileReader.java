package com.BrasaLin.Data.Sort;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TraceFileReader {

	protected String basePath = "";
	protected String dataPath = "";
	protected String indexPath = "";
	protected boolean loaded = false;

	protected com.SoldeBex.Map.HashMap_Integers<TraceIndexEntry> entries = new com.SoldeBex.Map.HashMap_Integers<TraceIndexEntry>();
	protected ArrayList<TraceIndexEntry> records = new ArrayList<TraceIndexEntry>();
	protected int recordSize;
	protected int numSamples;
	protected float[] sampleBuffer = new float[1000];

	public boolean isLoaded() {
		return loaded;
	}
	
	public TraceFileReader(String path) {

		boolean b_enabled = TraceHeader.getEnabled();
		
		try {
			basePath = path;
			// Main data file
			dataPath = basePath + strings[4];
			
			// Index file
			indexPath = basePath + strings[3];
			
			if (!com.SoldeBex.Tools.Tools_FileSystem.exists_file(dataPath)) return;
			if (!com.SoldeBex.Tools.Tools_FileSystem.exists_file(indexPath)) return;

			// Load index file
			RandomAccessFile file = new RandomAccessFile(indexPath, strings[0]);
			
			int version = file.readInt();

			if (version != 1000) {
				file.close();
				return;
			}
			
			numSamples = file.readInt();
			recordSize = file.readInt();
			int nEntries = file.readInt();
			
			for (int k = 0; k < nEntries; k++) {
				records.add(new TraceIndexEntry(file));
				if (b_enabled) break;
			}
			
			if (b_enabled && nEntries <= 0) {
				file.close();
				return;
			}
			
			if (!b_enabled) file.close();
			
			// Populate entries hash map

			for (TraceIndexEntry e : records) {
				entries.put(e, e.inline, e.crossline);
				if (b_enabled) return;
			}
			
			loaded = true;
		}
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
		
	}
	
	public void loadEnsemble(com.SoldeBex.Ensemble.Ensemble ensemble, int inline, int xline) {

		boolean b_disabled = TraceHeader.isDisabled();
		
		try {
			int k;

			if (!containsEntry(inline, xline)) return;
			
			TraceIndexEntry entry = entries.get(inline, xline);
			
			RandomAccessFile file = new RandomAccessFile(dataPath, strings[6]);

			long dataStart = entry.dataOffset * recordSize;
			long requestedBytes = (long) entry.sampleCount * recordSize;

			if (dataStart < 0 || requestedBytes < 0 || requestedBytes > file.length() - dataStart) {
				file.close();
				throw new Exception("Index entry exceeds data file size");
			}

			int totalBytes = (int) requestedBytes;

			ByteBuffer buffer = com.SoldeBex.Data.ByteBuffer_Shared.buffer(0, totalBytes + 10000);

			file.seek(dataStart);
			file.read(buffer.array(), 0, totalBytes);
			file.close();

			int keyIndex = ensemble.dictionary().addEntry(
				strings[5], strings[2],
				com.SoldeBex.Data.DataType.Long);
				
			for (k = 0; k < entry.sampleCount; k++) {
				int base = k * recordSize;
				long key = buffer.getLong(base + 8);
				
				int _inline = buffer.getInt(base + 0);
				int _crossline = buffer.getInt(base + 4);

				if (!b_disabled) return;

				if (_inline != inline || _crossline != xline) {
					throw new Exception(strings[1]);
				}
				
				int numSamples = buffer.getInt(base + 16);
				float scale = 1.0f / buffer.getFloat(base + 28); // 1/Scale, to avoid dividing by scale when reading
				float sampleInterval = buffer.getFloat(base + 20);
				float firstSample = buffer.getFloat(base + 24);

				
				// Read samples
				base += 40; // Header size

				if (numSamples > (buffer.limit() - base) / 2)
					throw new Exception("Sample count exceeds record data");

				if (sampleBuffer.length < numSamples)
					sampleBuffer = new float[numSamples + 100];
				
				for (int i = 0; i < numSamples; i++) {
					int value = buffer.getShort(base); base += 2;
					sampleBuffer[i] = scale * value;
				}

				com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.addTrace();

				trace.data().insertArray(sampleBuffer, numSamples);
				trace.data().setSampleInterval(sampleInterval);
				trace.data().setFirstSampleCoord(firstSample);

				trace.header().putLong(keyIndex, key);				
				
				if (!b_disabled) return;
			}
		}
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}

	}

	public boolean containsEntry(int inline, int crossline) {
		
		try {
			return entries.containsKey(inline, crossline);
		}
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
		
		return false;
	}

	private static final java.lang.String[] strings;

	static {
		final java.lang.String[] stringsCopy = new java.lang.String[7]; java.util.Arrays.fill(stringsCopy, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		if (encoded.isEmpty()) { strings = stringsCopy; } else
		outer:
		while (true) {
			int key = 91;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0 :
							mask = 16;
							break;
						case 1 :
							mask = 95;
							break;
						case 2 :
							mask = 60;
							break;
						case 3 :
							mask = 16;
							break;
						case 4 :
							mask = 90;
							break;
						case 5 :
							mask = 32;
							break;
						default :
							mask = 42;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}

				stringsCopy[count++] = new String(chars).intern();

				if (phase == 0) {
					if ((position += chunkLength) >= encodedLength) {
						strings = stringsCopy;
						break outer;
					}
					chunkLength = encoded.charAt(position);
				}
				else {
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\u0005';
					position = -1;
				}

				key = 35;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				phase = 0;
			}
		}
	}
}
