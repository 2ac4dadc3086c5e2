/*
 * Three tests: the geometry conflict tabs build a tree with one node for each conflict and one
 * child for each conflicting column, both from the context's maps and while conflict data is set;
 * the relation tabs run a typed query on a PostgreSQL project database, and the test is skipped
 * when none is reachable. RefractionContext is a singleton, so each test clears what it put into
 * it in finally.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.SoldeBex.Geometry.TableParserConflict;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.GeometryConflictTabs;
import com.BrasaLin.Windows.Refraction.RelationConflictTabs;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The conflict tabs the Open menu shows: the geometry tabs' tree of the import's conflicts and
 * the relation tabs' query on the project database. Their tab titles and texts are hidden strings.
 */
class ConflictTabsTest {

	@Test
	void geometryTabsShowEachConflictWithItsColumns() {
		RefractionContext context = RefractionContext.getInstance();
		TableParserConflict conflict = new TableParserConflict();
		conflict.id = 7;
		// Two conflicting columns, x and y, each with its pair of values, become the conflict's
		// two child nodes.
		conflict.addConflict("x", 100.0, 105.0, 1, 0L);
		conflict.addConflict("y", 200.0, 209.0, 2, 0L);
		// the map shown is chosen by a hidden name: the conflict stands in both
		context.getConflicts().put(conflict, 7);
		context.getMatchedConflicts().put(conflict, 7);
		try {
			GeometryConflictTabs tabs = new GeometryConflictTabs();
			// Tab 1, the conflicts tab, is the one searched for the tree.
			assertEquals(4, tabs.getTabCount(), "tables, conflicts, query and index tabs");
			TreeModel tree = find(tabs.getComponentAt(1), JTree.class).getModel();
			assertEquals(1, tree.getChildCount(tree.getRoot()), "a node a conflict");
			assertEquals(2, tree.getChildCount(tree.getChild(tree.getRoot(), 0)), "a node a conflicting column");
		} finally {
			context.getConflicts().clear();
			context.getMatchedConflicts().clear();
		}
	}

	@Test
	void geometryTabsShowTheConflictsWhileConflictDataIsSet() {
		RefractionContext context = RefractionContext.getInstance();
		TableParserConflict conflict = new TableParserConflict();
		conflict.addConflict("x", 100.0, 105.0, 1, 0L);
		conflict.addConflict("y", 200.0, 209.0, 2, 0L);
		context.getConflicts().put(conflict, 7);
		context.getMatchedConflicts().put(conflict, 7);
		// The conflict data is this one context, and it is reset to null in finally.
		ConflictTabs.setConflictData(new RefractionContext[] { context });
		try {
			TreeModel tree = find(new GeometryConflictTabs().getComponentAt(1), JTree.class).getModel();
			assertEquals(1, tree.getChildCount(tree.getRoot()), "a node a conflict");
			assertEquals(2, tree.getChildCount(tree.getChild(tree.getRoot(), 0)), "a node a conflicting column");
		} finally {
			ConflictTabs.setConflictData(null);
			context.getConflicts().clear();
			context.getMatchedConflicts().clear();
		}
	}

	@Test
	void relationTabsRunTheTypedQueryOnTheProjectDatabase(@TempDir Path project) throws Exception {
		RefractionContext context = RefractionContext.getInstance();
		context.setProjectPath(project.toString());
		JdbcDatabase2 db = null;
		// Opening the database and checking the connection share one try. If the first assumeTrue
		// aborts, or if openDatabase throws, the catch's assumeTrue(false) still ends the test as
		// skipped rather than failed.
		try {
			context.openDatabase("conflict-tabs");
			db = context.getJdbcDatabase();
			assumeTrue(db != null && db.getConnection().isValid(5), "no PostgreSQL server reachable");
		} catch (Exception e) {
			assumeTrue(false, "no PostgreSQL server reachable");
		}
		try {
			// The table is dropped first, so a rerun starts from an empty table.
			db.executeUpdate("DROP TABLE IF EXISTS stations");
			db.executeUpdate("CREATE TABLE stations (id INTEGER, z DOUBLE PRECISION)");
			db.executeUpdate("INSERT INTO stations VALUES (1, 5.0), (2, 7.5), (3, 9.0)");
			// The commit keeps the rows through the rollback below.
			db.getConnection().commit();
			RelationConflictTabs tabs = new RelationConflictTabs();
			db.getConnection().rollback(); // the index tab's hidden column-list SQL failed
			JdbcQueryPanel query = tabs.relationTab;
			// z > 6 matches ids 2 and 3, so the query gives two rows and the second is 3; the
			// status label shows that count, 2.
			query.queryField.setText("SELECT id FROM stations WHERE z > 6 ORDER BY id");
			query.runButton.doClick();
			assertEquals(2, query.resultView.getTable().getRowCount());
			assertEquals("3", String.valueOf(query.resultView.getTable().getValueAt(1, 0)));
			assertEquals("2", query.statusLabel.getText());
		} finally {
			// release frees the context's database whatever the outcome.
			context.release();
		}
	}

	/**
	 * Searches depth first and returns the first component of the given type, this one included,
	 * or null if there is none.
	 */
	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) return found;
			}
		return null;
	}
}
