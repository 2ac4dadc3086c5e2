/*
 * Abstract base for mouse-interaction handlers. Subclasses take UserEvents in onMouseEvent, draw
 * feedback in onPaint and drop an interaction in progress in reset, and they share the drag flag
 * and coordinate fields declared here.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.PaintContext;
import com.SoldeBex.Shared.GenericObjectListener;

public abstract class BaseEventHandler extends GenericObjectListener
{
    public boolean dragging = false;

    public double lastX = 0;
    public double lastY = 0;
    public double currentX =0;
    public double currentY =0;

    private static String sharedKey;
    static {
        // This gives the key a non-null value when the class loads, so getSharedKey returns null
        // only after a later setSharedKey(null).
        if (BaseEventHandler.getSharedKey() == null) BaseEventHandler.setSharedKey("");
    }


    abstract public void onMouseEvent(UserEvent e);

    abstract public void reset();

    abstract public void onPaint(PaintContext c);

    public static void setSharedKey(String sharedKey) {
        BaseEventHandler.sharedKey = sharedKey;
    }

    public static String getSharedKey() {
        return sharedKey;
    }
}
