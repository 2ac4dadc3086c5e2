/*
 * Checks that the masker writes over the current row, 4, when it is told to invalidate always and
 * given a neighbourhood of 0. The proxy table's pick column holds 100 in every row.
 */
package com.BrasaLin.Data.TraceTable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ValueMaskerTest
{
	@Test
	void aValueWithoutNeighboursIsInvalidatedWhenAskedAlways() throws Throwable
	{
		TraceTableScannerTest.underEachVerboseSetting(() -> {
			List<Long> written = new ArrayList<Long>();
			ValueMasker mask = new ValueMasker(DerivedColumnTest.picks(written), "Pick");
			// Both proxies record into the same list, so a write through either one shows up.
			mask.traceTable = DerivedColumnTest.picks(written);
			mask.neighborhood = new ValueNeighborhood(0);
			mask.invalidateAlways = true;
			mask.row = 4;
			mask.processRow();
			assertEquals(List.of(4L), written);
		});
	}
}
