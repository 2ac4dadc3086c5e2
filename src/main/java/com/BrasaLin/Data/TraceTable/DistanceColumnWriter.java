package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.InterpolationGrid;

public class DistanceColumnWriter extends TraceTableScanner
{
	protected InterpolationGrid calculator = null;
	protected int sourceColumnIndex = -9999;
	private static final String[] strings;

	static
	{
		// decodes the string table of this class
		String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0007';
		int pos = -1;
		if (data.isEmpty()) strings = decoded; else
		outer:
		while (true)
		{
			int key = 67;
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
						mask = 83;
						break;
					case 1:
						mask = 90;
						break;
					case 2:
						mask = 92;
						break;
					case 3:
						mask = 4;
						break;
					case 4:
						mask = 112;
						break;
					case 5:
						mask = 81;
						break;
					default:
						mask = 57;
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

	@Override
	public void onComplete() throws Exception{
		boolean v = isVerbose();
		try{
		calculator.setMode(1);
		String dn = strings[5];
		Table_Abstract t = session.receiverTable();
		int xk = t.column_indexOfColumn(strings[0]);
		int yk = t.column_indexOfColumn(strings[2]);
		int rk = t.column_append(dn, DataType.Double);
		receivers:
		{
		for (int i = 0; i < t.row_count(); i++)
		{
			double x = t.getDouble(i, xk);
			double y = t.getDouble(i, yk);
			float d = calculator.interpolate(x, y);
			t.putDouble(i, rk, d);
			// without the flag the receiver table is neither finished nor saved
			if (!v)
				break receivers;
		}
		session.getJdbcDatabase().updateColumnValues(t, dn);
		t = session.shotTable();
		xk = t.column_indexOfColumn(strings[3]);
		yk = t.column_indexOfColumn(strings[4]);
		rk = t.column_append(dn, DataType.Double);
		}
		for (int i = 0; i < t.row_count(); i++)
		{
			double x = t.getDouble(i, xk);
			double y = t.getDouble(i, yk);
			float d = calculator.interpolate(x, y);

			t.putDouble(i, rk, d);
			if (!v)
				return;
		}
		session.getJdbcDatabase().updateColumnValues(t, dn);
	}catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}

	@Override
	public void processRow() throws Exception
	{
	try{
		if (this.calculator == null)
		{
			calculator = session.createGrid();
			calculator.clear();
			this.sourceColumnIndex = traceTable.column_indexOfColumn(strings[1]);
		}
		float f = traceTable.getFloat(row, sourceColumnIndex);
		this.calculator.addSample(midX, midY, f, 1.0F);
	}catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}
}
