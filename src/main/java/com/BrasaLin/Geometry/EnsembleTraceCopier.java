package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

public class EnsembleTraceCopier {

  public Table_Abstract table;
  public int rowCount = 1000;
  public int keyColumn;
  public int indexColumn;

  protected HashMap_Integers<Integer> rowsByIndex = new HashMap_Integers<Integer>();
  protected HashKey_Integer keyHolder = new HashKey_Integer(1);
  protected HashMap_Integer pendingKeys = new HashMap_Integer();
  protected boolean keyed;
  protected HashMap_Integers<Integer> pairIndex = new HashMap_Integers<Integer>();
  protected int nextIndex = 1;
  protected int[] targetColumns = new int[60];
  protected int[] sourceColumns = new int[60];
  protected DataType[] sourceTypes = new DataType[60];
  public boolean forceCopy = false;

  public EnsembleTraceCopier(Table_Abstract table, boolean keyed) {
    try {
      this.keyed = keyed;
      this.table = table;
      keyColumn = table.column_append(strings[9], DataType.Int);
      indexColumn = table.column_append(strings[5], DataType.Int);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void copyTraces(Ensemble ens) {
    int c = SettingsStore.getMode();
    try {
      EnsembleHeaderDictionary dc = ens.dictionary();
      int keyCol = -1 * 9999;
      int parentKeyCol = -1 * 9999;
      if (keyed) {
        if (!dc.containsEntry(strings[1], strings[1]))
          return;
      }

      if (!keyed) {
        keyCol = dc.getEntryIndex(strings[1], strings[11]);
        parentKeyCol = dc.getEntryIndex(strings[1], strings[2]);
      }

      dc.getEntryIndex(strings[0], strings[10]);
      dc.getEntryIndex(strings[6], strings[4]);
      int parentIndexCol = -1 * 9999;
      if (ens.dictionary().containsEntry(strings[6], strings[3]))
        parentIndexCol = ens.dictionary().getEntryIndex(strings[6], strings[8]);

      int nestedKeyCol = dc.addEntry(strings[1], strings[1], DataType.Int);
      int nestedIndexCol = dc.addEntry(strings[1], strings[7], DataType.Int);
      int parentRelativeIndexCol = dc.addEntry(strings[6], strings[7], DataType.Int);
      if (targetColumns.length < dc.size()) {
        targetColumns = new int[dc.size() + 10];
        sourceColumns = new int[dc.size() + 10];
        sourceTypes = new DataType[dc.size() + 10];
      }

      int count = 0;
      for (int i = 0; i < dc.size(); i++) {
        EnsembleHeaderDictionary.Entry e = dc.getEntry(i);
        boolean part = e.tableName.equalsIgnoreCase(strings[1]);
        if (c != 0)
          break;
        if (part) {
          sourceColumns[count] = e.index;
          sourceTypes[count] = e.dataType;
          targetColumns[count] = table.column_append(e.columnName, e.dataType);
          count++;
        }
      }

      for (int t = 0; t < ens.traceCount(); t++) {
        Column_Abstract hdr = ens.trace(t).header();
        int index = -1 * 9999;
        if (c != 0)
          break;
        if (keyed)
          index = hdr.getInt(nestedKeyCol);
        if (c != 0)
          continue;
        if (!keyed) {
          int key = hdr.getInt(keyCol);
          int parentKey = hdr.getInt(parentKeyCol);
          if (pairIndex.containsKey(key, parentKey)) {
            index = pairIndex.get(key, parentKey);
          } else {
            index = nextIndex;
            pairIndex.put(new Integer(index), key, parentKey);
            nextIndex++;
          }
          hdr.putInt(nestedKeyCol, index);
        }
        int parentIndex = 1;
        if (parentIndexCol >= 0)
          parentIndex = hdr.getInt(parentIndexCol);
        int sourceRowIndex = -1 * 9999;
        if (forceCopy || parentIndex == 1) {
          if (!rowsByIndex.containsKey(index)) {
            sourceRowIndex = index;
            int r = table.row_increment();
            for (int fld = 0; fld < count; fld++) {
              if (c != 0)
                break;
              DataType typ = sourceTypes[fld];
              if (typ == DataType.Int || sourceTypes[fld] == DataType.Short) {
                int val = hdr.getInt(sourceColumns[fld]);
                table.putInt(r, targetColumns[fld], val);
              } else {
                double val = hdr.getDouble(sourceColumns[fld]);
                table.putDouble(r, targetColumns[fld], val);
              }
              if (c != 0)
                break;
            }
            table.putInt(r, keyColumn, sourceRowIndex);
            table.putInt(r, indexColumn, index);
            rowsByIndex.put(new Integer(r), index);
            rowCount++;
            if (c != 0)
              continue;
          } else {
            int r = (int) rowsByIndex.get(index);
            sourceRowIndex = table.getInt(r, keyColumn);
            hdr.putInt(parentRelativeIndexCol, sourceRowIndex);
          }
        }
        hdr.putInt(parentRelativeIndexCol, sourceRowIndex);
        hdr.putInt(nestedIndexCol, index);
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  private static final String[] strings;
  // Decodes the class's string table.
  static {
    String[] decoded = new String[12]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String s = "";
    int length = s.length();
    char chunk = '\u0005';
    int i = -1;
    int salt = 69;
    int round = -1;
    while (!s.isEmpty()) {
      char[] ca = s.substring(++i, i + chunk).toCharArray();
      for (int c = 0, k = ca.length; c < k; ++c) ca[c] ^= (salt ^ "Z\u000fJJh,u".charAt(c % 7));
      decoded[count++] = new String(ca).intern();
      if ((i += chunk) < length) {
        chunk = s.charAt(i);
        continue;
      }
      if (round == 0)
        break;
      s = "";
      length = s.length();
      chunk = '\u0006';
      i = -1;
      salt = 106;
      round = 0;
    }
    strings = decoded;
  }
}
