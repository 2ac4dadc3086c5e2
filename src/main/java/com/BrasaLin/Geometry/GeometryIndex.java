package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GeometryIndex extends com.BrasaLin.Geometry.SettingsStore
{
  public static String tableKey;
  public static String columnKey;
  public static String indexKey;
  
  protected HashMap_Integers<Bucket> entries = new HashMap_Integers();
  protected HashMap_Integers<Integer> rowIndex = new HashMap_Integers();
  protected Table_Abstract sourceTable = null;
  protected Table_Abstract secondaryTable = null;
  protected Table_Abstract detailTable = null;
  public String errorMessage = "";
  protected boolean hasOptionalColumn = false;
  protected boolean hasSecondaryColumn = false;
  protected boolean hasFlagColumn = false;
  protected boolean hasExtraColumn = false;
  protected int keyColumn;
  protected int groupColumn;
  protected int startColumn;
  protected int rangeColumn;
  protected int endColumn;
  protected int minColumn;
  protected int lowColumn;
  protected int highColumn;
  protected int extraIndex;
  protected int unmatchedCount = 0;
  private static final String[] strings;
  

  public GeometryIndex(String name) throws Exception
  {
    try
    {
      directory = name;
      String path = SharedApplicationData.geometryProjectPath();
      this.path = Tools_FileSystem.confirmSubDirectoryExists(path, directory);
      file = this.path + strings[9];
      parameters.read(file);
      loaded = true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  

  public boolean load()
  {
    try
    {
      this.unmatchedCount = 0;
      this.sourceTable = tables.get(cacheSuffix);
      this.secondaryTable = tables.get(dataSuffix);
      this.detailTable = tables.get(nameSuffix);
      
      if (!validateColumns()) {
        return false;
      }
      
      if (buildIndex()) {
        return true;
      }
      return false;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return false;
  }
  

  /** Keeps the selected row of each of the project's ASCII formats within its fields. */
  public void clampSelection()
  {
    for (com.BrasaLin.Windows.ASCII.AsciiFormat format : asciiFiles.values())
    {
      format.selectedRow = Math.min(format.selectedRow, format.getFields().size() - 1);
    }
  }
  

  public void checkRange(int id, int value, ByteBuffer buffer, int offset)
  {
    int mode = SettingsStore.getMode();
    try
    {
      if (!this.entries.containsKey(id)) {
        this.unmatchedCount += 1;
        return;
      }
      
      Bucket bucket = this.entries.get(id);
      
      for (Integer row : bucket.rows)
      {
        int low = this.detailTable.getInt(row, this.lowColumn);
        int high = this.detailTable.getInt(row, this.highColumn);
        this.detailTable.getInt(row, this.extraIndex);
        
        if (mode != 0) {
          return;
        }
        // a value inside any of the bucket's ranges counts as matched
        if (value >= low && value <= high) {
          return;
        }
      }
      this.unmatchedCount += 1;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  

  protected boolean validateColumns()
  {
    try
    {
      if (!this.detailTable.column_exists(strings[18])) {
        this.errorMessage = strings[5];
        return false;
      }
      
      if (!this.detailTable.column_exists(strings[25])) {
        this.errorMessage = strings[28];
        return false;
      }
      
      if (!this.detailTable.column_exists(strings[20])) {
        this.errorMessage = strings[7];
        return false;
      }
      
      this.lowColumn = this.detailTable.column_indexOfColumn(strings[22]);
      this.highColumn = this.detailTable.column_indexOfColumn(strings[2]);
      this.extraIndex = this.detailTable.column_indexOfColumn(strings[19]);
      
      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return false;
  }
  

  protected boolean buildIndex()
  {
    int mode = SettingsStore.getMode();
    try
    {
      this.entries.clear();
      this.rowIndex.clear();
      
      if (!this.sourceTable.column_exists(strings[26])) {
        this.errorMessage = strings[23];
        return false;
      }
      
      if (!this.detailTable.column_exists(strings[29])) {
        this.errorMessage = strings[16];
        return false;
      }
      
      this.keyColumn = this.sourceTable.column_indexOfColumn(strings[21]);
      this.rangeColumn = this.detailTable.column_indexOfColumn(strings[30]);
      
      this.startColumn = -1;
      this.minColumn = -1;
      this.hasSecondaryColumn = this.sourceTable.column_exists(strings[1]);
      if (this.hasSecondaryColumn) {
        if (!this.detailTable.column_exists(strings[14])) {
          this.errorMessage = strings[27];
          return false;
        }
        
        this.startColumn = this.sourceTable.column_indexOfColumn(strings[8]);
        this.minColumn = this.detailTable.column_indexOfColumn(strings[3]);
      }
      
      this.groupColumn = -1;
      this.endColumn = -1;
      this.hasOptionalColumn = this.sourceTable.column_exists(strings[24]);
      if (this.hasOptionalColumn) {
        if (!this.detailTable.column_exists(strings[15])) {
          this.errorMessage = strings[4];
          return false;
        }
        
        this.groupColumn = this.sourceTable.column_indexOfColumn(strings[13]);
        this.endColumn = this.detailTable.column_indexOfColumn(strings[12]);
      }
      
      int row = 0;
      int idColumn;
      int firstDetailRow;
      while (true)
      {
        if (row < this.sourceTable.row_count())
        {
          int group = -9999;
          int key = this.sourceTable.getInt(row, this.keyColumn);
          int start = -9999;
          // a non-zero mode cuts the source scan short
          if (mode != 0) {
            idColumn = group;
            firstDetailRow = this.startColumn;
            break;
          }
          if (this.startColumn >= 0) {
            start = this.sourceTable.getInt(row, this.startColumn);
          }
          if (this.groupColumn >= 0) {
            group = this.sourceTable.getInt(row, this.groupColumn);
          }
          
          if (this.rowIndex.containsKey(group, key, start)) {
            this.errorMessage = strings[17];
            return false;
          }
          
          this.rowIndex.put(new Integer(row), group, key, start);
          row++;
          continue;
        }
        idColumn = this.detailTable.column_indexOfColumn(strings[10]);
        firstDetailRow = 0;
        break;
      }
      
      for (int detailRow = firstDetailRow; detailRow < this.detailTable.row_count(); detailRow++)
      {
        int id = this.detailTable.getInt(detailRow, idColumn);
        
        boolean known = this.entries.containsKey(id);
        if (mode != 0) {
          return known;
        }
        if (!known) {
          this.entries.put(new Bucket(id), id);
        }
        
        int end = -9999;
        int range = this.detailTable.getInt(detailRow, this.rangeColumn);
        int min = -9999;
        if (this.minColumn >= 0) {
          min = this.detailTable.getInt(detailRow, this.minColumn);
        }
        
        if (this.endColumn >= 0) {
          end = this.detailTable.getInt(detailRow, this.endColumn);
        }
        
        if (this.rowIndex.containsKey(end, range, min)) {
          Bucket bucket = this.entries.get(id);
          bucket.rows.add(Integer.valueOf(detailRow));
          bucket.firstRow = this.rowIndex.get(end, range, min);
        }
      }
      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return false;
  }
  
  static
  {
    String[] decoded = new String[31]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u000b';
    int position = -1;
    int key = 84;
    boolean lastBlock = false;
    while (!packed.isEmpty())
    {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      for (int n = 0; n < chars.length; n++)
      {
        int mask;
        switch (n % 7)
        {
        case 0:
          mask = 28;
          break;
        case 1:
          mask = 72;
          break;
        case 2:
          mask = 83;
          break;
        case 3:
          mask = 65;
          break;
        case 4:
          mask = 44;
          break;
        case 5:
          mask = 125;
          break;
        default:
          mask = 5;
          break;
        }
        chars[n] = (char)(chars[n] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // switch over to the second packed block
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u000f';
      position = -1;
      key = 63;
      lastBlock = true;
    }
    
    strings = decoded;
    
    tableKey = strings[0];
    columnKey = strings[6];
    indexKey = strings[11];
  }
  
  public class Bucket
  {
    public int key;
    public ArrayList<Integer> rows = new ArrayList();
    public int firstRow = 0;
    

    public Bucket(int key)
    {
      this.key = key;
    }
  }
}
