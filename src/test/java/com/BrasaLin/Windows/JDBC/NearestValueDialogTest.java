/*
 * Checks that the nearest-value dialog writes into each row of a point table the value of the
 * station closest to that row's x and y. The rows come from a proxy database, and the shot and
 * receiver tables each hold one station. Conflict data is set on ConflictTabs for the call and
 * cleared afterwards. point builds a one-station table whose column lookup gives index 0 for any
 * name.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class NearestValueDialogTest {

	@Test
	void everyRowTakesItsNearestValueWhileConflictDataIsSet() throws Exception {
		Table_Memory rows = new Table_Memory();
		for (String c : new String[] { "x", "y", "t" }) rows.column_append(c, DataType.Double);
		// Row (1, 1) lies about 1.41 from the shot at (2, 2) and 9.9 from the receiver at (8, 8),
		// so it takes 2; row (9, 9) takes 8 by the same distances reversed.
		for (double xy : new double[] { 1, 9 }) {
			int row = rows.row_increment();
			rows.putDouble(row, 0, xy);
			rows.putDouble(row, 1, xy);
		}
		// the table's SQL is a hidden string: the database hands back the rows whatever it is asked
		RefractionContext context = new RefractionContext();
		context.setJdbcDatabase((JdbcDatabase2) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { JdbcDatabase2.class }, (p, m, a) -> m.getName().equals("queryTable") ? rows : null));
		context.setShotTable(point(2), "v");
		context.setReceiverTable(point(8), "v");
		NearestValueDialog dialog = new NearestValueDialog("points");
		dialog.dataSource = context;
		dialog.columnCombo.setStringArray(new ArrayList<String>(List.of("v")));
		dialog.targetColumnCombo.setStringArray(new ArrayList<String>(List.of("t")));
		dialog.xColumnCombo.setStringArray(new ArrayList<String>(List.of("x")));
		dialog.yColumnCombo.setStringArray(new ArrayList<String>(List.of("y")));
		ConflictTabs.setConflictData(new RefractionContext[] { context });
		try {
			assertTrue(dialog.assignNearestValues());
			assertEquals(2.0, rows.getDouble(0, 2), "the shot at (2, 2)");
			assertEquals(8.0, rows.getDouble(1, 2), "the receiver at (8, 8)");
		} finally {
			ConflictTabs.setConflictData(null);
			dialog.dispose();
		}
	}

	/** A station at (v, v) of value v: its column names are hidden strings, one column serves them all. */
	public static Table_Memory point(double v) throws Exception {
		Table_Memory t = new Table_Memory() {
			@Override
			public synchronized int column_indexOfColumn(String columnName) throws Exception {
				// Any name maps to column 0 once the table has a column, and to -1 while it has
				// none.
				return column_count() > 0 ? 0 : -1;
			}
		};
		t.column_append("v", DataType.Double);
		t.putDouble(t.row_increment(), 0, v);
		return t;
	}
}
