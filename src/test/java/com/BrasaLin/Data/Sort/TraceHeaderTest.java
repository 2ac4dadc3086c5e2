/*
 * Checks TraceHeader's packed record. writeTo and readFrom at a given buffer offset must
 * round-trip every field and the samples, and a record without samples must read back with null
 * samples. It also checks that InlineCrosslineComparator orders headers by inline, then crossline.
 */
package com.BrasaLin.Data.Sort;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Sorted trace files: the packed trace records and their order. */
class TraceHeaderTest {

	static TraceHeader header(int inline, int crossline) {
		TraceHeader h = new TraceHeader(3);
		h.inline = inline;
		h.crossline = crossline;
		return h;
	}

	@Test
	void recordsKeepTheirFieldsAndSamples() {
		TraceHeader h = header(12, 34);
		h.key = 123456789012L;
		h.sampleCount = 3;
		h.sampleInterval = 2.0f;
		h.scale = 0.5f;
		h.samples = new short[] {-7, 0, 32000};
		ByteBuffer buffer = ByteBuffer.allocate(100);
		// The record is written at offset 10 and read from the same offset, so it need not start
		// at the buffer's beginning.
		h.writeTo(buffer, 10);
		// A header built with 0 still reads back all three samples.
		TraceHeader read = new TraceHeader(0);
		read.readFrom(buffer, 10);
		assertEquals(12, read.inline);
		assertEquals(34, read.crossline);
		assertEquals(123456789012L, read.key);
		assertEquals(2.0f, read.sampleInterval);
		assertEquals(0.5f, read.scale);
		// The samples cover a negative value, zero and a value near the top of the short range.
		assertArrayEquals(new short[] {-7, 0, 32000}, read.samples);

		TraceHeader empty = header(1, 1);
		empty.sampleCount = 0;
		empty.writeTo(buffer, 0);
		read.readFrom(buffer, 0);
		// A zero sample count reads back as null samples, not as an empty array.
		assertNull(read.samples);
	}

	@Test
	void sortsByInlineThenCrossline() {
		List<TraceHeader> list = new ArrayList<>(Arrays.asList(header(2, 1), header(1, 5), header(1, 3)));
		// The headers (2,1), (1,5) and (1,3) sort to (1,3), (1,5) and (2,1).
		list.sort(new TraceHeader.InlineCrosslineComparator());
		assertEquals(List.of(1, 1, 2), list.stream().map(h -> h.inline).toList());
		assertEquals(List.of(3, 5, 1), list.stream().map(h -> h.crossline).toList());
	}
}
