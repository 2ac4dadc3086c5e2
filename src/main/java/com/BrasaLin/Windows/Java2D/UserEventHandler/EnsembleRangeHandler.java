/*
 * Draws a line from a fixed anchor point to the mouse while a chosen button is held, and notifies
 * listeners of the endpoint. The anchor comes from the headers of the ensemble's first trace.
 * loadHeaders must succeed first: it clears the state, looks up two dictionary entries under the
 * given category, copies their values from trace 0 into scaleX and scaleY, and only then sets
 * ready. onMouseEvent then follows press, drag and release into currentX2 and currentY2. onPaint
 * draws the anchor-to-cursor line in pixels between press and release.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

public class EnsembleRangeHandler extends BaseEventHandler {

    // Configuration
    public boolean initialized = false;
    /**
     * Colour and width used by onPaint for the range line.
     */
    public Color lineColor = Color.BLUE;
    public Stroke lineStroke = new BasicStroke(3.0f);

    // State
    public boolean pressed = false; // from ButtonPressed until Release
    /**
     * Set on release and cleared by the next event that arrives while not pressed, so it is true
     * during the release broadcast and false during drag broadcasts.
     */
    public boolean released = false; // from ButtonReleased until the next event

    /**
     * When true, listeners are notified on every drag step as well as on release.
     */
    public boolean broadcastOnDrag = true;

    /**
     * Only a press of this mouse button starts a drag.
     */
    public int button = MouseEvent.BUTTON1;
    /**
     * World coordinates of the anchor, read from header values in loadHeaders.
     */
    public double scaleX;
    public double scaleY;
    /**
     * World position of the latest press, drag or release.
     */
    public double currentX2;
    public double currentY2;

    /**
     * onMouseEvent ignores all events while this is false. loadHeaders clears it and sets it again
     * only after both header values are read.
     */
    public boolean ready = true;

    // Header names looked up in loadHeaders
    private static final String[] headerNames;

    static {
        // Fills headerNames from packed. The first chunk is chunkLength characters long. Each
        // character is XORed with 57 ^ mask, where mask cycles with the position modulo 7. The
        // character after a chunk gives the next chunk's length. Slots that are not reached keep
        // their initial value.
        String[] names = new String[2]; java.util.Arrays.fill(names, "");
        String packed = "";
        int count = 0;
        int chunkLength = 8;
        int pos = 0;
        // Chunks are separated by a character holding the next chunk's length
        while (!packed.isEmpty()) {
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (57 ^ mask));
            }
            // names has two slots, so the packed data can supply at most two chunks.
            names[count++] = (new String(chars)).intern();
            pos += chunkLength;
            // A chunk that ends at the string's end has no length character after it, so the loop
            // stops here.
            if (pos >= packed.length()) {
                break;
            }
            chunkLength = packed.charAt(pos);
            pos++;
        }

        headerNames = names;
    }

    public void loadHeaders(Ensemble e, String headerCategory) {
        try {
            // The state is cleared before any check, so every early return leaves the handler
            // disabled and drops a half-finished drag.
            ready = false;
            pressed = false;
            released = false;

            if (e == null) {
                return;
            }

            // At least one trace is needed because both values come from trace 0.
            if (e.traceCount() < 1) {
                return;
            }

            EnsembleHeaderDictionary dictionary = e.dictionary();

            String[] ensembleNames = headerNames;

            // Entry 1 supplies the X anchor and entry 0 the Y anchor. A negative index from either
            // lookup counts as missing and returns with ready false.
            int scaleXIndex = dictionary.getEntryIndex_ReturnInvalid(headerCategory, ensembleNames[1]);
            int scaleYIndex = e.dictionary().getEntryIndex_ReturnInvalid(headerCategory, ensembleNames[0]);

            if ((scaleXIndex < 0 || scaleYIndex < 0)) return;

            scaleX = e.trace(0).header().getDouble(scaleXIndex);
            scaleY = e.trace(0).header().getDouble(scaleYIndex);

            ready = true;
        }
        catch (Exception ex){ ExceptionMonitor.add(ex); }
    }

    @Override
    public void onMouseEvent(UserEvent e) {

        try {
            if (!(ready)) return;
            // Idle: any event clears released and dragging. Only a press of the configured button
            // records its world position and arms the drag.
            if (!(pressed)) {
                released = false;
                dragging = false;

                if ((e.eventType != EventType.MousePressed)) return;
                if ((e.mouseEvent.getButton() != button)) return;

                currentX2 = e.worldX;
                currentY2 = e.worldY;
                pressed = true;
                return;
            }

            // The double negative makes this branch run for MouseDragged events.
            if (!(e.eventType != EventType.MouseDragged)) {
                dragging = true;
                currentX2 = e.worldX;
                currentY2 = e.worldY;

                if ((broadcastOnDrag)) {
                    broadcast(this, null);
                }

                return;
            }

            // Runs for MouseReleased. Listeners are notified whatever broadcastOnDrag holds. Other
            // event types while pressed, such as a second press, fall through unhandled.
            if (!(e.eventType != EventType.MouseReleased)) {
                released = true;
                dragging = false;
                pressed = false;
                currentX2 = e.worldX;
                currentY2 = e.worldY;
                broadcast(this, null);
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void onPaint(PaintContext c) {
        try {
            // Drawing happens only between press and release.
            if (!(pressed)) return;

            LayerRegistry transform = c.layerRegistry;
            double sx = transform.getXScale();
            double ox = transform.getXOffset();
            double sy = transform.getYScale();
            double oy = transform.getYOffset();
            Graphics2D cg = c.graphics;

            cg.setColor(lineColor);
            cg.setStroke(lineStroke);

            // Each world value maps to a pixel as scale times value plus offset, truncated by the
            // int cast. For example, sx=2, ox=10 and scaleX=5 give x0=20.
            int x0 = (int) (sx * scaleX + ox);
            int y0 = (int) (sy * scaleY + oy);
            int x1 = (int) (sx * currentX2 + ox);
            int y1 = (int) (sy * currentY2 + oy);
            cg.drawLine(x0, y0, x1, y1);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void reset() {
        // Only press and drag are cleared; ready, released and the stored positions stay as they
        // are.
        try {
            pressed = false;
            dragging = false;
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }
}
