/*
 * Checks that a point layer built by the widget takes x from the chosen column and y from the
 * chosen value column. The shared RefractionContext's database is swapped for a proxy that returns
 * the two-row points table to any queryTable call. The earlier database is put back afterwards so
 * the shared context is left as it was found.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class JdbcPointLayerWidgetTest {

	@Test
	void theChosenColumnAndValueAreThePointsCoordinates() throws Exception {
		Table_Memory points = new Table_Memory();
		points.column_append("station", DataType.Double);
		points.column_append("elevation", DataType.Double);
		// Two rows: stations 100 and 101 with elevations 5 and 15, so x spans 100 to 101 and the
		// largest y is 15.
		for (int i = 0; i < 2; i++) {
			int row = points.row_increment();
			points.putDouble(row, 0, 100 + i);
			points.putDouble(row, 1, 5 + 10 * i);
		}
		// the table's SQL is a hidden string: the database hands back the points whatever it is asked
		RefractionContext context = RefractionContext.getInstance();
		JdbcDatabase2 database = context.getJdbcDatabase();
		// Every method other than queryTable is answered with null.
		context.setJdbcDatabase((JdbcDatabase2) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { JdbcDatabase2.class }, (p, m, a) -> m.getName().equals("queryTable") ? points : null));
		try {
			JdbcPointLayerWidget widget = new JdbcPointLayerWidget();
			widget.gateCheckBox.setSelected(true);
			widget.optionCheckBox.setSelected(true);
			widget.columnCombo.setStringArray(new ArrayList<String>(List.of("station")));
			widget.valueCombo.setStringArray(new ArrayList<String>(List.of("elevation")));
			PointPaintable paintable = widget.buildPaintable();
			Range_Double x = new Range_Double(), y = new Range_Double();
			paintable.updateXYRange(x, y, 0);
			assertEquals(100.0, x.rangeMin());
			assertEquals(101.0, x.rangeMax());
			assertEquals(15.0, y.rangeMax());
		} finally {
			// Restores the database read before the swap, also when an assertion has failed.
			context.setJdbcDatabase(database);
		}
	}
}
