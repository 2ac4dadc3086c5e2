/*
 * Tests the JDBC windows against one project database that all tests share. It is opened once
 * through the RefractionContext singleton and filled with a three-column points table of two
 * committed rows. Each test starts with a rollback, so an earlier failed statement cannot leave
 * the connection in an aborted transaction. Tests that cannot reach a server are skipped by
 * assumptions. The helpers count server-side columns, build empty Double-typed tables for the shot
 * and receiver settings, and list combo items as strings.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.GeometryKind;
import com.BrasaLin.Refraction.RefractionContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The database windows against the PostgreSQL server of the pecos.db.* settings, through the
 * project database the refraction context opens. Skipped when no server is reachable.
 * Their layouts and most of their SQL are hidden strings, empty here: the tests drive the
 * windows' own methods past those.
 */
class DatabaseWindowsTest {

	static JdbcDatabase2 db;

	@BeforeAll
	static void openProjectDatabase() throws Exception {
		RefractionContext context = RefractionContext.getInstance();
		context.setProjectPath("/tmp/projects");
		try {
			context.openDatabase("dbui-windows");
			db = context.getJdbcDatabase();
			// A failed assumption in @BeforeAll skips every test in the class.
			assumeTrue(db != null && db.getConnection().isValid(5), "no PostgreSQL server reachable");
		} catch (Exception e) {
			assumeTrue(false, "no PostgreSQL server reachable");
		}
		// The table is rebuilt on each run, so the tests always see ids 1 and 2 with their
		// starting coordinates.
		db.executeUpdate("DROP TABLE IF EXISTS points");
		db.executeUpdate("CREATE TABLE points (id INTEGER, x DOUBLE PRECISION, y DOUBLE PRECISION)");
		db.executeUpdate("INSERT INTO points VALUES (1, 10.0, 20.0), (2, 30.0, 40.0)");
		// Committed, so the per-test rollbacks keep these rows.
		db.getConnection().commit();
	}

	/** A failed statement (the hidden SQL is empty here) aborts the transaction: start each test afresh. */
	@BeforeEach
	void freshTransaction() throws Exception {
		db.getConnection().rollback();
	}

	@AfterAll
	static void close() {
		// Only releases the context when a database was opened.
		if (db != null) RefractionContext.getInstance().release();
	}

	@Test
	@Timeout(60)
	void connectionDialogRunsTheCommandOnTheDatabase() throws Exception {
		ConnectionDialog dialog = new ConnectionDialog("sql", null, "sql", db);
		dialog.commandField.setText("UPDATE points SET x = 99 WHERE id = 2");
		// Runs the text of the command field on the database.
		dialog.runCommand();
		// The update is committed and so persists for later tests: id 2 keeps x = 99 but still has
		// y = 40.
		db.getConnection().commit();
		// queryTable's result holds the single x value at row 0, column 0.
		assertEquals(99.0, db.queryTable("points", "SELECT x FROM points WHERE id = 2", 0).getDouble(0, 0));
		dialog.dispose();
	}

	@Test
	void columnAddDialogRefusesNameWithNothingLeftAfterSanitizing() throws Exception {
		ColumnAddDialog dialog = new ColumnAddDialog("points", null, "add", db, null, null);
		// Every character is a space or a sign, so nothing is left once the name is sanitized.
		dialog.nameField.setText(" ?!-");
		// The dialog refuses to add the column and clears the name field.
		assertFalse(dialog.append_column());
		assertEquals("", dialog.nameField.getText());
		// The points table still has only id, x and y.
		assertEquals(3, columnCount("points"), "no column was added");
		dialog.dispose();
	}

	@Test
	void conflictTabsRelationTabRunsQueriesAndReportsFailures() throws Exception {
		ConflictTabs tabs = new ConflictTabs(db, "points", GeometryKind.Geometry);
		db.getConnection().rollback(); // the index tab's hidden column-list SQL failed
		JdbcQueryPanel query = tabs.relationTab;
		// y > 25 matches only id 2 (y = 40), even after the x update above.
		assertTrue(query.runQuery("SELECT id FROM points WHERE y > 25"));
		assertEquals(1, query.resultView.getTable().getRowCount());
		// runQuery returns false for a query that fails.
		assertFalse(query.runQuery("SELECT nothing FROM nowhere"), "a failing query is reported, not thrown");
	}

	@Test
	void nearestValueDialogOffersTheColumnsShotsAndReceiversShare() throws Exception {
		RefractionContext context = RefractionContext.getInstance();
		// The shots table has a charge column that the receivers table lacks.
		context.setShotTable(table("shots", "station", "x", "y", "elevation", "charge"), "station");
		context.setReceiverTable(table("receivers", "station", "x", "y", "elevation"), "station");
		NearestValueDialog dialog = new NearestValueDialog("points");
		dialog.loadComboValues();
		// Only the columns both tables have are offered, in the shots table's order.
		assertEquals(Arrays.asList("station", "x", "y", "elevation"), items(dialog.columnCombo));
		dialog.dispose();
	}

	@Test
	void mergeDialogOffersTheColumnsOfTheCheckedStationTables() throws Exception {
		RefractionContext context = RefractionContext.getInstance();
		context.setShotTable(table("shots", "station", "x", "charge"), "station");
		context.setReceiverTable(table("receivers", "station", "x", "gain"), "station");
		JdbcMergeDialog dialog = new JdbcMergeDialog("points");
		// With both boxes checked, the first combo lists only the columns the two tables share.
		dialog.updateFirstColumns();
		assertEquals(Arrays.asList("station", "x"), items(dialog.firstColumnCombo), "both: the columns both tables have");
		dialog.secondOptionCheckBox.setSelected(false);
		dialog.updateFirstColumns();
		// With only the first box checked, all of the shots table's columns are offered.
		assertEquals(Arrays.asList("station", "x", "charge"), items(dialog.firstColumnCombo));
		dialog.firstOptionCheckBox.setSelected(false);
		dialog.secondOptionCheckBox.setSelected(true);
		dialog.updateSecondColumns();
		// With only the second box checked, the second combo lists the receivers table's columns.
		assertEquals(Arrays.asList("station", "x", "gain"), items(dialog.secondColumnCombo));
		dialog.secondOptionCheckBox.setSelected(false);
		dialog.updateFirstColumns();
		// With no box checked, no columns are offered and apply is disabled.
		assertEquals(0, dialog.firstColumnCombo.getItemCount());
		assertFalse(dialog.applyButton.isEnabled(), "nothing to merge without a table checked");
		dialog.dispose();
	}

	/**
	 * Counts the table's columns through information_schema; a table of the same name in another
	 * schema would be counted as well.
	 */
	static int columnCount(String table) throws Exception {
		try (PreparedStatement s = db.getConnection().prepareStatement(
				"SELECT count(*) FROM information_schema.columns WHERE table_name = ?")) {
			s.setString(1, table);
			try (ResultSet r = s.executeQuery()) {
				r.next();
				return r.getInt(1);
			}
		}
	}

	/**
	 * An empty in-memory table whose columns are all Double; only the column names matter to the
	 * dialogs.
	 */
	static Table_Memory table(String name, String... columns) throws Exception {
		Table_Memory t = new Table_Memory();
		t.setName(name);
		for (String c : columns) t.column_append(c, DataType.Double);
		return t;
	}

	static List<String> items(JComboBox<?> combo) {
		List<String> names = new ArrayList<String>();
		// String.valueOf turns each item, null included, into its text for comparison.
		for (int i = 0; i < combo.getItemCount(); i++) names.add(String.valueOf(combo.getItemAt(i)));
		return names;
	}
}
