/*
 * Sorts seismic traces into square midpoint bins, writes each bin's compressed traces to its own
 * file in one directory, and later reloads those files one gather at a time into an Ensemble for
 * browsing. Writing follows a fixed order: prepare empties the directory and sets bin size and
 * search radius, append is called once per input ensemble and buffers accepted traces per bin,
 * spilling them to disk once enough pile up, and finishAppending writes what is left, rewrites
 * each file's header count and rescans the directory. Reading uses the gathers list built by scan,
 * which holds header-only entries; selectNearestCMP, next and prior reopen the chosen file with
 * its traces and track the position in currentIndex. Errors go to ExceptionMonitor; the write-side
 * methods also rethrow them, while the others return defaults.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class SparseCmpGatherManager
{
    /**
     * Folder that holds every bin file; getFileName builds all paths from it.
     */
    protected String            directory;
    protected double            binSize;
    protected double            searchRadius;
    /**
     * Inclusive offset range a trace must fall in to be kept by append.
     */
    public double               minOffset        = 0;
    public double               maxOffset        = 20000;
    /**
     * Block layout handed to every CompressedTrace; blockSize is recomputed from the first
     * accepted trace, while blockCount stays fixed.
     */
    protected int               blockSize        = 10;
    protected int               blockCount       = 10;
    protected int               traceLength      = 200;
    /**
     * Reset by prepare so the next accepted trace sets traceLength and blockSize again.
     */
    protected boolean           isFirstTrace     = true;
    protected ArrayList<CmpGather> gathers       = new ArrayList<CmpGather>();
    /**
     * Holds the gather most recently loaded with its traces, or null after a failed load or while
     * writing.
     */
    public CmpGather            currentGather    = null;
    public double               currentX;
    public double               currentY;
    public int                  currentIndex     = 0;

    /**
     * Scans at once, so gathers already on disk can be browsed without calling prepare.
     */
    public SparseCmpGatherManager(String directory)
    {
        try
        {
            this.directory = directory;
            scan();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Counts the gathers found by the last scan, or the bins created so far while appending.
     */
    public int size()
    {
        try
        {
            return gathers.size();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return 0;
    }

    /**
     * An out-of-range index is logged and yields 0 instead of throwing; getCmpY behaves the same.
     */
    public double getCmpX(int index)
    {
        try
        {
            CmpGather gather = gathers.get(index);
            return gather.cmpX;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return 0;
    }

    public double getCmpY(int index)
    {
        try
        {
            CmpGather gather = gathers.get(index);
            return gather.cmpY;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return 0;
    }

    public boolean valid()
    {
        return gathers.size() >= 1;
    }

    /**
     * Loads the gather whose bin centre is closest to (x, y), fills the ensemble with its traces
     * and returns true; it returns false when no gathers exist or loading fails.
     */
    public boolean selectNearestCMP(double x, double y, Ensemble ensemble)
    {
        try
        {
            ensemble.clearTraces(false);
            currentGather = null;
            if (gathers.size() < 1)
                return false;

            // Squared distances are compared, which keeps the same ordering as true distances
            // without a square root; the strict less-than keeps the first of several equally close
            // gathers.
            double smin  = 1.0e40;
            CmpGather sel = null;
            currentIndex  = 0;

            for (int i = 0; i < gathers.size(); i++)
            {
                CmpGather gather = gathers.get(i);
                double dist = (gather.cmpX - x)*(gather.cmpX - x) + (gather.cmpY - y)*(gather.cmpY - y);
                if (dist < smin)
                {
                    smin = dist;
                    sel  = gather ;
                    currentIndex = i;
                }
            }

            // The list entry holds only header fields, so the file is reopened with readTraces
            // true to get the traces.
            String filename = getFileName(sel.binX, sel.binY);
            currentGather   = new CmpGather(filename, true);
            currentGather.extractEnsemble(ensemble);
            currentX = currentGather.cmpX;
            currentY = currentGather.cmpY;
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            currentGather = null;
            return false;
        }
    }

    /**
     * Steps to the following gather and wraps round: with 3 gathers, index 2 moves to 0.
     */
    public void next(Ensemble ensemble)
    {
        try
        {
            ensemble.clearTraces(false);
            currentGather = null;
            if (gathers.size() < 1)
                return;

            currentIndex++;
            if (currentIndex >= gathers.size())
                currentIndex = 0;

            CmpGather sel = gathers.get(currentIndex);
            String filename = getFileName(sel.binX, sel.binY);
            currentGather   = new CmpGather(filename, true);
            currentGather.extractEnsemble(ensemble);
            currentX = currentGather.cmpX;
            currentY = currentGather.cmpY;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            currentGather = null;
        }
    }

    /**
     * Steps back with wrap-round: with 3 gathers, index 0 moves to 2.
     */
    public void prior(Ensemble ensemble)
    {
        try
        {
            ensemble.clearTraces(false);
            currentGather = null;
            if (gathers.size() < 1)
                return;

            currentIndex--;
            if (currentIndex < 0)
                currentIndex = gathers.size()-1;

            CmpGather sel = gathers.get(currentIndex);
            String filename = getFileName(sel.binX, sel.binY);
            currentGather   = new CmpGather(filename, true);
            currentGather.extractEnsemble(ensemble);
            currentX = currentGather.cmpX;
            currentY = currentGather.cmpY;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            currentGather = null;
        }
    }

    /**
     * Rebuilds the gather list from the directory by reading only each file's header.
     */
    public void scan()
    {
        try
        {
            gathers.clear();
            File folder = new File(directory);
            // File.listFiles returns null when the directory does not exist, so the loop throws
            // and the error is logged, leaving the list empty.
            File[] listOfFiles = folder.listFiles();

            for (int i = 0; i < listOfFiles.length; i++)
            {
                String filename = listOfFiles[i].getAbsolutePath();
                if (listOfFiles[i].isFile() && filename.endsWith(strings[6]))
                {
                    CmpGather gather = new CmpGather(filename, false);
                    // Files that fail to load, for example because of a wrong magic or version
                    // number, are deleted from disk rather than skipped.
                    if (gather.loaded)
                        gathers.add(gather);
                    else
                        listOfFiles[i].delete();
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns null if formatting fails, which later makes the file open fail inside the caller's
     * own try block.
     */
    protected String getFileName(int binx, int biny)
    {
        try
        {
            return String.format(strings[2], directory, binx, biny);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Deletes every plain file in the directory, not only bin files, so it must run before any
     * append; subfolders are left alone.
     */
    public void prepare(double binSize, double searchRadius)
    {
        try
        {
            gathers.clear();
            currentGather = null;
            isFirstTrace = true;
            File folder = new File(directory);
            File[] listOfFiles = folder.listFiles();
            for (int i = 0; i < listOfFiles.length; i++)
            {
                if (!listOfFiles[i].isFile())
                    continue;
                listOfFiles[i].delete();
            }

            this.binSize = binSize;
            this.searchRadius = searchRadius;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns the gather for the bin that contains (cmpx, cmpy), creating and listing it if it is
     * new.
     */
    protected CmpGather addCMP(double cmpx, double cmpy) throws Exception
    {
        try
        {
            // Rounds to the nearest bin index: with binSize 25, x = 137 gives floor(5.98) = 5 and
            // x = 140 gives floor(6.1) = 6; x = -30 gives floor(-0.7) = -1.
            int binx = (int)Math.floor(0.5 + (cmpx / binSize));
            int biny = (int)Math.floor(0.5 + (cmpy / binSize));

            CmpGather gather = null;
            // Linear search over all bins, so each call costs time proportional to the number of
            // bins created so far.
            for(CmpGather cmpGather: gathers)
            {
                if (cmpGather.binX == binx && cmpGather.binY == biny)
                {
                    gather = cmpGather;
                    break;
                }
            }

            if (gather == null)
            {
                gather = new CmpGather();
                gather.binX = binx;
                gather.binY = biny;
                // The CMP stored is the bin centre, not the trace's own position: bin 5 at size 25
                // gives 125.
                gather.cmpX = gather.binX*binSize;
                gather.cmpY = gather.binY*binSize;
                gathers.add(gather);
            }
            return gather;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw(e);
        }
    }

    /**
     * Must follow the last append; after it the list again holds header-only entries read from
     * disk.
     */
    public void finishAppending() throws Exception
    {
        try
        {
            currentGather = null;
            // Writes all buffered traces regardless of the 20000 threshold, then the loop below
            // rewrites each header with the final count.
            flush(true);
            for(CmpGather gather: gathers)
                gather.finishAppending();

            scan();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw(e);
        }
    }

    /**
     * Gets or creates the bin of each trace, buffers the trace in compressed form if it passes the
     * distance and offset tests, then may spill buffers to disk.
     */
    public void append(Ensemble ensemble) throws Exception
    {
        try
        {
            // Runs before the header indexes are looked up and before any trace header is read.
            Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            int channelIndex    = dictionary.getEntryIndex(strings[0], strings[8]);
            int traceNumIndex   = ensemble.dictionary().getEntryIndex(strings[1], strings[4]);
            int offsetIndex     = ensemble.dictionary().getEntryIndex(strings[7], strings[5]);
            int xIndex          = ensemble.dictionary().getEntryIndex(strings[3], strings[11]);
            int yIndex          = ensemble.dictionary().getEntryIndex(strings[3], strings[9]);
            int timeIndex       = ensemble.dictionary().getEntryIndex(strings[3], strings[10]);
            float[] data        = new float[10];

            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace trace  = ensemble.trace(i);
                double offset        = trace.header().getDouble(offsetIndex);
                double x             = trace.header().getDouble(xIndex);
                double y             = trace.header().getDouble(yIndex);
                // The bin is created even when the trace is rejected below; such bins keep a count
                // of 0, and finishAppending writes no file for them.
                CmpGather gather     = addCMP(x, y);
                double dx            = gather.cmpX - x;
                double dy            = gather.cmpY - y;
                // Keeps traces closer than searchRadius to the bin centre; with binSize 25 a point
                // can be up to about 17.7 from its centre, so a smaller radius drops bin corners.
                if (Math.sqrt(dx*dx+dy*dy) < searchRadius && offset >= minOffset && offset <= maxOffset)
                {
                    FloatArrayWrapper wrapper = trace.data();
                    if (wrapper.length() <= 0)
                        continue;

                    // Only the first accepted trace sets the block layout, so every trace written
                    // after prepare shares the same blockSize.
                    if (isFirstTrace)
                    {
                        isFirstTrace = false;
                        traceLength  = wrapper.length();
                        // Rounds up so the blocks cover the trace: 1001 samples with 10 blocks
                        // gives 101, and 101 × 10 = 1010 ≥ 1001.
                        blockSize    = 1+traceLength/blockCount;
                    }

                    // The scratch array is reused and only reallocated when a trace has a
                    // different sample count.
                    if (data.length != wrapper.length())
                        data = new float[wrapper.length()];

                    wrapper.copyToArray(data);
                    int channel         = trace.header().getInt(channelIndex);
                    int traceNumber     = trace.header().getInt(traceNumIndex);
                    long time           = trace.header().getLong(timeIndex);
                    CompressedTrace ctrace = new CompressedTrace(channel, traceNumber, time, wrapper.getFirstSampleCoord_Initial(), wrapper.getSampleInterval(), blockSize, blockCount, data);
                    gather.traces.add(ctrace);
                }
            }
            // Checked once per ensemble, so the buffer can grow past 20000 traces by up to one
            // ensemble's worth before spilling.
            flush(false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw(e);
        }
    }

    /**
     * With flushAll false, returns early while fewer than 20000 traces are buffered across all
     * bins.
     */
    public void flush(boolean flushAll) throws Exception
    {
        try
        {
            if (!flushAll)
            {
                // Only flush if we have at least 20K traces
                int traceCount = 0;
                for(CmpGather gather: gathers)
                    traceCount += gather.traces.size();
                if (traceCount < 20000)
                    return;
            }
            for(CmpGather gather: gathers)
            {
                gather.flush();
                // Rewrites the header right after the traces are appended, so each file's count
                // matches its records between spills.
                gather.finishAppending();
            }

            System.gc();
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            System.gc();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw(e);
        }
    }

    /**
     * One bin: its file holds an int magic, int version, int trace count, double CMP-X, double
     * CMP-Y, int bin-X and int bin-Y, 36 bytes in all, followed by CompressedTrace records; the
     * traces list buffers records not yet written or, when loaded, the records read.
     */
    public class CmpGather
    {
        public double cmpX, cmpY;
        /**
         * traceCount is the number of records already on disk, not the size of the traces list.
         */
        public int binX, binY, traceCount;
        public ArrayList<CompressedTrace> traces;
        public boolean loaded;

        /**
         * Builds an empty in-memory bin for appending; the caller sets the bin and CMP fields.
         */
        public CmpGather()
        {
            traceCount = 0;
            traces = new ArrayList<CompressedTrace>();
            loaded = true;
        }

        /**
         * Reads a bin file's header and, if readTraces is true, its records; loaded is true only
         * if the whole read completes.
         */
        public CmpGather(String filename, boolean readTraces)
        {
            traceCount = 0;
            traces = new ArrayList<CompressedTrace>();
            loaded = true;
            try
            {
                loaded = false;
                RandomAccessFile file = new RandomAccessFile(filename, gatherStrings[2]);
                // A wrong magic or version closes the file and returns with loaded still false.
                int magic = file.readInt(); // 838383
                if (magic != 838383)
                {
                    file.close();
                    return;
                }
                int version = file.readInt(); // 1000
                if (version != 1000)
                {
                    file.close();
                    return;
                }
                traceCount = file.readInt();    // Trace Count
                cmpX       = file.readDouble(); // CMP-X
                cmpY       = file.readDouble(); // CMP-Y
                binX       = file.readInt();    // Bin-X
                binY       = file.readInt();    // Bin-Y
                if (readTraces)
                {
                    System.out.println(String.format(gatherStrings[1], binX, binY, traceCount));
                    // A file with fewer records than its header count prints a message for each
                    // missing index and ends up with fewer traces than traceCount.
                    for (int i = 0; i < traceCount; i++)
                    {
                        long pos = file.getFilePointer();
                        long maxPos = file.length();
                        if (pos >= maxPos)
                        {
                            System.out.println(String.format(gatherStrings[10], i, traceCount));
                            continue;
                        }
                        CompressedTrace trace = new CompressedTrace(file);
                        traces.add(trace);
                    }
                }
                file.close();
                loaded = true;
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
                loaded = false;
            }

        }

        /**
         * Replaces the ensemble's traces with this gather's traces, writing trace number, channel
         * and start time into header entries added to its dictionary, then the samples, first
         * sample coordinate and sample interval.
         */
        public void extractEnsemble(Ensemble ensemble)
        {
            try
            {
                ensemble.clearTraces(false);
                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                int traceNumIndex   = dictionary.addEntry(gatherStrings[6], gatherStrings[3], DataType.Int);
                int channelIndex    = ensemble.dictionary().addEntry(gatherStrings[8], gatherStrings[9], DataType.Int);
                int timeIndex       = ensemble.dictionary().addEntry(gatherStrings[8], gatherStrings[0], DataType.Long);
                float[] data        = new float[10];

                for (CompressedTrace ctrace : traces)
                {
                    EnsembleTrace trace = ensemble.addTrace();
                    trace.header().putInt (traceNumIndex, ctrace.traceNumber);
                    trace.header().putInt (channelIndex, ctrace.channel);
                    trace.header().putLong(timeIndex, ctrace.startTime);

                    // The buffer takes the length of the compressed sample array and is
                    // reallocated only when that length changes between traces.
                    if (ctrace.compressedData.length != data.length)
                        data = new float[ctrace.compressedData.length];
                    ctrace.getData(data);

                    trace.data().insertArray(data, data.length);
                    trace.data().setFirstSampleCoord(ctrace.startOffset);
                    trace.data().setSampleInterval(ctrace.sampleInterval);
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Writes the 36-byte header at the start of the file with the current count; since opening
         * a RandomAccessFile does not truncate, the trace records after it are kept.
         */
        public void finishAppending()
        {
            try
            {
                int magic   = 838383;
                int version = 1000;
                String filename = getFileName(binX, binY);
                // A bin that never got a trace has its file removed, if there is one, and nothing
                // written.
                if (traceCount < 1)
                {
                    if (Tools_FileSystem.exists_file(filename))
                        Tools_FileSystem.deleteFile(filename);
                    return;
                }
                RandomAccessFile file = new RandomAccessFile(filename, gatherStrings[5]);
                file.writeInt(magic);    // 838383
                file.writeInt(version);  // 1000
                file.writeInt(traceCount);
                file.writeDouble(cmpX);
                file.writeDouble(cmpY);
                file.writeInt(binX);
                file.writeInt(binY);
                file.close();
                System.out.println(String.format(gatherStrings[4], binX, binY, traceCount, traces.size()));
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Appends the buffered traces to the end of the bin file, first creating a header-only
         * file if none exists, then empties the buffer.
         */
        public void flush()
        {
            try
            {
                if (traces.size() < 1)
                    return;

                int magic   = 838383;
                int version = 1000;
                String filename = getFileName(binX, binY);
                if (!Tools_FileSystem.exists_file(filename))
                {
                    RandomAccessFile file = new RandomAccessFile(filename, gatherStrings[5]);
                    file.writeInt(magic);    // 838383
                    file.writeInt(version);  // 1000
                    // On first creation this writes the count before the new traces are added, so
                    // the header is stale until finishAppending rewrites it.
                    file.writeInt(traceCount);
                    file.writeDouble(cmpX);
                    file.writeDouble(cmpY);
                    file.writeInt(binX);
                    file.writeInt(binY);
                    file.close();
                }
                File tfile = new File(filename);
                RandomAccessFile writer = new RandomAccessFile(filename, gatherStrings[5]);
                writer.seek(tfile.length());
                for (CompressedTrace trace : traces)
                    trace.write(writer);
                writer.close();
                // Counts what is now on disk; the header is not updated here.
                traceCount += traces.size();

                System.out.println(String.format(gatherStrings[7], binX, binY, traceCount, traces.size()));
                // Clearing releases the buffered traces, which also resets the manager's
                // 20000-trace total.
                traces.clear();
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }

    // String table of the manager, decoded once at class load
    private static final String[] strings;
    static
    {
        String[] s = new String[12];
		java.util.Arrays.fill(s, "");
        int[] key = {51, 75, 39, 21, 126, 83, 53};
        int count = 0;
        String code = "";
        int codeLength = ""
                .length();
        int chunkLength = 4;
        int charIndex = -1;
        int mask = 126;
        boolean secondPart = false;
        while (!code.isEmpty())
        {
            charIndex++;
            char[] chars = code.substring(charIndex, charIndex + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char)(chars[i] ^ (mask ^ key[i % 7]));
            s[count++] = new String(chars).intern();
            charIndex += chunkLength;
            if (charIndex < codeLength)
            {
                chunkLength = code.charAt(charIndex);
                continue;
            }
            if (secondPart)
                break;
            secondPart = true;
            code = "";
            codeLength = "".length();
            chunkLength = 10;
            charIndex = -1;
            mask = 63;
        }
        strings = s;
    }

    // String table of CmpGather, decoded once at class load
    private static final String[] gatherStrings;
    static
    {
        String[] s = new String[11];
		java.util.Arrays.fill(s, "");
        int[] key = {111, 71, 51, 51, 74, 75, 21};
        int count = 0;
        String code = "";
        int codeLength = ""
                .length();
        int chunkLength = 10;
        int charIndex = -1;
        int mask = 33;
        boolean secondPart = false;
        while (!code.isEmpty())
        {
            charIndex++;
            char[] chars = code.substring(charIndex, charIndex + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char)(chars[i] ^ (mask ^ key[i % 7]));
            s[count++] = new String(chars).intern();
            charIndex += chunkLength;
            if (charIndex < codeLength)
            {
                chunkLength = code.charAt(charIndex);
                continue;
            }
            if (secondPart)
                break;
            secondPart = true;
            code = "";
            codeLength = "".length();
            chunkLength = 10;
            charIndex = -1;
            mask = 110;
        }
        gatherStrings = s;
    }
}
