/*
 * Tests four picking widgets, each built without a window: the pick table pane, the selection
 * widget's header range, the image export widget's enable rule and the grouping widget's header
 * choice. Each test builds its own Ensemble holding the pick or header data that widget reads,
 * sets the widget's fields directly, and then checks the count or state that follows.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class PickingWidgetsTest
{
	/** The pick table lists the picks of the ensemble shown; checking one makes it a required (drawn) pick and the pane tells its listeners. */
	@Test
	void checkingAPickInTheTableMakesItRequired() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		// A single pick type, FirstBreak, so the table should show exactly one row.
		ensemble.pickPlotData().add("FirstBreak", Color.RED, 9, Java2D_PointSymbol.X);
		PickingTablePane pane = new PickingTablePane();
		boolean[] told = { false };
		// The flag records whether the pane notified its listeners.
		GenericObjectListener.Listener listener = (sender, value) -> told[0] = true;
		pane.getListener().addListener(listener);
		pane.setEnsemble(ensemble);
		assertEquals(1, pane.table.getRowCount());

		// Setting column 1 stands in for ticking the checkbox; the change is expected to reach the
		// ensemble's pick data.
		pane.table.setValueAt(Boolean.TRUE, 0, 1);
		assertTrue(ensemble.pickPlotData().isPickRequired("FirstBreak"));
		assertTrue(told[0]);
	}

	/** In range mode the traces to pick are those whose chosen header lies between the minimum and maximum. */
	@Test
	void rangeModeCountsTheTracesInsideTheHeaderRange() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		// addEntry returns the header index that is then used to write each trace's Offset.
		int offset = ensemble.dictionary().addEntry("GEOMETRY", "Offset", DataType.Double);
		for (double value : new double[] { 100.0, 500.0, 900.0 })
			ensemble.addTrace().header().putDouble(offset, value);
		PickSelectionWidget widget = new PickSelectionWidget("Traces");
		widget.setDictionary(ensemble.dictionary());
		widget.rangeRadio.setSelected(true);
		// The range 200 to 1000 takes in offsets 500 and 900 but not 100, giving 2.
		widget.minField.setText("200");
		widget.maxField.setText("1000");
		assertEquals(2, widget.countMatchingTraces(ensemble));
	}

	/** Images are exported only when picking shots without grouping them. */
	@Test
	void exportIsOfferedOnlyForUngroupedShots() throws Exception
	{
		ImageExportWidget widget = new ImageExportWidget();
		// Both collaborators are assigned directly instead of through a surrounding panel.
		widget.pickState = new PickPlaneComboBox(null);
		widget.shotSource = new EnsembleGroupingWidget();
		widget.shotSource.selectNoGrouping();
		widget.pickState.setPlane(PickPlaneEnum.Shot, false);
		widget.updateStatus();
		assertTrue(widget.exportButton.isEnabled());

		// The second enum constant is a plane other than Shot, and the test expects it to disable
		// export.
		widget.pickState.setPlane(PickPlaneEnum.values()[1], false);
		widget.updateStatus();
		assertFalse(widget.exportButton.isEnabled());
	}

	/** Grouping by header, choosing another header column regroups the traces by that column. */
	@Test
	void choosingAnotherHeaderColumnRegroupsTheTraces() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		int shot = ensemble.dictionary().addEntry("SHOT", "Shot", DataType.Int);
		int channel = ensemble.dictionary().addEntry("SHOT", "Channel", DataType.Int);
		for (int trace = 0; trace < 4; trace++)
		{
			// trace / 2 gives shots 1, 1, 2, 2, while the channels run 0 to 3.
			ensemble.addTrace().header().putInt(shot, 1 + trace / 2);
			ensemble.trace(trace).header().putInt(channel, trace);
		}
		EnsembleGroupingWidget widget = new EnsembleGroupingWidget();
		widget.setEnsemble(ensemble);
		// Before a column is chosen, the test expects four groups, one for each trace.
		assertEquals(4, widget.getGroupManager().groups.size());

		JComboBox<?> columns = null;
		// The column combo is found by scanning the header selector's children; if there are
		// several, the last JComboBox wins.
		for (Component component : widget.headerSelector.getComponents())
			if (component instanceof JComboBox) columns = (JComboBox<?>) component;
		// Grouping by Shot joins the values 1 and 2 into two groups.
		columns.setSelectedItem("Shot");
		assertEquals(2, widget.getGroupManager().groups.size());
	}
}
