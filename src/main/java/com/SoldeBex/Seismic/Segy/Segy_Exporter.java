/*
 * Writes a SEG-Y file in two steps. prepareFile() creates or truncates the file and writes the
 * 3200-byte text header and the 400-byte binary header. Each appendEnsemble() call then reopens
 * the file and adds fixed-length traces at its end, each 240 header bytes plus numSamples
 * four-byte samples. tracesWritten runs across calls and numbers the traces. numSamples,
 * sampleInterval and scale must stay the same between the two steps so that the headers and the
 * traces agree.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Writes ensembles to a new SEG-Y file: an EBCDIC text header holding the lines of textHeader, a binary file
 * header, then one trace per ensemble trace with its header words from the SEG-Y dictionary and its samples
 * (multiplied by scale) as big-endian IBM floats.
 */
public class Segy_Exporter
{
	public String filePath = "";
	public float sampleInterval = 1.0f;     // milliseconds
	public int numSamples = 0;
	public float scale = 1.0f;
	public Segy_Dictionary dictionary = new Segy_Dictionary();
	public ArrayList<String> textHeader = new ArrayList<String>();

	/**
	 * Written as units code 2 when true, else 1.
	 */
	protected boolean unitsFeet = false;
	protected long tracesWritten = 0;

	public Segy_Exporter()
	{
	}

	public void setUnits(boolean feet)
	{
		unitsFeet = feet;
	}

	public long tracesWritten()
	{
		return tracesWritten;
	}

	// the 3200-byte text header: 40 lines of 80 characters in EBCDIC
	protected byte[] textHeaderBytes()
	{
		StringBuilder text = new StringBuilder();
		for (int line = 0; line < 40; line++)
		{
			// "C%2d " gives "C 1 " through "C40 ", four characters that leave 76 for each
			// textHeader line. Lines beyond 40 are dropped, and each line is cut or space-padded
			// to 80 characters.
			String s = String.format("C%2d ", line + 1);
			if (line < textHeader.size())
				s += textHeader.get(line);
			if (s.length() > 80)
				s = s.substring(0, 80);
			text.append(s);
			for (int i = s.length(); i < 80; i++)
				text.append(' ');
		}
		// IBM037 is an EBCDIC code page with one byte per character, so the result is 3200 bytes.
		return text.toString().getBytes(Charset.forName("IBM037"));
	}

	// creates the file and writes its text and binary headers
	public void prepareFile() throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(filePath))
		{
			tracesWritten = 0;
			out.write(textHeaderBytes());
			ByteBuffer binary = ByteBuffer.allocate(Segy_FileHeader.BINARY_HEADER_BYTES).order(ByteOrder.BIG_ENDIAN);
			// Converts milliseconds to microseconds, so 2.0 ms gives 2000; each trace header gets
			// the same value.
			short interval = (short) Math.round(1000.0 * sampleInterval);
			binary.putInt(Segy_FileHeader.Entry.JobID.ByteOffset, 1);
			binary.putInt(Segy_FileHeader.Entry.LineNumber.ByteOffset, 1);
			binary.putInt(Segy_FileHeader.Entry.ReelNumber.ByteOffset, 1);
			binary.putShort(Segy_FileHeader.Entry.SampleIntervalMicro.ByteOffset, interval);
			binary.putShort(Segy_FileHeader.Entry.SampleIntervalMicroOriginal.ByteOffset, interval);
			binary.putShort(Segy_FileHeader.Entry.SamplesPerTrace.ByteOffset, (short) numSamples);
			binary.putShort(Segy_FileHeader.Entry.SamplesPerTraceOriginal.ByteOffset, (short) numSamples);
			// Format code 1 matches the IBM float samples that appendEnsemble() writes.
			binary.putShort(Segy_FileHeader.Entry.FormatCode.ByteOffset, (short) 1);
			binary.putShort(Segy_FileHeader.Entry.Units.ByteOffset, (short) (unitsFeet ? 2 : 1));
			binary.putShort(Segy_FileHeader.Entry.RevisionNumber.ByteOffset, (short) 0x0100);
			binary.putShort(Segy_FileHeader.Entry.FixedLengthTraceFlag.ByteOffset, (short) 1);
			out.write(binary.array());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void appendEnsemble(Ensemble ensemble) throws Exception
	{
		appendEnsemble(ensemble, true);
	}

	/**
	 * Appends the traces of the ensemble. With useRawHeaders, a trace read from SEG-Y starts from its original
	 * trace header; the dictionary's words are written over it. Traces are cut or padded with zeros to
	 * numSamples.
	 */
	public void appendEnsemble(Ensemble ensemble, boolean useRawHeaders) throws Exception
	{
		try (RandomAccessFile out = new RandomAccessFile(filePath, "rw"))
		{
			// Seeking to the end appends after the headers and any earlier traces, so
			// prepareFile() has to run first.
			out.seek(out.length());
			// For example, 1000 samples give 240 + 4000 = 4240 bytes; one buffer is reused for
			// every trace.
			int traceBytes = Segy_FileHeader.TRACE_HEADER_BYTES + 4 * numSamples;
			ByteBuffer buffer = ByteBuffer.allocate(traceBytes).order(ByteOrder.BIG_ENDIAN);
			float[] samples = new float[numSamples];
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// Clearing the whole buffer keeps the previous trace's header and samples out of
				// this one.
				java.util.Arrays.fill(buffer.array(), (byte) 0);
				if (useRawHeaders && trace.segyHeaderBytes != null)
					System.arraycopy(trace.segyHeaderBytes, 0, buffer.array(), 0,
							Math.min(trace.segyHeaderBytes.length, Segy_FileHeader.TRACE_HEADER_BYTES));
				// Sequence numbers count from 1 over all traces since prepareFile(). These words,
				// the sample count and the interval are set before the dictionary runs, so a
				// dictionary entry at the same bytes overrides them.
				buffer.putInt(0, (int) (tracesWritten + 1));
				buffer.putInt(4, (int) (tracesWritten + 1));
				buffer.putShort(114, (short) numSamples);
				buffer.putShort(116, (short) Math.round(1000.0 * sampleInterval));
				if (dictionary != null)
					dictionary.writeTraceHeader(buffer, 0, trace.header(), ensemble.dictionary());

				java.util.Arrays.fill(samples, 0.0f);
				if (trace.hasData())
				{
					FloatArrayWrapper data = trace.data();
					float[] values = new float[data.length()];
					data.copyToArray(values);
					// A longer trace is cut to numSamples, and a shorter one stays zero-padded.
					for (int i = 0; i < numSamples && i < values.length; i++)
						samples[i] = values[i];
				}
				for (int i = 0; i < numSamples; i++)
					buffer.putInt(Segy_FileHeader.TRACE_HEADER_BYTES + 4 * i, Segy.floatToIbm(samples[i] * scale));
				out.write(buffer.array());
				tracesWritten++;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
