/*
 * Tests two ways into the SEG-Y windows: the SEG-Y item of the started application's menu bar, and
 * a SegyFileEditor loading a written shot. Swing work on the main frame goes through invokeAndWait
 * so it runs on the event thread. The frame is disposed in finally, so it is closed even when an
 * assertion fails.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Windows.Menus.SegyMenu;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyDialogTest
{
	@TempDir
	Path dir;

	/**
	 * Finds the item by its listener, not its text: it walks every menu and item of the bar and
	 * returns the first item with a SegyMenu listener. It returns null when no item has one, which
	 * assertNotNull then reports.
	 */
	static JMenuItem segyItem(JMenuBar bar)
	{
		for (int m = 0; m < bar.getMenuCount(); m++)
			for (int i = 0; i < bar.getMenu(m).getItemCount(); i++)
				for (ActionListener listener : bar.getMenu(m).getItem(i).getActionListeners())
					if (listener instanceof SegyMenu) return bar.getMenu(m).getItem(i);
		return null;
	}

	@Test
	void segyMenuOfTheMainMenuBarOpensTheSegyWindow() throws Exception
	{
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start());
		try
		{
			JMenuItem item = segyItem(frame[0].getJMenuBar());
			assertNotNull(item);
			SwingUtilities.invokeAndWait(item::doClick);
			SegyDialog opened = null;
			// Window.getWindows can also list windows that are no longer shown, so only a showing
			// SegyDialog counts; if there are several, the last one found wins.
			for (Window window : Window.getWindows())
				if (window instanceof SegyDialog && window.isShowing()) opened = (SegyDialog) window;
			assertNotNull(opened);
			opened.dispose();
		}
		finally
		{
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	@Test
	void fileEditorReadsTheFileAndShowsItsTraces() throws Exception
	{
		SegyHeaderPanelTest shots = new SegyHeaderPanelTest();
		shots.dir = dir;
		String path = shots.writeShot();
		Segy segy = new Segy();
		SegyFileEditor editor = new SegyFileEditor(segy, new Segy_Dictionary());
		editor.fileNameField.setPath(path);
		// The listener is called directly with the field and path, as the field would on a change,
		// so the editor reads the file into segy.
		editor.handleGenericObjectListener(editor.fileNameField, path);
		assertTrue(segy.isFileOK());
		TableModel traces = editor.headerPanel.traceView.getTable().getModel();
		// The expected values follow writeShot: four rows for its four samples per trace, and 1.0
		// at row 0, column 2 matches the first sample of the second trace, which writeShot sets to
		// t = 1.
		assertEquals(3, traces.getColumnCount());
		assertEquals(4, traces.getRowCount());
		assertEquals(1.0, Double.parseDouble(traces.getValueAt(0, 2).toString()));
	}
}
