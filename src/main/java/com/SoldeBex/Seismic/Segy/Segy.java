/*
 * Reads SEG-Y files and writes three derived copies. setFileName reads the text and binary file
 * headers into ebcdic and fileHeader, derives traceCount, and tells the listeners. Every later
 * reader seeks by trace number through readTrace, decodes samples with readSamples in the file's
 * byte order and format, and fills ensemble traces; header words are decoded only when a
 * Segy_Dictionary was set. changeSampleInterval rewrites the file in place, while the output
 * methods write new files: a header-filtered copy, a 16-bit copy and a CompressedSeismicFile.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * A SEG-Y file opened for reading: its 3200-byte EBCDIC text header, its binary file header and its traces
 * (a 240-byte trace header and the samples each). The trace header words go into the ensemble headers
 * through the SEG-Y dictionary.
 */
public class Segy implements ISeismicFile
{
	/**
	 * Copied from the binary file header on opening.
	 */
	public int sampleInterval = 0;          // microseconds
	public boolean loadingData = false;

	protected String fileName = "";
	protected boolean fileOK = false;
	protected String errorMessage = "";
	protected long traceCount = 0;
	protected long fileByteCount = 0;
	protected byte[] ebcdic = new byte[Segy_FileHeader.TEXT_HEADER_BYTES];
	protected Segy_FileHeader fileHeader = new Segy_FileHeader();
	protected Segy_Dictionary dictionary = null;
	protected GenericObjectListener listenerController = new GenericObjectListener();

	public Segy()
	{
	}

	// IBM System/360 single precision floats -------------------------------------------------------------------

	public static float ibmToFloat(int bits)
	{
		// IBM single precision uses a sign bit, a 7-bit base-16 exponent biased by 64 and a 24-bit
		// fraction; e.g. 0x42640000 has exponent 2 and fraction 0.390625, giving 0.390625 * 16^2 =
		// 100, and 0xC2640000 gives -100.
		int fraction = bits & 0x00ffffff;
		// A zero fraction is zero whatever the exponent.
		if (fraction == 0)
			return 0.0f;
		int exponent = ((bits >>> 24) & 0x7f) - 64;
		double value = fraction / (double) 0x01000000 * Math.pow(16.0, exponent);
		return (float) ((bits & 0x80000000) != 0 ? -value : value);
	}

	public static int floatToIbm(float value)
	{
		if (value == 0.0f || Float.isNaN(value))
			return 0;
		int sign = value < 0 ? 0x80000000 : 0;
		if (Float.isInfinite(value))
			return sign | 0x7fffffff;
		double v = Math.abs((double) value);
		int exponent = 64;
		// Brings v into [1/16, 1) while counting base-16 exponents; e.g. 100 becomes 0.390625 with
		// exponent 66 and fraction 0x640000, giving 0x42640000.
		while (v >= 1.0)
		{
			v /= 16.0;
			exponent++;
		}
		while (v < 0.0625)
		{
			v *= 16.0;
			exponent--;
		}
		long fraction = Math.round(v * 0x01000000);
		// A fraction that rounds up to 1.0 is renormalised with one more exponent step.
		if (fraction >= 0x01000000)
		{
			fraction >>= 4;
			exponent++;
		}
		// Values too large saturate to the largest magnitude; values too small become zero.
		if (exponent > 127)
			return sign | 0x7fffffff;
		if (exponent < 0)
			return 0;
		return sign | (exponent << 24) | (int) fraction;
	}

	// the file -------------------------------------------------------------------------------------------------

	public void setFileName(String name)
	{
		setFileName(name, true);
	}

	// opens the file and reads its file headers; tells the listeners when notify is set
	public void setFileName(String name, boolean notify)
	{
		fileName = name;
		fileOK = false;
		traceCount = 0;
		fileByteCount = 0;
		errorMessage = "";
		try (RandomAccessFile raf = new RandomAccessFile(name, "r"))
		{
			fileByteCount = raf.length();
			// A file smaller than the file headers is not a SEG-Y file.
			if (fileByteCount < Segy_FileHeader.FILE_HEADER_BYTES)
				throw new Exception("not a SEG-Y file: " + name);
			// The binary header follows directly after the text header.
			raf.readFully(ebcdic);
			byte[] binary = new byte[Segy_FileHeader.BINARY_HEADER_BYTES];
			raf.readFully(binary);
			fileHeader.read(binary);
			sampleInterval = fileHeader.sampleInterval;
			// Integer division drops a trailing partial trace.
			traceCount = (fileByteCount - Segy_FileHeader.FILE_HEADER_BYTES) / fileHeader.traceByteCount;
			fileOK = true;
		}
		catch (Exception e)
		{
			// Failures are not thrown: fileOK stays false and errorMessage holds the reason, so
			// callers must check isFileOK.
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
		}
		// Listeners hear of failed opens too.
		if (notify)
			listenerController.broadcast(this, null);
	}

	public String fileName()
	{
		return fileName;
	}

	public boolean isFileOK()
	{
		return fileOK;
	}

	public String errorMessage()
	{
		return errorMessage;
	}

	public long fileByteCount()
	{
		return fileByteCount;
	}

	public long traceCount()
	{
		return traceCount;
	}

	public int samplesPerTrace()
	{
		return fileHeader.samplesPerTrace;
	}

	// milliseconds
	public float sampleInterval()
	{
		return sampleInterval / 1000.0f;
	}

	public int bytesPerTrace()
	{
		return fileHeader.traceByteCount;
	}

	public Segy_FileHeader binaryHeader()
	{
		return fileHeader;
	}

	public byte[] ebcdicBytes()
	{
		return ebcdic;
	}

	// the binary file header as in the file
	public byte[] headerBytes()
	{
		return fileHeader.bytes;
	}

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	public void setSegyDictionary(Segy_Dictionary dictionary)
	{
		this.dictionary = dictionary;
	}

	// traces ---------------------------------------------------------------------------------------------------

	protected ByteBuffer readTrace(RandomAccessFile raf, long traceNumber, byte[] bytes) throws Exception
	{
		// Every trace has the same byte count, so trace n sits after the file headers at n times
		// traceByteCount.
		raf.seek(Segy_FileHeader.FILE_HEADER_BYTES + traceNumber * fileHeader.traceByteCount);
		raf.readFully(bytes);
		// Headers and samples are read in the file's byte order.
		return ByteBuffer.wrap(bytes).order(fileHeader.byteOrder);
	}

	protected float[] readSamples(ByteBuffer buffer)
	{
		int n = fileHeader.samplesPerTrace;
		float[] samples = new float[n];
		// integer samples are weighted by 2^-N, N from bytes 169-170
		int weighting = fileHeader.dataFormat == 2 || fileHeader.dataFormat == 3 || fileHeader.dataFormat == 8
				? buffer.getShort(168) : 0;
		// E.g. weighting 3 gives 0.125, so a stored 800 reads as 100.0; IBM and other non-integer
		// formats are not weighted.
		float weight = (float) Math.pow(2.0, -weighting);
		int at = Segy_FileHeader.TRACE_HEADER_BYTES;
		for (int i = 0; i < n; i++)
		{
			switch (fileHeader.dataFormat)
			{
				case 1: samples[i] = ibmToFloat(buffer.getInt(at)); at += 4; break;
				case 2: samples[i] = buffer.getInt(at); at += 4; break;
				case 3: samples[i] = buffer.getShort(at); at += 2; break;
				case 8: samples[i] = buffer.get(at); at += 1; break;
				// Any other format code is read as 4-byte IEEE floats.
				default: samples[i] = buffer.getFloat(at); at += 4; break;
			}
		}
		if (weighting != 0)
		{
			for (int i = 0; i < n; i++)
				samples[i] *= weight;
		}
		return samples;
	}

	protected void putSamples(EnsembleTrace trace, ByteBuffer buffer) throws Exception
	{
		float[] samples = readSamples(buffer);
		FloatArrayWrapper data = trace.data();
		data.insertArray(samples, samples.length);
		data.setSampleInterval(sampleInterval / 1000.0f);
		data.setFirstSampleCoord(buffer.getShort(108));   // delay recording time, ms
	}

	/**
	 * Appends the traces to the ensemble: their raw trace headers, their header values through the SEG-Y
	 * dictionary (when set and loadHeaders) and their samples (when loadSamples). Trace numbers outside the
	 * file are skipped.
	 */
	public void populateEnsemble(Ensemble ensemble, long[] traceNumbers, int count, boolean loadHeaders,
			boolean loadSamples) throws Exception
	{
		if (!fileOK)
			throw new Exception("SEG-Y file not open: " + fileName);
		try (RandomAccessFile raf = new RandomAccessFile(fileName, "r"))
		{
			// The ensemble's dictionary is prepared once, before any trace is read.
			if (loadHeaders && dictionary != null)
				dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			byte[] bytes = new byte[fileHeader.traceByteCount];
			byte[] headerBytes = new byte[Segy_FileHeader.TRACE_HEADER_BYTES];
			for (int i = 0; i < count && i < traceNumbers.length; i++)
			{
				long n = traceNumbers[i];
				// Out-of-range numbers are skipped, so the ensemble may get fewer traces than
				// count.
				if (n < 0 || n >= traceCount)
					continue;
				ByteBuffer buffer = readTrace(raf, n, bytes);
				EnsembleTrace trace = ensemble.addTrace();
				trace.traceIndex = (int) n;
				// Only the first TRACE_HEADER_BYTES of the trace are handed over as the raw
				// header.
				System.arraycopy(bytes, 0, headerBytes, 0, headerBytes.length);
				trace.insertRawSegyHeaderBytes(headerBytes);
				if (loadHeaders && dictionary != null)
					dictionary.fillTraceHeader(buffer, 0, trace.header());
				if (loadSamples)
					putSamples(trace, buffer);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// the traces firstTrace .. firstTrace + count - 1
	public void populateEnsemble(Ensemble ensemble, int firstTrace, int count, boolean loadHeaders,
			boolean loadSamples) throws Exception
	{
		// A negative count gives an empty list, and nothing is read.
		long[] numbers = new long[Math.max(0, count)];
		for (int i = 0; i < numbers.length; i++)
			numbers[i] = (long) firstTrace + i;
		populateEnsemble(ensemble, numbers, numbers.length, loadHeaders, loadSamples);
	}

	public void populateEnsembleWithData(Ensemble ensemble, int firstTrace) throws Exception
	{
		if (!fileOK)
			throw new Exception("SEG-Y file not open: " + fileName);
		try (RandomAccessFile raf = new RandomAccessFile(fileName, "r"))
		{
			byte[] bytes = new byte[fileHeader.traceByteCount];
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				long n = (long) firstTrace + i;
				// Traces past the end of the file are left without samples.
				if (n >= traceCount)
					break;
				putSamples(ensemble.trace(i), readTrace(raf, n, bytes));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
		finally
		{
			// Cleared whether reading succeeded or failed.
			loadingData = false;
		}
	}

	// rewriting ------------------------------------------------------------------------------------------------

	// writes a new sample interval (microseconds) into the binary header and every trace header
	public void changeSampleInterval(int microseconds) throws Exception
	{
		try (RandomAccessFile raf = new RandomAccessFile(fileName, "rw"))
		{
			ByteBuffer word = ByteBuffer.allocate(2).order(fileHeader.byteOrder);
			// Stored in two bytes, so only the low 16 bits of microseconds are kept.
			word.putShort(0, (short) microseconds);
			raf.seek(Segy_FileHeader.TEXT_HEADER_BYTES + Segy_FileHeader.Entry.SampleIntervalMicro.ByteOffset);
			raf.write(word.array());
			for (long n = 0; n < traceCount; n++)
			{
				// Byte offset 116 of each trace header holds its sample interval.
				raf.seek(Segy_FileHeader.FILE_HEADER_BYTES + n * fileHeader.traceByteCount + 116);
				raf.write(word.array());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
		// Reopened so that fileHeader, sampleInterval and the listeners see the new value.
		setFileName(fileName);
	}

	// copies the file, keeping only the traces whose 4-byte header word at byteOffset lies in [minValue, maxValue]
	public void outputHeaderFilteredVersion(String outputName, int byteOffset, int minValue, int maxValue)
			throws Exception
	{
		try (RandomAccessFile in = new RandomAccessFile(fileName, "r");
				RandomAccessFile out = new RandomAccessFile(outputName, "rw"))
		{
			out.setLength(0);
			byte[] head = new byte[Segy_FileHeader.FILE_HEADER_BYTES];
			in.readFully(head);
			// The text and binary headers are copied unchanged.
			out.write(head);
			byte[] bytes = new byte[fileHeader.traceByteCount];
			for (long n = 0; n < traceCount; n++)
			{
				// byteOffset counts from the start of the trace, and the word follows the file's
				// byte order; both limits are inclusive.
				int v = readTrace(in, n, bytes).getInt(byteOffset);
				if (v >= minValue && v <= maxValue)
					out.write(bytes);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Writes a copy with 16-bit integer samples (format 3): each trace is scaled by a power of two, kept in
	 * its trace weighting factor. The file is read windowSize traces at a time.
	 */
	public void outputCompressedVersion(String outputName, int windowSize) throws Exception
	{
		try (RandomAccessFile in = new RandomAccessFile(fileName, "r");
				RandomAccessFile out = new RandomAccessFile(outputName, "rw"))
		{
			out.setLength(0);
			out.write(ebcdic);
			byte[] binary = fileHeader.bytes.clone();
			ByteBuffer b = ByteBuffer.wrap(binary).order(fileHeader.byteOrder);
			// Only the format code changes in the copied binary header.
			b.putShort(Segy_FileHeader.Entry.FormatCode.ByteOffset, (short) 3);
			out.write(binary);
			int n = fileHeader.samplesPerTrace;
			// Each output trace is the trace header plus 2 bytes per sample.
			ByteBuffer trace = ByteBuffer.allocate(Segy_FileHeader.TRACE_HEADER_BYTES + 2 * n).order(fileHeader.byteOrder);
			byte[] bytes = new byte[fileHeader.traceByteCount];
			int chunk = Math.max(1, windowSize);
			for (long first = 0; first < traceCount; first += chunk)
			{
				for (long t = first; t < Math.min(traceCount, first + chunk); t++)
				{
					ByteBuffer source = readTrace(in, t, bytes);
					float[] samples = readSamples(source);
					// The 1e-20 floor keeps a silent trace from dividing by zero in the logarithm
					// below.
					float max = 1e-20f;
					for (float v : samples)
						max = Math.max(max, Math.abs(v));
					// Picks the largest power of two that keeps the peak within 32767; e.g. a peak
					// of 100 gives 2^8 = 256 and samples up to 25600. readSamples divides by
					// 2^exponent again, since the exponent goes into bytes 169-170.
					int exponent = (int) Math.floor(Math.log(32767.0 / max) / Math.log(2.0));
					exponent = Math.max(-32767, Math.min(32767, exponent));
					float scale = (float) Math.pow(2.0, exponent);
					// The source trace header is copied before its weighting word is replaced.
					System.arraycopy(bytes, 0, trace.array(), 0, Segy_FileHeader.TRACE_HEADER_BYTES);
					trace.putShort(168, (short) exponent);
					for (int i = 0; i < n; i++)
						trace.putShort(Segy_FileHeader.TRACE_HEADER_BYTES + 2 * i, (short) Math.round(samples[i] * scale));
					out.write(trace.array());
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Writes the traces to a compressed trace file (CompressedSeismicFile): windows of windowSize samples,
	 * each stored as bytes with its own norm factor.
	 */
	public void outputWindowedCompression(String outputName, int windowSize) throws Exception
	{
		try (RandomAccessFile in = new RandomAccessFile(fileName, "r");
				RandomAccessFile out = new RandomAccessFile(outputName, "rw"))
		{
			out.setLength(0);
			int width = Math.max(1, windowSize);
			int n = fileHeader.samplesPerTrace;
			// Rounded up; e.g. 1001 samples in windows of 100 give 11 blocks, the last holding one
			// sample and 99 zero bytes.
			int blocks = Math.max(1, (n + width - 1) / width);
			CompressedSeismicFile.writeHeader(out, sampleInterval(), width, blocks);
			ByteBuffer trace = ByteBuffer.allocate(CompressedSeismicFile.bytesPerTrace(width, blocks));
			byte[] bytes = new byte[fileHeader.traceByteCount];
			for (long t = 0; t < traceCount; t++)
			{
				float[] samples = readSamples(readTrace(in, t, bytes));
				// Clears the leading float and the previous trace's bytes.
				java.util.Arrays.fill(trace.array(), (byte) 0);
				int at = 4;
				for (int block = 0; block < blocks; block++)
				{
					float max = 1e-20f;
					for (int k = 0; k < width && block * width + k < n; k++)
						max = Math.max(max, Math.abs(samples[block * width + k]));
					// Keeps every byte within ±125; e.g. a block peak of 2.5 gives norm 50, and
					// -1.0 is stored as -50, which CompressedSeismicFile.readTrace divides back by
					// 50.
					float norm = 125.0f / max;
					trace.putFloat(at, norm);
					at += 4;
					for (int k = 0; k < width; k++)
					{
						int i = block * width + k;
						// Positions past the last sample are zero.
						trace.put(at++, i < n ? (byte) (norm * samples[i]) : 0);
					}
				}
				out.write(trace.array());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
