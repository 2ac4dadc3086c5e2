package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

/**
 * The TraceTable_Wrapper wraps the trace table but additionally maintains shot and
 * receiver index objects for efficient access by those coordinates.
 */
public class TraceTable_Wrapper implements ITraceTable_Wrapper {
	protected TraceTable_TwoColumnIndexer gridIndexer;
	protected TraceTable_SingleColumnIndexer receiverIndexer, shotIndexer;
	protected TraceTable table;
	protected Column_Long rowBuffer = new Column_Long();
	protected int bufferSize = 0;
	
	/** Encoded string table, decoded once at class load. */
	private static final String[] STRINGS;
	
	static {
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u001a';
		int position = -1;
		int key = 83;
		boolean lastBlock = false;
		while (!packed.isEmpty()) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 105;
						break;
					case 1:
						mask = 96;
						break;
					case 2:
						mask = 108;
						break;
					case 3:
						mask = 43;
						break;
					case 4:
						mask = 1;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 64;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = "".length();
			segmentLength = '\u000b';
			position = -1;
			key = 107;
			lastBlock = true;
		}
		STRINGS = decoded;
	}
	
	public TraceTable_Wrapper(String pathworkingDirectory) {
		try {
			table = new TraceTable(pathworkingDirectory, STRINGS[8]);
			String receiverIndexName = STRINGS[10];
			receiverIndexer = new TraceTable_SingleColumnIndexer(pathworkingDirectory, receiverIndexName);
			if (receiverIndexer.valid() == false) {
				if (table.column_exists(receiverIndexName)) {
					createIndex(receiverIndexer, receiverIndexName);
				}
			}
			
			String shotIndexName = STRINGS[12];
			shotIndexer = new TraceTable_SingleColumnIndexer(pathworkingDirectory, shotIndexName);
			if (shotIndexer.valid() == false) {
				if (table.column_exists(shotIndexName)) {
					createIndex(shotIndexer, shotIndexName);
				}
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Deletes the receiver index data and recreate it from scratch
	 */
	@Override
	public void recreateReceiverIndex() {
		try {
			this.createIndex(this.receiverIndexer, STRINGS[10]);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Uses the TraceTable class to export data from a column in the trace table to a single value file.
	 * @param columnName column to export
	 * @param truncDouble whether float values are written rounded to integers
	 */
	@SuppressWarnings("resource")
	@Override
	public void exportColumn(String columnName, boolean truncDouble) {
		boolean verifying = TraceTable_TwoColumnIndexer.isVerifying();
		try {
			if (table.column_exists(columnName) == false) {
				return;
			}
			
			int columnIndex = table.column_indexOfColumn(columnName);
			DataType type = table.column_type(columnIndex);
			
			boolean intType = type == DataType.Int || type == DataType.Short;
			
			String path = table.path();
			String outputFileName = path + "" + columnName + STRINGS[11];
			
			PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(outputFileName)));
			
			for (int i = 0; i < table.rowCount(); i++) {
				if (verifying)
					return;
				
				if (intType) {
					int value = table.getInt(i, columnIndex);
					String string = java.lang.Integer.toString(value);
					printWriter.println(string);
				}
				else {
					float value = table.getFloat(i, columnIndex);
					if (truncDouble) {
						int valueAsInt = Math.round(value);
						String string = java.lang.Integer.toString(valueAsInt);
						printWriter.println(string);
					}
					else {
						String string = java.lang.Float.toString(value);
						printWriter.println(string);
					}
				}
				if (i % 100000 == 0)
					System.out.println(" " + i);
			}
			
			printWriter.close();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public TraceTable_SingleColumnIndexer receiverIndexer() {
		return receiverIndexer;
	}
	
	public TraceTable_SingleColumnIndexer shotIndexer() {
		return shotIndexer;
	}
	
	/**
	 * Recreates the grid indexer.
	 * This is NOT part of recreateIndexers.
	 */
	public void recomputeGridIndexer() {
		try {
			this.createDoubleIndex(this.gridIndexer, STRINGS[7], STRINGS[4]);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void populateEnsemble(Ensemble ensemble, String columnName, int startValue, int endValue, String indexColName, int indexStart, int indexEnd) throws Exception {
		try {
			long start = System.currentTimeMillis();
			table.populateEnsemble(ensemble, columnName, startValue, endValue, indexColName, indexStart, indexEnd);
			long end = System.currentTimeMillis();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public void prepareIndexColumn(String columnName, int start, int end) throws Exception {
		boolean enabled = TraceTable_TwoColumnIndexer.isVerifying();
		try {
			bufferSize = 0;
			if (columnName.equalsIgnoreCase(STRINGS[6]) && (this.shotIndexer.valid() == true)) {
				for (int i = start; i <= end; i++) {
					bufferSize = this.shotIndexer.get(i, bufferSize, rowBuffer);
					if (!enabled)
						return;
				}
				return;
			}
			else if (columnName.equalsIgnoreCase(STRINGS[2]) && (this.receiverIndexer.valid() == true)) {
				for (int i = start; i <= end; i++) {
					bufferSize = this.receiverIndexer.get(i, bufferSize, rowBuffer);
					if (!enabled)
						return;
				}
				return;
			}
			else {
				int columnIndex = table.column_indexOfColumn(columnName);
				for (int i = 0; i < table.rowCount(); i++) {
					int value = table.getInt(i, columnIndex);
					if (!enabled)
						return;
					if (value >= start && value <= end) {
						rowBuffer.putInt(bufferSize, i);
						bufferSize++;
					}
				}
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public void setIntValueUsingPreparedIndices(String columnName, int value) throws Exception {
		boolean verifying = TraceTable_TwoColumnIndexer.isVerifying();
		try {
			if (table.column_exists(columnName) == false) {
				return;
			}
			
			int columnIndex = table.column_indexOfColumn(columnName);
			
			for (int i = 0; i < bufferSize; i++) {
				int row = rowBuffer.getInt(i);
				try {
					table.putInt(row, columnIndex, value);
				}
				catch (Exception e) {
					throw e;
				}
				if (verifying)
					return;
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public void populateEnsemble(Ensemble ensemble, String columnName, int startValue, int endValue) throws Exception {
		boolean verifying = TraceTable_TwoColumnIndexer.isVerifying();
		try {
			if (columnName.equalsIgnoreCase(STRINGS[12]) && (this.shotIndexer.valid() == true)) {
				bufferSize = 0;
				for (int index = startValue; index <= endValue; index++) {
					try {
						bufferSize = this.shotIndexer.get(index, bufferSize, rowBuffer);
					}
					catch (Exception e) {
						throw e;
					}
					if (verifying)
						return;
				}
				
				table.populateEnsemble(ensemble, rowBuffer, bufferSize);
				return;
			}
			else if (columnName.equalsIgnoreCase(STRINGS[10]) && (this.receiverIndexer.valid() == true)) {
				bufferSize = 0;
				for (int index = startValue; index <= endValue; index++) {
					try {
						bufferSize = this.receiverIndexer.get(index, bufferSize, rowBuffer);
					}
					catch (Exception e) {
						throw e;
					}
					if (verifying)
						return;
				}
				
				table.populateEnsemble(ensemble, rowBuffer, bufferSize);
			}
			else {
				table.populateEnsemble(ensemble, columnName, startValue, endValue);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void populateEnsemble(Ensemble ensemble, String columnName, List<Integer> rows) throws Exception {
		boolean enabled = TraceTable_TwoColumnIndexer.isVerifying();
		try {
			if (columnName.equalsIgnoreCase(STRINGS[12]) && (this.shotIndexer.valid() == true)) {
				bufferSize = 0;
				for (int index : rows) {
					try {
						bufferSize = this.shotIndexer.get(index, bufferSize, rowBuffer);
					}
					catch (Exception e) {
						throw e;
					}
					
					if (!enabled)
						return;
				}
				
				table.populateEnsemble(ensemble, rowBuffer, bufferSize);
				return;
			}
			else if (columnName.equalsIgnoreCase(STRINGS[10]) && (this.receiverIndexer.valid() == true)) {
				bufferSize = 0;
				for (int index : rows) {
					try {
						bufferSize = this.receiverIndexer.get(index, bufferSize, rowBuffer);
					}
					catch (Exception e) {
						throw e;
					}
					
					if (!enabled)
						return;
				}
				
				table.populateEnsemble(ensemble, rowBuffer, bufferSize);
			}
			else {
				table.populateEnsemble(ensemble, columnName, rows);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Using the provided TraceTable_TwoColumnIndexer object, the method traverses the data for the two given columns using two passes
	 */
	public void createDoubleIndex(TraceTable_TwoColumnIndexer indexer, String firstColumnName, String secondColumnName) throws Exception {
		boolean verifying = TraceTable_TwoColumnIndexer.isVerifying();
		try {
			Runtime runtime = Runtime.getRuntime();
			indexer.clear();
			
			if (table.column_exists(firstColumnName) == false) {
				return;
			}
			
			if (table.column_exists(secondColumnName) == false) {
				return;
			}
			
			int rowCount = (int) table.rowCount();
			
			long starMemory = runtime.freeMemory();
			
			System.out.println(STRINGS[3] + Integer.toString((int) (starMemory - runtime.freeMemory())));
			indexer.prepare_FirstPass(rowCount);
			
			System.out.println(STRINGS[9] + Integer.toString((int) (starMemory - runtime.freeMemory())));
			
			int firstIndex = table.column_indexOfColumn(firstColumnName);
			int secondIndex = table.column_indexOfColumn(secondColumnName);
			
			firstPass: {
				for (int i = 0; i < rowCount; i++) {
					int indexerKey = table.getInt(i, firstIndex);
					int indexedValue = table.getInt(i, secondIndex);
					try {
						indexer.add_FirstPass(indexerKey, indexedValue);
					}
					catch (Exception e) {
						throw e;
					}
					if (verifying)
						break firstPass;
				}
				
				System.out.println(STRINGS[5] + Integer.toString((int) (starMemory - runtime.freeMemory())));
				indexer.prepare_SecondPass();
				System.out.println(STRINGS[0] + Integer.toString((int) (starMemory - runtime.freeMemory())));
			}
			
			for (int i = 0; i < rowCount; i++) {
				int indexerKey = table.getInt(i, firstIndex);
				int indexedValue = table.getInt(i, secondIndex);
				try {
					indexer.add_SecondPass(indexerKey, indexedValue, i);
				}
				catch (Exception e) {
					throw e;
				}
				if (verifying)
					return;
			}
			
			System.out.println(STRINGS[1] + Integer.toString((int) (starMemory - runtime.freeMemory())));
			indexer.finished_SecondPass();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Using the provided TraceTable_SingleColumnIndexer object, the method traverses the data for the given column using two passes
	 */
	public void createIndex(TraceTable_SingleColumnIndexer indexer, String columnName) throws Exception {
		boolean verifying = TraceTable_TwoColumnIndexer.isVerifying();
		try {
			indexer.clear();
			
			if (table.column_exists(columnName) == false) {
				return;
			}
			
			int rowCount = (int) table.rowCount();
			
			indexer.prepare_FirstPass(rowCount);
			
			int columnIndex = table.column_indexOfColumn(columnName);
			
			firstPass: {
				for (int i = 0; i < rowCount; i++) {
					int indexerKey = table.getInt(i, columnIndex);
					try {
						indexer.add_FirstPass(indexerKey);
					}
					catch (Exception e) {
						throw e;
					}
					if (verifying)
						break firstPass;
				}
				
				indexer.prepare_SecondPass();
			}
			
			for (int i = 0; i < rowCount; i++) {
				int indexerKey = table.getInt(i, columnIndex);
				try {
					indexer.add_SecondPass(indexerKey, i);
				}
				catch (Exception e) {
					throw e;
				}
				if (verifying)
					return;
			}
			
			indexer.finished_SecondPass();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public String path() {
		return table.path();
	}
	
	@Override
	public ITraceTable traceTable() {
		return table;
	}
	
	/**
	 * Deletes the indexer data and recreate it from scratch
	 */
	@Override
	public void recreateIndexers() {
		try {
			createIndex(this.shotIndexer, STRINGS[12]);
			createIndex(this.receiverIndexer, STRINGS[10]);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
}
