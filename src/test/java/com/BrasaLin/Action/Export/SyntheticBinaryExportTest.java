/*
 * Tests the private writeTableBinary of SyntheticBinaryExport, reached by reflection, on a
 * three-row numbered table. numberedTable is also used by the mute export test.
 */
package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyntheticBinaryExportTest
{
	/** Three rows numbered 1 to 3 in one column; the column names are hidden strings (empty here), so it serves them all. */
	static Table_Memory numberedTable(String column) throws Exception
	{
		Table_Memory table = new Table_Memory()
		{
			@Override
			public synchronized int column_indexOfColumn(String columnName) throws Exception
			{
				// Any name maps to column 0 once a column exists, and to -1 while the table has
				// none.
				return column_count() > 0 ? 0 : -1;
			}
		};
		table.column_append(column, DataType.Int);
		// row_increment returns the new row, which is filled with 1, 2 and 3 in turn.
		for (int row = 0; row < 3; row++)
			table.putInt(table.row_increment(), 0, row + 1);
		return table;
	}

	@Test
	void everyRowIsWrittenWhileProjectContextsAreSet(@TempDir Path dir) throws Exception
	{
		Table_Memory shots = numberedTable("Shot");
		File file = dir.resolve("shots.bin").toFile();
		Method write = SyntheticBinaryExport.class.getDeclaredMethod("writeTableBinary",
				com.SoldeBex.Data.Table_Abstract.class, File.class);
		write.setAccessible(true);
		try
		{
			TraceTableTextExport.setProjects(new RefractionContext[] { RefractionContext.getInstance() });
			write.invoke(new SyntheticBinaryExport(), shots, file);
			// The file is expected to hold 72 bytes per row, so 3 rows give 216 bytes.
			assertEquals(3 * 72, file.length());
		}
		finally
		{
			TraceTableTextExport.setProjects(null);
		}
	}
}
