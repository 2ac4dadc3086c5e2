/*
 * Matches rows of a secondary table against a primary table by a key triple of category, key and
 * sub key, where category and sub key count as 0 when their columns are absent. The constructor
 * does all the work: it checks the required columns, indexes primary rows into rowLookup, and
 * writes each repeated primary triple into mergedTable beside the first row that had it. It then
 * sorts secondary rows into RowGroup objects by group id, keeping the rows that match a primary
 * triple. On a missing column it sets errorMessage and returns with ready false. findOffset reuses
 * the same lookup afterwards.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class TableMerger
{
	/**
	 * Set true only when the constructor finishes without an early return or an exception.
	 */
	protected boolean ready;
	protected String errorMessage;
	protected Table_Abstract primaryTable;
	protected Table_Abstract secondaryTable;
	protected Table_Abstract mergedTable;
	/**
	 * The value -9999 marks an absent column; every use tests the index with ">= 0" before
	 * reading.
	 */
	protected int primaryCategoryIndex;
	protected int primaryKeyIndex;
	protected int primarySubKeyIndex;
	protected int secondaryCategoryIndex;
	protected int secondaryKeyIndex;
	protected int secondarySubKeyIndex;
	/**
	 * Maps a (category, key, subKey) triple to the first primary row that carried it; later
	 * repeats never overwrite it.
	 */
	protected HashMap_Integers<Integer> rowLookup;
	/**
	 * Keyed by the secondary group id.
	 */
	protected HashMap_Integers<RowGroup> groups;
	/**
	 * Maps the integer label stored in a primary row to the text written into the merged table.
	 */
	protected HashMap_Integers<String> names;

	public boolean isReady()
	{
		return ready;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public Table_Abstract getMergedTable()
	{
		return mergedTable;
	}

	public HashMap_Integers<RowGroup> getGroups()
	{
		return groups;
	}

	public TableMerger(Table_Abstract primaryInput, Table_Abstract secondaryInput, HashMap_Integers<String> names)
	{
		// Read once; any non-zero mode ends the primary scan at its first row and skips the
		// secondary scan's loop body.
		int mode = SettingsStore.getMode();

		ready = false;
		errorMessage = "";
		primaryCategoryIndex = -9999;
		primaryKeyIndex = -9999;
		primarySubKeyIndex = -9999;
		secondaryCategoryIndex = -9999;
		secondaryKeyIndex = -9999;
		secondarySubKeyIndex = -9999;
		rowLookup = new HashMap_Integers<Integer>();
		groups = new HashMap_Integers<RowGroup>();

		try
		{
			this.names = names;
			primaryTable = primaryInput;
			secondaryTable = secondaryInput;
			// Receives one row per repeated primary triple, so it stays empty when all triples are
			// distinct.
			mergedTable = new Table_Memory();
			mergedTable.setName(strings[11]);
			var primaryCategoryColumn = mergedTable.column_append(strings[22], DataType.Int);
			var keyColumnOut = mergedTable.column_append(strings[5], DataType.Int);
			var subKeyColumnOut = mergedTable.column_append(strings[0], DataType.Int);
			var rowNameColumn = mergedTable.column_append(strings[14], DataType.Text);
			var valueColumnOut = mergedTable.column_append(strings[12], DataType.Int);
			var existingNameColumn = mergedTable.column_append(strings[3], DataType.Text);
			var pairColumnOut = mergedTable.column_append(strings[1], DataType.Int);
			if (primaryTable.column_exists(strings[18]) == false)
			{
				errorMessage = strings[20];
				return;
			}
			if (secondaryTable.column_exists(strings[8]) == false)
			{
				errorMessage = strings[2];
				return;
			}
			primaryKeyIndex = primaryTable.column_indexOfColumn(strings[18]);
			secondaryKeyIndex = secondaryTable.column_indexOfColumn(strings[19]);
			primarySubKeyIndex = -9999;
			secondarySubKeyIndex = -9999;
			// The sub key is optional, but if the primary table has it the secondary table must
			// have one too.
			if (primaryTable.column_exists(strings[9]) == true)
			{
				if (secondaryTable.column_exists(strings[10]) == false)
				{
					errorMessage = strings[21];
					return;
				}
				primarySubKeyIndex = primaryTable.column_indexOfColumn(strings[9]);
				secondarySubKeyIndex = secondaryTable.column_indexOfColumn(strings[4]);
			}
			primaryCategoryIndex = -9999;
			secondaryCategoryIndex = -9999;
			// The category column follows the same both-or-neither rule as the sub key.
			if (primaryTable.column_exists(strings[7]) == true)
			{
				if (secondaryTable.column_exists(strings[15]) == false)
				{
					errorMessage = strings[23];
					return;
				}
				primaryCategoryIndex = primaryTable.column_indexOfColumn(strings[7]);
				secondaryCategoryIndex = secondaryTable.column_indexOfColumn(strings[6]);
			}
			int primaryValueColumn = primaryTable.column_indexOfColumn(strings[17]);
			int primaryNameColumn = primaryTable.column_indexOfColumn(strings[16]);
			// a non-zero mode stops at the first primary row, before it is indexed
			boolean stopped = false;
			for (int row = 0 ; row < primaryTable.row_count() ; row++)
			{
				int category = 0;
				int key = primaryTable.getInt(row, primaryKeyIndex);
				int subKey = 0;
				if (mode != 0)
				{
					stopped = true;
					break;
				}
				if (primarySubKeyIndex >= 0)
					subKey = primaryTable.getInt(row, primarySubKeyIndex);
				if (primaryCategoryIndex >= 0)
					category = primaryTable.getInt(row, primaryCategoryIndex);
				// Example: primary rows 0 and 3 both give (0, 5, 0). Row 0 is stored, and row 3
				// adds a merged row holding row 3's name and value beside row 0's name and value.
				// A third repeat also pairs with row 0.
				if (rowLookup.containsKey(category, key, subKey) == true)
				{
					int existingRow = (int)rowLookup.get(category, key, subKey);
					int existingLabel = primaryTable.getInt(existingRow, primaryNameColumn);
					int existingValue = primaryTable.getInt(existingRow, primaryValueColumn);
					String existingName = names.get(existingLabel);
					int label = primaryTable.getInt(row, primaryNameColumn);
					int value = primaryTable.getInt(row, primaryValueColumn);
					String name = names.get(label);
					int newRow = mergedTable.row_increment();
					mergedTable.putInt(newRow, primaryCategoryColumn, category);
					mergedTable.putInt(newRow, keyColumnOut, key);
					mergedTable.putInt(newRow, subKeyColumnOut, subKey);
					mergedTable.putString(newRow, rowNameColumn, name);
					mergedTable.putInt(newRow, valueColumnOut, value);
					mergedTable.putString(newRow, existingNameColumn, existingName);
					mergedTable.putInt(newRow, pairColumnOut, existingValue);
				}
				else
					rowLookup.put(new Integer(row), category, key, subKey);
			}
			int groupIdColumn = 0;
			int firstRow = primarySubKeyIndex;
			// The group id column is resolved, and the scan starts at row 0, only when the primary
			// scan ran to the end.
			if (stopped == false)
			{
				groupIdColumn = secondaryTable.column_indexOfColumn(strings[13]);
				firstRow = 0;
			}
			for (int row = firstRow ; row < secondaryTable.row_count() ; row++)
			{
				int groupId = secondaryTable.getInt(row, groupIdColumn);
				if (mode != 0)
					break;
				// A group is created the first time its id appears, even if none of its rows
				// match, so a group may end with no rows.
				if (groups.containsKey(groupId) == false)
				{
					RowGroup group = new RowGroup(groupId);
					groups.put(group, groupId);
				}
				int category = 0;
				int key = secondaryTable.getInt(row, secondaryKeyIndex);
				int subKey = 0;
				if (secondarySubKeyIndex >= 0)
					subKey = secondaryTable.getInt(row, secondarySubKeyIndex);
				if (secondaryCategoryIndex >= 0)
					category = secondaryTable.getInt(row, secondaryCategoryIndex);
				// Only rows that match a primary triple join the group.
				if (rowLookup.containsKey(category, key, subKey) == true)
				{
					RowGroup group = groups.get(groupId);
					group.rows.add(Integer.valueOf(row));
					// Overwritten by each matching row, so the group keeps the primary row of its
					// last match.
					group.rowIndex = rowLookup.get(category, key, subKey);
				}
			}
			ready = true;
		}
		catch (Exception e)
		{ 
			// The exception is recorded and ready stays false, while the fields filled so far
			// remain set.
			ExceptionMonitor.add(e); 
		}
	}

	/**
	 * Finds, among secondary rows, the one whose key is the given key, and returns the primary row
	 * that it matches.
	 * @return the primary row, or -1 when no row has the key or its row has no match
	 */
	public int findOffset(ArrayList<Integer> rows, int key) throws Exception
	{
		// Rows are checked in list order, and the first one whose key and full triple are both
		// found decides the result. A row whose key matches but whose triple is absent is passed
		// over. Category and sub key default to 0 exactly as in the constructor, so the triples
		// line up.
		for (Integer row : rows)
		{
			if (secondaryTable.getInt(row, secondaryKeyIndex) != key)
				continue;
			int category = secondaryCategoryIndex >= 0 ? secondaryTable.getInt(row, secondaryCategoryIndex) : 0;
			int subKey = secondarySubKeyIndex >= 0 ? secondaryTable.getInt(row, secondarySubKeyIndex) : 0;
			if (rowLookup.containsKey(category, key, subKey))
				return rowLookup.get(category, key, subKey);
		}
		return -1;
	}

	/**
	 * Collects the secondary rows that share one group id and matched a primary triple.
	 */
	public static class RowGroup
	{
		public int id;
		public RowGroup(int id)
		{
			this.id = id;
		}

		public ArrayList<Integer> rows = new ArrayList<Integer>();
		/**
		 * Stays 0 when no row matched, which looks the same as a match to primary row 0.
		 */
		public int rowIndex = 0;
	}


	/**
	 * Holds 24 entries, and every column name and error message above comes from this table.
	 */
	private final static String[] strings;

	// builds the string table at class load
	static
	{
		// Prefilled so that any entry the loop does not reach is still non-null.
		String[] decoded = new String[24]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		// Each chunk's length is the char just before it; the first length is fixed here.
		char chunkLength = '\n';
		int position = -1;
		if (encoded.isEmpty()) { strings = decoded; } else
		outer:
		while (true)
		{
			// The first pass uses seed 47, and every later chunk uses 77.
			int seed = 47;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				while (true)
				{
					if (charCount <= charIndex)
					{
						String value = new String(chars).intern();
						// Pass 0 ends the loop once the source runs out; the first pass instead
						// resets the state and moves on with seed 77.
						switch (pass)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = ""
										.length();
								chunkLength = '\n';
								position = -1;
								break;
						}
						seed = 77;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					// The mask cycles with a period of 7 over the char position within the chunk.
					switch (charIndex % 7)
					{
						case 0:
							mask = 44;
							break;
						case 1:
							mask = 27;
							break;
						case 2:
							mask = 37;
							break;
						case 3:
							mask = 81;
							break;
						case 4:
							mask = 77;
							break;
						case 5:
							mask = 117;
							break;
						default:
							mask = 92;
							break;
					}
					// Each char is XORed with seed ^ mask; for example, position 8 with seed 77
					// uses mask 27.
					chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
					charIndex++;
				}
			}
		}
	}
}
