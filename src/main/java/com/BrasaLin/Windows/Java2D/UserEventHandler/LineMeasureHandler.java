/*
 * Measures a dragged line in world units. A press of the chosen button puts both endpoints at one
 * screen point. Drag and release move the end point, and each step converts it to world
 * coordinates and reruns updateMeasurement. Listeners hear of each drag step when broadcastOnDrag
 * is set, and always of the release. onPaint recomputes the measurement on every frame and builds
 * its label with measureFormat from the int slope, the rounded intercept and the integer X range.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.FontFactory;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/*
 * Lets the user drag a line and shows its slope as a velocity value together with its intercept.
 *
 * Draws the endpoint handles first, then the line, then the slope and intercept.
 * The intercept shown is half of the time intercept.
 */

public class LineMeasureHandler extends BaseEventHandler
{
    /**
     * Half-height, in world Y units, of the band drawn around each endpoint.
     */
    public double handleSize = 30;
    public boolean drawHandles = true;
    /**
     * When true, each Y is raised by 1000*X/sampleRate before the slope is computed.
     */
    public boolean useTiming = false;
    public double sampleRate = 100;
    /**
     * Passed to DelayTimeFile.getColor for the line colour.
     */
    public int colorIndex = 1;
    /**
     * True from press until release or reset; onPaint draws nothing while it is false.
     */
    public boolean tracking = false;
    public boolean broadcastOnDrag = true;
    public int button = MouseEvent.BUTTON1;

    /**
     * Screen pixels of the endpoints, used for drawing and for the 4-pixel minimum width.
     */
    public int startX;
    public int startY;
    public int endX;
    public int endY;

    /**
     * World coordinates converted from those pixels at event time.
     */
    public double startValueX;
    public double startValueY;
    public double endValueX;
    public double endValueY;


    /**
     * The endpoints ordered by screen X, so from is the one further left on screen.
     */
    public double fromX ;
    public double toX ;
    public double fromY ;
    public double toY ;

    /**
     * slope and intercept are current only while this is true; otherwise they keep their last
     * values.
     */
    public boolean hasMeasurement = false;
    public double slope = 0;
    public double intercept = 0;

    protected Color handleColor = new Color(255,200,200,200);

    /**
     * Reused corner buffers for the handle polygon.
     */
    protected int[] polyX = new int[4];
    protected int[] polyY = new int[4];

    private static final String measureFormat;
    static {
        // Each character is XORed with 121 ^ mask, where mask cycles with the position modulo 7.
        // The result serves as the String.format pattern for four values: slope, intercept and the
        // minimum and maximum X.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 84;
                    break;
                case 4:
                    mask = 4;
                    break;
                case 5:
                    mask = 49;
                    break;
                default:
                    mask = 86;
                    break;
            }

            chars[i] = (char) (chars[i] ^ (121 ^ mask));
        }

        measureFormat = (new String(chars)).intern();
    }

    protected void updateMeasurement()
    {

        try {
            hasMeasurement = false;
            // A drag to the left swaps start and end, so from and to always run left to right on
            // screen.
            if (( startX <= endX )) {
                fromX = startValueX;
                toX = endValueX;
                fromY = startValueY;
                toY = endValueY;
            } else {
                toX = startValueX;
                fromX = endValueX;
                toY = startValueY;
                fromY = endValueY;
            }

            if ((useTiming)) {
                // For example, fromX=200 with sampleRate=100 adds 2000 to fromY.
                fromY = fromY + 1000 * fromX / sampleRate;
                toY = toY + 1000 * toX / sampleRate;
            }

            // Endpoints closer than 4 pixels in screen X give no measurement; for example,
            // startX=100 and endX=102 are rejected.
            if (Math.abs((endX - startX)) < 4) {
                return;
            }

            // Guards the division below against a flat or nearly flat line.
            if (Math.abs((toY - fromY)) < 1E-6) {
                return;
            }

            // For example, fromX=0, toX=500, fromY=0 and toY=250 give a slope of 1000*500/250 =
            // 2000.
            slope = 1000 * (toX - fromX) / (toY - fromY);

            // Half of the time intercept
            intercept = 0.5 * (fromY - 1000 * fromX / slope);
            hasMeasurement = true;
        }
        catch (Exception e) { ExceptionMonitor.add(e); hasMeasurement = false;}

    }

    @Override
    public void onMouseEvent(UserEvent e) {

        try {
            // Idle: only a press of the configured button starts tracking. Any other event just
            // clears dragging.
            if (!(tracking))
            {
                dragging = false;
                if ((e.eventType != EventType.MousePressed)) return;
                // The double negative makes this run when the button matches.
                if (!(e.mouseEvent.getButton() != button)) {
                    // Both endpoints start at the press point, so updateMeasurement rejects the
                    // zero width and hasMeasurement starts false.
                    startX = e.screenX;
                    startY = e.screenY;
                    startValueX = e.transform.toWorldX(startX);
                    startValueY = e.transform.toWorldY(startY);
                    endY = e.screenY;
                    endX = e.screenX;
                    endValueX = e.transform.toWorldX(endX);
                    endValueY = e.transform.toWorldY(endY);

                    tracking = true;
                    updateMeasurement();
                }

                return;
            }

            // Runs for MouseDragged: only the end point moves.
            if (!(e.eventType != EventType.MouseDragged)) {
                dragging = true;
                endY = e.screenY;
                endX = e.screenX;
                endValueX = e.transform.toWorldX(endX);
                endValueY = e.transform.toWorldY(endY);

                updateMeasurement();

                if ((broadcastOnDrag)) {
                    broadcast(this, null);
                }

                return;
            }

            // Runs for MouseReleased. Clearing tracking stops onPaint from drawing, and listeners
            // are notified whatever broadcastOnDrag holds.
            if (!(e.eventType != EventType.MouseReleased)) {
                dragging = false;
                tracking = false;
                endY = e.screenY;
                endX = e.screenX;
                endValueX = e.transform.toWorldX(endX);
                endValueY = e.transform.toWorldY(endY);

                updateMeasurement();

                broadcast(this, null);
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void onPaint(PaintContext c) {

        try {
            if (!(tracking)) return;
            // Recomputed so that the label reflects the current endpoints and settings.
            updateMeasurement();

            Graphics2D cg = c.graphics;
            LayerRegistry transform = c.layerRegistry;

            if ((drawHandles)) {
                // The corners lie handleSize above and below each endpoint in world Y, at the
                // endpoints' screen X, so they form a quadrilateral band along the line.
                polyX[0] = endX;
                polyY[0] = transform.toPixelY((endValueY + handleSize));
                polyX[1] = endX;
                polyY[1] = transform.toPixelY((endValueY - handleSize));
                polyX[2] = startX;
                polyY[2] = transform.toPixelY((startValueY - handleSize));
                polyX[3] = startX;
                polyY[3] = transform.toPixelY((startValueY + handleSize));

                cg.setColor(handleColor);
                cg.fillPolygon(polyX, polyY, 4);
            }

            cg.setColor(DelayTimeFile.getColor(colorIndex));
            cg.setStroke(StrokeStyles.thickStroke);
            cg.setFont(FontFactory.font16);
            cg.drawLine(endX, endY, startX, startY);

            if ((hasMeasurement)) {
                // The X range is cast to int after taking min and max, so it is truncated toward
                // zero.
                int minValue = (int) Math.min(startValueX, endValueX);
                int maxValue = (int) Math.max(startValueX, endValueX);

                int x = Math.min(endX, startX);
                // The label sits 5 pixels above the endpoint that is higher on screen.
                int y = Math.min(endY, startY) - 5;
                cg.setStroke(StrokeStyles.thinStroke);
                // Adding 0.5 before the cast rounds a positive intercept to nearest, but a
                // negative one such as -2.7 becomes -2.
                String m = String.format(measureFormat, new Object[]{(int) slope, (int) (0.5 + intercept), minValue, maxValue});
                cg.drawString(m, x, y);
            }
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public void reset() {
        try {
            // Endpoints and the last measurement are kept; only tracking and dragging stop.
            tracking = false;
            dragging = false;
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
    }

}
