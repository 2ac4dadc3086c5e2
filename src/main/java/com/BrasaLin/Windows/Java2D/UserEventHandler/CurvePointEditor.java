/*
 * Keeps a list of world-unit points edited with the mouse and drawn as a closed polygon. A press
 * removes the point under the pointer (button 3), takes the point under it, or appends a new point
 * and takes that. While a point is held, drags move it and the release ends the edit. Every step
 * is broadcast, and listeners read modified, dragging and the points.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Edits a closed curve of points: a left press adds a point, or takes the point under the
 * pointer, which then follows the drag; a right press removes the point under the pointer.
 * Listeners are told of each step; dragging is true while a point is held and modified once
 * an edit is done.
 */
public class CurvePointEditor extends BaseEventHandler
{
	/** Distance in pixels within which a press takes a point */
	public int grabDistance = 6;

	/** False to ignore the user */
	public boolean enabled = true;

	/** True once an edit has been completed */
	public boolean modified = false;

	public Color color = Color.magenta;

	protected ArrayList<double[]> points = new ArrayList<double[]>();
	/**
	 * Index into points of the point being moved, or -1 when none is held.
	 */
	protected int held = -1;

	public int getPointCount()
	{
		return points.size();
	}

	public double getX(int index)
	{
		return points.get(index)[0];
	}

	public double getY(int index)
	{
		return points.get(index)[1];
	}

	/** @return The index of the point within grabDistance pixels of a pixel position, or -1 */
	protected int pointAt(LayerRegistry r, int px, int py)
	{
		for(int i = 0; i < points.size(); i++)
		{
			int dx = r.toPixelX(points.get(i)[0]) - px;
			int dy = r.toPixelY(points.get(i)[1]) - py;
			// Squared distances avoid a square root: with grabDistance 6 the limit is 36, so an
			// offset of 3 and 5 pixels (34) is taken. The first point in range wins, not the
			// nearest.
			if(dx * dx + dy * dy <= grabDistance * grabDistance)
				return i;
		}
		return -1;
	}

	@Override
	public void onMouseEvent(UserEvent e)
	{
		try
		{
			if(!enabled || e.mouseEvent == null)
				return;
			switch(e.eventType)
			{
				case MousePressed:
					modified = false;
					// Points are matched in pixels through the event's view, so the grab radius is
					// the same at any zoom.
					held = pointAt(e.transform, e.screenX, e.screenY);
					if(e.mouseEvent.getButton() == 3)
					{
						if(held >= 0)
							points.remove(held);
						held = -1;
						// A removal counts as a finished edit at once, even when no point was
						// under the pointer.
						modified = true;
					}
					else if(held < 0)
					{
						// Any button other than 3 that misses every point adds one, and holds it
						// at once so the same drag places it.
						points.add(new double[] { e.worldX, e.worldY });
						held = points.size() - 1;
					}
					dragging = held >= 0;
					broadcast(this, null);
					return;
				case MouseDragged:
					if(!dragging)
						return;
					// held is valid here because dragging is set only while a point is held.
					points.get(held)[0] = e.worldX;
					points.get(held)[1] = e.worldY;
					broadcast(this, null);
					return;
				case MouseReleased:
					if(!dragging)
						return;
					dragging = false;
					held = -1;
					modified = true;
					broadcast(this, null);
					return;
				default:
					return;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Removes all points */
	@Override
	public void reset()
	{
		points.clear();
		held = -1;
		dragging = false;
		modified = false;
	}

	/** Draws the closed curve and its points */
	@Override
	public void onPaint(PaintContext c)
	{
		try
		{
			int n = points.size();
			c.graphics.setColor(color);
			for(int i = 0; i < n; i++)
			{
				// The modulo joins the last point back to the first; with one point only its
				// square is drawn.
				double[] a = points.get(i), b = points.get((i + 1) % n);
				int ax = c.layerRegistry.toPixelX(a[0]), ay = c.layerRegistry.toPixelY(a[1]);
				c.graphics.fillRect(ax - 2, ay - 2, 5, 5);
				if(n > 1)
					c.graphics.drawLine(ax, ay, c.layerRegistry.toPixelX(b[0]), c.layerRegistry.toPixelY(b[1]));
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
