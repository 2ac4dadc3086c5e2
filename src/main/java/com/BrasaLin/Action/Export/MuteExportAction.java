/*
 * Exports survey geometry and trace pairs to a space-separated text file, and can also write a
 * computed time value into each trace header of an ensemble. run2 first passes the shot table and
 * then the receiver table of the current RefractionContext through writeRecords, which writes the
 * rows inside the optional polygon and records their ids in shotIndex and receiverIndex. The trace
 * table is then scanned, and a line is written only for rows whose shot and receiver ids are both
 * in those maps. So writeRecords must run for both tables before the trace scan. setMuteValues
 * works apart from the export and uses the three velocities and two offsets as its inputs.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.DelayTime.DelayBuffer;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Errors inside the loops go through wrapException and are rethrown to an outer catch, which hands
 * them to ExceptionMonitor. So one bad row stops that whole loop.
 */
public class MuteExportAction extends BaseAction {
  /**
   * Filled once by the static initializer below. Every column name, prefix and placeholder in this
   * class is read from it by index.
   */
  private static final String[] strings;
  public boolean muteActive = false;
  public PolygonPaintable muteArea = null;
  public String outputPath;
  public boolean selected = false;
  /**
   * Velocities for the three layers, lowest to highest. setMuteValues divides by each one, so none
   * may be zero.
   */
  public double velocityMin = 3000;
  public double velocityMid = 6000;
  public double velocityMax = 8000;
  public double referenceOffset = 0;
  /**
   * With the default referenceOffset of 0, each DelayBuffer gets a second-layer thickness of 0 -
   * (-600) = 600.
   */
  public double minOffset = -600.0D;
  
  protected DelayBuffer sourceDelayCurve = new DelayBuffer();
  protected DelayBuffer receiverDelayCurve = new DelayBuffer();
  
  /**
   * Maps each shot id that passed the area test to its row in the shot table. The trace scan in
   * run2 uses it as a membership test.
   */
  HashMap_Integer shotIndex = new HashMap_Integer();
  
  HashMap_Integer receiverIndex = new HashMap_Integer();
  
  /**
   * Sets the base-action fields run2 depends on, including a chunk size of 512. The context flags
   * are reset only when getProjects returns non-null.
   */
  public MuteExportAction()
  {
    RefractionContext[] guard = TraceTableTextExport.getProjects();
    complete = true;
    title = strings[17];
    stopRequested = false;
    chunkSize = 512;
    if (guard != null) {
      RefractionContext.setFlags(new int[2]);
    }
  }
  

  @Override
  protected void onLoaded() {}
  
  /**
   * For each trace, takes the minimum of three times: 1000·v/velocityMin, 1000·v/velocityMid plus
   * the layer-1 source and receiver delays, and 1000·v/velocityMax plus the layer-2 delays. The
   * result is stored as a float in a header column. Example with the defaults and v = 1200: the
   * candidates are 400, then 200 + delays, then 150 + delays. If the layer-1 delays sum to 250,
   * that candidate is 450, so 400 is kept unless the layer-2 term is smaller.
   */
  protected void setMuteValues(Ensemble ensemble)
  {
    try
    {
      this.sourceDelayCurve.layerCount = 2;
      this.sourceDelayCurve.velocities[0] = this.velocityMin;
      this.sourceDelayCurve.velocities[1] = this.velocityMid;
      this.sourceDelayCurve.velocities[2] = this.velocityMax;
      
      this.receiverDelayCurve.layerCount = 2;
      this.receiverDelayCurve.velocities[0] = this.velocityMin;
      this.receiverDelayCurve.velocities[1] = this.velocityMid;
      this.receiverDelayCurve.velocities[2] = this.velocityMax;
      
      EnsembleHeaderDictionary headerDictionary = ensemble.dictionary();
      
      // The result of this lookup and the one at 75 is discarded; only the other four indices are
      // used.
      headerDictionary.getEntryIndex(strings[30], strings[7]);
      
      int x1_receiverColumn = ensemble.dictionary().getEntryIndex(strings[0], strings[10]);
      
      ensemble.dictionary().getEntryIndex(strings[1], strings[25]);
      
      int x1_shotColumn = ensemble.dictionary().getEntryIndex(strings[20], strings[16]);
      
      int x1_shotDelayColumn = ensemble.dictionary().getEntryIndex(strings[3], strings[22]);
      
      int x1_headerColumn = ensemble.dictionary().getEntryIndex(strings[31], strings[6]);
      
      for (int i = 0; i < ensemble.traceCount(); i++) {
        Column_Abstract trace = ensemble.trace(i).header();
        
        float v = (float)trace.getDouble(x1_headerColumn);
        
        // The first-layer thickness is the trace's shot-side header value measured from
        // referenceOffset. It is reset for every trace because the two DelayBuffers are shared
        // fields.
        this.sourceDelayCurve.thicknesses[0] = (trace.getDouble(x1_shotColumn) - this.referenceOffset);
        this.sourceDelayCurve.thicknesses[1] = (this.referenceOffset - this.minOffset);
        float shotDelay1 = (float)this.sourceDelayCurve.computeDelay(1);
        float shotDelay2 = (float)this.sourceDelayCurve.computeDelay(2);
        
        this.receiverDelayCurve.thicknesses[0] = (trace.getDouble(x1_receiverColumn) - this.referenceOffset);
        this.receiverDelayCurve.thicknesses[1] = (this.referenceOffset - this.minOffset);
        float recvDelay1 = (float)this.receiverDelayCurve.computeDelay(1);
        float recvDelay2 = (float)this.receiverDelayCurve.computeDelay(2);
        

        float p1 = 1000.0F * v / (float)this.velocityMin;
        float p2 = 1000.0F * v / (float)this.velocityMid + shotDelay1 + recvDelay1;
        p1 = Math.min(p1, p2);
        p2 = 1000.0F * v / (float)this.velocityMax + shotDelay2 + recvDelay2;
        p1 = Math.min(p1, p2);
        try
        {
          trace.putFloat(x1_shotDelayColumn, p1);
        }
        catch (Exception e)
        {
          throw wrapException(e);
        }
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Writes one line per table row whose x,y lies inside muteArea, or every row when the area is
   * null or muteActive is false. Each line holds: prefix, id, line, i, j, x, y, z, then a band
   * value and a water value. An included row's id is mapped to its row index in idxMap; a
   * duplicate id keeps the later row.
   */
  protected void writeRecords(BufferedWriter writer, Table_Abstract table, String prefix, String muteName, HashMap_Integer idxMap)
  {
    try {
      int id_col = table.column_indexOfColumn(muteName);
      table.column_indexOfColumn(strings[25]);
      int x_col = table.column_indexOfColumn(strings[21]);
      int y_col = table.column_indexOfColumn(strings[29]);
      int z_col = table.column_indexOfColumn(strings[16]);
      int line_col = table.column_indexOfColumn(strings[19]);
      int i_col = table.column_indexOfColumn(strings[13]);
      int j_col = table.column_indexOfColumn(strings[8]);
      
      // -9999 marks the optional column as absent. The writes below fall back to a placeholder
      // string when the index is negative.
      int band_col = -9999;
      int water_col = -9999;
      
      if (table.column_exists(strings[26])) {
        band_col = table.column_indexOfColumn(strings[11]);
      }
      
      if (table.column_exists(strings[2])) {
        water_col = table.column_indexOfColumn(strings[15]);
      }
      
      for (int row = 0; row < table.row_count(); row++) {
        int id = table.getInt(row, id_col);
        int line = table.getInt(row, line_col);
        int i = table.getInt(row, i_col);
        int j = table.getInt(row, j_col);
        double x = table.getDouble(row, x_col);
        double y = table.getDouble(row, y_col);
        
        boolean isInArea = true;
        
        try {
          if ((this.muteArea != null) && (this.muteActive)) {
            isInArea = this.muteArea.contains(x, y);
          }
        } catch (Exception e) { throw wrapException(e);
        }
        try {
          if (isInArea) {
            idxMap.put(id, row);
            
            writer.write(prefix);
            writer.write(Integer.toString(id) + " ");
            writer.write(Integer.toString(line) + " ");
            writer.write(Integer.toString(i) + " ");
            writer.write(Integer.toString(j) + " ");
            // Coordinates are written through getString rather than the doubles read above, so the
            // file keeps the table's own text form.
            writer.write(table.getString(row, x_col) + " ");
            writer.write(table.getString(row, y_col) + " ");
            writer.write(table.getString(row, z_col) + " ");
            try {
              if (band_col >= 0) {
                writer.write(table.getString(row, band_col) + " ");
              } else
                writer.write(strings[24]);
              
              if (water_col >= 0) {
                writer.write(table.getString(row, water_col) + " ");
              } else
                writer.write(strings[12]);
              writer.newLine();
            }
            catch (Exception e)
            {
              throw wrapException(e);
            }
          }
        } catch (Exception e) { throw wrapException(e);
        }
      }
    } catch (Exception e) { ExceptionMonitor.add(e);
    }
  }
  
  @Override
  public boolean run2(IProgressMonitor monitor)
  {
    try
    {
      RefractionContext settings = RefractionContext.getInstance();
      
      // FileWriter opens the path for overwrite, so any existing file is replaced.
      BufferedWriter writer = new BufferedWriter(new FileWriter(this.outputPath));
      
      Table_Abstract shotTable = settings.shotTable();
      
      // Both geometry sections must be written before the trace loop, because that loop only emits
      // pairs already entered in shotIndex and receiverIndex.
      writeRecords(writer, shotTable, strings[28], strings[27], this.shotIndex);
      
      writeRecords(writer, settings.receiverTable(), strings[5], strings[18], this.receiverIndex);
      
      ITraceTable dataTable = settings.getTraceTableWrapper().traceTable();
      
      int shot_col = dataTable.column_indexOfColumn(strings[14]);
      int receiver_col = dataTable.column_indexOfColumn(strings[9]);
      int amplitude_col = dataTable.column_indexOfColumn(strings[23]);
      
      for (long row = 0L; row < dataTable.rowCount(); row += 1L) {
        int shot_id = dataTable.getInt(row, shot_col);
        int receiver_id = dataTable.getInt(row, receiver_col);
        float amplitude = dataTable.getFloat(row, amplitude_col);
        
        // Only a strictly positive amplitude gives sign 1. Zero, negative and NaN values (NaN
        // fails both comparisons and gets -1) are skipped.
        int sign = amplitude > 0.0F ? 1 : amplitude == 0.0F ? 0 : -1;
        try {
          if (sign > 0 && this.shotIndex.containsKey(shot_id)) {
            if (this.receiverIndex.containsKey(receiver_id))
              try {
                writer.write(strings[4]);
                writer.write(Integer.toString(shot_id) + " ");
                writer.write(Integer.toString(receiver_id) + " ");
                writer.write(Float.toString(amplitude));
                writer.newLine();
              } catch (Exception e) {
                throw wrapException(e);
              }
          }
        } catch (Exception e) {
          throw wrapException(e);
        }
        try {
          // Progress is reported every 20000 rows. For example, row 40000 of 100000 reports 40.0
          // percent.
          if (row % 20000L == 0L) {
            monitor.setPercentDone(100.0D * row / dataTable.rowCount());
          }
        } catch (Exception e) { throw wrapException(e);
        }
      }
      
      writer.close();
      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      failureReason = ex.getMessage();
      failed = true;
      return false;
    }
  }
  
  /**
   * Returns the exception it is given unchanged, so each throw site rethrows the original
   * exception.
   */
  private static Exception wrapException(Exception e)
  {
    return e;
  }

  // Decodes the obfuscated string table.
  static
  {
    // All 32 slots are filled before decoding, so an index that no part writes to is still
    // non-null.
    String[] decoded = new String[32];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char partLength = '\b';
    int position = -1;
    outer:
    while (!data.isEmpty()) {
      int key = 56;
      position++;
      String part = data.substring(position, position + partLength);
      int segment = -1;
      while (true) {
        char[] chars = part.toCharArray();
        for (int n = 0; n < chars.length; n++) {
          int mask;
          switch (n % 7) {
            case 0:
              mask = 87;
              break;
            case 1:
              mask = 2;
              break;
            case 2:
              mask = 58;
              break;
            case 3:
              mask = 95;
              break;
            case 4:
              mask = 11;
              break;
            case 5:
              mask = 76;
              break;
            default:
              mask = 39;
              break;
          }
          // Each character is XORed with the current key combined with a mask chosen by its
          // position modulo 7. The key changes from the first part to the later ones.
          chars[n] = (char) (chars[n] ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        switch (segment) {
          case 0:
            decoded[count++] = value;
            if ((position += partLength) < dataLength) {
              partLength = data.charAt(position);
              break;
            }
            break outer;
          default:
            decoded[count++] = value;
            if ((position += partLength) < dataLength) {
              partLength = data.charAt(position);
              continue outer;
            }
            data = "";
            dataLength = "".length();
            partLength = '\b';
            position = -1;
            break;
        }
        key = 111;
        position++;
        part = data.substring(position, position + partLength);
        segment = 0;
      }
    }
    // The static field is assigned only after the whole table is built, so the constructor and all
    // methods see the finished entries.
    strings = decoded;
  }
}
