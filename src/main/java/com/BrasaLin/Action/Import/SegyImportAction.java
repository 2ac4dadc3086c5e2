package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.EmbeddedPanelDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/** Action to import one or more segy files into a refraction project.
 *  Optionally, the Action can be invoked in append mode to append the
 *  imported data to the existing traces for a project. */
public class SegyImportAction extends BaseAction
{
  /** If true, no header table record is added for the imported files,
   *  trace numbers continue from the existing trace table and the
   *  traces are also written to the compressed data file. */
  public boolean appendMode = false;
  
  protected Table_Abstract shotTable;
  protected Table_Abstract receiverTable;      // Tables used to track shot and receiver locations.
  protected TableParser shotParser;
  protected TableParser receiverParser;        // Table parsers used to validate shot and receiver locations.
  protected TraceTable_Huge_Wrapper traceTableWrapper;
  protected TraceTable_Huge outputTraceTable;  // Trace table to save traces to.
  protected String projectDirectory;           // Directory of the project.
  protected ArrayList<String> segyFileNames;
  protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
  
  protected Table_Abstract headerTable;        // Table containing the collection of imported headers.
  protected Table_Abstract fileListTable;      // Table contining list of files imported.
  protected int headerNameColumn = -1;         // Colums in the header table.
  protected int headerFileColumn = -1;
  protected int headerPathColumn = -1;
  protected int fileTableNameColumn = -1;      // Columns in the file table.
  protected int fileTablePathColumn = -1;
  protected int sequenceNumber;                // Header table sequence number.
  
  protected Segy_Dictionary segyDictionary = new Segy_Dictionary(); // A SEGY dictionary that decodes the headers.
  protected Grid3D_Conversion gridConversion;                       // Used to compute inline/xline from x/y.
  protected long totalTraceCount = 0;          // Total number of traces that will eventually be imported.
  protected long tracesWritten = 0;            // Total number of traces read from the segy files.
  protected long appendedTraceCount = 0;       // Total traces added to the trace table.
  protected int maxTraceValue = Integer.MIN_VALUE;
  protected int minTraceValue = Integer.MAX_VALUE;
  
  protected float traceSamples[];      // Buffer containing trace read from disk.
  protected float interpolatedSamples[];       // Buffer containing trace ready for NSMC compression.
  protected int inputSampleCount;              // Number of samples in the original SEGY data.
  protected float inputSampleInterval;         // Sample interval of the original SEGY data.
  protected int sampleCount;                   // Number of samples after resampling.
  protected float sampleInterval;              // Sample interval after resampling.
  protected float traceDuration;               // Maximum trace duration (sample-count * sample-interval).
  protected int bufferLength;                         // Initial length of the trace sample buffer.
  protected int paddedSampleCount;             // Number of samples in the padded NSMC data (multiple of block size).
  protected int blockSize = 10;                // NSMC buffer block size. Default is 10.
  protected int blockCount;                    // Number of blocks that will result from the given block size.
  protected int blockHeaderSize;               // Byte length of each NSMC block.
  protected int bytesPerTrace;                 // Nsmc header + compressed data trace length.
  protected long traceOffset; // The offset to add to the trace number when importing again.
  
  protected RmsWorker amplitudeWorker = new RmsWorker();
  protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
  
  private static final String[] STRINGS;
  
  // Decodes the string table used by this action.
  static
  {
    String[] decoded = new String[89];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char partLength = '\u0006';
    int position = -1;
    if (data.isEmpty()) STRINGS = decoded; else
    outer: while (true)
    {
      int key = 14;
      position++;
      String part = data.substring(position, position + partLength);
      int stage = -1;
      while (true)
      {
        int currentStage = stage;
        char[] chars = part.toCharArray();
        int charCount = chars.length;
        int currentKey = key;
        int charIndex = 0;
        while (true)
        {
          if (charCount <= charIndex)
          {
            String value = new String(chars).intern();
            switch (currentStage)
            {
              case 0:
                decoded[count++] = value;
                if ((position += partLength) < dataLength)
                {
                  partLength = data.charAt(position);
                  break;
                }
                STRINGS = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += partLength) < dataLength)
                {
                  partLength = data.charAt(position);
                  continue outer;
                }
                data = "";
                dataLength = "".length();
                partLength = '\r';
                position = -1;
                break;
            }
            key = 39;
            position++;
            part = data.substring(position, position + partLength);
            stage = 0;
            break;
          }
          char original = chars[charIndex];
          int mask;
          switch (charIndex % 7)
          {
            case 0: mask = 45; break;
            case 1: mask = 105; break;
            case 2: mask = 6; break;
            case 3: mask = 125; break;
            case 4: mask = 18; break;
            case 5: mask = 36; break;
            default: mask = 81; break;
          }
          chars[charIndex] = (char)(original ^ (currentKey ^ mask));
          charIndex++;
        }
      }
    }
  }
  
  public SegyImportAction()
  {
    complete = true;
    title = STRINGS[4];
    stopRequested = false;
    chunkSize = 512;
    valid = true;
    showTimer = false;
  }
  
  @Override
  public boolean run2(IProgressMonitor progressMonitor)
  {
    try
    {
      if (!validateInput()) return false;
      else if (!loadInputFiles()) return false;
      try { appendMode = RefractionContext.getInstance().getParameters().bool_get(STRINGS[75], false); } catch (Exception e) { throw e; }
      if (appendMode) traceOffset = RefractionContext.getInstance().getTraceTableWrapper().traceTable().rowCount();
      
      // Set up the shot, receiver, header, file and trace tables of the project.
      RefractionContext context = RefractionContext.getInstance();
      projectDirectory = context.projectPath();
      if (!initTables()) return false;
      
      try
      {
        for (Segy segy : this.segyFiles)
        {
          try
          {
            if (!cancelled) importSegy(segy, progressMonitor);
          }
          catch (Exception E2) { throw E2; }
        }
      }
      catch (Exception E1) { throw E1; }
      outputTraceTable.finishedAppending(null);
      RefractionContext.getInstance().refresh();
      RefractionContext.getInstance().getTraceTableWrapper().recreateIndexers();
      
      if (cancelled)
      {
        this.failureReason = STRINGS[51];
        this.failed = true;
        return false;
      }
      
      // Save the working tables to the project path.
      headerTable.saveToPath(RefractionContext.getInstance().projectPath());
      fileListTable.saveToPath(RefractionContext.getInstance().projectPath());
      fixMissingValues(shotTable);
      fixMissingValues(receiverTable);
      writeTableStatistics();
      saveProjectParameters();
      RefractionContext.getInstance().setDirty(false);
      
      context.saveProject();
      if (context.isRotated())
      {
        context.resetGrid();
        RotatedGrid rotatedGrid = new RotatedGrid();
        rotatedGrid.setRotation(context.getGrid3DConversion().rotation);
        rotatedGrid.setSpacing(context.getGrid3DConversion().inlineBinSize());
        rotatedGrid.setOrigin(context.getGrid3DConversion().originX(), context.getGrid3DConversion().originY());
        context.setCoordinateFrame(rotatedGrid);
      }
      new EmbeddedPanelDialog(false, true);
      return true;
    }
    catch (Exception e) { ExceptionMonitor.add(e); return false; }
  }

  protected boolean initTables()
  {
    try
    {
      String projectPath = RefractionContext.getInstance().projectPath() + "";
      try
      {
        headerTable = Table_Memory.readTable(projectPath, STRINGS[17]);
        if (headerTable == null) throw new Exception(STRINGS[68]);
      }
      catch (Exception e) { throw e; }
      
      // Get the column indices for the columns we will be populating.
      sequenceNumber = 999 + headerTable.row_count();
      headerNameColumn = headerTable.column_indexOfColumn(STRINGS[0]);
      headerFileColumn = headerTable.column_indexOfColumn(STRINGS[22]);
      headerPathColumn = headerTable.column_indexOfColumn(STRINGS[70]);
      if (headerNameColumn < 0 || headerFileColumn < 0 || headerPathColumn < 0)
        throw new Exception(STRINGS[23]);
      
      // Make sure that the importer file table exists before trying to read it.
      String segyFileTableName = STRINGS[40];
      String segyFileTablePath = RefractionContext.getInstance().projectPath() + "" + segyFileTableName;
      try { if (!Tools_FileSystem.exists_file(segyFileTablePath)) throw new Exception(STRINGS[44]); }
      catch (Exception e) { throw e; }
      
      // Update the SEGY file table with the imported file names.
      fileListTable = Table_Memory.readTable(projectPath, STRINGS[49]);
      fileTableNameColumn = fileListTable.column_indexOfColumn(STRINGS[63]);
      fileTablePathColumn = fileListTable.column_indexOfColumn(STRINGS[82]);
      
      shotTable = RefractionContext.getInstance().shotTable();
      receiverTable = RefractionContext.getInstance().receiverTable();
      shotParser = new TableParser(shotTable, false);
      receiverParser = new TableParser(receiverTable, false);
      
      // Read the stored max and min trace values from the project parameters.
      String fileName = RefractionContext.getInstance().projectPath() + STRINGS[47];
      ParameterTree parameters = new ParameterTree();
      parameters.read(fileName);
      maxTraceValue = parameters.int_get(STRINGS[81], maxTraceValue);
      minTraceValue = parameters.int_get(STRINGS[56], minTraceValue);
      
      gridConversion = RefractionContext.getInstance().getGrid3DConversion();
      String outputPath = RefractionContext.getInstance().projectPath() + STRINGS[64];
      outputTraceTable = new TraceTable_Huge(outputPath, STRINGS[42]);
      outputTraceTable.createAppender();
      outputTraceTable.seekToEnd();
      return true;
    }
    catch (Exception e) { ExceptionMonitor.add(e); failureReason = e.getMessage(); failed = true; return false; }
  }
  
  protected boolean loadInputFiles()
  {
    try
    {
      if (!this.parameters.stringList_exists(STRINGS[17]))
      {
        failureReason = STRINGS[24];
        failed = true;
        return false;
      }
      segyFileNames = this.parameters.stringList_get(STRINGS[17]);
      
      segyFiles.clear();
      if (segyFileNames.size() < 1)
      {
        failureReason = STRINGS[33];
        failed = true;
        return false;
      }
      for (String segyFileName : segyFileNames)
      {
        // Extract the short file name, ignoring a trailing separator,
        // and skip files that are already listed in the segy file table.
        boolean foundSegyFile = false;
        int finalSlash = segyFileName.lastIndexOf("");
        String shortSegyName = segyFileName.substring(finalSlash + 1, segyFileName.length());
        if (shortSegyName.length() < 1)
        {
          String strippedName = segyFileName.substring(0, segyFileName.length() - 1);
          finalSlash = segyFileName.lastIndexOf("");
          shortSegyName = strippedName.substring(finalSlash, strippedName.length());
        }
        
        String path = RefractionContext.getInstance().projectPath() + "";
        String segyFileTableName = STRINGS[49];
        Table_Abstract segyFileTable = Table_Memory.readTable(path, segyFileTableName);
        int tableNameColumn = segyFileTable.column_indexOfColumn(STRINGS[63]);
        for (int i=0; i<segyFileTable.row_count(); i++)
        {
          String tableFileName = segyFileTable.getString(i, tableNameColumn);
          if (!tableFileName.equalsIgnoreCase(shortSegyName)) continue;
          foundSegyFile = true;
        }
        
        Segy newSegy = new Segy();
        try
        {
          newSegy.setFileName(segyFileName);
          if (newSegy.isFileOK() && !foundSegyFile)
          {
            newSegy.setSegyDictionary(segyDictionary);
            segyFiles.add(newSegy);
            totalTraceCount += newSegy.traceCount();
          }
        }
        catch (Exception e1) { throw e1; }
      }
      if (segyFiles.size() < 1)
      {
        failureReason = STRINGS[16];
        failed = true;
        return false;
      }
      else if (totalTraceCount < 1)
      {
        failureReason = STRINGS[18];
        failed = true;
        return false;
      }
      return true;
    }
    catch (Exception e) { ExceptionMonitor.add(e); failureReason = e.getMessage(); failed = true; return false; }
  }

  protected boolean validateInput()
  {
    try
    {
      if (!this.parameters.string_exists(STRINGS[38]))
      {
        failureReason = STRINGS[10];
        failed = true;
        return false;
      }
      String fileName = this.parameters.string_get(STRINGS[80]);
      segyDictionary.setOpenFileName(fileName);
      if (!segyDictionary.isFileNameValid())
      {
        failureReason = STRINGS[19];
        failed = true;
        return false;
      }
      else if (!segyDictionary.isValidPreStack())
      {
        failureReason = STRINGS[20];
        failed = true;
        return false;
      }
      else return true;
    }
    catch (Exception e) { ExceptionMonitor.add(e); failureReason = e.getMessage(); failed = true; return false; }
  }
  
  protected void importSegy(Segy segy, IProgressMonitor progressMonitor)
  {
    try
    {
      if (this.cancelled) return;
      String segyOSFileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
      File segyFile = new File(segyOSFileName);
      
      // Add a new record to the header table for this segy file to be imported.
      int row = 0;
      sequenceNumber++;
      if (!appendMode)
      {
        row = headerTable.row_increment();
        headerTable.putInt(row, headerNameColumn, sequenceNumber);
        headerTable.putString(row, headerFileColumn, segyFile.getName());
        headerTable.putString(row, headerPathColumn, segyFile.getParent());
      }
      
      // Update the segy file table.
      row = fileListTable.row_increment();
      fileListTable.putString(row, fileTableNameColumn, segyFile.getName());
      fileListTable.putString(row, fileTablePathColumn, segyFile.getParent());
      
      segy.setSegyDictionary(segyDictionary);  // Associate the segy file with the segy dictionary.
      Ensemble ensemble = new Ensemble();
      long count = 0;
      long ensembleTraceIndices[] = new long[2000];
      for (int i=0; i<segy.traceCount(); i+=ensembleTraceIndices.length) 
      {
        try
        {
          if (cancelled) break;
          int indexCount = 0;
          
          // Populate trace indices for the next ensemble of traces to read.
          for (int index=0; index<ensembleTraceIndices.length; index++) 
          {
            try
            {
              ensembleTraceIndices[index] = index + i;
              if (ensembleTraceIndices[index] < segy.traceCount()) indexCount++;
            }
            catch (Exception E4) { throw E4; }
          }
          
          // Read the next set of traces from the segy file.
          ensemble.clearTraces(false);
          segy.populateEnsemble(ensemble, ensembleTraceIndices,
              indexCount, true, appendMode);
          
          // Run the amplitude worker on them.
          amplitudeWorker.performWork(ensemble);
          ensemble = amplitudeWorker.output(0);
          try
          {
            if (ensemble.traceCount() > 1) processEnsemble(i, ensemble);
          }
          catch (Exception E3) { throw E3; }
          
          count += ensemble.traceCount();
          tracesWritten += ensemble.traceCount();
          String message = String.format(STRINGS[76], tracesWritten,
              shotTable.row_count(), receiverTable.row_count());
          progressMonitor.setMessage_Level1(message);
          message = String.format(STRINGS[41], shotParser.totalConflicts(),
              receiverParser.totalConflicts());
          progressMonitor.setMessage_Level2(message);
          progressMonitor.setPercentDone(100.0 * tracesWritten / totalTraceCount);
        }
        catch (Exception E2) { throw E2; }
      }
      try
      {
        if (appendMode) traceOffset += count;
      }
      catch (Exception E1) { throw E1; }
    }
    catch (Exception e) { ExceptionMonitor.add(e); return; }
  }
  
  /** Sets the ensemble headers, adds the traces to the trace table and,
   *  in append mode, compresses the ensemble and writes it to the
   *  compressed data file. */
  protected void processEnsemble(long firstTrace, Ensemble ensemble)
  {
    try
    {
      // Update the value range and set the ensemble and trace headers.
      updateValueRange(ensemble);
      Tools_Ensemble.setHeaderValue(ensemble, STRINGS[50], STRINGS[78], 0, 0, 0);
      try
      {
        if (appendMode) Tools_Ensemble.setHeaderValue(ensemble, STRINGS[50], STRINGS[67], 0, 1000, 0);
        else Tools_Ensemble.setHeaderValue(ensemble, STRINGS[50], STRINGS[67], 0, sequenceNumber, 0);
      }
      catch (Exception E2) { throw E2; }
      try
      {
        if (appendMode)
        {
          long traceNumber = traceOffset + firstTrace;
          Tools_Ensemble.setHeaderLong(ensemble, STRINGS[50], STRINGS[57], 0, traceNumber, 1);
        }
        else Tools_Ensemble.setHeaderLong(ensemble, STRINGS[50], STRINGS[2], 0, firstTrace, 1);
      }
      catch (Exception E1) { throw E1; }
      
      Tools_Ensemble.setHeaderValue(ensemble, STRINGS[50], STRINGS[85], 0, 0, 0);
      
      try
      {
        shotParser.handleEnsemble(ensemble);
        receiverParser.handleEnsemble(ensemble);
        if (!segyDictionary.hasEntry(STRINGS[50], STRINGS[1])) Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[50], STRINGS[86], -9999);
      }
      catch (Exception E5) { throw E5; }
      try { if(!ensemble.dictionary().containsEntry(STRINGS[50], STRINGS[86])) Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[50], STRINGS[86], -9999); }
      catch (Exception E4) { throw E4; }
      Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[50], STRINGS[6], -9999);
      Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[50], STRINGS[46], -9999);
      Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[50], STRINGS[43], -9999);
      Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[50], STRINGS[79], -9999);
      Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[50], STRINGS[72], -9999);
      Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[50], STRINGS[37], -9999);
      
      // Add the inline and crossline numbers to the ensemble.
      Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);
      int tracesAdded = outputTraceTable.appendEnsemble(ensemble);
      
      // Write the ensembles to the compressed data file.
      try
      {
        if (appendMode)
        {
          setupCompression(ensemble);
          writeCompressedTraces(ensemble);
        }
      }
      catch (Exception E3) { throw E3; }
      appendedTraceCount += tracesAdded;
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }
  
  protected void updateValueRange(Ensemble ensemble)
  {
    try
    {
      if (!ensemble.dictionary().containsEntry(STRINGS[50], STRINGS[83])) return;
      int traceDataIndex = ensemble.dictionary().getEntryIndex(STRINGS[50], STRINGS[88]);
      for (int i=0; i<ensemble.traceCount(); i++)
      {
        EnsembleTrace trace = ensemble.trace(i);
        int value = trace.header().getInt(traceDataIndex);
        try
        {
          maxTraceValue = Math.max(maxTraceValue, value);
          minTraceValue = Math.min(minTraceValue, value);
        }
        catch (Exception E1) { throw E1; }
      }
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }
  
  protected void saveProjectParameters()
  {
    try
    {
      ParameterTree parameters = RefractionContext.getInstance().getParameters();
      Date date = new Date();
      String dateString = date.toString();
      
      // Update project parameters with the new values.
      long previousTraces = parameters.long_get(STRINGS[5]);
      long totalTraces = previousTraces + appendedTraceCount;
      parameters.string_put(STRINGS[54], dateString);
      parameters.int_put(STRINGS[11], shotTable.row_count());
      parameters.int_put(STRINGS[87], receiverTable.row_count());
      parameters.long_put(STRINGS[36], totalTraces);
      parameters.int_put(STRINGS[35], maxTraceValue);
      parameters.int_put(STRINGS[73], minTraceValue);
      String fileName = RefractionContext.getInstance().projectPath() + STRINGS[3];
      parameters.save(fileName);
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }
  
  protected void writeTableStatistics()
  {
    try
    {
      JdbcDatabase2 database = RefractionContext.getInstance().getJdbcDatabase();
      long startTime = System.currentTimeMillis();
      database.dropTable(STRINGS[60]);
      database.writeTable(shotTable);
      database.writeTableRows(shotTable, 0);
      database.dropTable(STRINGS[21]);
      database.writeTable(receiverTable);
      database.writeTableRows(receiverTable, 0);
      database.dropTable(STRINGS[32]);
      database.writeTable(headerTable);
      database.writeTableRows(headerTable, 0);
      database.dropTable(STRINGS[74]);
      database.writeTable(fileListTable);
      database.writeTableRows(fileListTable, 0);
      long stopTime = System.currentTimeMillis();
      System.out.println(STRINGS[65] + Long.toString(stopTime - startTime));
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }
  
  /** Fixes missing table values from the shot/receiver tables. */
  protected void fixMissingValues(Table_Abstract table)
  {
    try
    {
      // Get the column indices for the x, y and original x, y locations.
      int xColumn = table.column_indexOfColumn(STRINGS[48]);
      int yColumn = table.column_indexOfColumn(STRINGS[61]);
      int xorigColumn = table.column_indexOfColumn(STRINGS[55]);
      int yorigColumn = table.column_indexOfColumn(STRINGS[77]);
      table.column_indexOfColumn(STRINGS[29]);
      int uphole1Column = -1;
      int uphole2Column = -1;
      int holeColumn = -1;
      int blockNumberColumn = -1;
      int astarValueColumn = -1;
      int tracesPerGroupColumn = -1;
      int groupTypeColumn = -1;
      int shotDepthColumn = -1;
      int shotMethodColumn = -1;
      int shotInstructionsColumn = -1;
      if (table.column_exists(STRINGS[66])) uphole1Column = table.column_indexOfColumn(STRINGS[12]);
      if (table.column_exists(STRINGS[84])) uphole2Column = table.column_indexOfColumn(STRINGS[71]);
      if (table.column_exists(STRINGS[69])) holeColumn = table.column_indexOfColumn(STRINGS[39]);
      if (table.column_exists(STRINGS[59])) blockNumberColumn = table.column_indexOfColumn(STRINGS[45]);
      if (table.column_exists(STRINGS[26])) astarValueColumn = table.column_indexOfColumn(STRINGS[34]);
      if (table.column_exists(STRINGS[62])) tracesPerGroupColumn = table.column_indexOfColumn(STRINGS[27]);
      if (table.column_exists(STRINGS[14])) groupTypeColumn = table.column_indexOfColumn(STRINGS[58]);
      if (table.column_exists(STRINGS[31])) shotDepthColumn = table.column_indexOfColumn(STRINGS[30]);
      if (table.column_exists(STRINGS[52])) shotMethodColumn = table.column_indexOfColumn(STRINGS[53]);
      if (table.column_exists(STRINGS[28])) shotInstructionsColumn = table.column_indexOfColumn(STRINGS[9]);
      for (int i=0; i<table.row_count(); i++)
      {
        // Replace missing x and y values with the original x and y locations.
        double x = table.getDouble(i, xColumn);
        double y = table.getDouble(i, yColumn);
        try { if (x < -900000.0) { x = table.getDouble(i, xorigColumn); table.putDouble(i, xColumn, x); } }
        catch (Exception E1) { throw E1; }
        if (y < -900000.0) { y = table.getDouble(i, yorigColumn); table.putDouble(i, yColumn, y); }
        
        // Replace missing optional values with defaults.
        if (table.column_exists(STRINGS[12])) { double value = table.getDouble(i, uphole1Column); try { if (value < -900000.0) table.putDouble(i, uphole1Column, 1.0); } catch (Exception E2) { throw E2; } }
        if (table.column_exists(STRINGS[71])) { double value = table.getDouble(i, uphole2Column); if (value < -900000.0) table.putDouble(i, uphole2Column, 0.0); }
        if (table.column_exists(STRINGS[39])) { int value = table.getInt(i, holeColumn); try { if (value < -900000) table.putInt(i, holeColumn, 0); } catch (Exception E3) { throw E3; } }
        if (table.column_exists(STRINGS[45])) { int value = table.getInt(i, blockNumberColumn); if (value < -900000) table.putInt(i, blockNumberColumn, 0); }
        if (table.column_exists(STRINGS[34])) { double value = table.getDouble(i, astarValueColumn); if (value < -900000.0) table.putDouble(i, astarValueColumn, 0.0); }
        if (table.column_exists(STRINGS[27])) { double value = table.getDouble(i, tracesPerGroupColumn); if (value < -900000.0) table.putDouble(i, tracesPerGroupColumn, 0.0); }
        if (table.column_exists(STRINGS[58])) { double value = table.getDouble(i, groupTypeColumn); if (value < -900000.0) table.putDouble(i, groupTypeColumn, 0.0); }
        if (table.column_exists(STRINGS[30])) { double value = table.getDouble(i, shotDepthColumn); if (value < -900000.0) table.putDouble(i, shotDepthColumn, 0.0); }
        if (table.column_exists(STRINGS[53])) { double value = table.getDouble(i, shotMethodColumn); if (value < -900000.0) table.putDouble(i, shotMethodColumn, 0.0); }
        if (table.column_exists(STRINGS[9])) { double value = table.getDouble(i, shotInstructionsColumn); if (value < -900000.0) table.putDouble(i, shotInstructionsColumn, 0.0); }
      }
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }
  
  /** Write the compressed, resampled traces to the sample file. */
  protected void writeCompressedTraces(Ensemble ensemble)
  {
    try
    {
      // Compress the ensemble while writing the NSMC headers and buffer data to the traces file.
      if (ensemble.traceCount() < 1) return;
      
      int bufferSize = ensemble.traceCount() * bytesPerTrace;
      ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(1, bufferSize);
      byte bufferArray[] = byteBuffer.array();
      int index = 0;
      for (int i=0; i<ensemble.traceCount(); i++)
      {
        EnsembleTrace trace = ensemble.trace(i);
        FloatArrayWrapper data = trace.data();
        try { if (traceSamples.length < data.length()) traceSamples = new float[data.length()]; }
        catch (Exception E1) { throw E1; }
        data.copyToArray(traceSamples);
        
        interpolator.prepareInput(traceSamples, 0, inputSampleInterval);
        interpolator.interpolate(interpolatedSamples, 0, sampleInterval);
        
        // A leading zero, then for each block the norm factor and the scaled samples.
        float normFactor;
        index = i * bytesPerTrace;
        byteBuffer.putFloat(index, 0);
        index += 4;
        for (int j=0; j<blockCount; j++)
        {
          float maxAmp = (float)1e-20;
          for (int k=0; k<blockSize; k++)
            maxAmp = Math.max(maxAmp, Math.abs(interpolatedSamples[k+j*blockSize]));
          normFactor = 125 / maxAmp;
          byteBuffer.putFloat(index, normFactor);
          index += 4;
          for (int k=0; k<blockSize; k++)
          {
            try { bufferArray[index++] = (byte)(normFactor * interpolatedSamples[k+j*blockSize]); }
            catch (Exception e) { throw e; }
          }
        }
      }
      
      // Write to the open compressed data file.
      String projectPath = RefractionContext.getInstance().projectPath();
      String projectName = RefractionContext.getInstance().projectName();
      String compressedFileName = projectPath + STRINGS[8] + projectName + STRINGS[15];
      RandomAccessFile compressedFile = new RandomAccessFile(compressedFileName, STRINGS[13]);
      long fileSize = compressedFile.length();
      compressedFile.seek(fileSize);
      compressedFile.write(byteBuffer.array(), 0, bufferSize);
      compressedFile.close();
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }
  
  /** Sets up various parameters that govern resampling and compression. */
  public void setupCompression(Ensemble ensemble)
  {
    try
    {
      // Record the sample count and interval of the input traces.
      int sampleCount = ensemble.trace(0).data().length();
      float sampleInterval = ensemble.trace(0).data().getSampleInterval();
      try
      {
        inputSampleCount = sampleCount;
        inputSampleInterval = sampleInterval;
        traceSamples = new float[bufferLength];
        if (inputSampleInterval < 0.1f) inputSampleInterval = 0.1f;
      }
      catch (Exception E1) { throw E1; }
      
      // Read the output sample count and interval from the compressed seismic file settings.
      String projectPath = RefractionContext.getInstance().projectPath();
      String projectName = RefractionContext.getInstance().projectName();
      String fileName = projectPath + STRINGS[25] + projectName + STRINGS[7];
      CompressedSeismicFile file = new CompressedSeismicFile();
      try
      {
        file.setFileName(fileName);
        this.sampleCount = file.samplesPerTrace();
        this.sampleInterval = file.sampleInterval();
        this.traceDuration = this.sampleCount * this.sampleInterval;
        if (traceDuration < 0.0f) traceDuration = 0.0f;
      }
      catch (Exception E2) { throw E2; }
      
      paddedSampleCount = (int)(0.5 + traceDuration / sampleInterval);
      blockCount = paddedSampleCount / blockSize;
      blockCount = Math.max(blockCount, 1);
      paddedSampleCount = blockSize * blockCount;
      interpolatedSamples = new float[paddedSampleCount];
      blockHeaderSize = 4 + blockSize;
      bytesPerTrace = 4 + (blockHeaderSize * blockCount);
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }
}
