/*
 * Imports a list of SEG-Y files into a new output directory. run2 first checks the header
 * dictionary named in the parameters, opens every listed file and totals its traces, then checks
 * the output name and base directory and builds in-memory file and ensemble tables. Each file is
 * then read in 2000-trace chunks: headers are stamped, geometry is copied, end times are binned by
 * offset and the traces are appended to a large trace table. Afterwards the tables go to disk and
 * to a database, and a control file and two bin files are written. Every step records failed and
 * failureReason and returns false, so run2 stops at the first failure.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Geometry.EnsembleTraceCopier;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class SegyImport
	extends BaseAction
{
	protected String		baseDirectory		= "";
	protected String		outputName			= "";
	protected String		outputDirectory		= "";
	protected String		traceTablePath		= "";

	protected ArrayList<String>				fileNames		= null;
	protected ArrayList<Segy>				segyFiles		= new ArrayList<Segy>();
	/**
	 * Sum of trace counts over files that passed isFileOK; it is the divisor for percent done, and
	 * loadSegyFiles fails when it is below 1.
	 */
	protected long							totalTraceCount	= 0;
	protected long							tracesProcessed	= 0;
	protected Segy_Dictionary				segyDictionary	= new Segy_Dictionary();
	protected boolean						useSegyHeaders	= true;

	protected Table_Abstract	ensembleTable	= new Table_Memory();
	protected EnsembleTraceCopier				geometry;

	protected Table_Abstract	fileTable		= new Table_Memory();
	protected int						fileIdColumn;
	protected int						fileNameColumn;
	protected int						fileDirColumn;

	/**
	 * Created lazily in appendEnsemble from the first appended ensemble, so it stays null until a
	 * chunk is actually appended.
	 */
	protected TraceTable_Huge	traceTable;
	protected long						appendedTraceCount	= 0;
	
	/**
	 * Pre-incremented for each file, so the first file gets 1000 and the second 1001; the value
	 * goes into the file table and into every trace header of that file.
	 */
	protected int						fileSequence		= 999;
	protected long						defaultLimit		= 999;
	
	/**
	 * Width of the offset bins; an offset of 60 with width 25 falls in bin 2.
	 */
	protected double					binSize				= 25.0;
	
	/**
	 * Indexed by offset bin and grown on demand in computeBins, always together with traceBins.
	 */
	protected ArrayList<SampleBin>		lineBins			= new ArrayList<SampleBin>();
	protected ArrayList<SampleBin>		traceBins			= new ArrayList<SampleBin>();

	private static final String[]		STRINGS;

	static
	{
		// Every slot is pre-filled so that slots decoding does not reach still hold a string.
		String[] decoded = new String[62];
		java.util.Arrays.fill(decoded, "");
		int count = 0;

		count = decodeStrings(decoded, count, "", 44, 56);
		decodeStrings(decoded, count, "", 28, 5);

		STRINGS = decoded;
	}

	// Each packed string holds segments whose lengths are stored as the character
	// following the previous segment; every segment is XOR-decoded with a rotating mask.
	private static int decodeStrings(String[] target, int index, String packed, int length, int key)
	{
		int[] mask = { 64, 36, 52, 77, 63, 18, 44 };
		int position = -1;

		// position starts at -1, so the first increment lands on 0; later increments step over the
		// length character that follows each segment.
		while (!packed.isEmpty())
		{
			position++;

			char[] chars = packed.substring(position, position + length).toCharArray();

			for (int i = 0; i < chars.length; i++)
			{
				// The mask index restarts at 0 for each segment and cycles with period 7, combined
				// with the segment key.
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
			}

			target[index++] = new String(chars).intern();

			position += length;

			if (position >= packed.length())
			{
				return index;
			}

			// The character after a segment gives the length of the next segment.
			length = packed.charAt(position);
		}
		return index;
	}
	
	public SegyImport()
	{
		title			= STRINGS[15];
		// Sets the base class chunk size; importSegy reads files with its own local chunk size of
		// 2000.
		chunkSize		= 1024;
	}

	@Override
	protected void onLoaded()
	{
	}

	protected boolean createTables()
	{
		try
		{
			fileTable.setName(STRINGS[32]);
			fileIdColumn	= fileTable.column_append(STRINGS[46], DataType.Int);
			fileNameColumn	= fileTable.column_append(STRINGS[14], DataType.Text);
			fileDirColumn	= fileTable.column_append(STRINGS[47], DataType.Text);
			
			// Creates the trace-table subdirectory, so outputDirectory must already be resolved;
			// run2 sets it just before calling this method.
			traceTablePath	= Tools_FileSystem.confirmSubDirectoryExists(outputDirectory,STRINGS[33]);
			
			ensembleTable.setName(STRINGS[34]);
			// The copier writes ensemble rows into ensembleTable; useSegyHeaders must already have
			// been read by validateDictionary.
			geometry = new EnsembleTraceCopier(ensembleTable, useSegyHeaders);
			geometry.forceCopy = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason	= e.getMessage();
			failed			= true;

			return false;
		}

		return true;
	}

	protected boolean loadSegyFiles()
	{
		try
		{
			if (!parameters.stringList_exists(STRINGS[44]))
			{
				failureReason	= STRINGS[5];
				failed			= true;

				return false;
			}

			fileNames		= parameters.stringList_get(STRINGS[32]);
			
			for (String fileName : fileNames)
			{
				Segy segy = new Segy();

				segy.setFileName(fileName);

				// Files that fail isFileOK are skipped without error and add no traces.
				if (segy.isFileOK())
				{
					segy.setSegyDictionary(segyDictionary);
					segyFiles.add(segy);

					totalTraceCount	+= segy.traceCount();
				}
			}
			
			// Fails only when no readable file contributes any trace.
			if (totalTraceCount < 1)
			{
				failureReason	= STRINGS[48];
				failed			= true;

				return false;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.failureReason	= e.getMessage();
			failed				= true;

			return false;
		}

		return true;
	}

	protected boolean resolveOutputPath()
	{
		try
		{
			if (!parameters.string_exists(STRINGS[43]))
			{
				failureReason	= STRINGS[26];
				failed			= true;

				return false;
			}

			baseDirectory		= parameters.string_get(STRINGS[38]);

			if (!Tools_FileSystem.exists_path(baseDirectory))
			{
				failureReason	= STRINGS[37];
				failed			= true;

				return false;
			}

			// The name is appended to the base directory with no separator added here.
			outputDirectory		= baseDirectory + "" + outputName;

			// Refuses to continue when the target directory already exists, so an import does not
			// write into an earlier output.
			if (Tools_FileSystem.exists_path(outputDirectory))
			{
				failureReason	= STRINGS[30];
				failed			= true;

				return false;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason	= e.getMessage();
			failed			= true;

			return false;
		}

		return true;
	}

	protected boolean validateDictionary()
	{
		try
		{
			// The flag defaults to true when the parameter is absent.
			useSegyHeaders = parameters.bool_get(STRINGS[50], true);
			
			if (!parameters.string_exists(STRINGS[7]))
			{
				failureReason = STRINGS[41];
				failed			= true;

				return false;
			}

			String dictionaryName	= parameters.string_get(STRINGS[58]);
			
			segyDictionary.setOpenFileName(dictionaryName);

			if (!segyDictionary.isFileNameValid())
			{
				failureReason = STRINGS[31];
				failed	= true;

				return false;
			}

			if (!segyDictionary.hasEntry(STRINGS[27], STRINGS[51]))
			{
				failureReason = STRINGS[2];
				failed			= true;

				return false;
			}

			try
			{
				// The required header entries depend on the flag: one entry when true, two others
				// when false.
				if (useSegyHeaders)
				{
					if (!segyDictionary.hasEntry(STRINGS[3], STRINGS[34]))
					{
						failureReason = STRINGS[17];
						failed			= true;

						return false;
					}
				}
				else
				{
					if (!segyDictionary.hasEntry(STRINGS[34], STRINGS[23]))
					{
						failureReason = STRINGS[52];
						failed			= true;
						
						return false;
					}
					if (!segyDictionary.hasEntry(STRINGS[34], STRINGS[40]))
					{
						failureReason = STRINGS[57];
						failed			= true;
						
						return false;
					}
				}
			}
			catch (Exception e)
			{
				throw wrapException(e);
			}
			
			// These two entries are required in either mode.
			if (!segyDictionary.hasEntry(STRINGS[34], STRINGS[49]))
			{
				failureReason = STRINGS[0];
				failed			= true;

				return false;
			}

			if (!segyDictionary.hasEntry(STRINGS[34], STRINGS[8]))
			{
				failureReason = STRINGS[22];
				failed			= true;

				return false;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason	= e.getMessage();
			failed			= true;

			return false;
		}

		// Return success.
		return true;
	}

	protected boolean readOutputName()
	{
		try
		{
			if (!parameters.string_exists(STRINGS[11]))
			{
				failureReason	= STRINGS[35];
				failed			= true;

				return false;
			}

			outputName	= parameters.string_get(STRINGS[1]);
			
			// Names of length 0 or 1 are rejected: "A" fails and "AB" passes.
			if (outputName.length() > 1)
			{
				return true;
			}

			failureReason	= STRINGS[60];
			failed			= true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);

			failureReason	= e.getMessage();
			failed			= true;
		}

		// Reached only on the failure paths.
		return false;
	}

	@Override
	public boolean run2(IProgressMonitor progressMonitor)
	{
		try
		{
			// The dictionary comes first because loadSegyFiles attaches it to each Segy and
			// createTables uses useSegyHeaders.
			if (!validateDictionary())
			{
				return false;
			}

			if (!loadSegyFiles())
			{
				return false;
			}
			
			if (!readOutputName())
			{
				return false;
			}

			if (!resolveOutputPath())
			{
				return false;
			}	

			// resolveOutputPath has confirmed that the directory does not exist; this call creates
			// it and keeps the returned path.
			outputDirectory		= Tools_FileSystem.confirmSubDirectoryExists(baseDirectory, outputName);

			if (!createTables())
			{
				return false;
			}

			for (Segy segy : segyFiles)
			{
				// Cancellation is checked before each file here and again before each chunk inside
				// importSegy.
				if (!cancelled)
				{
					importSegy(segy, progressMonitor);
				}
			}

			// The trace table is finished before the cancel check, so on cancel the finished
			// output is removed along with the whole directory.
			traceTable.finishedAppending(null);

			if (cancelled)
			{
				Tools_FileSystem.deletePathIfExists(outputDirectory);
				
				failureReason	= STRINGS[10];
				failed			= true;
				
				return false;
			}

			traceTable	= null;
			progressMonitor.setMessage_Level1(STRINGS[12]);
			
			// The trace table reference was dropped above, and the table is opened again from its
			// directory.
			TraceTable_Huge_Wrapper traceTable_Huge_Wrapper = new TraceTable_Huge_Wrapper(traceTablePath);

			progressMonitor.setMessage_Level1(STRINGS[21]);
			
			ensembleTable.saveToPath(outputDirectory);
			fileTable.saveToPath(outputDirectory);

			// Export the tables to the database.
			String nameAndPath = outputDirectory + STRINGS[4];

			JdbcDatabase2 db = JdbcSupport.createDefaultAccess(false, nameAndPath);
			
			long t0 = System.currentTimeMillis();
	
			// Each table is written as a definition and then as rows starting from row 0.
			db.writeTable(ensembleTable);			
			db.writeTableRows(ensembleTable, 0);			

			db.writeTable(fileTable);
			db.writeTableRows(fileTable, 0);
			
			long t1 = System.currentTimeMillis();
	
			// Prints the database export time in milliseconds.
			System.out.println(STRINGS[61] + Long.toString(t1 - t0));

			String dictionaryName = outputDirectory + STRINGS[53] + Segy_Dictionary.FILE_EXTENSION;
			
			// Points the dictionary's file name into the output directory; the control file
			// records that path.
			segyDictionary.setFileName(dictionaryName);

			// Create the control file.
			ParameterTree controlFile = new ParameterTree();
			String date	= new Date().toString();
			
			controlFile.bool_put(STRINGS[9], useSegyHeaders);
			// Records the ensemble row count and the total traces appended across all files.
			controlFile.int_put(STRINGS[36], ensembleTable.row_count());
			controlFile.long_put(STRINGS[42], appendedTraceCount);
			controlFile.string_put(STRINGS[25], STRINGS[16]);
			controlFile.string_put(STRINGS[58], dictionaryName);
			controlFile.string_put(STRINGS[19], date);
	
			nameAndPath = outputDirectory + STRINGS[55];
			
			controlFile.save(nameAndPath);
			
			nameAndPath = outputDirectory + STRINGS[13];

			// writeBins builds its own path from outputDirectory and the given name.
			writeBins(lineBins, STRINGS[45]);
			writeBins(traceBins, STRINGS[59]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason	= e.getMessage();
			failed			= true;
			
			return false;
		}

		return true;
	}
	
	protected void writeBins(ArrayList<SampleBin> bins, String name)
	{
		try
		{
			name = outputDirectory + "" + name;
			
			// The first line holds the bin count and the bin size; each following line holds one
			// bin's mean end time and its count.
			BufferedWriter outputStream = new BufferedWriter(new FileWriter(name));
			
			outputStream.write(Integer.toString(bins.size()));
			outputStream.write(STRINGS[28]);
			outputStream.write(Double.toString(binSize));
			outputStream.newLine();
	
			for (SampleBin bin: bins)
			{
				// count starts at 1e-40, so a gap bin with no samples gives 0 instead of NaN; four
				// samples summing to 4000 give about 1000.
				double value = bin.sum / bin.count;
				
				outputStream.write(Double.toString(value));
				outputStream.write(STRINGS[18]);
				outputStream.write(Double.toString(bin.count));
				outputStream.newLine();
			}
			
			outputStream.close();
		}
		catch (Exception e)
		{
			// Errors are only logged, so a failed bin file does not fail run2.
			ExceptionMonitor.add(e);
		}
	}

	protected void computeBins(Ensemble ensemble)
	{
		try
		{
			Tools_Ensemble.findFirstValidSample(ensemble);
			
			// Header indices are looked up once per ensemble and reused for every trace.
			int sampleCountX	= ensemble.dictionary().getEntryIndex(STRINGS[39], STRINGS[24]);
			int offsetX			= ensemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[54]);
			int recModeX		= ensemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[29]);

			for (int n = 0; n < ensemble.traceCount(); n++)
			{
				EnsembleTrace	trace		= ensemble.trace(n);
				FloatArrayWrapper	data		= trace.data();
				int				sampleCount	= trace.header().getInt(sampleCountX);
				// For example, a first sample at 0 with an interval of 4 and 1500 samples gives an
				// end time of 6000.
				double			endTime		= data.getFirstSampleCoord_WithShifts() + data.getSampleInterval() * sampleCount;
				double			offset		= trace.header().getDouble(offsetX);
				int				recordingMode = trace.header().getInt(recModeX);
				
				// Only traces with recording mode 1, at least one sample, and non-negative offset
				// and end time are binned.
				if ((recordingMode == 1) && (sampleCount > 0) && (offset >= 0.0) && (endTime >= 0.0))
				{
					// Truncation picks the bin: an offset of 130 with width 25 gives 5.2, which
					// becomes bin 5.
					int index = (int)(offset / binSize);
					
					// Both lists grow up to the index, so any skipped offsets get empty bins.
					while (index >= lineBins.size())
					{
						lineBins.add(new SampleBin());
					}
					
					while (index >= traceBins.size())
					{
						traceBins.add(new SampleBin());
					}
				
					SampleBin traceBin	= traceBins.get(index);
					SampleBin lineBin	= lineBins.get(index);
					
					traceBin.count	+= 1.0;
					traceBin.sum	+= endTime;
					
					lineBin.count	+= 1.0;
					// Line bins add 20 to each end time, so their mean is 20 above the trace bin
					// mean for the same samples.
					lineBin.sum		+= endTime + 20;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected class SampleBin
	{
		/**
		 * Kept just above zero so that writeBins can divide by it for bins that never receive a
		 * sample.
		 */
		public double	count = 1.0e-40;
		public double	offset = 0.0;
		public double	sum = 0.0;
		public double	scale = 0.0;
	}

	protected void appendEnsemble(long traceFPX, Ensemble ensemble)
	{
		try
		{
			try
			{
				// Stamps the file sequence number and a value derived from traceFPX, the chunk's
				// starting trace index, before geometry copy and binning read the headers.
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[27], STRINGS[6], 0, fileSequence, 0);
				Tools_Ensemble.setHeaderLong(ensemble, STRINGS[27], STRINGS[56], 0, traceFPX, 1L);
	
				geometry.copyTraces(ensemble);
				
				computeBins(ensemble);
				
				if (traceTable == null)
				{
					// Built once, from the first ensemble that reaches this point.
					traceTable = new TraceTable_Huge(traceTablePath, STRINGS[27], ensemble, 8);
				}
			}
			catch (Exception e)
			{
				throw wrapException(e);
			}
					
			int count = traceTable.appendEnsemble(ensemble);
			
			// Accumulates the counts the trace table reports across all files; the control file
			// stores the total.
			appendedTraceCount += count;
		}
		catch (Exception e)
		{
			// Errors are logged and not passed up, so the import moves on to the next chunk.
			ExceptionMonitor.add(e);
		}
	}
	
	protected void importSegy(Segy segy, IProgressMonitor progressMonitor)
	{
		try
		{
			if (cancelled)
			{
				return;
			}
			
			String			fileName		= Tools_FileSystem.convertToUnixFileName(segy.fileName());
			File			file			= new File(fileName);
			
			// Incremented before use, so every file, including the first, gets a new number.
			++fileSequence;
			
			// One file-table row per file, holding its number, base name and parent directory.
			int row = fileTable.row_increment();
			fileTable.putInt(row, fileIdColumn, fileSequence);
			fileTable.putString(row, fileNameColumn, file.getName());
			fileTable.putString(row, fileDirColumn, file.getParent());
			
			Ensemble		ensemble		= new Ensemble();
			
			final int	chunkSize	= 2000;
	
			long[] traces = new long[chunkSize];

			segy.setSegyDictionary(segyDictionary);
			
			for (long n = 0; n < segy.traceCount(); n += chunkSize)
			{
				if (cancelled)
				{
					break;
				}
	
				for (int i = 0; i < traces.length; ++i)
				{
					// Requests the contiguous block of trace indices n to n+1999.
					traces[i] = n + i;
				}
						
				try
				{
					// One ensemble is reused for all chunks and cleared before each read.
					ensemble.clearTraces(false);
					
					segy.populateEnsemble(ensemble, traces, traces.length, true, true);
					
					// Chunks are appended only when they hold more than one trace.
					if (ensemble.traceCount() > 1)
					{
						appendEnsemble(n, ensemble);
					}
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}

				// Counts traces read, whether or not they were appended.
				tracesProcessed += ensemble.traceCount();

				String message = String.format(STRINGS[20], tracesProcessed, ensembleTable.row_count());
				
				progressMonitor.setMessage_Level1(message);
				// For example, 3000 of 12000 traces gives 25 percent; the 100.0 factor makes the
				// division floating point.
				progressMonitor.setPercentDone(100.0 * tracesProcessed / totalTraceCount);
			}

			System.gc();
		}
		catch (Exception e)
		{
			// Errors are logged only, so run2 continues with the next file.
			ExceptionMonitor.add(e);
		}
	}

	// Passes the exception through unchanged.
	private static Exception wrapException(Exception e)
	{
		return e;
	}
}
