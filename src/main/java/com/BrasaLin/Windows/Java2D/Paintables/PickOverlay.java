/*
 * Paints an ensemble's traces as small red squares at two header values, and optionally a blue
 * cross at the current point. column finds each header by name, ignoring case, in the ensemble's
 * dictionary. Traces are drawn only when both names resolve. The cross is drawn only when
 * showHighlight is on and neither coordinate holds -9999. Painting happens only on pass 0.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The picking panel's overlay on the base map: the traces of the selected ensemble as points at their
 * xField / yField header values (labelled with their trace number when asked), and a cross at the current
 * point (world coordinates, -9999 when none) when the highlight is shown.
 */
public class PickOverlay implements Paintable
{
	public Ensemble ensemble = null;
	public String xField = null, yField = null;
	public PickPlaneEnum pickPlane = null;
	public boolean showHighlight = false;
	public boolean selectionVisible = true;
	public boolean showLabels = false;
	/**
	 * -9999 marks no current point; it is compared exactly, so either coordinate at -9999 hides
	 * the cross.
	 */
	public double currentX = -9999, currentY = -9999;

	/** @return The header index of the ensemble's column of that name, or -1 */
	protected int column(String name) throws Exception
	{
		// A missing name or ensemble gives -1, which paint treats as nothing to draw.
		if(name == null || ensemble == null)
			return -1;
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		for(int i = 0; i < dictionary.size(); i++)
			if(name.equalsIgnoreCase(dictionary.getEntry(i).columnName))
				return dictionary.getEntry(i).index;
		return -1;
	}

	@Override
	public boolean isDirty(int settings)
	{
		// Always dirty, so the layer is redrawn whenever the plot paints.
		return true;
	}

	@Override
	public void paint(PaintContext context, int settings)
	{
		try
		{
			if(context.pass != 0)
				return;
			LayerRegistry r = context.layerRegistry;
			Graphics2D g = context.graphics;
			int cx = column(xField), cy = column(yField);
			// Both indices are at least 0 only when the ensemble is set, so the loop can use it
			// without a null check.
			if(selectionVisible && cx >= 0 && cy >= 0)
			{
				g.setColor(Color.red);
				for(int t = 0; t < ensemble.traceCount(); t++)
				{
					int px = r.toPixelX(ensemble.trace(t).header().getDouble(cx));
					int py = r.toPixelY(ensemble.trace(t).header().getDouble(cy));
					// A 5-pixel square centred on the point.
					g.fillRect(px - 2, py - 2, 5, 5);
					if(showLabels)
						g.drawString(Integer.toString(t + 1), px + 4, py);
				}
			}
			if(showHighlight && currentX != -9999 && currentY != -9999)
			{
				int px = r.toPixelX(currentX), py = r.toPixelY(currentY);
				g.setColor(Color.blue);
				g.drawLine(px - 6, py, px + 6, py);
				g.drawLine(px, py - 6, px, py + 6);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
