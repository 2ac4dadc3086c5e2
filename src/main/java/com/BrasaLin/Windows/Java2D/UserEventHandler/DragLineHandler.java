/*
 * Tracks a press, drag and release with one mouse button, keeping the start and end in both screen
 * and world coordinates and deriving the angle and world length of the dragged line. onMouseEvent
 * is a small state machine keyed on pressed. A matching press starts the gesture, drags move the
 * end point and broadcast when broadcastChanges is set, and a release ends the gesture and always
 * broadcasts. onPaint draws the line while pressed, or afterwards when keepLine is set. reset
 * abandons the gesture without broadcasting.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.PaintContext;

public class DragLineHandler extends BaseEventHandler {

	public boolean selected = false;
	public java.awt.Color dragColor = java.awt.Color.MAGENTA;
	public java.awt.Stroke dragStroke = new java.awt.BasicStroke(3.0f);
	public boolean hideLine = false;
	public boolean pressed = false;
	public boolean broadcastChanges = true;
	/** Keeps the line painted after the button is released. */
	public boolean keepLine = false;

	/**
	 * Compared with MouseEvent.getButton(), so 1 means BUTTON1; presses from any other button
	 * never start a gesture.
	 */
	public int button = 1;

	public int startX;
	public int startY;
	public int endX;
	public int endY;

	public double startWorldX;
	public double startWorldY;
	public double endWorldX;
	public double endWorldY;

	public boolean clicked = true;
	public double angle = 0.0;
	public double length = 0.0;

	@Override
	public void onMouseEvent(UserEvent event) {
		try {
			
			if (!pressed) // pressed is set true here when a press starts the drag
			{
				dragging = false;
				if (event.eventType != EventType.MousePressed)
					return;
				if (event.mouseEvent.getButton() != button)
					return;
				// Start and end are both set to the press point, so a paint before the first drag
				// draws a zero-length line.
				startX = event.screenX;
				startY = event.screenY;
				startWorldX = event.transform.toWorldX(startX);
				startWorldY = event.transform.toWorldY(startY);
				endY = event.screenY;
				endX = event.screenX;
				endWorldX = event.transform.toWorldX(endX);
				endWorldY = event.transform.toWorldY(endY);
				pressed = true;
				return;
			}

			// While pressed, events other than drag and release fall through to the return below
			// and are ignored.
			if (event.eventType == EventType.MouseDragged) {
				dragging = true;
				endY = event.screenY;
				endX = event.screenX;
				endWorldX = event.transform.toWorldX(endX);
				endWorldY = event.transform.toWorldY(endY);

				// true while the pointer stays within 3 pixels of the start, i.e. a click rather than a drag
				clicked = (Math.abs(endX - startX) < 3) && (Math.abs(endY - startY) < 3);
				if (clicked) {
					angle = 0;
					length = 0;
				} else {
					double dx = endWorldX - startWorldX;
					double dy = endWorldY - startWorldY;
					// atan2 gives radians in (-pi, pi]; e.g. world deltas dx=3, dy=4 give length 5
					// and angle about 0.927.
					angle = Math.atan2(dy, dx);
					length = Math.sqrt(dx * dx + dy * dy);
				}
				if (broadcastChanges)
					broadcast(this, null);
				return;
			}

			if (event.eventType != EventType.MouseReleased)
				return;

			// Clearing pressed ends the gesture even if no drag happened; the broadcast below
			// ignores broadcastChanges.
			dragging = false;
			pressed = false;
			endY = event.screenY;
			endX = event.screenX;
			endWorldX = event.transform.toWorldX(endX);
			endWorldY = event.transform.toWorldY(endY);

			// true while the pointer stays within 3 pixels of the start, i.e. a click rather than a drag
			clicked = (Math.abs(endX - startX) < 3) && (Math.abs(endY - startY) < 3);
			if (clicked) {
				angle = 0;
				length = 0;
			} else {
				double dx = endWorldX - startWorldX;
				double dy = endWorldY - startWorldY;
				angle = Math.atan2(dy, dx);
				length = Math.sqrt(dx * dx + dy * dy);
			}

			System.out.println(message);

			broadcast(this, null);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void onPaint(PaintContext context) {
		try {
			if (!pressed && !keepLine)
				return;
			java.awt.Graphics2D g = context.graphics;
			g.setStroke(dragStroke);
			g.setColor(dragColor);
			// With hideLine the segment is drawn symmetric about the start; e.g. start (10,10) and
			// end (15,12) draw from (5,8) to (15,12).
			if (!hideLine)
				g.drawLine(startX, startY, endX, endY);
			else {
				int dx = endX - startX;
				int dy = endY - startY;
				// mirror the line through the start point
				g.drawLine(startX - dx, startY - dy, startX + dx, startY + dy);
			}
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void reset() {
		try {
			// Coordinates are left as they are, so with keepLine the last line stays painted after
			// a reset.
			pressed = false;
			dragging = false;
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}

	}

	/**
	 * Built once at class load; each character is XORed with 125 and a key that cycles with its
	 * index mod 7.
	 */
	private static final String message;
	static {
		char[] decodeArray = "".toCharArray();
		for (int charInx = 0; charInx < decodeArray.length; charInx++) {
			int key;
			switch (charInx % 7) {
			case 0:
				key = 106;
				break;
			case 1:
				key = 68;
				break;
			case 2:
				key = 89;
				break;
			case 3:
				key = 28;
				break;
			case 4:
				key = 120;
				break;
			case 5:
				key = 60;
				break;
			default:
				key = 69;
				break;
			}
			decodeArray[charInx] ^= 125 ^ key;
		}
		message = new String(decodeArray).intern();
	}
}
