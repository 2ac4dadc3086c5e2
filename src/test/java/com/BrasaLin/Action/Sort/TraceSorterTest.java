/*
 * Tests the trace sorter in two places. One is the sorted run, which orders buffered trace headers
 * by inline and then crossline before writing them. The other is a sort cancelled before it builds
 * any runs. The first test sets the sorter's record size and buffer by hand and reads the byte
 * layout back through the TraceHeader offsets. The second registers a stub seismic source with the
 * singleton project and sets a temporary project path, then takes both back out in a finally
 * block.
 */
package com.BrasaLin.Action.Sort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Data.Sort.TraceHeader;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class TraceSorterTest {

    @Test
    void aSortedRunHoldsItsRecordsInInlineThenCrosslineOrder() {
        TraceSorter sorter = new TraceSorter("CDP", null);
        sorter.maxSamples = 2;
        // Each record is 40 bytes of header plus two bytes per sample, 44 bytes here, and the
        // buffer holds four records, 176 bytes.
        sorter.recordSize = 40 + 2 * sorter.maxSamples;
        sorter.buffer = ByteBuffer.allocate(4 * sorter.recordSize);
        int[][] keys = { { 7, 2 }, { 3, 9 }, { 7, 1 }, { 3, 4 } };
        for (int i = 0; i < keys.length; i++) {
            TraceHeader header = new TraceHeader(sorter.maxSamples);
            header.inline = keys[i][0];
            header.crossline = keys[i][1];
            // The key keeps each header's input position, so after sorting it shows where each
            // record came from.
            header.key = i;
            sorter.records.add(header);
        }

        // the run file's open mode is a hidden string here: the run is sorted into the buffer before it is written
        sorter.new SortedRun("run", 1, keys.length);

        int[][] expected = { { 3, 4 }, { 3, 9 }, { 7, 1 }, { 7, 2 } };
        // Sorting by inline then crossline puts input 3 (3, 4) first, then input 1 (3, 9), input 2
        // (7, 1) and input 0 (7, 2); hence these keys.
        long[] traces = { 3, 1, 2, 0 };
        for (int i = 0; i < expected.length; i++) {
            // Record i starts at i times the record size, and each field is read at its
            // TraceHeader offset inside that record.
            assertEquals(expected[i][0], sorter.buffer.getInt(i * sorter.recordSize + TraceHeader.INLINE_OFFSET));
            assertEquals(expected[i][1], sorter.buffer.getInt(i * sorter.recordSize + TraceHeader.CROSSLINE_OFFSET));
            assertEquals(traces[i], sorter.buffer.getLong(i * sorter.recordSize + TraceHeader.KEY_OFFSET));
        }
    }

    @Test
    void aSortCancelledBeforeItsRunsAreBuiltEndsAndRemovesItsWorkFolder() throws Exception {
        RefractionContext context = RefractionContext.getInstance();
        String previousPath = context.projectPath();
        RefractionContext.Entry entry = new RefractionContext.Entry();
        entry.source = (ISeismicFile) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISeismicFile.class },
                (proxy, method, args) -> method.getName().equals("samplesPerTrace") ? 500 : null);
        IProgressMonitor monitor = (IProgressMonitor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IProgressMonitor.class }, (proxy, method, args) -> null);
        try {
            context.setProjectPath(Files.createTempDirectory("sort").toString());
            context.entries().add(entry);
            TraceSorter sorter = new TraceSorter("CDP", null);
            // Cancelled before run2 is called, the sort must still return true and delete the work
            // folder it set up.
            sorter.cancelled = true;
            assertTrue(sorter.run2(monitor));
            assertFalse(new File(sorter.workDir).exists());
        } finally {
            context.entries().remove(entry);
            context.setProjectPath(previousPath);
        }
    }
}
