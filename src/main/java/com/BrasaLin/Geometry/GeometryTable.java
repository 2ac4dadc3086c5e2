package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Holds per-row values read from a table (id, three coordinates, weight, flag,
 * minimum and maximum) together with per-row coefficient arrays indexed by order,
 * and maps ids to rows.
 */
public class GeometryTable
{

	public float[] getWeights()
	{
		return weights;
	}

	public float[] getMinValues()
	{
		return minValues;
	}

	public float[] getMaxValues()
	{
		return maxValues;
	}

	public double[] getPrimaryValues()
	{
		return primaryValues;
	}

	public double[] getSecondaryValues()
	{
		return secondaryValues;
	}

	public boolean[] getFlags()
	{
		return flags;
	}

	public int[] getIds()
	{
		return ids;
	}

	final void allocate(int size)
	{
		count = size;
		primaryValues = new double[size];
		secondaryValues = new double[size];
		tertiaryValues = new double[size];
		weights = new float[size];
		ids = new int[size];
		flags = new boolean[size];
		inverseIndex = null;
		minValues = new float[size];
		maxValues = new float[size];
	}

	public GeometryTable(Table_Abstract table) throws Exception
	{
		count = 0;
		int mode = SettingsStore.getMode();
		primaryValues = null;
		secondaryValues = null;
		tertiaryValues = null;
		weights = null;
		flags = null;
		ids = null;
		baseValues = null;
		offsets = null;
		phases = null;
		amplitudes = null;
		lagsA = null;
		lagsB = null;
		minValues = null;
		maxValues = null;
		order = 0;
		inverseIndex = null;
		try
		{
			String idColumnName = table.name() + strings[0];
			int idColumn = table.column_indexOfColumn(idColumnName);
			int secondaryColumn = table.column_indexOfColumn(strings[7]);
			int primaryColumn = table.column_indexOfColumn(strings[10]);
			int tertiaryColumn = table.column_indexOfColumn(strings[18]);
			int flagColumn = -1;
			if (table.column_exists(strings[5]))
				flagColumn = table.column_indexOfColumn(strings[17]);
			int weightColumn = -1;
			if (table.column_exists(strings[26]))
				weightColumn = table.column_indexOfColumn(strings[16]);
			int minColumn = -1;
			if (table.column_exists(strings[20]))
				minColumn = table.column_indexOfColumn(strings[29]);
			int maxColumn = -1;
			if (table.column_exists(strings[27]))
				maxColumn = table.column_indexOfColumn(strings[6]);
			int rowCount = table.row_count();
			allocate(rowCount);
			int row = 0;
			do
			{
				if (row >= rowCount)
					return;

				int id = table.getInt(row, idColumn);
				double primary = table.getDouble(row, primaryColumn);
				double secondary = table.getDouble(row, secondaryColumn);
				double tertiary = table.getDouble(row, tertiaryColumn);
				float weight = 0.0f;
				float min = 0.0f;
				float max = 0.0f;
				boolean flag = false;
				if (mode != 0)
					return;

				// optional columns keep their defaults when absent
				if (weightColumn >= 0)
					weight = table.getFloat(row, weightColumn);
				if (flagColumn >= 0)
					flag = table.getBool(row, flagColumn);
				if (minColumn >= 0)
					min = table.getFloat(row, minColumn);
				if (maxColumn >= 0)
					max = table.getFloat(row, maxColumn);
				primaryValues[row] = primary;
				secondaryValues[row] = secondary;
				tertiaryValues[row] = tertiary;
				weights[row] = weight;
				minValues[row] = min;
				maxValues[row] = max;
				flags[row] = flag;
				ids[row] = id;
				row++;
			}
			while (mode == 0);
			RefractionContext.setFlags(new int[1]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Returns the row holding the given id, or -1. The id-to-row table is built on first use.
	 */
	public int rowOf(int id)
	{
		int mode = SettingsStore.getMode();
		if (inverseIndex == null)
		{
			int maxId = 0;
			int row = 0;
			while (true)
			{
				int left = 0;
				int right = 0;
				boolean compare;
				scan:
				{
					if (row < count)
					{
						int rowId = ids[row];
						left = rowId;
						right = maxId;
						if (mode != 0)
						{
							compare = true;
							break scan;
						}
						if (left >= right)
							maxId = rowId;
						row++;
						continue;
					}
					maxId++;
					inverseIndex = new int[maxId];
					row = 0;
					compare = false;
				}
				while (true)
				{
					if (compare)
					{
						if (left < right)
						{
							inverseIndex[row] = -1;
							row++;
							if (mode == 0)
							{
								compare = false;
								continue;
							}
						}
						else
						{
							row = 0;
						}
						do
						{
							if (row >= count)
								break;
							inverseIndex[ids[row]] = row;
							row++;
							if (mode != 0)
								return -1;
						}
						while (mode == 0);
						break;
					}
					left = row;
					right = maxId;
					compare = true;
				}
				break;
			}
		}
		if (id >= 0 && id < inverseIndex.length)
			return inverseIndex[id];
		return -1;
	}

	public double getPrimaryValue(int row)
	{
		return primaryValues[row];
	}

	public void setPrimaryValue(int row, double value)
	{
		primaryValues[row] = value;
	}

	public double getSecondaryValue(int row)
	{
		return secondaryValues[row];
	}

	public void setSecondaryValue(int row, double value)
	{
		secondaryValues[row] = value;
	}

	public double getTertiaryValue(int row)
	{
		return tertiaryValues[row];
	}

	public void setTertiaryValue(int row, double value)
	{
		tertiaryValues[row] = value;
	}

	public float getWeight(int row)
	{
		return weights[row];
	}

	public void setWeight(int row, float value)
	{
		weights[row] = value;
	}

	public float getMaxValue(int row)
	{
		return maxValues[row];
	}

	public void setMaxValue(int row, float value)
	{
		maxValues[row] = value;
	}

	public float getMinValue(int row)
	{
		return minValues[row];
	}

	public void setMinValue(int row, float value)
	{
		minValues[row] = value;
	}

	public int getId(int row)
	{
		return ids[row];
	}

	public void setId(int row, int value)
	{
		ids[row] = value;
	}

	public boolean isFlag(int row)
	{
		return flags[row];
	}

	public void setFlag(int row, boolean value)
	{
		flags[row] = value;
	}

	public int getCount()
	{
		return count;
	}

	public float getBaseValue(int term, int row)
	{
		return baseValues[row][term];
	}

	public void setBaseValue(int term, int row, float value)
	{
		baseValues[row][term] = value;
	}

	public float getOffset(int term, int row)
	{
		return offsets[row][term];
	}

	public void setOffset(int term, int row, float value)
	{
		offsets[row][term] = value;
	}

	public float evaluate(int term, int row, double angle, boolean useCosineTerm, boolean option)
	{
		if (!useCosineTerm)
		{
			return offsets[row][term];
		}
		float offset = offsets[row][term];
		float phase = phases[row][term];
		float amplitude = amplitudes[row][term];
		double correction = amplitude * Math.cos(2.0d * (angle - phase));
		return offset + (float) correction;
	}

	public void copyArrays(int newOrder, int[] idList, float[][] newBaseValues, float[][] newOffsets, float[][] newPhases, float[][] newAmplitudes, float[][] newLagsA, float[][] newLagsB) throws Exception
	{
		int mode = SettingsStore.getMode();
		try
		{
			if (idList == null)
				throw new Exception(strings[11]);
			if (newBaseValues == null)
				throw new Exception(strings[19]);
			if (newOffsets == null)
				throw new Exception(strings[21]);
			if (newPhases == null)
				throw new Exception(strings[8]);
			if (newAmplitudes == null)
				throw new Exception(strings[15]);
			if (newLagsA == null)
				throw new Exception(strings[4]);
			if (newLagsB == null)
				throw new Exception(strings[9]);
			int length = idList.length;
			if (length != count)
				throw new Exception(strings[14] + Integer.toString(count) + strings[30] + Integer.toString(length));
			if (order != newOrder || baseValues == null)
			{
				order = newOrder;
				baseValues = new float[count][order + 1];
				offsets = new float[count][order + 1];
				phases = new float[count][order + 1];
				amplitudes = new float[count][order + 1];
				lagsA = new float[count][order + 1];
				lagsB = new float[count][order + 1];
			}
			for (int i = 0; i < length; i++)
			{
				int id = idList[i];
				int row = rowOf(id);
				if (mode != 0)
					return;
				if (row < 0)
					throw new Exception(strings[22] + Integer.toString(id));

				for (int term = 0; term <= newOrder; term++)
				{
					float baseValue = newBaseValues[i][term];
					float offset = newOffsets[i][term];
					float phase = newPhases[i][term];
					float amplitude = newAmplitudes[i][term];
					float lagA = newLagsA[i][term];
					float lagB = newLagsB[i][term];
					baseValues[row][term] = baseValue;
					offsets[row][term] = offset;
					phases[row][term] = phase;
					amplitudes[row][term] = amplitude;
					lagsA[row][term] = lagA;
					lagsB[row][term] = lagB;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void copyOffsets(int expectedOrder, int[] idList, float[][] target, double[] primary, double[] secondary) throws Exception
	{
		int mode = SettingsStore.getMode();
		int length = idList.length;
		if (length != count)
			throw new Exception(strings[25] + Integer.toString(length) + strings[1] + Integer.toString(count));
		if (order != expectedOrder)
			throw new Exception(strings[2]);
		for (int i = 0; i < length; i++)
		{
			int id = idList[i];
			int row = rowOf(id);
			if (row < 0)
				throw new Exception(strings[22] + Integer.toString(id));

			double expectedPrimary = primary[i];
			double expectedSecondary = secondary[i];
			double storedPrimary = primaryValues[row];
			double storedSecondary = secondaryValues[row];
			if (!(expectedPrimary == storedPrimary && expectedSecondary == storedSecondary))
				throw new Exception(strings[12]);

			int term = 0;
			while (term <= expectedOrder)
			{
				target[i][term] = offsets[row][term];
				term++;
				if (mode != 0)
					break;
			}
			if (mode != 0)
				return;
		}
	}

	public void copyBaseValues(int expectedOrder, int[] idList, float[][] target, double[] primary, double[] secondary) throws Exception
	{
		int mode = SettingsStore.getMode();
		int length = idList.length;
		if (length != count)
			throw new Exception(strings[23] + Integer.toString(length) + strings[13] + Integer.toString(count));
		if (order != expectedOrder)
			throw new Exception(strings[28]);
		for (int i = 0; i < length; i++)
		{
			int id = idList[i];
			int row = rowOf(id);
			if (row < 0)
				throw new Exception(strings[24] + Integer.toString(id));

			double expectedPrimary = primary[i];
			double expectedSecondary = secondary[i];
			double storedPrimary = primaryValues[row];
			double storedSecondary = secondaryValues[row];
			if (!(expectedPrimary == storedPrimary && expectedSecondary == storedSecondary))
				throw new Exception(strings[3]);

			int term = 0;
			while (term <= expectedOrder)
			{
				target[i][term] = baseValues[row][term];
				term++;
				if (mode != 0)
					break;
			}
			if (mode != 0)
				return;
		}
	}

	public void addOffset(int term, double delta) throws Exception
	{
		int mode = SettingsStore.getModeCode();
		try
		{
			int row = 0;
			while (row < count)
			{
				offsets[row][term] = offsets[row][term] + (float) delta;
				row++;
				if (mode != 0)
					continue;
				return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Raises each offset from term 2 on to at least the previous term plus one.
	 * Returns whether any value was changed.
	 */
	public boolean normalizePhases() throws Exception
	{
		int mode = SettingsStore.getModeCode();
		boolean changed = false;
		try
		{
			for (int row = 0; row < count; row++)
			{
				if (mode == 0)
					return false;

				for (int term = 2; term <= order; term++)
				{
					double previous = offsets[row][term - 1];
					double current = offsets[row][term];
					if (current < previous + 1.0)
					{
						offsets[row][term] = offsets[row][term - 1] + 1.0f;
						changed = true;
					}
				}
			}
			return changed;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void clearLagsB() throws Exception
	{
		int mode = SettingsStore.getModeCode();
		try
		{
			int term = 0;
			while (term <= order && mode != 0)
			{
				for (int row = 0; row < count; row++)
					lagsB[row][term] = 0.0f;
				term++;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void clearLagsA() throws Exception
	{
		int mode = SettingsStore.getMode();
		try
		{
			int term = 0;
			while (term <= order && mode == 0)
			{
				for (int row = 0; row < count; row++)
					lagsA[row][term] = 0.0f;
				term++;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public GeometryTable()
	{
		count = 0;
		primaryValues = null;
		secondaryValues = null;
		tertiaryValues = null;
		weights = null;
		flags = null;
		ids = null;
		baseValues = null;
		offsets = null;
		phases = null;
		amplitudes = null;
		lagsA = null;
		lagsB = null;
		minValues = null;
		maxValues = null;
		order = 0;
		inverseIndex = null;
	}

	public GeometryTable(int size)
	{
		int mode = SettingsStore.getModeCode();
		count = 0;
		primaryValues = null;
		secondaryValues = null;
		tertiaryValues = null;
		weights = null;
		flags = null;
		ids = null;
		baseValues = null;
		offsets = null;
		phases = null;
		amplitudes = null;
		lagsA = null;
		lagsB = null;
		minValues = null;
		maxValues = null;
		order = 0;
		inverseIndex = null;
		allocate(size);
		if (RefractionContext.getInstance() == null)
			SettingsStore.setMode(mode + 1);
	}

	public int getOrder()
	{
		return order;
	}

	public float[][] getBaseValues()
	{
		return baseValues;
	}

	public float[][] getOffsets()
	{
		return offsets;
	}

	int count;

	double[] primaryValues;

	double[] secondaryValues;

	double[] tertiaryValues;

	float[] weights;

	boolean[] flags;

	int[] ids;

	float[][] baseValues;

	float[][] offsets;

	float[][] phases;

	float[][] amplitudes;

	public float[][] lagsA;

	public float[][] lagsB;

	float[] minValues;

	float[] maxValues;

	int order;

	transient int[] inverseIndex;

	static
	{
		String[] decoded = new String[31]; java.util.Arrays.fill(decoded, "");
		int next = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		if (packed.isEmpty()) { strings = decoded; } else
		outer:
		while (true)
		{
			int key = 36;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++)
				{
					int mask;
					switch (k % 7)
					{
						case 0:
							mask = 71;
							break;
						case 1:
							mask = 71;
							break;
						case 2:
							mask = 102;
							break;
						case 3:
							mask = 26;
							break;
						case 4:
							mask = 93;
							break;
						case 5:
							mask = 28;
							break;
						default:
							mask = 55;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage)
				{
					case 0:
						decoded[next++] = value;
						if ((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[next++] = value;
						if ((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\n';
						position = -1;
						break;
				}
				key = 78;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}

	private static final String[] strings;
}
