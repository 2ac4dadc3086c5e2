/*
 * Builds a horizontal split window with parameter tabs on the left and a plot on the right, for
 * generating, shaping, smoothing and simulating a SyntheticDataModel. Each button press reads
 * values from one ParameterManager group, calls a dataModel method and then refreshChart to
 * repaint. The CurvePointEditor attached to the plot reports edits back through
 * handleGenericObjectListener, which copies the points into the userSeries polygon. The stretch
 * and scale actions use that polygon. A static flag, shared by every instance, can make the
 * listener stop before it repaints, and the static initializer fills the string table used for all
 * labels and parameter keys.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CurvePointEditor;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Window that creates / modifies synthetic data.
 */
public class SyntheticPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener {

	/**
	 * Each ParameterManager is read back with the group string stored beside it, so the group
	 * passed at creation must match the one used in getGridDouble.
	 */
	protected ParameterManager generatorParams;
	protected String generatorGroup;
	protected JButton generateButton;

	protected ParameterManager designParams;
	protected String designGroup;
	protected JButton designButton;

	protected ParameterManager smoothingParams;
	protected String smoothingGroup;
	protected JButton smoothButton;

	protected JButton stretchButton;
	protected JButton clearButton;
	protected JButton scaleButton;
	protected JButton loadButton;
	protected JButton saveButton;

	protected ParameterManager simulationParams;
	protected String simulationGroup;
	protected JButton runButton;

	/**
	 * Holds the PlotCanvas that refreshChart and setupChart rebuild.
	 */
	protected PlotPanel chartPanel;

	/**
	 * Model that every button mutates and that refreshChart paints on each repaint.
	 */
	protected SyntheticDataModel dataModel;
	protected CurvePointEditor pointEditor;
	/**
	 * Stays null until the editor holds at least three points, and clearButton sets it back to
	 * null; stretch and scale do nothing while it is null.
	 */
	protected PolygonPaintable userSeries;

	public SyntheticPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);

		// Group names are set first because the grids built below are keyed by them.
		generatorGroup = strings[29];
		designGroup = strings[41];
		smoothingGroup = strings[5];
		simulationGroup = strings[42];

		dataModel = new SyntheticDataModel();

		// Any exception while building is passed to ExceptionMonitor instead of reaching the
		// caller.
		try {
			JTabbedPane tabs = new JTabbedPane();

			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget inner;

			inner = layout.createVertical(0, strings[16], 0);

			generatorParams = new ParameterManager(null);
			Parameter_Grid grid = generatorParams.create_Parameter_Grid(generatorGroup, strings[56]);
			grid.addRow(strings[66], strings[45], strings[21]);
			grid.addRow(strings[47], strings[43], strings[10]);
			grid.addRow(strings[40], strings[38], strings[24]);
			grid.addRow(strings[6], strings[46], strings[11]);
			inner.addComponent(generatorParams.editor(), 0);
			generateButton = inner.createButton(strings[17], this, 0);

			inner = layout.createVertical(0, strings[54], 0);

			designParams = new ParameterManager(null);
			grid = designParams.create_Parameter_Grid(designGroup, strings[13]);
			grid.addRow(strings[51], strings[4], strings[12]);
			grid.addRow(strings[26], strings[59], strings[23]);
			grid.addRow(strings[1], strings[58], "");
			grid.addRow(strings[31], strings[37], strings[64]);
			grid.addRow(strings[18], strings[15], strings[8]);
			inner.addComponent(designParams.editor(), 0);
			designButton = inner.createButton(strings[67], this, 0);

			inner = layout.createVertical(0, strings[33], 0);

			smoothingParams = new ParameterManager(null);
			grid = smoothingParams.create_Parameter_Grid(smoothingGroup, strings[13]);
			grid.addRow(strings[14], strings[20], strings[39]);
			inner.addComponent(smoothingParams.editor(), 0);
			smoothButton = inner.createButton(strings[30], this, 0);
			stretchButton = inner.createButton(strings[35], this, 0);

			scaleButton = layout.createButton(strings[3], this, 0);
			clearButton = layout.createButton(strings[36], this, 0);

			layout.addStretch(10);
			loadButton = layout.createButton(strings[34], this, 0);
			saveButton = layout.createButton(strings[19], this, 0);
			layout.addStretch(10);

			tabs.addTab(strings[27], layout);
			LinearLayoutWidget layout2 = LinearLayoutWidget.vert(0, null);

			inner = layout2.createVertical(0, strings[55], 0);

			simulationParams = new ParameterManager(null);

			grid = simulationParams.create_Parameter_Grid(simulationGroup, strings[13]);
			grid.addRow(strings[0], strings[65], strings[50]);
			grid.addRow(strings[48], strings[28], strings[60]);
			inner.addComponent(simulationParams.editor(), 0);
			runButton = inner.createButton(strings[53], this, 0);
			layout2.addStretch(10);

			tabs.addTab(strings[57], layout2);
			this.setLeftComponent(tabs);

			chartPanel = new PlotPanel(false);
			this.setRightComponent(chartPanel);

			// The editor reports changes to this panel's handleGenericObjectListener.
			pointEditor = new CurvePointEditor();
			pointEditor.addListener(this);
			pointEditor.enabled = true;

			// refreshChart adds the paintables before setupChart zooms to extents, so the zoom
			// covers the model.
			refreshChart();
			setupChart();

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object source, Object data) {
		// The flag is read once, before the copy loop starts.
		boolean eventsActive = areEventsActive();
		try {
			if (source == pointEditor) {
				// The method waits until a drag has ended and the editor reports a change, so the
				// polygon is not rebuilt on every mouse move.
				if (pointEditor.dragging) {
					return;
				}

				if (!pointEditor.modified) {
					return;
				}

				int limit = pointEditor.getPointCount();
				// Fewer than three points cannot form a filled polygon, so the earlier userSeries
				// is kept.
				if (pointEditor.getPointCount() < 3) {
					return;
				}

				// A new polygon replaces the old one on each accepted edit; the fill is grey with
				// alpha 100.
				userSeries = new PolygonPaintable();
				userSeries.xs = new double[limit];
				userSeries.ys = new double[limit];
				userSeries.fillColor = new Color(100, 100, 100, 100);

				for (int col = 0; col < limit; col++) {
					userSeries.xs[col] = pointEditor.getX(col);
					userSeries.ys[col] = pointEditor.getY(col);
					// When events are suppressed the method stops here and refreshChart is not
					// reached.
					if (!eventsActive) {
						return;
					}
				}

				refreshChart();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void setupChart() {
		try {
			PlotCanvas canvas = chartPanel.getPlotCanvas();

			// Existing handlers are removed first so that the point editor is the only one
			// attached.
			canvas.removeUserEventHandlers();
			canvas.zoomToExtents();
			canvas.addUserEventHandler(pointEditor);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshChart() {
		try {
			PlotCanvas canvas = chartPanel.getPlotCanvas();

			// The canvas is cleared and rebuilt from dataModel and userSeries, so callers only
			// need to change those two fields before calling this.
			canvas.removeAllPaintables();
			canvas.addPaintable(dataModel, -9999);
			if (userSeries != null) {
			// The polygon is added after the model at the same -9999 value.
			canvas.addPaintable(userSeries, -9999);
			}
			canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Inverted);
			canvas.refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			// The branches are separate ifs compared against the event source; a null file name
			// from a cancelled chooser ends the method without touching the model.
			if (e.getSource() == loadButton) {
				String fileName = Tools_Chooser.getFileName();
				if (fileName == null) {
					return;
				}
				dataModel.load(fileName);
				refreshChart();
			}

			if (e.getSource() == saveButton) {
				String fileName = Tools_Chooser.getSaveFileName(strings[9]);
				if (fileName == null) {
					return;
				}
				dataModel.save(fileName);
				refreshChart();
			}

			if (e.getSource() == stretchButton) {
				if (userSeries == null) {
					return;
				}

				// Stretch and smooth read the same smoothing value; stretch applies it only inside
				// userSeries.
				double adjustment = smoothingParams.getGridDouble(smoothingGroup, strings[32], 0, 0, 50);
				dataModel.smoothRegion(userSeries, adjustment);
				refreshChart();
			}

			if (e.getSource() == smoothButton) {
				double adjustment = smoothingParams.getGridDouble(smoothingGroup, strings[32], 0, 0, 50);
				dataModel.smooth(adjustment);
				refreshChart();
			}

			if (e.getSource() == runButton) {
				double accumulation = simulationParams.getGridDouble(simulationGroup, strings[22], 2000, 500, 5000);
				double rate = simulationParams.getGridDouble(simulationGroup, strings[44], 2000, 500, 5000);
				// The rate is scaled by 0.001 before it is passed, so an entered 2000 becomes 2.0.
				dataModel.simulate(strings[2], accumulation, 0.001 * rate, 25, 50, 1111);
				refreshChart();
			}

			if (e.getSource() == scaleButton) {
				if (userSeries == null) {
					return;
				}

				// showInputDialog returns null when the dialog is cancelled, which leaves the
				// model unchanged.
				String answer = JOptionPane.showInputDialog(null, strings[49], strings[15], JOptionPane.PLAIN_MESSAGE);
				if (answer == null) {
					return;
				}

				double value = Tools_Widget.extractDouble(answer, 2000, 1000, 6000);
				dataModel.fillRegion(userSeries, value);
				refreshChart();
			}

			if (e.getSource() == clearButton) {
				userSeries = null;
				refreshChart();
			}

			if (e.getSource() == designButton) {
				double startDate = this.designParams.getGridDouble(designGroup, strings[4], 0, 0, 20000);
				// The numbers for endDate are computed from startDate: with startDate 100 the call
				// receives 110, 105 and 100100.
				double endDate = this.designParams.getGridDouble(designGroup, strings[59], startDate + 10, startDate + 5, startDate + 100000);

				double lowerLimit = this.designParams.getGridDouble(designGroup, strings[62], 0, 0, 6000);
				// Likewise lowerLimit 50 gives 60, 60 and 226000 for the upper limit.
				double upperLimit = this.designParams.getGridDouble(designGroup, strings[63], lowerLimit + 10, lowerLimit + 10, 226000);

				double value = this.designParams.getGridDouble(designGroup, strings[15], 2000, 1000, 6000);
				dataModel.applyDesign(startDate, endDate, lowerLimit, upperLimit, value);
				refreshChart();
			}

			if (e.getSource() == generateButton) {
				double startDate = this.generatorParams.getGridDouble(generatorGroup, strings[61], 5000, 1000, 20000);
				double endDate = this.generatorParams.getGridDouble(generatorGroup, strings[25], 3000, 600, 20000);
				double lowerLimit = this.generatorParams.getGridDouble(generatorGroup, strings[52], 1500, 1000, 5000);
				double upperLimit = this.generatorParams.getGridDouble(generatorGroup, strings[7], 5000, 1000, 5000);

				dataModel.generate(startDate, endDate, lowerLimit, upperLimit);
				refreshChart();
			}

		} catch (Exception er) {
			ExceptionMonitor.add(er);
		}
	}

	/**
	 * Static, so setting it affects every SyntheticPanel in the JVM.
	 */
	private static boolean suppressEvents = false;

	public static void setSuppressEvents(boolean x) {
		suppressEvents = x;
	}

	public static boolean getSuppressEvents() {
		return suppressEvents;
	}

	/**
	 * Returns the negation of the suppress flag.
	 */
	public static boolean areEventsActive() {
		if (getSuppressEvents() == false) {
			return true;
		}
		return false;
	}

	/**
	 * Label and parameter-key table indexed throughout the class; it holds 68 entries.
	 */
	private static final String[] strings = new String[68];
	static {
		// two encoded blocks of length-prefixed segments, each XORed with a block key and a 7-entry mask
		String blob = "";
		int blobLength = blob.length();
		// The first segment length is fixed; each later length is read from the character that
		// follows a segment.
		int segmentLength = 6;
		int key = 32;
		int count = 0;
		boolean secondBlock = false;
		// Resets the shared flag each time the class is initialised.
		setSuppressEvents(false);
		int pos = -1;
		// Every slot starts as an empty string, so no lookup returns null even if fewer than 68
		// segments are decoded.
		java.util.Arrays.fill(strings, "");
		while (!blob.isEmpty()) {
			// Advancing by one skips the length character that precedes each segment after the
			// first; for the first segment it moves pos from -1 to 0.
			pos = pos + 1;
			char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
			for (int i2 = 0; i2 < chars.length; i2++) {
				int mask;
				switch (i2 % 7) {
				case 0:
					mask = 43;
					break;
				case 1:
					mask = 63;
					break;
				case 2:
					mask = 12;
					break;
				case 3:
					mask = 120;
					break;
				case 4:
					mask = 28;
					break;
				case 5:
					mask = 84;
					break;
				default:
					mask = 18;
					break;
				}
				// Each character is XORed with key ^ mask, where the mask cycles every seven
				// characters; at position 0 of the first block that is 32 ^ 43 = 11.
				chars[i2] = (char) (chars[i2] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			pos += segmentLength;
			// While characters remain, the next one gives the next segment's length.
			if (pos < blobLength) {
				segmentLength = blob.charAt(pos);
				continue;
			}
			// At the end of the second block decoding stops; at the end of the first block it
			// switches to the second block with its own length 5 and key 83, and count carries on
			// from where it was.
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			blob = "";
			blobLength = blob.length();
			segmentLength = 5;
			key = 83;
			pos = -1;
		}
	}
}
