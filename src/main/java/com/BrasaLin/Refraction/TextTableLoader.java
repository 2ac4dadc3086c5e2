/*
 * Loads one height value per row into the context's receiver and shot tables from fixed-column
 * text files, receivers first. For each table, loadTableFromFile maps each row's key to its row
 * and appends a Double column preset to -9999.0. It then reads the file line by line and writes
 * each parsed height into the row whose key matches the parsed index, and finally shows the table
 * in the context's viewer.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

public class TextTableLoader {
	public static void loadTables() {
		try {
			// get model settings
			RefractionContext modelSettings = RefractionContext.getInstance();
			// load file tables
			
			String fileName = strings[1];
			TextTableLoader.loadTableFromFile(fileName, modelSettings.receiverTable());
			
			fileName = strings[3];
			loadTableFromFile(fileName, modelSettings.shotTable());
			
		} catch (Exception e) {
			// Failures inside loadTableFromFile are caught there, so the shot table is still
			// loaded even if the receiver load fails.
			ExceptionMonitor.add(e);
		}
	}
	
	public static void loadTableFromFile(String fileName, Table_Abstract table) {
		try {
			RefractionContext modelSettings = RefractionContext.getInstance();

			// save the key to row map
			HashMap_Integer keyMap = new HashMap_Integer();

			int keyColumn = table.column_indexOfColumn(strings[2]);

			for (int row = 0; row < table.row_count(); row++) {
				int key = table.getInt(row, keyColumn);

				// A repeated key only prints a message with that key; loading goes on.
				if (keyMap.containsKey(key)) {
					System.out.println(strings[5] + key);
				}
				keyMap.put(key, row);
			}

			int columnIndex = table.column_append(strings[4], DataType.Double);

			// Rows that no line in the file matches keep -9999.0, which marks a missing height.
			for (int row = 0; row < table.row_count(); row++)
				table.putDouble(row, columnIndex, -9999.0);

			BufferedReader tableFile = new BufferedReader(new FileReader(fileName));
			String fileLine = tableFile.readLine();

			while (fileLine != null) {
				if (!fileLine.startsWith("")) {
					// nothing to do for skipped lines
				} else {
					// Fixed columns: characters 12 to 19 hold the index and 25 to 34 hold the
					// height. A shorter line or non-numeric text throws, which ends reading for
					// this table and is recorded below.
					String indexString = fileLine.substring(12, 20);
					String heightString = fileLine.substring(25, 35);

					int index = Integer.parseInt(indexString);
					double height = Double.parseDouble(heightString);

					// Lines whose index matches no key in the table are skipped; if several lines
					// share an index, the last one read sets the height.
					if (keyMap.containsKey(index)) {
						int row = keyMap.get(index);

						table.putDouble(row, columnIndex, height);
					}
				}

				fileLine = tableFile.readLine();
			}

			modelSettings.tableViewer().showTable(table, strings[0]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Filled once at class load by the same two-pass decoding scheme, with its own keys and masks;
	 * the methods read it by fixed positions.
	 */
	private static final String[] strings;

	// decodes the encoded string table
	static {
		String[] decodedStrings = new String[6]; java.util.Arrays.fill(decodedStrings, "");
		int stringIndex = 0;
		String xorString = "";
		int xorLength = xorString.length();
		char xorTextBlockSize = 14;
		int offset = -1;
		int xorKey = 117;
		boolean secondBlock = false;

		while (!xorString.isEmpty()) {
			offset++;

			String textBlock = xorString.substring(offset, offset + xorTextBlockSize);
			char[] msgBytes = textBlock.toCharArray();

			for (int xorByteIndex = 0; xorByteIndex < msgBytes.length; xorByteIndex++) {
				int mask;
				switch (xorByteIndex % 7) {
				case 0:
					mask = 126;
					break;
				case 1:
					mask = 25;
					break;
				case 2:
					mask = 111;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 7;
					break;
				case 5:
					mask = 17;
					break;
				default:
					mask = 5;
					break;
				}
				msgBytes[xorByteIndex] = (char) (msgBytes[xorByteIndex] ^ (xorKey ^ mask));
			}

			decodedStrings[stringIndex++] = new String(msgBytes).intern();

			offset += xorTextBlockSize;

			if (offset < xorLength) {
				// continue processing rest of text to go through
				xorTextBlockSize = xorString.charAt(offset);
				continue;
			}

			if (secondBlock) {
				break;
			}

			xorString = "";
			xorLength = xorString.length();
			xorTextBlockSize = 14;
			offset = -1;
			xorKey = 116;
			secondBlock = true;
		}

		strings = decodedStrings;
	}		
}
