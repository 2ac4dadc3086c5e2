/*
 * Loads uphole time-depth measurements from an imported file or a project-database table and turns
 * each location's samples into a layered velocity profile. create copies the chosen data into the
 * database and opens it, and setName and refresh read the table again. setTable, which setColumns
 * also re-runs, rebuilds the profiles from either long rows with depth and time columns or wide
 * rows whose column groups are picked in a dialog. Queries then blend the profiles at any point by
 * normalised inverse-squared-distance weights: the depth reached, velocities at given depths, and
 * vertical travel times. The static isDisabled and isEnabled checks only test whether the
 * context's flags exist.
 */
package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Uphole.ColumnPickerDialog;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The uphole survey model of the refraction project.
 * Its static checks read the shared flow flags of the refraction context:
 * work runs while no flags are set.
 */
public class Guard {

	/** True when the shared flow flags are set and loops stop early. */
	public static boolean isDisabled() {
		// Any non-null flags object counts as disabled, whatever it holds.
		return RefractionContext.getFlags() != null;
	}

	/** True while no shared flow flags are set. */
	public static boolean isEnabled() {
		return !isDisabled();
	}

	/** An uphole survey: its location and its velocities at depths below the surface, depths increasing. */
	public static class Profile {
		public double x, y;
		public double[] depths, velocities;
	}

	/** The columns of an uphole data set's table: a location and the time picked at a depth below it. */
	public static final String X_COLUMN = "x", Y_COLUMN = "y", DEPTH_COLUMN = "depth", TIME_COLUMN = "time";

	/** The name of the data set: its table in the project database. */
	protected String name = "";
	protected JdbcDatabase2 source;
	protected Table_Abstract table;
	/** Depth and time columns of the samples when each table row holds all samples of one location (setColumns). */
	protected ArrayList<String[]> sampleColumns = null;
	protected boolean repeatedTimes = false;

	/** Reads the uphole times that the wizard's choices name: the file when one is given, else the project table. */
	public static Table_Abstract readTable(UpholeConfig config) throws Exception {
		// A non-empty file name takes precedence over the source table.
		if (config.fileName.length() > 0) {
			Table_Memory fileTable = new Table_Memory();
			fileTable.importXML(config.fileName);
			return fileTable;
		}
		return RefractionContext.getInstance().getJdbcDatabase().queryTable(config.sourceTable,
				"SELECT * FROM " + config.sourceTable, 0);
	}

	/** Writes the wizard's uphole times into the project database as a new data set, and opens it. */
	public static Guard create(UpholeConfig config) throws Exception {
		Table_Abstract times = readTable(config);
		// The data is written under the data set's name before it is opened, so setName finds the
		// table it reads.
		RefractionContext.getInstance().getJdbcDatabase().exportTable(times, config.datasetName);
		Guard guard = new Guard();
		guard.setName(config.datasetName);
		return guard;
	}

	/** Opens the data set of the name in the project database. */
	public void setName(String name) throws Exception {
		this.name = name;
		// The database is taken from the context at call time, then refresh loads the table if it
		// exists.
		source = RefractionContext.getInstance().getJdbcDatabase();
		refresh();
	}

	/** Reads the data set's table anew and rebuilds the surveys from it. */
	public void refresh() throws Exception {
		// A missing database, an empty name or an absent table leave the current table and
		// profiles unchanged.
		if (source == null || name.length() < 1 || !source.tableExists(name))
			return;
		setTable(source.queryTable(name, "SELECT * FROM " + name, 0));
	}

	/** The database that holds the data set. */
	public JdbcDatabase2 getSourceTable() {
		return source;
	}

	/** The name of the data set's table, null while none is open. */
	public String getReceiverTable() {
		// An empty name is reported as null.
		return name.length() < 1 ? null : name;
	}

	/** The data set's table as last read. */
	public Table_Abstract getActiveTable() {
		return table;
	}

	/** True once the data set holds surveys. */
	public boolean isReady() {
		// Only setTable fills the profiles, so this stays false until a table has been read.
		return !profiles.isEmpty();
	}

	/** A table of the survey locations, one row each. */
	public Table_Abstract getPointSource() throws Exception {
		Table_Memory points = new Table_Memory();
		points.setName(name);
		// One row per survey, holding its x and y; the table carries the data set's name.
		int cx = points.column_append(X_COLUMN, DataType.Double);
		int cy = points.column_append(Y_COLUMN, DataType.Double);
		for (Profile p : profiles) {
			int row = points.row_increment();
			points.putDouble(row, cx, p.x);
			points.putDouble(row, cy, p.y);
		}
		return points;
	}

	/**
	 * Takes the samples from the picked columns: each row of the table holds one location, each picked row
	 * names the depth column and the time column of one sample; with repeated times, the third column holds a
	 * second time picked at the same depth, and the two are averaged.
	 */
	public void setColumns(ArrayList<ColumnPickerDialog.ColumnRow> rows, boolean allowDuplicates) throws Exception {
		// Each pick stores {depth column, time column, second time column} in that order, and
		// setTable reads them by index.
		sampleColumns = new ArrayList<String[]>();
		for (ColumnPickerDialog.ColumnRow row : rows)
			sampleColumns.add(new String[] { row.nameCombo.getSelectedString(), row.sortCombo.getSelectedString(),
					row.filterCombo.getSelectedString() });
		repeatedTimes = allowDuplicates;
		// Re-running setTable on the loaded table applies new picks at once; without a table they
		// apply at the next load.
		if (table != null)
			setTable(table);
	}

	/**
	 * Builds the surveys from a table of uphole times: the rows of each location, sorted by depth, give the
	 * time-depth curve, whose slope between samples is the interval velocity of each layer.
	 */
	public void setTable(Table_Abstract times) throws Exception {
		table = times;
		// The profiles are cleared before the early return, so a wide table whose columns are not
		// yet picked yields no surveys.
		profiles.clear();
		// a table of one location a row holds no samples until its columns are picked
		if (sampleColumns == null && !(times.column_exists(DEPTH_COLUMN) && times.column_exists(TIME_COLUMN)))
			return;
		int cx = times.column_indexOfColumn(X_COLUMN), cy = times.column_indexOfColumn(Y_COLUMN);
		TreeMap<String, TreeMap<Double, Double>> locations = new TreeMap<String, TreeMap<Double, Double>>();
		TreeMap<String, double[]> positions = new TreeMap<String, double[]>();
		for (int row = 0; row < times.row_count(); row++) {
			double x = times.getDouble(row, cx), y = times.getDouble(row, cy);
			// Rows are grouped by the text of their coordinates, such as "100.0,200.0".
			// Coordinates differing in any digit make separate surveys.
			String key = x + "," + y;
			positions.put(key, new double[] { x, y });
			if (!locations.containsKey(key))
				locations.put(key, new TreeMap<Double, Double>());
			if (sampleColumns == null) {
				// In the long layout each row is one depth-time sample. A depth repeated at one
				// location keeps the time of the later row, because the map's put replaces it.
				locations.get(key).put(times.getDouble(row, times.column_indexOfColumn(DEPTH_COLUMN)),
						times.getDouble(row, times.column_indexOfColumn(TIME_COLUMN)));
				continue;
			}
			for (String[] pick : sampleColumns) {
				double time = times.getDouble(row, times.column_indexOfColumn(pick[1]));
				if (repeatedTimes)
					time = 0.5 * (time + times.getDouble(row, times.column_indexOfColumn(pick[2])));
				locations.get(key).put(times.getDouble(row, times.column_indexOfColumn(pick[0])), time);
			}
		}
		for (String key : locations.keySet()) {
			ArrayList<double[]> layers = new ArrayList<double[]>();
			double top = 0.0, topTime = 0.0;
			// The TreeMap iterates depths in ascending order, so the curve is walked from the
			// surface down.
			for (java.util.Map.Entry<Double, Double> sample : locations.get(key).entrySet()) {
				// A sample that is not both deeper and later than the last kept one is skipped,
				// which keeps every interval velocity positive and finite. Because top starts at
				// 0, samples at depth 0 or time 0 are skipped too.
				if (sample.getKey() <= top || sample.getValue() <= topTime)
					continue;
				// The interval velocity is the depth gained over the time gained. Example: from
				// (10, 5) to (30, 9) gives 20 / 4 = 5.
				layers.add(new double[] { sample.getKey(), (sample.getKey() - top) / (sample.getValue() - topTime) });
				top = sample.getKey();
				topTime = sample.getValue();
			}
			// A location with no usable sample makes no survey.
			if (layers.isEmpty())
				continue;
			Profile p = new Profile();
			p.x = positions.get(key)[0];
			p.y = positions.get(key)[1];
			p.depths = new double[layers.size()];
			p.velocities = new double[layers.size()];
			for (int k = 0; k < layers.size(); k++) {
				p.depths[k] = layers.get(k)[0];
				p.velocities[k] = layers.get(k)[1];
			}
			profiles.add(p);
		}
	}

	/** The uphole surveys of the model. */
	public java.util.ArrayList<Profile> profiles = new java.util.ArrayList<Profile>();

	protected double sampleInterval = 0.0;
	/**
	 * The values resample stores are only read back by the getters, and by isInvalid for the
	 * interval.
	 */
	protected double sampledDepth = 0.0;

	/** The depth of the deepest survey sample. */
	public double getMaxDepth() {
		double max = 0.0;
		for (Profile p : profiles)
			if (p.depths.length > 0)
				max = Math.max(max, p.depths[p.depths.length - 1]);
		return max;
	}

	/** Sets the depth interval and the depth down to which the surveys are sampled. */
	public void resample(double interval, double maxDepth) {
		sampleInterval = interval;
		sampledDepth = maxDepth;
	}

	public double getSampleInterval() {
		return sampleInterval;
	}

	public double getSampledDepth() {
		return sampledDepth;
	}

	/** True while there are no surveys or no sampling is set. */
	public boolean isInvalid() {
		return profiles.isEmpty() || sampleInterval <= 0.0;
	}

	/** The survey weights at a location: inverse squared distance, summing to one. */
	protected double[] weights(double x, double y) {
		double[] w = new double[profiles.size()];
		double sum = 0.0;
		for (int i = 0; i < w.length; i++) {
			Profile p = profiles.get(i);
			// Adding 1 keeps a weight finite on a survey's own location, and the second loop
			// normalises the weights to sum to one. Example: surveys at distances 0 and 3 weigh 1
			// and 0.1 raw, then 0.909 and 0.091.
			w[i] = 1.0 / ((x - p.x) * (x - p.x) + (y - p.y) * (y - p.y) + 1.0);
			sum += w[i];
		}
		for (int i = 0; i < w.length; i++)
			w[i] /= sum;
		return w;
	}

	/** The depth the surveys reach at a location (weighted between the surveys). */
	public double getDepthAt(double x, double y) {
		double[] w = weights(x, y);
		double depth = 0.0;
		for (int i = 0; i < w.length; i++) {
			Profile p = profiles.get(i);
			if (p.depths.length > 0)
				depth += w[i] * p.depths[p.depths.length - 1];
		}
		return depth;
	}

	/** The velocity of a survey at a depth, linear between its samples and held beyond them. */
	protected static double velocityAt(Profile p, double depth) {
		int n = p.depths.length;
		// Depths at or above the first sample take its velocity. The profile needs at least one
		// sample, which the callers check.
		if (depth <= p.depths[0])
			return p.velocities[0];
		for (int k = 1; k < n; k++)
			if (depth <= p.depths[k]) {
				// Example: depths 10 and 30 with velocities 2 and 4 give 3 at depth 20.
				double f = (depth - p.depths[k - 1]) / (p.depths[k] - p.depths[k - 1]);
				return p.velocities[k - 1] + f * (p.velocities[k] - p.velocities[k - 1]);
			}
		return p.velocities[n - 1];
	}

	/**
	 * The velocities at a location (weighted between the surveys) at the depths below its surface,
	 * whose elevation is given, into velocities.
	 */
	public void sampleVelocities(double x, double y, double elevation, float[] depths, float[] velocities) {
		double[] w = weights(x, y);
		// Only as many samples are written as both arrays hold.
		for (int s = 0; s < depths.length && s < velocities.length; s++) {
			double v = 0.0;
			for (int i = 0; i < w.length; i++)
				if (profiles.get(i).depths.length > 0)
					v += w[i] * velocityAt(profiles.get(i), depths[s]);
			velocities[s] = (float) v;
		}
	}

	/**
	 * The vertical travel time of a survey from its surface down to a depth: each velocity holds from the
	 * depth above it down to its own depth, the last one below.
	 */
	protected static double timeAt(Profile p, double depth) {
		double time = 0.0, top = 0.0;
		for (int k = 0; k < p.depths.length; k++) {
			// Within layer k its velocity applies from the layer above. Example: depths 10 and 30
			// with velocities 2 and 5 give 10 / 2 + 10 / 5 = 7 at depth 20.
			if (depth <= p.depths[k])
				return time + (depth - top) / p.velocities[k];
			time += (p.depths[k] - top) / p.velocities[k];
			top = p.depths[k];
		}
		// Below the deepest sample the last velocity continues.
		return time + (depth - top) / p.velocities[p.depths.length - 1];
	}

	/**
	 * The vertical ray times at a location (weighted between the surveys), whose surface elevation is given,
	 * from its surface down to each of the depths, into times.
	 */
	public void computeRayTimes(double x, double y, double elevation, float[] depths, float[] times) {
		double[] w = weights(x, y);
		for (int s = 0; s < depths.length && s < times.length; s++) {
			double t = 0.0;
			for (int i = 0; i < w.length; i++)
				if (profiles.get(i).depths.length > 0)
					t += w[i] * timeAt(profiles.get(i), depths[s]);
			// The time is the weighted mean of each survey's vertical time to that depth.
			times[s] = (float) t;
		}
	}
}
