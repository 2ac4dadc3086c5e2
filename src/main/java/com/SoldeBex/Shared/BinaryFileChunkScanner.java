/*
 * Reads a binary file as fixed-length rows, in chunks, into one reusable ByteBuffer. The
 * constructor opens the file, derives the row count from its length and sizes the buffer for
 * rowsPerChunk rows. Each hasMoreData call then fills the buffer's backing array with the next
 * chunk and advances rowsConsumed. reset rewinds for another pass and close releases the file.
 * Failures are recorded with ExceptionMonitor and rethrown.
 */
package com.SoldeBex.Shared;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class BinaryFileChunkScanner {

    public BinaryFileChunkScanner(String datFile, int pointsPerSweep) throws Exception {
        int[] monitors = GenericObjectListener.getMonitorArray();
        fileName = "";
        recordLength = 1;
        rowsPerChunk = 50000;
        rowsConsumed = 0;
        rowsInChunk = 0;
        try {
            fileName = datFile;
            file = new RandomAccessFile(fileName, "");
            fileLength = file.length();
            recordLength = pointsPerSweep;
            // Integer division drops any trailing partial row: a 1,000,005-byte file with 100-byte
            // rows gives 10,000 rows, and the last 5 bytes are never read.
            rowCount = (int) (fileLength / recordLength);

            // With 100-byte rows, 50,000 rows per chunk allocate one 5,000,000-byte buffer that
            // every read reuses. The product is an int, so recordLength times 50,000 must stay
            // below Integer.MAX_VALUE.
            chunkBytes = recordLength * rowsPerChunk;
            chunkBuffer = ByteBuffer.allocate(chunkBytes);

            // Sets the file position to the start and zeroes the consumed count before the first
            // read.
            reset();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
        if (monitors == null) {
            int count = ExceptionMonitor.getSecondaryCounter();
            count++;
            ExceptionMonitor.setCounter(count);
        }
    }

    /**
     * Reads do not move the buffer's position or limit, so only numberOfRowsInChunk times the row
     * length bytes are valid. Bytes after that still hold an earlier chunk.
     */
    public ByteBuffer buffer() {
        return chunkBuffer;
    }

    public int numberOfRowsInChunk() {
        return rowsInChunk;
    }

    public boolean hasMoreData() throws Exception {
        try {
            if (rowsConsumed >= rowCount) {
                return false;
            }

            int rowsRemaining = rowCount - rowsConsumed;

            // Every chunk is full size except the last: 120,000 rows give 50,000, 50,000 and then
            // 20,000 rows, and a fourth call returns false.
            rowsInChunk = rowsPerChunk;
            rowsInChunk = Math.min(rowsInChunk, rowsRemaining);

            int readSize = rowsInChunk * recordLength;

            // Reading into the backing array skips the buffer's own position, so each chunk's data
            // starts at index 0.
            file.read(chunkBuffer.array(), 0, readSize);
            rowsConsumed += rowsInChunk;
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Allows a second pass; rowsInChunk keeps its old value until the next hasMoreData call.
     */
    public void reset() throws Exception {
        try {
            file.seek(0);
            rowsConsumed = 0;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void close() throws Exception {
        try {
            file.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected String fileName;
    protected long fileLength;
    protected int recordLength;
    protected int rowCount;
    protected int rowsPerChunk;
    protected int chunkBytes;
    protected ByteBuffer chunkBuffer;
    protected RandomAccessFile file;

    /**
     * These are public and writable, so changes made outside shift where hasMoreData thinks the
     * file ends.
     */
    public int rowsConsumed;
    public int rowsInChunk;
}
