/*
 * Opens through DirectJdbcAccess with flag true, then sets the opened JDBC connection read-only.
 */
package com.BrasaLin.JDBC;

/**
 * ReadOnlyJdbcAccess opens an existing project database for reading only.
 */
public class ReadOnlyJdbcAccess extends DirectJdbcAccess {

	public ReadOnlyJdbcAccess(String theEndpoint) throws Exception {
		super(true, theEndpoint);
		this.connection.setReadOnly(true);
	}
}
