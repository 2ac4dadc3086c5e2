/*
 * Loads a three-field ASCII format into the editor with test mode off, types 7 into the third
 * row's number field and saves. The format's third field must then hold 7, so the last field is
 * written back as well as the first.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsciiFieldEditorTest
{
	@Test
	void everyFieldIsShownAndSavedOutsideTestMode(@TempDir Path home) throws Throwable
	{
		// The home path points at the temporary folder, so any settings written go there.
		SharedApplicationData.singleton().setHomePath(home.toString());
		AsciiFormat format = new AsciiFormat();
		format.addRow();
		format.addRow();
		format.addRow();
		GeometryPanelTest.outsideTestMode(() -> {
			AsciiFieldEditor editor = new AsciiFieldEditor(new GeometryIndex("north"));
			editor.loadRows(editor.leftRows, format, "");
			editor.leftRows.get(2).numberField.setText("7");
			editor.saveSettings();
			assertEquals(7, format.getFields().get(2).bytePosition);
		});
	}
}
