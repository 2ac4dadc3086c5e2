/*
 * A Swing component that paints a stack of layers and passes mouse and key input to its handlers.
 * Layers sit in the renderer's list as PendingPaint pairs, and the renderer and the canvas share
 * one LayerRegistry for world and pixel conversion. paintComponent calls render, which sizes the
 * registry and fits the view on first use, lets each layer prepare, and draws the renderer's
 * image. The canvas then adds grid lines, handler overlays and paint listener notices. Input
 * events are converted to world coordinates, handed to every handler and followed by a repaint.
 * The wheel zooms about the pointer.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Paintables.CursorView;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventType;
import com.BrasaLin.Windows.Java2D.UserEventHandler.UserEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * A component that paints a stack of Paintable layers through a PlotRenderer, and hands
 * the user's mouse and key input to its event handlers.
 */
public class PlotCanvas extends JComponent implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener
{
	/** Told after each paint of the canvas */
	public interface PaintListener
	{
		/**
		 * @param sender The canvas
		 * @param redrawn True if the layers were redrawn, false if the cached image was shown
		 */
		void paintChanged(PlotCanvas sender, boolean redrawn);
	}

	/**
	 * Shared with the renderer and every paint context, so zooming here moves all layers alike.
	 */
	protected LayerRegistry layerRegistry = new LayerRegistry();
	protected ColorMap colorMap;
	protected PlotRenderer renderer;
	protected ArrayList<BaseEventHandler> handlers = new ArrayList<BaseEventHandler>();
	/**
	 * Held weakly, so registering does not keep a listener alive; cleared references are skipped
	 * when notifying.
	 */
	protected ArrayList<WeakReference<PaintListener>> paintListeners = new ArrayList<WeakReference<PaintListener>>();

	/** True once the view has been fitted to the layers */
	protected boolean fitted = false;

	/** Wheel zoom of each axis */
	protected boolean zoomX = true, zoomY = true;

	/** Style that the event handlers draw with, unless they set their own */
	public boolean filled = false;
	public Color paintColor = Color.black;
	public int paintSize = 1;

	/** Grid lines across the plot at the axis ticks of x and of y */
	public boolean gridX = false, gridY = false;

	/** Zoom factor of one wheel step or zoom button */
	protected double zoomStep = 1.25;

	public PlotCanvas()
	{
		// Builds its own colour map, so it is not shared with any other canvas.
		this(new ColorMap(64));
	}

	/**
	 * @param colorMap Color mapping for the layers, may be shared between canvases
	 */
	public PlotCanvas(ColorMap colorMap)
	{
		try
		{
			this.colorMap = colorMap;
			// The renderer gets the same registry and colour map as the canvas, so layers and
			// handlers agree on coordinates and colours.
			renderer = new PlotRenderer(layerRegistry, colorMap);
			// Focusable so key presses reach keyPressed.
			setFocusable(true);
			addMouseListener(this);
			addMouseMotionListener(this);
			addMouseWheelListener(this);
			addKeyListener(this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}//end constructor

	//	===== Layers =====

	public LayerRegistry getLayerRegistry()
	{
		return layerRegistry;
	}

	public ColorMap getColorMap()
	{
		return colorMap;
	}

	/**
	 * Adds a layer on top of the others.
	 * @param paintable The layer; null adds none
	 * @param settings Value handed to each call of the layer
	 */
	public void addPaintable(Paintable paintable, int settings)
	{
		try
		{
			if(paintable == null)
				return;
			PendingPaint pending = new PendingPaint();
			pending.painter = paintable;
			pending.settings = settings;
			// Appended last, so the new layer is painted above the existing ones; the renderer is
			// invalidated so the next paint redraws.
			renderer.getLayers().add(pending);
			renderer.invalidate();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds the semblance panel [velocity][time] of one layer of a stack header as a grid: velocity along x, time along y.
	 */
	public void addHeaderLayer(com.BrasaLin.Stack.StackHeader header, int layer)
	{
		try
		{
			float[][] panel = header.getLayer(layer);
			int velocities = header.getVelocityCount(), samples = header.getSampleCount();
			com.BrasaLin.Windows.Java2D.Paintables.GridPaintable grid = new com.BrasaLin.Windows.Java2D.Paintables.GridPaintable(velocities, samples);
			grid.setXAxis(header.getMinVelocity(), header.getVelocityStep());
			// The time step spreads the samples evenly from the minimum to the maximum y: 0 to 2
			// over 5 samples gives 0.5. The max guard keeps one sample from dividing by zero.
			grid.setYAxis(header.getYMin(), (header.getYMax() - header.getYMin()) / Math.max(1, samples - 1));
			for(int v = 0; v < velocities; v++)
				for(int t = 0; t < samples; t++)
					grid.setValue(v, t, panel[v][t]);
			// The layer is always added with settings -9999.
			addPaintable(grid, -9999);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds a vertical section as a grid of its velocities (1000 / slowness): distance along the section
	 * on x, depth below the section's top on y.
	 */
	public void addSection(com.BrasaLin.Refraction.Tomography.ModelGrid section, int settings)
	{
		try
		{
			// Rows run only through lastRow.
			int rows = section.lastRow + 1;
			com.BrasaLin.Windows.Java2D.Paintables.GridPaintable grid = new com.BrasaLin.Windows.Java2D.Paintables.GridPaintable(section.cols, rows);
			grid.setXAxis(section.left, section.spacing);
			grid.setYAxis(0.0, section.spacing);
			for(int c = 0; c < section.cols; c++)
				for(int r = 0; r < rows; r++)
					if(section.cells[r][c] > 0.0f)
						grid.setValue(c, r, 1000.0f / section.cells[r][c]);
			addPaintable(grid, settings);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds the picks (velocity, time) of a stack trace as connected points.
	 */
	public void addTraceLayer(com.BrasaLin.Stack.Trace trace, int settings)
	{
		try
		{
			com.SoldeBex.Data.Table_Memory picks = new com.SoldeBex.Data.Table_Memory();
			int x = picks.column_append("x", com.SoldeBex.Data.DataType.Double);
			int y = picks.column_append("y", com.SoldeBex.Data.DataType.Double);
			// The row count is set before the values are stored into those rows.
			picks.row_countset(trace.getPickCount());
			for(int i = 0; i < trace.getPickCount(); i++)
			{
				picks.putDouble(i, x, trace.getPick(i).x);
				picks.putDouble(i, y, trace.getPick(i).y);
			}
			com.BrasaLin.Windows.Java2D.Paintables.PointPaintable points = new com.BrasaLin.Windows.Java2D.Paintables.PointPaintable();
			points.setTable(picks);
			points.setXColumn("x");
			points.setYColumn("y");
			points.connectLines = true;
			// All picks use one colour, and the connectLines flag joins them in pick order.
			points.useAttributeColors = false;
			addPaintable(points, settings);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void removeAllPaintables()
	{
		renderer.getLayers().clear();
		// Cleared so the next refresh or render fits the view to whatever layers are added next.
		fitted = false;
		renderer.invalidate();
	}

	//	===== Event handlers =====

	public void addUserEventHandler(BaseEventHandler handler)
	{
		// Duplicates and null are ignored, so a handler gets each event only once.
		if(handler != null && !handlers.contains(handler))
			handlers.add(handler);
	}

	public void removeUserEventHandlers()
	{
		handlers.clear();
	}

	/** Makes the handler the only one of the canvas */
	public void setEventHandler(BaseEventHandler handler)
	{
		// Cleared first, so only the given handler remains; a null handler leaves none.
		handlers.clear();
		addUserEventHandler(handler);
	}

	/** Gives the canvas the keyboard focus, so that its handlers get the keys too */
	public void activateUserEventHandlers()
	{
		setFocusable(true);
		requestFocusInWindow();
	}

	public void addPaintListener(PaintListener listener)
	{
		if(listener != null)
			paintListeners.add(new WeakReference<PaintListener>(listener));
	}

	//	===== View =====

	/** Takes the layers' data anew: updates the ranges and redraws */
	public void refresh()
	{
		try
		{
			renderer.updateRanges();
			// The view is fitted only until a fit succeeds; after that a refresh keeps the user's
			// zoom.
			if(!fitted)
				fitView();
			renderer.invalidate();
			repaint();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Fits the view to the extents of the layers and redraws */
	public void zoomToExtents()
	{
		try
		{
			renderer.updateRanges();
			// Unlike refresh this always refits, discarding any zoom.
			fitView();
			renderer.invalidate();
			repaint();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return The x range of the layers' data */
	public Range_Double getRange()
	{
		return renderer.getXRange();
	}

	/** @return The y range of the layers' data */
	public Range_Double getVisibleRange()
	{
		return renderer.getYRange();
	}

	/** Turns the wheel zoom of each axis on or off */
	public void setZoomEnabled(boolean x, boolean y)
	{
		zoomX = x;
		zoomY = y;
	}

	/** Magnifies the view about its centre by one step */
	public void zoomIn()
	{
		zoomAt(getWidth() / 2, getHeight() / 2, zoomStep);
	}

	/** Shrinks the view about its centre by one step */
	public void zoomOut()
	{
		zoomAt(getWidth() / 2, getHeight() / 2, 1.0 / zoomStep);
	}

	protected void zoomAt(int px, int py, double factor)
	{
		// A disabled axis gets factor 1.0, so zoom affects only the enabled axes.
		layerRegistry.zoomAt(px, py, zoomX ? factor : 1.0, zoomY ? factor : 1.0);
		// Only repaints, without invalidating the renderer.
		repaint();
	}

	protected void fitView()
	{
		layerRegistry.setRanges(renderer.getXRange(), renderer.getYRange());
		layerRegistry.reset();
		// Counts as fitted only when both ranges are valid, so an empty plot is refitted on every
		// refresh or render until data arrives.
		fitted = renderer.getXRange().rangeValid() && renderer.getYRange().rangeValid();
	}

	//	===== Painting =====

	/**
	 * Renders the layers at the given size.
	 * @return The image, or null on error
	 */
	public BufferedImage render(int width, int height)
	{
		// The size is set before fitting, so the fit uses the current size.
		layerRegistry.setSize(width, height);
		if(!fitted)
		{
			renderer.updateRanges();
			fitView();
		}
		// Every layer prepares with the current registry and colour map before the renderer draws
		// them.
		prepareLayers();
		return renderer.render();
	}

	protected void prepareLayers()
	{
		// This context has no graphics, so prepare can only read the view and the colour map.
		PaintContext context = new PaintContext();
		context.layerRegistry = layerRegistry;
		context.colorMap = colorMap;
		for(PendingPaint layer : renderer.getLayers())
			layer.painter.prepare(context);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		try
		{
			BufferedImage image = render(getWidth(), getHeight());
			if(image != null)
				g.drawImage(image, 0, 0, null);
			// The grid is drawn over the layer image but under the handlers' overlays.
			paintGrid(g);

			PaintContext context = new PaintContext();
			context.graphics = (Graphics2D)g;
			context.layerRegistry = layerRegistry;
			context.colorMap = colorMap;
			context.graphics.setColor(paintColor);
			// The handlers start with the canvas's colour and stroke width unless they set their
			// own.
			context.graphics.setStroke(new BasicStroke(paintSize));
			// Iterates over a copy, so a handler may add or remove handlers while it paints.
			for(BaseEventHandler handler : new ArrayList<BaseEventHandler>(handlers))
				handler.onPaint(context);

			for(WeakReference<PaintListener> ref : new ArrayList<WeakReference<PaintListener>>(paintListeners))
			{
				PaintListener listener = ref.get();
				if(listener != null)
					listener.paintChanged(this, renderer.rendering);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Draws the grid lines at the ticks that the axes beside the canvas show */
	protected void paintGrid(Graphics g)
	{
		// No grid until the registry reports that it is ready.
		if(!layerRegistry.isReady())
			return;
		g.setColor(Color.lightGray);
		for(int axis = 0; axis < 2; axis++)
		{
			if(axis == 0 ? !gridX : !gridY)
				continue;
			int length = axis == 0 ? getWidth() : getHeight();
			// The world values at the two ends of the axis give the visible span, which may be
			// negative when the axis runs backwards.
			double start = axis == 0 ? layerRegistry.toWorldX(0) : layerRegistry.toWorldY(0);
			double end = axis == 0 ? layerRegistry.toWorldX(length) : layerRegistry.toWorldY(length);
			double span = end - start;
			// Skips an axis that is too short or whose span is zero, NaN or infinite, since any of
			// these would make the tick loop run forever or divide by zero.
			if(length < 2 || span == 0.0 || Double.isNaN(span) || Double.isInfinite(span))
				continue;
			// Asks for about one tick per 80 pixels and never fewer than 2: an 800-pixel width
			// asks for 10.
			double step = com.BrasaLin.Tools.NiceScale.niceStep(span, Math.max(2, length / 80));
			// Starts at the first multiple of step not below the smaller end: from 13 with step 5,
			// ticks fall at 15, 20 and so on.
			for(double v = Math.ceil(Math.min(start, end) / step) * step; v <= Math.max(start, end); v += step)
			{
				// Maps the tick linearly onto the pixels 0 to length - 1.
				int p = (int)Math.round((v - start) / span * (length - 1));
				if(axis == 0)
					g.drawLine(p, 0, p, getHeight());
				else
					g.drawLine(0, p, getWidth(), p);
			}
		}
	}

	//	===== User input =====

	/** Hands an input to each event handler, then repaints */
	protected void dispatch(EventType type, MouseEvent mouse, KeyEvent key, int x, int y)
	{
		try
		{
			UserEvent event = new UserEvent();
			event.eventType = type;
			event.mouseEvent = mouse;
			event.keyEvent = key;
			event.screenX = x;
			event.screenY = y;
			event.worldX = layerRegistry.toWorldX(x);
			event.worldY = layerRegistry.toWorldY(y);
			event.transform = layerRegistry;
			if(type == EventType.MouseMoved || type == EventType.MouseDragged)
				CursorView.setPosition(event.worldX, event.worldY);
			// Iterates over a copy so a handler may change the handler list while handling the
			// event.
			for(BaseEventHandler handler : new ArrayList<BaseEventHandler>(handlers))
				handler.onMouseEvent(event);
			repaint();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The last pointer position, which keyPressed uses as the position of a key event.
	 */
	protected int lastMouseX = 0, lastMouseY = 0;

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Takes focus on press so the keys that follow reach this canvas.
		requestFocusInWindow();
		lastMouseX = e.getX();
		lastMouseY = e.getY();
		dispatch(EventType.MousePressed, e, null, e.getX(), e.getY());
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		dispatch(EventType.MouseReleased, e, null, e.getX(), e.getY());
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		lastMouseX = e.getX();
		lastMouseY = e.getY();
		dispatch(EventType.MouseDragged, e, null, e.getX(), e.getY());
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		lastMouseX = e.getX();
		lastMouseY = e.getY();
		dispatch(EventType.MouseMoved, e, null, e.getX(), e.getY());
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		// Key events carry the last mouse position, so handlers can act at the pointer.
		dispatch(EventType.KeyPressed, null, e, lastMouseX, lastMouseY);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		if(!zoomX && !zoomY)
			return;
		// One step up, a rotation of -1, gives a factor of 1.25 and magnifies; one step down gives
		// 0.8.
		double factor = Math.pow(zoomStep, -e.getPreciseWheelRotation());
		// Zooms about the pointer rather than the centre.
		zoomAt(e.getX(), e.getY(), factor);
	}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void keyTyped(KeyEvent e) {}
}//end PlotCanvas
