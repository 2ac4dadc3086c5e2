/*
 * Wraps one JDBC Connection and turns in-memory tables into SQL and back, building every statement
 * as text from caller-supplied table and column names joined with fragments from a static string
 * table. Reads go through queryTable or the metadata getters, which pass a ResultSet to
 * readResultSet, which creates a Table_Memory and has fillTable copy its columns and rows. Writes
 * go the other way: writeTable issues a create statement for a table not yet present, and
 * writeTableRows inserts rows in blocks; exportTable and writeKeyValueTable chain drop, create and
 * insert in that order. The columnIndexes array is scratch state shared by fillTable and
 * writeTableRows, so calls that use it must not overlap. Most methods record failures with
 * ExceptionMonitor; some then rethrow, others swallow the error and return a default.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

/**
 * JdbcDatabase provides shared JDBC helpers for Pecos databases.
 */
public class JdbcDatabase implements JdbcDatabase2 {

	protected String name;
	protected String user;
	protected String path;
	protected Connection connection;
	/**
	 * Read by executeUpdate before each statement and applied to the connection, so with the
	 * default false every executeUpdate call commits its own statement explicitly.
	 */
	protected boolean autoCommit = false;
	protected StringBuilder sqlBuffer = new StringBuilder();
	protected boolean closed = false;
	protected String lastMessage = "";
	/**
	 * Maps column positions for fillTable and writeTableRows; writeTableRows grows it to column
	 * count plus 10 when it is too small, while fillTable stores into it by 1-based JDBC column
	 * number without resizing.
	 */
	protected int[] columnIndexes = new int[300];


	@Override
	public Connection getConnection() {
		return connection;
	}


	/**
	 * Commits pending work first when the connection is not in auto-commit mode, then closes it;
	 * closed turns true only if every step succeeded, because any exception is recorded and skips
	 * that assignment.
	 */
	@Override
	public void close() {
		try {
			try {
				if (connection.getAutoCommit() != true) {
					connection.commit();
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			connection.close();
			System.out.println(strings[35] + path);
			System.out.println(strings[7] + connection.isClosed());
			closed = true;
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}


	/**
	 * Reports the flag set by close, not the connection's own state, so a connection closed by
	 * other means still reads as open here.
	 */
	@Override
	public boolean isClosed() {
		return closed;
	}


	@Override
	public String getName() {
		return name;
	}



	@Override
	public void deleteRowsWhere(String column_name, String value) {
		try {
			String table_name = value;
			value = column_name;
			column_name = table_name;
			String query = strings[59] + column_name + strings[45] + value + strings[29] + table_name + "";
			executeUpdate(query);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Builds one update statement by joining the arguments between string-table fragments and runs
	 * it through executeUpdate; failures are recorded and not rethrown, so callers get no signal
	 * when nothing changed.
	 */
	@Override
	public void updateRowsWhere(String table_name, String column_name, String value, String search_for) {
		try {
			String sql_statement = strings[39] + column_name + strings[56] + table_name + strings[8] + value + strings[20] + search_for + "";
			executeUpdate(sql_statement);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	//Add the new column with specified name to current table using specified column type.
	@Override
	public void addColumnWithType(String table_name, String column_name, DataType data_type) {
		try {
			// The type suffix is added to the column name itself before the statement is built, so
			// the stored column name differs from the one passed in.
			column_name = JdbcSupport.appendTypeSuffix(column_name, data_type);
			String sql_query = strings[14] + table_name + strings[10] + column_name + strings[19];
			executeUpdate(sql_query);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Gets a double value from the database.
	 * Input parameters: "tableName" - table name
	 * Input parameters: "columnName" - column name
	 */
	@Override
	public double getDoubleValue(String tableName, String columnName) {
		// Reads the first cell of a query capped at 100 rows; -999999 is returned both when the
		// result has no row or no column and when anything throws, so callers cannot tell an empty
		// result from a failure.
		try {
			//SQL query
			String query = strings[47] + columnName + strings[49] + tableName;
			//Execute the query and get the result
			Table_Abstract result_table = queryTable(strings[4], query, 100);
			//Check if value exists
			double value = -999999;
			try {
				if (result_table.row_count() < 1 || result_table.column_count() < 1) {
					return value;
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			// Only cell (0,0) is used; any further rows within the 100-row cap are ignored.
			value = result_table.getDouble(0, 0);
			return value;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return -999999;
	}


	//Get table of columns using metadata.
	@Override
	public Table_Abstract getColumnsTable() throws Exception {
		// Null catalog, schema, table and column patterns ask the driver for every column it
		// reports, giving one row per column in the returned table.
		try {
			DatabaseMetaData databaseMetaData = connection.getMetaData();
			ResultSet resultSet = databaseMetaData.getColumns(null, null, null, null);
			Table_Abstract result_table = readResultSet(strings[31], resultSet);
			resultSet.close();
			resultSet = null;
			return result_table;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
	}


	//Get table of tables using metadata.
	@Override
	public Table_Abstract getTablesTable() throws Exception {
		// Null filters and a null type list request every table type the driver exposes, unlike
		// getTableNames, which passes a single type.
		try {
			DatabaseMetaData databaseMetaData = connection.getMetaData();
			ResultSet resultSet = databaseMetaData.getTables(null, null, null, null);
			Table_Abstract result_table = readResultSet(strings[36], resultSet);
			resultSet.close();
			resultSet = null;
			return result_table;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
	}


	/**
	 * Gets a key/value ParameterTree from a two-column table.
	 */
	@Override
	public ParameterTree getKeyValueTree(String key_value_table_name) {
		// The current source is read once; when it is null the loop returns on its first row
		// before inserting anything, so the tree comes back empty.
		String current_source = JdbcSupport.getCurrentSource();
		try {
			String query = strings[28] + key_value_table_name;
			// At most 1000 rows are read; the key and value columns are found by name, so the
			// table may hold other columns in any order.
			Table_Abstract table = queryTable(key_value_table_name, query, 1000);
			ParameterTree key_value_tree = new ParameterTree();
			int key_column_index = table.column_indexOfColumn(strings[12]);
			int value_column_index = table.column_indexOfColumn(strings[18]);
			for (int row_num = 0; row_num < table.row_count(); row_num++) {
				String key = table.getString(row_num, key_column_index);
				String value = table.getString(row_num, value_column_index);
				try {
					if (current_source == null) {
						return key_value_tree;
					}
					key_value_tree.string_put(key, value);
				} catch (Exception e) {
					throw wrapException(e);
				}
			}
			return key_value_tree;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// Reached only after an exception has been recorded; callers get an empty tree rather than
		// null.
		return new ParameterTree();
	}


	/**
	 * Writes a key/value table from a ParameterTree.
	 */
	@Override
	public void writeKeyValueTable(String table_name, ParameterTree key_value_tree) {
		// Order matters: the old table is dropped, a two-text-column memory table is filled with
		// one row per key, then writeTable creates the table and writeTableRows inserts the rows.
		// If dropTable throws, the error is recorded and nothing is written.
		String current_source = JdbcSupport.getCurrentSource();
		try {
			dropTable(table_name);
			ArrayList<String> key_list = key_value_tree.string_keyList();
			Table_Abstract table_p = new Table_Memory();
			table_p.setName(table_name);
			int key_column_index = table_p.column_append(strings[41], DataType.Text);
			int value_column_index = table_p.column_append(strings[5], DataType.Text);
			for (String key : key_list) {
				int row_num = table_p.row_increment();
				try {
					table_p.putString(row_num, key_column_index, key);
					table_p.putString(row_num, value_column_index, key_value_tree.string_get(key));
					if (current_source == null) {
						return;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			}
			// writeTable does nothing when a table of this name still exists, so this step relies
			// on the drop above having succeeded.
			writeTable(table_p);
			writeTableRows(table_p, key_column_index);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Writes table rows into an existing table.
	 */
	@Override
	public void writeTableRows(Table_Abstract table_p, int start_row_num) throws Exception {
		// Inserts rows of table_p from start_row_num onward into the database table of the same
		// name, using only columns that already exist there and whose names lack a reserved
		// prefix; source columns with no match are left out, not added.
		String current_source = JdbcSupport.getCurrentSource();
		try {
			long start_time = System.currentTimeMillis();
			String table_name = table_p.name();
			// A one-row query is enough here, since it is used only to learn the target table's
			// column set.
			Table_Abstract existing_table = queryTable(table_name, strings[50] + table_name, 1);
			int valid_column_count = 0;
			try {
				// Resizing comes before the fill loop so columnIndexes can hold one entry per
				// source column.
				if (this.columnIndexes.length <= table_p.column_count()) {
					this.columnIndexes = new int[table_p.column_count() + 10];
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			for (int column_index = 0; column_index < table_p.column_count(); column_index++) {
				String column_name = table_p.column_name(column_index);
				try {
					boolean column_exists = existing_table.column_exists(column_name);
					if (column_exists && !column_name.startsWith(strings[9])) {
						// columnIndexes[0..valid_column_count) lists source column positions in
						// their original order; the column list and every value group are built
						// from this same list, so names and values line up.
						this.columnIndexes[valid_column_count] = column_index;
						valid_column_count++;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			}
			// With no shared column there is nothing to insert, and the timing message is not
			// printed.
			if (valid_column_count < 1) {
				return;
			}
			// Blocks include both ends, so one insert statement covers up to 2001 rows. For 5000
			// rows from 0: rows 0 to 2000, then 2001 to 4001, then 4002 to 4999 once the end is
			// clamped to row_count minus 1.
			int row_block_size = 2000;
			int row_block_end;
			for (int row_block_start = start_row_num; row_block_start < table_p.row_count(); row_block_start = row_block_end + 1) {
				row_block_end = row_block_start + row_block_size;
				if (row_block_end >= table_p.row_count()) {
					row_block_end = table_p.row_count() - 1;
				}
				// Each block becomes one multi-row insert: table name, the column list, then one
				// value group per row with separator fragments between groups.
				StringBuilder insert_builder = new StringBuilder();
				insert_builder.append(strings[48]);
				insert_builder.append(table_p.name());
				insert_builder.append(strings[46]);
				boolean first_field_added = true;
				// A first-item flag puts the separator only between items, never before the first.
				for (int i = 0; i < valid_column_count; i++) {
					int source_column_index = this.columnIndexes[i];
					try {
						if (first_field_added) {
							first_field_added = false;
						} else {
							insert_builder.append(strings[42]);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
					insert_builder.append(table_p.column_name(source_column_index));
					if (current_source != null) {
						continue;
					}
				}
				insert_builder.append(strings[3]);
				insert_builder.append(strings[0]);
				boolean first_value_row = true;
				for (int row_index = row_block_start; row_index <= row_block_end; row_index++) {
					try {
						if (first_value_row) {
							first_value_row = false;
						} else {
							insert_builder.append(strings[20]);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
					insert_builder.append(strings[6]);
					first_field_added = true;
					for (int i = 0; i < valid_column_count; i++) {
						int source_column_index = this.columnIndexes[i];
						try {
							if (first_field_added) {
								first_field_added = false;
							} else {
								insert_builder.append(strings[20]);
							}
						} catch (Exception e) {
							throw wrapException(e);
						}
						try {
							// Text columns get a wrapping fragment before and after the value;
							// other types are appended as their string form.
							if (table_p.column_type(source_column_index) == DataType.Text) {
								insert_builder.append("");
							}
						} catch (Exception e) {
							throw wrapException(e);
						}
						String value_string = table_p.getString(row_index, source_column_index, 6);
						if (value_string != null) {
							value_string = value_string.replace("", "");
						}
						try {
							insert_builder.append(value_string);
							if (table_p.column_type(source_column_index) == DataType.Text) {
								insert_builder.append("");
							}
						} catch (Exception e) {
							throw wrapException(e);
						}
						if (current_source != null) {
							continue;
						}
					}
					insert_builder.append(strings[11]);
					if (current_source != null) {
						continue;
					}
				}
				// The whole block runs as one statement and is committed on its own through
				// executeUpdate when autoCommit is false, so if a later block fails, the earlier
				// blocks stay committed.
				executeUpdate(insert_builder.toString());
				insert_builder = null;
				System.gc();
				if (current_source != null) {
					continue;
				}
			}
			long end_time = System.currentTimeMillis();
			System.out.println(strings[44] + Long.toString(end_time - start_time));
			return;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
	}


	/**
	 * Add a new column with specified name to current table using specified column type.
	 */
	@Override
	public void addColumn(String table_name, String column_name, DataType data_type) {
		// Scans existing names case-insensitively and returns unchanged on a match; otherwise
		// issues an add-column statement whose SQL type comes from data_type.
		String current_source = JdbcSupport.getCurrentSource();
		try {
			ArrayList<String> column_names = getColumnNames(table_name);
			boolean column_is_present = false;
			boolean stopped_early = false;
			for (String current_column_name : column_names) {
				try {
					column_is_present = current_column_name.equalsIgnoreCase(column_name);
					if (current_source == null) {
						stopped_early = true;
						break;
					}
					if (column_is_present) {
						return;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			}
			// When the scan stops early, the match flag itself is used as the type code
			int sql_type = stopped_early ? (column_is_present ? 1 : 0) : JdbcSupport.toSqlType(data_type);
			String sql_type_name = JdbcSupport.sqlTypeName(sql_type);
			String add_column_query = strings[55] + table_name + strings[51] + column_name + sql_type_name;
			System.out.println(strings[38] + add_column_query);
			executeUpdate(add_column_query);
			System.out.println(strings[34]);
			// The broadcast happens only after executeUpdate returns; a failing statement skips
			// it, and the error is recorded but not rethrown.
			Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
			System.out.println(strings[21]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Writes a table into the database.
	 */
	@Override
	public void writeTable(Table_Abstract table_p) throws Exception {
		// Creates the table only if its name is non-empty and no table of that name exists
		// (matched case-insensitively through tableExists); it never alters an existing table, so
		// new columns need addColumn.
		String current_source = JdbcSupport.getCurrentSource();
		try {
			long start_time = System.currentTimeMillis();
			String table_name = table_p.name();
			if (table_name.length() < 1) {
				return;
			}
			if (tableExists(table_name)) {
				return;
			}
			StringBuilder query = new StringBuilder();
			query.append(strings[27]);
			query.append(table_name);
			query.append(strings[8]);
			int column_count = 0;
			// The id column is named after the table plus a suffix; if present it is written first
			// with its own definition and skipped in the loop, so it appears once.
			String id_column_name = table_name + strings[1];
			try {
				if (table_p.column_exists(id_column_name)) {
					query.append(id_column_name + strings[15]);
					column_count++;
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			// The statement is only executed when every column was visited
			boolean columns_complete = true;
			for (int column_index = 0; column_index < table_p.column_count(); column_index++) {
				String column_name = table_p.column_name(column_index);
				DataType data_type = table_p.column_type(column_index);
				try {
					boolean is_id_column = column_name.equalsIgnoreCase(id_column_name);
					if (current_source == null) {
						columns_complete = false;
						break;
					}
					// Columns whose names start with a reserved prefix are left out of the table
					// definition.
					if (is_id_column || column_name.startsWith(strings[43])) {
						continue;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
				try {
					// A separator goes before every column except the first one written, the id
					// column included; column_count tracks how many have been written.
					if (column_count >= 1) {
						query.append(strings[20]);
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
				int sql_data_type = JdbcSupport.toSqlType(data_type);
				query.append(column_name);
				query.append(JdbcSupport.sqlTypeName(sql_data_type));
				column_count++;
			}
			if (columns_complete) {
				query.append("");
				executeUpdate(query.toString());
			}
			long end_time = System.currentTimeMillis();
			System.out.println(strings[57] + Long.toString(end_time - start_time));
			return;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
	}


	/**
	 * Delete the table by name.
	 */
	@Override
	public void dropTable(String table_name) throws Exception {
		// There is no existence check; whatever the driver does for a missing table comes back
		// here as an exception, which is recorded and rethrown.
		try {
			String query = strings[37] + table_name;
			executeUpdate(query);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
	}


	/**
	 * Adds an integer column if it doesn't already exist and sets its value.
	 */
	@Override
	public void setIntColumn(String tableName, String columnName, int value) throws Exception {
		// Returns early when the column already exists, so the value is written only on the call
		// that creates the column; later calls with another value change nothing. The template
		// receives table, column and value in that order.
		try {
			if (columnExists(tableName, columnName)) {
				return;
			}
			addColumn(tableName, columnName, DataType.Int);
			String update_string = String.format(strings[2], tableName, columnName, value);
			executeUpdate(update_string);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
	}


	/**
	 * Adds a double column if it doesn't already exist and sets its value.
	 */
	@Override
	public void setDoubleColumn(String tableName, String columnName, double value) throws Exception {
		// Follows the same create-once rule as setIntColumn; the value is rendered with
		// Double.toString, so 0.1 stays 0.1 while 1.0E-5 keeps exponent notation in the SQL text.
		try {
			if (columnExists(tableName, columnName)) {
				return;
			}
			addColumn(tableName, columnName, DataType.Double);
			String double_string = Double.toString(value);
			double_string = double_string.replace("", "");
			String update_string = String.format(strings[17], tableName, columnName, double_string);
			executeUpdate(update_string);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
	}


	/**
	 * Adds a boolean column if it doesn't already exist and sets its value.
	 */
	@Override
	public void setBoolColumn(String tableName, String columnName, boolean value) throws Exception {
		// Follows the same create-once rule; true and false use different update templates, and
		// with no current source the false template is used even for true.
		String current_source = JdbcSupport.getCurrentSource();
		try {
			if (columnExists(tableName, columnName)) {
				return;
			}
			addColumn(tableName, columnName, DataType.Bool);
			String update_string = "";
			if (value) {
				update_string = String.format(strings[22], tableName, columnName);
				if (current_source == null) {
					update_string = String.format(strings[60], tableName, columnName);
				}
			} else {
				update_string = String.format(strings[60], tableName, columnName);
			}
			executeUpdate(update_string);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
	}


	/**
	 * Add a new column with specified name to current table using specified column type, if it doesn't already exist.
	 */
	@Override
	public void ensureColumn(String tableName, String columnName, DataType dataType) throws Exception {
		// Guards addColumn with an existence check; addColumn repeats the check and swallows its
		// own errors, so a failed add does not throw here.
		try {
			if (columnExists(tableName, columnName)) {
				return;
			}
			addColumn(tableName, columnName, dataType);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
	}


	/**
	 * Check if column exists in the current table.
	 */
	@Override
	public boolean columnExists(String table_name, String column_name) throws Exception {
		// Case-insensitive membership test over getColumnNames; with no current source only the
		// first name in the sorted list is compared.
		String current_source = JdbcSupport.getCurrentSource();
		try {
			ArrayList<String> column_names = getColumnNames(table_name);
			for (String current_column_name : column_names) {
				try {
					if (current_column_name.equalsIgnoreCase(column_name)) {
						return true;
					}
					if (current_source == null) {
						break;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
		return false;
	}


	/**
	 * The drop statement is reached only when columnExists finds the column, so dropping a missing
	 * column does nothing; the statement is printed before it runs.
	 */
	@Override
	public void dropColumn(String tableName, String columnName) throws Exception {
		String dropColumn;
		try {
			if (!columnExists(tableName, columnName)) {
				return;
			}
			dropColumn = String.format(strings[16], tableName, columnName);
			System.out.println(dropColumn);
			executeUpdate(dropColumn);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
	}


	/**
	 * Check if a table exists in the database.
	 */
	@Override
	public boolean tableExists(String tableName) throws Exception {
		// Case-insensitive test over getTableNames; a metadata error is recorded and rethrown
		// rather than turned into false.
		String source = JdbcSupport.getCurrentSource();
		try {
			ArrayList<String> names = getTableNames();
			for (String str : names) {
				try {
					if (str.equalsIgnoreCase(tableName)) {
						return true;
					}
					if (source == null) {
						break;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
		return false;
	}


	//Get the list of tables in the database.
	@Override
	public ArrayList<String> getTableNames() throws Exception {
		// Lists table names from driver metadata filtered to one table type, reading the name
		// column of the copied metadata table; names come back in the driver's order, not sorted.
		String source = JdbcSupport.getCurrentSource();
		ArrayList<String> results;
		try {
			results = new ArrayList<>();
			DatabaseMetaData databaseMetaData = connection.getMetaData();
			ResultSet resultSet = databaseMetaData.getTables(null, null, null, new String[]{strings[40]});
			Table_Abstract table = readResultSet(strings[36], resultSet);
			int nameColumnIndex = table.column_indexOfColumn(strings[13]);
			boolean read_all = true;
			for (int row = 0; row < table.row_count(); row++) {
				String value = table.getString(row, nameColumnIndex);
				try {
					results.add(value);
					if (source == null) {
						read_all = false;
						break;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			}
			if (read_all) {
				resultSet.close();
				resultSet = null;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
		// When RefractionContext flags are set, the current source is reset after every listing,
		// which changes how later calls that read it behave.
		if (RefractionContext.getFlags() != null) {
			JdbcSupport.setCurrentSource("");
		}
		return results;
	}


	//Get the sorted intersection of column names for two tables.
	@Override
	public ArrayList<String> intersectColumnNames(String table1, String table2) throws Exception {
		// Keeps table1's spelling of each name that matches any name in table2 case-insensitively;
		// for example, [ID, Name] and [name, X] give [Name]. Each pair of names is compared once.
		// With no current source, table2's list is returned as is.
		String source = JdbcSupport.getCurrentSource();
		try {
			ArrayList<String> table1Columns = getColumnNames(table1);
			ArrayList<String> table2Columns = getColumnNames(table2);
			ArrayList<String> intersection = new ArrayList<>();
			for (String column1 : table1Columns) {
				boolean inTable2 = false;
				if (source != null) {
					for (String column2 : table2Columns) {
						try {
							inTable2 = inTable2 || column1.equalsIgnoreCase(column2);
							if (source == null) {
								break;
							}
						} catch (Exception e) {
							throw wrapException(e);
						}
					}
					try {
						if (inTable2) {
							intersection.add(column1);
						}
					} catch (Exception e2) {
						throw wrapException(e2);
					}
					if (source == null) {
						break;
					}
				} else {
					return table2Columns;
				}
			}
			// The sort uses natural String order, which is case-sensitive, so uppercase names come
			// before lowercase ones.
			Collections.sort(intersection);
			return intersection;
		} catch (Exception e3) {
			ExceptionMonitor.add(e3);
			throw e3;
		} finally {
		}
	}


	//Get the sorted list of column names for the table.
	@Override
	public ArrayList<String> getColumnNames(String table_name) throws Exception {
		// Runs a query on the table capped at 10 rows and reads only the result metadata, so
		// column names are found even for an empty table; the list is sorted before it is
		// returned.
		String source = JdbcSupport.getCurrentSource();
		try {
			try {
				Statement statement = connection.createStatement();
				statement.setMaxRows(10);
				String sql_query = strings[28] + table_name;
				ResultSet resultSet = statement.executeQuery(sql_query);
				ResultSetMetaData metadata = resultSet.getMetaData();
				ArrayList<String> column_names = new ArrayList<>();
				for (int column_index = 1; column_index <= metadata.getColumnCount(); column_index++) {
					String column_name = metadata.getColumnName(column_index);
					try {
						column_names.add(column_name);
						if (source == null) {
							return column_names;
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
				resultSet.close();
				resultSet = null;
				Collections.sort(column_names);
				return column_names;
			} catch (Exception e2) {
				ExceptionMonitor.add(e2);
				throw e2;
			}
		} finally {
		}
	}


	//Execute the query and read the result into a table with the specified name.
	@Override
	public Table_Abstract queryTable(String table_name, String query, int maxRows) throws Exception {
		// A maxRows of zero or less leaves the statement's limit unset, which under JDBC means no
		// limit.
		try {
			try {
				Statement statement = connection.createStatement();
				try {
					if (maxRows > 0) {
						statement.setMaxRows(maxRows);
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
				ResultSet resultSet = statement.executeQuery(query);
				Table_Abstract result_table = readResultSet(table_name, resultSet);
				resultSet.close();
				resultSet = null;
				return result_table;
			} catch (Exception e2) {
				ExceptionMonitor.add(e2);
				throw e2;
			}
		} finally {
		}
	}


	/**
	 * Hands a fresh Table_Memory to fillTable; fillTable records and swallows its own errors, so a
	 * failed read returns a partly filled table instead of throwing.
	 */
	@Override
	public Table_Abstract readResultSet(String table_name, ResultSet resultSet) throws Exception {
		try {
			Table_Abstract table = new Table_Memory();
			fillTable(table, table_name, resultSet);
			return table;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	/**
	 * Updates the database column from the values of the passed-in table column, matching rows by the row id column.
	 */
	@Override
	public void updateColumnValues(Table_Abstract maintable_table, String columnName) throws Exception {
		// Writes one column of an in-memory table back to the database row by row, matching rows
		// on the id column named from the table plus a suffix. The column is added first if
		// missing, and all updates share one statement and are committed together at the end.
		String current_source = JdbcSupport.getCurrentSource();
		try {
			String refractionObjectTableName = maintable_table.name();
			String dollar_id_column_name = refractionObjectTableName + strings[26];
			int column_index = maintable_table.column_indexOfColumn(columnName);
			int id_column_index = maintable_table.column_indexOfColumn(dollar_id_column_name);
			DataType data_type = maintable_table.column_type(column_index);
			try {
				if (columnExists(maintable_table.name(), columnName) != true) {
					addColumn(maintable_table.name(), columnName, data_type);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			boolean isBool = false;
			try {
				isBool = data_type == DataType.Bool;
			} catch (Exception e2) {
				throw wrapException(e2);
			}
			// Short uses the int template and Float the double template; text and other types
			// produce no SQL, so their rows are skipped.
			boolean isInt = data_type == DataType.Int || data_type == DataType.Short;
			boolean isDouble = data_type == DataType.Float || data_type == DataType.Double;
			String update_sql_base = String.format(strings[32], refractionObjectTableName, columnName);
			String boolean_true_base = update_sql_base + strings[23];
			String boolean_false_base = update_sql_base + strings[30];
			String integerCast = update_sql_base + strings[52];
			String integerCastAlt = update_sql_base + strings[58];
			String doubleCast = update_sql_base + strings[54];
			int failCount = 0;
			// Auto-commit is switched off here and not restored; executeUpdate applies the
			// autoCommit field again on its next call.
			connection.setAutoCommit(false);
			Statement statement = connection.createStatement();
			for (int row_num = 0; row_num < maintable_table.row_count(); row_num++) {
				String sql_string = null;
				try {
					if (current_source == null) {
						return;
					}
					if (isBool) {
						boolean bool_data = maintable_table.getBool(row_num, column_index);
						int id_integer = maintable_table.getInt(row_num, id_column_index);
						if (bool_data) {
							sql_string = String.format(boolean_true_base, dollar_id_column_name, id_integer);
						} else {
							sql_string = String.format(boolean_false_base, dollar_id_column_name, id_integer);
						}
					}
				} catch (Exception e3) {
					throw wrapException(e3);
				}
				if (isInt) {
					int int_data = maintable_table.getInt(row_num, column_index);
					int id_integer2 = maintable_table.getInt(row_num, id_column_index);
					sql_string = String.format(integerCast, int_data, dollar_id_column_name, id_integer2);
				}
				if (isDouble) {
					double double_data = maintable_table.getDouble(row_num, column_index);
					// Non-finite doubles count as failures; values with magnitude 1E12 or more
					// produce no statement and are not counted, so 2.5E12 is skipped silently
					// while 3.0 is written.
					if (Double.isInfinite(double_data) || Double.isNaN(double_data)) {
						failCount++;
					} else if (Math.abs(double_data) < 1E12) {
						int id_integer3 = maintable_table.getInt(row_num, id_column_index);
						String double_string = Double.toString(double_data);
						double_string = double_string.replace("", "");
						sql_string = String.format(doubleCast, double_string, dollar_id_column_name, id_integer3);
						if (current_source == null) {
							RefractionContext.setFlags(new int[1]);
							failCount++;
						}
					}
				}
				try {
					if (sql_string != null) {
						statement.executeUpdate(sql_string);
					}
				} catch (Exception e4) {
					failCount++;
					e4.printStackTrace();
				}
				if (current_source == null) {
					break;
				}
			}
			connection.commit();
		} catch (Exception e5) {
			ExceptionMonitor.add(e5);
			throw e5;
		} finally {
		}
	}


	@Override
	public void fillTable(Table_Abstract table, String table_name, ResultSet resultSet) {
		// Rebuilds the table's column set from the result metadata, then copies each row, choosing
		// a typed getter from each column's type.
		String current_source = JdbcSupport.getCurrentSource();
		try {
			table.setName(table_name);
			table.row_clear(false);
			ResultSetMetaData metadata = resultSet.getMetaData();
			// Existing columns are set aside before the new ones are appended and deleted once
			// every metadata column has been appended, so old columns do not mix with the
			// result's.
			table.moveColumnsToUnusedStorage();
			int column_index = 1;
			while (true) {
				if (column_index <= metadata.getColumnCount()) {
					String column_name = metadata.getColumnName(column_index);
					int sql_data_type = metadata.getColumnType(column_index);
					DataType data_type = JdbcSupport.fromSqlType(sql_data_type);
					int table_column_index = table.column_append(column_name, data_type);
					try {
						// Maps each 1-based JDBC column number to its position in the table, used
						// below when copying values.
						this.columnIndexes[column_index] = table_column_index;
						column_index++;
						if (current_source == null) {
							break;
						} else if (current_source != null) {
							continue;
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				} else {
					table.deleteColumnsInUnusedStorage();
					break;
				}
			}
			while (resultSet.next()) {
				int row = table.row_increment();
				if (current_source != null) {
					for (int column_index2 = 1; column_index2 <= metadata.getColumnCount(); column_index2++) {
						int my_column_index = this.columnIndexes[column_index2];
						DataType column_data_type = table.column_type(my_column_index);
						if (current_source != null) {
							try {
								if (column_data_type == DataType.Double) {
									table.putDouble(row, my_column_index, resultSet.getDouble(column_index2));
								} else if (column_data_type == DataType.Int) {
									table.putInt(row, my_column_index, resultSet.getInt(column_index2));
								} else if (column_data_type == DataType.Float) {
									table.putFloat(row, my_column_index, resultSet.getFloat(column_index2));
								} else if (column_data_type == DataType.Bool) {
									table.putBool(row, my_column_index, resultSet.getBoolean(column_index2));
								} else if (column_data_type == DataType.Text) {
									table.putString(row, my_column_index, resultSet.getString(column_index2));
								} else if (column_data_type == DataType.Long) {
									table.putLong(row, my_column_index, resultSet.getLong(column_index2));
								} else {
									table.putInt(row, my_column_index, resultSet.getInt(column_index2));
								}
								if (current_source != null) {
									continue;
								} else {
									return;
								}
							} catch (Exception e2) {
								throw wrapException(e2);
							}
						} else {
							return;
						}
					}
					continue;
				} else {
					return;
				}
			}
		} catch (Exception e3) {
			// Errors are recorded and not rethrown; rows read before the failure stay in the
			// table.
			ExceptionMonitor.add(e3);
		}
	}


	/**
	 * Updates a double cell value in the passed-in row_id
	 */
	@Override
	public void updateDoubleRow(String tableName, String columnName, int row_id, double doubleValue) throws Exception {
		// Non-finite values are rejected with a printed message and no update; finite ones are
		// rendered with Double.toString and formatted with the table name twice and the row id.
		try {
			if (Double.isInfinite(doubleValue) || Double.isNaN(doubleValue)) {
				System.out.println(strings[33]);
				return;
			}
			String double_string = Double.toString(doubleValue);
			double_string = double_string.replace("", "");
			String update_a_double_string = String.format(strings[53], tableName, columnName, double_string, tableName, Integer.valueOf(row_id));
			executeUpdate(update_a_double_string);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
	}


	//Updates an integer cell value in the passed-in row_id.
	@Override
	public void updateIntRow(String tableName, String columnName, int row_id, int intValue) throws Exception {
		// Table, column, value, table again and row id are passed to the template in that order,
		// and the template must expect them that way.
		try {
			String update_a_int_string = String.format(strings[24], tableName, columnName, Integer.valueOf(intValue), tableName, Integer.valueOf(row_id));
			executeUpdate(update_a_int_string);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} finally {
		}
	}


	/**
	 * Executes the passed-in sql query statement
	 * Input parameters: "sql_query" - SQL query statement to execute
	 */
	@Override
	public int executeUpdate(String sql_query) throws Exception {
		// Each call creates a new Statement and sets the connection's auto-commit mode from the
		// autoCommit field; when that is false the statement is committed at once, so each call is
		// its own transaction.
		try {
			int updateCount = 0;
			try {
				Statement statement = connection.createStatement();
				boolean autoCommit = this.autoCommit;
				connection.setAutoCommit(autoCommit);
				updateCount = statement.executeUpdate(sql_query);
				try {
					if (!autoCommit) {
						connection.commit();
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
				statement.close();
				statement = null;
			} catch (Exception ex) {
				// The failing SQL text is printed before the error is recorded and rethrown.
				System.out.println(strings[25] + sql_query);
				ExceptionMonitor.add(ex);
				throw ex;
			}
			return updateCount;
		} finally {
		}
	}


	/**
	 * Creates an index on a column of a table.
	 */
	@Override
	public void createIndex(String tableName, String columnName) throws Exception {
		// Table and column names go into the SQL text unquoted, so they must already be valid
		// identifiers for the database; no index name is given.
		executeUpdate("CREATE INDEX ON " + tableName + " (" + columnName + ")");
	}


	/**
	 * Writes a table into the database as the table of the given name, replacing any table of that name
	 * (writeTable and writeTableRows under that name).
	 */
	@Override
	public void exportTable(Table_Abstract table, String tableName) throws Exception {
		// The explicit drop lets this replace an existing table, which writeTable alone would
		// leave untouched; the table object is renamed in place, so the caller's object keeps the
		// new name.
		try {
			if (tableExists(tableName)) dropTable(tableName);
			table.setName(tableName);
			writeTable(table);
			writeTableRows(table, 0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	/**
	 * Returns its argument unchanged, so throw wrapException(e) rethrows the original exception
	 * with its stack trace.
	 */
	private static Exception wrapException(Exception err) {
		return err;
	}


	/**
	 * Holds 61 SQL fragments and log messages that the class reads by index; the static
	 * initializer below fills it once.
	 */
	private static final String[] strings;

	// Decodes the packed string table
	static {
		// Every slot starts as an empty string, so an index the loop never writes yields an empty
		// string rather than null.
		String[] decoded = new String[61]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int blockLength = 8;
		int position = -1;
		int key = 69;
		boolean secondPart = false;
		// Each pass reads a block of blockLength characters and XORs each character with key
		// combined with a mask chosen by its position modulo 7. It then interns the result and
		// reads the next block's length from the character just after the block.
		while (!packed.isEmpty()) {
			position++;
			char[] chars = packed.substring(position, position + blockLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0: mask = 17; break;
					case 1: mask = 38; break;
					case 2: mask = 42; break;
					case 3: mask = 74; break;
					case 4: mask = 30; break;
					case 5: mask = 117; break;
					default: mask = 20; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			// intern returns a canonical instance, so equal fragments share one String object.
			decoded[count++] = new String(chars).intern();
			position += blockLength;
			if (position < packedLength) {
				blockLength = packed.charAt(position);
				continue;
			}
			// Once the first packed source runs out, a second pass starts over with a new key and
			// initial block length; the loop ends when that second pass runs out.
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			blockLength = 19;
			position = -1;
			key = 121;
			secondPart = true;
		}
		strings = decoded;
	}

}
