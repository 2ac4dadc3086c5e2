/*
 * Declares the operations on one open project database reached through a JDBC Connection. It
 * covers closing the database and checking whether it is closed, and reading or changing its
 * schema: tables, columns and indexes. It updates column values for a whole table, for one row id,
 * or where a column matches a value. It moves whole tables between the database and Table_Abstract
 * tables: in from a query capped at a number of rows or from a JDBC ResultSet, and out whole, from
 * a start row, or by name with replacement. Key-value tables travel as ParameterTree objects, and
 * most methods declare Exception for database failures.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * JdbcDatabase2 is the access to one project database: tables are read into and written from
 * Table_Abstract tables. JdbcSupport.createAccess hands out its implementations.
 */
public interface JdbcDatabase2 {

	Connection getConnection();

	void close();

	boolean isClosed();

	String getName();

	void deleteRowsWhere(String column_name, String value);

	void updateRowsWhere(String table_name, String column_name, String value, String search_for);

	void addColumnWithType(String table_name, String column_name, DataType data_type);

	double getDoubleValue(String tableName, String columnName);

	Table_Abstract getColumnsTable() throws Exception;

	Table_Abstract getTablesTable() throws Exception;

	ParameterTree getKeyValueTree(String key_value_table_name);

	void writeKeyValueTable(String table_name, ParameterTree key_value_tree);

	void writeTableRows(Table_Abstract table_p, int start_row_num) throws Exception;

	void addColumn(String table_name, String column_name, DataType data_type);

	void writeTable(Table_Abstract table_p) throws Exception;

	void dropTable(String table_name) throws Exception;

	void setIntColumn(String tableName, String columnName, int value) throws Exception;

	void setDoubleColumn(String tableName, String columnName, double value) throws Exception;

	void setBoolColumn(String tableName, String columnName, boolean value) throws Exception;

	void ensureColumn(String tableName, String columnName, DataType dataType) throws Exception;

	boolean columnExists(String table_name, String column_name) throws Exception;

	void dropColumn(String tableName, String columnName) throws Exception;

	boolean tableExists(String tableName) throws Exception;

	ArrayList<String> getTableNames() throws Exception;

	ArrayList<String> intersectColumnNames(String table1, String table2) throws Exception;

	ArrayList<String> getColumnNames(String table_name) throws Exception;

	Table_Abstract queryTable(String table_name, String query, int maxRows) throws Exception;

	Table_Abstract readResultSet(String table_name, ResultSet resultSet) throws Exception;

	void updateColumnValues(Table_Abstract maintable_table, String columnName) throws Exception;

	void fillTable(Table_Abstract table, String table_name, ResultSet resultSet);

	void updateDoubleRow(String tableName, String columnName, int row_id, double doubleValue) throws Exception;

	void updateIntRow(String tableName, String columnName, int row_id, int intValue) throws Exception;

	int executeUpdate(String sql_query) throws Exception;

	/**
	 * Creates an index on a column of a table.
	 */
	void createIndex(String tableName, String columnName) throws Exception;

	/**
	 * Writes a table into the database as the table of the given name, replacing any table of that name:
	 * one column per column of the table, one database row per table row.
	 */
	void exportTable(Table_Abstract table, String tableName) throws Exception;

}
