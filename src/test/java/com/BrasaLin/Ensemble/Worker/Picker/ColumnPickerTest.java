package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.jupiter.api.Assertions.*;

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
		picker.columnList.setSelectedIndices(new int[] { 0, 2 });
		picker.getParametersFromWidget();
		assertEquals(Arrays.asList("FB", "Elev"), picker.parameters.stringList_get(""));
	}
}
