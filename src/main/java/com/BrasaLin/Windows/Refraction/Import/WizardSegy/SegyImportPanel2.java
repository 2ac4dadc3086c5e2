/*
 * A wizard page for checking SEG-Y import settings. It shows a file's header, scans the trace
 * headers of every file in the model's list into two tables, plots both tables, and previews one
 * chosen file. The load button runs loadFiles, which checks every file, then calls
 * readTraceHeaders on each file in turn to feed blocks of traces into two TableParsers before
 * filling the four result tables and the plot. The refresh button fills the file combo, and each
 * selection there reloads the preview. Dictionary broadcasts and activate both run validatePage,
 * which reports the dictionary state in the status label.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Segy.SegyEnsembleViewer;
import com.BrasaLin.Windows.Segy.SegyHeaderPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class SegyImportPanel2 extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener,
		ItemListener {
	// Decoded string table
	private static final String[] STRINGS;

	static {
		// Every slot starts as an empty string, so an index the loops below do not fill holds an
		// empty string rather than null.
		String[] strings = new String[33]; java.util.Arrays.fill(strings, "");
		int index = 0;

		// First block, key 72
		String data = "";
		int dataLength = data.length();
		// The first chunk's length comes from this constant. Each later length is the character
		// that follows the previous chunk, which is why pos steps past that character at the top
		// of the loop.
		int chunkLength = '\u001a';
		int pos = -1;
		while (!data.isEmpty()) {
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			strings[index++] = decode(chunk, 72);
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			break;
		}

		// Second block, key 8
		data = "";
		dataLength = data.length();
		chunkLength = '\u0018';
		pos = -1;
		while (!data.isEmpty()) {
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			strings[index++] = decode(chunk, 8);
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			break;
		}
		STRINGS = strings;
	}

	/**
	 * Each character is XORed with the key XORed with a mask chosen by its position modulo 7. The
	 * result is interned so equal strings share one instance.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 7) {
			case 0:
				mask = 119;
				break;
			case 1:
				mask = 22;
				break;
			case 2:
				mask = 85;
				break;
			case 3:
				mask = 5;
				break;
			case 4:
				mask = 87;
				break;
			case 5:
				mask = 73;
				break;
			default:
				mask = 48;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * The page uses the model's dictionary for header layout and validation, and its extraStrings
	 * as the list of files to load and preview.
	 */
	protected SegyImportSettings model;

	// *** Events ********************************************************
	protected GenericObjectListener changeListener = new GenericObjectListener();

	// *** Page 1 ********************************************************
	protected SegyHeaderPanel headerPanel;
	/**
	 * Used only by the header panel; loading and preview each make their own Segy instances.
	 */
	protected Segy segy = new Segy();
	protected JLabel statusLabel = new JLabel(" ", javax.swing.SwingConstants.CENTER);

	protected JLabel messageLabel = new JLabel(" ");

	// *** Page 2 ********************************************************
	protected JButton loadButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected JLabel resultLabel = new JLabel("", javax.swing.SwingConstants.CENTER);

	protected JRadioButton noLimitRadio = new JRadioButton(STRINGS[27]);
	protected JRadioButton limitRadio = new JRadioButton(STRINGS[28]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JTextField limitField = new JTextField(STRINGS[6]);

	protected JTable dataTable = new JTable();
	protected JTable summaryTable = new JTable();

	// Parse data
	protected Table_Abstract dataTableStore;
	protected TableParser dataTableParser;

	protected Table_Abstract summaryTableStore;
	protected TableParser summaryTableParser;

	/**
	 * These two fields drive a single progress bar across all files; loadFiles resets both before
	 * any readTraceHeaders call.
	 */
	protected long processedTraces = 0;
	protected long totalTraces = 0;

	// Sort data
	protected JTable headerTable = new JTable();
	protected JTable sortedHeaderTable = new JTable();
	protected PlotPanel plot;

	// *** Page 3 ********************************************************
	protected SegyEnsembleViewer preview;

	protected JButton refreshButton;
	protected JComboBox<String> fileCombo = new JComboBox<String>();

	// Maximum number of traces read per file
	protected int maxTraces = 1000000000;

	// *** Methods *******************************************************

	public SegyImportPanel2(SegyImportSettings model) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try {
			this.model = model;
			model.dictionary.interactive = false;
			// Registering here routes every dictionary broadcast to handleGenericObjectListener
			// and so to validatePage.
			model.dictionary.getListenerController().addListener(this);

			// Page1: Segy header
			headerPanel = new SegyHeaderPanel(segy, model.dictionary, true);
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(STRINGS[19], headerPanel);

			// Page2: Get Results
			tabs.addTab(STRINGS[10], createResultsPanel());

			// Page3: PreView
			{
				LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

				LinearLayoutWidget hori = panel.createHorizontal(3, null, 0);
				refreshButton = hori.createButton(STRINGS[8], this, 0);
				hori.addComponent(fileCombo, 10);

				fileCombo.addItemListener(this);

				// The preview starts with an empty Segy until a file is chosen in the combo.
				preview = new SegyEnsembleViewer(new Segy(), model.dictionary);
				panel.addComponent(preview, 10);

				tabs.addTab(STRINGS[23], panel);
			}
			addComponent(tabs, 10);

			// Status
			{
				LinearLayoutWidget hori = createHorizontal(0, null, 0);
				hori.addComponent(statusLabel, 10);
				Tools_FontChanger.changeSizeOfFont(statusLabel, 3);
				statusLabel.setForeground(Color.red);
				// This text stays until the first validatePage call replaces it.
				statusLabel.setText(STRINGS[24]);
			}

		} catch (Exception ex) {
			// Errors are reported rather than thrown, so a failure leaves the page partly built.
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createResultsPanel() {
		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			// Load
			LinearLayoutWidget hori = panel.createHorizontal(3, null, 0);
			radioGroup.add(noLimitRadio);
			radioGroup.add(limitRadio);

			hori.addComponent(noLimitRadio, 0);
			hori.addComponent(limitRadio, 0);
			hori.addComponent(limitField, 2);

			// The limit option is selected by default, so loads are capped unless the user
			// switches to the other radio.
			limitRadio.setSelected(true);

			loadButton = hori.createButton(STRINGS[21], this, 0);
			hori.addComponent(progressBar, 4);
			hori.addComponent(resultLabel, 12);

			// A maximum of 1000 matches the per-mille value computed in readTraceHeaders.
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);

			// Tables
			JTabbedPane tabs = new JTabbedPane();

			tabs.addTab(STRINGS[1], new JScrollPane(dataTable));
			dataTable.setGridColor(Color.black);
			dataTable.setShowGrid(true);

			tabs.addTab(STRINGS[15], new JScrollPane(summaryTable));
			summaryTable.setGridColor(Color.black);
			summaryTable.setShowGrid(true);

			tabs.addTab(STRINGS[32], new JScrollPane(headerTable));
			headerTable.setGridColor(Color.black);
			headerTable.setShowGrid(true);

			tabs.addTab(STRINGS[31], new JScrollPane(sortedHeaderTable));
			sortedHeaderTable.setGridColor(Color.black);
			sortedHeaderTable.setShowGrid(true);

			// Plot
			plot = new PlotPanel(false);
			plot.setAxesVisible(true, true);
			tabs.addTab(STRINGS[13], plot);

			panel.addComponent(tabs, 10);

			return panel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// Reached only when building the panel threw.
		return null;
	}

	// Results
	protected void populateFileList() {
		try {
			fileCombo.removeAllItems();
			// With no files, the combo stays empty and the preview is reset to a blank Segy.
			if (model.extraStrings.size() < 1) {
				preview.setSegyFile(new Segy());
				return;
			}
			for (String fileName : model.extraStrings) {
				fileCombo.addItem(fileName);
			}
			// Leaves the first file selected; selection changes reach itemStateChanged, which
			// loads the selected file into the preview.
			fileCombo.setSelectedIndex(0);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Results
	protected void loadFiles() {
		try {
			// Blank models go in first so stale results are not left on screen if the load stops
			// early.
			dataTable.setModel(new DefaultTableModel());
			summaryTable.setModel(new DefaultTableModel());
			headerTable.setModel(new DefaultTableModel());
			sortedHeaderTable.setModel(new DefaultTableModel());

			progressBar.setValue(0);

			// Stores and parsers are rebuilt on every load; each parser writes into its store and
			// keeps the conflict count used to stop reading.
			dataTableStore = new Table_Memory();
			dataTableStore.setName(STRINGS[26]);
			dataTableParser = new TableParser(dataTableStore);

			summaryTableStore = new Table_Memory();
			summaryTableStore.setName(STRINGS[11]);
			summaryTableParser = new TableParser(summaryTableStore);

			ArrayList<Segy> segyFiles = new ArrayList<Segy>();
			totalTraces = 0;
			processedTraces = 0;

			resultLabel.setForeground(Color.red);

			// Every file must pass isFileOK before any is read. The first bad file ends the whole
			// load, with its name shown in red.
			for (String fileName : model.extraStrings) {
				Segy segy = new Segy();
				segy.setFileName(fileName);
				boolean fileOK = segy.isFileOK();
				if (fileOK) {
					segyFiles.add(segy);
					totalTraces += segy.traceCount();
				} else {
					resultLabel.setText(fileName + STRINGS[0]);
					return;
				}
			}

			// Without the limit radio, this default stays as the cap.
			maxTraces = 1000000000;
			{
				boolean limit = limitRadio.isSelected();
				if (limit) {
					maxTraces = Tools_Widget.extractInteger(limitField, 100000, 1000, 1000000000);
				}
			}

			// Read trace headers while fewer than 100000 conflicts were found
			long count = 0;
			// Files are read in list order. Once the two parsers together hold 100000 conflicts,
			// the remaining files are skipped; readTraceHeaders checks the same bound between
			// blocks.
			for (Segy segy : segyFiles) {
				count = summaryTableParser.totalConflicts() + dataTableParser.totalConflicts();
				if (count < 100000L) {
					readTraceHeaders(segy);
				}
			}
			progressBar.setValue(0);

			count = summaryTableParser.totalConflicts() + dataTableParser.totalConflicts();
			// With no conflicts, the blue text reports both stores' row counts and the total trace
			// count of all files; any conflict gives the red error text instead.
			if (count < 1L) {
				resultLabel.setForeground(Color.blue);
				resultLabel.setText(String.format(STRINGS[30], dataTableStore.row_count(),
						summaryTableStore.row_count(), (int) totalTraces));
			} else {
				// ERRORS occurred
				resultLabel.setForeground(Color.red);
				resultLabel.setText(STRINGS[17]);
			}

			// Update tables to reflect loaded values
			dataTable.setModel(new TableModelAdapter(dataTableStore));
			summaryTable.setModel(new TableModelAdapter(summaryTableStore));
			// The last two tabs show the parsers' simple tables, not the stores themselves.
			headerTable.setModel(new TableModelAdapter(dataTableParser.createSimpleTable()));
			sortedHeaderTable.setModel(new TableModelAdapter(summaryTableParser.createSimpleTable()));

			updatePlot();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Results
	protected void updatePlot() {
		try {
			// Old layers are removed first so repeated loads do not stack points.
			plot.getPlotCanvas().removeAllPaintables();
			plot.setPlotTitle(STRINGS[2]);

			// Sorted Headers
			PointPaintable pointPaintable;
			pointPaintable = new PointPaintable();
			pointPaintable.setTable(summaryTableStore);
			pointPaintable.setDescription(STRINGS[3]);
			pointPaintable.visible = true;
			pointPaintable.symbolSize = 3;
			pointPaintable.symbol = Java2D_PointSymbol.Plus;
			pointPaintable.setLabelColumn(STRINGS[7]);
			pointPaintable.setDescription(STRINGS[16]);

			plot.getPlotCanvas().addPaintable(pointPaintable, -9999);

			// Load Headers
			pointPaintable = new PointPaintable();
			pointPaintable.setTable(dataTableStore);
			pointPaintable.setDescription(STRINGS[3]);
			pointPaintable.visible = true;
			pointPaintable.symbolSize = 3;
			pointPaintable.symbol = Java2D_PointSymbol.X;
			pointPaintable.setLabelColumn(STRINGS[22]);
			pointPaintable.setDescription(STRINGS[18]);

			plot.getPlotCanvas().addPaintable(pointPaintable, -9999);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// A separate try block means the render mode is still set and the canvas refreshed even if
		// building a layer failed.
		try {
			plot.getPlotCanvas().getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
			plot.getPlotCanvas().refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reads one file in blocks of 2000 traces through one reused buffer, fills a trace header for
	 * each trace, and passes each block as an ensemble to both parsers.
	 */
	protected void readTraceHeaders(Segy segy) {
		try {
			Ensemble ensemble = new Ensemble();
			model.dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());

			int start_trace = 0;
			int trace_count = 2000;
			int bytes_per_trace = segy.bytesPerTrace();
			// The buffer holds one full block, e.g. 1240 bytes per trace × 2000 = 2,480,000 bytes.
			int buffer_size = bytes_per_trace * trace_count;
			ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(0, buffer_size);
			// The buffer takes the file's byte order so that fillTraceHeader reads multi-byte
			// fields correctly.
			byteBuffer.order(segy.binaryHeader().byteOrder);

			RandomAccessFile raf = new RandomAccessFile(segy.fileName(), "");

			long count = summaryTableParser.totalConflicts() + dataTableParser.totalConflicts();

			// The cap is checked only at the start of a block, and a block is cut short only at
			// the file's end. For example, a cap of 1000 in a 5000-trace file still reads traces
			// 0–1999 in one block.
			int max_trace = Math.min((int) segy.traceCount(), maxTraces);

			while ((start_trace < max_trace) && (count < 100000L)) {

				int end_trace = start_trace + trace_count - 1;
				// Shortens the last block, e.g. with 4500 traces the blocks are 0–1999, 2000–3999
				// and 4000–4499, so tc = 500.
				end_trace = Math.min(end_trace, (int) segy.traceCount() - 1);
				int tc = end_trace - start_trace + 1;

				ensemble.clearTraces(false);
				if (tc >= 1) {

					// Calculate file offset and read block
					long offset = 3600L + (long) start_trace * bytes_per_trace;
					raf.seek(offset);
					int byteCount = tc * segy.bytesPerTrace();
					// Reads straight into the buffer's backing array; only the first byteCount
					// bytes are parsed below.
					raf.read(byteBuffer.array(), 0, byteCount);

					// Parse ByteBuffer into traces
					for (int trace = 0; trace < tc; trace++) {
						EnsembleTrace current = ensemble.addTrace();
						// Trace n's header starts at n × bytesPerTrace within the block.
						int value = trace * segy.bytesPerTrace();
						model.dictionary.fillTraceHeader(byteBuffer, value, current.header());
					}

					// Ensemble
					Tools_Ensemble.setHeaderValue(ensemble, STRINGS[9], STRINGS[12], 0, 1, 0);
					Tools_Ensemble.setHeaderLong(ensemble, STRINGS[29], STRINGS[4], 0, 1L, 1L);

					// Add to table
					dataTableParser.handleEnsemble(ensemble);
					summaryTableParser.handleEnsemble(ensemble);

					// The count is refreshed after each block so the loop stops once the shared
					// 100000 conflict bound is reached.
					count = summaryTableParser.totalConflicts() + dataTableParser.totalConflicts();
				}

				// The sum spans all files, so the bar shows overall progress in per-mille, e.g.
				// 3000 of 12000 traces gives 250.
				processedTraces += ensemble.traceCount();
				double percent = (1000.0 * processedTraces) / totalTraces;
				progressBar.setValue((int) percent);
				// Forces the bar to repaint now, because this loop does not return control to
				// Swing until the load is done.
				progressBar.paintImmediately(0, 0, 1000, 40);
				// Steps a full block even after a short last block, which ends the loop.
				start_trace += trace_count;
			}
			raf.close();

			System.gc();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// PreView
	@Override
	public void itemStateChanged(ItemEvent event) {
		try {
			// Only combo events matter, and an empty combo is ignored so removeAllItems does not
			// trigger a preview load.
			if (event.getSource() != fileCombo) {
				return;
			}
			if (fileCombo.getItemCount() < 1) {
				return;
			}
			String fileName = (String) fileCombo.getSelectedItem();
			// A fresh Segy per selection keeps the preview separate from the header panel's
			// instance.
			Segy segy = new Segy();
			segy.setFileName(fileName);
			preview.setSegyFile(segy);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// GenericObjectListener.Listener
	public void handleGenericObjectListener(Object publisher, Object object) {
		try {
			// Any dictionary change re-validates, keeping the status label current.
			validatePage();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// *** WizardPage *********************************
	@Override
	public void prepare() {
	}

	@Override
	public GenericObjectListener getBroadcaster() {
		return changeListener;
	}

	/**
	 * Returns true only when the file name is valid and the dictionary reports a valid pre-stack
	 * setup. An invalid name sets both labels red and returns false; a thrown exception also gives
	 * false.
	 */
	@Override
	public boolean validatePage() {
		try {
			// Cleared first so an exception leaves no stale status text.
			statusLabel.setText("");
			if (!model.dictionary.isFileNameValid()) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(STRINGS[14]);

				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[25]);

				return false;
			} else {
				messageLabel.setText(" ");
			}

			if (model.dictionary.isValidPreStack()) {
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(STRINGS[5]);
				return true;
			} else {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[20]);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	@Override
	public void commit() {
	}

	@Override
	public void activate() {
		try {
			// Validates on entry so the status matches the current dictionary when the page is
			// shown.
			validatePage();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// Dispatches by event source; events from any other source are ignored.
			if (event.getSource() == refreshButton) {
				populateFileList();
				return;
			}
			if (event.getSource() == loadButton) {
				loadFiles();
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
