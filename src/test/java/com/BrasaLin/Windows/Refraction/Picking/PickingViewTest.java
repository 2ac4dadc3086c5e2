/*
 * Tests the picking view in two ways. First, that the main menu's view item registers one with the
 * component manager. Second, that selecting a shot loads its traces into the shared selected
 * ensemble and that dropping a dragged shot writes its coordinates. The second test swaps the
 * RefractionContext's shot table and trace table wrapper for small in-memory ones. It keeps the
 * old values and restores them in finally, since the context is a singleton shared with other
 * tests.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.BrasaLin.Application.ComponentManager;
import com.BrasaLin.Application.Main;
import com.BrasaLin.Application.MainTest;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PickingViewTest
{
	@Test
	void theViewItemShowsThePickingView() throws Exception
	{
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start());
		try
		{
			PickingMenu menu = MainTest.menuOf(frame[0], PickingMenu.class);
			assertNotNull(menu);
			SwingUtilities.invokeAndWait(() -> menu.itemView.doClick());
			PickingView view = null;
			// The view is looked up among the components the manager holds, so the check passes
			// only if the click registered it there.
			for (Component c : ((ComponentManager) SharedApplicationData.singleton().getComponentManager()).getComponents())
				if (c instanceof PickingView) view = (PickingView) c;
			assertNotNull(view);
			assertNotNull(view.getPickingPanel());
		}
		finally
		{
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	/** A shot picked on the map is loaded and shown; dragged in the move mode, the shot is moved where it is dropped. */
	@Test
	void aSelectedShotIsLoadedAndADraggedShotMoved(@TempDir Path dir) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		Table_Abstract previousShots = context.shotTable();
		ITraceTable_Wrapper previousTraces = context.getTraceTableWrapper();
		Ensemble previousSelected = context.getSelectedEnsemble();
		Table_Memory rows = new Table_Memory();
		rows.column_append("Shot", DataType.Int);
		rows.column_append("Index", DataType.Long);
		// Six trace rows, three per shot: row / 3 gives shot 1 for rows 0 to 2 and shot 2 for rows
		// 3 to 5, and Index holds the row number.
		for (int row = 0; row < 6; row++)
		{
			rows.row_increment();
			rows.putInt(row, 0, 1 + row / 3);
			rows.putLong(row, 1, row);
		}
		// The huge trace table lives in the temporary folder, so its files go with it, and
		// appendTable then copies the six rows in.
		TraceTable_Huge traces = new TraceTable_Huge(dir.toString(), "Trace", rows, 0);
		traces.appendTable(rows);
		Table_Memory shots = new Table_Memory();
		shots.column_append("Shot", DataType.Int);
		shots.column_append("X", DataType.Double);
		shots.column_append("Y", DataType.Double);
		// Shots 1 and 2 take rows 0 and 1, with X and Y left at 0.0 until a drop sets them.
		for (int shot = 1; shot <= 2; shot++)
			shots.putInt(shots.row_increment(), 0, shot);
		try
		{
			context.setShotTable(shots, "Shot");
			// the wrapper's own table name is a hidden string: this one hands on the trace table's column query
			context.setTraceTableWrapper((ITraceTable_Wrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ITraceTable_Wrapper.class }, (proxy, method, args) -> {
						// The proxy forwards only the four-argument populateEnsemble to the huge
						// table and answers traceTable with it. Every other wrapper method returns
						// null.
						if (method.getName().equals("populateEnsemble") && args.length == 4)
							traces.populateEnsemble((Ensemble) args[0], (String) args[1], (Integer) args[2], (Integer) args[3]);
						return method.getName().equals("traceTable") ? traces : null;
					}));
			PickingView view = new PickingView();
			// Shot 2 owns rows 3 to 5, so its ensemble holds 3 traces, and that same object must
			// become both the context's selection and the pick overlay's ensemble.
			view.shotSelected(2);
			assertEquals(3, view.getEnsemble().traceCount());
			assertSame(view.getEnsemble(), context.getSelectedEnsemble());
			assertSame(view.getEnsemble(), view.getPickingPanel().pickOverlay.ensemble);

			// The drop goes to the selected shot's row: shot 2 is row 1, so its X and Y become 500
			// and 600 while shot 1's row keeps 0.0.
			view.shotPickEnded(500.0, 600.0);
			assertEquals(500.0, shots.getDouble(1, 1));
			assertEquals(600.0, shots.getDouble(1, 2));
			assertEquals(0.0, shots.getDouble(0, 1));
		}
		finally
		{
			// The earlier shot table, wrapper and selected ensemble go back into the shared
			// context whether or not the assertions passed.
			context.setShotTable(previousShots, "");
			context.setTraceTableWrapper(previousTraces);
			context.ensembleLoaded(previousSelected);
		}
	}
}
