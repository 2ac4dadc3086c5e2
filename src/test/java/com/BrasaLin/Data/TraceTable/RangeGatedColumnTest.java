/*
 * Tests the gate that writes a fixed value into a trace-table column for rows whose distance lies
 * in its range. It checks which other conditions keep a row inside that range from being written.
 * Each test builds a gate at distance 300, inside 100 to 500, over a proxy table that records the
 * row of each putFloat. It then processes rows under changed settings and compares the recorded
 * rows.
 */
package com.BrasaLin.Data.TraceTable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RangeGatedColumnTest
{
	/** A gate over distances 100 to 500 that writes 7 into column 2 of a trace table recording the rows written. */
	static RangeGatedColumn gate(List<Long> written) throws Exception
	{
		RangeGatedColumn gate = new RangeGatedColumn()
		{
			{
				// The instance initialiser sets the table before the fields below are assigned.
				traceTable = (ITraceTable) Proxy.newProxyInstance(ITraceTable.class.getClassLoader(), new Class<?>[] { ITraceTable.class },
						(proxy, method, args) -> {
							if (method.getName().equals("putFloat")) written.add((Long) args[0]);
							return null;
						});
			}
		};
		gate.columnIndex = 2;
		gate.outputValue = 7f;
		gate.enabled = true;
		gate.rangeMin = 100;
		gate.rangeMax = 500;
		gate.distance = 300;
		return gate;
	}

	@Test
	void rowsInsideTheRangeAreWrittenOnlyWhenTheOtherFiltersPassThem() throws Exception
	{
		List<Long> written = new ArrayList<Long>();
		RangeGatedColumn gate = gate(written);
		gate.row = 1;
		// Row 1, with no other filter set, is written.
		gate.processRow();
		gate.filterMid = true;
		gate.row = 2;
		// filterMid alone keeps row 2 from being written.
		gate.processRow();
		gate.filterMid = false;
		gate.hasLimit = true;
		gate.delayIndex = 1;
		gate.row = 3;
		// filterMid is off again, but a limit with delay index 1 also keeps row 3 out, so only row
		// 1 is recorded.
		gate.processRow();
		assertEquals(List.of(1L), written);
	}

	@Test
	void everyBindingExcludesTheRowsOutsideItsRange() throws Throwable
	{
		TraceTableScannerTest.underEachVerboseSetting(() -> {
			List<Long> written = new ArrayList<Long>();
			RangeGatedColumn gate = gate(written);
			TraceTableScanner.RangeBinding first = TraceTableScannerTest.binding("Trace", "Offset");
			TraceTableScanner.RangeBinding second = TraceTableScannerTest.binding("Shot", "Elevation");
			gate.bindings.add(first);
			gate.bindings.add(second);
			first.inRange = second.inRange = true;
			gate.row = 1;
			gate.processRow();
			// With the second binding out of range, row 2 is not written even though the first
			// binding still passes it.
			second.inRange = false;
			gate.row = 2;
			gate.processRow();
			assertEquals(List.of(1L), written);
		});
	}
}
