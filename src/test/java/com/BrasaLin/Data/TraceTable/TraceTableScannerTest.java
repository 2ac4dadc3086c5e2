/*
 * Holds two scanner helpers used across this package: a binding builder and a runner that repeats
 * a check under both verbose settings. It also tests that findBinding returns the very binding
 * added for a kind and column, whether that binding is first or second in the list.
 */
package com.BrasaLin.Data.TraceTable;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class TraceTableScannerTest
{
	static TraceTableScanner.RangeBinding binding(String kind, String column)
	{
		TraceTableScanner.RangeBinding binding = new TraceTableScanner.RangeBinding();
		binding.kind = kind;
		binding.column = column;
		return binding;
	}

	/** Runs the check with the scanner's verbose setting off, then on, and restores the setting. */
	static void underEachVerboseSetting(Executable check) throws Throwable
	{
		boolean verbose = TraceTableScanner.isVerbose();
		try
		{
			for (boolean setting : new boolean[] { false, true })
			{
				TraceTableScanner.setVerbose(setting);
				// A failing check ends the loop, and the finally block still restores the saved
				// setting.
				check.execute();
			}
		}
		finally
		{
			TraceTableScanner.setVerbose(verbose);
		}
	}

	@Test
	void aBindingIsFoundWhereverItIsInTheList() throws Throwable
	{
		underEachVerboseSetting(() -> {
			TraceTableScanner scanner = new TraceTableScanner()
			{
				// Both are empty, since only the binding list is under test.
				@Override public void processRow() {}
				@Override public void onComplete() {}
			};
			TraceTableScanner.RangeBinding offset = binding("Trace", "Offset");
			TraceTableScanner.RangeBinding elevation = binding("Shot", "Elevation");
			scanner.bindings.add(offset);
			scanner.bindings.add(elevation);
			assertSame(offset, scanner.findBinding("Trace", "Offset"));
			// assertSame checks identity, so a different binding with equal fields would fail.
			assertSame(elevation, scanner.findBinding("Shot", "Elevation"));
		});
	}
}
