/*
 * Creates one project folder under the geometry project path, gives the widget a table model by
 * hand, and checks that refreshProjectList with test mode off fires exactly one model event.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Data.TableModelAdapter;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectListWidgetTest
{
	@Test
	void refreshingWithAProjectFolderRefreshesTheViewOutsideTestMode(@TempDir Path home) throws Throwable
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		// One folder, so the list has one project to find.
		new File(SharedApplicationData.geometryProjectPath(), "north").mkdir();
		ProjectListWidget widget = new ProjectListWidget(null);
		// the constructor stops at the table's hidden column names before it makes the model
		widget.tableModel = new TableModelAdapter(widget.table);
		AtomicInteger refreshed = new AtomicInteger();
		// The counter records every change event the model fires.
		widget.tableModel.addTableModelListener(e -> refreshed.incrementAndGet());
		GeometryPanelTest.outsideTestMode(() -> {
			widget.refreshProjectList();
			assertEquals(1, refreshed.get());
		});
	}
}
