/*
 * Opens through DirectJdbcAccess with flag true whatever the argument, then keeps the caller's
 * read-only flag both in readOnly and on the JDBC connection.
 */
package com.BrasaLin.JDBC;

/**
 * ServerJdbcAccess opens a database that already stands on the PostgreSQL server named by the
 * settings (see DirectJdbcAccess); a read-only access can't write.
 */
public class ServerJdbcAccess extends DirectJdbcAccess {

	public ServerJdbcAccess(boolean theReadOnlyFlag, String theEndpoint) throws Exception {
		super(true, theEndpoint);
		this.readOnly = theReadOnlyFlag;
		this.connection.setReadOnly(theReadOnlyFlag);
	}
}
