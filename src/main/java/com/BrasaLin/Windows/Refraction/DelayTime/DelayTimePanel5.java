/*
 * Builds a two-sided delay-time window: the left side holds the mode and velocity options, the
 * display options and a map plot, and the right side holds a column selector, a compute button and
 * a table plot. The user drags a line on the map, and releasing it fires
 * handleGenericObjectListener, which calls computeDelayTimes. That method samples 200 evenly
 * spaced points between the drag endpoints into a fresh in-memory table, hands it to
 * AngleTools.computeColumns with the apparent velocity and mode, and updatePlot shows the result.
 * redrawPlot rebuilds the map layers from the selected display option and adds the red overlay
 * marking the last sampled line.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.FrameDescriptor;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.SymbolLinePainter;
import com.BrasaLin.Windows.Java2D.TablePlot.TablePlot;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragLineHandler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Compute delay time
 *

Generate a 200-point table along the line between the two picked points,
compute delay times for it and display a plot of the results.

 *
 */
public class DelayTimePanel5 

extends JSplitPane 
implements FrameDescriptor, GenericObjectListener.Listener, 

ActionListener , IParameterWidgetListener, ItemListener, ApplicationFrame
{
	
	protected PlotPanel plot;
	protected TablePlot tablePlot = new TablePlot();
	protected int minIndex = 0;
	protected int maxIndex = 1;
	protected JComboBox<String>columnCombo = new JComboBox<String>();
	protected Table_Abstract dataTable;
	protected JButton computeButton;
	protected SymbolLinePainter overlay;
	
	/**
	 * The labels array is already filled when these initializers run, because static
	 * initialization finishes before any instance is constructed.
	 */
	protected JRadioButton firstRadio = new JRadioButton(labels[12]);
	protected JRadioButton secondRadio = new JRadioButton(labels[20]);
	protected ButtonGroup optionGroup = new ButtonGroup();
	protected ComboStringListWrapper nameCombo = new ComboStringListWrapper();
	protected JButton reloadButton;
	protected JButton updateButton;
	
	protected JRadioButton unitRadio = new JRadioButton(labels[16]);
	protected JRadioButton timeRadio = new JRadioButton(labels[1]);
	protected ButtonGroup unitGroup = new ButtonGroup();
	protected JTextField valueField = new JTextField(labels[7]);
	
	protected DragLineHandler rangeHandler;
	protected DragEventHandler pointHandler;
	
	protected int type = 1;


	@Override
	public String getTitle() {
		return labels[9];
	}

	@Override
	public String getSubtitle() {
		return labels[10];
	}
	@Override
	public boolean isSaveable() {
		return false;
	}
	/**
	 * The order matters: buildControlPanel creates plot, and overlay must exist before the first
	 * redrawPlot, which adds it to the canvas.
	 */
	public DelayTimePanel5 () {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			this.setLeftComponent(buildControlPanel());
			this.setRightComponent(buildRightPanel());
			this.refreshNames();

			overlay = new SymbolLinePainter();
			// The overlay stays hidden until computeDelayTimes first gives it endpoints and
			// enables it.
			overlay.enabled = false;
			overlay.lineColor = Color.RED;
			overlay.showSymbols = false;
			redrawPlot();

			//----Define columns to plot-----
			int colCount = 0;
			tablePlot.setColumn(colCount++, Pecos.getColNameDT(1));
			tablePlot.setColumn(colCount++, Pecos.getColNameElev(0));
			tablePlot.setColumn(colCount++, Pecos.getColNameVel(0));
			// This three-column setup lasts only until updatePlot at the end of the constructor
			// resets the count from columnCombo.
			tablePlot.setColumnCount(colCount);
			
			//Setup handlers

			pointHandler = new DragEventHandler();
			// Both handlers report to handleGenericObjectListener, but only events from
			// rangeHandler trigger work there, so point drags alone recompute nothing.
			pointHandler.addListener(this);
			
			this.rangeHandler = new DragLineHandler();
			rangeHandler.hideLine = false;
			rangeHandler.addListener(this);
			
			plot.getPlotCanvas().addUserEventHandler(rangeHandler);
			plot.getPlotCanvas().addUserEventHandler(pointHandler);
			plot.getPlotCanvas().activateUserEventHandlers();
			updatePlot();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	
	protected JComponent buildControlPanel () {
		try {
			LinearLayoutWidget llw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			double defaultAppVel = 10000.0;
			double appVelMin = 1200;
			if (!RefractionContext.getInstance().units_feet()) {
				appVelMin = 360.0;
				defaultAppVel = 3000.0;
			}
			GridLayoutWidget glw = llw.createGridLayoutWidget(3, labels[23], 0);
			int gridx = 0;
			
			glw.addSimple(gridx++, unitRadio, timeRadio);
			glw.addSimple(gridx++, new JLabel(labels[8]), valueField);
			unitGroup.add(unitRadio);
			unitGroup.add(timeRadio);
			valueField.addActionListener(this);
			// Switching between the two mode radios recomputes straight away in actionPerformed,
			// using the line last dragged.
			unitRadio.addActionListener(this);
			timeRadio.addActionListener(this);
			// The time mode is the default, so the first computation passes true as
			// useTimeNotSlowness.
			timeRadio.setSelected(true);
			
			//Create options
			LinearLayoutWidget optionPanel = llw.createVertical(0, labels[22], 0);
			optionPanel.addComponent(firstRadio, 0);
			optionPanel.addComponent(secondRadio, 0);
			optionPanel.addComponent(nameCombo, 0);
			reloadButton = optionPanel.createButton(labels[13], this, 0);
			updateButton = optionPanel.createButton(labels[6], this, 0);
			nameCombo.setPreferredSelected(labels[3]);
			// The name combo starts disabled because firstRadio starts selected; actionPerformed
			// enables it only while secondRadio is chosen.
			nameCombo.setEnabled(false);

			nameCombo.listener().addListener(this);
			optionGroup.add(firstRadio);
			optionGroup.add(secondRadio);
			firstRadio.setSelected(true);
			firstRadio.addActionListener(this);
			secondRadio.addActionListener(this);


			Tools_FontChanger.changeSizeOfFont(llw, -2, null, true);

			// The map plot is built here rather than in buildRightPanel, so it sits under the
			// options on the left, and the constructor relies on it already existing.
			this.plot = new PlotPanel(true);
			plot.setAxesVisible(false, false);

			llw.addComponent(plot, 10);
			return llw;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent buildRightPanel () {
		try {
			return buildPlotPanel();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent buildPlotPanel() {
		try {
			LinearLayoutWidget llw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			LinearLayoutWidget hbar = llw.createHorizontal(3, null, 0);
			
			for (int i = 1; i <= 10; ++i) {
				columnCombo.addItem(String.format(labels[2], i));
			}
			
			

			// Index 3 is the fourth item (i = 4), so updatePlot initially shows 1 + 3 = 4 table
			// columns.
			this.columnCombo.setSelectedIndex(3);
			hbar.addComponent(columnCombo, 0);
			// The listener is attached after the items and the initial selection are set, so
			// filling the combo during construction sends no events to itemStateChanged.
			columnCombo.addItemListener(this);
			
			hbar.createLabel(labels[0], JLabel.LEFT, 0);
			this.computeButton = hbar.createButton(labels[19], this, 0);
			
			hbar.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(hbar, -2, null, true);
			llw.addComponent(tablePlot, 10);
			return llw;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	@Override
	public int getType() {
		return this.type;
	}


	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {
		try {
			// A JComboBox selection change fires both a deselect event and a select event, so
			// updatePlot can run twice per change.
			if (ie.getSource() ==	columnCombo) {
				updatePlot();
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleParameterWidgetChanged(Object eventData) {
	}

	protected void refreshNames () {
		try {
			ArrayList<String> list = AngleTools.getNames();
			nameCombo.setStringArray(list);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			// Pressing Enter in the velocity field or changing the mode recomputes from the
			// current rangeHandler endpoints, just as the compute button does.
			if (ae.getSource() == computeButton ||
					ae.getSource() == timeRadio ||
					ae.getSource() == unitRadio ||
					ae.getSource() == valueField) {
				computeDelayTimes();
				return;
			}
			if (ae.getSource() == reloadButton) {
				this.refreshNames();
				return;
			}
			if (firstRadio == ae.getSource() ||
					secondRadio == ae.getSource() ||
					updateButton ==  ae.getSource()) {
				// Both option radios and the update button rebuild only the map layers, not the
				// delay-time table.
				nameCombo.setEnabled(secondRadio.isSelected());
				redrawPlot();
				return;
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	
	protected void updatePlot() {
		try {
			// The combo item at index k shows k + 1 columns, so item i of the ten items ("1" to
			// "10") shows i columns.
			tablePlot.setColumnCount(1 + columnCombo.getSelectedIndex());
			// Every refresh recomputes all delay-time tables before the local table is shown.
			com.BrasaLin.Refraction.DelayTime.DelayTimeTables.computeAllTables();
			// dataTable is assigned only in computeDelayTimes, so the constructor's first call
			// passes it before any computation.
			tablePlot.setTable(dataTable);
			tablePlot.repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * The wait cursor and the default cursor are each set in their own try block, so a failure
	 * while computing still restores the cursor afterwards.
	 */
	protected void computeDelayTimes() {
		try {
			if (SharedApplicationData.singleton().appFrame() != null) {
				SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		try {

			//Sample points along the picked line.
			dataTable = new Table_Memory();
			dataTable.setName(labels[14]);
			int numPts = 200;
			double rmsMinX = rangeHandler.startWorldX;
			double rmsMinY = rangeHandler.startWorldY;
			double rmsX = rangeHandler.endWorldX - rangeHandler.startWorldX;
			double rmsY = rangeHandler.endWorldY - rangeHandler.startWorldY;
			
			overlay.x1 = rmsMinX;
			overlay.y1 = rmsMinY;
			overlay.x2 = rangeHandler.endWorldX;
			overlay.y2 = rangeHandler.endWorldY;
			overlay.enabled = true;
			
			// Dividing by numPts - 1 puts the first sample on the start point and the last (i =
			// 199) exactly on the end point; for example, a line from X = 0 to X = 398 gives dx =
			// 2 and samples 0, 2, …, 398.
			double dx = rmsX/(numPts - 1);
			double dy = rmsY/(numPts - 1);
			int colX = dataTable.column_append(labels[17], DataType.Double);
			int colY = dataTable.column_append(labels[5], DataType.Double);
			
			
			for (int i = 0; i < numPts; ++i) {
				int recIndex = dataTable.row_increment();
				dataTable.putDouble(recIndex, colX, rmsMinX + i * dx);
				dataTable.putDouble(recIndex, colY, rmsMinY + i * dy);
			}
			
			// The velocity text is read at compute time, so an edit takes effect on the next
			// computation or when Enter is pressed.
			double apparentVel = Tools_Widget.extractDouble(valueField, 50.0, 1.0, 1000.0);
			boolean useTimeNotSlowness = timeRadio.isSelected();
			AngleTools.computeColumns(dataTable,apparentVel, useTimeNotSlowness);
			updatePlot();
			
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		try {
			if (SharedApplicationData.singleton().appFrame() != null) {
				SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object action) {
		try {
			if (sender == nameCombo) {
				redrawPlot();
				return;
			}
			if (sender == rangeHandler) {
				// rangeHandler reports while the mouse is still held down; waiting until pressed
				// is false means the 200-point computation runs once per drag, on release.
				if (rangeHandler.pressed) { return; }
				computeDelayTimes();
				updatePlot();
				// The redraw shows the overlay at the endpoints that computeDelayTimes just set.
				redrawPlot();
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void redrawPlot () {
		try {
			System.out.println(labels[21]);
			PlotCanvas canvas = plot.getPlotCanvas();
			plot.setPlotTitle("");
			// Removing every paintable first lets each redraw reflect the radio selection alone,
			// with no layers left over from the other option.
			canvas.removeAllPaintables();
			
			if (firstRadio.isSelected()) {
				PointPaintable pp;

				pp = AngleTools.createPointPaintable(labels[11]);
				pp.symbol = Java2D_PointSymbol.FilledSquare;
				canvas.addPaintable(pp, -9999);
				
				pp = AngleTools.createPointPaintable(labels[18]);
				pp.symbol = Java2D_PointSymbol.FilledSquare;
				canvas.addPaintable(pp, -9999);
			}
			if (secondRadio.isSelected()) {
				String name = nameCombo.getSelectedString();
				// The title is cleared above and set only in this branch, so the first option
				// leaves the plot untitled.
				plot.setPlotTitle(name);
				PointPaintable pp = AngleTools.createPointPaintable(labels[24], name);

				canvas.addPaintable(pp, -9999);
				pp = AngleTools.createPointPaintable(labels[4], name);
				canvas.addPaintable(pp, -9999);
				
			}

			// The overlay is added after the point layers, whichever option is selected, with the
			// same -9999 value they use.
			canvas.addPaintable(overlay, -9999);
			canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);

			canvas.refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String getHelpText() {
		return labels[15];
	}



	/**
	 * Holds all 25 UI strings (titles, button and radio text, column names and the help text),
	 * read by fixed index throughout the class.
	 */
	private static final String[] labels;

	// Decodes the packed label strings.
	static {
		// Every slot starts filled, so an index the loop never reaches still returns a String
		// rather than null.
		String[] decoded = new String[25]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '+';
		int pos = -1;
		if (packed.isEmpty()) { labels = decoded; } else segments: while (true) {
			int key = 15;
			pos++;
			// Each chunk's length comes from the single character just after the previous chunk,
			// and pos steps past that length character before the chunk is read.
			String chunk = packed.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					switch (i % 7) {
						case 0:
							mask = 30;
							break;
						case 1:
							mask = 109;
							break;
						case 2:
							mask = 113;
							break;
						case 3:
							mask = 40;
							break;
						case 4:
							mask = 81;
							break;
						case 5:
							mask = 91;
							break;
						default:
							mask = 40;
							break;
					}
					// Each character is XORed with the current key combined with a mask that
					// repeats every seven positions, so the result depends on both the key and the
					// character's offset in the chunk.
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				String text = new String(chars).intern();
				switch (mode) {
					case 0:
						// In mode 0, once the last chunk is used, the labels are published and the
						// outer loop ends.
						decoded[count++] = text;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							break;
						}
						labels = decoded;
						break segments;
					default:
						decoded[count++] = text;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue segments;
						}
						// When the first pass runs out of chunks, the loop switches to a second
						// packed source with key 69 and mode 0 for the rest of the entries.
						packed = "";
						packedLength = "".length();
						chunkLength = '\u0015';
						pos = -1;
						break;
				}
				key = 69;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
	}
}
