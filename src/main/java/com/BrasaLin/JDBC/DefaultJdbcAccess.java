/*
 * Opens a project database with creation allowed, so a missing database is created before
 * connecting.
 */
package com.BrasaLin.JDBC;

/**
 * DefaultJdbcAccess opens a project database for reading and writing, creating it when missing.
 */
public class DefaultJdbcAccess extends DirectJdbcAccess {

	public DefaultJdbcAccess(String theEndpoint) throws Exception {
		super(false, theEndpoint);
	}
}
