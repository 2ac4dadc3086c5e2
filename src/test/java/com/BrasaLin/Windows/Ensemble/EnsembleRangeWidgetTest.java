/*
 * Tests EnsembleRangeWidget.filterTraces on five traces with offsets 50 to 250, one of them
 * already disabled. The widget reads its table, column, limits and on-switch from a ParameterTree
 * by the key names passed to it. Changing the tree between calls therefore changes the next
 * filter.
 */
package com.BrasaLin.Windows.Ensemble;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.jupiter.api.Test;

class EnsembleRangeWidgetTest
{
	/**
	 * Snapshots each trace's enabled flag, in trace order.
	 */
	static boolean[] enabled(Ensemble ensemble)
	{
		boolean[] flags = new boolean[ensemble.traceCount()];
		for (int i = 0; i < flags.length; i++)
			flags[i] = ensemble.trace(i).enabled;
		return flags;
	}

	@Test
	void filterDisablesTracesOutsideTheRangeOnlyWhenEnabled() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		// addEntry returns the header slot the offsets are written to.
		int index = ensemble.dictionary().addEntry("Traces", "Offset", DataType.Int);
		int[] offsets = { 50, 100, 150, 200, 250 };
		for (int offset : offsets)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(index, offset);
		}
		// Trace 2, offset 150, is off before any filtering, although 150 is inside the range.
		ensemble.trace(2).enabled = false;

		ParameterTree parameters = new ParameterTree();
		parameters.string_put("table", "Traces");
		parameters.string_put("column", "Offset");
		parameters.int_put("min", 100);
		parameters.int_put("max", 200);
		// The string arguments are the parameter keys the widget reads; "enabled" is not set in
		// the tree yet.
		EnsembleRangeWidget widget = new EnsembleRangeWidget("range", 0, parameters, null, "column", "table", "", "", "intMode", "min", "max", "enabled");

		// With the "enabled" key unset, filtering leaves every flag as it was.
		widget.filterTraces(ensemble);
		assertArrayEquals(new boolean[] { true, true, false, true, true }, enabled(ensemble));

		parameters.bool_put("enabled", true);
		// Range 100 to 200: offsets 50 and 250 go off, while 100, 150 and 200 are inside.
		widget.filterTraces(ensemble);
		// the range is inclusive, and a trace already off stays off
		assertArrayEquals(new boolean[] { false, true, false, true, false }, enabled(ensemble));
	}
}
