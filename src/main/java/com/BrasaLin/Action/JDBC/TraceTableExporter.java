package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableExporter extends BaseAction
{
	private static final String[]	TEXTS;

	public TraceTableExporter()
	{
		complete = true;
		int[] iArray = TraceTableColumnUpdater.getFlags();
		title = TEXTS[5];
		super.stopRequested = false;
		super.chunkSize = 512;
		if (iArray != null)
			RefractionContext.setFlags(new int[1]);
	}

	@Override
	protected void onLoaded()
	{}

	protected boolean writeTable(IProgressMonitor monitor)
	{
		int[] iArray = TraceTableColumnUpdater.getFlags();
		try
		{
			monitor.setMessage_Level1(TEXTS[6]);
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable table = context.getTraceTableWrapper().traceTable();
			String path = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), TEXTS[0]);
			String full_name = path + TEXTS[3];
			BufferedWriter writer = new BufferedWriter(new FileWriter(full_name));
			// header line: column names
			boolean headerComplete = true;
			for (int j = 0; j < table.column_count(); j++)
			{
				if (iArray != null)
				{
					headerComplete = false;
					break;
				}
				if (j >= 1)
					writer.write(TEXTS[7]);
				writer.write(table.column_name(j));
			}
			if (headerComplete)
				writer.newLine();
			for (long i = 0; i < table.rowCount(); i++)
			{
				if (iArray != null)
					return false;
				for (int j = 0; j < table.column_count(); j++)
				{
					if (j >= 1)
						writer.write(TEXTS[4]);
					writer.write(table.getString(i, j));
				}
				writer.newLine();
				if (i % 1000 == 0)
				{
					double progress = (100.0 * i) / (table.rowCount() + 1);
					monitor.setPercentDone(progress);
				}
			}
			writer.close();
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

	@Override
	public boolean run2(IProgressMonitor monitor)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable table = context.getTraceTableWrapper().traceTable();
			String db_name = context.projectPath() + TEXTS[2];
			Tools_FileSystem.deletePathIfExists(db_name);
			String export_path = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), TEXTS[1]);
			String full_name = export_path + TEXTS[8];
			writeTable(monitor);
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

	// decodes the packed string table into TEXTS
	static
	{
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\r';
		int position = -1;
		if (packed.isEmpty()) TEXTS = decoded; else
		outer: while (true)
		{
			int key = 26;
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
							mask = 71;
							break;
						case 1:
							mask = 58;
							break;
						case 2:
							mask = 46;
							break;
						case 3:
							mask = 109;
							break;
						case 4:
							mask = 60;
							break;
						case 5:
							mask = 27;
							break;
						default:
							mask = 93;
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
						chunkLength = '\u0002';
						position = -1;
						break;
				}
				key = 7;
				++position;
				chunk = packed.substring(position, position + chunkLength);
				pass = 0;
			}
		}
	}

	private static Exception passException(Exception exception)
	{
		return exception;
	}
}
