package com.BrasaLin.Action.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;

import org.junit.jupiter.api.Test;

/**
 * The project exporter's export of a station table into a project database (the local PostgreSQL server of the
 * pecos.db.* settings); skipped when no server is reachable.
 */
class ProjectExporterTest {

	@Test
	void stationTableIsExportedIntoTheDatabaseReplacingAnEarlierExport() throws Exception {
		JdbcDatabase2 db = JdbcSupport.createDefaultAccess(false, "/tmp/projects/Cs_Export-Test.db");
		assumeTrue(db != null && db.getConnection() != null, "no PostgreSQL server reachable");
		try {
			Table_Memory shots = new Table_Memory();
			int id = shots.column_append("shot_id", DataType.Int);
			int x = shots.column_append("x", DataType.Double);
			int name = shots.column_append("name", DataType.Text);
			int live = shots.column_append("live", DataType.Bool);
			for (int i = 0; i < 3; i++) {
				int row = shots.row_increment();
				shots.putInt(row, id, 101 + i);
				shots.putDouble(row, x, 12.5 * i);
				shots.putString(row, name, "S" + i);
				shots.putBool(row, live, i != 1);
			}
			db.exportTable(shots, "shot_export");
			db.exportTable(shots, "shot_export");
			Table_Abstract back = db.queryTable("shot_export", "SELECT shot_id, x, name, live FROM shot_export ORDER BY shot_id", 0);
			assertEquals(3, back.row_count(), "a second export replaces the first");
			assertEquals(102, back.getInt(1, 0));
			assertEquals(12.5, back.getDouble(1, 1), 1e-9);
			assertEquals("S1", back.getString(1, 2));
			assertFalse(back.getBool(1, 3));
			db.executeUpdate("DROP TABLE shot_export");
		} finally {
			db.close();
		}
	}
}
