/*
 * Sends mouse and key events through a PlotCanvas to a BinPickHandler and a DragEventHandler and
 * counts each handler's listener calls. The view maps 100 pixels onto 0..10 with y growing
 * upwards, ten pixels per unit, so screen 20,30 is world 2,7 and 50,50 is world 5,5.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

class PickHandlersTest {

    /** A pick takes only its own button, in world units, asks for removal with shift; a key is reported with the pointer's world position. */
    @Test
    void picksAndKeysReachListenersInWorldUnits() {
        PlotCanvas canvas = new PlotCanvas();
        LayerRegistry view = canvas.getLayerRegistry();
        view.setSize(100, 100);
        view.setXRange(0, 10);
        view.setYRange(0, 10);
        BinPickHandler pick = new BinPickHandler(1);
        DragEventHandler keys = new DragEventHandler();
        int[] told = new int[2];
        pick.addListener((sender, data) -> told[0]++);
        keys.addListener((sender, data) -> told[1]++);
        canvas.addUserEventHandler(pick);
        canvas.addUserEventHandler(keys);

        // The pick handler was built for button 1, so this right press reaches no listener.
        canvas.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 30, 1, false, MouseEvent.BUTTON3));
        assertEquals(0, told[0]);
        canvas.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, 20, 30, 1, false, MouseEvent.BUTTON1));
        assertEquals(1, told[0]);
        assertEquals(2.0, pick.worldX, 1e-9);
        assertEquals(7.0, pick.worldY, 1e-9);
        assertEquals(20, pick.screenX);
        assertTrue(pick.removeMode);

        // The drag handler measures from the press at world 2,7, so dragging to 5,5 gives 3 and
        // -2.
        canvas.mouseDragged(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, 0, 50, 50, 0, false, MouseEvent.BUTTON1));
        assertEquals(1, told[1]);
        assertEquals(3.0, keys.deltaX, 1e-9);
        assertEquals(-2.0, keys.deltaY, 1e-9);
        // A key press is reported with the pointer's last world position, x 5.
        canvas.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r'));
        assertEquals(2, told[1]);
        assertEquals(KeyEvent.VK_R, keys.keyCode);
        assertEquals(5.0, keys.worldX, 1e-9);
        // Releasing the button clears the reported key code back to 0.
        canvas.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 50, 50, 1, false, MouseEvent.BUTTON1));
        assertEquals(0, keys.keyCode);
    }
}
