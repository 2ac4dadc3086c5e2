/*
 * On each press, shifts the current world position into lastX, lastY, records the new one and
 * broadcasts with source as data. Releases, drags, moves and keys are ignored, and nothing is
 * drawn.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

/**
 * Makes a layer of a plot the source of the plot's clicks: a click on the plot tells the listeners
 * of the layer (as data) at the world position currentX, currentY. The owner names the window
 * whose layer it is.
 */
public class PlotEventSource extends BaseEventHandler
{
	public enum Owner
	{
		Uphole
	}

	/**
	 * Final, so the layer a handler reports never changes.
	 */
	public final Paintable source;
	public final Owner owner;

	public PlotEventSource(Paintable source, Owner owner)
	{
		this.source = source;
		this.owner = owner;
	}

	@Override
	public void onMouseEvent(UserEvent e)
	{
		if(e.eventType != EventType.MousePressed)
			return;
		lastX = currentX;
		lastY = currentY;
		currentX = e.worldX;
		currentY = e.worldY;
		broadcast(this, source);
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void onPaint(PaintContext c)
	{
	}
}
