package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

public class TraceTableModel extends AbstractTableModel {

    private static final String[] labels;

    // Decodes the fixed header and error labels.
    static
    {
        String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        while (!source.isEmpty())
        {
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int key;
                switch (index % 7)
                {
                    case 0:
                        key = 5;
                        break;
                    case 1:
                        key = 109;
                        break;
                    case 2:
                        key = 71;
                        break;
                    case 3:
                        key = 114;
                        break;
                    case 4:
                        key = 23;
                        break;
                    case 5:
                        key = 18;
                        break;
                    default:
                        key = 108;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (91 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= sourceLength)
            {
                break;
            }
            chunkLength = source.charAt(position);
        }
        labels = decoded;
    }

    public TraceTableModel(ITraceTable table)
    {
        this.table = table;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        try
        {
            if (columnIndex >= 1)
            {
                return this.table.column_name(columnIndex - 1);
            }
            return labels[0];
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return labels[1];
    }

    @Override
    public int getRowCount()
    {
        try
        {
            if (this.table == null)
            {
                return 0;
            }
            final int MinimumTargetValueCount = 2000000000;
            final int RowLimit = 126000000;
            double memoryLimit = (double)MinimumTargetValueCount / (1 + this.table.column_count());
            long diskLimit = this.table.rowCount();
            int aLimit = Math.min((int)diskLimit, (int)memoryLimit);
            return Math.min(aLimit, RowLimit);
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    @Override
    public int getColumnCount()
    {
        if (this.table == null)
        {
            return 0;
        }
        return 1 + this.table.column_count();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        try
        {
            if (columnIndex >= 1)
            {
                return this.table.getString(rowIndex, columnIndex -= 1);
            }
            return Integer.toString(rowIndex);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return labels[2];
    }

    protected ITraceTable table;
}
