/*
 * Imports a SEG-Y file into a new dataset directory. run2 checks its parameters in a set order:
 * the header dictionary and stack mode, then the SEG-Y file, the dataset name and the output
 * paths. It then creates the output and temp directories and calls importTraces, which reads
 * traces in ensembles of 2000 and passes each one to writeEnsemble. writeEnsemble stamps index
 * headers, creates the trace database on the first ensemble, appends rows, and for post-stack data
 * adds coordinates to the survey geometry. Failures are reported through failureReason and failed,
 * and the trace counters are shared across calls and never reset.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Geometry.SurveyGeometry;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;

public class SegyImport2 extends BaseAction {
	protected String rootDirectory = "";
	protected String datasetName = "";
	protected String outputDirectory = "";
	protected String tempDirectory = "";
	/**
	 * Holds the table default until validateSegyDictionary replaces it with the parameter value;
	 * postStack is derived from it there.
	 */
	protected String stackMode = decodedStrings[43];
	protected boolean postStack = true;
	protected String segyFileName;
	protected Segy segyFile = new Segy();
	/**
	 * Set by loadSegyFile and used later as the denominator of the progress percentage.
	 */
	protected long totalTraces = 0;
	/**
	 * Grows for every ensemble read in importTraces, even when writeEnsemble stops early on an
	 * exception.
	 */
	protected long tracesWritten = 0;
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	protected SurveyGeometry geometry = new SurveyGeometry();
	/**
	 * Grows only when writeEnsemble reaches its end, and this is the count saved in the dataset
	 * tree.
	 */
	protected long processedTraces = 0;
	protected String databaseDirectory;
	protected String databasePath;
	/**
	 * Stays null until the first writeEnsemble call, and that null check triggers creation of the
	 * table and database.
	 */
	protected JdbcDatabase2 database;
	protected Table_Abstract table;
	/**
	 * One-based running trace number: after an ensemble of 2000 traces it moves from 1 to 2001.
	 */
	protected long nextTraceIndex = 1;

	public SegyImport2() {
		title = decodedStrings[32];
		chunkSize = 1024;
	}
	@Override
	protected void onLoaded() {
		//
		//	do nothing
		//
	}
	/**
	 * Needs outputDirectory to hold its final path, so run2 calls it only after creating that
	 * directory.
	 */
	protected boolean ensureTempDirectory() {
		try {
			tempDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, decodedStrings[38]);
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
	protected boolean loadSegyFile() {
		try {
			// The file must be named and must pass isFileOK before traceCount is read.
			if (!parameters.string_exists(decodedStrings[14])) {
				failureReason = decodedStrings[39];
				failed = true;
				return false;
			}
			segyFileName = parameters.string_get(decodedStrings[16]);
			segyFile.setFileName(segyFileName);

			if (!segyFile.isFileOK()) {
				failureReason = decodedStrings[19];
				failed = true;
				return false;
			}
			totalTraces = segyFile.traceCount();
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
	/**
	 * Depends on datasetName from readDatasetName, and fails if the combined output path already
	 * exists; run2 creates it afterwards.
	 */
	protected boolean validateOutputPaths() {
		try {
			if (!parameters.string_exists(decodedStrings[8])) {
				failureReason = decodedStrings[29];
				failed = true;
				return false;
			}
			rootDirectory = parameters.string_get(decodedStrings[22]);
			if (!Tools_FileSystem.exists_path(rootDirectory)) {
				failureReason = decodedStrings[4];
				failed = true;
				return false;
			}
			outputDirectory = rootDirectory + "" + datasetName;
			if (Tools_FileSystem.exists_path(outputDirectory)) {
				failureReason = decodedStrings[13];
				failed = true;
				return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
	protected boolean validateSegyDictionary() {
		try {
			if (!parameters.string_exists(decodedStrings[46])) {
				failureReason = decodedStrings[52];
				failed = true;
				return false;
			}
			stackMode = parameters.string_get(decodedStrings[47]);
			// The comparison ignores case, and any value that does not match counts as pre-stack.
			postStack = stackMode.equalsIgnoreCase(decodedStrings[27]);
			if (!parameters.string_exists(decodedStrings[12])) {
				failureReason = decodedStrings[31];
				failed = true;
				return false;
			}
			String openFileName = parameters.string_get(decodedStrings[34]);
			segyDictionary.setOpenFileName(openFileName);
			if (!segyDictionary.isFileNameValid()) {
				failureReason = decodedStrings[15];
				failed = true;
				return false;
			}
			// The dictionary is checked against the mode just chosen, so the stack mode must be
			// read first.
			if (!segyDictionary.isValidPostStack(postStack)) {
				failureReason = decodedStrings[0];
				failed = true;
				return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
	protected boolean readDatasetName() {
		try {
			if (!parameters.string_exists(decodedStrings[51])) {
				failureReason = decodedStrings[48];
				failed = true;
				return false;
			}
			datasetName= parameters.string_get(decodedStrings[1]);
			// Names of zero or one character are rejected, so "A" fails and "AB" passes.
			if (datasetName.length() <= 1) {
				failureReason = decodedStrings[26];
				failed = true;
				return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
	@Override
	public boolean run2(IProgressMonitor monitor) {
		try {
			// The order matters because validateOutputPaths builds the output path from the
			// datasetName that readDatasetName sets.
			if (!validateSegyDictionary()) return false;
			if (!loadSegyFile()) return false;
			if (!readDatasetName()) return false;
			if (!validateOutputPaths()) return false;
			// This creates the directory only after validation has confirmed it did not exist.
			outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(rootDirectory, datasetName);
			if (!ensureTempDirectory()) return false;
			// The expected count is given to the geometry before any points are added.
			geometry.setExpectedTraceCount(totalTraces);
			importTraces(segyFile, monitor);
			// The geometry is finalized before the cancellation check, even on a run that is later
			// discarded.
			if (postStack) {
				geometry.finalizeGeometry();
			}
			// A cancelled import removes the partly written output directory and reports failure.
			if (cancelled) {
				Tools_FileSystem.deletePathIfExists(outputDirectory);
				failureReason = decodedStrings[17];
				failed = true;
				return false;
			}
			monitor.setMessage_Level1(decodedStrings[24]);
			if (postStack) {
				String geometryPath = outputDirectory + decodedStrings[18];
				geometry.save(geometryPath);
			}
			String datasetDictionaryPath = outputDirectory + decodedStrings[30] + Segy_Dictionary.FILE_EXTENSION;
			segyDictionary.setFileName(datasetDictionaryPath);
			ParameterTree datasetTree = new ParameterTree();
			Date currentDate = new Date();
			String dateString = currentDate.toString();
			// The tree records processedTraces, the traces whose writes completed, alongside file,
			// dictionary, mode and sampling details.
			datasetTree.long_put(decodedStrings[5], processedTraces);
			datasetTree.string_put(decodedStrings[25], decodedStrings[16]);
			datasetTree.string_put(decodedStrings[34], datasetDictionaryPath);
			datasetTree.string_put(decodedStrings[49], dateString);
			datasetTree.string_put(decodedStrings[47], stackMode);
			datasetTree.string_put(decodedStrings[16], segyFileName);
			datasetTree.int_put(decodedStrings[9], segyFile.samplesPerTrace());
			datasetTree.double_put(decodedStrings[40], segyFile.sampleInterval());
			String datasetTreePath = outputDirectory + decodedStrings[41];
			datasetTree.save(datasetTreePath);
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
	protected void writeEnsemble(long ensembleStartIndex, Ensemble ensemble) {
		try {
			// Every trace in the ensemble gets the ensemble's starting file index, and the running
			// trace number is stamped from nextTraceIndex.
			Tools_Ensemble.setHeaderLong(ensemble, decodedStrings[45], decodedStrings[50], 0, ensembleStartIndex, 1);
			Tools_Ensemble.setHeaderLong(ensemble, decodedStrings[20], decodedStrings[10], 0, nextTraceIndex, 1);
			// The counter advances before the database work, so a failure later in this call still
			// consumes those numbers.
			nextTraceIndex += ensemble.traceCount();
			if (database == null) {
				// first ensemble: create the trace table and its database
				table = Tools_Ensemble.createEmptyTable(ensemble, decodedStrings[20]);
				databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, decodedStrings[44]);
				databasePath = databaseDirectory + decodedStrings[36];
				database = JdbcSupport.createDefaultAccess(false, databasePath);
				database.writeTable(table);
				// Which indexes are created depends on the stack mode: two for post-stack data,
				// one otherwise.
				if (postStack) {
					database.createIndex(decodedStrings[20], decodedStrings[11]);
					database.createIndex(decodedStrings[20], decodedStrings[28]);
				} else {
					database.createIndex(decodedStrings[20], decodedStrings[37]);
				}
			}
			// The shared table is refilled from each ensemble and its rows are then written
			// starting at row 0.
			table.populateFromEnsemble(ensemble);
			database.writeTableRows(table, 0);
			if (postStack) {
				// Header entry positions are looked up once per ensemble and then read for each
				// trace.
				int xCoordinateTrace = ensemble.dictionary().getEntryIndex(decodedStrings[20], decodedStrings[3]);
				int yCoordinateTrace = ensemble.dictionary().getEntryIndex(decodedStrings[20], decodedStrings[2]);
				int lineTrace = ensemble.dictionary().getEntryIndex(decodedStrings[20], decodedStrings[21]);
				int pointTrace = ensemble.dictionary().getEntryIndex(decodedStrings[20], decodedStrings[35]);
				for(int t1 = 0; t1 < ensemble.traceCount(); t1++) {
					Column_Abstract header = ensemble.trace(t1).header();
					double x1 = header.getDouble(xCoordinateTrace);
					double y1 = header.getDouble(yCoordinateTrace);
					int line1 = header.getInt(lineTrace);
					int point = header.getInt(pointTrace);
					geometry.addPoint(line1, point, x1, y1);
				}
			}
			// This counter is reached only if every step above succeeded.
			processedTraces += ensemble.traceCount();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return;
		}
	}
	protected void importTraces(Segy segy, IProgressMonitor monitor) {
		try {
			if (cancelled) {
				return;
			}
			// The dictionary is attached to the SEG-Y reader before the ensemble's header
			// dictionary is prepared from it.
			segyFile.setSegyDictionary(segyDictionary);
			Ensemble ensemble = new Ensemble();
			segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			// An extra Int trace entry is added beyond the SEG-Y dictionary fields.
			ensemble.dictionary().addEntry(decodedStrings[20], decodedStrings[33], DataType.Int);
			int traceIndex = 0;
			int ensembleSize = 2000;
			// The index array is allocated once and overwritten on each pass.
			long[] traceIndices = new long[ensembleSize];
			int traceSize = segy.bytesPerTrace();
			// Example: at 1000 bytes per trace the shared buffer covers 2,000,000 bytes, one full
			// ensemble.
			int recordSize = traceSize * ensembleSize;
			ByteBuffer recordBuffer = ByteBuffer_Shared.buffer(0, recordSize);
			// The buffer uses the byte order declared in the file's binary header.
			recordBuffer.order(segy.binaryHeader().byteOrder);
			RandomAccessFile randomInput = new RandomAccessFile(segy.fileName(), "");
			while (traceIndex < segy.traceCount()) {
				if (cancelled) {
					break;
				}
				// Absolute file indices are filled in, so the pass with traceIndex 2000 requests
				// traces 2000 to 3999.
				for(int i = 0; i < ensembleSize; i++) {
					traceIndices[i] = i + traceIndex;
				}
				// Traces from the previous pass are cleared before the ensemble is refilled.
				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble, traceIndices, ensembleSize, true, true);
				// The amplitude values are computed on each ensemble before writeEnsemble stores
				// its headers.
				Tools_Ensemble.computeMaximumAmplitude(ensemble, decodedStrings[6]);
				Tools_Ensemble.computeAverageAmplitude(ensemble, decodedStrings[42]);
				writeEnsemble(traceIndex, ensemble);
				tracesWritten += ensemble.traceCount();
				String message = String.format(decodedStrings[7], tracesWritten);
				monitor.setMessage_Level1(message);
				// Multiplying by 100.0 makes the division floating point: 4000 of 10000 traces
				// gives 40.0.
				monitor.setPercentDone(100.0 * tracesWritten / totalTraces);
				// The index always steps by the full ensemble size, whatever the last ensemble
				// actually held.
				traceIndex += ensembleSize;
			}
			randomInput.close();
			System.out.println(String.format(decodedStrings[23], tracesWritten));
			System.gc();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return;
		}
	}
	/**
	 * Filled once by the static block below, it supplies every parameter key, message and file
	 * suffix used above.
	 */
	private static final String[] decodedStrings;
	static {
		// All 53 slots start as empty strings, so any slot the loop below does not fill still
		// holds a non-null value.
		String[] result = new String[53];
		java.util.Arrays.fill(result, "");
		int resultIndex = 0;
		String input = "";
		int inputLength = input.length();
		char chunkLength = (char)'!';
		int position = -1;
		// With input empty the prefilled array is used as is, otherwise the loop reads
		// length-prefixed chunks.
		if (input.isEmpty()) decodedStrings = result; else
		outer:
		do {
			int KEY = 119;
			position++;
			// The character before each chunk gives the chunk's length, and position has just
			// stepped past it.
			String chunk = input.substring(position, position + chunkLength);
			int stage = -1;
			do {
				int current = stage;
				char[] chunkArray = chunk.toCharArray();
				int chunkArraySize = chunkArray.length;
				int j = 0;
				while (chunkArraySize > j) {
					// Each character is XORed with KEY combined with a constant picked by its
					// position modulo 7, and positions 3 and 6 share the same constant.
					int modulo = j % 7;
					char current2 = chunkArray[j];
					switch (modulo) {
					case 0:
						chunkArray[j] = (char)(current2 ^ (KEY ^ 92));
						break;
					case 1:
						chunkArray[j] = (char)(current2 ^ (KEY ^ 24));
						break;
					case 2:
						chunkArray[j] = (char)(current2 ^ (KEY ^ 46));
						break;
					case 3:
						chunkArray[j] = (char)(current2 ^ (KEY ^ 75));
						break;
					case 4:
						chunkArray[j] = (char)(current2 ^ (KEY ^ 38));
						break;
					case 5:
						chunkArray[j] = (char)(current2 ^ (KEY ^ 99));
						break;
					default:
						chunkArray[j] = (char)(current2 ^ (KEY ^ 75));
					}
					j++;
				}
				String output = new String(chunkArray);
				// Each result is interned and stored in the next free slot.
				String interned = output.intern();
				switch (current) {
				case 0:
					result[resultIndex++] = interned;
					// The position skips past the chunk, and the next length character is read
					// only if input remains.
					position += chunkLength;
					if (position < inputLength) {
						chunkLength = input.charAt(position);
						break;
					}
					decodedStrings = result;
					break outer;
				default:
					result[resultIndex++] = interned;
					position += chunkLength;
					if (position < inputLength) {
						chunkLength = input.charAt(position);
						continue outer;
					}
					input = "";
					inputLength = input.length();
					chunkLength = (char)'\t';
					position = -1;
					break;
				}
				KEY = 18;
				position++;
				chunk = input.substring(position, position + chunkLength);
				stage = 0;
			} while (!input.isEmpty());
		} while (true);
	}
}
