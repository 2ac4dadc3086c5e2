package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.CursorView;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragLineHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/*
 * Delay-time cross-section view: a map on the left on which a line is drawn, and a stack
 * of tomogram panels on the right showing the layers sampled along that line.
 */
public class DelayTimePanel3 extends JSplitPane implements GenericObjectListener.Listener, ActionListener, ItemListener, ApplicationFrame
{
/**
 * Choose which points are drawn on the map.
 */
protected JRadioButton shotRadio, receiverRadio;

/** Radio button group*/ protected ButtonGroup radioGroup;
/** Name picker.      */ protected ComboStringListWrapper stringList;


protected JButton refreshButton, applyButton;  // Refresh reloads the name list, apply redraws the map.

protected PlotPanel plotPanel;  // Map view in the control panel.

protected TomogramPanel tomogramPanel; // Holds multiple tomogram images.

protected DragLineHandler eventHandler; // Line-drawing handler on the map.

protected JRadioButton horizontalRadio, verticalRadio;  // Weighting choice; the second one squares the weights.
protected ButtonGroup modeGroup;

/** Weighting distance. */
protected JTextField valueField;

protected int layerCount = 4, currentLayer = 0;    // Number of panels, next panel to fill.
protected JComboBox<String> layerCombo;
protected JCheckBox smoothCheckBox;

/*--------------------------------------------------------------------------------------------------------------------------------------------------*/

public DelayTimePanel3()
{
	super(JSplitPane.HORIZONTAL_SPLIT);

	shotRadio      = new JRadioButton(labels[18]);
	receiverRadio  = new JRadioButton(labels[14]);
	radioGroup     = new ButtonGroup();
	stringList     = new ComboStringListWrapper();
	eventHandler   = new DragLineHandler();
	horizontalRadio= new JRadioButton(labels[12]);
	verticalRadio  = new JRadioButton(labels[17]);
	modeGroup      = new ButtonGroup();
	valueField     = new JTextField(labels[2]);

	layerCount = 4;
	currentLayer = 0;
	layerCombo = new JComboBox<>();
	smoothCheckBox = new JCheckBox(labels[13]);

	try
	{
		this.setLeftComponent(this.createControlPanel());

		tomogramPanel = new TomogramPanel(layerCount);
		this.setRightComponent(tomogramPanel);
		tomogramPanel.setColumns(layerCombo.getSelectedIndex()+1);

		this.reloadStations();
		this.refreshPlot();

		eventHandler.hideLine = false;
		eventHandler.addListener(this);
		plotPanel.getPlotCanvas().setEventHandler(eventHandler);
		plotPanel.getPlotCanvas().activateUserEventHandlers();
	}

	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
	}
} // constructor

/*--------------------------------------------------------------------------------------------------------------------------------------------------*/

protected JComponent createControlPanel()
{
		// Holds all controls.
		LinearLayoutWidget layout = null;

		try
		{
			layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			{
			for (int i = 1; i <= layerCount; i++)
			{
				String title = Integer.toString(i) + labels[3];
				layerCombo.addItem(title);
			} layerCombo.setSelectedIndex(2);
			layerCombo.addItemListener(this);
			layout.addComponent(this.layerCombo, 0);

			layout.addComponent(this.smoothCheckBox, 0);
			this.smoothCheckBox.setSelected(true);
			this.smoothCheckBox.addActionListener(this);
			}

			// Weighting choice and distance.

			GridLayoutWidget grid    = layout.createGridLayoutWidget(3, labels[7], 0);
			int col = 0;
			grid.addSimple(col++, this.horizontalRadio, this.verticalRadio);
			grid.addSimple(col++, new JLabel(labels[0]), this.valueField);

			this.modeGroup.add(this.horizontalRadio); this.modeGroup.add(this.verticalRadio);

			this.verticalRadio.setSelected(true);

			LinearLayoutWidget panelA = layout.createVertical(0, labels[11], 0);
			panelA.addComponent(this.shotRadio, 0);
			panelA.addComponent(this.receiverRadio, 0);
			panelA.addComponent(this.stringList, 0);
			this.refreshButton = panelA.createButton(labels[16], this, 0);
			this.applyButton = panelA.createButton(labels[15], this, 0);

			this.stringList.setPreferredSelected(labels[10]);
			this.stringList.setEnabled(false);
			this.stringList.listener().addListener(this);

			this.radioGroup.add(this.shotRadio);
			this.radioGroup.add(this.receiverRadio);
			this.shotRadio.setSelected(true);

			this.shotRadio.addActionListener(this);
			this.receiverRadio.addActionListener(this);

			//----------------------

			Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

			this.plotPanel = new PlotPanel(true);
			this.plotPanel.setAxesVisible(false, false);
			layout.addComponent(this.plotPanel, 10);

		} // try
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}

	return layout;
} // createControlPanel

/*-------------------------------------------------------------------------------------------------*/

/**
 * Redraw the map: the chosen points and the sample line of each visible tomogram.
 */
protected void refreshPlot()
{try{
	System.out.println(labels[8]);
	PlotCanvas canvas = this.plotPanel.getPlotCanvas();

	this.plotPanel.setPlotTitle("");
	canvas.removeAllPaintables();

	if (this.shotRadio.isSelected())
	{
		PointPaintable q = AngleTools.createPointPaintable(labels[4]);
		q.symbol = Java2D_PointSymbol.FilledSquare;
		canvas.addPaintable(q, -9999);

		q = AngleTools.createPointPaintable(labels[20]);
		q.symbol = Java2D_PointSymbol.FilledSquare;
		canvas.addPaintable(q, -9999);
	}

	if (this.receiverRadio.isSelected())
	{
		String name = this.stringList.getSelectedString();
		this.plotPanel.setPlotTitle(name);
		PointPaintable p = AngleTools.createPointPaintable(labels[6], name);
		canvas.addPaintable(p, -9999);

		p = AngleTools.createPointPaintable(labels[19], name);
		canvas.addPaintable(p, -9999);
	}

	for (int i = 0; i <= this.layerCombo.getSelectedIndex(); i++)
	{
		TomogramPainter t = tomogramPanel.layers.get(i);
		canvas.addPaintable(t,TomogramPainter.ID_HIGHLIGHT);
	}

	canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
	canvas.repaint();
}
catch (Exception ex){ExceptionMonitor.add(ex);}};

/*-------------------------------------------------------------------------------------------------*/

/**
 * Reload names in combo box.
 */
protected void reloadStations()
{
	try
	{
		ArrayList<String> stations = AngleTools.getNames();
		this.stringList.setStringArray(stations);
	}

	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
	}
} // reloadStations

/*-------------------------------------------------------------------------------------------------*/

/**
 * Refresh data in plot if picker changes.
 */
@Override
public void itemStateChanged(ItemEvent event)
{
	try
	{
		if (event.getSource() == layerCombo)
		{
			this.currentLayer = 0;
			tomogramPanel.setColumns(this.layerCombo.getSelectedIndex()+1);
			refreshPlot();
		}
	}

	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
	}
} // itemStateChanged

/*-------------------------------------------------------------------------------------------------*/

@Override
public void actionPerformed(ActionEvent event)
{
	try
	{
		RefractionContext.getInstance();

		if (event.getSource() == this.smoothCheckBox)
			this.tomogramPanel.setSmoothing(this.smoothCheckBox.isSelected());

		if (event.getSource() == this.refreshButton)
		{
			this.reloadStations();
			return;
		}

		if ((this.shotRadio == event.getSource())
			|| (this.receiverRadio == event.getSource())
			|| (this.applyButton == event.getSource()))
		{
			this.stringList.setEnabled(this.receiverRadio.isSelected());
			this.refreshPlot();
		}
	}

	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
	}
} // actionPerformed


/******************************************************************************

 Handle drawing tools.

 ******************************************************************************/

/**
 * Compute the next tomogram panel from the line drawn on the map, cycling through the visible panels.
 */
protected void advanceLayer()
{
	try
	{
	while (this.currentLayer < 0) this.currentLayer++;

	if (this.currentLayer > this.layerCombo.getSelectedIndex())
		this.currentLayer = 0;

	TomogramPainter t = tomogramPanel.layers.get(this.currentLayer);

	double d = Tools_Widget.extractDouble(this.valueField, 100.0, 1.0, 10000.0);

	t.computeTomogram(this.eventHandler.startWorldX, this.eventHandler.startWorldY,
		this.eventHandler.endWorldX, this.eventHandler.endWorldY,
		this.verticalRadio.isSelected(), d);

	this.tomogramPanel.panels.get(this.currentLayer).getPlotCanvas().repaint();

	this.refreshPlot();

	this.currentLayer++;
	}
	catch (Exception ex) { ExceptionMonitor.add(ex); }
} // advanceLayer

/*-------------------------------------------------------------------------------------------------*/

public void handleGenericObjectListener(Object source, Object arg)
{
	try
	{
		if (source == this.eventHandler)
		{
			if (this.eventHandler.pressed) return;
			if (this.eventHandler.clicked) return;
			this.advanceLayer();
		}

		if (source == this.stringList)
		{
			this.refreshPlot();
		}
	}
	catch (Exception ex) { ExceptionMonitor.add(ex); }
} // handleGenericObjectListener


/******************************************************************************

 Stack of tomogram sub-panels, each with its own Paintable that draws the
 slice. Only the first "columns" panels are visible.

 ******************************************************************************/

public static class TomogramPanel extends JPanel implements ComponentListener
{
public int columns = 1;
public ArrayList<TomogramPainter> layers = new ArrayList<TomogramPainter>();

public ArrayList<PlotPanel> panels  = new ArrayList<PlotPanel>();

public ArrayList<CursorView> paintables = new ArrayList<CursorView>();

/*-------------------------------------------------------------------------------------------------*/

public TomogramPanel(int layers)
{
	try
	{
		this.setLayout(null);

		for (int i = 0; i < layers; i++)
		{
			TomogramPainter p = new TomogramPainter();
			p.index = i;

			PlotPanel q = new PlotPanel(false);

			paintables.add(new CursorView());
			q.getPlotCanvas().addPaintable(p, TomogramPainter.ID_BASE);
			q.getPlotCanvas().addPaintable(paintables.get(i), -9999);

			Color color = Color.BLACK;
			if (i == 0) color = Color.RED;
			if (i == 1) color = Color.BLUE;
			if (i == 2) color = Color.MAGENTA;
			if (i == 3) color = Color.YELLOW;
			if (i == 4) color = Color.CYAN;

			p.lineColor = color;

			color = StrokeStyles.lighten(color);

			q.setBackgroundColor(color);

			this.panels.add(q);
			this.layers.add(p);
			this.add(q);
		} // for
		this.addComponentListener(this);
		this.layoutPanels();
	}

	catch (Exception ex) {ExceptionMonitor.add(ex);}

} // constructor

/*-------------------------------------------------------------------------------------------------*/

/**
 * Set the smoothing flag on every panel and repaint.
 */
public void setSmoothing(boolean value)
{
	try
	{
		for (int i = 0; i < this.paintables.size(); i++)
		{
			this.paintables.get(i).smoothing = value;
			this.panels.get(i).getPlotCanvas().repaint();
		}
	}
	catch (Exception ex) {ExceptionMonitor.add(ex);}
} // setSmoothing

/*-------------------------------------------------------------------------------------------------*/

@Override
public void componentHidden(ComponentEvent e) {}
@Override
public void componentMoved(ComponentEvent e) {}

@Override
public void componentResized(ComponentEvent e)
{
	try
	{
		this.layoutPanels();
	}

	catch (Exception ex) {ExceptionMonitor.add(ex);}
}

/*-------------------------------------------------------------------------------------------------*/

@Override
public void componentShown(ComponentEvent e) {}

/*-------------------------------------------------------------------------------------------------*/

public void layoutPanels()
{
	try
	{
	int width  = this.getSize().width;
	int height = this.getSize().height;

	int y = 0;

	columns = Math.max(1, columns);
	columns = Math.min(columns, panels.size());

	int height2 = height / columns;

	for (int i = 0; i < this.panels.size(); i++)
	{
		PlotPanel panel = this.panels.get(i);
		panel.setVisible(i < columns);
	}

	for (int i = 0; i < columns; i++)
	{
		PlotPanel p = this.panels.get(i);
		p.setBounds(0, y, width, height2);
		y += height2;
	}
	}

	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
	}
} // layoutPanels

/*-------------------------------------------------------------------------------------------------*/

public void setColumns(int n)
{
	try
	{
		this.columns = n;
		this.layoutPanels();
	}

	catch (Exception ex) {ExceptionMonitor.add(ex);}
} // setColumns

} // TomogramPanel

/******************************************************************************

 Draw one slice in a TomogramPanel.

 ******************************************************************************/

public static class TomogramPainter implements Paintable
{
public Color lineColor = Color.BLACK;
public boolean ready = false;
public int index = -999;
public double startX, startY, endX, endY;
public double dx, dy, length;
public int sampleCount = 500;
public float velocityGrid[][];
public float timeGrid[][];
public float velocityMax[] = new float[10];
public float timeMax[] = new float[10];
public float velocityMin[] = new float[10];
public float timeMin[] = new float[10];
public float upperLimit, lowerLimit;
public int layers = 0;
private final static String[] columnNames;

/*-------------------------------------------------------------------------------------------------*/

public TomogramPainter()
{
	try
	{
		velocityGrid = new float[10][this.sampleCount];
		timeGrid = new float[10][this.sampleCount];
	}
	catch (Exception ex) {ExceptionMonitor.add(ex);}
} // constructor

/*-------------------------------------------------------------------------------------------------*/

/**
 * Layer id for the tomogram itself.
 */
public static int ID_BASE;

/**
 * Layer id for the sample line drawn on the map.
 */
public static int ID_HIGHLIGHT;

// Decodes the column name table and sets the layer ids.
static
{
	String[] decoded = new String[10]; java.util.Arrays.fill(decoded, "");
	int count = 0;
	String data = "";
	int dataLength = "".length();
	char chunkLength = '\u0007';
	int pos = -1;
	if (data.isEmpty()) { columnNames = decoded; ID_BASE = 1000; ID_HIGHLIGHT = 1001; } else
	outer:
	while (true)
	{
		int key = 17;
		pos++;
		String chunk = data.substring(pos, pos + chunkLength);
		int stage = -1;
		while (true)
		{
			char[] chars = chunk.toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 105; break;
					case 1: mask = 67; break;
					case 2: mask = 93; break;
					case 3: mask = 42; break;
					case 4: mask = 50; break;
					case 5: mask = 32; break;
					default: mask = 123; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			String text = new String(chars).intern();
			switch (stage)
			{
				case 0:
					decoded[count++] = text;
					if ((pos += chunkLength) < dataLength)
					{
						chunkLength = data.charAt(pos);
						break;
					}
					columnNames = decoded;
					ID_BASE = 1000;
					ID_HIGHLIGHT = 1001;
					break outer;
				default:
					decoded[count++] = text;
					if ((pos += chunkLength) < dataLength)
					{
						chunkLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					chunkLength = '\u0007';
					pos = -1;
					break;
			}
			key = 41;
			pos++;
			chunk = data.substring(pos, pos + chunkLength);
			stage = 0;
		}
	}
}

protected int findVelocityColumn(Table_Abstract t)
{
	try{

	if (!t.column_exists(columnNames[4]))
		return -9999;

	int result = -9999;

	result = t.column_indexOfColumn(columnNames[1]);
	int ok = t.column_indexOfColumn(columnNames[5]);

	double vmax = 0.0;
	for (int i = 0; i < t.row_count(); i++)
	{
		boolean b = t.getBool(i, ok);
		if (b) continue;

		double v = t.getDouble(i, result);
		vmax = Math.max(v, vmax);
	}

	if (vmax > 1.0)
		return result;

	return -9999;

	}
	catch (Exception ex) {ExceptionMonitor.add(ex);}
	return -9999;
} // findVelocityColumn

/*-------------------------------------------------------------------------------------------------*/

/**
 * Compute the tomogram along the line from (x1,y1) to (x2,y2) by distance-weighted averaging
 * of the per-layer elevations and velocities of the receiver and shot tables.
 * @param squared square the weights
 * @param weight_distance weighting distance
 */
public void computeTomogram(double x1, double y1, double x2, double y2, boolean squared, double weight_distance)
{try{
	this.ready = false;

	RefractionContext.getInstance();

	this.layers = RefractionContext.getInstance().getDelayTimeConfig().getLayerCount();

	if (this.layers < 1) return;

	Table_Abstract shotTable = RefractionContext.getInstance().shotTable();
	Table_Abstract recTable  = RefractionContext.getInstance().receiverTable();

	if (!shotTable.column_exists(Pecos.getColNameVel(0)))
		return;

	int shotVCol = findVelocityColumn(shotTable);
	int recVCol = findVelocityColumn(recTable);
	if ((shotVCol >= 0) && (recVCol >= 0))
	{
		computeTomogramSimple(x1, y1, x2, y2, squared, weight_distance);
		return;
	}

	// Shot table columns: position, suppression flag, per-layer velocity and elevation.

	int svCol[] = new int[20];
	int seCol[] = new int[20];

	int x = shotTable.column_indexOfColumn(columnNames[8]);
	int y = shotTable.column_indexOfColumn(columnNames[3]);
	int ev = shotTable.column_indexOfColumn(columnNames[5]);

	// Elevation, velocity columns (to be looked up).

	seCol[0] = shotTable.column_indexOfColumn(columnNames[6]);
	svCol[0] = shotTable.column_indexOfColumn(Pecos.getColNameVel(0));
	for (int i = 1; i <= this.layers; i++)
	{
		svCol[i] = shotTable.column_indexOfColumn(Pecos.getColNameVel(i));
		seCol[i] = shotTable.column_indexOfColumn(Pecos.getColNameElev(i));
	}

	// Repeat for receiver table.

	int rvCol[] = new int[20];
	int reCol[] = new int[20];

	int rx = recTable.column_indexOfColumn(columnNames[8]);
	int ry = recTable.column_indexOfColumn(columnNames[3]);
	int rev = recTable.column_indexOfColumn(columnNames[5]);

	// Parallel arrays of elevation, velocity columns (to be looked up).

	reCol[0] = recTable.column_indexOfColumn(columnNames[6]);
	rvCol[0] = recTable.column_indexOfColumn(Pecos.getColNameVel(0));
	for (int i = 1; i <= this.layers; i++)
	{
		rvCol[i] = recTable.column_indexOfColumn(Pecos.getColNameVel(i));
		reCol[i] = recTable.column_indexOfColumn(Pecos.getColNameElev(i));
	}

	// Square the weighting distance.

	weight_distance *= weight_distance;

	// Reset ranges.
	for (int j = 0; j <= layers; j++)
	{
		velocityMax[j] = -Float.MAX_VALUE;
		velocityMin[j] = Float.MAX_VALUE;
		timeMax[j] = -Float.MAX_VALUE;
		timeMin[j] = Float.MAX_VALUE;
	}

	double eSum[] = new double[20];
	double eCount[] = new double[20];
	double vSum[] = new double[20];
	double vCount[] = new double[20];

	// Grid along the line.

	this.startX = x1; this.endX = x2;
	this.startY = y1; this.endY = y2;

	dx = this.endX - this.startX;
	dy = this.endY - this.startY;

	// Line length and step.

	length = Math.sqrt(dx*dx + dy*dy);
	dx /= (sampleCount - 1);
	dy /= (sampleCount - 1);

	for (int n = 0; n < sampleCount; n++)
	{
		double wx = this.startX + n*dx;
		double wy = this.startY + n*dy;

		for (int j = 0; j <= this.layers; j++)
		{
			eSum[j] = 0.0; eCount[j] = 1.0E-24;
			vSum[j] = 0.0; vCount[j] = 1.0E-24;
		}

		// Go through receiver list: get distance and weight. Keep track of elevations and velocities per layer,
		// with appropriate weighting.

		for (int j = 0; j < recTable.row_count(); j++)
		{
			boolean b = recTable.getBool(j, rev);
			if (b) continue;

			double dx = wx - recTable.getDouble(j, rx);
			double dy = wy - recTable.getDouble(j, ry);

			double distance = dx*dx + dy*dy;
			double mult = 10.0*weight_distance / (weight_distance + distance);

			if (squared) mult *= mult;

			// Tabulate elevation, velocity for each layer.

			for (int lyr = 0; lyr <= this.layers; lyr++)
			{
				double elev = recTable.getDouble(j, reCol[lyr]);
				double vel = recTable.getDouble(j, rvCol[lyr]);

				vSum[lyr] += mult*vel; vCount[lyr] += mult;
				eSum[lyr] += mult*elev; eCount[lyr] += mult;
			}
		} // for through receiver list

		// Repeat for shot list.

		for (int j = 0; j < shotTable.row_count(); j++)
		{
			boolean b = shotTable.getBool(j, ev);
			if (b) continue;

			double dx = wx - shotTable.getDouble(j, x);
			double dy = wy - shotTable.getDouble(j, y);

			double distance = dx*dx + dy*dy;
			double mult = 10.0*weight_distance / (weight_distance + distance);

			if (squared) mult *= mult;

			// Tabulate elevation, velocity for each layer.

			for (int lyr = 0; lyr <= this.layers; lyr++)
			{
				double elev = shotTable.getDouble(j, seCol[lyr]);
				double vel = shotTable.getDouble(j, svCol[lyr]);

				vSum[lyr] += mult*vel; vCount[lyr] += mult;
				eSum[lyr] += mult*elev; eCount[lyr] += mult;
			}
		} // for through shot list

		// Find averages and grid result.

		for (int j = 0; j <= this.layers; j++)
		{
			velocityGrid[j][n] = (float) (vSum[j] / vCount[j]);
			timeGrid[j][n] = (float) (eSum[j] / eCount[j]);

			// Track ranges along the line.
			timeMin[j] = Math.min(timeMin[j], timeGrid[j][n]);
			timeMax[j] = Math.max(timeMax[j], timeGrid[j][n]);
			velocityMin[j] = Math.min(velocityMin[j], velocityGrid[j][n]);
			velocityMax[j] = Math.max(velocityMax[j], velocityGrid[j][n]);
		}
	} // for through grid positions

	// Vertical plot range with a 10% margin; the row below the last layer is set to the floor.

	this.upperLimit = (float) timeMax[0];            // Uppermost level.
	this.lowerLimit = (float) timeMin[this.layers];  // Bottommost level.
	float range = this.upperLimit - this.lowerLimit;

	this.upperLimit += 0.1f * range;
	this.lowerLimit -= 0.1f * range;

	for (int i = 0; i < this.sampleCount; i++)
	{
		this.timeGrid[this.layers+1][i] = this.lowerLimit;
	}

	this.ready = true;

}
catch (Exception ex)
{
	ExceptionMonitor.add(ex);
	this.ready = false;
}} // computeTomogram

/*-------------------------------------------------------------------------------------------------*/

/**
 * Variant used when both tables carry the extra value column: an additional top layer
 * is built from the weighted values of that column below the first layer.
 */
protected void computeTomogramSimple(double x1, double y1, double x2, double y2, boolean squared, double weight_distance)
{try{
	this.ready = false;

	RefractionContext.getInstance();

	this.layers = RefractionContext.getInstance().getDelayTimeConfig().getLayerCount();

	if (this.layers < 1) return;

	Table_Abstract shotTable = RefractionContext.getInstance().shotTable();
	Table_Abstract recTable  = RefractionContext.getInstance().receiverTable();

	if (!shotTable.column_exists(Pecos.getColNameVel(0)))
		return;

	int shotVCol = findVelocityColumn(shotTable);
	int recVCol = findVelocityColumn(recTable);
	double referenceDelay = RefractionContext.getInstance().getReferenceDelay();

	// Shot table columns: position, suppression flag, per-layer velocity and elevation.

	int svCol[] = new int[20];
	int seCol[] = new int[20];

	int x = shotTable.column_indexOfColumn(columnNames[0]);
	int y = shotTable.column_indexOfColumn(columnNames[2]);
	int ev = shotTable.column_indexOfColumn(columnNames[7]);

	// Elevation, velocity columns (to be looked up).

	seCol[0] = shotTable.column_indexOfColumn(columnNames[9]);
	svCol[0] = shotTable.column_indexOfColumn(Pecos.getColNameVel(0));
	for (int i = 1; i <= this.layers; i++)
	{
		svCol[i] = shotTable.column_indexOfColumn(Pecos.getColNameVel(i));
		seCol[i] = shotTable.column_indexOfColumn(Pecos.getColNameElev(i));
	}

	// Repeat for receiver table.

	int rvCol[] = new int[20];
	int reCol[] = new int[20];

	int rx = recTable.column_indexOfColumn(columnNames[8]);
	int ry = recTable.column_indexOfColumn(columnNames[3]);
	int rev = recTable.column_indexOfColumn(columnNames[5]);

	// Parallel arrays of elevation, velocity columns (to be looked up).

	reCol[0] = recTable.column_indexOfColumn(columnNames[6]);
	rvCol[0] = recTable.column_indexOfColumn(Pecos.getColNameVel(0));
	for (int i = 1; i <= this.layers; i++)
	{
		rvCol[i] = recTable.column_indexOfColumn(Pecos.getColNameVel(i));
		reCol[i] = recTable.column_indexOfColumn(Pecos.getColNameElev(i));
	}

	// Square the weighting distance.

	weight_distance *= weight_distance;

	// Reset ranges.
	for (int j = 0; j <= this.layers+1; j++)
	{
		velocityMax[j] = -Float.MAX_VALUE;
		velocityMin[j] = Float.MAX_VALUE;
		timeMax[j] = -Float.MAX_VALUE;
		timeMin[j] = Float.MAX_VALUE;
	}

	double eSum[] = new double[20];
	double eCount[] = new double[20];
	double vSum[] = new double[20];
	double vCount[] = new double[20];

	// Grid along the line.

	this.startX = x1; this.endX = x2;
	this.startY = y1; this.endY = y2;

	dx = this.endX - this.startX;
	dy = this.endY - this.startY;

	// Line length and step.

	length = Math.sqrt(dx*dx + dy*dy);
	dx /= (sampleCount - 1);
	dy /= (sampleCount - 1);

	for (int n = 0; n < sampleCount; n++)
	{
		double wx = this.startX + n*dx;
		double wy = this.startY + n*dy;

		for (int j = 0; j <= this.layers; j++)
		{
			eSum[j] = 0.0; eCount[j] = 1.0E-24;
			vSum[j] = 0.0; vCount[j] = 1.0E-24;
		}
		double vsum = 0.0;
		double vcount = 1.0E-24;

		// Go through receiver list: get distance and weight. Keep track of elevations and velocities per layer,
		// with appropriate weighting.

		for (int j = 0; j < recTable.row_count(); j++)
		{
			boolean b = recTable.getBool(j, rev);
			if (b) continue;

			double dx = wx - recTable.getDouble(j, rx);
			double dy = wy - recTable.getDouble(j, ry);

			double distance = dx*dx + dy*dy;
			double mult = 10.0*weight_distance / (weight_distance + distance);

			if (squared) mult *= mult;

			double v = recTable.getDouble(j, recVCol);
			v = Math.max(v, 0.0);

			vsum += v*mult; vcount += mult;

			// Tabulate elevation, velocity for each layer.

			for (int lyr = 0; lyr <= this.layers; lyr++)
			{
				double elev = recTable.getDouble(j, reCol[lyr]);
				double vel = recTable.getDouble(j, rvCol[lyr]);

				vSum[lyr] += mult*vel; vCount[lyr] += mult;
				eSum[lyr] += mult*elev; eCount[lyr] += mult;
			}
		}

		// Repeat for shot list.

		for (int j = 0; j < shotTable.row_count(); j++)
		{
			boolean b = shotTable.getBool(j, ev);
			if (b) continue;

			double dx = wx - shotTable.getDouble(j, x);
			double dy = wy - shotTable.getDouble(j, y);

			double distance = dx*dx + dy*dy;
			double mult = 10.0*weight_distance / (weight_distance + distance);

			if (squared) mult *= mult;

			double v = shotTable.getDouble(j, shotVCol);
			v = Math.max(v, 0.0);

			vsum += v*mult; vcount += mult;

			// Tabulate elevation, velocity for each layer.

			for (int lyr = 0; lyr <= this.layers; lyr++)
			{
				double elev = shotTable.getDouble(j, seCol[lyr]);
				double vel = shotTable.getDouble(j, svCol[lyr]);

				vSum[lyr] += mult*vel; vCount[lyr] += mult;
				eSum[lyr] += mult*elev; eCount[lyr] += mult;
			}
		} // for through shot list

		// Find averages and grid result.

		vsum /= vcount;

		velocityGrid[0][n] = (float) referenceDelay; // Top layer takes the reference delay.
		timeGrid[0][n] = (float) (eSum[0] / eCount[0]);

		for (int j = 0; j <= this.layers; j++)
		{
			velocityGrid[j+1][n] = (float) (vSum[j] / vCount[j]);
		}
		timeGrid[1][n] = timeGrid[0][n] - (float) vsum;

		for (int j = 1; j <= this.layers; j++)
		{
			timeGrid[j+1][n] = (float) (eSum[j] / eCount[j]);
		}

		for (int j = 0; j <= this.layers+1; j++)
		{
			// Track ranges along the line.
			timeMin[j] = Math.min(timeMin[j], timeGrid[j][n]);
			timeMax[j] = Math.max(timeMax[j], timeGrid[j][n]);
			velocityMin[j] = Math.min(velocityMin[j], velocityGrid[j][n]);
			velocityMax[j] = Math.max(velocityMax[j], velocityGrid[j][n]);
		}
	} // for through grid positions

	// Vertical plot range with a 10% margin; the row below the last layer is set to the floor.

	this.layers++;  // Count the added top layer.
	this.upperLimit = (float) timeMax[0];            // Uppermost level.
	this.lowerLimit = (float) timeMin[this.layers];  // Bottommost level.
	float range = this.upperLimit - this.lowerLimit;

	this.upperLimit += 0.1f * range;
	this.lowerLimit -= 0.1f * range;

	for (int i = 0; i < this.sampleCount; i++)
	{
		this.timeGrid[this.layers+1][i] = this.lowerLimit;
	}

	this.ready = true;

}
catch (Exception ex)
{
	ExceptionMonitor.add(ex);
	this.ready = false;
}} // computeTomogramSimple

/*-------------------------------------------------------------------------------------------------*/

/**
 * Paintable methods.
 */
@Override
public boolean isDirty(int layerId) {return false;}
@Override
public int getDepth(int layerId) {return 0;}

/*-------------------------------------------------------------------------------------------------*/

/**
 * Draw tomogram or the sample line on the map.
 */
@Override
public void paint(PaintContext context, int layerId)
{try{
	if (!this.ready) return;
	if (context.pass != 0) return;

	ColorMap cmap = context.colorMap;
	LayerRegistry registry = context.layerRegistry;
	Graphics2D g2 = context.graphics;

	double mx = registry.getXScale();
	double bx = registry.getXOffset();
	double my = registry.getYScale();
	double by = registry.getYOffset();

	if (layerId == this.ID_HIGHLIGHT)
	{
		// Draw line.
		g2.setColor(this.lineColor);
		g2.setStroke(StrokeStyles.thickStroke);
		int x1 = (int) (this.startX*mx + bx);
		int y1 = (int) (this.startY*my + by);
		int x2 = (int) (this.endX*mx + bx);
		int y2 = (int) (this.endY*my + by);
		g2.drawLine(x1, y1, x2, y2);
		return;
	}

	// Define horizontal width of vertical slices.

	double width = this.length / (sampleCount - 1);
	int iw = 1+ (int) (mx*width);
	int iw2 = iw / 2;

	// Draw colored vertical slices.

	for (int group = 0; group <= this.layers; group++)
	{
		for (int i = 0; i < sampleCount; i++)
		{
			double w2 = ((double) i)*this.length / (double) (sampleCount - 1);

			int x = (int) (w2*mx + bx);
			int y1 = (int) (this.timeGrid[group][i]*my + by);
			int y2 = (int) (this.timeGrid[group+1][i]*my + by);
			if (!cmap.isInRange(velocityGrid[group][i])) continue;

			Color c = cmap.getColor(velocityGrid[group][i]);
			g2.setColor(c);

			g2.fillRect(x-iw2, y1, iw+1, y2-y1);
		} // for each column
	} // for through groups

	g2.setStroke(StrokeStyles.mediumStroke);
	g2.setColor(Color.BLACK);

	for (int group = 0; group <= this.layers; group++)
	{
		for (int i = 1; i < sampleCount; i++)
		{
			double w3a = ((double) (i-1))*this.length / (double) (sampleCount - 1);
			int x1 = (int) (w3a*mx + bx);

			double w3b = ((double) i)*this.length / (double) (sampleCount - 1);
			int x2 = (int) (w3b*mx + bx);

			int y1 = (int) (this.timeGrid[group][i-1]*my + by);
			int y2 = (int) (this.timeGrid[group][i]*my + by);

			g2.drawLine(x1, y1, x2, y2);
		} // for each column, on each group.
	} // for through groups

}
catch (Exception ex) { ExceptionMonitor.add(ex); }} // paint

/*-------------------------------------------------------------------------------------------------*/

/**
 * Expand ranges to include the tomogram.
 */
@Override
public void updateXYRange(Range_Double xrange, Range_Double yrange, int layerId)
{try{
	if (!this.ready) return;
	if (layerId == this.ID_HIGHLIGHT) return;

	xrange.expandRange(0.0 - this.length*0.05);
	xrange.expandRange(this.length*1.05);
	yrange.expandRange(this.upperLimit);
	yrange.expandRange(this.lowerLimit);
}
catch (Exception ex){ExceptionMonitor.add(ex);}} // expandRanges
@Override
public void updateDataRange(Range_Double xrange, int layerId)
{try
{
	if (!this.ready) return;
	if (layerId == this.ID_HIGHLIGHT) return;

	// Velocity range over all layers.

	for (int j = 0; j <= this.layers; j++)
	{
		xrange.expandRange(this.velocityMin[j]);
		xrange.expandRange(this.velocityMax[j]);
	}
}
catch (Exception ex){ExceptionMonitor.add(ex);}} // expand

@Override
public void prepare(PaintContext context) {} // Nothing done.

} // class TomogramPainter

/*------------------------------------------------------------------------------------------------*/

@Override
public String getTitle(){return labels[1];}

/*------------------------------------------------------------------------------------------------*/

@Override
public String getHelpTopic(){return labels[5];}

/*------------------------------------------------------------------------------------------------*/

@Override
public String getIconName(){return labels[9];}

/*-------------------------------------------------------------------------------------------------*/

@Override
public boolean isClosable(){return true;}

/*-------------------------------------------------------------------------------------------------*/

private final static String[] labels;

// Decodes the label table.
static
{
	String[] decoded = new String[21]; java.util.Arrays.fill(decoded, "");
	int count = 0;
	String data = "";
	int dataLength = "".length();
	char chunkLength = '\u0014';
	int pos = -1;
	if (data.isEmpty()) { labels = decoded; } else
	outer:
	while (true)
	{
		int key = 1;
		pos++;
		String chunk = data.substring(pos, pos + chunkLength);
		int stage = -1;
		while (true)
		{
			char[] chars = chunk.toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 53; break;
					case 1: mask = 4; break;
					case 2: mask = 49; break;
					case 3: mask = 45; break;
					case 4: mask = 11; break;
					case 5: mask = 73; break;
					default: mask = 119; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			String text = new String(chars).intern();
			switch (stage)
			{
				case 0:
					decoded[count++] = text;
					if ((pos += chunkLength) < dataLength)
					{
						chunkLength = data.charAt(pos);
						break;
					}
					labels = decoded;
					break outer;
				default:
					decoded[count++] = text;
					if ((pos += chunkLength) < dataLength)
					{
						chunkLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					chunkLength = '\b';
					pos = -1;
					break;
			}
			key = 4;
			pos++;
			chunk = data.substring(pos, pos + chunkLength);
			stage = 0;
		}
	}
}

} // class DelayTimePanel3
