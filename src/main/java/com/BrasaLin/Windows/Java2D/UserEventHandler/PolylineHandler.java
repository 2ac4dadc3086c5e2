/*
 * Builds a polyline of picked points in world (X, T) space, anchored at the origin. Each new
 * segment's slope, 1000*ΔX/ΔT, must exceed the previous segment's slope by more than 0.1%. Mouse
 * moves update the cursor and call updateSlope, which sets slopeReady when the segment from the
 * last point to the cursor is acceptable and otherwise picks a status message. A single click
 * commits the cursor only while slopeReady holds. A double click with slopeReady notifies
 * listeners and then clears the points. When timeBased is set, T is shifted by 1000*X/timeScale on
 * input and shifted back in drawSegment, so stored points and renderPoints output carry the shift.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TravelTimeModel;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class PolylineHandler extends BaseEventHandler
{
    public boolean finished = false;
    /**
     * activeColor is used while slopeReady is true, and completedColor while the current cursor
     * position is rejected.
     */
    public Color activeColor = Color.BLUE;
    public Color completedColor = Color.RED;

    public Stroke stroke;
    protected int segmentIndex;
    protected int pointCount;
    protected float[] pointX;
    protected float[] pointY;
    /**
     * slopes[i] holds the slope of the segment that ends at point i, measured from the origin for
     * i=0.
     */
    protected float[] slopes;
    protected float[] speeds;
    /**
     * Cursor world position, already time-shifted when timeBased is set.
     */
    protected float cursorX;
    protected float cursorY;
    protected float currentSlope;
    protected boolean slopeReady;
    /**
     * Set to one of statusMessages when a cursor position is rejected, and kept when a later
     * position is accepted.
     */
    protected String statusText;

    /**
     * moved and doubleClicked are cleared at the start of every event, so listeners see them true
     * only during the broadcast from that event.
     */
    public boolean moved;
    public boolean doubleClicked;
    public boolean timeBased;
    /**
     * Divisor in the 1000*X/timeScale shift applied when timeBased is set.
     */
    public double timeScale;


    public int getSegmentIndex() { return segmentIndex; }
    public int getPointCount() { return pointCount; }
    public float getCurrentSlope() { return currentSlope; }
    public boolean isSlopeReady() { return slopeReady; }
    public String getStatusText() { return statusText; }

    private static final String[] statusMessages;
    static {
        // The same chunk scheme as in the other handlers, with each character XORed with 28 ^
        // mask. updateSlope uses the three entries for its three rejection cases.
        String[] messages = new String[3]; java.util.Arrays.fill(messages, "");
        String packed = "";
        int count = 0;
        int chunkLength = 22;
        int pos = 0;
        // Chunks are separated by a character holding the next chunk's length
        while (!packed.isEmpty()) {
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (28 ^ mask));
            }
            messages[count++] = (new String(chars)).intern();
            pos += chunkLength;
            if (pos >= packed.length()) {
                break;
            }
            chunkLength = packed.charAt(pos);
            pos++;
        }

        statusMessages = messages;
    }


    public PolylineHandler()
    {
        super();

        stroke = new BasicStroke(4);
        segmentIndex = 0;
        pointCount = 0;
        // Capacity is fixed. updateSlope also writes the pending point into slot pointCount, so
        // the committed points plus one pending point must fit.
        pointX = new float[200];
        pointY = new float[200];
        slopes = new float[200];
        speeds = new float[200];
        cursorX = 0;
        cursorY = 0;
        currentSlope = 0;
        slopeReady = false;
        statusText = "";
        moved = false;
        doubleClicked = false;

        timeBased = false;
        timeScale = 5000;

        // The base class fills in the key at load, so this branch runs only after an earlier
        // setSharedKey(null); it then passes a fresh one-element array to
        // RefractionContext.setFlags.
        if (BaseEventHandler.getSharedKey() == null) {
            RefractionContext.setFlags(new int[1]);
        }
    }

    /**
     * Clears the model, adds the committed points in order and, if asked, the cursor as a trailing
     * point. The coordinates are passed as stored, including any time shift.
     */
    public void renderPoints(TravelTimeModel ttm, boolean addCurrentPoint)
    {
        try {
            ttm.reset();
            for (int i = 0; i < pointCount; i++) {
                ttm.addPoint(pointX[i], pointY[i]);
            }

            if (!(addCurrentPoint)) return;
            ttm.addPoint(cursorX, cursorY);
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }
    protected void updateSlope()
    {
        try {
            slopeReady = false;
            // With committed points, the cursor is checked against the last one.
            if (!(pointCount == 0)) {
                float deltaX = cursorX - pointX[(pointCount - 1)];
                float deltaT = cursorY - pointY[(pointCount - 1)];

                // The cursor must lie at least 1 unit beyond the last point in both X and T;
                // otherwise status message 1 is set.
                if (!( ( deltaX < 1 ) || ( deltaT < 1 ) )) {
                    currentSlope = 1000 * deltaX / deltaT;
                    // For example, after a previous slope of 2000 the new slope must exceed 2002,
                    // so 2001 is rejected with message 0.
                    if (!((currentSlope > 1.001f * slopes[(pointCount - 1)]))) {
                        statusText = statusMessages[0];
                        return;
                    }

                    slopeReady = true;
                    // The accepted cursor goes into the pending slot pointCount but is not counted
                    // until a click commits it.
                    pointY[pointCount] = cursorY;
                    pointX[pointCount] = cursorX;
                    return;
                }

                statusText = statusMessages[1];
                return;
            }

            // The first segment starts at the origin, so the cursor needs X and T of at least 1;
            // otherwise message 2 is set.
            if (( ( cursorX < 1 ) || ( cursorY < 1 ) )) {
                statusText = statusMessages[2];
                return;
            }

            // For example, a cursor at (500, 250) gives 1000*500/250 = 2000.
            currentSlope = 1000 * cursorX / cursorY;
            segmentIndex = 0;
            slopeReady = true;
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }


    @Override
    public void onMouseEvent(UserEvent e)
    {
        try
        {
            doubleClicked = false;
            moved = false;

            // For example, with timeBased, timeScale=5000 and X=1000, T is raised by 200.
            float eventY = (float) e.worldY;
            float eventX = (float) e.worldX;
            if ((timeBased)) {
                eventY = eventY + 1000 * eventX / (float) timeScale;
            }

            dragging = false;

            // Runs for MouseMoved. Every move notifies listeners, accepted or not, with moved and
            // dragging true and slopeReady showing the result.
            if (!(e.eventType != EventType.MouseMoved)) {
                cursorX = eventX;
                cursorY = eventY;
                updateSlope();
                dragging = true;
                moved = true;
                broadcast(this,null);
                return;
            }

            if ((e.eventType != EventType.MousePressed)) return;
            // Runs for clickCount of 2 or more. The first press of a double click arrives with
            // clickCount 1 and has already committed the cursor point, so listeners see it in the
            // list before pointCount is cleared.
            if (!(e.mouseEvent.getClickCount() == 1)) {
                if ((e.mouseEvent.getClickCount() < 2)) {
                    return;
                }

                if ((slopeReady)) {
                    doubleClicked = true;
                    broadcast(this, null);
                    pointCount = 0;
                    dragging = true;
                }

                return;
            }

            // A click commits only when the last checked cursor position was accepted.
            if ((!slopeReady)) return;
            cursorX = eventX;
            cursorY = eventY;
            pointY[pointCount] = eventY;
            pointX[pointCount] = eventX;
            pointCount = pointCount + 1;



            // For the first point the deltas are its own coordinates, that is, measured from the
            // origin; later points use the previous point.
            float deltaX = pointX[(pointCount - 1)];
            float deltaY = pointY[(pointCount - 1)];
            if ((pointCount >= 2)) {
                deltaX = pointX[(pointCount - 1)] - pointX[(pointCount - 2)];
                deltaY = pointY[(pointCount - 1)] - pointY[(pointCount - 2)];
            }

            slopes[(pointCount - 1)] = 1000 * deltaX / deltaY;
            dragging = true;
        } catch (Exception ex) {ExceptionMonitor.add(ex);}

    }

    /**
     * Converts a world segment to pixels and draws it, or, when toEdge is set, stretches it far
     * past its end point.
     */
    protected void drawSegment(PaintContext c, double x0, double t0, double x1, double t1, boolean toEdge) {
        try {
            Graphics2D cg = c.graphics;
            LayerRegistry tx = c.layerRegistry;

            double sx = tx.getXScale();
            double dx = tx.getXOffset();
            double sz = tx.getYScale();
            double dz = tx.getYOffset();

            if ((timeBased)) {
                // Undoes the input shift, so the segment is drawn against the unshifted T.
                t0 = t0 - 1000 * x0 / timeScale;
                t1 = t1 - 1000 * x1 / timeScale;
            }

            int px0 = (int) (x0 * sx + dx);
            int py0 = (int) (t0 * sz + dz);
            int px1 = (int) (x1 * sx + dx);
            int py1 = (int) (t1 * sz + dz);


            // Plain segment; just draw
            if (!(toEdge)) {
                cg.drawLine(px0, py0, px1, py1);
                return;
            }

            // Otherwise, draw line segment to edge of window

            double deltaPx = (px1 - px0);
            double deltaPy = (py1 - py0);

            // If not moved enough from last point, don't render anything yet
            if ((Math.abs(deltaPx) < 4) && (Math.abs(deltaPy) < 4)) {
                return;
            }

            // The end is pushed to p0 plus 300 times the pixel delta; for example, a delta of (10,
            // 5) lands 3000 and 1500 pixels away, and the graphics clip trims the line at the
            // window edge.
            double extension = 300;
            px1 = px0 + (int) (extension * deltaPx);
            py1 = py0 + (int) (extension * deltaPy);

            cg.drawLine(px0, py0, px1, py1);
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
    }

    @Override
    public void onPaint(PaintContext c)
    {
        try
        {
            Graphics2D cg = c.graphics;
            if ((slopeReady)) {
                cg.setColor(activeColor);
            } else {
                cg.setColor(completedColor);
            }

            cg.setStroke(stroke);

            // With no points yet, only the hot segment from the origin to the cursor is drawn.
            if ((pointCount <= 0)) {
                drawSegment(c, 0, 0, cursorX, cursorY, true);
                return;
            }

            // First segment from the origin
            drawSegment(c, 0, 0, pointX[0], pointY[0], false);
            for (int i = 1; i < pointCount; i++) {
                drawSegment(c, pointX[(i - 1)], pointY[(i - 1)], pointX[i], pointY[i], false);
            }

            // The current hot line
            drawSegment(c, pointX[(pointCount - 1)], pointY[(pointCount - 1)], cursorX, cursorY, true);
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
    }

    @Override
    public void reset()
    {
        try
        {
            // Clears the points but keeps the cursor, slopeReady and statusText; the next move
            // reevaluates them.
            dragging = false;
            pointCount = 0;
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
}
