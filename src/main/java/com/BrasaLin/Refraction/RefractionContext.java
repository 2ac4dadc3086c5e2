/*
 * Holds the state of the open refraction statics project that windows, actions and workers reach
 * through the shared instance. This state covers the station tables and their station-number
 * indexes, the survey and interpolation grids, the open database, the trace table, and the models
 * the windows edit. Many members are made lazily from files in the open database's folder, so
 * openDatabase drops them and they are read again from the new folder on next use. Changes to the
 * shot or receiver tables go through setShotTable, setReceiverTable or refresh, which keep the row
 * indexes in step. Traces go from the trace table into an ensemble, which shiftTraces can prepare,
 * and the picking panels note the result with ensembleLoaded.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;
import com.BrasaLin.Math.CoordinateFrame;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Refraction.GLI.CurveSupport;
import com.BrasaLin.Refraction.GLI.SampleStore;
import com.BrasaLin.Refraction.Tomography.VNS.Settings;
import com.BrasaLin.Refraction.Uphole.Guard;
import com.BrasaLin.Refraction.Uphole.SurveyModel;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Stack.StackResult;
import com.SoldeBex.Ensemble.Ensemble;

import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Windows.Action.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The refraction project's context: the one shared object through which the
 * windows, actions and workers reach the open refraction project.
 */
public class RefractionContext implements IRefractionStaticsProject {

	/**
	 * Made lazily by getInstance with the empty constructor, so it starts with no project path and
	 * no database.
	 */
	private static RefractionContext instance;

	/** Shared flag array of the flow checks spread through the program. */
	private static int[] flags;

	/** Path of the open project's folder, "" when none is open. */
	protected String projectPath = "";

	/** Name of the open project. */
	protected String projectName = "";

	/** True while a processing run holds the project. */
	protected boolean processing;

	/** True when the project holds changes not yet saved. */
	protected boolean dirty;

	/** Color range stored by a color range widget, to be applied in another: lower, upper, and whether one is stored. */
	public double savedLower, savedUpper;
	public boolean rangeSaved = false;

	/** True when the project's units are feet. */
	protected boolean unitsFeet;

	/** Option of the delay time windows: use branch assignments. */
	public boolean branchOption;

	/**
	 * Starts true and is only read and set through its accessors here.
	 */
	protected boolean monitoringPerformanceHistory = true;

	/**
	 * A plain value holder; nothing here derives or checks it.
	 */
	protected int locationNumber;

	/** True when the project restricts its operations by polygons. */
	protected boolean polygonsUsed;

	/** True when the refraction options of the project are switched on. */
	protected boolean enabled = true;

	/** The project's parameters. */
	protected ParameterTree parameters = new ParameterTree();

	/** The shot and receiver tables of the project, one row per station. */
	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;

	/** Row of each shot / receiver station number in its table. */
	protected HashMap_Integer shotIndexMap = new HashMap_Integer();
	/**
	 * Both maps are rebuilt whole by indexRows whenever a table is set and on refresh; edits made
	 * straight to a table leave them stale until refresh runs.
	 */
	protected HashMap_Integer receiverIndexMap = new HashMap_Integer();

	/** The binning grid of the survey and the grid the surfaces are interpolated on. */
	protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();
	/**
	 * Built from gridConversion on first use and cleared whenever the survey grid changes, so it
	 * follows the current grid.
	 */
	protected InterpolationGrid interpolationGrid;

	/** The open database of the project and its name (a sub-folder of the project folder). */
	protected JdbcDatabase2 jdbcDatabase;
	/**
	 * The project path joined with this name gives the folder holding the history, samples,
	 * polygon and other per-database files.
	 */
	protected String databaseName = "";

	/** A database that tables are imported from. */
	protected JdbcDatabase2 sourceDatabase;

	/** The trace table of the project's seismic data. */
	protected ITraceTable_Wrapper traceTableWrapper;

	/** The processing history of the open database. */
	protected History history;

	/** The stored records of the delay time windows. */
	protected RecordStore store = new RecordStore();

	/** The line of nodes that trace index values are located on. */
	protected CoordinateFrame coordinateFrame = new RotatedGrid();

	/** True when traces are located by an index along the coordinate frame rather than by inline/crossline. */
	protected boolean indexBased;

	/** True when the signed product of the station polarities is kept in the trace headers. */
	protected boolean polarityEnabled;

	/** The picked samples of the GLI windows. */
	protected SampleStore sampleStore;

	/** The station columns the shot and receiver tables are indexed by. */
	protected String shotStationColumn = "";
	/**
	 * Kept so that refresh can index the same columns again, and so that ensemble_Shot and
	 * ensemble_Receiver know which trace table key to read by.
	 */
	protected String receiverStationColumn = "";

	/** True when the delay times are corrected with the velocity model. */
	protected boolean correctionEnabled;

	/** The sparse CMP gathers of the open database. */
	protected SparseCmpGatherManager sparseCmpGatherManager;

	/** The uphole survey of the project. */
	protected SurveyModel surveyModel;

	/** The uphole model of the project, null until one is made or loaded. */
	protected Guard guard;

	/** The polygon that restricts the project's operations, kept in the open database's folder. */
	protected PolygonPaintable polygon;

	/** The VNS tomography model of the project. */
	protected Settings vnsSettings = new Settings();

	/** The project's tomography model, once one is built. */
	protected com.BrasaLin.Refraction.Tomography.TomographyGrid tomographyGrid;

	public com.BrasaLin.Refraction.Tomography.TomographyGrid getTomographyGrid() { return tomographyGrid; }

	/** The interactive tomography model: the seeds picked on gathers. */
	protected com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel interactiveModel = new com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel();

	public com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel getInteractiveModel() { return interactiveModel; }

	/** The project's 3D travel-time (FWI) model, once one is built or loaded. */
	protected com.BrasaLin.Refraction.FWI.TravelTimeModel fwiModel;

	public com.BrasaLin.Refraction.FWI.TravelTimeModel fwiModel() { return fwiModel; }

	/**
	 * Only stored; openDatabase does not clear this model.
	 */
	public void setFwiModel(com.BrasaLin.Refraction.FWI.TravelTimeModel model) { fwiModel = model; }

	/** The GLI model of the project. */
	protected CurveSupport curveSupport;

	/** Defaults and per-station values of the project's station attributes, by group and key. */
	protected final HashMap<String, Double> attributeDefaults = new HashMap<String, Double>();
	/**
	 * Both maps key an attribute as group + "/" + key; the values map holds one station-number map
	 * per attribute, made on that attribute's first setValue.
	 */
	protected final HashMap<String, HashMap<Integer, Double>> attributeValues = new HashMap<String, HashMap<Integer, Double>>();

	/**
	 * Leaves every path and name empty, so hasProject is false until setProjectPath is called.
	 */
	public RefractionContext() {
	}

	/** A context on the statics project folder with the database of the given sub-folder, opened at once when open is set. */
	public RefractionContext(String databaseName, boolean open) {
		// The path comes from the shared application data; when open is false the name is only
		// stored, and jdbcDatabase stays null.
		setProjectPath(com.SoldeBex.Shared.SharedApplicationData.staticsProjectPath());
		if (open) openDatabase(databaseName);
		else this.databaseName = databaseName;
	}

	/**
	 * Synchronized so that two threads asking first cannot each make a context.
	 */
	public static synchronized RefractionContext getInstance() {
		if (instance == null) {
			instance = new RefractionContext();
		}
		return instance;
	}

	/**
	 * Returns the array itself, so callers share its values and can change them.
	 */
	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] values) {
		flags = values;
	}

	public String projectPath() {
		return projectPath;
	}

	public void setProjectPath(String path) {
		// Null becomes the empty string, which hasProject reads as no project.
		this.projectPath = path == null ? "" : path;
	}

	public String projectName() {
		return projectName;
	}

	public void setProjectName(String name) {
		this.projectName = name == null ? "" : name;
	}

	public boolean hasProject() {
		// A project counts as open once its path is non-empty; the folder itself is not checked.
		return !projectPath.isEmpty();
	}

	public boolean units_feet() {
		return unitsFeet;
	}

	public void setUnitsFeet(boolean feet) {
		this.unitsFeet = feet;
	}

	public boolean isMonitoringPerformanceHistory() {
		return monitoringPerformanceHistory;
	}

	public void setMonitoringPerformanceHistory(boolean monitor) {
		this.monitoringPerformanceHistory = monitor;
	}

	/**
	 * A plain flag: callers must pair beginProcessing with endProcessing, and isReady is false
	 * between the two calls.
	 */
	public void beginProcessing() {
		processing = true;
	}

	public void endProcessing() {
		processing = false;
	}

	public boolean isReady() {
		return !processing;
	}

	/**
	 * Set by station moves and clearProject, and cleared by saveProject.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public int getLocationNumber() {
		return locationNumber;
	}

	public void setLocationNumber(int number) {
		this.locationNumber = number;
	}

	public boolean usesPolygons() {
		return polygonsUsed;
	}

	public void setPolygonsUsed(boolean used) {
		this.polygonsUsed = used;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ParameterTree getParameters() {
		return parameters;
	}

	public Table_Abstract shotTable() {
		return shotTable;
	}

	public Table_Abstract receiverTable() {
		return receiverTable;
	}

	/** Sets the shot table and indexes its rows by the station numbers of the given column. */
	public void setShotTable(Table_Abstract table, String stationColumn) throws Exception {
		shotTable = table;
		shotStationColumn = stationColumn;
		shotIndexMap = indexRows(table, stationColumn);
	}

	/** Sets the receiver table and indexes its rows by the station numbers of the given column. */
	public void setReceiverTable(Table_Abstract table, String stationColumn) throws Exception {
		receiverTable = table;
		receiverStationColumn = stationColumn;
		receiverIndexMap = indexRows(table, stationColumn);
	}

	protected static HashMap_Integer indexRows(Table_Abstract table, String stationColumn) throws Exception {
		HashMap_Integer map = new HashMap_Integer();
		// A null table or a column the table lacks gives an empty map rather than an error, so
		// station lookups then find nothing.
		if (table == null || !table.column_exists(stationColumn)) {
			return map;
		}
		int column = table.column_indexOfColumn(stationColumn);
		// Maps each row's station number in that column to the row, e.g. station 1001 in row 0
		// gives 1001 to 0.
		for (int row = 0; row < table.row_count(); row++) {
			map.put(table.getInt(row, column), row);
		}
		return map;
	}

	public HashMap_Integer getShotIndexMap() {
		return shotIndexMap;
	}

	public HashMap_Integer getReceiverIndexMap() {
		return receiverIndexMap;
	}

	public Grid3D_Conversion getGrid3DConversion() {
		return gridConversion;
	}

	public void setGrid3DConversion(Grid3D_Conversion grid) {
		this.gridConversion = grid;
		// The interpolation grid derives from the survey grid, so it is dropped here and rebuilt
		// on the next getInterpolationGrid.
		this.interpolationGrid = null;
	}

	public InterpolationGrid getInterpolationGrid() {
		// Built once per survey grid; setGrid3DConversion, resetGrid and refresh clear it.
		if (interpolationGrid == null) {
			interpolationGrid = new InterpolationGrid(gridConversion);
		}
		return interpolationGrid;
	}

	public CurveSupport getCurveSupport() {
		if (curveSupport == null) {
			curveSupport = new CurveSupport();
		}
		return curveSupport;
	}

	public void setCurveSupport(CurveSupport support) {
		this.curveSupport = support;
	}

	public DelayTimeOptions.Mode getDelayMode() {
		// The mode lives in the shared DelayTimeOptions instance rather than in this context, so
		// every context sees the same mode.
		return DelayTimeOptions.getInstance().getMode();
	}

	public void setDelayMode(DelayTimeOptions.Mode mode) {
		DelayTimeOptions.getInstance().setMode(mode);
	}

	/** Sets the value a station attribute has where none was set. */
	public void setDefault(String group, String key, double value) {
		// Stored under the same group + "/" + key that getValue reads.
		attributeDefaults.put(group + "/" + key, value);
	}

	/** Sets a station attribute of one station. */
	public void setValue(String group, String key, int station, double value) {
		// Makes the attribute's station map on first use; a later value for the same station
		// replaces the earlier one.
		attributeValues.computeIfAbsent(group + "/" + key, k -> new HashMap<Integer, Double>()).put(station, value);
	}

	/** A station attribute of one station, else its default, else 0. */
	public double getValue(String group, String key, int station) {
		// Lookup order is the station's own value, then the attribute's default, then 0; with a
		// default of 2.5 and no value for station 7, the result is 2.5.
		HashMap<Integer, Double> values = attributeValues.get(group + "/" + key);
		if (values != null && values.containsKey(station)) {
			return values.get(station);
		}
		Double value = attributeDefaults.get(group + "/" + key);
		return value == null ? 0.0 : value;
	}

	public JdbcDatabase2 getJdbcDatabase() {
		return jdbcDatabase;
	}

	/**
	 * Replaces the reference only; unlike openDatabase, it does not close the database held
	 * before.
	 */
	public void setJdbcDatabase(JdbcDatabase2 database) {
		this.jdbcDatabase = database;
	}

	public JdbcDatabase2 getSourceDatabase() {
		return sourceDatabase;
	}

	public void setSourceDatabase(JdbcDatabase2 database) {
		this.sourceDatabase = database;
	}

	/** The name of the open database, "" when none is open. */
	public String currentDatabaseName() {
		return databaseName;
	}

	/** The folder of the open database inside the project folder. */
	public String getDatabaseDirectory() {
		// With no database name set, this is the project folder itself.
		return new File(projectPath, databaseName).getPath();
	}

	/** A sub-folder of the open database's folder, created when missing. */
	public String directory(String name) {
		File dir = new File(getDatabaseDirectory(), name);
		// Also makes any missing parent folders; the path is returned whether or not making them
		// succeeded.
		dir.mkdirs();
		return dir.getPath();
	}

	/** Opens the database of the given sub-folder of the project folder, closing the one open. */
	public void openDatabase(String name) {
		// Closes the old connection first, so it is not left open behind the new one.
		release();
		databaseName = name == null ? "" : name;
		// Drops every lazily made object tied to the old database folder; each getter makes it
		// again from the new folder.
		history = null;
		sampleStore = null;
		sparseCmpGatherManager = null;
		polygon = null;
		delayProject = null;
		traceGrid = null;
		travelTimeModel = null;
		// The new connection lies in the database's folder inside the project folder.
		jdbcDatabase = JdbcSupport.createDefaultAccess(false, getDatabaseDirectory());
	}

	/** Closes the open database. */
	public void release() {
		// Checking isClosed avoids closing twice, and the reference is dropped either way.
		if (jdbcDatabase != null && !jdbcDatabase.isClosed()) {
			jdbcDatabase.close();
		}
		jdbcDatabase = null;
	}

	public ITraceTable_Wrapper getTraceTableWrapper() {
		return traceTableWrapper;
	}

	/** Whether gathers are drawn with their traces upright (time down the page) rather than lying across it. */
	protected boolean verticalLayout = true;
	public boolean isVerticalLayout() {
		return verticalLayout;
	}

	/** The conflicts found by the geometry import, by station ID (shown by the conflict tabs). */
	protected final com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> conflicts = new com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict>();
	/** The conflicts found when matching the imported geometry to the traces, by station ID. */
	protected final com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> matchedConflicts = new com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict>();

	public com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> getConflicts() {
		return conflicts;
	}

	public com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> getMatchedConflicts() {
		return matchedConflicts;
	}

	/** The name of the open database, the source of the shot and receiver tables. */
	public String getSourceName() {
		// Gives the same value as currentDatabaseName; this is the only source name that
		// getColumnNames accepts.
		return databaseName;
	}

	/** The columns of the source's shot table; with shared, only those the receiver table has too. */
	public ArrayList<String> getColumnNames(String sourceName, boolean shared) throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		// No shot table, or a source name other than the open database, gives an empty list.
		if (shotTable == null || !sourceName.equals(databaseName)) return names;
		for (int c = 0; c < shotTable.column_count(); c++) {
			String name = shotTable.column_name(c);
			// With shared, a shot column is kept only when the receiver table has a column of that
			// name; a null receiver table then keeps none.
			if (!shared || (receiverTable != null && receiverTable.column_indexOfColumn(name) >= 0)) names.add(name);
		}
		return names;
	}

	/** The database that holds the named table: the open one, else the source database where that one holds it. */
	public JdbcDatabase2 getDatabase(String tableName) throws Exception {
		// The open database is returned when it holds the table, when none is open (null), or when
		// no source database is set.
		if (jdbcDatabase == null || jdbcDatabase.tableExists(tableName) || sourceDatabase == null) return jdbcDatabase;
		// Otherwise the source database is returned only when it holds the table, else the open
		// one, which lacks it.
		return sourceDatabase.tableExists(tableName) ? sourceDatabase : jdbcDatabase;
	}

	/** The columns that a merge into the named table's shots and receivers offers; with shared, those both tables have. */
	public ArrayList<String> getColumns(String tableName, boolean shared) throws Exception {
		return getColumnNames(getSourceName(), shared);
	}

	/** The columns of the shot table (the merge's first option). */
	public ArrayList<String> getFirstOptionColumns(String tableName) throws Exception {
		// A null shot table gives an empty list, since columnNamesOf checks for null.
		return columnNamesOf(shotTable);
	}

	/** The columns of the receiver table (the merge's second option). */
	public ArrayList<String> getSecondOptionColumns(String tableName) throws Exception {
		return columnNamesOf(receiverTable);
	}

	/** A seismic file of the project: its id in the trace table, its name and path, and the opened file. */
	public static class Entry {
		/**
		 * Filled in by whoever adds the entry; nothing here checks that ids are unique.
		 */
		public int id;
		public String name;
		public String path;
		public com.SoldeBex.Seismic.ISeismicFile source;
	}

	/**
	 * entries() returns this list itself, so callers add and remove files on it.
	 */
	protected final ArrayList<Entry> entries = new ArrayList<Entry>();

	/** The project's seismic files. */
	public ArrayList<Entry> entries() {
		return entries;
	}

	/** The project's seismic file of the given id, null when there is none. */
	public Entry getEntry(int id) {
		// Linear search; when ids repeat, the first entry in list order wins.
		for (Entry entry : entries) if (entry.id == id) return entry;
		return null;
	}

	protected TableViewer tableViewer;

	/** Shows the project's tables in their own windows. */
	public TableViewer tableViewer() {
		// Made on first use and then kept.
		if (tableViewer == null) tableViewer = new TableViewer();
		return tableViewer;
	}

	protected ArrayList<String> columnNamesOf(Table_Abstract table) throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		// A null table ends the loop at once and gives an empty list.
		for (int c = 0; table != null && c < table.column_count(); c++) names.add(table.column_name(c));
		return names;
	}

	/** Grows the trace table's storage so that more columns can be added to it. */
	public void expandTableMemory() throws Exception {
		// Needs a trace table wrapper set beforehand.
		traceTableWrapper.traceTable().expandTableMemory();
	}

	public void setTraceTableWrapper(ITraceTable_Wrapper wrapper) {
		this.traceTableWrapper = wrapper;
	}

	/** The processing history of the open database, kept in its folder. */
	public History getHistory() {
		if (history == null) {
			// The file is history.txt in the database folder; openDatabase drops the object so
			// that the next call uses the new folder.
			history = new History(new File(getDatabaseDirectory(), "history.txt").getPath());
		}
		return history;
	}

	public RecordStore getStore() {
		return store;
	}

	public CoordinateFrame getCoordinateFrame() {
		return coordinateFrame;
	}

	public void setCoordinateFrame(CoordinateFrame frame) {
		this.coordinateFrame = frame;
	}

	public boolean isIndexBased() {
		return indexBased;
	}

	public void setIndexBased(boolean indexBased) {
		this.indexBased = indexBased;
	}

	public boolean isPolarityEnabled() {
		return polarityEnabled;
	}

	public void setPolarityEnabled(boolean enabled) {
		this.polarityEnabled = enabled;
	}

	public SampleStore getSampleStore() {
		if (sampleStore == null) {
			// Backed by gli-samples.bin in the database folder; openDatabase clears it.
			sampleStore = new SampleStore(new File(getDatabaseDirectory(), "gli-samples.bin").getPath());
		}
		return sampleStore;
	}

	/** The shot/receiver trace grid of the open database, picked from in the refraction window's map. */
	protected com.BrasaLin.Windows.Java2D.Paintables.TraceGrid traceGrid;

	public com.BrasaLin.Windows.Java2D.Paintables.TraceGrid getTraceGrid() {
		if (traceGrid == null) {
			// Backed by trace-grid.bin in the database folder; openDatabase clears it.
			traceGrid = new com.BrasaLin.Windows.Java2D.Paintables.TraceGrid(new File(getDatabaseDirectory(), "trace-grid.bin").getPath());
		}
		return traceGrid;
	}

	/** The project's action plan: the actions that the windows queue and then run through the progress window. */
	protected final ActionManager actionManager = new ActionManager();

	public ActionManager getActionManager() {
		return actionManager;
	}

	/** Runs the action plan in the progress window, which returns when the plan has finished. */
	public void runActions() {
		new ProgressDialog(actionManager);
	}

	/** Makes the action plan this one action and runs it. */
	public void runAction(BaseAction action) {
		// Clearing first drops any actions queued earlier, so only this one runs.
		actionManager.clearActions();
		actionManager.addAction(action);
		runActions();
	}

	/** True when the survey grid has more than one crossline. */
	public boolean is3D() {
		// A 2D line has a single crossline: a grid of 200 inlines by 1 crossline is not 3D.
		return gridConversion.numCrossline() > 1;
	}

	/** True when the survey grid's inline axis is turned from the world x axis. */
	public boolean isRotated() {
		// Any nonzero rotation counts, however small.
		return gridConversion.rotation != 0.0;
	}

	/** Drops the grid derived from the survey grid, so that it is built again from it. */
	public void resetGrid() {
		interpolationGrid = null;
	}

	/** Brings the state derived from the station tables up to date after they changed. */
	public void refresh() {
		try {
			// Rebuilds both station indexes from the stored station columns, then drops the
			// interpolation grid.
			shotIndexMap = indexRows(shotTable, shotStationColumn);
			receiverIndexMap = indexRows(receiverTable, receiverStationColumn);
			interpolationGrid = null;
		} catch (Exception e) {
			// A failure is only recorded and not thrown; any map not yet rebuilt keeps its old
			// rows.
			ExceptionMonitor.add(e);
		}
	}

	/** The names of the tables of the open database; none when no database is open. */
	public ArrayList<String> getTableNames() throws Exception {
		// No open database gives an empty list rather than an error.
		return jdbcDatabase == null ? new ArrayList<String>() : jdbcDatabase.getTableNames();
	}

	/** The folder of the models of the open database. */
	public String getModelDirectory() {
		return directory("models");
	}

	/** The folder of the settings files of the open database, ending with the separator. */
	public String getConfigDirectory() {
		// The trailing separator lets callers append a file name directly.
		return directory("config") + File.separator;
	}

	protected final ColumnTracker columnTracker = new ColumnTracker(this);

	public ColumnTracker getColumnTracker() {
		return columnTracker;
	}

	protected com.BrasaLin.Refraction.DelayTime.DelayProject delayProject;

	/** The delay-time project of the open database, read from its settings folder on first use. */
	public com.BrasaLin.Refraction.DelayTime.DelayProject getDelayProject() {
		if (delayProject == null) {
			// Read from the config folder of the current database; openDatabase and clearProject
			// drop it so that the next call reads it again.
			delayProject = new com.BrasaLin.Refraction.DelayTime.DelayProject(getConfigDirectory());
		}
		return delayProject;
	}

	/** The delay-time layers of the open database's delay project. */
	public com.BrasaLin.Refraction.DelayTime.DelayTimeConfig getDelayTimeConfig() {
		return getDelayProject().getDelayTimes();
	}

	/**
	 * Starts at 4; setIterationCount stores any value without checking the dialog's range.
	 */
	protected int iterationCount = 4;

	/** Iterations of the delay-time inversion (1..11 in the delay-time dialog). */
	public int getIterationCount() {
		return iterationCount;
	}

	public void setIterationCount(int count) {
		iterationCount = count;
	}

	/** The folder of the FWI models of the open database. */
	public String fwiDirectory() {
		return directory("fwi");
	}

	/** The run log of the open database's actions (shown in the progress window's title). */
	public String getRunLogPath() {
		// Builds only the path; the file is not created here.
		return new File(getDatabaseDirectory(), "run.log").getPath();
	}

	public boolean isCorrectionEnabled() {
		return correctionEnabled;
	}

	public void setCorrectionEnabled(boolean enabled) {
		this.correctionEnabled = enabled;
	}

	/** The sparse CMP gathers kept in the open database's folder. */
	public SparseCmpGatherManager getSparseCmpGatherManager() {
		if (sparseCmpGatherManager == null) {
			// The store lies in the cmp sub-folder, which directory makes when it is missing.
			sparseCmpGatherManager = new SparseCmpGatherManager(directory("cmp"));
		}
		return sparseCmpGatherManager;
	}

	/** The velocity stacks of the stack window, by key. */
	protected com.BrasaLin.Stack.StackManager stackManager = new com.BrasaLin.Stack.StackManager();

	public com.BrasaLin.Stack.StackManager getStackManager() {
		return stackManager;
	}

	public boolean hasCmpGathers() {
		// Calling this makes the CMP manager when none exists yet.
		return getSparseCmpGatherManager().size() > 0;
	}

	public boolean isSparseReady() {
		return getSparseCmpGatherManager().valid();
	}

	public SurveyModel getSurveyModel() {
		if (surveyModel == null) {
			// Made on first use; openDatabase does not clear it, so it stays across databases.
			surveyModel = new SurveyModel();
		}
		return surveyModel;
	}

	public Settings getVnsSettings() {
		return vnsSettings;
	}

	/** The hybrid GLI / delay-time dataset in use. */
	protected com.BrasaLin.Refraction.HybridGLI.HybridGliHeader hybridGliHeader;

	public com.BrasaLin.Refraction.HybridGLI.HybridGliHeader getHybridGliHeader() {
		// Made on first use and kept across database changes.
		if (hybridGliHeader == null) {
			hybridGliHeader = new com.BrasaLin.Refraction.HybridGLI.HybridGliHeader();
		}
		return hybridGliHeader;
	}

	/** The folder of the hybrid GLI / delay-time datasets of the open database, ending with the separator. */
	public String getDatasetRoot() {
		// Like getConfigDirectory, it ends with the separator so that a dataset name can follow.
		return directory("hybrid") + File.separator;
	}

	/** The velocity stacks of the project. */
	protected StackResult stackResult;

	/** Samples per trace of the project's seismic lines. */
	protected int traceSamples = 1000;

	public StackResult getStackResult() {
		if (stackResult == null) {
			stackResult = new StackResult();
		}
		return stackResult;
	}

	public int getTraceSamples() {
		return traceSamples;
	}

	public void setTraceSamples(int samples) {
		traceSamples = samples;
	}

	/**
	 * A new empty interpolation grid over the bins of the project's survey grid.
	 */
	public InterpolationGrid createGrid() {
		// Each call makes a new grid, unlike getInterpolationGrid, which keeps one.
		return new InterpolationGrid(getGrid3DConversion());
	}

	/** An empty grid over the stations' extent, with the given bin sizes and fill radius. */
	public InterpolationGrid createGrid(double binSizeX, double binSizeY, double radius) throws Exception {
		// AngleTools builds the grid over the stations' extent from the x column; it is then
		// emptied and given the fill radius.
		InterpolationGrid grid = AngleTools.createGrid(binSizeX, binSizeY, AngleTools.xColumn, true);
		grid.clear();
		grid.setRadius(radius);
		return grid;
	}

	/**
	 * Prepares a loaded ensemble for processing: computes the trace coordinates from the geometry headers.
	 * The statics and mute flags are not applied here yet: the project holds no statics solution to apply.
	 */
	public void shiftTraces(Ensemble ensemble, boolean applyStatics, boolean applyMutes) {
		EnsembleGeometryHeaders.computeCoordinates(ensemble);
	}
	/** Prepares an ensemble built elsewhere (e.g. a trace grid pick) and makes it the selected ensemble. */
	public void showEnsemble(Ensemble ensemble, boolean applyStatics, boolean applyMutes) {
		// Coordinates are computed before the ensemble becomes the selected one, so readers of the
		// selection see it prepared.
		shiftTraces(ensemble, applyStatics, applyMutes);
		ensembleLoaded(ensemble);
	}
	public Guard getGuard() {
		return guard;
	}

	public void setGuard(Guard guard) {
		this.guard = guard;
	}

	/** The project polygon, read from the open database's folder the first time. */
	public PolygonPaintable getPolygon() {
		if (polygon == null) {
			// Made once even when the file is missing, so a project without polygon.txt keeps an
			// empty polygon and the file is not looked for again until openDatabase.
			polygon = new PolygonPaintable();
			File file = new File(getDatabaseDirectory(), "polygon.txt");
			if (file.isFile()) {
				try {
					polygon.load(file.getPath());
				} catch (Exception e) {
					// A failed read is only recorded, and the polygon as read so far is kept.
					ExceptionMonitor.add(e);
				}
			}
		}
		return polygon;
	}

	/** Writes the project polygon into the open database's folder. */
	public void savePolygon() {
		// getPolygon makes or reads the polygon first, so saving works even if none was asked for
		// before.
		getPolygon().save(new File(getDatabaseDirectory(), "polygon.txt").getPath());
	}

	// whether a refraction picking plot shows the picks (else the picking workers add them to the ensemble's plot)
	protected boolean refractionPlot = false;

	public boolean isRefractionPlot() {
		return refractionPlot;
	}

	public void setRefractionPlot(boolean shown) {
		refractionPlot = shown;
	}

	/**
	 * The seismic lines of the project's stack directory.
	 */
	public StackCatalog getStackCatalog() {
		// Makes a new catalog on every call, over the Stacks sub-folder of the project path.
		return new StackCatalog(com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(projectPath(), "Stacks"));
	}

	// Picking state: the ensemble loaded last, the advanced options flag and the trace window of the trace window action.
	protected Ensemble selectedEnsemble;
	protected boolean advanced;
	/**
	 * Public fields, so they can also be read and written without setTraceWindow.
	 */
	public double traceWindowSampleRate, traceWindowOffset, traceWindowSampleCount;

	/** The offset bin width of the pick table's records (at least 10, as the seismic table index clamps it), from the project parameters. */
	public int getOffsetBinSize() {
		// Read from the project parameters on each call, with 10 when the parameter is absent.
		return parameters.int_get("offsetBinSize", 10);
	}

	/** The ensemble loaded last in the picking panels, or null. */
	public Ensemble getSelectedEnsemble() {
		return selectedEnsemble;
	}

	/** Notes the ensemble that a picking panel loaded. */
	public void ensembleLoaded(Ensemble ensemble) {
		// Keeps only the reference, so later changes to the ensemble show here.
		selectedEnsemble = ensemble;
	}

	/** The selected area of the picking views: the project polygon while it is valid, else null. */
	public PolygonPaintable getSelectedArea() {
		PolygonPaintable polygon = getPolygon();
		// getPolygon always gives an object, so null here means the polygon is not valid.
		return polygon != null && polygon.isValid() ? polygon : null;
	}

	/** True when the advanced options are offered. */
	public boolean isAdvanced() {
		return advanced;
	}

	/** Sets the trace window that the trace window action applies. */
	public void setTraceWindow(double sampleRate, double offset, double sampleCount) {
		traceWindowSampleRate = sampleRate;
		traceWindowOffset = offset;
		traceWindowSampleCount = sampleCount;
	}

	// The stack dialog's settings: whether the traces of a stack line are projected onto its x axis.
	protected boolean projectX;

	/** True when the traces of a stack line are projected onto its x axis. */
	public boolean getProjectX() {
		return projectX;
	}

	/** True when the stack dialog offers projecting the traces onto the y axis: only a 3D survey has traces off the line. */
	public boolean isOptionAvailable() {
		return is3D();
	}

	/** Writes the project's parameters into the project folder. */
	public void saveParameters() throws Exception {
		// Without a project path, nothing is written and no error is raised.
		if (hasProject()) parameters.save(new File(projectPath, "parameters.xml").getPath());
	}

	/** Saves the project: its parameters, after which it counts as unchanged. */
	public void saveProject() throws Exception {
		// Parameters are written before the flag clears, so a failed write leaves the project
		// marked as changed.
		saveParameters();
		setDirty(false);
	}

	/** Lets go of the project's trace table and what was derived from it, before a new trace table is built. */
	public void clearProject() {
		// The CMP store and the delay project are made again on their next getter call, and the
		// project is marked changed.
		traceTableWrapper = null;
		sparseCmpGatherManager = null;
		delayProject = null;
		setDirty(true);
	}

	/**
	 * Reads the traces of a shot into the ensemble: the trace table rows whose shot station key (the shot
	 * table's station column) equals the shot; prepare computes their coordinates as for processing.
	 */
	/** Applies the traces' mute flags: a muted trace keeps its samples zeroed, so that it adds nothing to a stack. */
	public void applyMutes(Ensemble ensemble) throws Exception {
		for (int t = 0; t < ensemble.traceCount(); t++) {
			com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.trace(t);
			// Skips unmuted traces and traces with no loaded samples.
			if (!trace.muted || !trace.hasData()) continue;
			// Zeroes the samples in place.
			for (int i = 0; i < trace.data().length(); i++) trace.data().setSample(i, 0.0f);
		}
	}

	/** Reads the trace table rows of the first count indices into the ensemble, preparing it when prepare is set. */
	public void ensemble_Indices(Ensemble ensemble, long[] indices, int count, boolean prepare) throws Exception {
		// The row list holds exactly count entries; indices past count are ignored, and count must
		// not exceed indices.length.
		com.SoldeBex.Data.Column_Long rows = new com.SoldeBex.Data.Column_Long("rows", count);
		for (int i = 0; i < count; i++) rows.putLong(i, indices[i]);
		// Needs a trace table wrapper set beforehand.
		traceTableWrapper.traceTable().populateEnsemble(ensemble, rows, count);
		if (prepare) shiftTraces(ensemble, true, true);
	}

	public void ensemble_Shot(Ensemble ensemble, int shot, boolean prepare) throws Exception {
		traceTableWrapper.populateEnsemble(ensemble, shotStationColumn, shot, shot);
		if (prepare) shiftTraces(ensemble, true, true);
	}

	/** Reads the traces of one receiver station into the ensemble, shifted by the statics when prepare is set. */
	public void ensemble_Receiver(Ensemble ensemble, int receiver, boolean prepare) throws Exception {
		traceTableWrapper.populateEnsemble(ensemble, receiverStationColumn, receiver, receiver);
		if (prepare) shiftTraces(ensemble, true, true);
	}

	/**
	 * Reads up to count rows of the trace table from the first row on into the ensemble (the trace headers),
	 * after emptying it when clear is set.
	 */
	public void readEnsemble(Ensemble ensemble, long firstRow, int count, boolean clear) throws Exception {
		if (clear) ensemble.clearTraces(false);
		com.SoldeBex.Data.TraceTable.Huge.ITraceTable table = traceTableWrapper.traceTable();
		// Clamps the count to the rows left: with 100 rows, first row 95 and count 10, it reads 5;
		// a first row past the end reads none.
		int n = (int) Math.max(0, Math.min(count, table.rowCount() - firstRow));
		com.SoldeBex.Data.Column_Long rows = new com.SoldeBex.Data.Column_Long("rows", n);
		for (int i = 0; i < n; i++) rows.putLong(i, firstRow + i);
		table.populateEnsemble(ensemble, rows, n);
	}

	/** The moveout trend of the project (5 km bins, offsets to 30 km in 1 km steps), applied by the moveout workers. */
	protected MoveoutTrendGrid moveoutTrendGrid;

	public MoveoutTrendGrid getMoveoutTrendGrid() {
		if (moveoutTrendGrid == null) moveoutTrendGrid = new MoveoutTrendGrid(5000.0, 30 * 1000.0, 1000.0);
		return moveoutTrendGrid;
	}

	/** The offset axis of the project's moveout trend: 0 to its maximum offset in its offset steps. */
	public float[] getOffsets() {
		MoveoutTrendGrid grid = getMoveoutTrendGrid();
		// One more than the number of steps, so both 0 and the maximum are included; a 30000
		// maximum in 1000 steps gives 31 offsets.
		float[] offsets = new float[1 + (int) (grid.maxOffset / grid.offsetStep)];
		for (int i = 0; i < offsets.length; i++) offsets[i] = (float) (i * grid.offsetStep);
		return offsets;
	}

	/** Set while the velocity grid import rebuilds its traces from the stack rather than reusing the ones built. */
	protected boolean rebuild;

	public void setRebuild(boolean rebuild) {
		this.rebuild = rebuild;
	}

	/** True when the velocity grid import builds its traces over the inline/crossline grid of a 3D survey, translated to world coordinates. */
	public boolean isTranslationMode() {
		return is3D();
	}

	/** Adds the column (double values, set to value) to the shot and receiver tables and their database tables where missing. */
	public void ensureColumn(String column, double value) throws Exception {
		// Null tables are skipped; an existing column keeps its values, and only a new column is
		// filled with value.
		for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable }) {
			if (table == null) continue;
			if (!table.column_exists(column)) {
				int index = table.column_append(column, com.SoldeBex.Data.DataType.Double);
				table.column_setToValue(index, value);
			}
			// The database column is ensured for each table even when the in-memory column already
			// existed.
			if (jdbcDatabase != null) jdbcDatabase.ensureColumn(table.name(), column, com.SoldeBex.Data.DataType.Double);
		}
	}

	/** Sets every value of the column of the shot and receiver tables, and of their database tables, to value. */
	public void resetColumn(String column, double value) throws Exception {
		for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable }) {
			// A table lacking the column is skipped, and so is its database table.
			if (table == null || !table.column_exists(column)) continue;
			table.column_setToValue(table.column_indexOfColumn(column), value);
			if (jdbcDatabase != null) jdbcDatabase.setDoubleColumn(table.name(), column, value);
		}
	}

	/** The project's moveout trend model (the refraction window edits it), read from its file the first time. */
	protected RefractionModel travelTimeModel;

	public RefractionModel getTravelTimeModel() {
		if (travelTimeModel == null) {
			travelTimeModel = new RefractionModel();
			// Loads from modelPath, which first makes the models folder; openDatabase drops the
			// model so that it is read again from the new database.
			travelTimeModel.load(modelPath());
		}
		return travelTimeModel;
	}

	/** The file of the project's moveout trend model, in the model folder. */
	public String modelPath() {
		return new File(getModelDirectory(), "moveout-trends.txt").getPath();
	}

	/**
	 * Writes the picks held for the trace table to its file and tells the windows that they changed;
	 * false when no trace table is loaded.
	 */
	public boolean updatePicks() throws Exception {
		// False with no wrapper or no trace table, before anything is written or announced.
		if (traceTableWrapper == null || traceTableWrapper.traceTable() == null) return false;
		// Saving comes before the broadcast, so listeners that read the picks find them written.
		traceTableWrapper.traceTable().saveCurrentSection();
		com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.PicksChanged, this, null);
		return true;
	}

	/**
	 * Reads into the ensemble the traces whose midpoints fall in the square of (2 * binCount + 1) bins on a side
	 * centred on the bin (inline, crossline) of the survey grid; prepare computes their coordinates.
	 */
	public void ensemble_Bin3D(Ensemble ensemble, int inline, int crossline, int binCount, boolean prepare) throws Exception {
		final Grid3D_Conversion grid = getGrid3DConversion();
		// setWorldLocation is called on the project's own grid object, so scanning moves its
		// location to each midpoint in turn.
		ensemble_Midpoints(ensemble, (x, y) -> {
			grid.setWorldLocation(x, y);
			// Keeps a trace when both index distances are at most binCount: binCount 1 around (10,
			// 20) takes inlines 9 to 11 and crosslines 19 to 21, a 3 by 3 square.
			return Math.abs(grid.inlineIndex - inline) <= binCount && Math.abs(grid.crosslineIndex - crossline) <= binCount;
		}, prepare);
	}

	/** Reads into the ensemble the traces whose midpoints lie within binCount points of the point cmp of the 2D line. */
	public void ensemble_Bin2D(Ensemble ensemble, int cmp, int binCount, boolean prepare) throws Exception {
		final CoordinateFrame frame = getCoordinateFrame();
		// Each midpoint goes to its nearest frame index; binCount 2 around cmp 50 takes indices 48
		// to 52.
		ensemble_Midpoints(ensemble, (x, y) -> Math.abs(frame.nearestIndex(x, y) - cmp) <= binCount, prepare);
	}

	/** Reads into the ensemble the trace table rows whose source-receiver midpoint the test accepts. */
	protected void ensemble_Midpoints(Ensemble ensemble, java.util.function.BiPredicate<Double, Double> test, boolean prepare) throws Exception {
		final ArrayList<Long> found = new ArrayList<Long>();
		com.BrasaLin.Data.TraceTable.TraceTableScanner scanner = new com.BrasaLin.Data.TraceTable.TraceTableScanner() {
			@Override
			public void processRow() {
				// Collects the matching row numbers in trace table order.
				if (test.test(midX, midY)) found.add(row);
			}

			@Override
			public void onComplete() {
			}
		};
		// Scans the whole trace table once on every call.
		scanner.scan(traceTableWrapper.traceTable(), null);
		long[] rows = new long[found.size()];
		for (int i = 0; i < rows.length; i++) rows[i] = found.get(i);
		// All the rows found are read in one go, and prepare is passed on to ensemble_Indices.
		ensemble_Indices(ensemble, rows, rows.length, prepare);
	}

	/** Takes a CMP gather read from the sparse CMP store as the loaded ensemble, its muted traces zeroed when applyMutes is set. */
	public void loadCmpEnsemble(Ensemble ensemble, boolean applyStatics, boolean applyMutes) throws Exception {
		if (applyMutes) applyMutes(ensemble);
		ensembleLoaded(ensemble);
	}

	/** The fold of the bins of the project's bin grid, counted by a rebin. */
	protected com.BrasaLin.Math.ValueGrid statsGrid;

	/** Prepares the project for a rebin over its current bin grid: a fold grid of the grid's bins. */
	public void prepare() {
		// A new fold grid replaces the old one on every call, so the counts start over.
		statsGrid = new com.BrasaLin.Math.ValueGrid(getGrid3DConversion());
	}

	public com.BrasaLin.Math.ValueGrid getStatsGrid() {
		// Made on first use over the current bin grid.
		if (statsGrid == null) prepare();
		return statsGrid;
	}

	/** The reference (replacement) velocity of the delay-time statics, set in the delay value dialog. */
	protected double referenceDelay = 5000.0;

	public double getReferenceDelay() {
		return referenceDelay;
	}

	/**
	 * Stores the velocity without any check; it is 5000 until set.
	 */
	public void setReferenceDelay(double velocity) {
		this.referenceDelay = velocity;
	}

	/** Which traces the delay-time analysis counts. */
	protected com.BrasaLin.Refraction.DelayTime.TraceIndexBuilder.Option traceOption = com.BrasaLin.Refraction.DelayTime.TraceIndexBuilder.Option.AllTraces;

	public com.BrasaLin.Refraction.DelayTime.TraceIndexBuilder.Option getOption() {
		return traceOption;
	}

	public void setOption(com.BrasaLin.Refraction.DelayTime.TraceIndexBuilder.Option option) {
		this.traceOption = option;
	}

	/** Whether the delay-time position corrections give the traces their layers again on every iteration. */
	public boolean recomputeEachIteration = false;

	/** The delay-time model that the position corrections of ensembles run against: the project's layers. */
	public com.BrasaLin.Refraction.DelayTime.ConnectionConfig getConnectionConfig() {
		// Makes a new model on every call, wrapping the current delay-time layers.
		return new com.BrasaLin.Refraction.DelayTime.ConnectionConfig(getDelayTimeConfig());
	}

	/** Runs the delay-time position correction of a shot ensemble, storing the shot's shift in the shot table. */
	public void applyShotEnsemble(Ensemble ensemble, int shot) {
		com.BrasaLin.Refraction.DelayTime.DelayTimeCorrector.getInstance().correctEnsemble(true, ensemble, com.BrasaLin.Ensemble.ColumnAdder.FIRST_BREAK_COLUMN);
	}

	/** Runs the delay-time position correction of a receiver ensemble, storing the receiver's shift in the receiver table. */
	public void applyReceiverEnsemble(Ensemble ensemble, int receiver) {
		com.BrasaLin.Refraction.DelayTime.DelayTimeCorrector.getInstance().correctEnsemble(true, ensemble, com.BrasaLin.Ensemble.ColumnAdder.FIRST_BREAK_COLUMN);
	}

	/** Moves a shot of the shot table to the coordinates. */
	public void applyShotAtCoordinate(int shot, double x, double y) throws Exception {
		moveStation(shotTable, getShotIndexMap(), shot, x, y);
	}

	/** Moves a receiver of the receiver table to the coordinates. */
	public void applyReceiverAtCoordinate(int receiver, double x, double y) throws Exception {
		moveStation(receiverTable, getReceiverIndexMap(), receiver, x, y);
	}

	protected void moveStation(Table_Abstract table, HashMap_Integer rows, int station, double x, double y) throws Exception {
		// The station must be in the index; its row takes the new x and y in the columns that
		// AngleTools names.
		int row = rows.get(station);
		table.putDouble(row, table.column_indexOfColumn(AngleTools.xColumn), x);
		table.putDouble(row, table.column_indexOfColumn(AngleTools.yColumn), y);
		// Marks the project changed and runs refresh, which rebuilds both station indexes and
		// drops the interpolation grid.
		setDirty(true);
		refresh();
	}
}
