package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Data.Sort.TraceHeader;
import com.BrasaLin.Data.Sort.TraceIndexEntry;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Reorders the host trace table into the key order selected by {@link #mode}.
 * The sorter streams the trace table in chunks, writes sorted run files, merges them
 * into a sorted binary work file, and writes a companion index file.
 */
public class TraceSorter extends BaseAction{
	
	public int mode = 2;
	public String keyName = null;
	public String keyValue = null;
	
	protected String workDir = "";
	protected String sortedFile = "", indexFile = "", runDir = "";
	protected int maxSamples = 0, recordSize = 0, bufferSize;
	protected ArrayList<TraceHeader> records;
	protected ByteBuffer buffer;
	protected long totalTraces, totalWork;
	
	protected long workDone = 0;
	
	private static final String[] STRINGS;
	
	// decodes the string table
	static {
		String[] decoded = new String[24];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char segmentLength = '\u0017';
		int position = -1;
		int key = 72;
		boolean lastSource = false;
		while (!source.isEmpty()) {
			position++;
			char[] chars = source.substring(position, position + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 76;
					break;
				case 1:
					mask = 78;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 19;
					break;
				case 4:
					mask = 64;
					break;
				case 5:
					mask = 84;
					break;
				default:
					mask = 63;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < sourceLength) {
				segmentLength = source.charAt(position);
				continue;
			}
			if (lastSource) break;
			// continue with the second encoded block
			source = "";
			sourceLength = "".length();
			segmentLength = '\u0007';
			position = -1;
			key = 124;
			lastSource = true;
		}
		STRINGS = decoded;
	}
	
	protected class WriteBuffer {
		public String path;
		public RandomAccessFile file;
		public int capacity;
		public int pending;
		public ByteBuffer buffer;
	}
	
	protected WriteBuffer writeBuffer = new WriteBuffer();
	protected int writeBufferSize, writeBufferRecords;
	
	protected class RunReader {
		public String path;
		public RandomAccessFile file;
		public int recordCount;
		public int position;
		public int readOffset;
		public int chunkCount;
		public ByteBuffer buffer;
		private static final String READER_TEXT;
		
		static {
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 63;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 126;
					break;
				case 3:
					mask = 39;
					break;
				case 4:
					mask = 110;
					break;
				case 5:
					mask = 28;
					break;
				default:
					mask = 108;
					break;
				}
				chars[i] = (char) (chars[i] ^ (110 ^ mask));
			}
			READER_TEXT = new String(chars).intern();
		}
		
		/**
		 * Loads the current streaming read window from a sorted run file.
		 */
		public void loadChunk() {
			try {
				position = 0;
				chunkCount = recordCount - readOffset;
				chunkCount = Math.min(chunkCount, chunkRecords);
				if (chunkCount < 1) return;
				file = new RandomAccessFile(path, READER_TEXT);
				file.seek((long) readOffset * recordSize);
				file.read(buffer.array(), 0, chunkCount*recordSize);
				file.close();
				readOffset += chunkCount;
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
				chunkCount = 0;
			}
		}
		
	}
	
	protected class SortedRun {
		
		public String path;
		public int traceCount;
		private static final String RUN_TEXT;
		
		static {
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 72;
					break;
				case 1:
					mask = 20;
					break;
				case 2:
					mask = 111;
					break;
				case 3:
					mask = 37;
					break;
				case 4:
					mask = 97;
					break;
				case 5:
					mask = 62;
					break;
				default:
					mask = 82;
					break;
				}
				chars[i] = (char) (chars[i] ^ (5 ^ mask));
			}
			RUN_TEXT = new String(chars).intern();
		}
		
		public SortedRun(String type, int number, int count) {
			try {
				traceCount = count;
				ArrayList<TraceHeader> items = new ArrayList<TraceHeader>();
				for (int i=0; i<traceCount; i++) {
					items.add(records.get(i));
				}
				Collections.sort(items, new TraceHeader.InlineCrosslineComparator());
				for (int i=0; i<traceCount; i++) {
					TraceHeader item = items.get(i);
					item.writeTo(buffer, i*recordSize);
				}
				path = runDir + "" + type + Integer.toString(number);
				RandomAccessFile file = new RandomAccessFile(path, RUN_TEXT);
				file.write(buffer.array(), 0, recordSize * traceCount);
				file.close();
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
		
	}
	
	protected int chunkBytes, chunkRecords;
	protected ArrayList<RunReader> readers = new ArrayList<RunReader>();
	protected ArrayList<SortedRun> runs = new ArrayList<SortedRun>();
	
	
	public TraceSorter(String sortTypeName, String sortTypeValue) {
		super();
		try {
			records = new ArrayList<TraceHeader>();
			keyName = sortTypeName;
			if (sortTypeValue == null) {
				// by key name
				mode = 1;
				keyValue = null;
			} else {
				// by key name and value
				mode = 2;
				keyValue = sortTypeValue;
			}
			complete = true;
			title = STRINGS[4];
			stopRequested = false;
			chunkSize = 1024;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Scans the host model and stores the maximum sample count used to size fixed-width
	 * sort records.
	 */
	public void computeMaxSamples(IProgressMonitor monitor) throws Exception {
		try {
			// query maxSamples
			RefractionContext context = RefractionContext.getInstance();
			// check traces
			ArrayList<RefractionContext.Entry> vars = context.entries();
			int vc;
			maxSamples = 0;
			for (RefractionContext.Entry v : vars) {
				vc = v.source.samplesPerTrace();
				maxSamples = Math.max(vc, maxSamples);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Reads host traces sequentially, builds fixed-size sorted runs on disk, and releases
	 * heap buffers between model streaming windows.
	 */
	public void buildRuns(IProgressMonitor monitor) throws Exception {
		try {
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable table = context.getTraceTableWrapper().traceTable();
			totalTraces = table.rowCount();
			// create ensemble
			Ensemble e = new Ensemble();
			monitor.setMessage_Level1(STRINGS[9]);
			
			int maxensize, recordIndex, runno;
			long traceOffset, runTraces = 0;
			
			int es = 1000;
			maxensize = es;
			traceOffset = 0;
			recordIndex = 0;
			runno = 1;
			while (cancelled == false && traceOffset<table.rowCount()) {
				// get the next ensemble
				double pd = (100.0 * traceOffset) / (double) table.rowCount();
				monitor.setPercentDone(pd);
				e.clearTraces(false);
				System.gc();
				System.gc();
				context.readEnsemble(e, traceOffset, maxensize, true);
				
				int indexMain = e.dictionary().getEntryIndex(STRINGS[5], keyName);
				int indexOther = -9999;
				
				if (mode == 2) {
					indexOther = e.dictionary().getEntryIndex(STRINGS[18], keyValue);
				}
				
				for (int i=0; i<e.traceCount(); i++) {
					// buffering
					EnsembleTrace trace = e.trace(i);
					long ln = i + traceOffset;
					
					int main = trace.header().getInt(indexMain);
					int other = 0;
					if (indexOther >= 0) {
						other = trace.header().getInt(indexOther);
					}
						
					TraceHeader th = records.get(recordIndex);
					th.fillHeader(main, other, ln, trace.data());
					recordIndex++;
					
					if (recordIndex >= records.size()) {
						// write run buffer
						runTraces += recordIndex;
						SortedRun run = new SortedRun(STRINGS[8], runno, recordIndex);
						runs.add(run);
						recordIndex = 0; // reset
						runno++;
					}
				}
				
				traceOffset += maxensize;
			}
			if (recordIndex > 0) {
				runTraces += recordIndex;
				SortedRun run = new SortedRun(STRINGS[22], runno, recordIndex);
				runs.add(run);
				recordIndex = 0; // reset
				runno++;
			}
			System.out.println(STRINGS[11] + runTraces);
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		
	}
	
	/**
	 * Merges one batch of sorted runs into a new run, using buffered chunk reads and
	 * buffered writes to keep memory use bounded.
	 */
	public void mergeRuns(ArrayList<RunReader> toMerge, IProgressMonitor monitor) throws Exception {
		try {
			// merge runs
			int bestIndex = 0;
			int bestInline = 0;
			int bestCrossline = 0;
			int inline = 0;
			int crossline = 0;
			int writeOffset = 0;
			int c = 0;
			RunReader r;
			int byteOffset = 0;
			
			int expectedRows = 0;
			// open/populate all readers
			for (int i=0; i<toMerge.size(); i++) {
				// open file
				r = toMerge.get(i);
				r.file = new RandomAccessFile(r.path, STRINGS[21]);
				r.recordCount = (int) (r.file.length() / recordSize);
				r.file.close();
				r.readOffset = 0;
				r.loadChunk();
				expectedRows += r.recordCount;
			}
			// open write buffer
			writeBuffer.pending = 0;
			writeBuffer.file = new RandomAccessFile(writeBuffer.path, STRINGS[12]);
			// remove any readers that are empty
			for (int i=(toMerge.size()-1); i>=0; i--) {
				r = toMerge.get(i);
				if (r.chunkCount < 1) toMerge.remove(i);
			}
			
			while (toMerge.size() > 0) {
				// find min position
				bestIndex = -9999;
				bestInline = Integer.MAX_VALUE;
				bestCrossline = Integer.MAX_VALUE;
				for (int i=(toMerge.size()-1); i>=0; i--) {
					r = toMerge.get(i);
					if (r.chunkCount > 0) {
						if (r.position < r.chunkCount) {
							byteOffset = r.position * recordSize;
							inline = r.buffer.getInt(byteOffset + 0);
							crossline = r.buffer.getInt(byteOffset + 4);
							if (inline < bestInline) {
								bestIndex = i;
								bestInline = inline;
								bestCrossline = crossline;
							} else if (inline == bestInline) {
								if (crossline < bestCrossline) {
									bestCrossline = crossline;
									bestIndex = i;
								}
							}
						}
					}
				}
				// write minimum trace
				if (bestIndex < 0) throw new Exception(STRINGS[19]);
				r = toMerge.get(bestIndex);
				byteOffset = r.position * recordSize;
				writeOffset = writeBuffer.pending * recordSize;
				byte[] srcBuffer = r.buffer.array();
				byte[] dstBuffer = writeBuffer.buffer.array();
				for (int i=0; i<recordSize; i++) {
					dstBuffer[i + writeOffset] = srcBuffer[i + byteOffset];
				}
				writeBuffer.pending++;
				if (writeBuffer.pending >= writeBufferRecords) {
					if (cancelled == true) return;
					c += writeBuffer.pending;
					writeBuffer.file.write(writeBuffer.buffer.array(), 0, writeBufferSize);
					workDone += writeBuffer.pending;
					double pd = (100.0*workDone) / (double) totalWork;
					monitor.setPercentDone(pd);
					writeBuffer.pending = 0;
				}
				
				// advance reader position and check buffer state
				r.position++;
				
				// remove any readers that are empty or advance chunk
				for (int i=(toMerge.size()-1); i>=0; i--) {
					r = toMerge.get(i);
					if (r.position >= r.chunkCount) {
						r.loadChunk();
						if (r.chunkCount < 1) toMerge.remove(i);
					}
				}
				
			}
			if (writeBuffer.pending > 0) {
				c += writeBuffer.pending;
				writeBuffer.file.write(writeBuffer.buffer.array(), 0, writeBuffer.pending * recordSize);
				workDone += writeBuffer.pending;
				double pd = (100.0*workDone) / totalWork;
				monitor.setPercentDone(pd);
				writeBuffer.pending = 0;
			}
			writeBuffer.file.close();
			if (c != expectedRows) throw new Exception(STRINGS[3]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Returns a reusable run reader for the requested merge slot, allocating new readers
	 * with their read buffers as needed.
	 */
	protected RunReader getReader(int readerIndex) throws Exception {
		try {
			RunReader reader;
			while (readerIndex >= readers.size()) {
				reader = new RunReader();
				reader.buffer = ByteBuffer.allocate(chunkBytes);
				readers.add(reader);
			}
			reader = readers.get(readerIndex);
			return reader;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Merges all generated runs into the sorted file in a single pass.
	 */
	public void mergeAllRuns(IProgressMonitor monitor) throws Exception {
		try {
			RunReader reader;
			ArrayList<RunReader> toMerge = new ArrayList<RunReader>();
			totalWork = totalTraces;
			for (int i=0; i<runs.size(); i++) {
				reader = getReader(i);
				reader.path =  runs.get(i).path;
				toMerge.add(reader);
			}
			writeBuffer.path = sortedFile;
			mergeRuns(toMerge, monitor);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Performs a square-root fan-in merge plan: first merge groups of sorted runs into
	 * intermediate runs, then merge the intermediate runs into the final sorted file.
	 */
	public void multiPassMerge(IProgressMonitor monitor) throws Exception{
		try {
			RunReader reader;
			
			totalWork = totalTraces * (long) 2;
			
			int maxMerges = (int) Math.sqrt(runs.size());
			int runIndex = 0;
			
			ArrayList<RunReader> toMerge = new ArrayList<RunReader>();
			ArrayList<String> mergedPaths = new ArrayList<String>();
			
			int p1 = 0;
			while (p1 < runs.size()) {
				toMerge.clear();
				runIndex = p1;
				for (int p2 = 0; p2 < maxMerges; p2++) {
					if ((p1 + p2) >= runs.size()) {
						break;
					}
					reader = getReader(p2);
					reader.path = runs.get(p1 + p2).path;
					toMerge.add(reader);
				}
				
				writeBuffer.path = runDir + STRINGS[14] + Integer.toString(runIndex);
				mergedPaths.add(writeBuffer.path);
				p1 += toMerge.size();
				
				mergeRuns(toMerge, monitor);
			}
			
			for (int i = 0; i < mergedPaths.size(); i++) {
				reader = getReader(i);
				reader.path = mergedPaths.get(i);
				toMerge.add(reader);
			}
			
			writeBuffer.path = sortedFile;
			
			mergeRuns(toMerge, monitor);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Scans the final sorted binary file and writes the trace index file.
	 */
	public void writeIndex(IProgressMonitor monitor) throws Exception {
		try {
			// scan file and compute index file
			RefractionContext.getInstance();
			
			// open file
			RandomAccessFile file = new RandomAccessFile(sortedFile, STRINGS[12]);
			
			long fSize = file.length();
			long rCount = fSize / recordSize;
			if (totalTraces != rCount) {
				System.out.println(STRINGS[15]);
			}
			int offset = 0;
			int inline = 0, crossline = 0;
			int records = bufferSize / recordSize;
			int bufSize = records * recordSize;
			int eSize = 0;
			boolean scan = true;
			// create a hashmap of keyvalue to index
			HashMap_Integers<TraceIndexEntry> keys = new HashMap_Integers<TraceIndexEntry>();
			// ok, scan source file
			TraceIndexEntry e = null;
			while (cancelled == false && offset<rCount) {
				long read = (long) (rCount - offset);
				read = (long) Math.min(read, records);
				if (read >= Integer.MAX_VALUE) throw new Exception(STRINGS[2]);
				eSize = (int) read;
				file.read(buffer.array(), 0, eSize*recordSize);
				for (int i=0; i<eSize; i++) {
					int seek = i*recordSize;
					inline = buffer.getInt(seek + 0);
					crossline = buffer.getInt(seek + 4);
					if (scan == true) {
						scan = false;
						e = new TraceIndexEntry(inline, crossline);
						e.sampleCount = 1;
						e.dataOffset = i + offset;
						keys.put(e, inline, crossline);
						continue;
					}
					if (inline != e.inline || crossline != e.crossline) {
						if (keys.containsKey(inline, crossline) == true) {
							throw new Exception(STRINGS[7]);
						}
						e = new TraceIndexEntry(inline, crossline);
						e.sampleCount = 1;
						e.dataOffset = i + offset;
						keys.put(e, inline, crossline);
						continue;
					}
					e.sampleCount++;
				}
				offset += eSize;
				double pd = (100.0*offset) / (double) rCount;
				monitor.setPercentDone(pd);
			}
			
			file.close();
			// write index
			ArrayList<TraceIndexEntry> list = keys.getValues();
			file = new RandomAccessFile(indexFile, STRINGS[12]);
			int version = 1000;
			file.writeInt(version);
			if (version == 1000) {
				file.writeInt(maxSamples);
				file.writeInt(recordSize);
				file.writeInt(list.size());
				for (TraceIndexEntry i : list) {
					i.write(file);
				}
			}
			file.close();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Executes the full host trace table sort pipeline and cleans up generated runs.
	 */
	@Override
	public boolean run2(IProgressMonitor monitor) {
		try {
			RefractionContext context = RefractionContext.getInstance();
			
			// create temporary files according to method
			String temp = "";
			
			if (mode == 1) {
				temp = STRINGS[20] + keyName;
			} else {
				temp = STRINGS[16] + keyName + "" + keyValue;
			}
			// create directory
			workDir = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), temp);
			// create runs directory
			runDir = Tools_FileSystem.confirmSubDirectoryExists(workDir, STRINGS[17]);
			// set destination file and index file
			sortedFile = workDir + STRINGS[1];
			indexFile = workDir + STRINGS[13];
			// *******
			// Step 1: compute maxSamples
			// *******
			computeMaxSamples(monitor);
			if (maxSamples < 1) {
				failureReason = STRINGS[23];
				failed = true;
				return false;
			}
			
			monitor.setMessage_Level1(STRINGS[10]);
			
			// **********
			// Step 2: build initial sorted runs
			// **********
			// setup buffers
			recordSize = 40 + 2*maxSamples;
			bufferSize = 300000000;
			int recordCount;
			recordCount = bufferSize / recordSize;
			bufferSize = recordCount * recordSize;
			buffer = ByteBuffer.allocate(bufferSize);
			for (int i=0; i<recordCount; i++) {
				records.add(new TraceHeader(maxSamples));
			}
			if (cancelled == false) {
				buildRuns(monitor);
			}
			
			chunkBytes = 100 * 1000 * 1000; // each chunk gets allocated 100Mb
			chunkRecords = chunkBytes / recordSize;
			chunkBytes = chunkRecords * recordSize;
			
			writeBufferSize = 400 * 1000 * 1000; // pending bytes
			writeBufferRecords = writeBufferSize / recordSize;
			writeBufferSize = writeBufferRecords * recordSize;
			writeBuffer.buffer = ByteBuffer.allocate(writeBufferSize);
			monitor.setMessage_Level1(STRINGS[0]);
			
			switch (runs.size()) {
			case 0:
				break;
			case 1:
				String s = runs.get(0).path;
				Tools_FileSystem.copyFile(s, sortedFile);
				break;
				
			default:
				if (runs.size() <= 12) {
					if (cancelled == false) {
						mergeAllRuns(monitor);
					}
					
				} else {
					if (cancelled == false) {
						multiPassMerge(monitor);
					}
				}
			}
			
			monitor.setMessage_Level1(STRINGS[6]);
			
			if (cancelled == false) {
				writeIndex(monitor);
			}
			
			if (cancelled == true) Tools_FileSystem.deletePathIfExists(workDir);
			Tools_FileSystem.deletePathIfExists(runDir);
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
}
