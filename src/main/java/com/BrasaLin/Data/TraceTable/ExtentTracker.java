package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

public class ExtentTracker extends TraceTableScanner
{

	protected int minX = Integer.MAX_VALUE;
	protected int maxX = Integer.MIN_VALUE;
	protected int minY = Integer.MAX_VALUE;
	protected int maxY = Integer.MIN_VALUE;

	protected boolean firstRow = true;
	protected int resultColumnIndex;
	protected int minCount = Integer.MAX_VALUE;
	protected int maxCount = Integer.MIN_VALUE;
	private static final String[] strings;

	static
	{
		// decodes the string table of this class
		String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0003';
		int pos = -1;
		if (data.isEmpty()) strings = decoded; else while (true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
				case 0:
					mask = 124;
					break;
				case 1:
					mask = 73;
					break;
				case 2:
					mask = 73;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 94;
					break;
				}
				chars[n] = (char) (chars[n] ^ (40 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength)
			{
				partLength = data.charAt(pos);
				continue;
			}
			strings = decoded;
			break;
		}
	}

	public ExtentTracker(ITraceTable sh)
	{
	try
	{
		scan(sh, null);
		firstRow = false;
		this.resultColumnIndex = sh.column_append(strings[0], DataType.Int);
		scan(sh, null);
	}
	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
	}
	}

	@Override
	public void onComplete() throws Exception
	{
	try
	{
		System.out.println(strings[2] + minCount);
		System.out.println(strings[1] + maxCount);
	}catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}

	@Override
	public void processRow() throws Exception
	{
	try
	{
		if (firstRow)
		{
			minX = Math.min(minX, sequence);
			maxX = Math.max(maxX, sequence);
			minY = Math.min(minY, event);
			maxY = Math.max(maxY, event);
			return;
		}
		int w = 1 + maxX - minX;
		int l = 1 + maxY - minY;
		int dx = sequence - minX;
		int dy = event - minY;
		int o = 1 + dx + dy * w;
		if(o > maxCount)
			maxCount = o;
		if(o < minCount)
			minCount = o;
	}catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}
}
