/*
 * On a first-button press, asks the PointPaintable for the row nearest the pointer's world
 * position, stores it in pickedIndex, clears channelIndex and broadcasts; nothing is drawn.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

/**
 * Picks a station: a left press selects the row of the point layer whose point lies
 * nearest to the pointer (pickedIndex) and tells the listeners.
 */
public class ShotPickHandler extends BaseEventHandler
{
	/** The plot the handler works in */
	protected PlotCanvas canvas;

	/** The points to pick from */
	public PointPaintable paintable = null;

	/** False to ignore the user */
	public boolean enabled = true;

	/** Row of the picked point, or -1 */
	public int pickedIndex = -1;

	/** Channel picked within the station, or -1 for the whole station */
	public int channelIndex = -1;

	public ShotPickHandler(PlotCanvas canvas)
	{
		this.canvas = canvas;
	}

	@Override
	public void onMouseEvent(UserEvent e)
	{
		try
		{
			// Nothing happens while disabled or before a paintable is set.
			if(!enabled || paintable == null || e.eventType != EventType.MousePressed)
				return;
			if(e.mouseEvent.getButton() != 1)
				return;
			pickedIndex = paintable.findNearestPoint(e.worldX, e.worldY);
			// Each pick selects a whole station, so a channel chosen earlier is cleared.
			channelIndex = -1;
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
		// Both indexes go back to -1, the no-pick value.
		pickedIndex = -1;
		channelIndex = -1;
	}

	@Override
	public void onPaint(PaintContext c) {}
}
