package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

public class TraceTableColumnUpdater extends BaseAction
{
	private static int[]					flags;
	private static final String[]	TEXTS;

	public TraceTableColumnUpdater()
	{
		int[] iArray = TraceTableColumnUpdater.getFlags();
		complete = true;
		title = TEXTS[3];
		super.stopRequested = false;
		super.chunkSize = 512;
		if (RefractionContext.getFlags() != null)
			TraceTableColumnUpdater.setFlags(new int[4]);
	}

	@Override
	protected void onLoaded()
	{}

	@Override
	public boolean run2(IProgressMonitor monitor)
	{
		int[] iArray = TraceTableColumnUpdater.getFlags();
		try
		{
			String initial_description = parameters.string_get(TEXTS[2], "");
			ArrayList<String> args = Tools_Strings.tokenizer_improved(initial_description, '=');
			if (args.size() < 2)
				return false;
			String col_name = Tools_Strings.removeSpace(args.get(0));
			System.out.println(TEXTS[6] + col_name);
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable table = context.getTraceTableWrapper().traceTable();
			if (!table.column_exists(col_name))
			{
				System.out.println(TEXTS[0] + col_name);
				return false;
			}
			monitor.setMessage_Level1(TEXTS[10]);
			Table_Abstract buffer_table = new Table_Memory();
			buffer_table.setName(TEXTS[1]);
			int jump = 5000;
			long offset = 0;
			initial_description = TEXTS[7] + initial_description;
			String where = TEXTS[4] + col_name + TEXTS[9];
			while (offset < table.rowCount())
			{
				boolean cancelled = this.cancelled;
				if (iArray != null)
					return cancelled;
				if (cancelled)
					return true;
				monitor.setPercentDone(100.0 * offset / table.rowCount());
				buffer_table.row_clear(false);
				table.populateTable(buffer_table, offset, jump);
				JdbcDatabase2 access = JdbcSupport.createDefaultAccess(true, TEXTS[8]);
				access.writeTable(buffer_table);
				access.writeTableRows(buffer_table, 0);
				access.executeUpdate(initial_description);
				Table_Abstract view = access.queryTable(TEXTS[5], where, jump + 1000);
				int table_col = table.column_indexOfColumn(col_name);
				DataType type = table.column_type(table_col);
				int view_col = view.column_indexOfColumn(col_name);
				int view_rows = view.row_count();
				// copy the computed column back into the trace table
				for (int i = 0; i < view_rows; i++)
				{
					if (type == DataType.Float)
					{
						float data = view.getFloat(i, view_col);
						table.putFloat(i + offset, table_col, data);
					}
					else
					{
						int data = view.getInt(i, view_col);
						table.putInt(i + offset, table_col, data);
					}
				}
				access.dropTable(TEXTS[5]);
				access.close();
				access = null;
				System.gc();
				System.gc();
				System.gc();
				offset += jump;
			}
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			super.failureReason = exception.getMessage();
			super.failed = true;
			return false;
		}
		return true;
	}

	public static void setFlags(int[] iArray)
	{
		flags = iArray;
	}

	public static int[] getFlags()
	{
		return flags;
	}

	private static Exception passException(Exception exception)
	{
		return exception;
	}

	// decodes the packed string table into TEXTS
	static
	{
		String[] decoded = new String[11];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u001d';
		int position = -1;
		setFlags(null);
		if (packed.isEmpty()) TEXTS = decoded; else
		outer: while (true)
		{
			int key = 27;
			++position;
			String chunk = packed.substring(position, position + chunkLength);
			int pass = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 25;
							break;
						case 1:
							mask = 46;
							break;
						case 2:
							mask = 48;
							break;
						case 3:
							mask = 122;
							break;
						case 4:
							mask = 40;
							break;
						case 5:
							mask = 46;
							break;
						default:
							mask = 98;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String text = new String(chars).intern();
				switch (pass)
				{
					case 0:
						decoded[count++] = text;
						if ((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							break;
						}
						TEXTS = decoded;
						break outer;
					default:
						decoded[count++] = text;
						if ((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = packed.length();
						chunkLength = '\u000b';
						position = -1;
						break;
				}
				key = 120;
				++position;
				chunk = packed.substring(position, position + chunkLength);
				pass = 0;
			}
		}
	}
}
