package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;
import com.BrasaLin.Math.CoordinateTransform;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SegyImportAction2 extends BaseAction
{

    protected String                inputDirectory           = "";
    protected String                projectName              = "";
    protected String                outputDirectory          = "";
    protected String                tracePath                = "";

    /* Action parameters */
    protected ArrayList<String>     fileNames                = null;

    protected ArrayList<Segy>       segyFiles                = new ArrayList<Segy>();
    protected String                gridType                 = "";
    protected String                description              = "";
    protected long                  totalTraceCount          = 0;
    protected long                  tracesWritten            = 0;

    protected Segy_Dictionary       segyDictionary           = new Segy_Dictionary();
    public Segy_Dictionary          presetSegyDictionary     = null;

    protected Grid3D_Conversion     gridConversion           = new Grid3D_Conversion();

    protected Table_Abstract        inlineTable              = new Table_Memory();
    protected TableParser           inlineParser;
    protected Table_Abstract        crosslineTable           = new Table_Memory();
    protected TableParser           crosslineParser;
    protected Table_Abstract        fileTable                = new Table_Memory();
    protected int                   fileIndexColumn;
    protected int                   fileNameColumn;
    protected int                   filePathColumn;

    protected TraceTable_Huge       traceTable;

    protected long                  appendedTraceCount       = 0;

    /* Some useful parameters we keep track of */
    protected int                   maxHeaderValue           = Integer.MIN_VALUE;
    protected int                   minHeaderValue           = Integer.MAX_VALUE;

    /* File sequence number; incremented for each imported file */
    protected int                   fileSequenceNumber       = 999;
    protected long                  sequenceDefault          = 999;

    double                          binSpacing               = 20.0;
    protected ProjectCreator        projectCreator           = null;

    /**
     * Coordinate transform fitted from the scanned traces
     */
    protected CoordinateTransform   coordinateTransform      = new CoordinateTransform();

    public SegyImportAction2(){
        super();
        title = strings7[29];
        chunkSize = 1024;
    }

    @Override
    protected void onLoaded()
    {
    }

    /**
     * setupTables -- prepare the on-disk tables to use. They are prepared here, and saved later in run2
     * 
     */
    protected boolean setupTables()
    {
        try {
            // Prepare table where we save a list of files in this project
            fileTable.setName(strings7[97]);
            fileIndexColumn = fileTable.column_append(strings7[16], DataType.Int);
            fileNameColumn = fileTable.column_append(strings7[12], DataType.Text);
            filePathColumn = fileTable.column_append(strings7[96], DataType.Text);

            tracePath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings7[70]);

            // Set up crossline table
            crosslineTable.setName(strings7[43]);
            crosslineParser = new TableParser(crosslineTable);

            inlineTable.setName(strings7[71]);
            inlineParser = new TableParser(inlineTable);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    /**
     * checkReady -- Checks to make sure that we have what we need to run.
     * 
     */
    protected boolean checkReady()
    {
        return true;
    }

    /**
     * readGridSize -- Reads the grid type from the parameter list and sets the bin size from it.
     * 
     * @return True if conversion succeeded
     */
    protected boolean readGridSize()
    {
        try {

            // parse the grid size parameter
            if (!parameters.string_exists(strings7[68]))
            {
                failureReason = strings7[56];
                failed = true;
                return false;
            }

            try {
                gridType = parameters.string_get(strings7[30]);
                if (!gridType.equalsIgnoreCase(strings7[69])) {
                    gridType = strings7[63];
                }
            } catch (Exception e) {
                throw e;
            }

            double gridSize = Pecos.gridSize(gridType);

            gridConversion.setBinSize(gridSize, gridSize);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    /**
     * readSegyFiles -- reads the SEG-Y files from the parameter list
     * 
     * @return True if successful; also checks whether files are valid
     */
    protected boolean readSegyFiles()
    {
        try {
            if (!parameters.stringList_exists(strings7[38]))
            {
                failureReason = strings7[45];
                failed = true;
                return false;
            }

            // Note all of the files we want to import from the parameters
            fileNames = parameters.stringList_get(strings7[97]);

            // Test to make sure all the files can be imported
            for (String fileName : fileNames)
            {
                Segy segyFile = new Segy();
                segyFile.setFileName(fileName);
                if (segyFile.isFileOK())
                {
                    segyFile.setSegyDictionary(segyDictionary);
                    segyFiles.add(segyFile);
                    totalTraceCount += segyFile.traceCount();
                }
            }
            if (totalTraceCount < 1)
            {
                // No traces in any of the files
                failureReason = strings7[90];
                failed = true;
                return false;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    /**
     * readOutputPath -- reads only the name of the directory in which the Pecos project will be saved. Actual creation
     * of this folder is done later (so that it can be deleted if the job is cancelled)
     * 
     * @return True if successful
     */
    protected boolean readOutputPath()
    {
        try {
            if (!parameters.string_exists(strings7[5]))
            {
                failureReason = strings7[13];
                failed = true;
                return false;
            }

            // Get the parent directory
            inputDirectory = parameters.string_get(strings7[36]);
            if (!Tools_FileSystem.exists_path(inputDirectory))
            {
                failureReason = strings7[26];
                failed = true;
                return false;
            }

            // The project directory must not exist yet
            outputDirectory = inputDirectory + "" + projectName;
            if (Tools_FileSystem.exists_path(outputDirectory)) {
                failureReason = strings7[39];
                failed = true;
                return false;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    /**
     * readSegyDictionary -- Loads the Pecos SEG-Y data dictionary from disk
     * 
     * @return True if successful.
     */
    protected boolean readSegyDictionary()
    {
        try {
            // If the user has set a preset dictionary, do not
            // try to read one!
            if (presetSegyDictionary != null) {
                segyDictionary = presetSegyDictionary;
                return true;
            }

            if (!parameters.string_exists(strings7[76]))
            {
                failureReason = strings7[59];
                failed = true;
                return false;
            }

            String dictionaryFileName = parameters.string_get(strings7[60]);

            segyDictionary.setOpenFileName(dictionaryFileName);
            if (!segyDictionary.isFileNameValid()) {
                failureReason = strings7[84];
                failed = true;
                return false;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    /**
     * readProjectName -- reads the project name from the parameter list.
     * 
     * @return True if successful
     */
    protected boolean readProjectName()
    {
        try {
            if (!parameters.string_exists(strings7[93]))
            {
                failureReason = strings7[66];
                failed = true;
                return false;
            }
            projectName = parameters.string_get(strings7[40]);
            if (projectName.length() <= 1) {
                failureReason = strings7[95];
                failed = true;
                return false;
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    /**
     * run2
     * 
     * @return True if the import succeeded
     */
    @Override
    public boolean run2(IProgressMonitor progressMonitor)
    {
        try {
            String databaseDriver = strings7[41];
            SharedApplicationData.singleton().setDatabaseDriver(databaseDriver);

            if (!readGridSize()) {
                // Failure
                return false;
            }

            if (!checkReady()) {
                // Failure
                return false;
            }

            if (!readSegyDictionary()) {
                // Failure
                return false;
            }
            if (!readSegyFiles()) {
                return false;
            }

            if (!readProjectName()) {
                return false;
            }

            if (!readOutputPath()) {
                return false;
            }

            // Create the project directory
            outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(inputDirectory, projectName);
            if (!setupTables()) {
                // Failure
                return false;
            }

            /* Go through the files once, figure out the bounding box */
            for (Segy segyFile : segyFiles)
            {
                if (!cancelled) {
                    scanSegyFile(segyFile, progressMonitor);
                }
            }

            /* Calculate the coordinate transform parameters */
            coordinateTransform.solve();

            /* Now read them for real -- the new merged import */
            for (Segy segyFile : segyFiles)
            {
                if (!cancelled) {
                    importSegyFile(segyFile, progressMonitor);
                }
            }

            traceTable.finishedAppending(null);

            if (cancelled) {
                // We stopped the job
                // Delete its file(s)
                Tools_FileSystem.deletePathIfExists(outputDirectory);
                failureReason = strings7[33];
                failed = true;
                return false;
            }

            // Drop the reference so it can be garbage collected.
            traceTable = null;

            progressMonitor.setMessage_Level1(strings7[11]);
            // Open a wrapper on the finished trace table
            new TraceTable_Huge_Wrapper(tracePath);

            progressMonitor.setMessage_Level1(strings7[92]);

            // Create the data and database directories
            final String dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings7[46]);
            final String databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(dataDirectory, strings7[14]);

            // Also save the file table to disk
            fileTable.saveToPath(outputDirectory);

            // Open access to the database
            final String databasePath = (databaseDirectory + strings7[81]);
            final JdbcDatabase2 database = JdbcSupport.createDefaultAccess(false, databasePath);

            long timer = System.currentTimeMillis();

            database.writeTable(inlineTable);
            database.writeTableRows(inlineTable, 0);
            database.writeTable(crosslineTable);
            database.writeTableRows(crosslineTable, 0);
            database.writeTable(fileTable);
            database.writeTableRows(fileTable, 0);

            long timer2 = System.currentTimeMillis();
            System.out.println(strings7[31] + Long.toString((timer2 - timer)));

            // Set the column types of the database tables and run the statements built on them
            final String inlineName = strings7[71];
            final String flagColumn = strings7[49];
            database.ensureColumn(inlineName, flagColumn, DataType.Bool);
            final String inlineFlagSql = String.format(strings7[79], flagColumn);
            database.executeUpdate(inlineFlagSql);

            final String lineTableName = strings7[3];
            database.ensureColumn(lineTableName, flagColumn, DataType.Bool);
            final String lineTableFlagSql = String.format(strings7[99], flagColumn);
            database.executeUpdate(lineTableFlagSql);

            database.ensureColumn(inlineName, strings7[73], DataType.Double);
            database.executeUpdate(String.format(strings7[22], strings7[88], strings7[85]));

            database.ensureColumn(inlineName, strings7[35], DataType.Double);
            database.executeUpdate(String.format(strings7[34], strings7[80], strings7[1]));

            database.ensureColumn(inlineName, strings7[15], DataType.Double);
            database.executeUpdate(String.format(strings7[34], strings7[86], strings7[65]));

            final String crosslineName = strings7[43];
            database.ensureColumn(crosslineName, strings7[88], DataType.Double);
            database.executeUpdate(String.format(strings7[10], strings7[88], strings7[6]));

            database.ensureColumn(crosslineName, strings7[80], DataType.Double);
            database.executeUpdate(String.format(strings7[61], strings7[80], strings7[1]));

            database.ensureColumn(crosslineName, strings7[86], DataType.Double);
            database.executeUpdate(String.format(strings7[61], strings7[86], strings7[65]));

            /* Point the SEG-Y dictionary at its file in the project */
            final String headerFileName = outputDirectory + strings7[77] + Segy_Dictionary.FILE_EXTENSION;
            segyDictionary.setFileName(headerFileName);

            // Save the grid to disk
            final String gridPath = outputDirectory + strings7[48];
            gridConversion.save(gridPath);

            /* Save the parameter tree to disk */
            ParameterTree importParameterTree = new ParameterTree();
            Date now = new Date();
            String nowString = now.toString();
            importParameterTree.string_put(strings7[98], databaseDriver);
            importParameterTree.string_put(strings7[30], gridType);
            importParameterTree.string_put(strings7[58], description);
            importParameterTree.bool_put(strings7[52], true);
            importParameterTree.bool_put(strings7[53], true);
            importParameterTree.bool_put(strings7[67], true);
            importParameterTree.int_put(strings7[2], inlineTable.row_count());
            importParameterTree.int_put(strings7[54], crosslineTable.row_count());
            importParameterTree.long_put(strings7[0], appendedTraceCount);
            importParameterTree.string_put(strings7[21], strings7[64]);
            importParameterTree.string_put(strings7[60], headerFileName);
            importParameterTree.string_put(strings7[87], nowString);
            importParameterTree.string_put(strings7[83], nowString);
            importParameterTree.string_put(strings7[44], nowString);
            importParameterTree.int_put(strings7[17], maxHeaderValue);
            importParameterTree.int_put(strings7[24], minHeaderValue);

            final String parameterPath = outputDirectory + strings7[4];
            importParameterTree.save(parameterPath);

            // Save the parser conflicts to disk
            final String inlineParserFile = outputDirectory + strings7[91];
            inlineParser.saveConflicts(inlineParserFile);
            final String crosslineParserFile = outputDirectory + strings7[32];
            crosslineParser.saveConflicts(crosslineParserFile);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    private static final String[] strings7;
    static
    {
        String[] strings = new String[100];
        java.util.Arrays.fill(strings, "");
        int stringsCount = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\n';
        int position = -1;
        if (data.isEmpty()) strings7 = strings; else
        outer: while (true) {
            int key = 113;
            position++;
            String segment = data.substring(position, position + segmentLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] chars = segment.toCharArray();
                int charCount = chars.length;
                int currentKey = key;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String decoded = new String(chars).intern();
                        switch (mode) {
                        case 0:
                            strings[stringsCount++] = decoded;
                            if ((position += segmentLength) < dataLength) {
                                segmentLength = data.charAt(position);
                                break;
                            }
                            strings7 = strings;
                            break outer;
                        default:
                            strings[stringsCount++] = decoded;
                            if ((position += segmentLength) < dataLength) {
                                segmentLength = data.charAt(position);
                                continue outer;
                            }
                            // Switch to the second block of strings
                            data = "";
                            dataLength = "".length();
                            segmentLength = '\n';
                            position = -1;
                            break;
                        }
                        key = 73;
                        position++;
                        segment = data.substring(position, position + segmentLength);
                        nextMode = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 93;
                        break;
                    default:
                        mask = 44;
                        break;
                    }
                    chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Tracks the minimum and maximum of a header value over the traces of the ensemble
     * 
     * @param ensemble
     */
    protected void updateHeaderRange(Ensemble ensemble)
    {
        try {
            if (!ensemble.dictionary().containsEntry(strings7[28], strings7[82])) {
                // This ensemble doesn't have the key we need
                return;
            }

            final int headerIndex = ensemble.dictionary().getEntryIndex(strings7[75], strings7[7]);
            for (int i = 0; i < ensemble.traceCount(); ++i)
            {
                int headerValue = ensemble.trace(i).header().getInt(headerIndex);
                maxHeaderValue = Math.max(maxHeaderValue, headerValue);
                minHeaderValue = Math.min(minHeaderValue, headerValue);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * 
     * @param ensembleNumber
     * @param ensemble
     */
    protected void writeEnsemble(long ensembleNumber, Ensemble ensemble)
    {
        try {

            updateHeaderRange(ensemble);

            Tools_Ensemble.setHeaderValue(ensemble, strings7[75], strings7[37], 0, (int) 0, 0);

            // Add the sequence number
            Tools_Ensemble.setHeaderValue(ensemble, strings7[75], strings7[42], 0, fileSequenceNumber, 0);
            Tools_Ensemble.setHeaderLong(ensemble, strings7[75], strings7[94], 0, ensembleNumber, 1L);

            Tools_Ensemble.setHeaderValue(ensemble, strings7[75], strings7[78], 0, 0, 0);

            inlineParser.handleEnsemble(ensemble);
            crosslineParser.handleEnsemble(ensemble);

            // If the dictionary lacks the entry, set a default value
            if (!segyDictionary.hasEntry(strings7[75], strings7[62])) {
                Tools_Ensemble.setHeaderValue(ensemble, strings7[75], strings7[47], 0, -9999, 0);
            }

            if (!ensemble.dictionary().containsEntry(strings7[75], strings7[47]))
            {
                Tools_Ensemble.setHeaderValue(ensemble, strings7[75], strings7[47], 0, -9999, 0);
            }

            Tools_Ensemble.setHeaderValue(ensemble, strings7[75], strings7[27], 0, -9999, 0);

            Tools_Ensemble.setHeaderValue(ensemble, strings7[75], strings7[23], 0, -9999, 0);

            Tools_Ensemble.setHeaderValue(ensemble, strings7[75], strings7[20], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings7[75], strings7[8], 0, -9999, 0);

            Tools_Ensemble.setHeaderValue(ensemble, strings7[75], strings7[50], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings7[75], strings7[72], 0, -9999, 0);

            Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);

            /* Create the trace table if it is not open and append the ensemble */
            if (traceTable == null) {
                traceTable = new TraceTable_Huge(tracePath, strings7[75], ensemble, 6);
            }

            long traceCountAppended = traceTable.appendEnsemble(ensemble);
            appendedTraceCount += traceCountAppended;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * 
     * @param segyFile
     * @param progressMonitor
     */
    protected void importSegyFile(final Segy segyFile, final IProgressMonitor progressMonitor)
    {
        try {
            if (cancelled) {
                return;
            }

            /* Convert file path to UNIX format */
            String imageFileName = Tools_FileSystem.convertToUnixFileName(segyFile.fileName());

            // Add an entry to our file table
            File imageFilePath = new File(imageFileName);
            fileSequenceNumber++;
            int fileRow = fileTable.row_increment();
            fileTable.putInt(fileRow, fileIndexColumn, fileSequenceNumber);
            fileTable.putString(fileRow, fileNameColumn, imageFilePath.getName());
            fileTable.putString(fileRow, filePathColumn, imageFilePath.getParent());

            Ensemble ensemble = new Ensemble();

            // Prepare the ensemble dictionary for SEG-Y files
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());

            // Add an integer entry to the ensemble dictionary
            ensemble.dictionary().addEntry(strings7[75], strings7[16], DataType.Int);

            // Read the traces in chunks
            long oldTraceIndex = 0;
            int traceChunkSize = 2000;

            int traceBufferLength = segyFile.bytesPerTrace() * traceChunkSize;

            ByteBuffer target = ByteBuffer_Shared.buffer(0, traceBufferLength);

            // If we're reading the little-endian file on a big-endian machine,
            // we have to give preference to the file, not the machine.
            target.order(segyFile.binaryHeader().byteOrder);

            RandomAccessFile readFile = new RandomAccessFile(segyFile.fileName(), "");

            while (!(oldTraceIndex >= segyFile.traceCount()))
            {
                if (cancelled) {
                    // Break the loop at the trace level
                    break;
                }

                // Don't try to read more traces than we need to
                long newTraceIndex = oldTraceIndex + traceChunkSize - 1;
                newTraceIndex = (Math.min(newTraceIndex, segyFile.traceCount() - 1));

                long longRemainingTraces = newTraceIndex - oldTraceIndex + 1;
                int remainingTraces = -1;
                if (longRemainingTraces <= Integer.MAX_VALUE) {
                    remainingTraces = (int) longRemainingTraces;
                } else {
                    throw new Exception(strings7[51]);
                }

                ensemble.clearTraces(false);

                if (remainingTraces >= 1)
                {
                    /* We have at least one more trace to go, so read it in (traces start after the 3600 byte file header) */
                    long filePosition = 3600L + oldTraceIndex * segyFile.bytesPerTrace();
                    readFile.seek(filePosition);
                    int bytesToRead = remainingTraces * segyFile.bytesPerTrace();
                    readFile.read(target.array(), 0, bytesToRead);

                    for (int i = 0; i < remainingTraces; ++i)
                    {
                        EnsembleTrace trace = ensemble.addTrace();
                        int bytePosition = i * segyFile.bytesPerTrace();

                        // Fill in the pecos seismic header (so the user can view it directly)
                        segyDictionary.fillTraceHeader(target, bytePosition, trace.header());
                    }

                    int xIndex = ensemble.dictionary().getEntryIndex(strings7[43], strings7[1]);
                    int yIndex = ensemble.dictionary().getEntryIndex(strings7[43], strings7[65]);

                    // Add a column for the bin number; the positions are moved to the bin center
                    final int binColumn = ensemble.dictionary().addEntry(strings7[43], strings7[9],
                            DataType.Int);

                    for (int i = 0; i < ensemble.traceCount(); ++i)
                    {
                        EnsembleTrace trace = ensemble.trace(i);
                        double x = trace.header().getDouble(xIndex);
                        double y = trace.header().getDouble(yIndex);

                        coordinateTransform.transform(x, y);

                        // Compute the bin number and then snap the position to the line
                        int binNumberInt = (int) (0.5 + (coordinateTransform.distance / binSpacing));
                        double snippedX = binNumberInt * binSpacing;
                        // Scale this value of snippedX/sqrt( 1 + m^2 )
                        double mSquared = coordinateTransform.slope * coordinateTransform.slope;
                        double denominator = Math.sqrt(1 + mSquared);
                        snippedX = snippedX / denominator;

                        // Now get snippedY from the line
                        double snippedY = snippedX * coordinateTransform.slope + coordinateTransform.intercept;

                        trace.header().putInt(binColumn, binNumberInt);

                        // Override the old values with the 'snapped' versions
                        trace.header().putDouble(xIndex, snippedX);
                        trace.header().putDouble(yIndex, snippedY);
                    }

                    int outputXIndex = ensemble.dictionary().getEntryIndex(strings7[71], strings7[1]);
                    int outputYIndex = ensemble.dictionary().getEntryIndex(strings7[71], strings7[65]);

                    for (int i = 0; i < ensemble.traceCount(); ++i)
                    {
                        EnsembleTrace trace = ensemble.trace(i);
                        double inputX = trace.header().getDouble(outputXIndex);
                        double inputY = trace.header().getDouble(outputYIndex);

                        coordinateTransform.transform(inputX, inputY);

                        // Store the transformed coordinates
                        trace.header().putDouble(outputXIndex, coordinateTransform.transformedX);
                        trace.header().putDouble(outputYIndex, coordinateTransform.transformedY);
                    }

                    writeEnsemble(oldTraceIndex, ensemble);
                }

                // Update trace count, regardless of whether or not we write it
                tracesWritten += ensemble.traceCount();

                // Progress
                String progressMessage = String.format(strings7[55], tracesWritten, inlineTable.row_count(),
                        crosslineTable.row_count());
                progressMonitor.setMessage_Level1(progressMessage);
                progressMessage = String.format(strings7[57], inlineParser.totalConflicts(),
                        crosslineParser.totalConflicts());
                progressMonitor.setMessage_Level2(progressMessage);

                progressMonitor.setPercentDone(100.0 * tracesWritten / totalTraceCount);

                oldTraceIndex += traceChunkSize;
            }

            readFile.close();

            System.out.println(String.format(strings7[89], tracesWritten, inlineTable.row_count(),
                    crosslineTable.row_count()));
            System.gc();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Reads the traces of the file and adds their coordinates to the coordinate transform.
     * 
     * @param segyFile
     * @param progressMonitor
     */
    protected void scanSegyFile(final Segy segyFile, final IProgressMonitor progressMonitor)
    {
    
        try {
            if (cancelled) {
                return;
            }

            final String imageFileName = Tools_FileSystem.convertToUnixFileName(segyFile.fileName());

            new File(imageFileName);

            final Ensemble ensemble = new Ensemble();

            // Prepare the ensemble dictionary for SEG-Y files
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());

            // Read the traces in chunks
            long oldTraceIndex = 0;
            int traceChunkSize = 2000;

            int traceBufferLength = segyFile.bytesPerTrace() * traceChunkSize;

            ByteBuffer target = ByteBuffer_Shared.buffer(0, traceBufferLength);

            // If we're reading the little-endian file on a big-endian machine,
            // we have to give preference to the file, not the machine.
            target.order(segyFile.binaryHeader().byteOrder);

            RandomAccessFile readFile = new RandomAccessFile(segyFile.fileName(), "");

            while (!(oldTraceIndex >= segyFile.traceCount()))
            {
                if (cancelled) {
                    // Break the loop at the trace level
                    break;
                }

                // Don't try to read more traces than we need to
                long newTraceIndex = oldTraceIndex + traceChunkSize - 1;
                newTraceIndex = (Math.min(newTraceIndex, segyFile.traceCount() - 1));

                long longRemainingTraces = newTraceIndex - oldTraceIndex + 1;
                int remainingTraces = -1;
                if (longRemainingTraces <= Integer.MAX_VALUE) {
                    remainingTraces = (int) longRemainingTraces;
                } else {
                    throw new Exception(strings7[18]);
                }

                ensemble.clearTraces(false);

                if (remainingTraces >= 1)
                {
                    /* We have at least one more trace to go, so read it in (traces start after the 3600 byte file header) */
                    long filePosition = 3600L + oldTraceIndex * segyFile.bytesPerTrace();
                    readFile.seek(filePosition);
                    int bytesToRead = remainingTraces * segyFile.bytesPerTrace();
                    readFile.read(target.array(), 0, bytesToRead);

                    for (int i = 0; i < remainingTraces; ++i)
                    {
                        EnsembleTrace trace = ensemble.addTrace();
                        int bytePosition = i * segyFile.bytesPerTrace();

                        // Fill in the pecos seismic header (so the user can view it directly)
                        segyDictionary.fillTraceHeader(target, bytePosition, trace.header());
                    }

                    // Feed the trace coordinates to the coordinate transform
                    if (ensemble.traceCount() >= 1)
                    {
                        int xIndex = ensemble.dictionary().getEntryIndex(strings7[74], strings7[25]);
                        int yIndex = ensemble.dictionary().getEntryIndex(strings7[71], strings7[19]);

                        for (int i = 0; i < ensemble.traceCount(); ++i)
                        {
                            EnsembleTrace trace = ensemble.trace(i);
                            double x = trace.header().getDouble(xIndex);
                            double y = trace.header().getDouble(yIndex);

                            coordinateTransform.addPoint(x, y);
                        }
                    }
                }

                oldTraceIndex += traceChunkSize;
            }

            readFile.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

}
