/*
 * Reads trace files whose samples are stored as one byte each, with a float norm factor per block
 * of blockWidth samples. writeHeader and bytesPerTrace fix the layout for a writer. setFileName
 * must run before readTrace, since it reads blockWidth and blockCount and derives traceCount from
 * the file length.
 */
package com.SoldeBex.Seismic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * A compressed trace file of a project: a 100-byte header (magic number, version, sample interval in ms,
 * block width and block count), then for each trace a leading 0 float and, for each block, its norm factor
 * (float) and blockWidth samples as bytes scaled by the norm factor.
 */
public class CompressedSeismicFile
{
	public static final int MAGIC = 420024;
	public static final int VERSION = 1000;
	public static final int HEADER_BYTES = 100;

	protected String fileName = "";
	protected boolean fileOK = false;
	protected float sampleInterval = 0.0f;
	protected int blockWidth = 0;
	protected int blockCount = 0;
	protected long traceCount = 0;

	public CompressedSeismicFile()
	{
	}

	public static int bytesPerTrace(int blockWidth, int blockCount)
	{
		// A leading 4-byte float, then per block a 4-byte norm and blockWidth bytes; e.g. width
		// 100 and 11 blocks give 4 + 11 * 104 = 1148 bytes.
		return 4 + blockCount * (4 + blockWidth);
	}

	// writes the header of a new compressed trace file
	public static void writeHeader(RandomAccessFile file, float sampleInterval, int blockWidth, int blockCount)
			throws Exception
	{
		ByteBuffer header = ByteBuffer.allocate(HEADER_BYTES);
		// ByteBuffer writes big-endian, the same order setFileName and readTrace read back.
		header.putInt(0, MAGIC);
		header.putInt(4, VERSION);
		header.putFloat(8, sampleInterval);
		header.putInt(12, blockWidth);
		header.putInt(16, blockCount);
		file.write(header.array(), 0, HEADER_BYTES);
	}

	// opens the file and reads its header
	public void setFileName(String name) throws Exception
	{
		fileName = name;
		fileOK = false;
		try (RandomAccessFile file = new RandomAccessFile(name, "r"))
		{
			byte[] bytes = new byte[HEADER_BYTES];
			file.readFully(bytes);
			ByteBuffer header = ByteBuffer.wrap(bytes);
			if (header.getInt(0) != MAGIC)
				throw new Exception("not a compressed trace file: " + name);
			sampleInterval = header.getFloat(8);
			blockWidth = header.getInt(12);
			blockCount = header.getInt(16);
			// Integer division, so a trailing partial trace is not counted.
			traceCount = (file.length() - HEADER_BYTES) / bytesPerTrace(blockWidth, blockCount);
			fileOK = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public boolean isFileOK()
	{
		return fileOK;
	}

	public int samplesPerTrace()
	{
		// Includes the zero padding of the last block, so it can exceed the source trace's length.
		return blockWidth * blockCount;
	}

	public float sampleInterval()
	{
		return sampleInterval;
	}

	public long traceCount()
	{
		return traceCount;
	}

	// the samples of one trace
	public float[] readTrace(long traceNumber) throws Exception
	{
		try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
		{
			int size = bytesPerTrace(blockWidth, blockCount);
			byte[] bytes = new byte[size];
			file.seek(HEADER_BYTES + traceNumber * size);
			file.readFully(bytes);
			ByteBuffer buffer = ByteBuffer.wrap(bytes);
			float[] samples = new float[samplesPerTrace()];
			int at = 4;
			for (int b = 0; b < blockCount; b++)
			{
				float norm = buffer.getFloat(at);
				at += 4;
				for (int k = 0; k < blockWidth; k++)
					samples[b * blockWidth + k] = bytes[at++] / norm;
			}
			return samples;
		}
	}
}
