/*
 * Checks the picker editors through their widgets. A list selection must end up in the string-list
 * parameter. After a run, the column combos must list every column of the trace table in
 * RefractionContext, which the test sets to proxies. The context and the PickerWorker5 status are
 * static, so both are saved first and restored in finally.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.PeakType;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The parameter keys are hidden strings, empty here. */
class ColumnPickerTest
{
	@Test
	void listSelectionIsStoredInTheParameters() throws Exception
	{
		ColumnPicker picker = new ColumnPicker();
		picker.editorWidget();
		picker.columnList.setListData(new String[] { "FB", "Offset", "Elev" });
		picker.columnCombo.addItem("FB");
		// Selecting indices 0 and 2 should store FB and Elev in that order once
		// getParametersFromWidget runs.
		picker.columnList.setSelectedIndices(new int[] { 0, 2 });
		picker.getParametersFromWidget();
		assertEquals(Arrays.asList("FB", "Elev"), picker.parameters.stringList_get(""));
	}

	@Test
	void editorsOfferEveryChoiceAfterAPickerRun() throws Exception
	{
		ArrayList<String> names = new ArrayList<String>(Arrays.asList("FB", "Offset", "Elev"));
		// A proxy trace table answers columns with the three names and null for any other method.
		ITraceTable table = (ITraceTable) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ITraceTable.class }, (proxy, method, args) -> method.getName().equals("columns") ? names : null);
		// The wrapper proxy hands out that table from traceTable and returns null for any other
		// call.
		ITraceTable_Wrapper wrapper = (ITraceTable_Wrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ITraceTable_Wrapper.class }, (proxy, method, args) -> method.getName().equals("traceTable") ? table : null);
		RefractionContext context = RefractionContext.getInstance();
		ITraceTable_Wrapper previous = context.getTraceTableWrapper();
		String status = PickerWorker5.getStatus();
		context.setTraceTableWrapper(wrapper);
		PickerWorker5.setStatus("");
		try
		{
			ColumnPicker picker = new ColumnPicker();
			picker.editorWidget();
			// All three column names appear in the combos of both pickers.
			assertEquals(3, picker.columnCombo.getItemCount());
			PickerWorker3 thresholdPicker = new PickerWorker3();
			thresholdPicker.editorWidget();
			assertEquals(3, thresholdPicker.columnCombo.getItemCount());
			// The step combo has 10 choices, independent of the columns.
			assertEquals(10, thresholdPicker.stepCombo.getItemCount());
			RefractionPicker eventPicker = new RefractionPicker();
			eventPicker.editorWidget();
			// The event chooser starts on the Peak event type.
			assertEquals(PeakType.Peak.name(), eventPicker.eventChooser.getSelectedItem());
		}
		finally
		{
			context.setTraceTableWrapper(previous);
			PickerWorker5.setStatus(status);
		}
	}
}
