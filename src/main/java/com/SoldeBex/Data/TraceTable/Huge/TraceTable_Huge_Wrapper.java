package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

//==================================================================
public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper {

  private final static String[] columnNames;

  static {
    final String[] names = new String[6];
    java.util.Arrays.fill(names, "");
    final int count = decodeNames("", '\n', 66, names, 0);
    decodeNames("", '\u0006', 106, names, count);
    columnNames = names;
  }

  //----------------------------------------------------------------------
  // Decodes length-prefixed, XOR-encoded segments of in_data into out_names, starting at in_count.
  private static int decodeNames(String in_data, int in_firstLength, int in_key, String[] out_names, int in_count) {
    int pos = 0;
    int segmentLength = in_firstLength;
    if (in_data.isEmpty())
      return in_count;
    while (true) {
      final char[] chars = in_data.substring(pos, pos + segmentLength).toCharArray();
      for (int i = 0; i < chars.length; ++i)
        chars[i] = (char) (chars[i] ^ (in_key ^ keyAt(i)));
      out_names[in_count++] = new String(chars).intern();
      pos += segmentLength;
      if (pos >= in_data.length())
        return in_count;
      segmentLength = in_data.charAt(pos);
      ++pos;
    }
  }

  //----------------------------------------------------------------------
  private static int keyAt(int in_index) {
    switch (in_index % 7) {
      case 0:
        return 73;
      case 1:
        return 104;
      case 2:
        return 115;
      case 3:
        return 106;
      case 4:
        return 80;
      case 5:
        return 35;
      default:
        return 87;
    }
  }

  //---------------------------------------------------------------------
  public TraceTable_Huge_SingleColumnIndexer receiverIndexer() {
    return receiverIndex;
  }

  //---------------------------------------------------------------------
  public TraceTable_Huge_SingleColumnIndexer shotIndexer() {
    return shotIndex;
  }

  //----------------------------------------------------------------------
  public TraceTable_Huge_Wrapper(String in_filePath) {
    try {
      table = new TraceTable_Huge(in_filePath, columnNames[1]);

      receiverIndex = new TraceTable_Huge_SingleColumnIndexer(in_filePath, columnNames[5]);

      if (!receiverIndex.valid()) {
        if (table.column_exists(columnNames[0]))
          createIndex(receiverIndex, columnNames[0]);
      }

      shotIndex = new TraceTable_Huge_SingleColumnIndexer(in_filePath, columnNames[4]);

      if (!shotIndex.valid()) {
        if (table.column_exists(columnNames[3]))
          createIndex(shotIndex, columnNames[3]);
      }

    }
    catch (Exception in_exeption) {
      ExceptionMonitor.add(in_exeption);
    }
  }

  //---------------------------------------------------------------------
  @Override
  public void recreateReceiverIndex() {
    try {
      createIndex(receiverIndex, columnNames[0]);
    }
    catch (Exception in_exeption) {
      ExceptionMonitor.add(in_exeption);
    }
  }

  //---------------------------------------------------------------------
  @Override
  public void recreateIndexers() {
    try {
      createIndex(shotIndex, columnNames[3]);
      createIndex(receiverIndex, columnNames[0]);
    }
    catch (Exception in_exeption) {
      ExceptionMonitor.add(in_exeption);
    }
  }

  //---------------------------------------------------------------------
  @Override
  public void exportColumn(String in_columnName, boolean in_asInt) {
    try {

      if (!table.column_exists(in_columnName))
        return;

      final int columnIndex = table.column_indexOfColumn(in_columnName);

      final com.SoldeBex.Data.DataType ty = table.column_type(columnIndex);

      final boolean isInteger = ty == DataType.Int || ty == DataType.Short;

      final String fileName = table.path() + "" + in_columnName + columnNames[2];

      int last = 0;

      PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
      for (long i = 0; i < table.rowCount(); i++) {
        if (isInteger) out.println(Integer.toString(table.getInt(i, columnIndex)));
        else {
          float f = table.getFloat(i, columnIndex);
          if (in_asInt)
            out.println(Integer.toString(Math.round(f)));
          else out.println(Float.toString(f));
        }
        if (i % 100000 == 0) System.out.println(" " + i);
      }
      out.close();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  //---------------------------------------------------------------------
  @Override
  public void populateEnsemble(Ensemble in_ensemble, String in_name, int in_inlineIndex, int in_xlineIndex, String in_zrecName, int in_min, int in_max) throws Exception {
    try {
      final long t0 = System.currentTimeMillis();
      table.populateEnsemble(in_ensemble, in_name, in_inlineIndex, in_xlineIndex, in_zrecName, in_min, in_max);
      final long t10 = System.currentTimeMillis();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  //----------------------------------------------------------------------
  @Override
  public void prepareIndexColumn(String in_columnName, int in_start, int in_end) throws Exception {
    try {

      m_preparedIndicesCount = 0;

      if (in_columnName.equalsIgnoreCase(columnNames[3]) && shotIndex.valid()) {
        for (int idx = in_start; idx <= in_end; ++idx)
          m_preparedIndicesCount = shotIndex.get(idx, m_preparedIndicesCount, m_preparedIndices);
        return;
      }

      if (in_columnName.equalsIgnoreCase(columnNames[0]) && receiverIndex.valid()) {
        for (int idx = in_start; idx <= in_end; ++idx)
          m_preparedIndicesCount = receiverIndex.get(idx, m_preparedIndicesCount, m_preparedIndices);
        return;
      }

      final int columnIndex = table.column_indexOfColumn(in_columnName);

      for (long i = 0; i < table.rowCount(); i++) {
        final int itm = table.getInt(i, columnIndex);
        if (itm >= in_start && itm <= in_end) {
          m_preparedIndices.putLong(m_preparedIndicesCount, i);
          ++m_preparedIndicesCount;
        }
      }
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  //----------------------------------------------------------------------
  @Override
  public void setIntValueUsingPreparedIndices(String in_columnName, int in_value) throws Exception {
    try {
      if (!table.column_exists(in_columnName))
        return;

      final int columnIndex = table.column_indexOfColumn(in_columnName);

      for (int i = 0; i < m_preparedIndicesCount; ++i) {
        final long idx = m_preparedIndices.getLong(i);
        table.putInt(idx, columnIndex, in_value);
      }
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  //----------------------------------------------------------------------
  @Override
  public void populateEnsemble(Ensemble in_ensemble, String in_name, int in_min, int in_max) throws Exception {
    try {

      if (in_name.equalsIgnoreCase(columnNames[3]) && shotIndex.valid()) {
        m_preparedIndicesCount = 0;
        for (int idx = in_min; idx <= in_max; ++idx)
          m_preparedIndicesCount = shotIndex.get(idx, m_preparedIndicesCount, m_preparedIndices);
        table.populateEnsemble(in_ensemble, m_preparedIndices, m_preparedIndicesCount);
        return;
      }

      if (in_name.equalsIgnoreCase(columnNames[0]) && receiverIndex.valid()) {
        m_preparedIndicesCount = 0;
        for (int idx = in_min; idx <= in_max; ++idx)
          m_preparedIndicesCount = receiverIndex.get(idx, m_preparedIndicesCount, m_preparedIndices);
        table.populateEnsemble(in_ensemble, m_preparedIndices, m_preparedIndicesCount);
        return;
      }

      table.populateEnsemble(in_ensemble, in_name, in_min, in_max);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  //----------------------------------------------------------------------
  public void populateEnsemble(Ensemble in_ensemble, String in_name, List<Integer> in_values) throws Exception {
    try {

      if (in_name.equalsIgnoreCase(columnNames[3]) && shotIndex.valid()) {
        m_preparedIndicesCount = 0;
        for (Integer idx : in_values)
          m_preparedIndicesCount = shotIndex.get(idx, m_preparedIndicesCount, m_preparedIndices);
        table.populateEnsemble(in_ensemble, m_preparedIndices, m_preparedIndicesCount);
        return;
      }

      if (in_name.equalsIgnoreCase(columnNames[0]) && receiverIndex.valid()) {
        m_preparedIndicesCount = 0;
        for (Integer idx : in_values)
          m_preparedIndicesCount = receiverIndex.get(idx, m_preparedIndicesCount, m_preparedIndices);
        table.populateEnsemble(in_ensemble, m_preparedIndices, m_preparedIndicesCount);
        return;
      }

      table.populateEnsemble(in_ensemble, in_name, in_values);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  //----------------------------------------------------------------------
  public void createIndex(TraceTable_Huge_SingleColumnIndexer in_indexer, String in_columnName) throws Exception {
    try {

      in_indexer.clear();

      if (!table.column_exists(in_columnName))
        return;

      final long rowsCount = table.rowCount();

      in_indexer.prepare_FirstPass(rowsCount);

      final int columnIndex = table.column_indexOfColumn(in_columnName);

      for (long i = 0; i < rowsCount; ++i) {
        final int value = table.getInt(i, columnIndex);
        in_indexer.add_FirstPass(value);
      }

      in_indexer.prepare_SecondPass();

      for (long i = 0; i < rowsCount; ++i) {
        final int value = table.getInt(i, columnIndex);
        in_indexer.add_SecondPass(value, i);
      }

      in_indexer.finished_SecondPass();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  //----------------------------------------------------------------------
  @Override
  public String path() {
    return table.path();
  }

  //----------------------------------------------------------------------
  @Override
  public ITraceTable traceTable() {
    return table;
  }

  protected TraceTable_Huge table;
  protected TraceTable_Huge_SingleColumnIndexer receiverIndex;
  protected TraceTable_Huge_SingleColumnIndexer shotIndex;

  {
    m_preparedIndices = new Column_Long();
    m_preparedIndicesCount = 0;
  }

  protected Column_Long m_preparedIndices;
  protected int m_preparedIndicesCount;

}
