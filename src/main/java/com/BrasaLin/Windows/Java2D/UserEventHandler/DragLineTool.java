/*
 * Turns a drag of one configured mouse button into a measured line and previews it as a set of
 * parallel lines. A press records the start in screen and world coordinates and starts tracking.
 * Each drag updates the current point and recomputes angle and length, broadcasting only when
 * continuous is set. The release ends tracking and always broadcasts. onPaint reads the same
 * shared fields and draws only while tracking and the drag is not click-like.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

public class DragLineTool extends BaseEventHandler
{
	public Color color;
	public Stroke stroke;
	public boolean tracking;
    public boolean continuous;
    public int button;
    public int startX;
    public int startY;
    public int currentX;
    public int currentY;
    public double startWorldX;
    public double startWorldY;
    public double currentWorldX;
    public double currentWorldY;
    /**
     * True while the pointer stays within 3 screen pixels of the start on both axes; angle and
     * length are then forced to zero.
     */
    public boolean clickLike;
    /**
     * Angle in radians from atan2 of the world-space deltas, so it lies between -pi and pi, with 0
     * along +x.
     */
    public double angle;
    public double length;
    /**
     * onPaint draws 2*(lineCount/2)+1 lines, so an even count gets one extra: 3 gives 3 lines, 4
     * gives 5.
     */
    public int lineCount;
    /**
     * World-unit gap between neighbouring preview lines, measured at right angles to the drag.
     */
    public double spacing;

	//-------------------------------------------------------------------------------------

	public DragLineTool()
	{
		this.color = Color.MAGENTA;
		this.stroke = new BasicStroke( 3f);
		this.tracking = false;
        this.continuous = true;
        this.button = MouseEvent.BUTTON1;
        this.clickLike = true;
        this.angle = 0;
        this.lineCount = 3;
        this.spacing = 5000;
	}

	//-------------------------------------------------------------------------------------

	@Override
	public void onMouseEvent( UserEvent e)
	{
		String sharedKey;
		sharedKey = getSharedKey();

		try
		{
			// A gesture can start only from a press of the chosen button; any other event while
			// idle is dropped.
			if ( this.tracking == false)
			{
				this.dragging = false;

				if ( e.eventType != EventType.MousePressed)    // If other event, not interested in it
				{
					return;
				}

				// Ensure it's the right button

				int whichButton = e.mouseEvent.getButton();
				if ( whichButton != this.button)
				{
					return;
				}

				this.startX = e.screenX;
				this.startY = e.screenY;

				// Start is kept in both spaces: screen values feed the click test, world values
				// feed angle, length and painting.
				this.startWorldX = e.transform.toWorldX( this.startX);
				this.startWorldY = e.transform.toWorldY( this.startY);

				this.currentY = e.screenY;
				this.currentX = e.screenX;

				this.currentWorldX = e.transform.toWorldX( this.currentX);
				this.currentWorldY = e.transform.toWorldY( this.currentY);

				this.tracking = true;
				return;
			}

			// Otherwise if here, it's either a drag or a release

			if ( e.eventType == EventType.MouseDragged)
			{
				this.dragging = true;
				this.currentY = e.screenY;
				this.currentX = e.screenX;

				this.currentWorldX = e.transform.toWorldX( this.currentX);
				this.currentWorldY = e.transform.toWorldY( this.currentY);

				this.clickLike = false;

				// The threshold is in screen pixels, so it does not change with zoom: a move of
				// (2,2) still counts as a click, (3,0) does not.
				if (( Math.abs( this.currentX - this.startX) < 3) && ( Math.abs( this.currentY - this.startY) < 3))
				{
					this.clickLike = true;
				}

				if ( this.clickLike == true)
				{
					this.length = 0;
					this.angle = 0;
				}
				else
				{
					double deltaX = this.currentWorldX - this.startWorldX;
					double deltaY = this.currentWorldY - this.startWorldY;

					this.angle = Math.atan2( deltaY, deltaX);
					this.length = Math.sqrt( ((deltaX * deltaX) + (deltaY * deltaY)));
				}

				// With continuous off, listeners hear nothing until the release.
				if ( this.continuous == true)
				{
					this.broadcast( this, null);         // Notify master of update
				}

				return;
			}

			if ( e.eventType != EventType.MouseReleased)    // If other event, not interested in it
			{
				return;
			}

			// Tracking ends before the broadcast, so a repaint after the release draws no preview.
			this.dragging = false;
			this.tracking = false;
			this.currentY = e.screenY;
			this.currentX = e.screenX;

			this.currentWorldX = e.transform.toWorldX( this.currentX);
			this.currentWorldY = e.transform.toWorldY( this.currentY);

			this.clickLike = false;
			if (( Math.abs( this.currentX - this.startX) < 3) && ( Math.abs( this.currentY - this.startY) < 3))
			{
				this.clickLike = true;
			}

			if ( this.clickLike == true)
			{
				this.length = 0;
				this.angle = 0;
			}
			else
			{
				double deltaX = this.currentWorldX - this.startWorldX;
				double deltaY = this.currentWorldY - this.startWorldY;

				this.angle = Math.atan2( deltaY, deltaX);
				this.length = Math.sqrt( ((deltaX * deltaX) + (deltaY * deltaY)));
			}
			this.broadcast( this, null);         // Notify master of update
		}
		catch( Exception ex)
		{
			ExceptionMonitor.add( ex);
		}
	}

	//-------------------------------------------------------------------------------------

	@Override
	public void onPaint( PaintContext paint)
	{
		String sharedKey;
		sharedKey = getSharedKey();

		try
		{
			// Nothing is drawn until a drag has moved at least 3 pixels on some axis.
			if ( this.tracking == false)
			{
				return;
			}

			if ( this.clickLike == true)
			{
				return;
			}

			Graphics2D graphics = paint.graphics;
			graphics.setStroke( this.stroke);			// Set the specified stroke
			graphics.setColor( this.color);

			// Integer division rounds down: lineCount 3 gives 1, lineCount 1 gives 0 (a single
			// line).
			int half = this.lineCount / 2;										// Get half (rounded off) of the line count

			double deltaX = this.currentWorldX - this.startWorldX;
			double deltaY = this.currentWorldY - this.startWorldY;

			double lineAngle = Math.atan2( deltaY, deltaX);
			// Adding a quarter turn points the step perpendicular to the drag; for a drag along +x
			// with spacing 5000, stepX is about 0 and stepY 5000.
			lineAngle += (Math.PI / 2);

			double stepX = this.spacing * Math.cos( lineAngle);
			double stepY = this.spacing * Math.sin( lineAngle);

			// i runs symmetrically around 0, so the centre line (i = 0) is the drag itself; with
			// half 1 the lines sit at offsets -5000, 0 and +5000.
			for ( int i = -half; i <= half; i++)
			{
				double sx, sy, ex, ey;

				sx = this.startWorldX + (stepX * i);
				sy = this.startWorldY + (stepY * i);

				ex = this.currentWorldX + (stepX * i);
				ey = this.currentWorldY + (stepY * i);

				paint.drawLine( sx, sy, ex, ey);
			}
		}
		catch( Exception ex)
		{
			ExceptionMonitor.add( ex);
		}
	}

	//-------------------------------------------------------------------------------------

	@Override
	public void reset()
	{
		try
		{
			// Drops any gesture in progress; angle, length and the stored points keep their last
			// values.
			this.tracking = false;
			this.dragging = false;
		}
		catch( Exception ex)
		{
			ExceptionMonitor.add( ex);
		}
	}
}
