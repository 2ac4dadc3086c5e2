/*
 * Describes fixed-column ASCII records and reads them into a table. A list of AsciiField entries
 * is the single state: the table-model methods edit it, save() and load() write and read it as
 * tab-separated lines, and setLayout() fills it from the built-in SPS layouts. To read data,
 * createColumns() or bindTable() must first set each field's column in the target table;
 * parseLine() then adds one row per line and skips fields whose column is still -1. The modified
 * flag is raised by edits and cleared by save() and load(). The broadcaster tells listeners of
 * cell edits.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

/**
 * The format of a fixed-column ASCII file: a list of fields, each read from a range of character
 * columns (1-based, inclusive) of a line into a table column of its type. As a table model it shows
 * one field a row: name, type (where typed), first and last character column.
 * A format is kept in a text file, one field a line, its values separated by tabs.
 */
public class AsciiFormat extends AbstractTableModel
{
	public static class AsciiField
	{
		public String name = "";
		public DataType dataType = DataType.Double;
		/**
		 * Character columns, 1-based and inclusive: 2 to 11 reads the 2nd to the 11th character.
		 */
		public int startColumn = 0;
		public int endColumn = 0;
		/** The table column the field is read into (-1: none yet). */
		public int column = -1;
		/** The 1-based byte of a SEG-Y trace header the field is written to. */
		public int bytePosition = 1;
		public boolean enabled = true;
		public boolean flagged = false;
		public boolean hidden = false;
		public boolean coordinateScaled = false;
		public boolean valueScaled = false;
	}

	protected static boolean cancelled = false;
	protected static boolean countEnabled = false;
	protected static boolean active = true;

	public static boolean isCancelled() { return cancelled; }

	public static boolean isCountEnabled() { return countEnabled; }

	public static boolean isActive() { return active; }

	/**
	 * When false, the table model hides the Type column and shows three columns.
	 */
	public boolean typed = false;
	/**
	 * Raised by every edit; cleared only by save() and load().
	 */
	public boolean modified = false;
	/**
	 * Index of the selected field, or -1 for none.
	 */
	public int selectedRow = -1;

	protected String fileName = "";
	protected ArrayList<AsciiField> fields = new ArrayList<AsciiField>();
	protected GenericObjectListener broadcaster = new GenericObjectListener();

	public GenericObjectListener getBroadcaster() { return broadcaster; }

	public ArrayList<AsciiField> getFields() { return fields; }

	public boolean containsKey(String name)
	{
		for (AsciiField field : fields)
			if (field.name.equalsIgnoreCase(name)) return true;
		return false;
	}

	//----------------------------------------------------------------- editing

	public void addRow()
	{
		AsciiField field = new AsciiField();
		// New fields are named after the count they give, for example "field3" as the third field.
		field.name = "field" + (fields.size() + 1);
		fields.add(field);
		modified = true;
	}

	public void deleteRow(int row)
	{
		if (row < 0 || row >= fields.size()) return;
		fields.remove(row);
		// Keeps the selection on a field that still exists; deleting the last field leaves -1.
		if (selectedRow >= fields.size()) selectedRow = fields.size() - 1;
		modified = true;
	}

	public void deleteAllRows()
	{
		fields.clear();
		selectedRow = -1;
		modified = true;
	}

	/** Sets the character columns of a field and selects it. */
	public void setRange(int row, int startColumn, int endColumn)
	{
		if (row < 0 || row >= fields.size()) return;
		AsciiField field = fields.get(row);
		// The two columns may come in either order: (20, 11) is stored as 11 to 20.
		field.startColumn = Math.min(startColumn, endColumn);
		field.endColumn = Math.max(startColumn, endColumn);
		selectedRow = row;
		modified = true;
	}

	/** Orders the fields by their first character column. */
	public void runFirstCommand()
	{
		// Collections.sort is stable, so fields with the same first column keep their order.
		Collections.sort(fields, new Comparator<AsciiField>()
		{
			@Override
			public int compare(AsciiField a, AsciiField b)
			{
				return Integer.compare(a.startColumn, b.startColumn);
			}
		});
		modified = true;
	}

	/** All the fields read as integers. */
	public void runSecondCommand() { setAllTypes(DataType.Int); }

	/** All the fields read as floating point numbers. */
	public void runThirdCommand() { setAllTypes(DataType.Double); }

	/** All the fields read as text. */
	public void runFourthCommand() { setAllTypes(DataType.Text); }

	protected void setAllTypes(DataType type)
	{
		for (AsciiField field : fields)
			field.dataType = type;
		modified = true;
	}

	//----------------------------------------------------------------- table model

	@Override
	public int getRowCount() { return fields.size(); }

	@Override
	public int getColumnCount() { return typed ? 4 : 3; }

	protected int attributeOf(int column)
	{
		// Maps a visible column to a field attribute (0 name, 1 type, 2 first column, 3 last
		// column). When untyped, visible columns 0, 1, 2 map to 0, 2, 3, skipping the type.
		return (typed || column == 0) ? column : column + 1;
	}

	@Override
	public String getColumnName(int column)
	{
		switch (attributeOf(column))
		{
			case 0: return "Name";
			case 1: return "Type";
			case 2: return "First column";
			default: return "Last column";
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) { return true; }

	@Override
	public Object getValueAt(int row, int column)
	{
		if (row < 0 || row >= fields.size()) return "";
		AsciiField field = fields.get(row);
		switch (attributeOf(column))
		{
			case 0: return field.name;
			case 1: return field.dataType.Description;
			case 2: return Integer.valueOf(field.startColumn);
			default: return Integer.valueOf(field.endColumn);
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			if (row < 0 || row >= fields.size() || value == null) return;
			AsciiField field = fields.get(row);
			String text = value.toString().trim();
			switch (attributeOf(column))
			{
				case 0: field.name = text; break;
				case 1:
					// A description DataType doesn't know leaves the type unchanged, but still
					// counts as an edit.
					DataType type = DataType.typeFromDescription(text);
					if (type != null) field.dataType = type;
					break;
				// A non-numeric column throws here, before modified is set, so such an entry
				// changes nothing and raises no event.
				case 2: field.startColumn = Integer.parseInt(text); break;
				default: field.endColumn = Integer.parseInt(text); break;
			}
			modified = true;
			// The table is updated first, then the broadcaster tells the other listeners.
			fireTableRowsUpdated(row, row);
			broadcaster.broadcast(this, null);
		}
		catch (NumberFormatException e)
		{
			// not a number: the cell keeps its value
		}
	}

	//----------------------------------------------------------------- files

	/** Names the format's file and saves the format there. */
	public void setFileName(String fileName)
	{
		try
		{
			this.fileName = (fileName == null) ? "" : fileName;
			// Naming a file saves the current fields to it at once, so any format already in that
			// file is replaced.
			if (!this.fileName.isEmpty()) save(this.fileName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String getFileName() { return fileName; }

	public void save(String path) throws Exception
	{
		// PrintWriter creates or truncates the file. Each line holds ten tab-separated values,
		// with the type written by its enum name, which is the form load() reads back with
		// valueOf().
		try (PrintWriter out = new PrintWriter(path))
		{
			for (AsciiField f : fields)
			{
				out.println(f.name + "\t" + f.dataType.name() + "\t" + f.startColumn + "\t" + f.endColumn + "\t" + f.bytePosition
						+ "\t" + f.enabled + "\t" + f.flagged + "\t" + f.hidden + "\t" + f.coordinateScaled + "\t" + f.valueScaled);
			}
		}
		modified = false;
	}

	/** Saves the format to its own file. */
	public void save() throws Exception
	{
		save(fileName);
	}

	/** True when the format has fields and every enabled field is named. */
	public boolean isValid()
	{
		for (AsciiField f : fields)
			if (f.enabled && f.name.isEmpty()) return false;
		// An empty format is never valid, even though the loop finds no unnamed field.
		return !fields.isEmpty();
	}

	/** Reads the format from its file. */
	public void load(String path) throws Exception
	{
		fields.clear();
		selectedRow = -1;
		fileName = path;
		// A missing file leaves an empty format, but still under that file name, so a later save()
		// creates the file.
		if (!new File(path).isFile()) return;
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				// The -1 limit keeps trailing empty values, so an empty last value still counts
				// toward the value count.
				String[] v = line.split("\t", -1);
				// Lines with fewer than four values are skipped. Lines with four to nine values
				// keep the defaults for byte position and flags; all ten values are read only from
				// full lines.
				if (v.length < 4) continue;
				AsciiField f = new AsciiField();
				f.name = v[0];
				f.dataType = DataType.valueOf(v[1]);
				f.startColumn = Integer.parseInt(v[2].trim());
				f.endColumn = Integer.parseInt(v[3].trim());
				if (v.length >= 10)
				{
					f.bytePosition = Integer.parseInt(v[4].trim());
					f.enabled = Boolean.parseBoolean(v[5]);
					f.flagged = Boolean.parseBoolean(v[6]);
					f.hidden = Boolean.parseBoolean(v[7]);
					f.coordinateScaled = Boolean.parseBoolean(v[8]);
					f.valueScaled = Boolean.parseBoolean(v[9]);
				}
				fields.add(f);
			}
		}
		modified = false;
	}

	//----------------------------------------------------------------- built-in formats

	/** The SPS point record (source and receiver files): name, type, first and last column of each field. */
	protected static final Object[][] POINT_RECORD = {
			{ "Line", DataType.Double, 2, 11 }, { "Point", DataType.Double, 12, 21 }, { "PointIndex", DataType.Int, 24, 24 },
			{ "PointCode", DataType.Text, 25, 26 }, { "Static", DataType.Int, 27, 30 }, { "Depth", DataType.Double, 31, 34 },
			{ "Datum", DataType.Int, 35, 38 }, { "UpholeTime", DataType.Int, 39, 40 }, { "WaterDepth", DataType.Double, 41, 46 },
			{ "Easting", DataType.Double, 47, 55 }, { "Northing", DataType.Double, 56, 65 }, { "Elevation", DataType.Double, 66, 71 },
			{ "Day", DataType.Int, 72, 74 }, { "Time", DataType.Int, 75, 80 } };

	/** The SPS relation record (cross-reference file). */
	protected static final Object[][] RELATION_RECORD = {
			{ "Tape", DataType.Text, 2, 7 }, { "Record", DataType.Int, 8, 15 }, { "RecordIncrement", DataType.Int, 16, 16 },
			{ "Instrument", DataType.Text, 17, 17 }, { "SourceLine", DataType.Double, 18, 27 }, { "SourcePoint", DataType.Double, 28, 37 },
			{ "SourceIndex", DataType.Int, 38, 38 }, { "FromChannel", DataType.Int, 39, 43 }, { "ToChannel", DataType.Int, 44, 48 },
			{ "ChannelIncrement", DataType.Int, 49, 49 }, { "ReceiverLine", DataType.Double, 50, 59 },
			{ "FromReceiver", DataType.Double, 60, 69 }, { "ToReceiver", DataType.Double, 70, 79 }, { "ReceiverIndex", DataType.Int, 80, 80 } };

	/**
	 * Each layout row is {name, DataType, first column, last column}; the casts rely on that
	 * order.
	 */
	protected void setLayout(Object[][] layout)
	{
		fields.clear();
		selectedRow = -1;
		for (Object[] v : layout)
		{
			AsciiField field = new AsciiField();
			field.name = (String) v[0];
			field.dataType = (DataType) v[1];
			field.startColumn = (Integer) v[2];
			field.endColumn = (Integer) v[3];
			fields.add(field);
		}
		// Marked modified because the built-in layout isn't in any file yet.
		modified = true;
		fireTableDataChanged();
	}

	/** Puts the built-in layout in the format and saves it to the format's file. */
	protected void writeLayout(Object[][] layout) throws Exception
	{
		setLayout(layout);
		// Without a file name the layout stays in memory only.
		if (!fileName.isEmpty()) save(fileName);
	}

	/** Reads the format from its file; where the file holds no field, the built-in layout. */
	protected void readLayout(Object[][] layout) throws Exception
	{
		loadFile();
		// The built-in layout is used only when the file is missing or has no readable field line.
		if (fields.isEmpty()) setLayout(layout);
	}

	/** The point record format, written to the format's file. */
	public void writeText() throws Exception { writeLayout(POINT_RECORD); }

	/** The relation record format, written to the format's file. */
	public void writeValues() throws Exception { writeLayout(RELATION_RECORD); }

	/** The format's file, or the point record format where it holds none. */
	public void readText() throws Exception { readLayout(POINT_RECORD); }

	/** The format's file, or the relation record format where it holds none. */
	public void readValues() throws Exception { readLayout(RELATION_RECORD); }

	/** Reads the format again from its own file. */
	public void loadFile() throws Exception
	{
		load(fileName);
		fireTableDataChanged();
	}

	//----------------------------------------------------------------- reading data

	/** Adds a table column for each field; false where there is no field or a column can't be made. */
	public boolean createColumns(Table_Abstract table)
	{
		try
		{
			// Stops at the first empty name or failed append. Fields bound before that point keep
			// their columns, and later ones keep their old values.
			if (fields.isEmpty()) return false;
			for (AsciiField field : fields)
			{
				if (field.name.isEmpty()) return false;
				// An existing column of the same name is reused, so calling this twice doesn't
				// duplicate columns.
				field.column = table.column_exists(field.name) ? table.column_indexOfColumn(field.name)
						: table.column_append(field.name, field.dataType);
				if (field.column < 0) return false;
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** Points each field at the table's column of its name (-1 where the table has none). */
	public void bindTable(Table_Abstract table)
	{
		try
		{
			// Unlike createColumns(), never adds columns; fields without a matching column get -1
			// and parseLine() skips them.
			for (AsciiField field : fields)
				field.column = table.column_exists(field.name) ? table.column_indexOfColumn(field.name) : -1;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The text of the field's columns in the line, trimmed ("" where the line is shorter). */
	public static String extract(AsciiField field, String line)
	{
		int start = Math.max(field.startColumn, 1) - 1;
		// Example: columns 2 to 11 read line indices 1 to 10; on an 8-character line only
		// characters 2 to 8 are read, and a field starting past the end gives "".
		int end = Math.min(field.endColumn, line.length());
		if (start >= end) return "";
		return line.substring(start, end).trim();
	}

	/** Adds a row to the table and reads the line's fields into it; a value that can't be read is put as defaultValue. */
	public void parseLine(Table_Abstract table, String line, double defaultValue)
	{
		try
		{
			// The row is added before any field is read, so every parsed line makes one row even
			// when no field is bound.
			int row = table.row_increment();
			for (AsciiField field : fields)
			{
				if (field.column < 0) continue;
				String text = extract(field, line);
				try
				{
					switch (field.dataType)
					{
						case Text: table.putString(row, field.column, text); break;
						case Short:
						case Int: table.putInt(row, field.column, Integer.parseInt(text)); break;
						case Long: table.putLong(row, field.column, Long.parseLong(text)); break;
						// parseBoolean never throws; text other than "true" in any case gives
						// false.
						case Bool: table.putBool(row, field.column, Boolean.parseBoolean(text)); break;
						case Float:
						case FloatIBM: table.putFloat(row, field.column, Float.parseFloat(text)); break;
						default: table.putDouble(row, field.column, Double.parseDouble(text)); break;
					}
				}
				catch (NumberFormatException e)
				{
					// Text fields can't fail to parse. A number that can't be read, such as ""
					// from a short line, is stored as defaultValue through putDouble(), whatever
					// the field's type.
					if (field.dataType == DataType.Text) continue;
					table.putDouble(row, field.column, defaultValue);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Reads every line of a data file into the table. */
	public void load(Table_Abstract table, String path)
	{
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
		{
			String line;
			while ((line = in.readLine()) != null)
				if (!line.trim().isEmpty()) parseLine(table, line, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
