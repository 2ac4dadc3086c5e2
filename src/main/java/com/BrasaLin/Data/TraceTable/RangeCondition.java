package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class RangeCondition extends TraceTableScanner
{
	protected boolean invertMatch;
	protected int sourceColumnIndex;
	protected int targetColumnIndex;
	protected float threshold;
	protected boolean includeAll;
	protected int rowCountLimit = 0;
	protected float minValue = -9999999;
	public boolean offsetEnabled = false;
	public float offset2 = 0;
	protected DataType targetType;
	protected DataType sourceType;
	public boolean initialized = false;

	protected class Rule
	{
		public String kind;
		public String column;
		public double min;
		public double max;
		public boolean matched = false;
		public int columnIndex;
		public boolean usesSecondTable = false;
		public boolean usesThirdTable = false;
		public boolean usesPrimaryTable = false;
		public boolean usesComputedColumn = false;
	}

	protected ArrayList<Rule> rules = new ArrayList<Rule>();

	public void clearRules()
	{
		rules.clear();
	}

	public void addRule(String kind, String column, double min, double max)
	{
		try
		{
			Rule r = new Rule();
			r.column = column;
			r.kind = kind;
			r.min = min;
			r.max = max;

			rules.add(r);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	private static final String[] strings;

	static
	{
		// decodes the string table of this class
		String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0006';
		int pos = -1;
		if (data.isEmpty()) strings = decoded; else
		outer: while (true)
		{
			int key = 68;
			pos++;
			String part = data.substring(pos, pos + partLength);
			int mode = -1;
			while (true)
			{
				char[] chars = part.toCharArray();
				for (int n = 0; n < chars.length; n++)
				{
					int mask;
					switch (n % 7)
					{
					case 0:
						mask = 34;
						break;
					case 1:
						mask = 6;
						break;
					case 2:
						mask = 97;
						break;
					case 3:
						mask = 10;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 7;
						break;
					default:
						mask = 82;
						break;
					}
					chars[n] = (char) (chars[n] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode)
				{
				case 0:
					decoded[count++] = value;
					if ((pos += partLength) < dataLength)
					{
						partLength = data.charAt(pos);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += partLength) < dataLength)
					{
						partLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					partLength = '\b';
					pos = -1;
					break;
				}
				key = 21;
				pos++;
				part = data.substring(pos, pos + partLength);
				mode = 0;
			}
		}
	}

	public RangeCondition(ITraceTable sh, String source, String target, boolean invert, int rowCountLimit,
	        boolean includeAll, float threshold, float minValue)
	{
	try
	{
		this.minValue = minValue;
		this.invertMatch = invert;
		this.rowCountLimit = rowCountLimit;
		this.includeAll = includeAll;
		this.targetColumnIndex = sh.column_indexOfColumn(target);
		this.sourceColumnIndex = sh.column_indexOfColumn(source);
		this.threshold = threshold;
		this.targetType = sh.column_type(targetColumnIndex);
		this.sourceType = sh.column_type(this.sourceColumnIndex);
	}
	catch (Exception ex){ExceptionMonitor.add(ex);}
	}

	@Override
	public void onComplete() throws Exception
	{
		
	}

	@Override
	public void processRow() throws Exception
	{
		boolean v = isVerbose();
		try{
		boolean delayFilter;
		setup:
		{
		if (!initialized)
		{
			try
			{
				for (Rule r : rules)
				{
					r.matched = false;
					delayFilter = strings[1].equalsIgnoreCase(r.kind);
					// without the flag only the first rule is reset and the set-up stays pending
					if (!v)
						break setup;
					if (delayFilter)
					{
						if (strings[0].equalsIgnoreCase(r.column))
						{
							r.matched = true;
							r.usesComputedColumn = true;
							r.columnIndex = -9999;
						}
						else{r.matched = true;
							r.usesPrimaryTable = true;
							r.columnIndex = traceTable.column_indexOfColumn(r.column);}
					}
					if (strings[2].equalsIgnoreCase(r.kind))
					{
						r.matched = true;
						r.usesThirdTable = true;
						r.columnIndex = receiverTable.column_indexOfColumn(r.column);
					}
					if (strings[3].equalsIgnoreCase(r.kind))
					{
						r.matched = true;
						r.usesSecondTable = true;
						r.columnIndex = shotTable.column_indexOfColumn(r.column);
					}
				}
			}
			catch (Exception e)
			{
			}
			initialized = true;
		}
		delayFilter = this.invertMatch;
		}
		boolean ok = true;

		if (delayFilter)
		{
			ok = false;
			if (delayIndex >= 1)
			{
				if (rowCountLimit < 1 || delayIndex == rowCountLimit)
				{
					ok = true;
				}
			}
		}
		if (this.filterMid && !insideMidpoint)
		{
			ok = false;
		}
		if (this.filterZ && !insideReceiver)
		{
			ok = false;
		}
		if (this.filterX && !insideSource)
		{
			ok = false;
		}
		if (!ok)
			return;
		double o = -9999;
		if (this.sourceType == DataType.Float)
		{
			o = traceTable.getFloat(row, sourceColumnIndex);
		}
		if (this.sourceType == DataType.Long)
		{
			o = traceTable.getLong(row, sourceColumnIndex);
		}
		if (this.sourceType == DataType.Int)
		{
			o = traceTable.getInt(row, sourceColumnIndex);
		}
		if (this.offsetEnabled)
		{
			o += this.offset2;
		}
		float c = -9999;
		if (this.targetType == DataType.Float)
		{
			c = traceTable.getFloat(row, targetColumnIndex);
		}
		if (this.targetType == DataType.Long)
		{
			c = traceTable.getLong(row, targetColumnIndex);
		}
		if (this.targetType == DataType.Int)
		{
			c = traceTable.getInt(row, targetColumnIndex);
		}
		
		if (o < this.minValue)
		{
			return;
		}
		ok = false;
		if (this.includeAll)
		{
			ok = true;
		}

		if (c < threshold)
		{
			ok = true;
		}
		if (!ok)
			return;
		store:
		{
		for (Rule r : this.rules)
		{
			// without the flag the rules are skipped and float targets are not written
			if (!v)
				break store;
			if (!r.matched)
				continue;
			double t = -99999;
			if (r.usesComputedColumn)
				t = distance;
			if (r.usesPrimaryTable)
				t = traceTable.getFloat(row, r.columnIndex);
			if (r.usesThirdTable)
				t = receiverTable.getDouble(receiverRow, r.columnIndex);
			if (r.usesSecondTable)
				t = shotTable.getDouble(shotRow, r.columnIndex);
			if (t < r.min)
			{
				return;
			}
			if (t > r.max)
			{
				return;
			}
		}
		if (this.targetType == DataType.Float)
		{	
			traceTable.putFloat(row, targetColumnIndex, (float) o);
			if (v)
				return;
		}
		}
		if (this.targetType == DataType.Long)
		{
			traceTable.putLong(row, targetColumnIndex, (long) o);
			if (v)
				return;
		}
		if (this.targetType == DataType.Int)
		{
			traceTable.putInt(row, targetColumnIndex, (int) o);
		}
		return;
		}catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
