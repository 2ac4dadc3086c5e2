package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;

/**
 * Action to export data tables from all projects.
 */
public class ProjectExporter extends BaseAction {
	public String exportFolderPath = "";
	
	/**
	 * Creates new action, sets default parameter values.
	 */
	public ProjectExporter() {
		sourcePrefix = stringTable[54]; recordPrefix = stringTable[41]; tracePrefix = stringTable[13]; fileSuffix = stringTable[8];
		String flag = getStatusMessage2();
		title = stringTable[36]; chunkSize = 1 << 10;
		if (flag == null) RefractionContext.setFlags(new int[4]);
	}
	
	@Override
	protected void onLoaded() {}
	
	/**
	 * Exports the tables of one project database and records their row counts.
	 */
	public void exportTables(String exportFolderPath, String projectID, JdbcDatabase2 database, IProgressMonitor progress) {
		try {
			Table_Abstract shotTable = database.queryTable(stringTable[2], stringTable[35], Pecos.UNLIMITED_ROWS),
				recTable = database.queryTable(stringTable[31], stringTable[12], Pecos.UNLIMITED_ROWS);
			int resultRow = -9999;
			if (resultTable != null) {
				resultRow = resultTable.row_increment();
				resultTable.putString(resultRow, nameColumn, projectID);
			}

			String filePrefix = exportFolderPath + "", filePath;
			// Export rec table
			try { if (progress != null) progress.setMessage_Level2(stringTable[37]); } catch (Exception e) { throw wrapException(e); }
			AngleTools.resetTable(recTable);
			database.exportTable(recTable, stringTable[44]);
			// Export shot table
			AngleTools.resetTable(shotTable);
			database.exportTable(shotTable, stringTable[5]);
			// Export each further table and record its row count
			filePath = sourcePrefix + stringTable[58] + fileSuffix;
			Table_Abstract table = database.queryTable(stringTable[28], filePath, Pecos.UNLIMITED_ROWS);
			try { if (resultRow >= 0) resultTable.putInt(resultRow, shotRowCountColumn, table.row_count()); } catch (Exception e) { throw wrapException(e); }
			try { if (table.row_count() > 0) table.exportColumn(filePrefix + projectID + stringTable[46]); } catch (Exception e) { throw wrapException(e); }
			filePath = recordPrefix + stringTable[42];
			table = database.queryTable(stringTable[28], filePath, Pecos.UNLIMITED_ROWS);
			try { if (resultRow >= 0) resultTable.putInt(resultRow, recRowCountColumn, table.row_count()); } catch (Exception e) { throw wrapException(e); }
			try { if (table.row_count() > 0) table.exportColumn(filePrefix + projectID + stringTable[9]); } catch (Exception e) { throw wrapException(e); }
			filePath = tracePrefix + stringTable[53];
			table = database.queryTable(stringTable[28], filePath, Pecos.UNLIMITED_ROWS);
			try { if (resultRow >= 0) resultTable.putInt(resultRow, traceRowCountColumn, table.row_count()); } catch (Exception e) { throw wrapException(e); }
			try { if (table.row_count() > 0) table.exportColumn(filePrefix + projectID + stringTable[19]); } catch (Exception e) { throw wrapException(e); }
			filePath = sourcePrefix + stringTable[57] + fileSuffix;
			table = database.queryTable(stringTable[17], filePath, Pecos.UNLIMITED_ROWS);
			try { if (resultRow >= 0) resultTable.putInt(resultRow, shotLinkCountColumn, table.row_count()); } catch (Exception e) { throw wrapException(e); }
			try { if (table.row_count() > 0) table.exportColumn(filePrefix + projectID + stringTable[21]); } catch (Exception e) { throw wrapException(e); }
			filePath = recordPrefix + stringTable[49];
			table = database.queryTable(stringTable[17], filePath, Pecos.UNLIMITED_ROWS);
			try { if (resultRow >= 0) resultTable.putInt(resultRow, recLinkCountColumn, table.row_count()); } catch (Exception e) { throw wrapException(e); }
			try { if (table.row_count() > 0) table.exportColumn(filePrefix + projectID + stringTable[4]); } catch (Exception e) { throw wrapException(e); }
			// Export trace summary
			exportTraceSummary(filePrefix, projectID);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Opens the database of the given project folder and exports its tables.
	 */
	protected void processProject(IProgressMonitor progress, String filter) {
		JdbcDatabase2 database; ParameterTree params;
		String databasePath, paramsPath, databaseName;
		String flag = getStatusMessage2();
		try {
			if (filter.equalsIgnoreCase(stringTable[16])) return;
			progress.setMessage_Level1(stringTable[0] + filter);
			progress.setMessage_Level2(stringTable[32]);
			System.out.println(stringTable[27] + filter);

			openDatabase: {
				if (RefractionContext.getInstance().projectName().equalsIgnoreCase(filter)) {
					database = RefractionContext.getInstance().getJdbcDatabase();
					if (flag != null) break openDatabase;
				}
				databasePath = SharedApplicationData.staticsProjectPath() + filter;
				paramsPath = databasePath + stringTable[11];
				params = new ParameterTree();
				params.read(paramsPath);
				databaseName = params.string_get(stringTable[18], stringTable[20]);
				databasePath += stringTable[38] + databaseName + stringTable[6];
				database = JdbcSupport.createDefaultAccess(false, databasePath);
			}
			exportTables(exportFolderPath, filter, database, progress);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Exports one row per enabled trace with its shot and receiver coordinates.
	 */
	protected void exportTraceSummary(String exportFolderPath, String projectID) {
		Table_Abstract shotTable, recTable;
		HashMap_Integer shotMap, recMap;
		ITraceTable traceTable;
		Table_Memory tmpTable;
		int tmpTableShotIDColumn, tmpTableRecIDColumn, tmpTableModeColumn, tmpTableEnabledColumn,
			tmpTableShotXColumn, tmpTableShotYColumn, tmpTableRecXColumn, tmpTableRecYColumn,
			shotIDColumn, shotXColumn, shotYColumn, recXColumn, recYColumn,
			traceShotIDColumn, traceRecIDColumn, traceIDColumn, traceEnabledColumn, traceModeColumn;
		int row;
		String flag = getStatusMessage2();
		try {
			// Create temp table
			tmpTable = new Table_Memory();
			tmpTableShotIDColumn = tmpTable.column_append(stringTable[39], DataType.Int);
			tmpTableRecIDColumn = tmpTable.column_append(stringTable[23], DataType.Int);
			tmpTableEnabledColumn = tmpTable.column_append(stringTable[43], DataType.Bool);
			tmpTableModeColumn = tmpTable.column_append(stringTable[33], DataType.Int);
			tmpTableShotXColumn = tmpTable.column_append(stringTable[47], DataType.Double);
			tmpTableShotYColumn = tmpTable.column_append(stringTable[45], DataType.Double);
			tmpTableRecXColumn = tmpTable.column_append(stringTable[40], DataType.Double);
			tmpTableRecYColumn = tmpTable.column_append(stringTable[25], DataType.Double);
			// Load shot
			shotTable = RefractionContext.getInstance().shotTable();
			shotMap = shotTable.createMapID();
			shotIDColumn = shotTable.column_indexOfColumn(stringTable[26]);
			shotXColumn = shotTable.column_indexOfColumn(stringTable[7]);
			shotYColumn = shotTable.column_indexOfColumn(stringTable[55]);
			// Load rec
			recTable = RefractionContext.getInstance().receiverTable();
			recMap = recTable.createMapID();
			recXColumn = recTable.column_indexOfColumn(stringTable[34]);
			recYColumn = recTable.column_indexOfColumn(stringTable[50]);
			// Load trace
			traceTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			traceShotIDColumn = traceTable.column_indexOfColumn(stringTable[15]);
			traceRecIDColumn = traceTable.column_indexOfColumn(stringTable[56]);
			traceIDColumn = traceTable.column_indexOfColumn(stringTable[48]);
			traceEnabledColumn = traceTable.column_indexOfColumn(stringTable[30]);
			traceModeColumn = traceTable.column_indexOfColumn(stringTable[51]);
			// Copy enabled traces
			int shotRow, recRow, shotID, traceShotID, traceRecID, traceID, traceMode, traceEnabled, exportCount = 0;
			boolean stopped = false;
			double shotX, shotY, recX, recY;
			row = 0;
			for (long traceRow = 0; traceRow < traceTable.rowCount(); traceRow++) {
				traceEnabled = traceTable.getInt(traceRow, traceEnabledColumn);
				try {
					if (flag == null) { exportCount = traceEnabled; stopped = true; break; }
					if (traceEnabled != 1) continue;
				} catch (Exception e) { throw wrapException(e); }
				tmpTable.row_increment();
				// Read row data
				traceShotID = traceTable.getInt(traceRow, traceShotIDColumn);
				traceRecID = traceTable.getInt(traceRow, traceRecIDColumn);
				traceID = traceTable.getInt(traceRow, traceIDColumn);
				traceMode = traceTable.getInt(traceRow, traceModeColumn);
				// Find shot row
				shotRow = shotMap.get(traceShotID);
				shotID = shotTable.getInt(shotRow, shotIDColumn);
				shotX = shotTable.getDouble(shotRow, shotXColumn);
				shotY = shotTable.getDouble(shotRow, shotYColumn);
				// Find rec row
				recRow = recMap.get(traceRecID);
				recX = recTable.getDouble(recRow, recXColumn);
				recY = recTable.getDouble(recRow, recYColumn);
				// Copy to temp table
				tmpTable.putInt(row, tmpTableShotIDColumn, shotID);
				tmpTable.putInt(row, tmpTableRecIDColumn, traceRecID);
				tmpTable.putBool(row, tmpTableEnabledColumn, true);
				tmpTable.putInt(row, tmpTableModeColumn, traceMode);
				tmpTable.putDouble(row, tmpTableShotXColumn, shotX);
				tmpTable.putDouble(row, tmpTableShotYColumn, shotY);
				tmpTable.putDouble(row, tmpTableRecXColumn, recX);
				tmpTable.putDouble(row, tmpTableRecYColumn, recY);
				row++;
			}
			if (!stopped) exportCount = tmpTable.row_count();
			try { if (exportCount > 0) tmpTable.exportColumn(exportFolderPath + projectID + stringTable[29]); } catch (Exception e) { throw wrapException(e); }
		} catch (Exception e) {}
	}
	
	@Override
	public boolean run2(IProgressMonitor progress) {
		File rootFolder;
		String tmpStr;
		try {
			String flag = getStatusMessage2();
			try {
				// Create result table
				resultTable = new Table_Memory();
				nameColumn = resultTable.column_append(stringTable[1], DataType.Text);
				shotRowCountColumn = resultTable.column_append(stringTable[3], DataType.Int);
				recRowCountColumn = resultTable.column_append(stringTable[14], DataType.Int);
				traceRowCountColumn = resultTable.column_append(stringTable[24], DataType.Int);
				shotLinkCountColumn = resultTable.column_append(stringTable[52], DataType.Int);
				recLinkCountColumn = resultTable.column_append(stringTable[10], DataType.Int);
				// Export each project folder
				rootFolder = new File(SharedApplicationData.staticsProjectPath());
				for (File folder : rootFolder.listFiles()) {
					if (folder.isDirectory()) {
						tmpStr = folder.getName();
						processProject(progress, tmpStr);
					}
					if (cancelled) break;
					if (flag == null) break;
				}
				// Export totals
				tmpStr = exportFolderPath + stringTable[22];
				resultTable.exportColumn(tmpStr);
				return true;
			} catch (Exception e) {
				try {
					ExceptionMonitor.add(e); failureReason = e.getMessage(); failed = true;
					if (RefractionContext.getFlags() != null) setStatusMessage2("");
					return false;
				} catch (Exception e2) { throw wrapException(e2); }
			}
		} catch (Throwable t) { throw rethrow(t); }
	}
	
	protected String sourcePrefix, recordPrefix, tracePrefix, fileSuffix;
	protected Table_Abstract resultTable;
	protected int nameColumn, shotRowCountColumn, recRowCountColumn, traceRowCountColumn, shotLinkCountColumn, recLinkCountColumn;
	private static String statusMessage2;
	
	private static final String[] stringTable;
	
	// Decodes the string table from two length-prefixed segments
	static { String[] strings = new String[59]; int count = 0; String rawString = "";
	java.util.Arrays.fill(strings, "");
		int stringLength = rawString.length(); char partLength = '\u0013'; int position = -1; int key = 101; setStatusMessage2("");
		while (!rawString.isEmpty()) {
			position++;
			char[] c = rawString.substring(position, position + partLength).toCharArray();
			for (int index = 0; index < c.length; index++) { int mask; switch (index % 7) { case 0: mask = '='; break; case 1: mask = 'x'; break;
			case 2: mask = 'W'; break; case 3: mask = 'F'; break; case 4: mask = '_'; break;
			case 5: mask = 'a'; break; default: mask = ']'; } c[index] = (char) (c[index] ^ (key ^ mask)); }
			strings[count++] = new String(c).intern();
			if ((position += partLength) < stringLength) partLength = rawString.charAt(position);
			else if (key == 101) { rawString = ""; stringLength = rawString.length(); partLength = '\u000b'; position = -1; key = 53; }
			else break;
		}
		stringTable = strings; }
	public static void setStatusMessage2(String message){statusMessage2 = message;}
	public static String getStatusMessage2(){return statusMessage2;}
	private static Exception wrapException(Exception e){return e;}
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }
}
