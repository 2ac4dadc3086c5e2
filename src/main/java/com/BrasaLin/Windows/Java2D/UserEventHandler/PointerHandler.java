/*
 * Turns a vertical drag into a y range: the press starts a band, drags move its far end, and
 * onPaint shades the band between the two pixel rows. Only the release broadcasts, with ignored
 * cleared; every other event leaves ignored true.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.Color;

/**
 * Selects a y range by dragging: tells the listeners of the range from startY to endY
 * (world units) while dragging and on release. A click without a drag asks for the full
 * range back (rangeDirty).
 */
public class PointerHandler extends BaseEventHandler
{
	/** The selected range in world units */
	public double startY, endY;

	/** Pixel rows of the drag, to draw the band */
	protected int startRow, endRow;

	/** True if the last release was a click: the range is to be reset */
	public boolean rangeDirty = false;

	/** True for an event that changes nothing, which listeners skip */
	public boolean ignored = true;

	public Color bandColor = new Color(0, 0, 255, 48);

	@Override
	public void onMouseEvent(UserEvent e)
	{
		try
		{
			// Set on every event, so only a completed release ever reaches listeners with ignored
			// false.
			ignored = true;
			switch(e.eventType)
			{
				case MousePressed:
					dragging = true;
					rangeDirty = false;
					startY = endY = e.worldY;
					// Pixel rows are kept beside the world values so the band can be drawn without
					// converting back.
					startRow = endRow = e.screenY;
					return;
				case MouseDragged:
					if(!dragging)
						return;
					endY = e.worldY;
					endRow = e.screenY;
					return;
				case MouseReleased:
					if(!dragging)
						return;
					dragging = false;
					endY = e.worldY;
					endRow = e.screenY;
					// A release within 3 pixel rows of the press counts as a click: a press at row
					// 100 and release at 102 sets rangeDirty.
					rangeDirty = Math.abs(endRow - startRow) < 3;
					ignored = false;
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

	@Override
	public void reset()
	{
		dragging = false;
	}

	/** Shades the band being dragged */
	@Override
	public void onPaint(PaintContext c)
	{
		if(!dragging)
			return;
		c.graphics.setColor(bandColor);
		c.graphics.fillRect(0, Math.min(startRow, endRow), c.layerRegistry.getWidth(), Math.abs(endRow - startRow));
	}
}
