package com.SoldeBex.Project;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

//
//		The ProjectCreator class is used to create a new project from a collection of seismic ensembles.
//
//
//=================================================================================================================================
public class ProjectCreator
{
	//---- user must call valid() to make sure contructor completed.
	public	boolean						ready = false;
	
	public	ArrayList<String>			errorList = new ArrayList<String>();
	
												//==========================================
	protected	String						projectDir;			// parent directory of project
	protected	String						projectName;		// project name with no directory information
	protected	String						projectFileName;	// project name with suffix, no directory information
	protected	String						projectKind;		// project kind string
	protected	String						projectFolder;		// directory for the new project includes name
	
	protected	boolean						compress = false;		// if true, project will be compressed
												//==========================================
	protected	float						recordLength = 2000;	// length of seismic trace
	protected	CubicTraceInterpolator		interpolator = new CubicTraceInterpolator();	// used to resample traces before compression
	protected	float[]						interpolated;
												//==========================================
	protected	int							decimationFactor = 1;
	protected	Logger						logger;
	
	public		boolean						valid() { return ready; }
	public		ArrayList<String>			errorReasons() { return errorList; }
	public		Table_Abstract				shotTable() { return shotStore; }
	public		TableParser					shotParser() { return shotTableParser; }
	public		Table_Abstract				receiverTable() { return receiverStore; }
	public		TableParser					receiverParser() { return receiverTableParser; }
												//==========================================
	protected	Grid3D_Conversion			gridConverter = new Grid3D_Conversion();
	protected	String						gridName = STRINGS[73];
	protected	String						binMode = STRINGS[23];
	
												//---- various options are stored here but applied in the mergeEnsemble() method.
	protected	Tools_Ensemble				ensembleTools = new Tools_Ensemble();
	protected	boolean						noiseKillEnabled = false;
	protected	float						noiseMax = 100;
	protected	float						noiseMin = 10;	
	
												//---- tables used to collect metadata at various levels, these are saved to project
	protected	Table_Abstract				shotStore = new Table_Memory();
	protected	TableParser					shotTableParser;
	protected	Table_Abstract				receiverStore = new Table_Memory();
	protected	TableParser					receiverTableParser;
	protected	Table_Abstract				headerTable = new Table_Memory();							// used to hold miscelleaneous metadata
	protected	int							sampleRateColumn;			// ...three columns are added to header table
	protected	int							nameColumn;					// ...first column will be the sample rate
	protected	int							folderColumn;				// ...folder column contains data folder after creation
		
	// few helpers for the big trace table, this stores most of the information that is primary to a project.
	protected	TraceTable_Huge				traceTable;
	protected	String						traceTablePath = "";
	protected	long						appendedTraces = 0;
	protected	int							defaultInt = 999;
	protected	long						defaultLong = 999;
	protected	SparseCmpGatherManager		sparseCmpManager = null;	
	
												//==========================================
	protected	int							blockSize;					//--- individual blocks of compressed trace
	protected	int							paddedSampleCount;
	protected	float						inputScale;
	protected	float						sampleInterval;
	protected	int							blockWidth = 10;
	protected	int							blockCount;
	protected	int							blockStride;				// 4 bytes of scale plus one byte per sample. 
	protected	int							bytesPerTrace;				//--- 4 bytes of mute time plus all blocks.
	protected	String						compressedBase;				//--- base path of the compressed file. 
	protected	String						compressedPath;				//--- path to compressed file (file is appended to as data arrives)
	protected	long						appendedBlocks = 0;			//--- how many trace of data are written to compressed file.
	protected	float[]						traceBuffer;				//--- holds the input trace samples. 
	
	private static final String[]			STRINGS;
	
	static
	{
		//---- decode the string table
		String[] decoded = new String[114];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 9;
		int key = 28;
		boolean lastPart = false;
		int position = -1;
		while (!packed.isEmpty())
		{
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 9; break;
					case 1: mask = 115; break;
					case 2: mask = 43; break;
					case 3: mask = 64; break;
					case 4: mask = 80; break;
					case 5: mask = 57; break;
					default: mask = 44; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength)
			{
				partLength = packed.charAt(position);
				continue;
			}
			if (lastPart) break;
			packed = "";
			packedLength = packed.length();
			partLength = 9;
			position = -1;
			key = 124;
			lastPart = true;
		}
		STRINGS = decoded;
	}
	
												//==========================================
	//
	//	Constructor opens the input and prepares all the output directories and tables.
	//
	public ProjectCreator(Logger logOut, String dirPath, String nameText, String kindText, boolean compressOn, float recordLen, 
			int blockLen, float scale, EnsembleHeaderDictionary headers, 
			boolean gridFlag, boolean binFlag, boolean extraFlag,
			float interval) throws Exception
	{
		try
		{
			//---- store the various provided parameters and prepare the directory structure.
			sampleInterval = interval;
			sampleInterval = Math.max(2, sampleInterval);
			logger = logOut;
			ready = false;
			projectDir = dirPath;
			projectName = nameText;
			projectFileName = projectName + STRINGS[110];
			projectKind = Tools_Strings.removeCrap(kindText);
			compress = compressOn;
			recordLength = recordLen;
			
			//---- make sure than project directory exists
			if (!Tools_FileSystem.exists_path(projectDir))
			{
				errorList.add(STRINGS[51] + projectDir);
				logger.log(Level.INFO, STRINGS[69] + projectDir);
				return;
			}
			
			//---- make sure that project name is valid.
			if (projectName.length() < 2)
			{
				errorList.add(STRINGS[88] + projectName);
				logger.log(Level.INFO, STRINGS[49] + projectName);
				return;
			}
			
			//---- get into project folder
			String projectFolderRoot = "";
			if (projectKind.equalsIgnoreCase(STRINGS[67]))
			{
				projectFolderRoot = SharedApplicationData.staticsProjectPath();
			}
			else projectFolderRoot = Tools_FileSystem.confirmSubDirectoryExists(projectDir, STRINGS[61]);
			projectFolder = projectFolderRoot + "" + projectName;
			
			//---- get into project folder, can't override existing project
			String projectFilePath = projectFolderRoot + "" + projectFileName;
			if ((Tools_FileSystem.exists_path(projectFolder)) || (Tools_FileSystem.exists_path(projectFilePath)))
			{
				errorList.add(STRINGS[32] + projectName);
				logger.log(Level.INFO, STRINGS[8] + projectName);
				throw new Exception(STRINGS[35]);
			}
			logger.log(Level.INFO, STRINGS[62] + projectFolder);
			
			//---- headers required for creating traces
			if (!confirmHeader(headers, STRINGS[5], STRINGS[39])) return;
			if (!confirmHeader(headers, STRINGS[5], STRINGS[40])) return;
			if (!confirmHeader(headers, STRINGS[5], STRINGS[105])) return;
			if (!confirmHeader(headers, STRINGS[5], STRINGS[0])) return;
			if (!confirmHeader(headers, STRINGS[90], STRINGS[14])) return;
			if (!confirmHeader(headers, STRINGS[90], STRINGS[40])) return;
			if (!confirmHeader(headers, STRINGS[90], STRINGS[105])) return;
			if (!confirmHeader(headers, STRINGS[90], STRINGS[103])) return;
										
			//---- further headers needed when the project is not compressed
			logger.log(Level.INFO, STRINGS[53]);
			if (!compress)
			{
				if (!confirmHeader(headers, STRINGS[28], STRINGS[3])) return;
				if (!confirmHeader(headers, STRINGS[28], STRINGS[26])) return;
			}
			
			//---- 1) choose preferred blocksize which controls compression ratio,
			//---- 2) choose preferred compression divisor which controls compression ratio.
			if (compress)
			{
				if (!prepareCompressionOptions(blockLen, scale)) return;
				logger.log(Level.INFO, STRINGS[63]);
			}
			
			//---- create all required directories, and create tables that will be written to files
			projectFolder = Tools_FileSystem.confirmSubDirectoryExists(projectFolderRoot, projectFileName);
			if (!prepareTables()) 
			{
				logger.log(Level.INFO, STRINGS[34]);
				Tools_FileSystem.deletePathIfExists(projectFolder);
				return;
			}
			
			//---- prepare the compression file.
			if (compress)
			{
				if (!prepareCompressionFile())
				{
					Tools_FileSystem.deletePathIfExists(projectFolder);
					return;
				}
			}
			
			//---- prepare the grid to bin conversion system.
			//---- grid labels are updated here since the bin size will now be known..
			if (gridFlag) gridName = STRINGS[2]; else gridName = STRINGS[24];
			double binSize = Pecos.gridSize(gridName); 
			gridConverter.setBinSize(binSize, binSize);
			if (binFlag) binMode = STRINGS[38]; else binMode = STRINGS[113];

			//---- initialization was a success.
			ready = true;
		}
		
		//---- capture any unexpected exceptions.
		catch (Exception ex)
		{
			logger.log(Level.INFO, STRINGS[87] + ex.getMessage());
			throw ex;
		}
		
	}
	
	//--------------------------------------------------------------------------------
	// Sets the receiver decimation factor and bin size used for marine decimation.
	//--------------------------------------------------------------------------------
	public void prepareReceiverMarineOptions(double bin, int decimation) 
	{ 
		try
    	{
			decimationFactor = decimation;
			receiverTableParser.marineMode = true;
			receiverTableParser.marineBinSize = bin;
    	}
    	catch(Exception ex) { logger.log(Level.INFO, STRINGS[80] + ex.getMessage()); }
	}
	
	
	//--------------------------------------------------------------------------------
	// Prepare Sparse CMP option by creating folder, preparing startup and creating manager class.
	//--------------------------------------------------------------------------------
	public void prepareSparseCmpOptions(double minShotLine, double maxShotLine) 
	{ 
		try
    	{
			String sparseFolder = Tools_FileSystem.confirmSubDirectoryExists(projectFolder, STRINGS[10]);
			sparseCmpManager = new SparseCmpGatherManager(sparseFolder);
			
			//---- restrict maximum offset for this project
			sparseCmpManager.maxOffset = 100000;
			sparseCmpManager.minOffset = 0;
			sparseCmpManager.prepare(minShotLine, maxShotLine);
		}
		catch(Exception ex) { logger.log(Level.INFO, STRINGS[87] + ex.getMessage()); }
	}

	
	//--------------------------------------------------------------------------------
	//	Called when a fatal error occurs during the merge cycle, only reports the abort.
	//--------------------------------------------------------------------------------
	public void abort() 
	{ 
		try
    	{
			System.out.println(STRINGS[22]);
    	}
    	catch(Exception ex) { logger.log(Level.INFO, STRINGS[37] + ex.getMessage()); }
	}
	
	//---------------------------------------------------------------------------------------------------------------------------------------------------
	// Call this function as the final action once the complete set of ensembles have been supplied to the merge ensemble methods.
	//---------------------------------------------------------------------------------------------------------------------------------------------------
	public void done() 
	{ 
		try
    	{
			//---- if the project was not successfully initialized, then return immediately without saving anything.
			logger.log(Level.INFO, STRINGS[66]);	
    		System.out.println(STRINGS[72]);	
    		if (!ready) { System.out.println(STRINGS[79]); return; }
			
			//---- set the projecyt in an invlid state until full save completes
    		ready = false;
    	
			//---- get current version to save to parameters
			String currentVersion = STRINGS[16];
			if (compress) { }
				
			System.out.println(STRINGS[48]);	
			logger.log(Level.INFO, STRINGS[29]);	
			
			//---- set bounds in the trace class
			traceTable.finishedAppending(logger);
			
			//---- we do nothing with small table, kill the trace table to flush everything
			traceTable = null;
			new TraceTable_Huge_Wrapper(traceTablePath);
			
			//---- put the header table into the main directory
			logger.log(Level.INFO, STRINGS[99]);
			headerTable.saveToPath(projectFolder);
    		
			//---- prepare the file tables folder path.
			String tableFolder = Tools_FileSystem.confirmSubDirectoryExists(projectFolder, STRINGS[104]);
    		logger.log(Level.INFO, STRINGS[64]);
    		shotStore.saveToPath(tableFolder);	
    		logger.log(Level.INFO, STRINGS[7]);
			receiverStore.saveToPath(tableFolder);
			logger.log(Level.INFO, STRINGS[60]);
			headerTable.saveToPath(tableFolder);
			
			//---- save the grid conversion to file
			System.out.println(STRINGS[33]);
			String basePath = projectFolder + STRINGS[30];
			gridConverter.save(basePath);
			
			//---- save parameter file using information collected here and from ensemble headers
			System.out.println(STRINGS[25]);
			ParameterTree treeX = new ParameterTree();
			Date nowX = new Date();
			String dateString = nowX.toString();
			treeX.string_put(STRINGS[96], currentVersion);
			treeX.string_put(STRINGS[78], gridName);
			treeX.string_put(STRINGS[27], binMode);
			treeX.bool_put(STRINGS[18], true);
			treeX.bool_put(STRINGS[81], true);
			treeX.bool_put(STRINGS[17], true);
			treeX.bool_put(STRINGS[85], compress);
			treeX.int_put(STRINGS[4], shotStore.row_count());
			treeX.int_put(STRINGS[9], receiverStore.row_count());
			treeX.long_put(STRINGS[44], appendedTraces);
			treeX.string_put(STRINGS[86], projectKind);
			treeX.string_put(STRINGS[58], dateString);
			treeX.string_put(STRINGS[100], ChangeLog_Flatirons.singleton().currentVersion());
			String filePath = projectFolder + STRINGS[11]; 
			treeX.save(filePath);
			System.out.println(STRINGS[41]);
			treeX.print(0);
			
			//---- generate and save conflict path and file
			String shotConflictPath = projectFolder + STRINGS[54];
			shotTableParser.saveConflicts(shotConflictPath); 
			String recvConflictPath = projectFolder + STRINGS[45];
			receiverTableParser.saveConflicts(recvConflictPath); 
			
			//---- save sparse CMP table
			if (sparseCmpManager != null) sparseCmpManager.flush(true);	
    	}
    	catch(Exception ex) { logger.log(Level.INFO, STRINGS[42] + ex.getMessage()); }
	}
	
	//---------------------------------------------------------------------------------------------------------------------------------------------------
	// Decimate receiver stations.
	// Obtain the grid header values as of the beginning of this method and use for all functions.
	//---------------------------------------------------------------------------------------------------------------------------------------------------
	protected void marineDecimation(Ensemble ensemble) 
	{
		try
    	{
			final int traceCountOriginal = ensemble.traceCount();
			final int traceHeaderX = ensemble.dictionary().getEntryIndex(STRINGS[20], STRINGS[98]);
			final int traceHeaderY = ensemble.dictionary().getEntryIndex(STRINGS[90], STRINGS[12]);
			final int killTraceIndex = ensemble.dictionary().addEntry(STRINGS[82], STRINGS[52], DataType.Bool);

			for (int k=0; k<ensemble.traceCount(); k++)
			{
				EnsembleTrace traceK = ensemble.trace(k);
				final double linePosition = traceK.header().getDouble(traceHeaderX);
				final double binPosition = traceK.header().getDouble(traceHeaderY);
				final int lineNumber = (int)(0.5 + linePosition / receiverTableParser.marineBinSize);
				final int binNumber = (int)(0.5 + binPosition / receiverTableParser.marineBinSize); 
				if ((lineNumber % decimationFactor != 0) || (binNumber % decimationFactor != 0)) 
				{
					traceK.header().putBool(killTraceIndex, true);
				}
				else 
				{
					traceK.header().putBool(killTraceIndex, false);
					traceK.header().putDouble(traceHeaderX, lineNumber * receiverTableParser.marineBinSize);
					traceK.header().putDouble(traceHeaderY, binNumber * receiverTableParser.marineBinSize);
				}
			}
			
			//---- remove all killed traces in ensemble.
			ensemble.removeKilledTraces();
			final int traceCountDecimated = ensemble.traceCount();
			final int deadTraces = traceCountOriginal - traceCountDecimated;
    	}
    	catch(Exception ex) { logger.log(Level.INFO, STRINGS[74] + ex.getMessage()); }
	}
	
	//--------------------------------------------------------------------------------
	//
	//	Appends current ensemble to the compressed trace file.
	//
	// Each trace stored as 4 bytes of mute time followed by its blocks,
	// each block being a 4 byte scale and one byte per sample.
	//--------------------------------------------------------------------------------
	protected void appendData(Ensemble ensemble) 
	{
		try
    	{
			//---- jam all compressed traces into single byte array.
			if (ensemble.traceCount() < 1) return;
			if (appendedBlocks != appendedTraces) { ready = false; return; }
			final int dataLength = ensemble.traceCount() * bytesPerTrace;
			ByteBuffer bb = ByteBuffer_Shared.buffer(1, dataLength);
			byte[] buffer = bb.array();			
	    	
			for (int k=0; k<ensemble.traceCount(); k++)
			{
		    	final EnsembleTrace traceK = ensemble.trace(k);
	    		final FloatArrayWrapper data4k = traceK.data();
	    		if (traceBuffer.length < data4k.length()) traceBuffer = new float[data4k.length()];
	    		data4k.copyToArray(traceBuffer);
	    		
				//---- first 4 bytes contain mute time, each block then holds a 4 byte float scale value
				//---- followed by the bytes of its data samples.
				interpolator.prepareInput(traceBuffer, 0, inputScale);
				interpolator.interpolate(interpolated, 0, sampleInterval);
				int byteIndex = k * bytesPerTrace;
				bb.putFloat(byteIndex, 0); byteIndex += 4;
				
				//---- one scale for each block.
				for (int ib=0; ib<blockCount; ib++)
				{ 
					//---- find maximum value in current block and compute scale that scales it down to byte data type.
					float maximum = 1e-20F;
					for (int i=0; i<blockWidth; i++)
					{
						final float valuei = interpolated[i + ib * blockWidth];
						maximum = Math.max(maximum, Math.abs(valuei));
					}
					final float scale = 125 / maximum; 
					bb.putFloat(byteIndex, scale); byteIndex += 4;	
					
					//---- write out byte values for all samples, buffer was allocated large enough.
					for (int i=0; i<blockWidth; i++)
					{
						final float value = interpolated[i + ib * blockWidth];
						buffer[byteIndex++] = (byte)(value * scale);
					}
				}
				appendedBlocks += 1;
			}
				
			//---- append the trace data to compression file
			RandomAccessFile randomAccessFile = new RandomAccessFile(compressedPath, STRINGS[83]);
			long bytesPreWrite = randomAccessFile.length();
			randomAccessFile.seek(bytesPreWrite);
	    	randomAccessFile.write(bb.array(), 0, dataLength);	
			long bytesPostWrite = randomAccessFile.length();
			final long trueFileSize = 100 + appendedBlocks * bytesPerTrace;
			if (trueFileSize != bytesPostWrite) System.out.println(STRINGS[106]);
	    	
			randomAccessFile.close();
    	}
    	catch(Exception ex) { logger.log(Level.INFO, STRINGS[46] + ex.getMessage()); ready = false; }
	}


	//---------------------------------------------------------------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------------------------------------------------------------
	protected boolean prepareCompressionOptions(int givenBlockSize, float divisor) 
	{
		try
    	{
			//---- enforce minimum block size
			if (givenBlockSize < 5) 
			{ 
				logger.log(Level.INFO, STRINGS[92]);
				errorList.add(STRINGS[93]);
				return false; 
			}
			
			//---- get preferences for the desired compression block size
			blockSize = givenBlockSize; traceBuffer = new float[blockSize];
			inputScale = divisor;
			if (inputScale < (float)0.1) inputScale = (float)0.1;
			
			//---- number of resampled samples, rounded to whole blocks.
			paddedSampleCount = (int)(0.5 + recordLength / sampleInterval);
			blockCount = paddedSampleCount / blockWidth;
			blockCount = Math.max(blockCount, 1);
			paddedSampleCount = blockWidth * blockCount;
			interpolated = new float[paddedSampleCount];
			blockStride = 4 + blockWidth;
			bytesPerTrace = 4 + blockStride * blockCount;
		}
		
		catch(Exception ex) { logger.log(Level.INFO, STRINGS[43] + ex.getMessage()); errorList.add(ex.getMessage()); return false; }
		
		return true;
	}
	
	
	//--------------------------------------------------------------------------------
	//	Creates the compressed trace file and writes its 100 byte header.
	// File header structure:
	//		bytes  0 to  3 contain: magic number
	//		bytes  4 to  7 contain: version
	//		bytes  8 to 11 contain: sample interval
	//		bytes 12 to 15 contain: block width
	//		bytes 16 to 19 contain: block count
	//--------------------------------------------------------------------------------
	protected boolean prepareCompressionFile() 
	{ 
		try
    	{
			String compressFolderPath = Tools_FileSystem.confirmSubDirectoryExists(projectFolder, STRINGS[59]);
			compressedBase = compressFolderPath + "" + projectName + STRINGS[112];
			compressedPath = compressedBase + STRINGS[95];
			RandomAccessFile randomAccessFile = new RandomAccessFile(compressedPath, STRINGS[36]);
			
			//---- put default sample rate and folder path in binary traces table, this table has always existed to hold miscelleaneous metadata.
			int rowCount = headerTable.row_increment();		
			headerTable.putInt(rowCount, sampleRateColumn, 1000);
			String projectNameMinusSuffix = "";
			if (projectName.endsWith(STRINGS[1])){ int endPos = projectName.length() - STRINGS[110].length(); projectNameMinusSuffix = projectName.substring(0,endPos); } else projectNameMinusSuffix = projectName;
			headerTable.putString(rowCount, nameColumn, projectNameMinusSuffix + STRINGS[65]);
			headerTable.putString(rowCount, folderColumn, compressFolderPath);
		
			//---- setup pecos compression file with known sample interval.
			ByteBuffer headerBytes = ByteBuffer.allocate(100);
			final int magic = 420024;
			final int version = 1000;
			headerBytes.putInt(0, magic);
			headerBytes.putInt(4, version);
			headerBytes.putFloat(8, sampleInterval);
			headerBytes.putInt(12, blockWidth);
			headerBytes.putInt(16, blockCount);
			randomAccessFile.write(headerBytes.array(), 0, 100);		
			randomAccessFile.close();
			
    	}
    	catch(Exception ex) { logger.log(Level.INFO, STRINGS[101] + ex.getMessage()); errorList.add(ex.getMessage()); return false; }
		return true;
	}

	//--------------------------------------------------------------------------------
	//	Tell ensemble tools true:false for noise killer and provide dB range restrictions.
	//--------------------------------------------------------------------------------
	public void killNoisyTraces(float highDecibels, float lowDecibels)
	{
		try
    	{
			noiseKillEnabled = true;
			noiseMin = Math.max(lowDecibels, (float)0.5); noiseMin = Math.min(noiseMin, 90);
			noiseMax = Math.max(highDecibels, 50); noiseMax = Math.min(noiseMax, 500);
    	}
    	catch(Exception ex) {  }
	}
	
	//--------------------------------------------------------------------------------
	//	Add another ensemble to the project.
	//--------------------------------------------------------------------------------
	public void mergeEnsemble(Ensemble ensemble) 
	{ 	
		try
    	{
			//---- we do nothing if we are not ready for a new ensemble
			if (!ready)
			{
				logger.log(Level.INFO, STRINGS[108]); 
	    		return;
			}
			
			//---- *************** Perform marine decimation as early as possible
			if (compress && receiverTableParser.marineMode && (decimationFactor >= 2)) marineDecimation(ensemble);

			//---- *************** Compress and save seismic traces
			if (compress)
			{
	    		Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[3], 0, 1000, 0); 
	    		Tools_Ensemble.setHeaderLong(ensemble, STRINGS[28], STRINGS[57], 0, appendedTraces, 1); 
	    		appendData(ensemble);
			}
					
			//---- prepare header values needed for most projects, even if they can't be computed.
			//---- these values are overwritten on subsequent project merge cycles.
    		Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[19], 0, 0, 0); 
    		Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[50], 0, 0, 0);
			if (!ensemble.dictionary().containsEntry(STRINGS[28], STRINGS[84]))
			{
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[15], 0, -9999, 0);
			}
			
			
			//---- prepare FBP preferred default values that make tracking FBP artifacts easier.
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[31], 0, -9999, 0);
    		Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[21], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[94], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[76], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[6], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[55], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[70], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[13], 0, -9999, 0);
			if (PluginManager.singleton().currentPlugin() != null) { PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(ensemble);	}
			
			//---- *************** Compute noise report memory table from traces in ensemble
			
			if (noiseKillEnabled)
	    	{
				try { ensembleTools.computeNoiseLevel(ensemble, false, true, noiseMax, noiseMin, true); } catch (Exception ex) {}
	    	}
			
			//---- *************** Make sure source and receiver tables have all required information.
			
			shotTableParser.refreshHeaders = true;	//trues must be set for every ensemble in case plugin changed headrs.
			receiverTableParser.refreshHeaders = true;
			shotTableParser.handleEnsemble(ensemble);
			receiverTableParser.handleEnsemble(ensemble);
			Tools_Ensemble.computeInlineCrossline(ensemble, gridConverter);
		
			//---- append all rows from the ensemble to previous.
			if (traceTable == null)
			{
				ensemble.dictionary().addEntry(STRINGS[28], STRINGS[15], DataType.Float);
				ensemble.dictionary().addEntry(STRINGS[28], STRINGS[3], DataType.Int);
				ensemble.dictionary().addEntry(STRINGS[28], STRINGS[57], DataType.Long);
				traceTable = new TraceTable_Huge(traceTablePath, STRINGS[28], ensemble, 6);
			}
    		int addedCount = traceTable.appendEnsemble(ensemble);	
			
			//---- sanity check to be sure that trace table rows exactly matches number of traces in ensemble.
			if (addedCount != ensemble.traceCount()) System.out.println(STRINGS[68]);	
			
			//---- update the sparse receiver line table.
			try
			{
		    	if (sparseCmpManager != null)
		    	{
					Tools_Ensemble.setHeaderLong(ensemble, STRINGS[28], STRINGS[77], 0, appendedTraces, 1);
		    		sparseCmpManager.append(ensemble);
		    	}
			}
			catch (Exception ex) {}
	    	
			appendedTraces += addedCount;
    	}
    	catch(Exception ex) { logger.log(Level.INFO, STRINGS[47] + ex.getMessage()); }
		
	}

	
	//---------------------------------------------------------------------------------------------------------------------------------------------------
	//	Prepares the header table columns, the trace table folder and the shot and receiver table parsers.
	//---------------------------------------------------------------------------------------------------------------------------------------------------
	protected boolean prepareTables()
	{
		try
    	{
			//---- add the header table columns.
			headerTable.setName(STRINGS[97]);
			sampleRateColumn = headerTable.column_append(STRINGS[75], DataType.Int);
			nameColumn = headerTable.column_append(STRINGS[107], DataType.Text);
			folderColumn = headerTable.column_append(STRINGS[56], DataType.Text);
			traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(projectFolder, STRINGS[89]);
			receiverStore.setName(STRINGS[90]);
			receiverTableParser = new TableParser(receiverStore);
			shotStore.setName(STRINGS[71]);
			shotTableParser = new TableParser(shotStore);
		}
		
		catch(Exception ex) 
		{ 
			logger.log(Level.INFO, STRINGS[111] + ex.getMessage()); 
			errorList.add(ex.getMessage()); 
			return false; 
		}
		
		return true;
	}
	
	
	//---------------------------------------------------------------------------------------------------------------------------------------------------
	//	Confirm that ensemble with given section contains given label and true if confirmed, UI message and false if not found.
	//---------------------------------------------------------------------------------------------------------------------------------------------------
	protected boolean confirmHeader(EnsembleHeaderDictionary d, String sn, String ln)
	{
		try
    	{
			if (d.containsEntry(sn, ln)) return true;
			else 
			{ 
				errorList.add(STRINGS[102] + sn + "" + ln);
				logger.log(Level.INFO, STRINGS[109] + sn + "" + ln);
				return false;
			}
    	}
		catch(Exception ex) { logger.log(Level.INFO, STRINGS[91] + ex.getMessage()); errorList.add(ex.getMessage()); return false; }
	}
	
	
}
