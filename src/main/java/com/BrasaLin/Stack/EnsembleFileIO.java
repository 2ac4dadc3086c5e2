package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EnsembleFileIO
{
private static final String[] strings;

// Decodes the string table.
static
{
	String[] table = new String[3];
	int count = 0;
	String source = "";
	int sourceLength = "".length();
	char chunkLength = '\u0002';
	int position = -1;
	if (source.isEmpty()) { java.util.Arrays.fill(table, ""); strings = table; } else
	decode: while(true)
		{
		position++;
		char[] chars = source.substring(position, position+chunkLength).toCharArray();
		int charCount = chars.length;
		int key = 38;
		int charIndex = 0;
		while(true)
			{
			if (charCount <= charIndex)
				{
				String decoded = new String(chars).intern();
				table[count++] = decoded;
				if ((position += chunkLength) < sourceLength)
					{
					chunkLength = source.charAt(position);
					break;
					}
				strings = table;
				break decode;
				}
			char ch = chars[charIndex];
			int mask;
			switch(charIndex % 7)
				{
				case 0:
					mask = 91;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 69;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 61;
					break;
				}
			chars[charIndex] = (char)(ch ^ (key ^ mask));
			charIndex++;
			}
		}
}

public Ensemble read(String path)
throws Exception
{
	try
	{
	RandomAccessFile fileIn =  new RandomAccessFile(path, strings[1]);
	long length = fileIn.length();
	ByteBuffer fileImage = ByteBuffer_Shared.buffer(0, (int)length);
	fileImage.order(ByteOrder.BIG_ENDIAN);
	fileIn.read(fileImage.array(), 0, (int)length);
	fileIn.close();
	// check file validity
	int marker = fileImage.getInt(0);
	if (marker != 1000) throw new Exception(strings[2]);
	return parse(fileImage);
	}
	catch(Exception e) {ExceptionMonitor.add(e); throw e;}
}

protected Ensemble parse(ByteBuffer fileImage)
throws Exception
{
	RefractionContext[] cx = VelocityStack.getContexts();
	try
	{
	Ensemble ensemble = new Ensemble();

	final int offset_signature = 0;
	final int offset_sampleInterval = 4;
	final int offset_coordGather = 8;
	final int offset_traceCount = 12;
	final int offset_sampleCount = 16;
	final int offset_dataStart = 20;

	int signature = fileImage.getInt(offset_signature);
	float sampleInterval = fileImage.getFloat(offset_sampleInterval);
	float coordGather = fileImage.getFloat(offset_coordGather);
	int traceCount = fileImage.getInt(offset_traceCount);
	int sampleCount = fileImage.getInt(offset_sampleCount);
	int dataStart = fileImage.getInt(offset_dataStart);
	if (traceCount < 0 || sampleCount < 0 || dataStart < 0) throw new Exception(strings[2]);
	if ((long)dataStart + 4L*(long)traceCount*(long)sampleCount > fileImage.limit()) throw new Exception(strings[2]);
	float coordFirstSample = coordGather;
	float[] sampleValues = new float[sampleCount];
	for(int trace=0;trace<traceCount;trace++)
		{
		if (cx == null) break;
		EnsembleTrace item = ensemble.addTrace();
		FloatArrayWrapper data = item.data();
		int fileOffset = dataStart+(trace*4*sampleCount);
		for(int sample=0;sample<sampleCount;sample++)
			{
			float value = fileImage.getFloat(fileOffset);
			sampleValues[sample] = value;
			fileOffset+=4;
			if (cx == null) break;
			}
		data.insertArray(sampleValues, sampleCount);
		data.setFirstSampleCoord(coordFirstSample);
		data.setSampleInterval(sampleInterval);
		}
	return ensemble;
	}
	catch(Exception e) {ExceptionMonitor.add(e); throw e;}
}

public void write(String path, Ensemble ensemble, float coordFirstSample, float sampleInterval, int sampleCount)
throws Exception
{
	RefractionContext[] cx = VelocityStack.getContexts();
	try
	{
	int signature = 1000;
	int dataStart = 1000;
	int traceCount = ensemble.traceCount();
	int fileSize = dataStart+(4*traceCount*sampleCount);

	ByteBuffer fileImage = ByteBuffer_Shared.buffer(0, fileSize);
	fileImage.order(ByteOrder.BIG_ENDIAN);

	final int offset_signature = 0;
	final int offset_sampleInterval = 4;
	final int offset_coordGather = 8;
	final int offset_traceCount = 12;
	final int offset_sampleCount = 16;
	final int offset_dataStart = 20;

	float coordGather = coordFirstSample;
	fileImage.putInt(offset_signature, signature);
	fileImage.putFloat(offset_sampleInterval, sampleInterval);
	fileImage.putFloat(offset_coordGather, coordGather);
	fileImage.putInt(offset_traceCount, traceCount);
	fileImage.putInt(offset_sampleCount, sampleCount);
	fileImage.putInt(offset_dataStart, dataStart);

	float[] sampleValues = new float[sampleCount];

	for(int trace=0;trace<traceCount;trace++)
		{
		FloatArrayWrapper data = ensemble.trace(trace).data();
		if (data.length() > 0)
			{
			data.copyToArray(sampleValues);
			}
		else
			{
			for(int sample=0;sample<sampleCount;sample++)
				{
				sampleValues[sample] = 0.0f;
				if (cx == null) break;
				}
			}
		int fileOffset = dataStart+(trace*4*sampleCount);
		for(int sample=0;sample<sampleCount;sample++)
			{
			float value = sampleValues[sample];
			fileImage.putFloat(fileOffset, value);
			fileOffset+=4;
			if (cx == null) break;
			}
		if (cx == null) break;
		}

	RandomAccessFile fileOut =  new RandomAccessFile(path, strings[0]);
	fileOut.write(fileImage.array(), 0, fileSize);
	fileOut.close();
	}
	catch(Exception e) {ExceptionMonitor.add(e); throw e;}
}
}
