package com.BrasaLin.Seismic.XtGeo;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.ITraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes Ensemble objects into a binary disk file of trace records.
 */
public class EnsembleFileWriter
{
	/**
	 * Trace interpolator.
	 */
	protected ITraceInterpolator interpolator = new CubicTraceInterpolator();
	
	/**
	 * Name of the file written by this object.
	 */
	protected String fileName;

	/**
	 * Number of time samples in each trace.
	 */
	protected int sampleCount;
	
	/**
	 * Number of trace records in the file at present.
	 */
	protected int tracesWritten = 0;
	
	/**
	 * Header section of the file.
	 */
	protected ByteBuffer fileHeader = ByteBuffer.allocate(300);
	
	/**
	 * Copy of the ensemble header dictionary defining the header words stored
	 * in each trace record.
	 */
	protected EnsembleHeaderDictionary headerDictionary;
	
	/**
	 * Byte buffer storing the definition table of the header columns, 50 bytes per column.
	 */
	protected ByteBuffer headerTable;

	/**
	 * The number of bytes used by the header table.
	 */
	protected int headerTableSize = 0;
	
	/**
	 * Array storing the global index within the trace's header for each of the
	 * dictionary entries.
	 */
	protected int[] headerIndices;
	
	/**
	 * The ranges of values for each of the header words in the file.
	 */
	protected double[] maxValues = new double[300], minValues = new double[300];
	
	/**
	 * Each trace record consists of a trace header, the header word values,
	 * and the 16-bit samples of the trace data.
	 */
	protected int traceRecordSize, headerBytes, sampleBytes, traceHeaderBytes;

	/**
	 * A byte buffer for storing the binary trace data between write operations.
	 */
	protected int bufferCapacity = 0;
	protected ByteBuffer traceBuffer;
	
	/**
	 * Optional index table of key records, 20 bytes each.
	 */
	protected boolean keyIndexEnabled = false;
	protected int keyCapacity = 0, keyWriteCount = 0, keyBufferSize = 0;
	protected ByteBuffer keyBuffer;

	protected int keyListIndex = -9999;
	protected int minIndex = -9999;
	protected int maxIndex = -9999;
	
	protected String keyName = "", auxName1 = "", fileLabel = "", keyValue="",
					auxName2= "", auxName3 = "";
	
	/**
	 * Buffer for storing the float samples as they are converted into the 16-bit form
	 * for storing in the file.
	 */
	protected float[] sampleBuffer = new float[100];
	
	private static final String[] decodedStrings;
	private static RefractionContext[] refractionArray = new RefractionContext[4];
	
	static
	{
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		
		//the strings are stored as two XOR-encoded blocks of length-prefixed segments
		String block = "";
		int segmentLength = 2;
		int key = 84;
		int pos = 0;
		boolean lastBlock = false;
		
		while(!block.isEmpty())
		{
			char[] chars = block.substring(pos, pos + segmentLength).toCharArray();
			
			for(int i=0; i<chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0: mask = 111; break;
					case 1: mask = 119; break;
					case 2: mask = 87; break;
					case 3: mask = 116; break;
					case 4: mask = 103; break;
					case 5: mask = 124; break;
					default: mask = 117; break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			pos += segmentLength;
			
			if(pos < block.length())
			{
				segmentLength = block.charAt(pos);
				pos++;
			}
			else if(!lastBlock)
			{
				block = "";
				segmentLength = 14;
				key = 21;
				pos = 0;
				lastBlock = true;
			}
			else
			{
				break;
			}
		}
		
		decodedStrings = decoded;
	}

	/**
	 * Sets the index key entry and allocates the key index table.
	 * @param key First part of the dictionary entry used as index key
	 * @param value Second part of the dictionary entry used as index key
	 * @param n_maxKeys Maximum number of index keys that can be expected
	 */
	public void startKeyBuffer(String key, String value, int n_maxKeys)
	{
		keyName = key;
		
		keyValue = value;
		
		keyIndexEnabled=true;
		
		keyCapacity = n_maxKeys;

		keyWriteCount = 0;

		keyBufferSize = 20*keyCapacity;

		keyBuffer = ByteBuffer.allocate(keyBufferSize);
	}
	
	/**
	 * Creates a writer for the given file name and deletes any existing file of that name.
	 * 
	 * @param file_name of the file to write to
	 * @param nSamples number of samples per trace, at least 100
	 */
	public EnsembleFileWriter(String file_name, int nSamples)
	{
		try
		{
			fileName = file_name;
			
			sampleCount = Math.max(nSamples, 100);
			
			Tools_FileSystem.deleteFile(fileName);
		}
		catch(Exception e){e.printStackTrace();}
	}

	public void writeFileHeader()
	{
		try
		{
			fileHeader.putInt(0, 5445789);
			
			fileHeader.putInt(4, 1000);
			fileHeader.putInt(8, 1001);
			
			fileHeader.putInt(12, sampleCount);
			fileHeader.putInt(16, tracesWritten);
			fileHeader.putInt(20, headerDictionary.size());
			fileHeader.putInt(24, keyCapacity);
			fileHeader.putInt(28, keyListIndex);
			fileHeader.putInt(32, minIndex);
			fileHeader.putInt(36, maxIndex);

			fileHeader.putDouble(100, -9999);
			fileHeader.putDouble(108, 9999);

			fileHeader.putDouble(116, 10000000000d);

			RandomAccessFile fp = new RandomAccessFile(fileName, decodedStrings[3]);
			
			try
			{
				//write the main file header
				fp.seek(0);
				fp.write(fileHeader.array(), 0, 300);

				//write the inline keys table
				if(keyCapacity>0)
				{
					fp.seek(300 + 50*headerDictionary.size());
					fp.write(keyBuffer.array(), 0, keyBufferSize);
				}
				
			}
			catch(Exception e){throw e;}
			
			fp.close();
			
			for(int i=0; i<headerDictionary.size(); i++)
			{
				EnsembleHeaderDictionary.Entry entry = headerDictionary.getEntry(i);
				
				String temp = String.format(decodedStrings[2], entry.tableName, entry.columnName, minValues[i], maxValues[i]);

				try
				{
					System.out.println(temp);
				}
				catch(Exception e){throw e;}
			}
		}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Adds the traces of the given ensemble to the file and updates the index tables and ranges.
	 * 
	 * @param inputEnsemble The ensemble to be written to the file.
	 */
	public void appendEnsemble(Ensemble inputEnsemble, int inline, int xline, int time)
	{
		try
		{
			//if this is the first call, we need to initialize the column headers
			try
			{
				if(headerDictionary==null)
				{
					initializeFromEnsemble(inputEnsemble);
				}
			}
			catch(Exception e){throw e;}

			try
			{
				if(headerDictionary.compare(inputEnsemble.dictionary()) == false)
				{
					throw new Exception(decodedStrings[1]);
				}
			}
			catch(Exception e){throw e;}
			
			//get the fold of the input ensemble
			int fold = inputEnsemble.traceCount();
			
			//write the desired inline key to the index table
			if(keyIndexEnabled)
			{
				int offset = 20*keyWriteCount;
				
				keyBuffer.putInt(offset+0, inline);
				keyBuffer.putInt(offset+4, xline);
				keyBuffer.putInt(offset+8, time);
				keyBuffer.putInt(offset+12, fold);
				keyBuffer.putInt(offset+16, tracesWritten);

				keyWriteCount++;
			}
			
			//abort this method if there are no traces to write
			if(fold < 1)
			{
				return;
			}
			
			//make sure our buffer has enough capacity for the trace records
			int byteSize = fold*traceRecordSize;
			try
			{
				if(byteSize > bufferCapacity)
				{
					bufferCapacity = byteSize + 300*traceRecordSize;
					traceBuffer = ByteBuffer.allocate(bufferCapacity);
					traceBuffer.order(ByteOrder.nativeOrder());
				}
			}
			catch(Exception e){throw e;}

			//for each trace to be written, convert and place the data in the buffer
			for(int i=0; i<fold; i++)
			{
				EnsembleTrace trace = inputEnsemble.trace(i);
				
				int offset = i*traceRecordSize;
				
				int secondOffset = offset + 20;
				
				//write the column headers selected
				for(int j=0; j<headerDictionary.size(); j++)
				{
					int index = headerIndices[j];

					double value = trace.header().getDouble(index);
					
					try
					{
						traceBuffer.putDouble(secondOffset + 8*j, value);
					}
					catch(Exception e){throw e;}

					minValues[j] = Math.min(minValues[j], value);
					
					maxValues[j] = Math.max(maxValues[j], value);
				}
				
				//write the trace data to the buffer up to the maximum number of samples available
				//make sure our sample buffer is large enough
				try
				{
					if(sampleBuffer.length < trace.data().length())
					{
						sampleBuffer = new float[trace.data().length()];
					}
				}
				catch(Exception e){throw e;}
				
				//copy the samples to a flat array of floats
				trace.data().copyToArray(sampleBuffer);
				
				int sCount = Math.min(trace.data().length(), sampleCount);
				
				//the samples follow the header word values
				int thirdOffset = secondOffset + headerDictionary.size()*8;
				
				//get the max absolute sample value in the trace
				float maxAmp = 0.00000001f;
				for(int j=0; j<sCount; j++)
				{
					maxAmp = Math.max(maxAmp, Math.abs(sampleBuffer[j]));
				}
				
				//normalize the sample values to 16-bit binary limit of 32k
				float scaleFactor = 32000.0f / maxAmp;
				
				//write the normalized sample values to the buffer
				int value = 0;
				for(int j=0; j<sCount; j++)
				{
					value = (short)(sampleBuffer[j]*scaleFactor);

					try
					{
						traceBuffer.putShort(thirdOffset + j*2, (short)value);
					}
					catch(Exception e){throw e;}
				}
				
				//zero pad any sample indices after the end of the actual trace data if the
				//count specified for the file is larger than the available samples
				try
				{
					for(int j=sCount; j<sampleCount; j++)
					{
						traceBuffer.putShort(thirdOffset + j*2, (short)0);
					}
				}
				catch(Exception e){throw e;}

				//write the custom trace header
				offset = i*traceRecordSize;
				
				traceBuffer.putInt(offset + 0, tracesWritten);
				
				traceBuffer.putInt(offset + 4, sCount);
				
				traceBuffer.putFloat(offset + 8, trace.data().getFirstSampleCoord_WithShifts());

				traceBuffer.putFloat(offset + 12, trace.data().getSampleInterval());
				
				traceBuffer.putFloat(offset + 16, maxAmp);

				tracesWritten++;
			}
			
			//append the buffered trace data to the file
			RandomAccessFile fp = new RandomAccessFile(fileName, decodedStrings[0]);

			fp.seek(fp.length());
			
			fp.write(traceBuffer.array(), 0, byteSize);

			try
			{
				fp.close();
			}
			catch(Exception e){throw e;}
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Populates the file header with information required to read the data
	 * section of the file.
	 * 
	 * @param ensemble An ensemble with the desired header fields populated
	 * defining which header fields are to be included in the file
	 */
	protected void initializeFromEnsemble(Ensemble ensemble)
	{
		try
		{
			//populate the fileHeader with values available at the start of the file
			fileHeader.order(ByteOrder.nativeOrder());

			headerDictionary = ensemble.dictionary().createExactCopy();
			
			int ndefs = headerDictionary.size();
			
			//create a buffer to store the definition table for the spreadsheet of selected columns
			headerTableSize = 50 * ndefs;
			
			//create an array to store the global trace header indices for the selected fields
			headerIndices = new int[ndefs];
			
			headerTable = ByteBuffer.allocate(headerTableSize);
			
			headerTable.order(ByteOrder.nativeOrder());
			
			byte[] headerArray = headerTable.array();
			
			//zero out the header array
			try
			{
				for(int i=0; i<headerArray.length; i++)
				{
					headerArray[i] = 0;
				}
			}
			catch(Exception e){throw e;}
			
			//encode each header column definition into the header spreadsheet table
			for(int i=0; i<headerDictionary.size(); i++)
			{
				int offset = 50*i;
				
				EnsembleHeaderDictionary.Entry entry = headerDictionary.getEntry(i);
				
				headerIndices[i] = entry.index;
				
				byte[] tempArray = entry.tableName.getBytes();

				try
				{
					for(int j=0; j<entry.tableName.length(); j++)
					{
						headerArray[offset+j] = tempArray[j];
					}
				}
				catch(Exception e){throw e;}

				offset += 10;

				tempArray = entry.columnName.getBytes();
				try
				{
					for(int j=0; j<entry.columnName.length(); j++)
					{
						headerArray[offset+j] = tempArray[j];
					}
				}
				catch(Exception e){throw e;}
				
				minValues[i] = 10e19;
				maxValues[i] = -10e19;
			}
			
			//compute the total number of bytes required per trace header
			traceHeaderBytes = 20;

			headerBytes = 8*ndefs;

			sampleBytes = 2*sampleCount;
			
			traceRecordSize = headerBytes + sampleBytes + traceHeaderBytes;
			
			bufferCapacity = 2000*traceRecordSize;
			
			traceBuffer = ByteBuffer.allocate(bufferCapacity);
			traceBuffer.order(ByteOrder.nativeOrder());

			//defer creating the index table if keyIndexEnabled is turned off.
			boolean createKeyIndex = keyIndexEnabled;
			
			try
			{
				if(createKeyIndex)
				{
					//verify that the index key is a column in the data set
					createKeyIndex = headerDictionary.containsEntry(keyName, keyValue);
				}
			}
			catch(Exception e){throw e;}
			
			if( createKeyIndex )
			{
				keyBufferSize = 20 * keyCapacity;
				
				keyListIndex = headerDictionary.getIndexInListArray(keyName, keyValue);

				keyBuffer = ByteBuffer.allocate(keyBufferSize);
				keyBuffer.order(ByteOrder.nativeOrder());

				keyWriteCount = 0;
				
				for(int i=0; i<keyCapacity; i++)
				{
					int offset = 20*i;
					
					try
					{
						keyBuffer.putInt(offset+0, -9999);
						keyBuffer.putInt(offset+4, -9999);
						keyBuffer.putInt(offset+8, -9999);
						keyBuffer.putInt(offset+12, 0);
						keyBuffer.putInt(offset+16, 0);
					}
					catch(Exception e){throw e;}
				}
			}
			else
			{
				keyIndexEnabled = false;
			}

			RandomAccessFile fp = new RandomAccessFile(fileName, decodedStrings[3]);
			
			try
			{
				//write the main file header, the column definition table and
				//the inline key index table
				fp.write(fileHeader.array(), 0, 300);
				fp.write(headerTable.array(), 0, headerTableSize);
				
				if(keyIndexEnabled)
				{
					fp.write(keyBuffer.array(), 0, keyBufferSize);
				}
			}
			catch(Exception e){throw e;}
			
			fp.close();
		}
		catch(Exception e){e.printStackTrace();}
	}
	
public static void setRefractionArray(RefractionContext[] refracts) {
		
		refractionArray = refracts;
	}

	public static RefractionContext[] getRefractionArray() {

		return refractionArray;
	}

}
