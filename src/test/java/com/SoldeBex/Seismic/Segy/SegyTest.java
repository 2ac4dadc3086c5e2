/*
 * Exports a three-trace shot to SEG-Y with Segy_Exporter and reads it back with Segy. It checks
 * the headers, scaled coordinates and elevations, IBM samples, selection by trace number,
 * little-endian detection and refusal of a truncated file. It also checks filtered and compressed
 * copies, IBM conversion, and when a Segy_Dictionary is valid for prestack or poststack data.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.CompressedSeismicFile;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyTest
{
	@TempDir
	Path dir;

	// three traces of a shot with scaled source coordinates
	static Ensemble shot() throws Exception
	{
		Ensemble e = new Ensemble();
		int record = e.dictionary().addEntry("SEGY", "FieldRecord", DataType.Int);
		int scalar = e.dictionary().addEntry("SEGY", "CoordinateScalar", DataType.Int);
		int sx = e.dictionary().addEntry("SEGY", "SourceX", DataType.Double);
		int elevationScalar = e.dictionary().addEntry("SEGY", "ElevationScalar", DataType.Int);
		int elevation = e.dictionary().addEntry("SEGY", "ReceiverElevation", DataType.Double);
		for (int t = 0; t < 3; t++)
		{
			EnsembleTrace trace = e.addTrace();
			trace.header().putInt(record, 7);
			// A scalar of -100 keeps coordinates in hundredths under the SEG-Y rule, so 1000.25 is
			// written as 100025 and divided back on reading.
			trace.header().putInt(scalar, -100);
			trace.header().putDouble(sx, 1000.25 + t);
			// An elevation scalar of -10 likewise keeps 123.4 as 1234.
			trace.header().putInt(elevationScalar, -10);
			trace.header().putDouble(elevation, 123.4);
			// The first sample is the trace number, so each trace can be told apart after reading.
			trace.data().insertArray(new float[] { t, -0.5f, 118.625f, 1e-3f }, 4);
			trace.data().setSampleInterval(2.0f);
		}
		return e;
	}

	String export(Ensemble e) throws Exception
	{
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.filePath = dir.resolve("shot.sgy").toString();
		exporter.sampleInterval = 2.0f;
		exporter.numSamples = 4;
		// Settings and text lines are filled in before prepareFile, and the ensemble is appended
		// after it.
		exporter.dictionary.addDefaultEntries();
		exporter.textHeader.add("TEST LINE");
		exporter.prepareFile();
		exporter.appendEnsemble(e, false);
		return exporter.filePath;
	}

	@Test
	void exportedFileReadsBackWithItsHeadersAndSamples() throws Exception
	{
		String path = export(shot());
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		String dictionaryPath = dir.resolve("d" + Segy_Dictionary.FILE_EXTENSION).toString();
		// setFileName stores the dictionary, so the second instance finds a valid file at that
		// path.
		dictionary.setFileName(dictionaryPath);
		Segy_Dictionary reread = new Segy_Dictionary();
		reread.setOpenFileName(dictionaryPath);
		assertTrue(reread.isFileNameValid());

		Segy segy = new Segy();
		segy.setFileName(path);
		assertTrue(segy.isFileOK());
		assertEquals(3, segy.traceCount());
		assertEquals(4, segy.samplesPerTrace());
		// The binary header keeps the interval in microseconds: 2.0 ms is 2000.
		assertEquals(2000, segy.sampleInterval);
		assertEquals(ByteOrder.BIG_ENDIAN, segy.binaryHeader().byteOrder);
		// Format code 1 is IBM floating point.
		assertEquals(1, segy.binaryHeader().dataFormat);
		// The text header is EBCDIC and each line starts with a card label, so TEST LINE becomes C
		// 1 TEST LINE.
		assertTrue(new String(segy.ebcdicBytes(), Charset.forName("IBM037")).startsWith("C 1 TEST LINE"));

		Ensemble e = new Ensemble();
		segy.setSegyDictionary(reread);
		// Of trace numbers 2, 0 and 9 only the first two exist in a three-trace file. The ensemble
		// keeps the requested order, so trace 0 here is file trace 2.
		segy.populateEnsemble(e, new long[] { 2, 0, 9 }, 3, true, true);
		assertEquals(2, e.traceCount(), "a trace number beyond the file is skipped");
		EnsembleTrace trace = e.trace(0);
		int sx = e.dictionary().getEntryIndex("SEGY", "SourceX");
		int record = e.dictionary().getEntryIndex("SEGY", "FieldRecord");
		assertEquals(1002.25, trace.header().getDouble(sx), 1e-9, "coordinate scalar applied both ways");
		int elevation = e.dictionary().getEntryIndex("SEGY", "ReceiverElevation");
		assertEquals(123.4, trace.header().getDouble(elevation), 1e-9, "elevation scalar, written after the elevations, applied both ways");
		assertEquals(7, trace.header().getInt(record));
		float[] s = new float[4];
		trace.data().copyToArray(s);
		// The first sample is 2 because this is file trace 2.
		assertArrayEquals(new float[] { 2, -0.5f, 118.625f, 1e-3f }, s, 1e-7f);
		assertEquals(2.0f, trace.data().getSampleInterval());
		assertEquals(2, trace.traceIndex);
		assertNotNull(trace.segyHeaderBytes);
	}

	@Test
	void ibmFloatsConvertBothWays()
	{
		// 100 is 0x64, or 0.64 hex times 16 squared, so the exponent byte is 64 + 2 = 0x42 and the
		// fraction 0x640000.
		assertEquals(0x42640000, Segy.floatToIbm(100.0f));
		// 118.625 is 0x76.A, or 0.76A hex times 16 squared: exponent 0x42, which becomes 0xC2 with
		// the sign bit, and fraction 0x76A000.
		assertEquals(0xC276A000, Segy.floatToIbm(-118.625f));
		assertEquals(-118.625f, Segy.ibmToFloat(0xC276A000));
		assertEquals(0.0f, Segy.ibmToFloat(Segy.floatToIbm(0.0f)));
		assertEquals(0.1f, Segy.ibmToFloat(Segy.floatToIbm(0.1f)), 1e-7f);
		// The preemptive timeout fails the case if converting negative infinity never returns.
		assertEquals(0xFFFFFFFF, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> Segy.floatToIbm(Float.NEGATIVE_INFINITY)));
	}

	@Test
	void littleEndianFileIsRecognisedAndShortFileRefused() throws Exception
	{
		File f = dir.resolve("le.sgy").toFile();
		// The buffer holds a 3600-byte file header, one 240-byte trace header and two 4-byte
		// samples. Offsets 3216, 3220 and 3224 are the sample interval, samples per trace and
		// format code, and format 5 is IEEE float.
		ByteBuffer b = ByteBuffer.allocate(3600 + 240 + 8).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort(3216, (short) 4000);
		b.putShort(3220, (short) 2);
		b.putShort(3224, (short) 5);
		// Samples start after the trace header, at 3600 + 240 = 3840.
		b.putFloat(3840, 1.5f);
		b.putFloat(3844, -3.0f);
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw"))
		{
			raf.write(b.array());
		}
		Segy segy = new Segy();
		segy.setFileName(f.getPath());
		assertTrue(segy.isFileOK());
		assertEquals(ByteOrder.LITTLE_ENDIAN, segy.binaryHeader().byteOrder);
		// 4000 microseconds read in little-endian order give 4.0 ms.
		assertEquals(4.0f, segy.sampleInterval());
		Ensemble e = new Ensemble();
		segy.populateEnsemble(e, 0, 1, false, true);
		float[] s = new float[2];
		e.trace(0).data().copyToArray(s);
		assertArrayEquals(new float[] { 1.5f, -3.0f }, s);

		try (RandomAccessFile raf = new RandomAccessFile(f, "rw"))
		{
			// At 1000 bytes the file is shorter than its 3600-byte headers, so it is refused and
			// reading throws.
			raf.setLength(1000);
		}
		segy.setFileName(f.getPath());
		assertFalse(segy.isFileOK());
		assertThrows(Exception.class, () -> segy.populateEnsemble(new Ensemble(), 0, 1, true, true));
	}

	@Test
	void headerFilterKeepsTracesInRangeAndCompressionKeepsShape() throws Exception
	{
		Segy segy = new Segy();
		segy.setFileName(export(shot()));
		String filtered = dir.resolve("f.sgy").toString();
		segy.outputHeaderFilteredVersion(filtered, 0, 2, 3);   // trace sequence numbers 2..3
		Segy kept = new Segy();
		kept.setFileName(filtered);
		// Two of the three traces fall in that range.
		assertEquals(2, kept.traceCount());

		String packed = dir.resolve("c.bin").toString();
		segy.outputWindowedCompression(packed, 2);
		CompressedSeismicFile c = new CompressedSeismicFile();
		c.setFileName(packed);
		assertEquals(4, c.samplesPerTrace());
		assertEquals(3, c.traceCount());
		assertEquals(2.0f, c.sampleInterval());
		float[] s = c.readTrace(2);
		// The compressed samples are approximate, so trace 2's values 2 and 118.625 are compared
		// with tolerances.
		assertEquals(2.0f, s[0], 0.02f);
		assertEquals(118.625f, s[2], 1.0f);
	}

	@Test
	void dictionaryValidityFollowsTheMappedHeaderWords()
	{
		Segy_Dictionary d = new Segy_Dictionary();
		assertFalse(d.isValidPreStack());
		assertFalse(d.isValidPostStack(true));
		d.addDefaultEntries();
		// Default entries supply every header word a prestack file needs.
		assertTrue(d.isValidPreStack());
		d.getEntry("SEGY", "GroupX").useDefault = true;
		assertFalse(d.isValidPreStack(), "a word replaced by its default does not count");
		d.removeEntry("SEGY", "Inline");
		assertFalse(d.isValidPostStack(false));
		assertTrue(d.isValidPostStack(true), "a stack file may be placed by its CDP position");
		Segy_Dictionary missing = new Segy_Dictionary();
		missing.setOpenFileName(dir.resolve("none.sgd").toString());
		assertFalse(missing.isFileNameValid());
	}
}
