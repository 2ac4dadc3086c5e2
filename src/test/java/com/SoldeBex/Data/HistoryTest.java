/*
 * Saves two entries through one History and reads them with a second History on the same file. It
 * checks that fillDefaultListModel gives both in the order they were added.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HistoryTest
{
	@Test
	void savedEntriesAreReadBackInOrder(@TempDir Path dir)
	{
		String path = new File(dir.toFile(), "history.txt").getPath();
		History history = new History(path);
		history.add("picks imported");
		history.add("statics computed");
		history.save();

		DefaultListModel<String> model = new DefaultListModel<String>();
		new History(path).fillDefaultListModel(model);
		assertEquals(2, model.size());
		assertEquals("statics computed", model.get(1));
	}
}
