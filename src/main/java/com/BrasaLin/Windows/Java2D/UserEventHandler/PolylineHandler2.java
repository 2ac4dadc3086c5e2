/*
 * Builds a polyline from the world origin by clicking points, where each new segment's rate, 1000
 * times dx over dy, must exceed the previous segment's. Pointer moves store the current position
 * and call updateRate, which sets armed, rate and status. A press is accepted only while armed; it
 * appends the point and its slope. When the point count reaches the layer count plus one, the
 * handler marks finished, broadcasts and starts over at zero points. onPaint draws the accepted
 * points from the origin plus a rubber-band segment to the pointer, coloured by armed. With
 * useTimeAxis, Y is shifted by 1000*X/timeSpan on input and shifted back when drawing.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.GLI.RefractionCurve;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;

public class PolylineHandler2 extends BaseEventHandler {

	public boolean pointerMoved = false;
	public boolean finished = false;
	public boolean useTimeAxis = false;
	public boolean showGuides = false;
	public double timeSpan = 5000;
	public java.awt.Color activeColor = java.awt.Color.BLUE;
	public java.awt.Color inactiveColor = java.awt.Color.RED;
	public java.awt.Stroke stroke = new java.awt.BasicStroke(4.0f);

	/**
	 * Fixed capacity of 200 points; pointCount is the number in use and the index of the next free
	 * slot.
	 */
	protected double[] pointX = new double[200];
	protected double[] pointY = new double[200];

	/**
	 * slopes[i] is 1000*dx/dy of the segment ending at point i; for i=0 that segment starts at the
	 * origin.
	 */
	protected double[] slopes = new double[200];
	/**
	 * Latest pointer position in world units, already shifted when useTimeAxis is set.
	 */
	protected double currentX3 = 0;
	protected double currentY3 = 0;

	// returned values
	protected double rate = 0;
	protected boolean armed = false;

	public double getRate() {
		return rate;
	}

	public boolean isArmed() {
		return armed;
	}

	protected String status = "";

	public String getStatus() {
		return status;
	}

	protected int pointCount = 0;

	public int getPointCount() {
		return pointCount;
	}

	/**
	 * Clears the curve, then adds the accepted points in order, optionally followed by the pointer
	 * position as a trailing point.
	 */
	public void replayTo(RefractionCurve curve, boolean useCurrentPosition) {
		try {
			curve.clearPoints();
			for (int inx = 0; inx < pointCount; inx++) {
				curve.addPoint(pointX[inx], pointY[inx]);
			}
			if (useCurrentPosition) {
				curve.addPoint(currentX3, currentY3);
			}
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}

	}

	public void updateRate() {
		try {
			armed = false;
			// With no points the segment starts at the origin, so both coordinates must be at
			// least 1; e.g. pointer (2000, 500) gives rate 4000.
			if (pointCount == 0) {
				if (currentY3 < 1.0 || currentX3 < 1.0) {
					status = MESSAGES[3];
					return;
				}
				rate = 1000 * (currentX3 / currentY3);
				armed = true;
				return;
			}
			double diffX = currentX3 - pointX[pointCount - 1];
			double diffY = currentY3 - pointY[pointCount - 1];
			// Both differences must be at least 1, so leftward, flat or reversed segments leave
			// armed false and set a status instead.
			if (diffX < 1.0 || diffY < 1.0) {
				status = MESSAGES[0];
				return;
			}
			rate = 1000 * (diffX / diffY);
			// The rate must be more than 0.1% above the previous slope; e.g. a previous slope of
			// 2000 needs a rate above 2002.
			if (rate <= 1.001f * slopes[pointCount - 1]) {
				status = MESSAGES[4];
				return;
			}
			armed = true;
			// Writes the pointer into the next free slot without advancing pointCount; an accepted
			// press writes the same slot.
			pointX[pointCount] = currentX3;
			pointY[pointCount] = currentY3;
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}

	}

	protected void drawSegment(PaintContext context, double worldX1, double worldY1, double worldX2, double worldY2,
			boolean extend) {
		try {
			java.awt.Graphics2D g = context.graphics;
			LayerRegistry layers = context.layerRegistry;

			double scaleX = layers.getXScale();
			double scaleY = layers.getYScale();
			double offsetX = layers.getXOffset();
			double offsetY = layers.getYOffset();

			// Removes the shift added in onMouseEvent, so the line lands at the pointer's
			// displayed position.
			if (useTimeAxis) {
				worldY1 -= (1000 * (worldX1 / timeSpan));
				worldY2 -= (1000 * (worldX2 / timeSpan));
			}
			// Converts world to pixels with the layer scale and offset; the cast truncates toward
			// zero.
			int ix1 = (int) ((scaleX * worldX1) + offsetX);
			int iy1 = (int) ((scaleY * worldY1) + offsetY);
			int ix2 = (int) ((scaleX * worldX2) + offsetX);
			int iy2 = (int) ((scaleY * worldY2) + offsetY);

			if (!extend)
				g.drawLine(ix1, iy1, ix2, iy2);
			else {
				double dx = ix2 - ix1;
				double dy = iy2 - iy1;
				// In extend mode, segments under 4 pixels in both axes are not drawn.
				if (Math.abs(dx) < 4 && Math.abs(dy) < 4)
					return;
				// extend the line far beyond the second point
				int dxE = (int) (300.0 * dx);
				int dyE = (int) (300.0 * dy);
				g.drawLine(ix1, iy1, ix1 + dxE, iy1 + dyE);
			}
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void reset() {
		try {
			// Only the points are dropped; the pointer position, rate and armed stay as they were.
			dragging = false;
			pointCount = 0;
			System.out.println(MESSAGES[2] + currentY3);
			System.out.println(MESSAGES[1] + currentX3);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void onPaint(PaintContext context) {
		try {
			java.awt.Graphics2D g = context.graphics;

			if (armed)
				g.setColor(activeColor);
			else
				g.setColor(inactiveColor);
			g.setStroke(stroke);

			// With no points, only the rubber-band segment from the origin to the pointer is
			// drawn.
			if (pointCount < 1) {
				drawSegment(context, 0.0, 0.0, currentX3, currentY3, false);
				return;
			}

			drawSegment(context, 0.0, 0.0, pointX[0], pointY[0], false);
			for (int inx = 1; inx < pointCount; inx++) {
				drawSegment(context, pointX[inx - 1], pointY[inx - 1], pointX[inx], pointY[inx], false);
			}
			drawSegment(context, pointX[pointCount - 1], pointY[pointCount - 1], currentX3, currentY3, false);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void onMouseEvent(UserEvent event) {
		try {
			// Both flags are true only during the broadcast of the event that set them.
			pointerMoved = false;
			finished = false;
			double worldY = event.worldY;
			double worldX = event.worldX;
			if (useTimeAxis) {
				worldY += (1000 * (worldX / timeSpan));
			}
			dragging = false;
			if (event.eventType == EventType.MouseMoved) {
				currentX3 = worldX;
				currentY3 = worldY;
				updateRate();
				dragging = true;
				pointerMoved = true;
				broadcast(this, null);
				return;
			}

			if (event.eventType != EventType.MousePressed)
				return;

			// A press appends a point only if the last updateRate accepted the pointer position.
			if (!armed)
				return;
			currentX3 = worldX;
			currentY3 = worldY;
			pointX[pointCount] = worldX;
			pointY[pointCount] = worldY;
			pointCount++;

			// For the first point the deltas are measured from the origin, matching updateRate's
			// no-points case.
			double dx = pointX[pointCount - 1];
			double dy = pointY[pointCount - 1];
			if (pointCount >= 2) {
				dx = pointX[pointCount - 1] - pointX[pointCount - 2];
				dy = pointY[pointCount - 1] - pointY[pointCount - 2];
			}
			slopes[pointCount - 1] = 1000 * (dx / dy);

			// pointCount is zeroed right after the finished broadcast, so listeners must read the
			// points, e.g. through replayTo, inside that broadcast.
			if (pointCount == com.BrasaLin.Refraction.RefractionContext.getInstance().getCurveSupport().getLayerCount() + 1) {
				finished = true;
				broadcast(this, null);
				pointCount = 0;
			}
			dragging = true;
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Indexes 0 to 4 hold the status texts used by updateRate and reset.
	 */
	private static final String[] MESSAGES;
	static {
		// each block holds length-prefixed chunks; the length of its first chunk is given separately
		String[] blocks = { "", "" };
		// Length of the first chunk in each block; every later chunk is preceded by a character
		// that gives its length.
		char[] firstLengths = { '\u001d', ')' };
		int[] blockKeys = { 62, 48 };
		String[] items = new String[5]; java.util.Arrays.fill(items, "");
		int itemInx = 0;
		for (int blockInx = 0; blockInx < blocks.length; blockInx++) {
			String data = blocks[blockInx];
			final int dataLength = data.length();
			int chunkLength = firstLengths[blockInx];
			int offset = 0;
			while (!data.isEmpty()) {
				char[] decodeArray = data.substring(offset, offset + chunkLength).toCharArray();
				for (int charInx = 0; charInx < decodeArray.length; charInx++) {
					int key;
					switch (charInx % 7) {
					case 0:
						key = 83;
						break;
					case 1:
						key = 113;
						break;
					case 2:
						key = 91;
						break;
					case 3:
						key = 10;
						break;
					case 4:
						key = 121;
						break;
					case 5:
						key = 27;
						break;
					default:
						key = 33;
						break;
					}
					// Each character is XORed with its block key and a key that cycles with its
					// index mod 7; decoded chunks fill items in order.
					decodeArray[charInx] ^= blockKeys[blockInx] ^ key;
				}
				items[itemInx++] = new String(decodeArray).intern();
				offset += chunkLength;
				if (offset >= dataLength)
					break;
				chunkLength = data.charAt(offset);
				offset++;
			}
		}
		MESSAGES = items;
	}
}
