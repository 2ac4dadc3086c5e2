/*
 * Records the pixel and world position of a press of one mouse button and broadcasts itself;
 * listeners read the public fields. The picked flag then makes onPaint draw a cross there until
 * reset clears it.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.Color;

/**
 * Picks a point: a press of its mouse button records the position and tells the
 * listeners. A press with shift held asks to remove rather than add (removeMode).
 */
public class BinPickHandler extends BaseEventHandler
{
	/** Mouse button that picks */
	public int button = 1;

	/** Pick position in pixels */
	public int screenX, screenY;

	/** Pick position in world units */
	public double worldX, worldY;

	/** True if the last pick was made with shift held */
	public boolean removeMode = false;

	/** Read by listeners: true to pass the pick on to other views */
	public boolean broadcastSelection = true;

	/** True once a point has been picked */
	public boolean picked = false;

	public Color markerColor = Color.red;

	/**
	 * @param button Mouse button that picks
	 */
	public BinPickHandler(int button)
	{
		this.button = button;
	}

	@Override
	public void onMouseEvent(UserEvent e)
	{
		try
		{
			if(e.eventType != EventType.MousePressed)
				return;
			// Compared with MouseEvent.getButton, so 1 is the first button; other buttons,
			// releases and drags are ignored.
			if(e.mouseEvent.getButton() != button)
				return;
			screenX = e.screenX;
			screenY = e.screenY;
			worldX = e.worldX;
			worldY = e.worldY;
			// Shift is read on each press, so every pick sets removeMode afresh.
			removeMode = e.mouseEvent.isShiftDown();
			picked = true;
			broadcast(this, null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void reset()
	{
		picked = false;
	}

	/** Marks the picked point */
	@Override
	public void onPaint(PaintContext c)
	{
		try
		{
			if(!picked)
				return;
			// The mark is kept in world units and converted at each paint, so it stays on the
			// point after a zoom; it is an 11-pixel cross.
			int x = c.layerRegistry.toPixelX(worldX);
			int y = c.layerRegistry.toPixelY(worldY);
			c.graphics.setColor(markerColor);
			c.graphics.drawLine(x - 5, y, x + 5, y);
			c.graphics.drawLine(x, y - 5, x, y + 5);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
