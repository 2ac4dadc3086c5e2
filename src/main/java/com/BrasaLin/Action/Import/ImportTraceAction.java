/*
 * Imports one or more line-based text files into an output folder of tables plus a paged trace
 * store and a JDBC database. run2 first reads and checks the grid size, projection, input file
 * list, base name and input directory, then creates the output folder and the table schemas.
 * importFile tokenises each line: one kind of line records a location and becomes the current
 * trace origin, and another records a point plus a trace row placed in the grid cell at the
 * midpoint between that point and the last location. Trace rows are batched into traceStore, and
 * the location, point and file tables are written to the database at the end, followed by added
 * columns, grid and settings files.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * Carries state between run2 and importFile: the counters and the last location persist across
 * files, so ids keep rising over the whole import.
 */
public class ImportTraceAction extends BaseAction {
	protected String inputDirectory = "";
	protected String baseName = "";
	protected String outputDirectory = "";
	protected String traceDirectory = "";

	/**
	 * Set by readInputFiles and holds at least one entry once run2 gets past that check.
	 */
	protected ArrayList<String> inputFiles = null;
	protected String gridSize = "";
	protected String projectionType = "";
	/**
	 * Bin size comes from readGridSize; importFile uses it to map midpoints to inline and
	 * crossline indexes, and run2 saves it at the end.
	 */
	protected Grid3D_Conversion grid = new Grid3D_Conversion();

	/**
	 * One row per location line, keyed by currentTraceId at the time the row is written.
	 */
	protected Table_Abstract locationTable = new Table_Memory();
	/**
	 * Declared beside locationTable but no code here reads or fills it.
	 */
	protected HashMap_Integer locationIndex = new HashMap_Integer();

	/**
	 * Column indexes returned by column_append in createTables; they are valid only after that
	 * call.
	 */
	protected int locationIdColumn;
	protected int locationTypeColumn;
	protected int locationFileColumn;
	protected int locationFlagColumn;
	protected int locationXColumn;
	protected int locationYColumn;
	protected int locationValue1Column;
	protected int locationValue2Column;
	protected int locationValue3Column;

	/**
	 * Receives one row per distinct point id; repeated ids are skipped through pointIndex.
	 */
	protected Table_Abstract pointTable = new Table_Memory();
	/**
	 * Maps a point id to its row in pointTable so that only the first occurrence of an id adds a
	 * row.
	 */
	protected HashMap_Integer pointIndex = new HashMap_Integer();

	protected int pointIdColumn;
	protected int pointSecondIdColumn;
	protected int pointFlagColumn;
	protected int pointCountColumn;
	protected int pointXColumn;
	protected int pointYColumn;
	protected int pointZColumn;

	/**
	 * One row per input file that exists on disk, written again to the output folder and the
	 * database after import.
	 */
	protected Table_Abstract fileTable = new Table_Memory();
	protected int fileIndexColumn;
	protected int fileNameColumn;
	protected int fileDirectoryColumn;

	/**
	 * Staging buffer for trace rows; it is flushed into traceStore whenever it grows past 5000
	 * rows and once more at the end of each file.
	 */
	protected Table_Abstract traceTable = new Table_Memory();

	protected int traceZeroColumn;
	protected int traceSequenceColumn;
	protected int traceFileColumn;
	protected int traceTimeColumn;
	protected int traceLocationColumn;
	protected int traceGridXColumn;
	protected int traceGridYColumn;
	protected int traceValueColumn;

	/**
	 * Counts every point line handled, including repeated ids, unlike pointTable.row_count(); both
	 * values go into the settings.
	 */
	protected int pointCount = 0;

	/**
	 * Created in createTables with traceTable as its schema; run2 finishes it and then drops the
	 * reference.
	 */
	protected TraceTable_Huge traceStore;
	/**
	 * Id of the latest location line, also written to each trace row so every trace links to its
	 * origin.
	 */
	protected int currentTraceId;
	/**
	 * Coordinates of the latest location line; run2 sets them to -999999 before import, and these
	 * values are used in midpoints until a location line is read.
	 */
	protected double lastLongitude;
	protected double lastLatitude;
	/**
	 * These three counters are pre-incremented before each use, so the first file, segment and
	 * trace each get 1000 (999 + 1).
	 */
	protected int fileCounter = 999;
	protected int segmentCounter = 999;
	protected int traceCounter = 999;

	/**
	 * Lookup table of 96 strings read by index throughout the class.
	 */
	private static final String[] strings6;

	static {
		// Every slot is pre-filled so that indexes the loop does not reach still hold a non-null
		// string.
		String[] decoded = new String[96];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 16;
		int position = -1;
		int seed = 108;
		boolean secondPart = false;
		// entries are length-prefixed chunks, each masked with a rotating XOR key
		while (!packed.isEmpty()) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 120;
					break;
				case 1:
					mask = 125;
					break;
				case 2:
					mask = 37;
					break;
				case 3:
					mask = 126;
					break;
				case 4:
					mask = 89;
					break;
				case 5:
					mask = 17;
					break;
				default:
					mask = 15;
					break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 6;
			position = -1;
			seed = 116;
		}
		strings6 = decoded;
	}

	/**
	 * Sets the inherited title and chunkSize fields.
	 */
	public ImportTraceAction() {
	    title = strings6[60];
		chunkSize = 1024;
	}

	@Override
	protected void onLoaded() {
	}

	/**
	 * Defines the columns of all four tables and opens traceStore in a trace subfolder of
	 * outputDirectory, so it has to run after run2 has created that folder; on any exception it
	 * records the reason, sets failed and returns false.
	 */
	protected boolean createTables() {
		try {
			fileTable.setName(strings6[34]);
			fileIndexColumn = fileTable.column_append(
					strings6[48], DataType.Int);

			fileNameColumn = fileTable.column_append(strings6[67],
					DataType.Text);
			fileDirectoryColumn = fileTable.column_append(strings6[16],
					DataType.Text);

	        traceTable.setName(strings6[38]);

			traceZeroColumn = traceTable.column_append(strings6[1],
					DataType.Int);
			traceSequenceColumn = traceTable.column_append(
					strings6[73], DataType.Int);
			traceFileColumn = traceTable.column_append(strings6[56],
					DataType.Int);
			traceTimeColumn = traceTable.column_append(strings6[41],
					DataType.Int);
			traceLocationColumn = traceTable.column_append(
					strings6[79], DataType.Int);
			traceGridXColumn = traceTable.column_append(strings6[94],
					DataType.Int);
			traceGridYColumn = traceTable.column_append(strings6[72],
					DataType.Int);
			traceValueColumn = traceTable.column_append(strings6[71],
					DataType.Float);

	        // The trace subfolder is created here because TraceTable_Huge is given this directory
	        // on the next line.
	        traceDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings6[75]);
			traceStore = new TraceTable_Huge(traceDirectory, strings6[2], traceTable, 8);
	        
	        pointTable.setName(strings6[27]);

	    	pointIdColumn = pointTable.column_append(strings6[37], DataType.Int);
			pointSecondIdColumn = pointTable.column_append(
					strings6[59], DataType.Int);
			pointFlagColumn = pointTable.column_append(strings6[87],
					DataType.Int);
			pointCountColumn = pointTable.column_append(strings6[19],
					DataType.Int);
			pointXColumn = pointTable.column_append(strings6[43],
					DataType.Double);
			pointYColumn = pointTable.column_append(strings6[86],
					DataType.Double);
			pointZColumn = pointTable.column_append(strings6[57],
					DataType.Double);

	        locationTable.setName(strings6[12]);

			locationIdColumn = locationTable.column_append(strings6[5],
					DataType.Int);
			locationTypeColumn = locationTable.column_append(
					strings6[61], DataType.Int);
			locationFileColumn = locationTable.column_append(
					strings6[20], DataType.Int);

			locationFlagColumn = locationTable.column_append(
					strings6[14], DataType.Int);
			locationXColumn = locationTable.column_append(strings6[24],
					DataType.Double);
			locationYColumn = locationTable.column_append(strings6[21],
					DataType.Double);
			locationValue1Column = locationTable.column_append(
					strings6[58], DataType.Double);
			locationValue2Column = locationTable.column_append(
					strings6[63], DataType.Double);
			locationValue3Column = locationTable.column_append(
					strings6[95], DataType.Double);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
		return true;
	}

	/**
	 * Succeeds only when the named parameter exists; any value other than the one accepted
	 * spelling is replaced by a fixed alternative rather than rejected.
	 */
	protected boolean readProjection() {
		try {
			if (!parameters.string_exists(strings6[35])) {
				failureReason = strings6[44];
				failed = true;
				return false;
			}

			try {
				projectionType = parameters.string_get(strings6[13]);
			} catch (Exception t) {
				throw t;
			}

			// The comparison ignores case, so any casing of the accepted name keeps the value as
			// given.
			if (!projectionType.equalsIgnoreCase(strings6[40]))
				projectionType = strings6[76];

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Validates the grid-size parameter and applies it to grid; an unrecognised value falls back
	 * to a fixed default instead of failing.
	 */
	protected boolean readGridSize() {
		try {
			if (!parameters.string_exists(strings6[8])) {
				failureReason = strings6[77];
				failed = true;
				return false;
			}

			try {
				gridSize = parameters.string_get(strings6[68]);
			} catch (Exception t) {
				throw t;
			}

			if (!gridSize.equalsIgnoreCase(strings6[50]))
				gridSize = strings6[18];

			// The same size is used for both bin dimensions, so grid cells are square.
			double size = Pecos.gridSize(gridSize);
			grid.setBinSize(size, size);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}

		return true;
	}

	/**
	 * Fails when the list parameter is missing or empty; otherwise inputFiles holds the list
	 * returned by the parameters object.
	 */
	protected boolean readInputFiles() {
		try {
			if (!parameters.stringList_exists(strings6[66])) {
				failureReason = strings6[62];
				failed = true;
				return false;
			}

			inputFiles = parameters.stringList_get(strings6[66]);

			if (inputFiles.size() < 1) {
				failureReason = strings6[52];
				failed = true;
				return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Reads inputDirectory and refuses to continue if it is absent or if either target path under
	 * it already exists, so an earlier import is never overwritten; it needs baseName, so it runs
	 * after readBaseName.
	 */
	protected boolean checkOutputPaths() {
		try {
			if (!parameters.string_exists(strings6[29])) {
				failureReason = strings6[51];
				failed = true;
				return false;
			}

			inputDirectory = parameters.string_get(strings6[25]);

			if (!Tools_FileSystem.exists_path(inputDirectory)) {
				failureReason = strings6[83];
				failed = true;
				return false;
			}

			// Two candidate output paths are built from the same directory and base name, one with
			// an added suffix; both are checked for existence below.
			String existingPath = inputDirectory + ""
					+ baseName;

			outputDirectory = inputDirectory + ""
					+ baseName + strings6[33];

			if (Tools_FileSystem.exists_path(outputDirectory)) {
				failureReason = strings6[91];
				failed = true;
				return false;
			}

			if (Tools_FileSystem.exists_path(existingPath)) {
				failureReason = strings6[92];
				failed = true;
				return false;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
		return true;
	}

	/**
	 * Requires a base name of at least two characters; a one-character or empty value is rejected.
	 */
	protected boolean readBaseName() {
		try {
			if (!parameters.string_exists(strings6[82])) {
				failureReason = strings6[42];
				failed = true;
				return false;
			}

			baseName = parameters.string_get(strings6[46]);

			if (baseName.length() <= 1) {
				failureReason = strings6[9];
				failed = true;
				return false;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
		return true;
	}

	/**
	 * Runs the whole import in order: parameter checks, folder and table creation, per-file
	 * import, trace store completion, database writing, and then the grid and settings files. Any
	 * exception ends it with failed set and failureReason taken from the message.
	 */
	@Override
	public boolean run2(IProgressMonitor monitor2) {
		// A null state from ImportParameters counts as an interruption; it is checked before each
		// file.
		int[] p = ImportParameters.currentState();

		try {
		    String driverClass = strings6[17];
		    SharedApplicationData.singleton().setDatabaseDriver(driverClass);
		    
			if (!readGridSize())
				return false;

			if (!readProjection())
				return false;

			if (!readInputFiles())
				return false;

			if (!readBaseName())
				return false;

			if (!checkOutputPaths())
				return false;

	        // The output folder is created only after every check has passed, so a failed check
	        // leaves nothing on disk.
	        String folderBase = baseName + strings6[45]; 
	        outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(inputDirectory, folderBase);
			
			if (!createTables())
				return false;

			// Sentinels that are replaced once the first location line is read.
			currentTraceId = -999999;
			lastLongitude = -999999;
			lastLatitude = -999999;

			// Each file is passed a running index starting at 1000; importFile stores it in the
			// location rows, while the file table uses fileCounter.
			int i = 1000;
			boolean interrupted = false;

			for (String file : inputFiles) {
				try {
					if (p == null) {
						interrupted = true;
						break;
					}

					// After cancellation the loop still visits the remaining entries but imports
					// none of them.
					if (!cancelled)
						importFile(i++, file, monitor2);

					if (p == null)
						break;

				} catch (Exception t) {
					throw t;
				}
			}

			// finishedAppending is skipped when the loop stopped on a null state; in both cases
			// the store reference is dropped so the wrapper below opens the trace directory
			// afresh.
			if (!interrupted)
				traceStore.finishedAppending(null);
			traceStore = null;

			monitor2.setMessage_Level1(strings6[30]);
			
			new TraceTable_Huge_Wrapper(traceDirectory);

			monitor2.setMessage_Level1(strings6[26]);
			String databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings6[4]);
			String accessDirectory = Tools_FileSystem.confirmSubDirectoryExists(databaseDirectory, strings6[15]);

			// The file table is also saved as a plain table file in the output folder, apart from
			// the database copy.
			fileTable.saveToPath(outputDirectory);

			String access = accessDirectory + strings6[93];

			// The database file sits two subfolders below outputDirectory, both created just
			// above.
			JdbcDatabase2 DB = JdbcSupport.createDefaultAccess(false, access);

			long t1 = System.currentTimeMillis();

			// Each table gets its schema written first and then its rows starting from row 0; the
			// time taken is printed to standard output.
			DB.writeTable(locationTable);
			DB.writeTableRows(locationTable, 0);
			DB.writeTable(pointTable);
			DB.writeTableRows(pointTable, 0);
			DB.writeTable(fileTable);
			DB.writeTableRows(fileTable, 0);

			long t2 = System.currentTimeMillis();
			System.out.println(strings6[22]
					+ Long.toString(t2 - t1));

			// Each added column is followed by an update that fills it from existing columns named
			// in the format arguments, so every addColumn has to come before its executeUpdate.
			DB.addColumn(strings6[49], strings6[80], DataType.Bool);
			DB.executeUpdate(String.format(strings6[23],
					strings6[80]));

			DB.addColumn(strings6[85], strings6[80], DataType.Bool);
			DB.executeUpdate(String.format(strings6[53],
					strings6[80]));

			DB.addColumn(strings6[49], strings6[0], DataType.Double);
			DB.executeUpdate(String.format(strings6[3],
					strings6[64], strings6[58]));

			DB.addColumn(strings6[49], strings6[31], DataType.Double);
			DB.executeUpdate(String.format(strings6[6],
					strings6[70], strings6[24]));

			DB.addColumn(strings6[49], strings6[90], DataType.Double);
			DB.executeUpdate(String.format(strings6[6],
					strings6[84], strings6[21]));

			DB.addColumn(strings6[85], strings6[64], DataType.Double);
			DB.executeUpdate(String.format(strings6[10],
					strings6[64], strings6[58]));

			DB.addColumn(strings6[85], strings6[70], DataType.Double);
			DB.executeUpdate(String.format(strings6[74],
					strings6[70], strings6[24]));

			DB.addColumn(strings6[85], strings6[84], DataType.Double);
			DB.executeUpdate(String.format(strings6[74],
					strings6[84], strings6[21]));

			String gridFileName = outputDirectory + strings6[11];
			grid.save(gridFileName);

			// The settings record the driver, grid and projection choices, fixed flags, row
			// counts, pointCount and the current time, and are saved beside the grid file.
			ParameterTree settings = new ParameterTree();
			Date now = new Date();
			String nowstr = now.toString();

	        settings.string_put(strings6[32], driverClass);
			settings.string_put(strings6[68], gridSize);
			settings.string_put(strings6[13], projectionType);
			settings.bool_put(strings6[54], false);
			settings.bool_put(strings6[28], true);
			settings.bool_put(strings6[78], true);
			settings.int_put(strings6[39], locationTable.row_count());
			settings.int_put(strings6[88], pointTable.row_count());
			settings.int_put(strings6[55], pointCount);
			settings.string_put(strings6[47], strings6[69]);
			settings.string_put(strings6[65], nowstr);

			String settingsFileName = outputDirectory + strings6[36];
			settings.save(settingsFileName);

			// The database is closed only on success; an exception above leaves DB open when
			// control reaches the catch.
			DB.close();
			DB = null;
			System.gc();

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Parses one text file into location, point, file and trace rows. Lines with too few tokens or
	 * an unknown first token are skipped, and any exception is recorded and swallowed, so run2
	 * goes on to the next file.
	 */
	protected void importFile(int index, String fileName2,
			IProgressMonitor monitor2) {

		int[] p = ImportParameters.currentState();

		try {
			// A missing file is skipped without adding a file row, so fileCounter only advances
			// for files that exist.
			if (!Tools_FileSystem.exists_file(fileName2))
				return;

			String localName = Tools_FileSystem.convertToUnixFileName(fileName2);

			File file = new File(localName);

			fileCounter++;

			int row = fileTable.row_increment();

			fileTable.putInt(row, fileIndexColumn, fileCounter);
			fileTable.putString(row, fileNameColumn, file.getName());
			fileTable.putString(row, fileDirectoryColumn, file.getParent());

			String shotKey = strings6[89];
			String receiverKey = strings6[7];

			BufferedReader reader = new BufferedReader(new FileReader(fileName2));
			String line = reader.readLine();
			// Stays -1 unless the state turns null during reading; then it becomes 1 when
			// cancelled or 0 otherwise, and in the 0 case the buffered trace rows are not flushed
			// below.
			int pending = -1;

			while (line != null) {
				try {
					if (p == null) {
						pending = cancelled ? 1 : 0;
						break;
					}

					if (cancelled)
						break;

					// Tokens are matched by position; the first token selects the line kind,
					// case-insensitively.
					ArrayList<String> blocks = Tools_Strings.tokenizer(line);

					// A location line needs at least 7 tokens: type, two coordinates and three
					// values after the key; a non-numeric token throws and ends this file.
					if (blocks.size() >= 7
							&& blocks.get(0).equalsIgnoreCase(shotKey)) {
						traceCounter++;
						currentTraceId = traceCounter;
						
						int Type = Integer.parseInt(blocks.get(1));
						lastLongitude = Double.parseDouble(blocks.get(2));
						lastLatitude = Double.parseDouble(blocks.get(3));
						double val1 = Double.parseDouble(blocks.get(4));
						double val2 = Double.parseDouble(blocks.get(5));
						double val3 = Double.parseDouble(blocks.get(6));

						row = locationTable.row_increment();
						locationTable.putInt(row, locationIdColumn,
								currentTraceId);
						locationTable.putInt(row, locationTypeColumn, Type);
						locationTable.putInt(row, locationFileColumn, index);
						locationTable.putInt(row, locationFlagColumn, 1);
						locationTable.putDouble(row, locationXColumn,
								lastLongitude);
						locationTable.putDouble(row, locationYColumn,
								lastLatitude);
						locationTable.putDouble(row, locationValue1Column, val1);
						locationTable.putDouble(row, locationValue2Column, val2);
						locationTable.putDouble(row, locationValue3Column, val3);

						String message = String.format(strings6[81], pointCount,
								locationTable.row_count(), pointTable.row_count());
						monitor2.setMessage_Level1(message);
					}

					// A point line needs at least 6 tokens: id, X, Y, Z and one value; it is
					// handled after a location line has set the trace origin.
					if (blocks.size() >= 6
							&& blocks.get(0).equalsIgnoreCase(receiverKey)) {
						int Id = Integer.parseInt(blocks.get(1));
						double X = Double.parseDouble(blocks.get(2));
						double Y = Double.parseDouble(blocks.get(3));
						double Z = Double.parseDouble(blocks.get(4));
						double valX = Double.parseDouble(blocks.get(5));

						// Only the first appearance of an id stores coordinates; later lines with
						// the same id reuse that row and still produce a trace.
						if (!pointIndex.containsKey(Id)) {
							row = pointTable.row_increment();
							
							pointTable.putInt(row, pointIdColumn, Id);
							pointTable.putInt(row, pointSecondIdColumn, Id);
							pointTable.putInt(row, pointFlagColumn, 1);
							pointTable.putInt(row, pointCountColumn, 1);

							pointTable.putDouble(row, pointXColumn, X);
							pointTable.putDouble(row, pointYColumn, Y);
							pointTable.putDouble(row, pointZColumn, Z);

							pointIndex.put(Id, row);
						}

						// The trace is placed at the midpoint between the point and the last
						// location; for example, X = 10 and lastLongitude = 20 give midX = 15,
						// which grid turns into inlineIndex and crosslineIndex.
						double midX = 0.5 * (X + lastLongitude);
						double midY = 0.5 * (Y + lastLatitude);
						
						grid.setWorldLocation(midX, midY);

						int traceX = grid.inlineIndex;
						int traceY = grid.crosslineIndex;

						segmentCounter++;

						row = traceTable.row_increment();

						try {
				        	traceTable.putInt(row, traceZeroColumn, 0);
					        traceTable.putInt(row, traceSequenceColumn, segmentCounter);
							traceTable.putInt(row, traceFileColumn, fileCounter);
							traceTable.putInt(row, traceTimeColumn, currentTraceId);
							traceTable.putInt(row, traceLocationColumn, Id);
							traceTable.putInt(row, traceGridXColumn, traceX);
							traceTable.putInt(row, traceGridYColumn, traceY);
							traceTable.putFloat(row, traceValueColumn, (float) valX);

							// Flushing at 5001 rows keeps the in-memory buffer bounded; row_clear
							// empties the rows but keeps the columns for reuse.
							if (traceTable.row_count() > 5000) {
								traceStore.appendTable(traceTable);
								traceTable.row_clear(false);
							}
						} catch (Exception t2) {
							throw t2;
						}

						pointCount++;
					}

					line = reader.readLine();
					
					if (p == null)
						break;

				} catch (Exception t2) {
					throw t2;
				}
			}

			// On a normal end of file, pending takes the leftover row count, so any partial batch
			// is appended.
			if (pending < 0)
				pending = traceTable.row_count();

			try {
				if (pending > 0) {
					traceStore.appendTable(traceTable);
					traceTable.row_clear(false);
				}
			} catch (Exception t2) {
				throw t2;
			}

			reader.close();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
