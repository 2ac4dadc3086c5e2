/*
 * Tests ParameterTree's typed values: a tree with one value of each type and a sub-tree is saved
 * to a file and read into a new tree. The get methods are then checked for missing and
 * out-of-range keys.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParameterTreeTest
{
	@Test
	void savedTreeReadsBackWithAllTypesAndSubTrees(@TempDir Path dir) throws Exception
	{
		ParameterTree tree = new ParameterTree();
		tree.string_put("name", "line 7");
		tree.double_put("velocity", 1800.5);
		tree.int_put("count", 12);
		// 5000000000 is beyond int range, so only a real long survives the round trip.
		tree.long_put("traces", 5000000000L);
		tree.bool_put("active", true);
		tree.color_put("color", new Color(10, 20, 30));
		tree.stringList_put("files", new ArrayList<String>(List.of("a.sgy", "b.sgy")));
		// ParameterTree_get gives a sub-tree to put into; the value saved in it is read back
		// below.
		tree.ParameterTree_get("picking").double_put("window", 40.0);
		String path = new File(dir.toFile(), "params.xml").getPath();
		tree.save(path);

		ParameterTree read = new ParameterTree();
		assertTrue(read.read(path));
		assertEquals("line 7", read.string_get("name"));
		assertEquals(1800.5, read.double_get("velocity"));
		assertEquals(12, read.int_get("count"));
		assertEquals(5000000000L, read.long_get("traces"));
		assertTrue(read.bool_get("active"));
		assertEquals(new Color(10, 20, 30), read.color_get("color", Color.black));
		assertEquals(List.of("a.sgy", "b.sgy"), read.stringList_get("files"));
		assertEquals(40.0, read.ParameterTree_get("picking").double_get("window"));
	}

	@Test
	void missingValuesThrowOrTakeAndKeepTheDefault()
	{
		ParameterTree tree = new ParameterTree();
		assertThrows(Exception.class, () -> tree.double_get("absent"));
		assertEquals(3.0, tree.double_get("absent", 3.0));
		// A get with a default stores that default: the key now exists, and a later, different
		// default is ignored.
		assertTrue(tree.double_exists("absent"));
		assertEquals(3.0, tree.double_get("absent", 9.0));
		// out of range values fall back to the default
		tree.double_put("width", 5000.0);
		assertEquals(500.0, tree.double_get_range("width", 500.0, 200.0, 2000.0));
		// read reports a missing file by returning false instead of throwing.
		assertFalse(tree.read("/no/such/file.xml"));
	}
}
