/*
 * Writes text log files, opening a new one whenever the rows' quality value changes. For each row
 * it writes an integer pair from the shot table, followed by a rounded amplitude or a fixed line
 * or both. openLogFile looks up the session entry for the quality value, builds the file name from
 * the entry's path and writes a header that includes the current date. Consecutive repeats of the
 * same pair are written only once per file. onComplete closes the last writer, which flushes its
 * buffered output.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceFileWriter extends TraceTableScanner {

    private static final String[] labels;

    // Decodes the label table; the strings come in two groups with different seeds.
    static
    {
        String[] decoded = new String[17]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u001f';
        int position = -1;
        outer:
        while (!source.isEmpty())
        {
            int seed = 117;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int key;
                    switch (index % 7)
                    {
                        case 0:
                            key = 27;
                            break;
                        case 1:
                            key = 125;
                            break;
                        case 2:
                            key = 4;
                            break;
                        case 3:
                            key = 62;
                            break;
                        case 4:
                            key = 71;
                            break;
                        case 5:
                            key = 62;
                            break;
                        default:
                            key = 56;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (stage == 0)
                {
                    if (position >= sourceLength)
                    {
                        break outer;
                    }
                    chunkLength = source.charAt(position);
                }
                else
                {
                    if (position < sourceLength)
                    {
                        chunkLength = source.charAt(position);
                        continue outer;
                    }
                    source = "";
                    sourceLength = "".length();
                    chunkLength = '\t';
                    position = -1;
                }
                seed = 104;
                position++;
                chunk = source.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        labels = decoded;
    }

    public TraceFileWriter() throws Exception
    {
        // The pair format receives two Integer arguments and the single format one, matching how
        // processRow uses them.
        this.pairFormat = labels[15];
        this.singleFormat = labels[10];
        this.fallbackLine = labels[13];
    }

    @Override
    public void onComplete() throws Exception
    {
        try
        {
            // The writer is null when no file was opened or opening failed.
            if (this.writer != null)
            {
                this.writer.close();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void processRow() throws Exception
    {
        boolean bCompact = TraceTableScanner.isQuiet();
        try
        {
            try
            {
                // The flag is set before the lookups, so if one of them throws, the columns are
                // not looked up again on later rows.
                if (this.columnsResolved == false)
                {
                    this.columnsResolved = true;
                    this.timeColumnIndex = this.shotTable.column_indexOfColumn(labels[5]);
                    this.depthColumnIndex = this.shotTable.column_indexOfColumn(labels[6]);
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }
            // Rows with a negative quality are skipped entirely and do not switch files either.
            if (this.quality < 0)
            {
                return;
            }
            int iTime = 0;
            int iOffset = 0;
            try
            {
                // lastSampleIndex starts at -9999, so the first row with a usable quality always
                // opens a file. A quality seen again after a different one opens the same file
                // name again, and FileWriter without an append flag replaces the existing file, so
                // that file starts over.
                if (this.lastSampleIndex == this.quality)
                {
                }
                else
                {
                    try
                    {
                        if (this.writer != null)
                        {
                            this.writer.close();
                        }
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                    openLogFile();
                }
                // The writer is null when the session has no entry for this quality or opening
                // failed; such rows write nothing, and opening is not tried again until quality
                // changes.
                if (this.writer != null)
                {
                    iTime = this.shotTable.getInt(this.shotRow, this.timeColumnIndex);
                    iOffset = this.shotTable.getInt(this.shotRow, this.depthColumnIndex);
                    try
                    {
                        // Both remembered values are reset to -999 on each open, so every new file
                        // starts with a pair line unless the pair is exactly (-999, -999).
                        if ((iTime == this.lastFirstValue) && (iOffset == this.lastSecondValue))
                        {
                        }
                        else
                        {
                            try
                            {
                                this.lastFirstValue = iTime;
                                this.lastSecondValue = iOffset;
                                this.writer.write(String.format(this.pairFormat, new Object[] {Integer.valueOf(this.lastFirstValue), Integer.valueOf(this.lastSecondValue)}));
                                this.writer.newLine();
                            }
                            catch (Exception ex)
                            {
                                throw ex;
                            }
                        }
                        try
                        {
                            // Adding 0.5 before truncating rounds half up for positive amplitudes:
                            // 12.4 becomes 12 and 12.5 becomes 13. In compact mode the row ends
                            // here; otherwise the fallback line follows as well. Rows with an
                            // amplitude of 0 or less get only the fallback line.
                            if (this.amplitude > 0)
                            {
                                try
                                {
                                    this.writer.write(String.format(this.singleFormat, new Object[] {Integer.valueOf((int)(0.5F + this.amplitude))}));
                                    this.writer.newLine();
                                    if (bCompact)
                                    {
                                        return;
                                    }
                                }
                                catch (Exception ex)
                                {
                                    throw ex;
                                }
                            }
                            this.writer.write(this.fallbackLine);
                            this.writer.newLine();
                        }
                        catch (Exception ex)
                        {
                            throw ex;
                        }
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Quality value of the currently open file; -9999 means none yet.
     */
    protected int lastSampleIndex = -9999;
    protected boolean columnsResolved = false;
    protected int timeColumnIndex;
    protected int depthColumnIndex;
    protected BufferedWriter writer;
    /**
     * Last integer pair written to the current file, used to skip repeats.
     */
    protected int lastFirstValue = -999;
    protected int lastSecondValue = -999;

    /**
     * Starts a file for the current quality. Errors are recorded and leave writer null instead of
     * propagating, so processing continues and rows of this quality are skipped.
     */
    protected void openLogFile()
    {
        try
        {
            this.lastFirstValue = -999; this.lastSecondValue = -999;
            this.writer = null;
            // Recorded before the lookup, so a missing entry is not looked up again for every
            // following row of the same quality.
            this.lastSampleIndex = this.quality;
            this.traceInfo = this.session.getEntry(this.lastSampleIndex);
            if (this.traceInfo == null)
            {
            }
            else
            {
                Date now = new Date();
                String info = now.toString();

                // The file name is the entry's path with a fixed label appended.
                String sFilename = this.traceInfo.path + labels[9];

                // The writer is stored before the header is written; if a header write throws, the
                // catch below drops it and rows of this quality are skipped.
                this.writer = new BufferedWriter(new FileWriter(sFilename));

                this.writer.write(labels[11]);
                this.writer.newLine();

                this.writer.write(labels[3]);
                this.writer.newLine();
                // This header line ends with the current time in Date.toString form, recording
                // when the file was opened.
                this.writer.write(labels[7] + info);
                this.writer.newLine();
                this.writer.write("");
                this.writer.newLine();
                this.writer.write(labels[12]);
                this.writer.newLine();
                this.writer.write(labels[8]);
                this.writer.newLine();
                this.writer.write("");
                this.writer.newLine();
                this.writer.write("");
                this.writer.newLine();
                this.writer.write(labels[16]);
                this.writer.newLine();
                this.writer.write(labels[2]);
                this.writer.newLine();
                this.writer.write(labels[14]);
                this.writer.newLine();
                this.writer.write("");
                this.writer.newLine();
                this.writer.write(labels[0]);
                this.writer.newLine();
                this.writer.write(labels[4]);
                this.writer.newLine();
                this.writer.write("");
                this.writer.newLine();
                this.writer.write(labels[1]);
                this.writer.newLine();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            this.writer = null;
        }
    }

    public int intValue;
    public float floatValue;
    public boolean flagEnabled;
    protected String pairFormat;
    protected String singleFormat;
    protected String fallbackLine;
    protected String sourceName;
    protected RefractionContext.Entry traceInfo;

    {
        this.intValue = -9999;
        this.floatValue = -9999;
        this.flagEnabled = false;
        this.traceInfo = null;
    }
}
