/*
 * Opens one of two database folders of a temporary project through the RefractionContext
 * singleton, then uses DatabaseChooserDialog to pick each folder in turn. Picking the open one
 * keeps its connection; picking the other replaces the database and its travel-time model. The
 * test is skipped when the first connection is missing or not valid within five seconds, and the
 * context is released in finally.
 */
package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database chooser against the PostgreSQL server of the pecos.db.* settings. Its layout positions
 * are hidden strings (empty here), so it is never shown: the test drives its list and select button.
 * Its copy job stops at the database's hidden CREATE TABLE text.
 */
class DatabaseChooserDialogTest {

	@Test
	void selectingAnotherDatabaseOfTheProjectOpensIt(@TempDir Path project) throws Exception {
		new File(project.toFile(), "chooser_a").mkdir();
		new File(project.toFile(), "chooser_b").mkdir();
		RefractionContext context = RefractionContext.getInstance();
		context.setProjectPath(project.toString());
		try {
			context.openDatabase("chooser_a");
			JdbcDatabase2 first = context.getJdbcDatabase();
			assumeTrue(first != null && first.getConnection().isValid(5), "no PostgreSQL server reachable");
			Object firstModel = context.getTravelTimeModel();
			DatabaseChooserDialog dialog = new DatabaseChooserDialog();
			// The two folders made above are the list's only entries, and index 0 is the already
			// open chooser_a.
			assertEquals(2, dialog.subdirectoryList.getModel().getSize());
			dialog.subdirectoryList.setSelectedIndex(0);
			dialog.selectButton.doClick();
			assertSame(first, context.getJdbcDatabase(), "the open database is kept");
			dialog.subdirectoryList.setSelectedIndex(1);
			dialog.selectButton.doClick();
			assertEquals("chooser_b", context.currentDatabaseName());
			assertEquals("chooser_b", context.getJdbcDatabase().getName());
			assertEquals(true, first.isClosed());
			assertNotSame(firstModel, context.getTravelTimeModel(), "the first database's moveout model is not kept");
			dialog.dispose();
		} finally {
			context.release();
		}
	}
}
