package com.BrasaLin.Data.TraceTable;

import com.BrasaLin.Refraction.RefractionContext;

import org.junit.jupiter.api.Test;

class WeightedColumnTest
{
	@Test
	void appendingFillsEveryShotAndReceiverRowInANewColumn() throws Exception
	{
		boolean verbose = TraceTableScanner.isVerbose();
		try
		{
			for (boolean setting : new boolean[] { false, true })
			{
				TraceTableScanner.setVerbose(setting);
				WeightedColumn column = new WeightedColumn(DerivedColumnTest.traces(), "Pick", "Delay", 100.0, 10.0, new DerivedColumnTest.PlaneGrid());
				column.session = new RefractionContext();
				column.shotTable = DerivedColumnTest.stations();
				column.receiverTable = DerivedColumnTest.stations();
				column.sourceXColumn = column.recXColumn = 1;
				column.sourceYColumn = column.recYColumn = 2;
				column.appendComputedColumn();
				DerivedColumnTest.assertFilled(column.shotTable);
				DerivedColumnTest.assertFilled(column.receiverTable);
			}
		}
		finally
		{
			TraceTableScanner.setVerbose(verbose);
		}
	}
}
