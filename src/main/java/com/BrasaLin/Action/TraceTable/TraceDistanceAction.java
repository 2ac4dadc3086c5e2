package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;

public class TraceDistanceAction extends BaseAction {
	protected class DistanceStats {
		public double maxDistance;
		public double minDistance;
		public int count;
		public int pairs;
		public int key;

		public DistanceStats(int key) {
			String[] stringIDs = getStringTable();
			this.count = 0;
			this.pairs = 0;
			this.maxDistance = 0.0;
			this.minDistance = 1e20;
			this.key = key;
			if (RefractionContext.getFlags() != null) {
				TraceDistanceAction.setStringTable(new String[4]);
			}
		}

		public void addDistance(double distance) {
			if (distance < this.minDistance) {
				this.minDistance = distance;
			}
			if (distance > this.maxDistance) {
				this.maxDistance = distance;
			}
		}

		public void increment() {
			this.count++;
		}
	}

	protected HashMap_Integers<DistanceStats> shotStats = new HashMap_Integers<>();
	protected HashMap_Integers<DistanceStats> receiverStats;
	private static String[] stringTable = null;
	private static final String[] columnNames;
	static {
		// Decodes the length-prefixed, XOR-masked string blocks into the string table
		String[] strings = new String[26];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		TraceDistanceAction.setStringTable(null);
		String block = "";
		int blockLength = "".length();
		int partLength = '\u0006';
		int position = -1;
		int key = 76;
		boolean lastBlock = false;
		while (!block.isEmpty()) {
			position++;
			char[] chars = block.substring(position, position + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 76;
						break;
					case 1:
						mask = 112;
						break;
					case 2:
						mask = 73;
						break;
					case 3:
						mask = 42;
						break;
					case 4:
						mask = 85;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 71;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			if ((position += partLength) < blockLength) {
				partLength = block.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			block = "";
			blockLength = "".length();
			partLength = '\t';
			position = -1;
			key = 71;
			lastBlock = true;
		}
		columnNames = strings;
	}

	public TraceDistanceAction() {
		String[] stringIDs = TraceDistanceAction.getStringTable();
		this.receiverStats = new HashMap_Integers<>();
		this.complete = true;
		this.title = TraceDistanceAction.columnNames[23];
		this.stopRequested = false;
		this.chunkSize = 512;
		this.valid = true;
		if (stringIDs != null) {
			RefractionContext.setFlags(new int[4]);
		}
	}

	protected void copyStatsToTable(HashMap_Integers<DistanceStats> statsMap, Table_Abstract table) {
		String[] stringIDs = TraceDistanceAction.getStringTable();
		try {
			String keyName = table.name() + TraceDistanceAction.columnNames[7];
			int keyColumn = table.column_indexOfColumn(keyName);
			int countColumn = table.column_append(TraceDistanceAction.columnNames[1], DataType.Int);
			int pairsColumn = table.column_append(TraceDistanceAction.columnNames[9], DataType.Int);
			int minDistColumn = table.column_append(TraceDistanceAction.columnNames[16], DataType.Double);
			int maxDistColumn = table.column_append(TraceDistanceAction.columnNames[18], DataType.Double);
			for (int r = 0; r < table.row_count(); r++) {
				int key = table.getInt(r, keyColumn);
				int count = 0;
				int pairs = 0;
				double minDist = 0.0;
				double maxDist = 0.0;

				if (stringIDs != null) {

					return;
				}

				if (statsMap.containsKey(key)) {
					count = statsMap.get(key).count;
					pairs = statsMap.get(key).pairs;
					minDist = statsMap.get(key).minDistance;
					maxDist = statsMap.get(key).maxDistance;
				}
				table.putInt(r, countColumn, count);
				table.putInt(r, pairsColumn, pairs);
				table.putDouble(r, minDistColumn, minDist);
				table.putDouble(r, maxDistColumn, maxDist);
			}
			RefractionContext context = RefractionContext.getInstance();
			context.getJdbcDatabase().updateColumnValues(table, TraceDistanceAction.columnNames[4]);
			context.getJdbcDatabase().updateColumnValues(table, TraceDistanceAction.columnNames[14]);
			context.getJdbcDatabase().updateColumnValues(table, TraceDistanceAction.columnNames[19]);
			context.getJdbcDatabase().updateColumnValues(table, TraceDistanceAction.columnNames[22]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean run2(IProgressMonitor monitor) {
		String[] stringIDs = TraceDistanceAction.getStringTable();
		try {
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable_Wrapper wrapper = context.getTraceTableWrapper();
			ITraceTable traceTable = wrapper.traceTable();
			int shotIdColumn = -9999;
			if (traceTable.column_exists(TraceDistanceAction.columnNames[13])) {
				shotIdColumn = traceTable.column_indexOfColumn(TraceDistanceAction.columnNames[15]);
			}
			int receiverIdColumn = -9999;
			if (traceTable.column_exists(TraceDistanceAction.columnNames[6])) {
				receiverIdColumn = traceTable.column_indexOfColumn(TraceDistanceAction.columnNames[17]);
			}
			int repFreqColumn = traceTable.column_indexOfColumn(TraceDistanceAction.columnNames[25]);
			int groupColumn = traceTable.column_indexOfColumn(TraceDistanceAction.columnNames[2]);
			Table_Abstract shotTable = context.shotTable();
			HashMap_Integer shotIndex = context.getShotIndexMap();
			int shotXColumn = shotTable.column_indexOfColumn(TraceDistanceAction.columnNames[5]);
			int shotYColumn = shotTable.column_indexOfColumn(TraceDistanceAction.columnNames[20]);
			shotTable.column_indexOfColumn(TraceDistanceAction.columnNames[24]);
			int shotDeadColumn = shotTable.column_indexOfColumn(TraceDistanceAction.columnNames[0]);
			int shotGroupColumn = -9999;
			if (shotTable.column_exists(TraceDistanceAction.columnNames[3])) {
				shotGroupColumn = shotTable.column_indexOfColumn(TraceDistanceAction.columnNames[21]);
			}
			Table_Abstract receiverTable = context.receiverTable();
			HashMap_Integer receiverIndex = context.getReceiverIndexMap();
			int receiverXColumn = receiverTable.column_indexOfColumn(TraceDistanceAction.columnNames[11]);
			int receiverYColumn = receiverTable.column_indexOfColumn(TraceDistanceAction.columnNames[12]);
			receiverTable.column_indexOfColumn(TraceDistanceAction.columnNames[8]);
			int receiverDeadColumn = receiverTable.column_indexOfColumn(TraceDistanceAction.columnNames[0]);
			monitor.setMessage_Level1(TraceDistanceAction.columnNames[10]);
			for (long n = 0; n < traceTable.rowCount(); n++) {
				int shotId = traceTable.getInt(n, shotIdColumn);
				int receiverId = traceTable.getInt(n, receiverIdColumn);
				boolean hasShot = shotIndex.containsKey(shotId);

				if (stringIDs != null) {

					return hasShot;
				}

				if (hasShot) {
					if (receiverIndex.containsKey(receiverId)) {
						if (!receiverStats.containsKey(receiverId)) {
							receiverStats.put(new DistanceStats(receiverId), receiverId);
						}
						if (!shotStats.containsKey(shotId)) {
							shotStats.put(new DistanceStats(shotId), shotId);
						}
						shotStats.get(shotId).pairs++;
						receiverStats.get(receiverId).pairs++;
						int traceShotIndex = shotIndex.get(shotId);
						int traceReceiverIndex = receiverIndex.get(receiverId);
						double shotX = shotTable.getDouble(traceShotIndex, shotXColumn);
						double shotY = shotTable.getDouble(traceShotIndex, shotYColumn);
						double recvX = receiverTable.getDouble(traceReceiverIndex, receiverXColumn);
						double recvY = receiverTable.getDouble(traceReceiverIndex, receiverYColumn);
						double deltaX = recvX - shotX;
						double deltaY = recvY - shotY;
						double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
						float repFreq = traceTable.getFloat(n, repFreqColumn);
						int group = traceTable.getInt(n, groupColumn);

						if (!shotTable.getBool(traceShotIndex, shotDeadColumn)) {
							if (!receiverTable.getBool(traceReceiverIndex, receiverDeadColumn)) {
								shotStats.get(shotId).addDistance(distance);
								receiverStats.get(receiverId).addDistance(distance);
								if (repFreq >= 1.0F && group == 0) {
									shotStats.get(shotId).increment();
									receiverStats.get(receiverId).increment();
								}
							}
						}
					}
				}
				if (n % 50000 == 0) {
					monitor.setPercentDone((100.0 * n) / (2L * traceTable.rowCount()));
				}
			}
			copyStatsToTable(receiverStats, context.receiverTable());
			copyStatsToTable(shotStats, context.shotTable());

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			this.failureReason = e.getMessage();
			this.failed = true;

			return false;
		}
	}

	public static void setStringTable(String[] stringTable) {
		TraceDistanceAction.stringTable = stringTable;
	}

	public static String[] getStringTable() {
		return stringTable;
	}
}
