/*
 * Runs the delay-time worker over two traces against a project held in the RefractionContext
 * singleton. The project has shot and receiver tables with one constant delay time at three
 * stations, and a single delay layer. The trace inside the layer's offset window must come out
 * shifted, and the trace outside it must be left unshifted.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The delay-time worker shifts each trace by the delay-time statics of the project's delay layers. */
class EnsembleWorkersDelayTimeTest
{
	/**
	 * Builds three stations at X = 0, 3000 and 6000 on Y = 0, each holding the same value in its
	 * DT0 column.
	 */
	static Table_Memory stations(double delay) throws Exception
	{
		Table_Memory table = new Table_Memory();
		int x = table.column_append("X", DataType.Double), y = table.column_append("Y", DataType.Double);
		int dt = table.column_append("DT0", DataType.Double);
		for (int row = 0; row < 3; row++)
		{
			// Adds the row before its cells are written, so that row index row exists for the puts
			// below.
			table.row_increment();
			table.putDouble(row, x, 3000.0 * row);
			table.putDouble(row, y, 0.0);
			table.putDouble(row, dt, delay);
		}
		return table;
	}

	/**
	 * The context is one instance for every test, so the tables, the project and the path are
	 * reset after each test to keep later tests from seeing this project.
	 */
	@AfterEach
	void closeProject() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setShotTable(null, "");
		context.setReceiverTable(null, "");
		context.clearProject();
		context.setProjectPath("");
	}

	@Test
	void tracesInALayerWindowAreShiftedByTheirDelayTimesAndOffsetTerm(@TempDir Path project) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setProjectPath(project.toString());
		context.clearProject();
		context.setShotTable(stations(0.01), "");
		context.setReceiverTable(stations(0.01), "");
		// One layer whose offset window, 0 to 5000 m, holds the first trace's 1000 m but not the
		// second's 6000 m, and whose velocity is 2000 m/s.
		context.getDelayProject().getDelayTimes().addLayer(0.0, 5000.0, 2000.0);

		Ensemble e = new Ensemble();
		String g = Tools_Ensemble.GEOMETRY_TABLE;
		int sx = e.dictionary().addEntry(g, "SourceX", DataType.Double), sy = e.dictionary().addEntry(g, "SourceY", DataType.Double);
		int rx = e.dictionary().addEntry(g, "GroupX", DataType.Double), ry = e.dictionary().addEntry(g, "GroupY", DataType.Double);
		for (double receiverX : new double[] { 1000.0, 6000.0 })
		{
			EnsembleTrace trace = e.addTrace();
			trace.data().insertArray(new float[] { 0f, 1f, 0f }, 3);
			trace.data().setSampleInterval(1.0f);
			trace.header().putDouble(sx, 0.0);
			trace.header().putDouble(sy, 0.0);
			trace.header().putDouble(rx, receiverX);
			trace.header().putDouble(ry, 0.0);
		}

		// 0.01 s at each station plus 1000 / 2000 = 0.5 s makes 0.52 s, which is 520 samples at 1
		// ms, expected as a first-sample shift of -520.
		Ensemble out = EnsembleWorkersTest.run(e, new DelayTimeWorker());
		// 10 ms at the source and at the receiver plus 1000 m at 2000 m/s
		assertEquals(-520.0f, out.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3f);
		// 6000 m lies outside the layer's offset window: no static
		assertEquals(0.0f, out.trace(1).data().getFirstSampleCoord_WithShifts(), 1e-6f);
	}
}
