/*
 * Tests the project database layer against a live PostgreSQL server and skips the whole class when
 * none answers. It checks how a project path becomes a database name, writes and reads back a
 * table with typed columns and a row limit, reads a 64-bit value, checks failures and read-only
 * access, and always closes each access in finally.
 */
package com.BrasaLin.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The project database layer against the PostgreSQL server named by the pecos.db.* settings
 * (localhost by default). Skipped when no server is reachable.
 */
class JdbcDatabaseTest {

	@BeforeAll
	static void serverReachable() {
		boolean reachable;
		// The probe uses the postgres database with the user and password from the settings,
		// falling back to pecos.
		try (Connection c = DriverManager.getConnection(DirectJdbcAccess.serverUrl() + "postgres",
				DirectJdbcAccess.setting("pecos.db.user", "PECOS_DB_USER", "pecos"),
				DirectJdbcAccess.setting("pecos.db.password", "PECOS_DB_PASSWORD", "pecos"))) {
			reachable = c.isValid(5);
		} catch (Exception e) {
			reachable = false;
		}
		// A failed assumption in BeforeAll skips every test in the class instead of failing them.
		assumeTrue(reachable, "no PostgreSQL server reachable");
	}

	@Test
	void projectDatabaseIsCreatedWrittenAndReadAsTable() throws Exception {
		JdbcDatabase2 db = JdbcSupport.createDefaultAccess(false, "/tmp/projects/Cs_Test-Project.db");
		assertTrue(db instanceof DirectJdbcAccess);
		// The name is lowercased, the hyphen becomes an underscore and the extension is dropped.
		assertEquals("cs_test_project", db.getName());
		// Only the last extension goes, so the dot before v2 becomes an underscore.
		assertEquals("cs_test_project_v2", DirectJdbcAccess.databaseName("/tmp/projects/Cs_Test-Project.v2.db"), "only the extension is dropped");
		try {
			db.executeUpdate("DROP TABLE IF EXISTS receivers");
			db.executeUpdate("CREATE TABLE receivers (id INTEGER, x DOUBLE PRECISION, name VARCHAR(20), active BOOLEAN)");
			try (PreparedStatement insert = db.getConnection().prepareStatement("INSERT INTO receivers VALUES (?, ?, ?, ?)")) {
				for (int i = 1; i <= 3; i++) {
					insert.setInt(1, i);
					insert.setDouble(2, 100.5 * i);
					insert.setString(3, "R" + i);
					insert.setBoolean(4, i != 2);
					insert.executeUpdate();
				}
			}
			// The inserts are committed before queryTable reads them.
			db.getConnection().commit();
			// maxRows 2 stops after ids 1 and 2; row 1 holds id 2, with x 201, name R2 and active
			// false.
			Table_Abstract table = db.queryTable("receivers", "SELECT id, x, name, active FROM receivers ORDER BY id", 2);
			assertEquals("receivers", table.name());
			assertEquals(2, table.row_count(), "maxRows limits the rows read");
			assertEquals(DataType.Int, table.column_type(table.column_indexOfColumn("id")));
			assertEquals(DataType.Double, table.column_type(table.column_indexOfColumn("x")));
			assertEquals(DataType.Text, table.column_type(table.column_indexOfColumn("name")));
			assertEquals(DataType.Bool, table.column_type(table.column_indexOfColumn("active")));
			assertEquals(201.0, table.getDouble(1, table.column_indexOfColumn("x")), 1e-9);
			assertEquals("R2", table.getString(1, table.column_indexOfColumn("name")));
			assertFalse(table.getBool(1, table.column_indexOfColumn("active")));
			db.executeUpdate("DROP TABLE receivers");
		} finally {
			db.close();
		}
		assertTrue(db.isClosed());
		// Closing the access also closes its connection.
		assertTrue(db.getConnection().isClosed());
	}

	/** A 64-bit integer column is read whole, beyond the 32-bit range. */
	@Test
	void aBigintColumnIsReadAsLong() throws Exception {
		JdbcDatabase2 db = JdbcSupport.createAccess("", false, "cs_test_project");
		try {
			Table_Abstract table = db.queryTable("t", "SELECT CAST(5000000000 AS BIGINT) AS n", 0);
			// 5000000000 is beyond the 32-bit range, so it must come back whole through getLong.
			assertEquals(5000000000L, table.getLong(0, 0));
		} finally {
			db.close();
		}
	}

	@Test
	void badQueriesAndUnknownDriversFail() throws Exception {
		// An unknown driver name gives null, not an exception.
		assertNull(JdbcSupport.createAccess("no such driver", false, "x"));
		JdbcDatabase2 db = JdbcSupport.createAccess("", false, "cs_test_project");
		try {
			// A bad query and a bad update both throw.
			assertThrows(Exception.class, () -> db.queryTable("t", "SELECT * FROM no_such_table", 0));
			assertThrows(Exception.class, () -> db.executeUpdate("NOT SQL"));
		} finally {
			db.close();
		}
	}

	@Test
	void readOnlyAccessCannotWrite() throws Exception {
		new DefaultJdbcAccess("cs_test_project").close();
		JdbcDatabase2 db = new ReadOnlyJdbcAccess("cs_test_project");
		try {
			// The read-only access refuses a CREATE TABLE with an exception.
			assertThrows(Exception.class, () -> db.executeUpdate("CREATE TABLE cs_read_only (id INTEGER)"));
		} finally {
			db.close();
		}
	}
}
