/*
 * Writes one text line per scanned trace row to a BufferedWriter, built with String.format from a
 * value in a chosen trace-table column plus fields picked by the include flags. The format strings
 * and lookup column names come from columnNames, which the static initializer builds once. Each
 * include flag that is set overwrites the line built by the flags before it, so when several are
 * set, only the last one in the order times, start index, duration, counts, range reaches the
 * writer. Column indexes for the extra fields are looked up on first use and kept in fields, so
 * later rows skip the name lookup.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;

public class TraceReportWriter extends TraceTableScanner {

    protected BufferedWriter writer;
    protected int columnIndex;
    protected boolean invalidateValue;
    protected boolean skipInvalid;
    protected boolean includeStartIndex;
    protected boolean includeDuration;
    protected boolean includeTimes;
    protected boolean includeCounts;
    protected boolean includeRange;
    /**
     * -9999 marks an index not yet looked up; any negative value triggers the lookup in
     * processRow.
     */
    protected int cachedIndexA = -9999;
    protected int cachedIndexB = -9999;
    /**
     * Shared table indexed by position: processRow uses some entries as format strings and others
     * as column names.
     */
    private static final String[] columnNames;

    static {
        // Eleven slots are pre-filled so that any slot the loop does not reach still holds a
        // non-null string.
        String[] list = new String[11]; java.util.Arrays.fill(list, "");
        int counter = 0;
        String data = "";
        int length = data.length();
        int chunkSize = 4;
        int index = -1;
        int keyShift = 17;
        boolean secondPart = false;
        // The loop runs only while data is non-empty. Each pass takes chunkSize characters after
        // index, transforms each character with keyShift combined with a per-position key chosen
        // by charIndex % 7, and interns the result into the next slot of list.
        while (!data.isEmpty()) {
            index++;
            String token = data.substring(index, index + chunkSize);
            char[] tokenChars = token.toCharArray();
            int tokenLength = tokenChars.length;
            for (int charIndex = 0; charIndex < tokenLength; ++charIndex) {
                int key;
                switch (charIndex % 7) {
                    case 0:
                        key = 59;
                        break;
                    case 1:
                        key = 6;
                        break;
                    case 2:
                        key = 25;
                        break;
                    case 3:
                        key = 26;
                        break;
                    case 4:
                        key = 48;
                        break;
                    case 5:
                        key = 18;
                        break;
                    default:
                        key = 105;
                        break;
                }
                tokenChars[charIndex] = (char) (tokenChars[charIndex] ^ (keyShift ^ key));
            }
            list[counter++] = new String(tokenChars).intern();
            index = index + chunkSize;
            // While characters remain, the character code at index gives the next chunk's length,
            // and index points at it, so the next pass's index++ steps past it.
            if (index < length) {
                chunkSize = data.charAt(index);
                continue;
            }
            // When the first block runs out, the loop switches once to the second block; when the
            // second runs out, it stops.
            if (secondPart) {
                break;
            }
            // the second block is decoded with its own shift
            data = "";
            length = data.length();
            chunkSize = 4;
            index = -1;
            keyShift = 13;
            secondPart = true;
        }
        columnNames = list;
    }

    /**
     * Exceptions from the column lookup are recorded with ExceptionMonitor but not rethrown, so
     * construction always completes, and columnIndex then keeps its default of 0.
     */
    public TraceReportWriter(ITraceTableScannerMonitor monitor, ITraceTable traceTable, BufferedWriter writer, String columnName, boolean invalidateValue, boolean skipInvalid,
            boolean offsetsTimes, boolean offsetsStartIndices, boolean offsetsDuration, boolean offsetsCounts, boolean offsetsRange) {
        try {
            includeTimes = offsetsTimes;
            includeStartIndex = offsetsStartIndices;
            includeDuration = offsetsDuration;
            includeCounts = offsetsCounts;
            includeRange = offsetsRange;
            this.invalidateValue = invalidateValue;
            this.skipInvalid = skipInvalid;
            this.monitor = monitor;
            this.writer = writer;
            columnIndex = traceTable.column_indexOfColumn(columnName);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void onComplete() throws Exception {
    }

    @Override
    public void processRow() throws Exception {
        try {
            float value = traceTable.getFloat(row, columnIndex);
            // For selected or live rows, invalidateValue replaces the value with -9999 and
            // skipInvalid drops the row outright; when both are set, the row is dropped.
            if (selected || live) {
                if (invalidateValue) {
                    value = -9999;
                }
                if (skipInvalid) {
                    return;
                }
            }
            // Negative values, including the -9999 marker, are dropped only when skipInvalid is
            // set; otherwise they are written as they are.
            if (value < 0 && skipInvalid) {
                return;
            }
            String line = "";
            if (includeTimes) {
                // Source and receiver coordinates are truncated to int and passed with the value
                // to the format in slot 10, five arguments in all.
                line = String.format(columnNames[(2 * 5)], (int) sourceX, (int) sourceY, (int) recX, (int) recY, value);
            }
            if (includeStartIndex) {
                try {
                    // Once found, both indexes stay cached for all later rows. A lookup exception
                    // passes through wrapException unchanged and is then recorded and rethrown by
                    // the outer handler.
                    if (cachedIndexA < 0) {
                        cachedIndexA = shotTable.column_indexOfColumn(columnNames[0]);
                    }
                    if (cachedIndexB < 0) {
                        cachedIndexB = traceTable.column_indexOfColumn(columnNames[7]);
                    }
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                int startIndex = shotTable.getInt(shotRow, cachedIndexA);
                int index = traceTable.getInt(row, cachedIndexB);
                line = String.format(columnNames[6], startIndex, index, value);
            }
            if (includeDuration) {
                try {
                    if (cachedIndexA < 0) {
                        cachedIndexA = shotTable.column_indexOfColumn(columnNames[9]);
                    }
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                int duration = shotTable.getInt(shotRow, cachedIndexA);
                line = String.format(columnNames[3], duration, point, value);
            }
            if (includeCounts) {
                try {
                    // offsetColumn, pointColumn, gainColumn and lineColumn are not declared here
                    // but on the superclass; each is looked up only while it is negative, so a
                    // value already set is used as is.
                    if (offsetColumn < 0) {
                        offsetColumn = shotTable.column_indexOfColumn(columnNames[4]);
                    }
                    if (pointColumn < 0) {
                        pointColumn = receiverTable.column_indexOfColumn(columnNames[8]);
                    }
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                int shotCounts = shotTable.getInt(shotRow, offsetColumn);
                int recCounts = receiverTable.getInt(receiverRow, pointColumn);
                line = String.format(columnNames[3], shotCounts, recCounts, value);
            }
            if (includeRange) {
                try {
                    if (gainColumn < 0) {
                        gainColumn = shotTable.column_indexOfColumn(columnNames[5]);
                    }
                    if (offsetColumn < 0) {
                        offsetColumn = shotTable.column_indexOfColumn(columnNames[8]);
                    }
                    if (lineColumn < 0) {
                        lineColumn = receiverTable.column_indexOfColumn(columnNames[1]);
                    }
                    if (pointColumn < 0) {
                        pointColumn = receiverTable.column_indexOfColumn(columnNames[8]);
                    }
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                int gain = shotTable.getInt(shotRow, gainColumn);
                int offset = shotTable.getInt(shotRow, offsetColumn);
                int lineNo = receiverTable.getInt(receiverRow, lineColumn);
                int pointNo = receiverTable.getInt(receiverRow, pointColumn);
                line = String.format(columnNames[2], gain, offset, lineNo, pointNo, value);
            }
            // newLine appends the platform line separator after each row's text.
            writer.write(line);
            writer.newLine();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Returns its argument unchanged, so rethrown exceptions keep their original type.
     */
    private static Exception wrapException(Exception objException) {
        return objException;
    }
}
