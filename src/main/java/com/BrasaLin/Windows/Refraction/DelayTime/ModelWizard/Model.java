package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A delay time model: its rows (layers, top down), each holding elevation, velocity, delay time
 * and thickness values for every shot and receiver of the open project.
 * A model is saved under its name: its values as columns of the project's shot and receiver
 * tables (getColumnName), its rows and stored entries in a settings file in a sub-folder of
 * the models folder (AngleTools.getNames lists them).
 */
public class Model implements ListModel<ModelRow>, ModelListener {

	/** The settings file of a saved model, in the model's folder. */
	static final String SETTINGS_FILE = "model.properties";

	String name = "";
	ArrayList<ModelRow> rows = new ArrayList<ModelRow>();
	ArrayList<ModelListener> listeners = new ArrayList<ModelListener>();
	ArrayList<ListDataListener> dataListeners = new ArrayList<ListDataListener>();
	Table_Abstract shotTable;
	Table_Abstract receiverTable;
	StationSelection selection = new StationSelection();
	LinkedHashMap<String, String> entries = new LinkedHashMap<String, String>();
	String table = "";
	String firstColumn = "";
	String secondColumn = "";
	boolean[] flags = new boolean[4];

	/** Zero: renderers show the row texts and the selection's value is its item. */
	public static int getRendererFlag() {
		return 0;
	}

	/** Non-zero: the selection dialog lists every parameter of every row. */
	public static int getEditorFlag() {
		return 1;
	}

	/** Non-zero: the layered model page shows the stored custom velocity and delay only while custom is ticked. */
	public static int readStateFlag() {
		return 1;
	}

	/** Zero: the velocity grid is computed and painted for every point. */
	public static int getStateFlag() {
		return 0;
	}

	/** An empty model of the open project. */
	public Model() {
		reload();
	}

	/** The saved model of that name (see save). */
	public Model(String name) {
		reload();
		try {
			this.name = name;
			Properties p = new Properties();
			File file = new File(folder(name), SETTINGS_FILE);
			if (!file.exists())
				return;
			try (FileInputStream in = new FileInputStream(file)) {
				p.load(in);
			}
			table = p.getProperty("table", "");
			firstColumn = p.getProperty("firstColumn", "");
			secondColumn = p.getProperty("secondColumn", "");
			int count = Integer.parseInt(p.getProperty("rows", "0"));
			for (int i = 0; i < count; i++) {
				ModelRow row = new ModelRow(SurveyType.valueOf(p.getProperty("row." + i + ".type")), this, i);
				row.fixed = Boolean.valueOf(p.getProperty("row." + i + ".fixed"));
				row.floating = Boolean.valueOf(p.getProperty("row." + i + ".floating"));
				for (ModelKind key : ModelKind.values())
					row.getParameter(key).setEnabled(Boolean.valueOf(p.getProperty("row." + i + "." + key + ".enabled")));
				rows.add(row);
			}
			for (String key : p.stringPropertyNames())
				if (key.startsWith("entry."))
					entries.put(key.substring(6), p.getProperty(key));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** A new, empty model of the open project. */
	public static Model getInstance() {
		return new Model();
	}

	/** True when a model of that name is saved in the models folder (case ignored). */
	public static boolean isNameTaken(String name) {
		for (String taken : AngleTools.getNames())
			if (taken.equalsIgnoreCase(name))
				return true;
		return false;
	}

	static File folder(String name) {
		return new File(RefractionContext.getInstance().getModelDirectory(), name);
	}

	public String getName() {
		return name;
	}

	/** The model tree shows the model by its name. */
	@Override
	public String toString() {
		return name;
	}

	/** Takes the shot and receiver tables of the open project again. */
	public void reload() {
		RefractionContext context = RefractionContext.getInstance();
		shotTable = context.shotTable();
		receiverTable = context.receiverTable();
	}

	public Table_Abstract getShotTable() {
		return shotTable;
	}

	public Table_Abstract getReceiverTable() {
		return receiverTable;
	}

	public int getShotCount() {
		return shotTable == null ? 0 : shotTable.row_count();
	}

	public int getReceiverCount() {
		return receiverTable == null ? 0 : receiverTable.row_count();
	}

	/** The column of the shot and receiver tables that holds a parameter of a row of this model. */
	public String getColumnName(int row, ModelKind key) {
		return name + "_" + key + row;
	}

	/** The column name of a parameter of a row: what a stored entry of the model describes. */
	public String formatDescription(int row, ModelKind key) {
		return getColumnName(row, key);
	}

	public StationSelection getSelection() {
		return selection;
	}

	Table_Abstract stations(boolean isShot) {
		return isShot ? shotTable : receiverTable;
	}

	double stationValue(int id, boolean isShot, String column) throws Exception {
		Table_Abstract t = stations(isShot);
		if (!t.column_exists(column))
			return 0.0;
		return t.getDouble(id, t.column_indexOfColumn(column));
	}

	/** The surface elevation of a shot (isShot) or receiver: the project's first elevation column. */
	public double getSurfaceElevation(int id, Boolean isShot) throws Exception {
		return stationValue(id, isShot, Pecos.getColNameElev(0));
	}

	public double getPositionX(int id, boolean isShot) throws Exception {
		return stationValue(id, isShot, AngleTools.xColumn);
	}

	public double getPositionY(int id, boolean isShot) throws Exception {
		return stationValue(id, isShot, AngleTools.yColumn);
	}

	// rows

	public int getRowCount() {
		return rows.size();
	}

	public ModelRow getRow(int index) {
		return rows.get(index);
	}

	public int indexOf(ModelRow row) {
		return rows.indexOf(row);
	}

	public void addRow(ModelRow row) {
		rows.add(row);
		rowsChanged(ListDataEvent.INTERVAL_ADDED, rows.size() - 1, "rows");
	}

	/** Inserts a new refracting row at the index. */
	public ModelRow insertRow(int index) {
		ModelRow row = new ModelRow(SurveyType.Refracting, this, index);
		rows.add(index, row);
		rowsChanged(ListDataEvent.INTERVAL_ADDED, index, "rows");
		return row;
	}

	@Override
	public int getSize() {
		return getRowCount();
	}

	@Override
	public ModelRow getElementAt(int index) {
		return getRow(index);
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		dataListeners.add(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		dataListeners.remove(l);
	}

	void rowsChanged(int type, int index, String contentsChanged) {
		ListDataEvent event = new ListDataEvent(this, type, index, index);
		for (ListDataListener l : new ArrayList<ListDataListener>(dataListeners)) {
			if (type == ListDataEvent.INTERVAL_ADDED)
				l.intervalAdded(event);
			else
				l.contentsChanged(event);
		}
		notifyListeners(contentsChanged);
	}

	// listeners

	public void addListener(ModelListener listener) {
		listeners.add(listener);
	}

	void notifyListeners(String contentsChanged) {
		for (ModelListener l : new ArrayList<ModelListener>(listeners)) {
			try {
				l.onModelChanged(this, contentsChanged);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}

	/** A row of this model changed: the model's listeners are told that the model changed. */
	@Override
	public void onModelChanged(Object source, String contentsChanged) {
		int index = source instanceof ModelRow ? indexOf((ModelRow) source) : -1;
		rowsChanged(ListDataEvent.CONTENTS_CHANGED, index, contentsChanged);
	}

	/** Tells the listeners to show the model again. */
	public void refresh() {
		rowsChanged(ListDataEvent.CONTENTS_CHANGED, -1, "refresh");
	}

	/** Drops the listeners: the model is no longer shown. */
	public void release() {
		listeners.clear();
		dataListeners.clear();
	}

	public void setFlag(int index, boolean value) {
		flags[index] = value;
	}

	// the ASCII table a row's values are interpolated from (ModelSetupPanel)

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getFirstColumn() {
		return firstColumn;
	}

	public void setFirstColumn(String column) {
		firstColumn = column;
	}

	public String getSecondColumn() {
		return secondColumn;
	}

	public void setSecondColumn(String column) {
		secondColumn = column;
	}

	// stored entries

	/** Keeps a named entry with the model (saved with it). */
	public void store(String name, String value) {
		entries.put(name, value);
	}

	/** The names of the stored entries. */
	public ArrayList<String> getExtraNames() {
		return new ArrayList<String>(entries.keySet());
	}

	// values

	/** Sets the values of every parameter that no source has filled yet. */
	public void setDefaultValue(double value) throws Exception {
		for (ModelRow row : rows) {
			for (ModelKind key : row.getVisibleParameters()) {
				WizardRow parameter = row.getParameter(key);
				if (parameter.isEnabled())
					continue;
				for (int k = 0; k < getShotCount(); k++)
					parameter.setShotValue(k, value);
				for (int k = 0; k < getReceiverCount(); k++)
					parameter.setReceiverValue(k, value);
			}
		}
	}

	/**
	 * Applies the settings of the model details dialog to a parameter of a row, for every shot and
	 * receiver: velocity rows take the velocity, elevation rows lie the depth below the surface (the
	 * depth of the chosen station column, or the depth value); the value is added.
	 */
	public void applyEdit(DelayTimeSettings data, ModelRow row, WizardRow parameter, double value) throws Exception {
		for (boolean isShot : new boolean[] { true, false }) {
			int count = isShot ? getShotCount() : getReceiverCount();
			for (int k = 0; k < count; k++) {
				double v;
				if (parameter.getSource() == ModelKind.Velocity)
					v = data.velocity;
				else
					v = getSurfaceElevation(k, isShot) - (data.depthFromList ? stationValue(k, isShot, data.depthName) : data.depthValue);
				if (isShot)
					parameter.setShotValue(k, v + value);
				else
					parameter.setReceiverValue(k, v + value);
			}
		}
		parameter.setEnabled(true);
		parameter.setRefractionData(data);
		row.notifyListeners(parameter.toString());
	}

	/** Saves the model under the entered name; a new model (not overwrite) must not be taken. */
	public void addEntry(String name, boolean overwrite) throws Exception {
		save(name, overwrite);
	}

	/**
	 * Saves the model under the name: its values into the columns of the shot and receiver
	 * tables, its rows and entries into the settings file of its folder.
	 */
	public void save(String name, boolean overwrite) throws Exception {
		File dir = folder(name);
		if (dir.exists() && !overwrite)
			throw new Exception(dir.getPath());
		this.name = name;
		Properties p = new Properties();
		p.setProperty("rows", Integer.toString(rows.size()));
		p.setProperty("table", table);
		p.setProperty("firstColumn", firstColumn);
		p.setProperty("secondColumn", secondColumn);
		for (int i = 0; i < rows.size(); i++) {
			ModelRow row = rows.get(i);
			p.setProperty("row." + i + ".type", row.getMode().name());
			p.setProperty("row." + i + ".fixed", Boolean.toString(row.fixed));
			p.setProperty("row." + i + ".floating", Boolean.toString(row.floating));
			for (ModelKind key : ModelKind.values()) {
				WizardRow parameter = row.getParameter(key);
				p.setProperty("row." + i + "." + key + ".enabled", Boolean.toString(parameter.isEnabled()));
				writeColumn(shotTable, getColumnName(i, key), parameter, true);
				writeColumn(receiverTable, getColumnName(i, key), parameter, false);
			}
		}
		for (String key : entries.keySet())
			p.setProperty("entry." + key, entries.get(key));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, SETTINGS_FILE))) {
			p.store(out, null);
		}
	}

	void writeColumn(Table_Abstract t, String column, WizardRow parameter, boolean isShot) throws Exception {
		if (t == null)
			return;
		int index = t.column_exists(column) ? t.column_indexOfColumn(column) : t.column_append(column, DataType.Double);
		for (int k = 0; k < t.row_count(); k++)
			t.putDouble(k, index, isShot ? parameter.getShotValue(k) : parameter.getReceiverValue(k));
	}
}
