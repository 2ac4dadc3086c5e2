/*
 * The constructor derives the database name from the endpoint with databaseName, creates that
 * database through the server's postgres database unless read-only or given a jdbc: URL, and then
 * opens the project connection with open. Host, port and password come from setting on each call,
 * so a changed system property applies to the next connection.
 */
package com.BrasaLin.JDBC;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * DirectJdbcAccess opens a project database on the PostgreSQL server named by the settings, and
 * creates the database first when it is missing (as a file database would be created on opening).
 * <p>
 * The endpoint is a project database path: its last name, without extension, lower-cased, names the
 * database (an empty endpoint opens the settings' database). An endpoint that starts with "jdbc:" is
 * used as the connection URL itself.
 * <p>
 * Settings, each a system property, else an environment variable, else the default:
 * pecos.db.host / PECOS_DB_HOST (localhost), pecos.db.port / PECOS_DB_PORT (5432),
 * pecos.db.user / PECOS_DB_USER (pecos), pecos.db.password / PECOS_DB_PASSWORD (pecos),
 * pecos.db.name / PECOS_DB_NAME (pecos).
 */
public class DirectJdbcAccess extends JdbcDatabase {

	protected boolean readOnly;

	/**
	 * @param theReadOnlyFlag true to open an existing database only
	 * @param theEndpoint the project database path
	 */
	public DirectJdbcAccess(boolean theReadOnlyFlag, String theEndpoint) throws Exception {
		// With readOnly no database is created, so a missing one fails at open.
		this.readOnly = theReadOnlyFlag;
		this.path = theEndpoint == null ? "" : theEndpoint;
		this.user = setting("pecos.db.user", "PECOS_DB_USER", "pecos");
		// name is set before createDatabaseIfMissing and url, which both use it.
		this.name = databaseName(this.path);
		if (!theReadOnlyFlag && !this.path.startsWith("jdbc:")) {
			createDatabaseIfMissing(this.name);
		}
		this.connection = open(url(this.path));
		this.closed = false;
	}

	/**
	 * @return the value of a connection setting: system property, else environment variable, else the default.
	 */
	public static String setting(String property, String variable, String defaultValue) {
		String value = System.getProperty(property);
		// An empty property or variable counts as unset.
		if (value == null || value.isEmpty()) {
			value = System.getenv(variable);
		}
		if (value == null || value.isEmpty()) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * @return the database name for an endpoint: its last path name without extension, lower-cased,
	 * with other characters than letters, digits and '_' replaced by '_'.
	 */
	public static String databaseName(String theEndpoint) {
		String base = theEndpoint == null ? "" : theEndpoint.trim();
		if (base.startsWith("jdbc:")) {
			String tail = base.substring(base.lastIndexOf('/') + 1);
			int query = tail.indexOf('?');
			return query < 0 ? tail : tail.substring(0, query);
		}
		// Trailing separators are dropped, so "projects/north/" is named "north".
		while (base.endsWith("/") || base.endsWith("\\")) {
			base = base.substring(0, base.length() - 1);
		}
		base = base.substring(Math.max(base.lastIndexOf('/'), base.lastIndexOf('\\')) + 1);
		int dot = base.lastIndexOf('.');
		if (dot >= 0) {
			base = base.substring(0, dot);
		}
		// Example: "C:\Projects\North Field.v2.db" loses ".db", is lower-cased to "north field.v2"
		// and becomes "north_field_v2".
		base = base.toLowerCase().replaceAll("[^a-z0-9_]", "_");
		// A path with no name left after stripping falls back to the pecos.db.name setting.
		if (base.isEmpty()) {
			return setting("pecos.db.name", "PECOS_DB_NAME", "pecos");
		}
		// A leading digit gets a '_' prefix, so "3d.db" becomes "_3d".
		if (Character.isDigit(base.charAt(0))) {
			base = "_" + base;
		}
		return base;
	}

	protected String url(String theEndpoint) {
		if (theEndpoint.startsWith("jdbc:")) {
			return theEndpoint;
		}
		return serverUrl() + name;
	}

	protected static String serverUrl() {
		return "jdbc:postgresql://" + setting("pecos.db.host", "PECOS_DB_HOST", "localhost") + ":"
			+ setting("pecos.db.port", "PECOS_DB_PORT", "5432") + "/";
	}

	protected Connection open(String url) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("user", user);
		// The password is read for each connection and not kept in a field.
		properties.setProperty("password", setting("pecos.db.password", "PECOS_DB_PASSWORD", "pecos"));
		return DriverManager.getConnection(url, properties);
	}

	/**
	 * Creates the database through the server's maintenance database when no database has the name.
	 */
	protected void createDatabaseIfMissing(String databaseName) throws Exception {
		// The lookup and creation go through the postgres maintenance database, since the project
		// database may not exist yet; try-with-resources closes this connection before the project
		// connection opens.
		try (Connection server = open(serverUrl() + "postgres")) {
			boolean exists;
			try (PreparedStatement query = server.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?")) {
				// The name is bound as a parameter for the lookup.
				query.setString(1, databaseName);
				try (ResultSet result = query.executeQuery()) {
					exists = result.next();
				}
			}
			if (!exists) {
				try (Statement statement = server.createStatement()) {
					// CREATE DATABASE takes no bind parameters, so the name is written as a quoted
					// identifier with embedded double quotes doubled.
					statement.executeUpdate("CREATE DATABASE \"" + databaseName.replace("\"", "\"\"") + "\"");
				}
			}
		}
	}
}
