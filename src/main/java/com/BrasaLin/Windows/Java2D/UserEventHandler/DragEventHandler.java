/*
 * Tracks the pointer in world units for listeners that drag things or respond to keys. A press
 * fixes startPoint and zeroes the deltas, and each drag step broadcasts the movement since the
 * last known position. A release ends the drag. Only drag steps and key presses are broadcast.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.geom.Point2D;

/**
 * Follows the pointer and tells the listeners of each drag step and each key pressed
 * over the plot, with the pointer position in world units.
 */
public class DragEventHandler extends BaseEventHandler
{
	/** Pointer position in world units */
	public double worldX, worldY;

	/** Movement of the last drag step in world units */
	public double deltaX, deltaY;

	/** World positions where the drag started and where it is now */
	public Point2D.Double startPoint = new Point2D.Double();
	public Point2D.Double endPoint = new Point2D.Double();

	/** Key code of the last key pressed, 0 once the mouse is released */
	public int keyCode = 0;

	/** Set by a listener that has used the event, so that others leave it */
	public boolean consumed = false;

	@Override
	public void onMouseEvent(UserEvent e)
	{
		try
		{
			// Cleared before each event, so a listener's mark applies only to the broadcast it
			// saw.
			consumed = false;
			switch(e.eventType)
			{
				case KeyPressed:
					keyCode = e.keyEvent.getKeyCode();
					broadcast(this, null);
					return;
				case MousePressed:
					dragging = true;
					startPoint.setLocation(e.worldX, e.worldY);
					endPoint.setLocation(e.worldX, e.worldY);
					deltaX = 0;
					deltaY = 0;
					break;
				case MouseDragged:
					// Measured from the last recorded position, which presses, releases and moves
					// also update: a drag from x 10 to 12 gives deltaX 2.
					deltaX = e.worldX - worldX;
					deltaY = e.worldY - worldY;
					endPoint.setLocation(e.worldX, e.worldY);
					worldX = e.worldX;
					worldY = e.worldY;
					broadcast(this, null);
					return;
				case MouseReleased:
					dragging = false;
					endPoint.setLocation(e.worldX, e.worldY);
					keyCode = 0;
					break;
				default:
					break;
			}
			// Presses, releases and moves fall through to here, so the next drag step is measured
			// from where the pointer last was.
			worldX = e.worldX;
			worldY = e.worldY;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void reset()
	{
		dragging = false;
		keyCode = 0;
	}

	@Override
	public void onPaint(PaintContext c) {}
}
