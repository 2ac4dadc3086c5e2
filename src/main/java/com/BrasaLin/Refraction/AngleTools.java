/*
 * Static helpers that read the refraction project's shot and receiver station tables through
 * RefractionContext.getInstance(), and turn them into grids, profile columns, point layers and
 * clamped or masked column values. Station positions always come from the columns named by the
 * static xColumn and yColumn, so changing them affects every later call. hasColumns guards each
 * table access, so a table that is not open or lacks a column is skipped instead of failing. The
 * gridding methods first size a Grid3D_Conversion frame from the stations through its range
 * finder, and only then build the InterpolationGrid and add samples.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

/**
 * The refraction utilities: surfaces gridded from the station tables of the
 * refraction project and values of the layered model sampled along profiles.
 * The stations are the rows of the project's shot and receiver tables, located
 * by their {@link #xColumn} and {@link #yColumn} columns.
 */
public class AngleTools {

	/** The station table columns holding the station coordinates. */
	public static String xColumn = "X";
	public static String yColumn = "Y";

	/** Clamps the values of a column of the project's shot and receiver tables into [min, max]. */
	public void limitColumn(String column, double min, double max) throws Exception {
		RefractionContext context = RefractionContext.getInstance();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() }) {
			if (!hasColumns(table, column)) {
				continue;
			}
			int ci = table.column_indexOfColumn(column);
			for (int row = 0; row < table.row_count(); row++) {
				// Each value v becomes max(min, min(max, v)): with [0, 100], -5 becomes 0 and 250
				// becomes 100.
				table.putDouble(row, ci, Math.max(min, Math.min(max, table.getDouble(row, ci))));
			}
		}
	}

	/** The number of layers whose model columns profiles are sampled for. */
	public static final int MAX_LAYERS = 10;

	/**
	 * A surface of a station table column over the project's stations, binned in
	 * cells of the given sizes. The empty cells are filled from the nearest stations
	 * when fillEmpty is set, else left at 0.
	 */
	public static InterpolationGrid createGrid(double binSizeX, double binSizeY, String column, boolean fillEmpty)
			throws Exception {
		RefractionContext context = RefractionContext.getInstance();
		Table_Abstract[] tables = { context.shotTable(), context.receiverTable() };
		// The frame is unrotated, with unit increments and the given bin sizes; the range finder
		// below gives it its extent.
		Grid3D_Conversion frame = new Grid3D_Conversion(0.0, 0.0, 0, 0, 1, 1, binSizeX, binSizeY, 0.0);
		frame.prepareRangeFinder();
		boolean any = false;
		for (Table_Abstract table : tables) {
			if (!hasColumns(table, xColumn, yColumn)) {
				continue;
			}
			int xi = table.column_indexOfColumn(xColumn);
			int yi = table.column_indexOfColumn(yColumn);
			for (int row = 0; row < table.row_count(); row++) {
				// Each station widens the extent by a margin of the larger bin size.
				frame.addToRangeFinder(table.getDouble(row, xi), table.getDouble(row, yi), Math.max(binSizeX, binSizeY));
				any = true;
			}
		}
		// With no station at all, the frame still gets one bin, so the InterpolationGrid built
		// from it has a size.
		if (!any) {
			frame.setBinCounts(1, 1);
		}
		InterpolationGrid grid = new InterpolationGrid(frame);
		grid.setMode(fillEmpty ? 0 : 1);
		for (Table_Abstract table : tables) {
			// This pass also needs the value column, so a table with positions but no values
			// widens the frame yet adds no samples.
			if (!hasColumns(table, xColumn, yColumn, column)) {
				continue;
			}
			int xi = table.column_indexOfColumn(xColumn);
			int yi = table.column_indexOfColumn(yColumn);
			int vi = table.column_indexOfColumn(column);
			for (int row = 0; row < table.row_count(); row++) {
				// Every station is added with weight 1.
				grid.addSample(table.getDouble(row, xi), table.getDouble(row, yi), (float) table.getDouble(row, vi), 1f);
			}
		}
		// finish is called once, after all samples from both tables are in.
		grid.finish();
		return grid;
	}

	/**
	 * Adds to a profile table (x in column 0, y in column 1) the elevation, velocity and
	 * delay time columns of each layer the receiver table holds (and the shot table, when
	 * withShots is set), each row getting the inverse distance weighted mean of the stations
	 * within the radius of its point; rows with no station near keep 0.
	 */
	public static void computeColumns(Table_Abstract profile, double radius, boolean withShots) throws Exception {
		RefractionContext context = RefractionContext.getInstance();
		// Receivers come first; with withShots, both tables feed the same weighted mean.
		Table_Abstract[] tables = withShots ? new Table_Abstract[] { context.receiverTable(), context.shotTable() }
				: new Table_Abstract[] { context.receiverTable() };
		// Layers 0 to MAX_LAYERS - 1 are tried, each with the elevation, velocity and delay time
		// column names Pecos gives it.
		for (int layer = 0; layer < MAX_LAYERS; layer++) {
			for (String column : new String[] { Pecos.getColNameElev(layer), Pecos.getColNameVel(layer),
					Pecos.getColNameDT(layer) }) {
				boolean held = false;
				for (Table_Abstract table : tables) {
					// A column is computed when at least one table holds it together with the
					// coordinates.
					held |= hasColumns(table, xColumn, yColumn, column);
				}
				if (!held) {
					continue;
				}
				// An existing profile column is overwritten in place; otherwise a Double column is
				// appended.
				int target = profile.column_exists(column) ? profile.column_indexOfColumn(column)
						: profile.column_append(column, DataType.Double);
				for (int row = 0; row < profile.row_count(); row++) {
					double x = profile.getDouble(row, 0);
					double y = profile.getDouble(row, 1);
					double sum = 0.0, weights = 0.0;
					for (Table_Abstract table : tables) {
						if (!hasColumns(table, xColumn, yColumn, column)) {
							continue;
						}
						int xi = table.column_indexOfColumn(xColumn);
						int yi = table.column_indexOfColumn(yColumn);
						int vi = table.column_indexOfColumn(column);
						for (int s = 0; s < table.row_count(); s++) {
							// Every station is checked against every profile row, so the work
							// grows as rows times stations, for each column.
							double d = Math.hypot(table.getDouble(s, xi) - x, table.getDouble(s, yi) - y);
							if (d > radius) {
								continue;
							}
							// The weight is 1/d², with d² floored at 1e-6, so a station on the
							// profile point gets weight 1e6 instead of a division by zero.
							// Example: stations 1 and 2 units away with values 10 and 20 give (10
							// + 20/4) / (1 + 1/4) = 12.
							double w = 1.0 / Math.max(d * d, 1e-6);
							sum += w * table.getDouble(s, vi);
							weights += w;
						}
					}
					// A row with no station within the radius gets 0, not a missing marker.
					profile.putDouble(row, target, weights > 0.0 ? sum / weights : 0.0);
				}
			}
		}
	}

	/**
	 * The direction (radians from east) along which the stations of the tables spread
	 * most: the principal axis of their coordinates; 0 when there are none.
	 */
	public static double computeInlineAngle(Table_Abstract... tables) throws Exception {
		// Sums of x, y and their products are taken over all usable rows of all tables; the
		// coordinate covariances follow from them.
		double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
		for (Table_Abstract table : tables) {
			if (table == null || !hasColumns(table, xColumn, yColumn)) {
				continue;
			}
			int xi = table.column_indexOfColumn(xColumn);
			int yi = table.column_indexOfColumn(yColumn);
			for (int row = 0; row < table.row_count(); row++) {
				double x = table.getDouble(row, xi), y = table.getDouble(row, yi);
				n++;
				sx += x;
				sy += y;
				sxx += x * x;
				syy += y * y;
				sxy += x * y;
			}
		}
		// Fewer than two stations have no direction, so 0 is returned.
		if (n < 2) {
			return 0.0;
		}
		double cxx = sxx / n - (sx / n) * (sx / n);
		double cyy = syy / n - (sy / n) * (sy / n);
		double cxy = sxy / n - (sx / n) * (sy / n);
		// Half the atan2 of 2cxy and cxx - cyy is the angle of the covariance's major axis, in
		// (-pi/2, pi/2]. Example: points along y = x give cxx = cyy = cxy, so atan2(2c, 0) = pi/2
		// and the angle is pi/4.
		return 0.5 * Math.atan2(2.0 * cxy, cxx - cyy);
	}

	/** Sizes the grid to hold the project's stations, each with the given margin around it. */
	public static void fitGridToGeometry(Grid3D_Conversion grid, double margin) throws Exception {
		RefractionContext context = RefractionContext.getInstance();
		// The range finder is started before any station is added, and each station then widens it
		// by margin.
		grid.prepareRangeFinder();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() }) {
			if (table == null || !hasColumns(table, xColumn, yColumn)) {
				continue;
			}
			int xi = table.column_indexOfColumn(xColumn);
			int yi = table.column_indexOfColumn(yColumn);
			for (int row = 0; row < table.row_count(); row++) {
				grid.addToRangeFinder(table.getDouble(row, xi), table.getDouble(row, yi), margin);
			}
		}
	}

	/** Readies a survey grid (a copy of the project's) for use: its rotation and bin terms are computed. */
	public static void prepare(Grid3D_Conversion grid) {
		grid.computeInternals(true);
	}

	/**
	 * Restricts a column of the project's shot and receiver tables to the stations that a polygon selects: with usage
	 * Inside the stations outside the polygon, with Outside those inside it, lose their value (0). No polygon, or usage
	 * NotUsed, leaves the column as it is.
	 */
	public static void applyPolygon(String column, com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable polygon, com.SoldeBex.Shared.PolygonUsage usage) throws Exception {
		// A null polygon or usage, or NotUsed, returns before any table is touched.
		if (polygon == null || usage == null || usage == com.SoldeBex.Shared.PolygonUsage.NotUsed) {
			return;
		}
		RefractionContext context = RefractionContext.getInstance();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() }) {
			if (!hasColumns(table, xColumn, yColumn, column)) {
				continue;
			}
			int xi = table.column_indexOfColumn(xColumn);
			int yi = table.column_indexOfColumn(yColumn);
			int ci = table.column_indexOfColumn(column);
			for (int row = 0; row < table.row_count(); row++) {
				boolean inside = polygon.contains(table.getDouble(row, xi), table.getDouble(row, yi));
				// A station keeps its value only when its inside test matches the usage. With
				// Inside, outside stations are zeroed; with Outside, inside ones are. Any usage
				// other than Inside and NotUsed behaves as Outside here.
				if (inside != (usage == com.SoldeBex.Shared.PolygonUsage.Inside)) {
					table.putDouble(row, ci, 0.0);
				}
			}
		}
	}

	/** Clamps every numeric value of a table into [min, max]. */
	public static void setRange(Table_Abstract table, double min, double max) throws Exception {
		for (int column = 0; column < table.column_count(); column++) {
			DataType type = table.column_type(column);
			// Only Double, Float and Int columns are clamped; columns of other types are skipped.
			if (type != DataType.Double && type != DataType.Float && type != DataType.Int) {
				continue;
			}
			for (int row = 0; row < table.row_count(); row++) {
				table.putDouble(row, column, Math.max(min, Math.min(max, table.getDouble(row, column))));
			}
		}
	}

	/**
	 * True only when the table is not null and holds every named column; with no names, any
	 * non-null table gives true.
	 */
	protected static boolean hasColumns(Table_Abstract table, String... columns) throws Exception {
		if (table == null) {
			return false;
		}
		for (String column : columns) {
			if (!table.column_exists(column)) {
				return false;
			}
		}
		return true;
	}

	// the name with only letters and digits kept; allowUnderscore keeps '_', allowSpace keeps ' ' and '-' (as Tools_Strings.isAlphaNumeric)
	public static String sanitize(String name, boolean allowUnderscore, boolean allowSpace) {
		StringBuilder kept = new StringBuilder();
		// The name is trimmed first, so leading and trailing spaces go even with allowSpace.
		// Example: " a_b-c " with only allowUnderscore gives "a_bc". Character.isLetterOrDigit
		// also keeps non-ASCII letters.
		for (char c : name.trim().toCharArray()) {
			if (Character.isLetterOrDigit(c) || (allowUnderscore && c == '_') || (allowSpace && (c == ' ' || c == '-'))) kept.append(c);
		}
		return kept.toString();
	}

	// the columns of the project's trace table whose names start with the prefix (case ignored)
	public static java.util.ArrayList<String> columnNames(String prefix) throws Exception {
		return RefractionContext.getInstance().getTraceTableWrapper().traceTable().columns(prefix);
	}

	// all columns of the project's trace table
	public static java.util.ArrayList<String> getAllColumns() throws Exception {
		return RefractionContext.getInstance().getTraceTableWrapper().traceTable().columns();
	}

	/**
	 * The range of a trace table column's values; with skipMissing the missing value -9999 is left out, and
	 * with orEmpty a column without values gives the range [0, 0] instead of null.
	 */
	public static com.SoldeBex.Shared.Range_Double getRange(String column, boolean skipMissing, boolean orEmpty) throws Exception {
		com.SoldeBex.Data.TraceTable.Huge.ITraceTable table = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
		com.SoldeBex.Shared.Range_Double range = new com.SoldeBex.Shared.Range_Double();
		int index = table.column_indexOfColumn(column);
		// A column that is not found (index below 0) skips the loop, so the range stays invalid
		// and gives null or [0, 0].
		for (long row = 0; index >= 0 && row < table.rowCount(); row++) {
			float v = table.getFloat(row, index);
			// The missing value is compared exactly, as a float.
			if (!skipMissing || v != -9999.0f)
				range.expandRange(v);
		}
		if (!range.rangeValid()) {
			if (!orEmpty)
				return null;
			range.expandRange(0.0);
		}
		return range;
	}
	/**
	 * A point layer of the project's station table of the given name (the shot or the
	 * receiver table), located by the station coordinates; empty when no such table is open.
	 */
	public static PointPaintable createPointPaintable(String tableName) {
		// The layer is always returned; if the lookup throws, the exception is recorded and the
		// layer comes back without a table.
		PointPaintable layer = new PointPaintable();
		try {
			RefractionContext context = RefractionContext.getInstance();
			for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() }) {
				// Names are matched ignoring case, and the first match wins, shots before
				// receivers.
				if (table != null && table.name() != null && table.name().equalsIgnoreCase(tableName)) {
					layer.setTable(table);
					layer.setXColumn(xColumn);
					layer.setYColumn(yColumn);
					break;
				}
			}
			// The description is the requested name whether or not a table matched.
			layer.setDescription(tableName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return layer;
	}

	/** The point layer of a station table, its points coloured by the values of a column. */
	public static PointPaintable createPointPaintable(String tableName, String valueColumn) {
		PointPaintable layer = createPointPaintable(tableName);
		layer.setValueColumn(valueColumn);
		return layer;
	}
	/** True when the shot table (inShots) or the receiver table (inReceivers) holds the column. */
	public static boolean isColumnAvailable(String column, boolean inShots, boolean inReceivers) {
		try {
			RefractionContext context = RefractionContext.getInstance();
			// An exception while reading the context is recorded and reported as false.
			return (inShots && hasColumns(context.shotTable(), column))
					|| (inReceivers && hasColumns(context.receiverTable(), column));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** The names of the models of a category: the sub-folders of its folder in the open database. */
	public static java.util.ArrayList<String> listNames(String category) {
		try {
			// Failures are recorded and give an empty list, never null.
			return Tools_FileSystem.subdirectories(RefractionContext.getInstance().directory(category), false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return new java.util.ArrayList<String>();
		}
	}

	/** The names of the models of the open database: the sub-folders of its models folder. */
	public static java.util.ArrayList<String> getNames() {
		try {
			return Tools_FileSystem.subdirectories(RefractionContext.getInstance().getModelDirectory(), false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return new java.util.ArrayList<String>();
		}
	}

	/**
	 * An overlay of the project's survey grid drawn as its outline only, in the given colour,
	 * holding a station table column smoothed by the given passes.
	 */
	public static InterpolationGrid createLineLayer(String column, int passes, java.awt.Color color) throws Exception {
		// The grid comes from RefractionContext.createGrid, so it has the project's survey
		// geometry rather than an extent fitted to the stations.
		InterpolationGrid grid = RefractionContext.getInstance().createGrid();
		load(grid, column, passes);
		// Only the outline is drawn; the loaded values still feed the data range.
		grid.paintCells = false;
		grid.paintOutline = true;
		grid.outlineColor = color;
		return grid;
	}

	/**
	 * Fills a grid with a station table column: the values of the shot and receiver stations
	 * are binned, the empty bins filled and the given number of smoothing passes run.
	 */
	public static void load(InterpolationGrid grid, String column, int passes) throws Exception {
		RefractionContext context = RefractionContext.getInstance();
		// clear runs before any sample, so values from an earlier load are not mixed in.
		grid.clear();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() }) {
			if (!hasColumns(table, xColumn, yColumn, column)) {
				continue;
			}
			int xi = table.column_indexOfColumn(xColumn);
			int yi = table.column_indexOfColumn(yColumn);
			int vi = table.column_indexOfColumn(column);
			for (int row = 0; row < table.row_count(); row++) {
				grid.addSample(table.getDouble(row, xi), table.getDouble(row, yi), (float) table.getDouble(row, vi), 1f);
			}
		}
		// The smoothing passes run only after all samples from both tables are in.
		grid.finish(passes);
	}

	/** Opens a file written by the program with the desktop's application for it. */
	public static void open(String path) {
		try {
			// Without desktop support nothing happens; errors while opening are recorded, not
			// thrown.
			if (java.awt.Desktop.isDesktopSupported()) {
				java.awt.Desktop.getDesktop().open(new java.io.File(path));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** The names of the columns that both station tables hold, in the order of the shot table. */
	public static java.util.ArrayList<String> getAngles(Table_Abstract shots, Table_Abstract receivers) throws Exception {
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		// The order follows the shot table; a name held only by the receivers is left out.
		for (String name : shots.column_listOfNames())
			if (receivers.column_exists(name))
				names.add(name);
		return names;
	}

	/** Clears the row selection of a station table: no row selected or nearest, no selection change pending. */
	public static void resetTable(Table_Abstract table) {
		// -9999 marks "no row" in all four fields.
		table.selectedRow = -9999;
		table.selectedRowValue = -9999;
		table.nearestRow = -9999;
		table.nearestRowValue = -9999;
		table.selectionChanged = false;
	}

	/** Clamps the values into [min, max]. */
	public static void clampAngles(double[] values, double min, double max) {
		// A null array is accepted and left alone.
		for (int i = 0; values != null && i < values.length; i++)
			values[i] = Math.max(min, Math.min(max, values[i]));
	}
}
