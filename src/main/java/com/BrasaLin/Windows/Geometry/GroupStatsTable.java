/*
 * Groups an ensemble's traces by an integer header and fills two in-memory tables from the groups.
 * The summary table gets one row per group with the minimum and maximum of a key header. The trace
 * table lists header values for each trace of the currently selected group. load must run first:
 * it rebuilds the groups, sets valid, and fills both tables. setSelectedGroup then refills only
 * the trace table, and updateLabel reports the current state on a label.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

public class GroupStatsTable
  {
  protected Ensemble ensemble;
  protected EnsembleGroupManager groups = new EnsembleGroupManager();
  /**
   * An index into groups.groups, not a group key; clampSelection pulls it into range before each
   * use.
   */
  protected int selectedGroup;
  /**
   * True only when the last load produced at least one group. Every filling and labelling method
   * checks it first.
   */
  protected boolean valid = false;
  protected Table_Abstract summaryTable;
  /**
   * Column indices returned by column_append, reused by each putInt so cells land in the matching
   * column.
   */
  protected int groupColumn;
  protected int minColumn;
  protected int maxColumn;
  protected Table_Abstract traceTable;
  protected int idColumn;
  protected int startColumn;
  protected int endColumn;
  protected int lengthColumn;
  protected int offsetColumn;
  protected int timeColumn;
  protected int durationColumn;
  /**
   * Parallel arrays holding the key and start header of each trace in the selected group, in
   * sorted order. Only the first traceCount entries belong to the current fill.
   */
  protected int traceCount = 0;
  protected int[] traceKeys = new int[1000];
  protected int[] traceValues = new int[1000];

  private static final String[] messages = decodeMessages();

  // The message table is stored in two encoded blocks; every entry after the
  // first one of a block is preceded by a char holding its length
  private static String[] decodeMessages()
    {
    String[] result = new String[25];
    java.util.Arrays.fill(result, "");
    int count = decodeBlock(result, 0, "", 4, 74);
    decodeBlock(result, count, "", 10, 122);
    return result;
    }

  private static int decodeBlock(String[] result, int count, String data, int length, int key)
    {
    int pos = 0;
    if(data.isEmpty()) return count;
    while(true)
      {
      result[count++] = decodeEntry(data.substring(pos, pos + length), key);
      pos += length;
      if(pos >= data.length())
        {
        return count;
        }
      length = data.charAt(pos);
      pos++;
      }
    }

  private static String decodeEntry(String entry, int key)
    {
    char[] chars = entry.toCharArray();
    for(int i=0; i<chars.length; i++)
      {
      int mask;
      switch(i % 7)
        {
        case 0:
          mask = 62;
          break;
        case 1:
          mask = 67;
          break;
        case 2:
          mask = 9;
          break;
        case 3:
          mask = 55;
          break;
        case 4:
          mask = 117;
          break;
        case 5:
          mask = 6;
          break;
        default:
          mask = 110;
          break;
        }
      chars[i] = (char)(chars[i] ^ (key ^ mask));
      }
    return new String(chars).intern();
    }

  public GroupStatsTable(Ensemble ensemble)
    {
    try
      {
      this.ensemble = ensemble;
      this.traceTable = new Table_Memory();
      traceTable.setName(messages[3]);
      idColumn = traceTable.column_append(messages[24], DataType.Int);
      startColumn = traceTable.column_append(messages[6], DataType.Int);
      endColumn = traceTable.column_append(messages[18], DataType.Int);
      lengthColumn = traceTable.column_append(messages[7], DataType.Int);
      offsetColumn = traceTable.column_append(messages[5], DataType.Int);
      timeColumn = traceTable.column_append(messages[13], DataType.Long);
      durationColumn = traceTable.column_append(messages[9], DataType.Int);

      this.summaryTable = new Table_Memory();
      summaryTable.setName(messages[0]);
      groupColumn = summaryTable.column_append(messages[3], DataType.Int);
      minColumn = summaryTable.column_append(messages[8], DataType.Int);
      maxColumn = summaryTable.column_append(messages[14], DataType.Int);
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  public Table_Abstract getTraceTable()
    {
    return traceTable;
    }

  public Table_Abstract getSummaryTable()
    {
    return summaryTable;
    }

  public int getSelectedGroup()
    {
    return selectedGroup;
    }

  /**
   * Stores the raw index and refills the traces; fillTraces clamps it first. With 5 groups, 9
   * becomes 4 and -2 becomes 0.
   */
  public void setSelectedGroup(int selectedItem)
    {
    this.selectedGroup = selectedItem;
    fillTraces();
    }

  public boolean isValid()
    {
    return valid;
    }

  public void updateLabel(JLabel statusLabel)
    {
    try
      {
      if(!valid)
        {
        statusLabel.setText(messages[19]);
        statusLabel.setForeground(Color.red);
        return;
        }

      // Clamps before indexing so the lookup below stays within the list. The label shows the
      // group's key, not its index.
      clampSelection();

      EnsembleGroupManager.GroupInfo info = (EnsembleGroupManager.GroupInfo) groups.groups.get(selectedGroup);
      statusLabel.setForeground(Color.blue);
      statusLabel.setText(String.format(messages[15], info.key));
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }


  protected void clampSelection()
    {
    try
      {
      if(!valid)
        {
        return;
        }

      selectedGroup = Math.max(selectedGroup, 0);
      // When valid is set, load has found at least one group, so size() - 1 is at least 0.
      selectedGroup = Math.min(selectedGroup, groups.groups.size() - 1);
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  public void load()
    {
    try
      {
      // Resets the selection to the first group before grouping again. When no groups are found,
      // it returns before either table is refilled.
      selectedGroup = 0;
      groups.setParentEnsemble(ensemble);
      groups.prepareGroupsBasedOnInteger(messages[16], messages[17]);
      valid = groups.groups.size() > 0;
  
      if(!valid)
        {
        return;
        }
  
      fillSummary();
      fillTraces();
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  public void fillSummary()
    {
    try
      {
      // Clearing before the valid check leaves an empty summary when there are no groups.
      summaryTable.row_clear(false);
      if(!valid) return;

      // Rows follow the order of groups.groups. For keys 12, 7 and 30 a row holds min 7 and max
      // 30. A group with no traces keeps Integer.MAX_VALUE as min and Integer.MIN_VALUE as max.
      for(int g=0; g<groups.groups.size(); g++)
        {
        EnsembleGroupManager.GroupInfo info = (EnsembleGroupManager.GroupInfo) groups.groups.get(g);
        int receiverGroup = info.key;
        Ensemble subEnsemble = info.ensemble;
        EnsembleHeaderDictionary dict = subEnsemble.dictionary();
        int keyIndex = dict.getEntryIndex(messages[1], messages[24]);

        int minKey = Integer.MAX_VALUE;
        int maxKey = Integer.MIN_VALUE;

        for(int i=0; i<subEnsemble.traceCount(); i++)
          {
          EnsembleTrace trace = subEnsemble.trace(i);
          int key = trace.header().getInt(keyIndex);

          minKey = Math.min(minKey, key);
          maxKey = Math.max(maxKey, key);
          }

        int row = summaryTable.row_increment();
        summaryTable.putInt(row, groupColumn, receiverGroup);
        summaryTable.putInt(row, minColumn, minKey);
        summaryTable.putInt(row, maxColumn, maxKey);
        }
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  public void fillTraces()
    {
    try
      {
      // Cleared before the valid check, so an invalid state leaves the trace table empty.
      traceTable.row_clear(false);
      if(!valid) return;
      clampSelection();


      EnsembleGroupManager.GroupInfo info = (EnsembleGroupManager.GroupInfo) groups.groups.get(selectedGroup);
      Ensemble ens = info.ensemble;

      try
        {
        // Sorts the group's traces by two header entries before they are read, so table rows and
        // the parallel arrays come out in that order.
        ens.sortInt(0, messages[1], messages[4], messages[1], messages[10]);

        traceCount = ens.traceCount();
        // Grows both arrays with 200 spare slots when the group is larger than their capacity; for
        // example, 1500 traces give arrays of 1700. Smaller groups reuse the existing arrays.
        if(traceCount > traceKeys.length)
          {
          traceKeys = new int[traceCount + 200];
          traceValues = new int[traceCount + 200];
          }
        }
      catch(Exception e)
        {
        throw unwrap(e);
        }




      // Dictionary indices are looked up once per fill and reused for every trace below.
      int keyIndex = ens.dictionary().getEntryIndex(messages[1], messages[24]);
      int startIndex = ens.dictionary().getEntryIndex(messages[1], messages[6]);
      int endIndex = ens.dictionary().getEntryIndex(messages[1], messages[21]);
      int lengthIndex = ens.dictionary().getEntryIndex(messages[1], messages[20]);
      int offsetIndex = ens.dictionary().getEntryIndex(messages[12], messages[22]);
      int timeIndex = ens.dictionary().getEntryIndex(messages[11], messages[2]);
      int durationIndex = ens.dictionary().getEntryIndex(messages[11], messages[23]);

      for(int i=0; i<traceCount; i++)
        {
        // One row is added per trace, so the table row count equals traceCount after the loop.
        int row = traceTable.row_increment();
        EnsembleTrace trace = ens.trace(i);
        Column_Abstract header = trace.header();
        int key = header.getInt(keyIndex);
        int offset = header.getInt(startIndex);

        try
          {
          traceKeys[i] = key;
          traceValues[i] = offset;
          traceTable.putInt(row, idColumn, header.getInt(keyIndex));
          traceTable.putInt(row, startColumn, header.getInt(startIndex));
          traceTable.putInt(row, endColumn, header.getInt(endIndex));
          traceTable.putInt(row, lengthColumn, header.getInt(lengthIndex));
          traceTable.putInt(row, offsetColumn, header.getInt(offsetIndex));
          traceTable.putLong(row, timeColumn, header.getLong(timeIndex));
          traceTable.putLong(row, durationColumn, header.getLong(durationIndex));
          }
        catch(Exception e)
          {
          throw unwrap(e);
          }
        }
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  private static Exception unwrap(Exception e)
    {
    return e;
    }
  }
