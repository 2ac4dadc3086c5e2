/*
 * Copies the 400-byte binary file header and derives from it the byte order, sample format, sample
 * interval and the byte size of one trace, which readers need to step through the traces. getInt()
 * then reads any listed word in the detected order. Entry gives the offsets that the exporter also
 * uses when writing a header.
 */
package com.SoldeBex.Seismic.Segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 400-byte binary file header of a SEG-Y file (bytes 3201-3600), and what follows from it: the byte
 * order of the file, the sample format and the size of a trace.
 */
public class Segy_FileHeader
{
	public static final int TEXT_HEADER_BYTES = 3200;
	public static final int BINARY_HEADER_BYTES = 400;
	public static final int FILE_HEADER_BYTES = TEXT_HEADER_BYTES + BINARY_HEADER_BYTES;
	public static final int TRACE_HEADER_BYTES = 240;

	// the words of the binary header; ByteOffset counts from the start of the binary header
	public enum Entry
	{
		JobID(0, 4),
		LineNumber(4, 4),
		ReelNumber(8, 4),
		EnsembleTraceCount(12, 2),
		EnsembleTraceCountAuxiliary(14, 2),
		SampleIntervalMicro(16, 2),
		SampleIntervalMicroOriginal(18, 2),
		SamplesPerTrace(20, 2),
		SamplesPerTraceOriginal(22, 2),
		FormatCode(24, 2),
		TracesPerEnsembleExpected(26, 2),
		SortingCode(28, 2),
		Units(54, 2),
		RevisionNumber(300, 2),
		FixedLengthTraceFlag(302, 2),
		ExtendedTextHeaderCount(304, 2);

		public final int ByteOffset;
		public final int ByteCount;

		Entry(int byteOffset, int byteCount)
		{
			ByteOffset = byteOffset;
			ByteCount = byteCount;
		}
	}

	public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	public int dataFormat = 1;
	public int sampleInterval = 0;      // microseconds
	public int samplesPerTrace = 0;
	public int traceByteCount = TRACE_HEADER_BYTES;
	public byte[] bytes = new byte[BINARY_HEADER_BYTES];

	public Segy_FileHeader()
	{
	}

	// bytes per sample of a SEG-Y sample format code; 0 for a code that is not known
	public static int bytesPerSample(int formatCode)
	{
		// Codes not listed give 0, which read() takes as a wrong byte order or an unknown format.
		switch (formatCode)
		{
			case 1: case 2: case 4: case 5: return 4;
			case 3: return 2;
			case 8: return 1;
			default: return 0;
		}
	}

	/**
	 * Reads the binary header. SEG-Y is big-endian; a file whose format code only makes sense when read
	 * little-endian is taken as little-endian.
	 */
	public void read(byte[] binaryHeader) throws Exception
	{
		if (binaryHeader.length < BINARY_HEADER_BYTES)
			throw new Exception("SEG-Y binary header too short");
		System.arraycopy(binaryHeader, 0, bytes, 0, BINARY_HEADER_BYTES);
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.BIG_ENDIAN);
		// Code 1 stored big-endian reads as 1. Stored little-endian, the same two bytes read
		// big-endian give 256, which is unknown, and the little-endian retry gives 1. The error
		// message shows the code read big-endian.
		if (bytesPerSample(buffer.getShort(Entry.FormatCode.ByteOffset)) == 0)
		{
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			if (bytesPerSample(buffer.getShort(Entry.FormatCode.ByteOffset)) == 0)
				throw new Exception("unknown SEG-Y sample format " + buffer.order(ByteOrder.BIG_ENDIAN).getShort(Entry.FormatCode.ByteOffset));
		}
		byteOrder = buffer.order();
		dataFormat = buffer.getShort(Entry.FormatCode.ByteOffset);
		// The mask reads these words unsigned, from 0 to 65535.
		sampleInterval = buffer.getShort(Entry.SampleIntervalMicro.ByteOffset) & 0xffff;
		samplesPerTrace = buffer.getShort(Entry.SamplesPerTrace.ByteOffset) & 0xffff;
		// For example, 1500 samples in format 1 give 240 + 1500 * 4 = 6240 bytes.
		traceByteCount = TRACE_HEADER_BYTES + samplesPerTrace * bytesPerSample(dataFormat);
	}

	public int getInt(Entry entry)
	{
		// Before read() the bytes are zero and the order is big-endian. Two-byte words come back
		// sign-extended.
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(byteOrder);
		return entry.ByteCount == 2 ? buffer.getShort(entry.ByteOffset) : buffer.getInt(entry.ByteOffset);
	}
}
