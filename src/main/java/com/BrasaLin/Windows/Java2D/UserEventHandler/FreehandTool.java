/*
 * Builds a freehand polyline in world coordinates from left-button presses or the A and F keys,
 * and hands it on as a sample set. Presses add break points to xPoints/yPoints. A double-click or
 * the F key copies the points into xSamples/ySamples, shifts each y by refraction time when a
 * model is set, checks the x spacing, clears the points and broadcasts if samples remain. onPaint
 * draws the in-progress polyline from the world origin through every point to the tracked cursor,
 * plus two text lines in the top-right corner. Break points and samples live in fixed 200-slot
 * arrays.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

public class FreehandTool extends BaseEventHandler
{
	public boolean enabled;
	public Color color;
	public Stroke stroke;

	/**
	 * Count of break points collected for the current drawing; reset to 0 once they are turned
	 * into samples or by reset().
	 */
	public int pointCount;
	public float [] xPoints;
	public float [] yPoints;

	public float cursorX;
	public float cursorY;

	/**
	 * Samples hold the last finished polyline and are kept after pointCount is cleared, so
	 * listeners can read them after the broadcast.
	 */
	public int sampleCount;
																// Used for display
	public float [] xSamples;
	public float [] ySamples;

	public boolean interpolate;

	/**
	 * Minimum increase in x between consecutive samples, in world units; see checkMinimumSpacing.
	 */
	public float minSegment;									// Minimum distance between samples
	public RefractionModel refraction;
	public boolean held;
	protected long clickTime;                                   // The time of the last click
	protected long previousClickTime;							// The previous click time during double-click detection
	public boolean moved;                                       // If true, the mouse was moved
	public boolean broadcastOnMove;								// If true, the tool broadcasts on mouse moves

	private static final String[] strings;

	// Decode the encoded text table

	static
	{
		// Fills the nine-entry text table used for the dialog, console messages, font name and
		// parameter keys. Each block is split into chunks; the first chunk length comes from
		// firstLengths, and each later length is the char that follows the previous chunk. Every
		// char is XORed with the block key combined with a mask that cycles through seven values.
		String[] table = new String[9]; java.util.Arrays.fill(table, "");
		int count = 0;

		String[] blocks = { "", "" };									// Encoded text blocks
		char[] firstLengths = { ' ', '\u0013' };
		int[] keys = { 34, 42 };
		int[] masks = { 108, 106, 95, 16, 116, 69, 122 };

		for ( int block = 0; block < blocks.length; block++)
		{
			String data = blocks[block];
			int dataLength = data.length();
			int chunkLength = firstLengths[block];
			int position = -1;

			while ( !data.isEmpty())
			{
				position++;
				char[] chars = data.substring( position, position + chunkLength).toCharArray();
				for ( int i = 0; i < chars.length; i++)
				{
					chars[i] = (char) (chars[i] ^ (keys[block] ^ masks[i % 7]));
				}
				table[count++] = new String( chars).intern();

				position += chunkLength;
				if ( position >= dataLength)
				{
					break;
				}
				chunkLength = data.charAt( position);		// Length of the next entry
			}
		}

		strings = table;
	}

	//-------------------------------------------------------------------------------------

	public FreehandTool()
	{
		String sharedKey;
		sharedKey = getSharedKey();

		this.enabled = false;
		this.color = Color.YELLOW;
		this.stroke = new BasicStroke(4f);
		this.pointCount = 0;
		this.xPoints = new float[200];           // Maximum of 200 break points is more than enough
		this.yPoints = new float[200];
		this.cursorX = 0;
		this.cursorY = 0;

		this.sampleCount = 0;

		this.xSamples = new float[200];       // Up to 200 x samples to display freehand
		this.ySamples = new float[200];
		this.interpolate = true;

		this.minSegment = 50;                           // Default to something small

		this.refraction = null;
		this.held = false;
		this.clickTime = System.currentTimeMillis();       // The time of the last click (right now in this case)
		this.previousClickTime = 0;							// The previous click time is zero
		this.moved = false;                                         // If true, the mouse was moved

		this.broadcastOnMove = false;							// If true, the tool responds to mouse moves

		if ( RefractionContext.getInstance() != null)
		{
			setSharedKey( "");
		}
	}

	// Samples used for display and run, must be at least the minimum distance apart

	protected void checkMinimumSpacing()
	{
		String sharedKey;
		sharedKey = getSharedKey();

		try
		{
			// Only x is checked, and the delta is signed, so x must strictly increase by at least
			// minSegment. With minSegment 50, x values 0, 40 fail (40 < 50), and so does any step
			// backwards.
			for ( int i = 1; i < this.sampleCount; i++)
			{
				float delta;

				delta = this.xSamples[i] - this.xSamples[i-1];
				if ( delta < this.minSegment)
				{
					// The whole sample set is discarded, not just the bad point, so callers that
					// test sampleCount > 0 skip their broadcast.
					this.sampleCount = 0;

					JOptionPane.showMessageDialog( null, 				// Frame or window to center on
							strings[2], 						// Message
							strings[5], 						// Title
							JOptionPane.ERROR_MESSAGE);

					return;
				}
			}
		}
		catch( Exception ex)
		{
			ExceptionMonitor.add( ex);
		}
	}

	//-------------------------------------------------------------------------------------

	@Override
	public void onMouseEvent( UserEvent e)
	{
		String sharedKey;
		sharedKey = getSharedKey();

		try
		{
			// Both flags are cleared on every event, so they describe only the latest event.
			this.dragging = false;
			this.moved = false;

			if ( e.eventType == EventType.KeyPressed)	// If Key is pressed
			{
				int keyCode;
				boolean isDrawKey, isLastDrawKey;

				keyCode = e.keyEvent.getKeyCode();

				// A adds a point at the event's world position; F adds one and then finishes the
				// polyline.
				isDrawKey = (keyCode == KeyEvent.VK_A);
				isLastDrawKey = (keyCode == KeyEvent.VK_F);
				if ( keyCode == KeyEvent.VK_F)
				{
					isDrawKey = true;
					isLastDrawKey = true;
				}

				if ( isDrawKey == true)
				{
					this.xPoints[this.pointCount] = (float) e.worldX;
					this.yPoints[this.pointCount] = (float) e.worldY;
					this.pointCount++;

					this.dragging = true;
				}

				if ( isLastDrawKey == true)
				{
					// The key path and the double-click path below apply the same transfer and
					// check steps.
					this.sampleCount = this.pointCount;

					for ( int i = 0; i < this.sampleCount; i++)				// Transfer points to sampled data
					{
						this.xSamples[i] = this.xPoints[i];
						this.ySamples[i] = this.yPoints[i];

						if ( this.refraction != null)
						{
							if ( this.refraction.timed == true)
							{
								// Timed models add travel time in milliseconds from x and rate: x
								// 2000 with rate 4000 adds 500 to y.
								double theTime = 1000.0 * this.xSamples[i] / this.refraction.rate;
								this.ySamples[i] += (float) theTime;
							}

							if ( this.refraction.hasRange == true)
							{
								double startDepth, totalDepth;
								startDepth = this.refraction.range.start;
								totalDepth = this.refraction.range.end;

								// A range model adds its own time as well, so with both flags set
								// the two shifts add up.
								float timeToAdd = this.refraction.getTime( startDepth, totalDepth, this.xSamples[i], true);

								this.ySamples[i] += timeToAdd;
							}
						}
					}
					this.pointCount = 0;

					// Spacing is checked after the refraction shift, but only x is tested, and the
					// shift changes only y.
					checkMinimumSpacing();

					if ( this.sampleCount > 0)
					{
						this.broadcast( this, null);
					}
				}

				return;
			}

			if ( e.eventType == EventType.MousePressed)
			{
				int whichButton;
				boolean isDoubleClick;

				whichButton = e.mouseEvent.getButton();
				if ( whichButton != MouseEvent.BUTTON1)
				{
					return;
				}

				boolean useClickRate;
				ParameterTree parms = SharedApplicationData.singleton().getParameterTree();

				useClickRate = parms.bool_get( strings[8], false);

				// The double-click window comes from parameters with a default of 300 ms and is
				// clamped to 100 to 1000 ms.
				long clickRate = SharedApplicationData.singleton().getParameterTree().int_get( strings[3], 300);
				clickRate = Math.max( clickRate, 100);                     // Must be at least 100 ms
				clickRate = Math.min( clickRate, 1000);                    // But never more than 1000 ms

				this.clickTime = System.currentTimeMillis();                       // The time of the last click (right now in this case)

				// previousClickTime starts at 0, so the first press has a huge gap and never
				// counts as a double-click in click-rate mode.
				long timeBetweenClicks = this.clickTime - this.previousClickTime;
				this.previousClickTime = this.clickTime;                           // The previous click time is this time

				isDoubleClick = false;											// Assume the click rate isn't detected

				if ( useClickRate == true)
				{
					// With a 300 ms window, presses 250 ms apart make a double-click; presses 350
					// ms apart add a second point.
					if ( timeBetweenClicks < clickRate)    // Less than the click rate indicates double-click
					{
						isDoubleClick = true;
					}
				}
				else    // Click count and easier to work with
				{
					// Without click-rate mode, the double-click test uses the AWT click count of
					// the event.
					int clickCount = e.mouseEvent.getClickCount();
					if ( clickCount >= 2)
					{
						isDoubleClick = true;
					}
				}

				if ( isDoubleClick == true)
				{
					// A double-click with no points only prints a message; previousClickTime has
					// still been updated.
					if ( this.pointCount <= 0)
					{
						System.out.println( strings[1]);		// May want some better error handling here
						return;
					}
					else
					{
						// The press that completes a double-click adds no point; only points from
						// earlier presses become samples.
						this.sampleCount = this.pointCount;

						for ( int i = 0; i < this.sampleCount; i++)				// Transfer points to sampled data
						{
							this.xSamples[i] = this.xPoints[i];
							this.ySamples[i] = this.yPoints[i];

							if ( this.refraction != null)
							{
								if ( this.refraction.timed == true)
								{
									double theTime = 1000.0 * this.xSamples[i] / this.refraction.rate;
									this.ySamples[i] += (float) theTime;
								}

								if ( this.refraction.hasRange == true)
								{
									double startDepth, totalDepth;
									startDepth = this.refraction.range.start;
									totalDepth = this.refraction.range.end;

									float timeToAdd = this.refraction.getTime( startDepth, totalDepth, this.xSamples[i], true);

									this.ySamples[i] += timeToAdd;
								}
							}
						}

						this.pointCount = 0;

						checkMinimumSpacing();

						if ( this.sampleCount > 0)
						{
							this.broadcast( this, null);         // Notify master of update
						}

						return;
					}
				}

				System.out.println( strings[4] + this.pointCount);

				this.xPoints[this.pointCount] = (float) e.worldX;
				this.yPoints[this.pointCount] = (float) e.worldY;
				this.pointCount++;

				this.dragging = true;

				return;
			}

			// Moves update only the rubber-band cursor; they never add points.
			if ( e.eventType == EventType.MouseMoved)
			{
				this.cursorX = (float) e.worldX;
				this.cursorY = (float) e.worldY;
				this.dragging = true;
				this.moved = true;

				if ( this.broadcastOnMove == true)
				{
					this.broadcast( this, null);         // Notify master of update
				}
			}
		}
		catch( Exception ex)
		{
			ExceptionMonitor.add( ex);
		}
	}

	//-------------------------------------------------------------------------------------

	protected void drawSegment( PaintContext paint, double worldStartX, double worldStartY, double worldEndX, double worldEndY)
	{
		try
		{
			Graphics2D graphics = paint.graphics;
			LayerRegistry layers = paint.layerRegistry;
			double sx, sy, ox, oy;
			int px, py, epx, epy;

			// Maps world to pixels per axis as world*scale + offset, truncated: with scale 0.01
			// and offset 100, x 5000 maps to pixel 150.
			sx = layers.getXScale();
			ox = layers.getXOffset();

			sy = layers.getYScale();
			oy = layers.getYOffset();

			px = (int) ((worldStartX * sx) + ox);
			py = (int) ((worldStartY * sy) + oy);

			epx = (int) ((worldEndX * sx) + ox);
			epy = (int) ((worldEndY * sy) + oy);

			graphics.drawLine( px, py, epx, epy);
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
			Graphics2D graphics = paint.graphics;
			LayerRegistry layers = paint.layerRegistry;

			graphics.setColor( Color.blue);

			Font radioFont = new Font( strings[6], Font.PLAIN, 15);		// Define the font
			graphics.setFont( radioFont);								// Define graphics to use font
			String msg = strings[0];

			// Both text lines use the first message's width, so they share a left edge rather than
			// each being right-aligned.
			int msgWidth = graphics.getFontMetrics().stringWidth( msg);
			int msgHeight = 2 + graphics.getFontMetrics().getHeight();
			graphics.drawString( msg, layers.getWidth() - msgWidth - 10, msgHeight);

			msg = strings[7];
			graphics.drawString( msg, layers.getWidth() - msgWidth - 10, 2 * msgHeight);

			graphics.setStroke( this.stroke);			// Set the specified stroke
			graphics.setColor( this.color);

			// With no points yet, a single rubber-band line runs from the world origin to the
			// cursor.
			if ( this.pointCount <= 0)
			{
				drawSegment( paint, 0, 0, this.cursorX, this.cursorY);
				return;
			}

			// The polyline always starts at world (0,0), so the first segment joins the origin to
			// the first point.
			drawSegment( paint, 0, 0, this.xPoints[0], this.yPoints[0]);

			drawSegment( paint, this.xPoints[this.pointCount-1], this.yPoints[this.pointCount-1], this.cursorX, this.cursorY);

			// Joins each pair of neighbouring break points; with one point this loop draws
			// nothing.
			for ( int i = 0; i < this.pointCount - 1; i++)
			{
				drawSegment( paint, this.xPoints[i], this.yPoints[i], this.xPoints[i+1], this.yPoints[i+1]);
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
			// Clears the in-progress points only; the last sample set and sampleCount stay as they
			// are.
			this.dragging = false;
			this.pointCount = 0;
		}
		catch( Exception ex)
		{
			ExceptionMonitor.add( ex);
		}
	}
}
