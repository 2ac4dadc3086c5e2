/*
 * Reads a keyword-based text file into in-memory tables, saves them as files and into two
 * databases, and then expands them into trace records placed on a grid and written through a
 * disk-backed trace table. run2 drives the whole run: it checks the parameters in an order where
 * later checks rely on fields set by earlier ones, builds the table columns, reads the file, saves
 * the tables, builds the traces and writes a parameter summary. The check and setup methods report
 * a problem by setting failureReason and failed and returning false. The reading and
 * trace-building methods only record exceptions with ExceptionMonitor and return. The node and
 * page rows generated while reading are indexed by (segment, row) pairs, so that buildTraces can
 * pair them and place the midpoint of each pair on the grid.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * Instance fields carry state between the steps: paths and options set by the checks, column
 * indexes set by initTables, and counters shared by readInputFile, buildTraces and addTraceRecord.
 * buildTraces sets traceWriter to null when it finishes, so a second trace build needs initTables
 * to run again first.
 */
public class TraceImportAction extends BaseAction
{
	
	/**
	 * Read from the parameters in checkInputPaths, which also derives outputDir from this value
	 * and runName.
	 */
	protected String inputDir = "";
	protected String runName = "";
	protected String outputDir = "";
	/**
	 * A subdirectory of outputDir, obtained in initTables. The trace writer stores its data here,
	 * and TraceTable_Huge_Wrapper is constructed on it after tracing.
	 */
	protected String runDir = "";
	
	protected String inputFile = null;

	protected String gridSizeName = "";
	protected String runMode = "";
	/**
	 * checkGridSize sets its bin size. addTraceRecord uses it to turn world coordinates into
	 * inline and crossline indexes, and run2 saves it after the traces are built.
	 */
	protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();
	
	/**
	 * Receives one record type with five fields. The column index fields below hold the values
	 * returned by column_append, so they are valid only after initTables has run.
	 */
	protected Table_Abstract pointTable = new Table_Memory();
	protected int pointFirstCol;
	protected int pointSecondCol;
	protected int pointThirdCol;
	protected int pointValueCol;
	protected int pointFlagCol;

	protected Table_Abstract lineTable = new Table_Memory();
	protected int lineFirstCol;
	protected int lineSecondCol;
	protected int lineThirdCol;
	protected int lineValueCol;
	protected int lineFlagCol;
	protected int lineLabelCol;
	
	/**
	 * Each row is tagged with the key from the most recent segment header line read before it.
	 * buildTraces pairs these rows with span rows that carry the same key.
	 */
	protected Table_Abstract segmentTable = new Table_Memory();
	protected int segmentKeyCol;
	protected int segmentFirstCol;
	protected int segmentSecondCol;
	protected int segmentThirdCol;
	protected int segmentValueCol;

	/**
	 * Each row is tagged with the key from the most recent span header line. The row's value is
	 * rounded to a node step of at least 1 when traces are built.
	 */
	protected Table_Abstract spanTable = new Table_Memory();
	protected int spanKeyCol;
	protected int spanFirstCol;
	protected int spanSecondCol;
	protected int spanThirdCol;
	protected int spanValueCol;

	protected Table_Abstract nodeTable = new Table_Memory();
	protected HashMap_Integer nodeIndexMap = new HashMap_Integer();
	/**
	 * Maps a (segment, row) pair to a row index in nodeTable. It is filled at the start of
	 * buildTraces and looked up by addTraceRecord.
	 */
	protected HashMap_Integers<Integer> nodePairMap = new HashMap_Integers<Integer>();	
	protected int nodeIdCol;
	protected int nodeRowCol;
	protected int nodeSegmentCol;
	protected int nodeFlagCol;
	protected int nodeXCol;
	protected int nodeYCol;
	protected int nodeValueCol;

	protected Table_Abstract pageTable = new Table_Memory();
	protected HashMap_Integer pageIndexMap = new HashMap_Integer();
	/**
	 * Maps a (segment, row) pair to a row index in pageTable, filled and read the same way as
	 * nodePairMap.
	 */
	protected HashMap_Integers<Integer> pagePairMap = new HashMap_Integers<Integer>();
	protected int pageIdCol;
	protected int pageRowCol;
	protected int pageSegmentCol;
	protected int pageFlagCol;
	protected int pageXCol;
	protected int pageYCol;
	protected int pageValueCol;

	/**
	 * Serves as a buffer for trace rows. It is emptied into traceWriter whenever it grows past
	 * 5000 rows, and once more at the end of buildTraces.
	 */
	protected Table_Abstract traceTable = new Table_Memory();
	protected int traceIdCol;
	protected int traceNodeCol;
	protected int tracePageCol;
	protected int traceColCol;
	protected int traceRowCol;
	protected int traceValueCol;
	/**
	 * recordCount counts the trace rows added. traceSerial holds the last trace id issued, and
	 * starts at 999 so the first id is 1000. buildTraces resets both values.
	 */
	protected int recordCount = 0;
	protected int traceSerial = 999;
	
	protected TraceTable_Huge traceWriter;

	/**
	 * Holds the texts used as parameter keys, table and column names, messages and file suffixes,
	 * looked up by fixed index throughout the class.
	 */
	private static final String[] STRINGS;

	// Decodes the encoded string table: length-prefixed segments in two parts with different keys
	static
	{
		String[] decoded = new String[91];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int length = data.length();
		char segmentLength = '\b';
		int position = -1;
		int key = 62;
		boolean secondPart = false;
		while (!data.isEmpty())
		{
			position++;
			decoded[count++] = decode(data.substring(position, position + segmentLength), key);
			position += segmentLength;
			if (position < length)
			{
				segmentLength = data.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			secondPart = true;
			data = "";
			length = data.length();
			segmentLength = '\u001b';
			position = -1;
			key = 44;
		}
		STRINGS = decoded;
	}

	/**
	 * XORs each character with the key combined with a mask that repeats every seven positions,
	 * then returns the interned result.
	 */
	private static String decode(String segment, int key)
	{
		char[] chars = segment.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 7)
			{
				case 0:
					mask = 46;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 1;
					break;
				default:
					mask = 122;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	/**
	 * Sets the action title from the string table and sets the inherited chunkSize.
	 */
	public TraceImportAction()
	{
		super();
		title = STRINGS[43];
		chunkSize = 1024;
	}

	@Override
	protected void onLoaded()
	{
	}

	/**
	 * Names every table and appends its columns, storing each returned column index for later
	 * reads and writes. It also creates the trace writer, which needs outputDir, so
	 * checkInputPaths must have succeeded first.
	 */
	protected boolean initTables()
	{
		try
		{
			lineTable.setName(STRINGS[87]);
			lineFirstCol = lineTable.column_append(STRINGS[90], DataType.Int);
			lineSecondCol = lineTable.column_append(STRINGS[9], DataType.Int);
			lineThirdCol = lineTable.column_append(STRINGS[8], DataType.Int);
			lineValueCol = lineTable.column_append(STRINGS[82], DataType.Float);
			lineFlagCol = lineTable.column_append(STRINGS[76], DataType.Int);
			lineLabelCol = lineTable.column_append(STRINGS[36], DataType.Text);

			pointTable.setName(STRINGS[65]);
			pointFirstCol = pointTable.column_append(STRINGS[33], DataType.Int);
			pointSecondCol = pointTable.column_append(STRINGS[57], DataType.Int);
			pointThirdCol = pointTable.column_append(STRINGS[41], DataType.Int);
			pointValueCol = pointTable.column_append(STRINGS[38], DataType.Float);
			pointFlagCol = pointTable.column_append(STRINGS[75], DataType.Int);

			segmentTable.setName(STRINGS[60]);
			segmentKeyCol = segmentTable.column_append(STRINGS[60], DataType.Int);
			segmentFirstCol = segmentTable.column_append(STRINGS[33], DataType.Int);
			segmentSecondCol = segmentTable.column_append(STRINGS[57], DataType.Int);
			segmentThirdCol = segmentTable.column_append(STRINGS[41], DataType.Int);
			segmentValueCol = segmentTable.column_append(STRINGS[38], DataType.Float);

			spanTable.setName(STRINGS[48]);
			spanKeyCol = spanTable.column_append(STRINGS[60], DataType.Int);
			spanFirstCol = spanTable.column_append(STRINGS[33], DataType.Int);
			spanSecondCol = spanTable.column_append(STRINGS[57], DataType.Int);
			spanThirdCol = spanTable.column_append(STRINGS[41], DataType.Int);
			spanValueCol = spanTable.column_append(STRINGS[38], DataType.Float);

			traceTable.setName(STRINGS[4]);
			traceIdCol = traceTable.column_append(STRINGS[10], DataType.Int);
			traceNodeCol = traceTable.column_append(STRINGS[70], DataType.Int);
			tracePageCol = traceTable.column_append(STRINGS[21], DataType.Int);
			traceColCol = traceTable.column_append(STRINGS[79], DataType.Int);
			traceRowCol = traceTable.column_append(STRINGS[67], DataType.Int);
			traceValueCol = traceTable.column_append(STRINGS[46], DataType.Float);
			// The trace writer is created here, before any rows exist. It therefore has to be set
			// up before buildTraces starts appending to it.
			runDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[80]);		
			traceWriter = new TraceTable_Huge(runDir, STRINGS[88], traceTable, 8);
			
			pageTable.setName(STRINGS[12]);
			pageIdCol = pageTable.column_append(STRINGS[55], DataType.Int);
			pageRowCol = pageTable.column_append(STRINGS[27], DataType.Int);
			pageSegmentCol = pageTable.column_append(STRINGS[34], DataType.Int);
			pageFlagCol = pageTable.column_append(STRINGS[85], DataType.Int);
			pageXCol = pageTable.column_append(STRINGS[58], DataType.Double);
			pageYCol = pageTable.column_append(STRINGS[26], DataType.Double);
			pageValueCol = pageTable.column_append(STRINGS[32], DataType.Double);

			nodeTable.setName(STRINGS[28]);
			nodeIdCol = nodeTable.column_append(STRINGS[35], DataType.Int);
			nodeRowCol = nodeTable.column_append(STRINGS[86], DataType.Int);
			nodeSegmentCol = nodeTable.column_append(STRINGS[6], DataType.Int);
			nodeFlagCol = nodeTable.column_append(STRINGS[71], DataType.Int);
			nodeXCol = nodeTable.column_append(STRINGS[61], DataType.Double);
			nodeYCol = nodeTable.column_append(STRINGS[52], DataType.Double);
			nodeValueCol = nodeTable.column_append(STRINGS[56], DataType.Double);

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	/**
	 * Requires the input directory parameter to exist and to name an existing path, and requires
	 * the derived output directory not to exist yet, so a run never writes into an earlier run's
	 * output.
	 */
	protected boolean checkInputPaths()
	{
		try
		{
			if (!parameters.string_exists(STRINGS[83]))
			{
				failureReason = STRINGS[7];
				failed = true;
				return false;
			}
			inputDir = parameters.string_get(STRINGS[49]);	
			
			if (!Tools_FileSystem.exists_path(inputDir))
			{
				failureReason = STRINGS[77];
				failed = true;
				return false;
			}
			// Built from runName, so checkRunName must already have set that field.
			outputDir = inputDir + "" + runName;
			
			if (Tools_FileSystem.exists_path(outputDir))
			{
				failureReason = STRINGS[62];
				failed = true;
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	/**
	 * Fails only when the parameter is missing. Any value other than the one accepted text is
	 * replaced by a default, so runMode always ends up as one of two strings.
	 */
	protected boolean checkRunMode()
	{
		try
		{
			if (!parameters.string_exists(STRINGS[78]))
			{
				failureReason = STRINGS[5];
				failed = true;
				return false;
			}
			try
			{
				runMode = parameters.string_get(STRINGS[73]);
				
				if (!runMode.equalsIgnoreCase(STRINGS[39]))
				{
					runMode = STRINGS[23];
				}
				return true;
			}
			catch(Exception ex)
			{
				// Rethrows, so the outer handler records the exception and marks the action as
				// failed.
				throw ex;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	/**
	 * Normalizes the grid size name in the same way as checkRunMode, then turns it into a size
	 * through Pecos.gridSize and uses that size for both bin dimensions of gridConverter.
	 */
	protected boolean checkGridSize()
	{
		try
		{
			if (!parameters.string_exists(STRINGS[3]))
			{
				failureReason = STRINGS[44];
				failed = true;
				return false;
			}
			try
			{
				gridSizeName = parameters.string_get(STRINGS[74]);
				
				if (!gridSizeName.equalsIgnoreCase(STRINGS[2]))
				{
					gridSizeName = STRINGS[72];
				}
			}
			catch(Exception ex)
			{
				throw ex;
			}
			double gridSize = Pecos.gridSize(gridSizeName);
			gridConverter.setBinSize(gridSize, gridSize);
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Requires the file parameter to be present and to name an existing file. readInputFile later
	 * opens this path.
	 */
	protected boolean checkInputFile()
	{
		try
		{
			if (!parameters.string_exists(STRINGS[16]))
			{
				failureReason = STRINGS[63];
				failed = true;
				return false;
			}
			inputFile = parameters.string_get(STRINGS[30]);	
			
			if (!Tools_FileSystem.exists_file(inputFile))
			{
				failureReason = STRINGS[24];
				failed = true;
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Reads the run name that checkInputPaths uses to build outputDir.
	 */
	protected boolean checkRunName()
	{
		try
		{
			if (!parameters.string_exists(STRINGS[1]))
			{
				failureReason = STRINGS[19];
				failed = true;
				return false;
			}
			runName = parameters.string_get(STRINGS[45]);	
			
			// A name of zero or one characters is rejected. For example, "a" fails and "ab"
			// passes.
			if (runName.length()<2)
			{
				failureReason = STRINGS[64];
				failed = true;
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	/**
	 * The checks run in this order because checkInputPaths needs runName and initTables needs
	 * outputDir. Any check that fails ends the run with false, and the failure details are already
	 * set.
	 */
	@Override
	public boolean run2(IProgressMonitor progressMonitor)
	{
		try
		{
			if (!checkGridSize())
			{
				return false;
			}
			if (!checkRunMode())
			{
				return false;
			}
			if (!checkInputFile())
			{
				return false;
			}
			if (!checkRunName())
			{
				return false;
			}
			if (!checkInputPaths())
			{
				return false;
			}
			if (!initTables())
			{
				return false;
			}
			// Returns nothing. A parse or read error inside it is only recorded, so the run goes
			// on with whatever rows were read before the error.
			readInputFile(progressMonitor);
			
			// The node and page tables go to this nested directory, while the other four tables
			// are saved directly under outputDir.
			String dir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[20]);
			String subdir = Tools_FileSystem.confirmSubDirectoryExists(dir, STRINGS[50]);

			spanTable.saveToPath(outputDir);
			segmentTable.saveToPath(outputDir);
			pointTable.saveToPath(outputDir);
			lineTable.saveToPath(outputDir);
			
			nodeTable.saveToPath(subdir);
			pageTable.saveToPath(subdir);
			
			// Stores span, segment, point and line tables in the run database
			String saveFile = outputDir + STRINGS[68];
			JdbcDatabase2 db = JdbcSupport.createDefaultAccess(false, saveFile);
			db.writeTable(spanTable);
			db.writeTableRows(spanTable, 0);
			db.writeTable(segmentTable);
			db.writeTableRows(segmentTable, 0);
			db.writeTable(pointTable);
			db.writeTableRows(pointTable, 0);
			db.writeTable(lineTable);
			db.writeTableRows(lineTable, 0);
			
			// Stores node and page tables in a separate database
			saveFile = subdir + STRINGS[84];
			db = JdbcSupport.createDefaultAccess(false, saveFile);
			// Times only the writes of the node and page tables, and prints the elapsed
			// milliseconds.
			long start = System.currentTimeMillis();
			db.writeTable(nodeTable);
			db.writeTableRows(nodeTable, 0);
			db.writeTable(pageTable);
			db.writeTableRows(pageTable, 0);
			long end = System.currentTimeMillis();
			System.out.println(STRINGS[89] + Long.toString(end-start));
			
			// Runs after the tables have been saved, because it fills the pair maps from nodeTable
			// and pageTable and sets recordCount, which the summary below stores.
			buildTraces(progressMonitor);
			gridConverter.save(outputDir + STRINGS[81]);
			// This local tree shadows the inherited parameters field. The output is written here,
			// and the input parameters stay unchanged.
			ParameterTree parameters = new ParameterTree();
			Date date = new Date();
			String dateStr = date.toString();
			parameters.string_put(STRINGS[74], gridSizeName);
			parameters.string_put(STRINGS[73], runMode);
			parameters.bool_put(STRINGS[18], false);
			parameters.bool_put(STRINGS[0], true);
			parameters.bool_put(STRINGS[42], true);
			// Stores the generated node and page counts and the trace record count from
			// buildTraces, next to the normalized grid size and run mode.
			parameters.int_put(STRINGS[31], nodeTable.row_count());
			parameters.int_put(STRINGS[51], pageTable.row_count());
			parameters.int_put(STRINGS[53], recordCount);
			parameters.string_put(STRINGS[11], STRINGS[59]);
			parameters.string_put(STRINGS[15], dateStr);
			saveFile = outputDir + STRINGS[14];
			parameters.save(saveFile);
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Looks up the node row for (firstNode, secondNode) and the page row for (firstPage,
	 * secondPage). If either pair is missing from its map, it returns without adding anything or
	 * changing any counter.
	 */
	protected void addTraceRecord(int firstNode, int secondNode, int firstPage, int secondPage)
	{
		try
		{
			if (!nodePairMap.containsKey(firstNode, secondNode))
			{
				return;
			}
			if (!pagePairMap.containsKey(firstPage, secondPage))
			{
				return;
			}
			int node_index = nodePairMap.get(firstNode, secondNode);
			int page_index = pagePairMap.get(firstPage, secondPage);		
			
			int nodeId = nodeTable.getInt(node_index, nodeIdCol);
			int pageId = pageTable.getInt(page_index, pageIdCol);
			double nodeX = nodeTable.getDouble(node_index, nodeXCol);
			double nodeY = nodeTable.getDouble(node_index, nodeYCol);
			double pageX = pageTable.getDouble(page_index, pageXCol);
			double pageY = pageTable.getDouble(page_index, pageYCol);
			
			// The trace is placed at the midpoint of the node and the page. For example, nodeX
			// 1000 and pageX 1200 give 1100, which gridConverter then turns into column and row
			// indexes.
			double xUtm = 0.5 * (nodeX + pageX);
			double yUtm = 0.5 * (nodeY + pageY);
			gridConverter.setWorldLocation(xUtm, yUtm);
	
			int col = gridConverter.inlineIndex;
			int row = gridConverter.crosslineIndex;
			
			// The serial and the count rise together, so each added row gets the next id and
			// recordCount stays equal to the number of rows added.
			traceSerial = traceSerial + 1;
			recordCount = recordCount + 1;		
			int traceRow = traceTable.row_increment();
			traceTable.putInt(traceRow, traceIdCol, traceSerial);
			traceTable.putInt(traceRow, traceNodeCol, nodeId);
			traceTable.putInt(traceRow, tracePageCol, pageId);
			traceTable.putInt(traceRow, traceColCol, col);
			traceTable.putInt(traceRow, traceRowCol, row);
			// The value column is filled with -9999 for every trace.
			traceTable.putFloat(traceRow, traceValueCol, -9999);
			// The buffer is flushed once it holds more than 5000 rows, that is, when the 5001st
			// row is added. row_clear then empties it so that later rows start again at the
			// beginning.
			if (traceTable.row_count() > 5000) {
				traceWriter.appendTable(traceTable);
				traceTable.row_clear(false);
			}
			
			return;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return;
		}
	}
	
	/**
	 * First indexes the node and page rows by their (segment, row) pairs. Then, for each span row,
	 * it visits every segment row with the same key and calls addTraceRecord for each node row and
	 * page range in the stepped grid. Finally it flushes the remaining buffered rows, closes the
	 * writer and constructs the wrapper on runDir.
	 */
	protected void buildTraces(IProgressMonitor progressMonitor)
	{
		try
		{
			progressMonitor.setMessage_Level1(STRINGS[29]);
			
			// Restarts the ids at 1000 and the count at zero, which the progress count below
			// relies on.
			traceSerial = 999;
			recordCount = 0;

			// Builds map of nodes by segment and row
			for (int index = 0; index < nodeTable.row_count(); index++)
			{
				int segment = nodeTable.getInt(index, nodeSegmentCol);
				int row = nodeTable.getInt(index, nodeRowCol);
				// The row index is passed as the value and (segment, row) as the key, matching the
				// lookups in addTraceRecord.
				nodePairMap.put(index, segment, row);
			}

			// Builds map of pages by segment and row
			for (int index = 0; index < pageTable.row_count(); index++)
			{
				int segment = pageTable.getInt(index, pageSegmentCol);
				int row = pageTable.getInt(index, pageRowCol);
				pagePairMap.put(index, segment, row);
			}

			// Builds traces
			for (int index = 0; index < spanTable.row_count(); index++)
			{
				// Progress is based on span rows. For example, with 4 spans the reported values
				// are 0, 25, 50 and 75 before each span is processed.
				double percentDone = 100.0 * index / spanTable.row_count();
				progressMonitor.setPercentDone(percentDone);
				int keySpan = spanTable.getInt(index, spanKeyCol);
				int firstNode = spanTable.getInt(index, spanFirstCol);
				int firstRow = spanTable.getInt(index, spanSecondCol);
				int lastRow = spanTable.getInt(index, spanThirdCol);
				float nodeStepFromExcelFloat = spanTable.getFloat(index, spanValueCol);
				// The stored float is rounded and then raised to at least 1, so that the loop
				// below always advances. For example, 0.4 rounds to 0 and becomes 1, and 2.6
				// becomes 3.
				int nodeStep = Math.round(nodeStepFromExcelFloat);  
				nodeStep = Math.max(nodeStep, 1);
				// Scans the whole segment table for each span, so one span can match several
				// segment rows, or none at all.
				for (int index2 = 0; index2 < segmentTable.row_count(); index2++)
				{
				    int keySegment = segmentTable.getInt(index2, segmentKeyCol);
					if (keySegment == keySpan)
					{
						int firstPage = segmentTable.getInt(index2, segmentFirstCol);
						int firstRange = segmentTable.getInt(index2, segmentSecondCol);
						int lastRange = segmentTable.getInt(index2, segmentThirdCol);
						float fivefoldStepFromExcelFloat = segmentTable.getFloat(index2, segmentValueCol);
						int fivefoldStep = Math.round(fivefoldStepFromExcelFloat);
						fivefoldStep = Math.max(fivefoldStep, 1);
						// Both bounds are inclusive. For example, rows 10 to 14 with step 2 visit
						// 10, 12 and 14, and ranges 1 to 3 with step 1 visit 1, 2 and 3, which
						// gives nine addTraceRecord calls.
						for (int node = firstRow; node <= lastRow; node = node + nodeStep)
						{
							for (int range = firstRange; range <= lastRange; range = range + fivefoldStep)
							{
							    addTraceRecord(firstNode, node, firstPage, range);
							}
						}
					}
				}
			
				{
					// Because traceSerial started at 999, this equals the number of traces added
					// so far. For example, a serial of 1249 gives 250.
					int processCount = traceSerial + 1 - 1000;
					String message = String.format(STRINGS[40], processCount);
					System.out.println(message);
					progressMonitor.setMessage_Level2(message);
				}
			}
			// Rows left below the flush threshold are written out here, before the writer is
			// closed.
			int recordsPending = traceTable.row_count();
			if (recordsPending > 0) {
				traceWriter.appendTable(traceTable);
				traceTable.row_clear(false);
			}
			traceWriter.finishedAppending(null);
			traceWriter = null;
			progressMonitor.setMessage_Level1(STRINGS[47]);
			// Constructed only after the writer has finished appending and its data under runDir
			// is complete.
			new TraceTable_Huge_Wrapper(runDir);
			return;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return;
		}
		
	}
	
	/**
	 * Reads the file line by line and dispatches on the first token. Some keywords add one row to
	 * the point, line, span or segment table, two keywords only set the current span or segment
	 * key, and two keywords generate a series of page or node rows. Each keyword needs a minimum
	 * number of tokens, and shorter lines are skipped.
	 */
	protected void readInputFile(IProgressMonitor progressMonitor)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			String line = reader.readLine();
			int firstPage;
			int lastPage;
			int pageStep;
			double firstX;
			double firstY;
			double lastX;
			double lastY;
			double flagOrder;
			int segment;
			int keySegment = -9999;
			int keySpan = -9999;
			// Page and node ids each start from 999 and are incremented before use, so the first
			// page and the first node both get id 1000.
			int pageId = 999;
			int nodeId = 999;
			// Checks the inherited cancelled flag before each line, so a cancellation stops
			// reading after the current line and keeps the rows added so far.
			while (line != null && !cancelled)
			{
				ArrayList<String> tokens = Tools_Strings.tokenizer(line);

				if (tokens.size() >= 6 && tokens.get(0).equalsIgnoreCase(STRINGS[66]))
				{
					int pageNumber = Integer.parseInt(tokens.get(1));
					int flag = Integer.parseInt(tokens.get(2));
					int nodeA = Integer.parseInt(tokens.get(3));
					float nodeStep = Float.parseFloat(tokens.get(4));
					int nodeB = Integer.parseInt(tokens.get(5));
					
					int rowIndex = pointTable.row_increment();
					pointTable.putInt(rowIndex, pointFirstCol, pageNumber);
					pointTable.putInt(rowIndex, pointSecondCol, flag);
					pointTable.putInt(rowIndex, pointThirdCol, nodeA);
					pointTable.putFloat(rowIndex, pointValueCol, nodeStep);
					pointTable.putInt(rowIndex, pointFlagCol, nodeB);
				}
				if (tokens.size() >= 7 &&  tokens.get(0).equalsIgnoreCase(STRINGS[17]))
				{
					int pageNumber = Integer.parseInt(tokens.get(1));
					int flag = Integer.parseInt(tokens.get(2));
					int nodeA = Integer.parseInt(tokens.get(3));
					float nodeStep = Float.parseFloat(tokens.get(4));
					int nodeB = Integer.parseInt(tokens.get(5));
					String message = tokens.get(6);
					
					int rowIndex = lineTable.row_increment();
					lineTable.putInt(rowIndex, lineFirstCol, pageNumber);
					lineTable.putInt(rowIndex, lineSecondCol, flag);
					lineTable.putInt(rowIndex, lineThirdCol, nodeA);
					lineTable.putFloat(rowIndex, lineValueCol, nodeStep);
					lineTable.putInt(rowIndex, lineFlagCol, nodeB);
					lineTable.putString(rowIndex, lineLabelCol, message);
				}
				// Sets the key that every later span row carries. A span row read before any such
				// header gets -9999.
				if (tokens.size() >= 2 && tokens.get(0).equalsIgnoreCase(STRINGS[37]))
				{	
					int span = Integer.parseInt(tokens.get(1));
					keySpan = span;
				}
				if (tokens.size() >= 5 && tokens.get(0).equalsIgnoreCase(STRINGS[69]))
				{
					int pageA = Integer.parseInt(tokens.get(1));
					int pageB = Integer.parseInt(tokens.get(2));
					int lastRow = Integer.parseInt(tokens.get(3));
					float nodeStep = Float.parseFloat(tokens.get(4));

					int rowIndex = spanTable.row_increment();
					spanTable.putInt(rowIndex, spanKeyCol, keySpan);
					spanTable.putInt(rowIndex, spanFirstCol, pageA);
					spanTable.putInt(rowIndex, spanSecondCol, pageB);
					spanTable.putInt(rowIndex, spanThirdCol, lastRow);
					spanTable.putFloat(rowIndex, spanValueCol, nodeStep);
				}
				// Sets the key that every later segment row carries. A segment row read before any
				// such header gets -9999.
				if (tokens.size() >= 2 && tokens.get(0).equalsIgnoreCase(STRINGS[54]))
				{
					int segmentKey = Integer.parseInt(tokens.get(1));
					keySegment = segmentKey;
				}
				if (tokens.size() >= 5 && tokens.get(0).equalsIgnoreCase(STRINGS[22]))
				{
					int pageA = Integer.parseInt(tokens.get(1));
					int pageB = Integer.parseInt(tokens.get(2));
					int ranges = Integer.parseInt(tokens.get(3));
					float pageStepValue = Float.parseFloat(tokens.get(4));

					int rowIndex = segmentTable.row_increment();
					segmentTable.putInt(rowIndex, segmentKeyCol, keySegment);
					segmentTable.putInt(rowIndex, segmentFirstCol, pageA);
					segmentTable.putInt(rowIndex, segmentSecondCol, pageB);
					segmentTable.putInt(rowIndex, segmentThirdCol, ranges);
					segmentTable.putFloat(rowIndex, segmentValueCol, pageStepValue);
				}
				// Generates one page row for each stepped page number from the first to the last
				// page, with coordinates interpolated linearly between the first and last points.
				// Every row stores 1 in the flag column and the line's last value in the value
				// column.
				if (tokens.size() >= 10 && tokens.get(0).equalsIgnoreCase(STRINGS[25]))
				{
					segment = Integer.parseInt(tokens.get(1));
					firstPage = Integer.parseInt(tokens.get(2));
					lastPage = Integer.parseInt(tokens.get(3));
					float pageStepFromExcelFloat = Float.parseFloat(tokens.get(4));
					// The float step is rounded and raised to at least 1, which keeps the division
					// below and the loop stride positive.
					pageStep = Math.round(pageStepFromExcelFloat);
					pageStep = Math.max(pageStep, 1);
					firstX = Double.parseDouble(tokens.get(5));
					firstY = Double.parseDouble(tokens.get(6));
					lastX = Double.parseDouble(tokens.get(7));
					lastY = Double.parseDouble(tokens.get(8));
					flagOrder = Double.parseDouble(tokens.get(9));
					double xStep = 0;
					double yStep = 0;
					// When the last page is not greater than the first page, both steps stay 0, so
					// every generated row gets the first point's coordinates.
					if (lastPage > firstPage)
					{
						xStep = (lastX - firstX) / (lastPage - firstPage);
						yStep = (lastY - firstY) / (lastPage - firstPage);
					}
					// For example, pages 100 to 110 with step 4 give 10 / 4 + 1 = 3 rows, at 100,
					// 104 and 108. A reversed range such as 110 to 100 gives -10 / 4 + 1 = -1, so
					// no rows are generated.
					int stepCount = (lastPage - firstPage) / pageStep + 1;
					for (int step = 0; step < stepCount; step++)
					{
						pageId = pageId + 1;
						int pageNumber = firstPage + (step * pageStep);
						double xValue = firstX + (xStep * (pageNumber - firstPage));
						double yValue = firstY + (yStep * (pageNumber - firstPage));
						int difference = 1;
						int rowIndex = pageTable.row_increment();
						pageTable.putInt(rowIndex, pageIdCol, pageId);
						pageTable.putInt(rowIndex, pageRowCol, pageNumber);
						pageTable.putInt(rowIndex, pageSegmentCol, segment);
						pageTable.putInt(rowIndex, pageFlagCol, difference);
						pageTable.putDouble(rowIndex, pageXCol, xValue);
						pageTable.putDouble(rowIndex, pageYCol, yValue);
						pageTable.putDouble(rowIndex, pageValueCol, flagOrder);
					}
				}
				// Produces node rows in the same way that the page records produce page rows, with
				// node ids drawn from their own counter.
				if (tokens.size() >= 10 && tokens.get(0).equalsIgnoreCase(STRINGS[13]))
				{
					segment = Integer.parseInt(tokens.get(1));
					firstPage = Integer.parseInt(tokens.get(2));
					lastPage = Integer.parseInt(tokens.get(3));
					float nodeStepFromExcelFloat = Float.parseFloat(tokens.get(4));
					pageStep = Math.round(nodeStepFromExcelFloat);
					pageStep = Math.max(pageStep, 1);
					firstX = Double.parseDouble(tokens.get(5));
					firstY = Double.parseDouble(tokens.get(6));
					lastX = Double.parseDouble(tokens.get(7));
					lastY = Double.parseDouble(tokens.get(8));
					flagOrder = Double.parseDouble(tokens.get(9));
					double xStep = 0;
					double yStep = 0;
					if (lastPage > firstPage)
					{
						xStep = (lastX - firstX) / (lastPage - firstPage);
						yStep = (lastY - firstY) / (lastPage - firstPage);
					}
					int stepCount = (lastPage - firstPage) / pageStep + 1;
					for (int index = 0; index < stepCount; index++)
					{
						nodeId = nodeId + 1;
						int pageNumber = firstPage + (index * pageStep);
						double xValue = firstX + (xStep * (pageNumber - firstPage));
						double yValue = firstY + (yStep * (pageNumber - firstPage));
						int difference = 1;
						int rowIndex = nodeTable.row_increment();
						nodeTable.putInt(rowIndex, nodeIdCol, nodeId);
						nodeTable.putInt(rowIndex, nodeRowCol, pageNumber);
						nodeTable.putInt(rowIndex, nodeSegmentCol, segment);
						nodeTable.putInt(rowIndex, nodeFlagCol, difference);
						nodeTable.putDouble(rowIndex, nodeXCol, xValue);
						nodeTable.putDouble(rowIndex, nodeYCol, yValue);
						nodeTable.putDouble(rowIndex, nodeValueCol, flagOrder);
					}
				}
				line = reader.readLine();
			}
			reader.close();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return;
		}
	}
}
