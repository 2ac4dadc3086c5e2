/*
 * Drives CurvePointEditor through PlotCanvas mouse events on a 100 by 100 view, where the inverted
 * 0..100 ranges make pixel and world coordinates equal, so points can be checked by the pixel they
 * were placed at. The editor's points and its dragging and modified flags change in the order of
 * the presses, drags and releases below.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

class CurvePointEditorTest {

    /**
     * Builds a press, drag or release at x, y with one click and no modifiers; button is the
     * MouseEvent button number.
     */
    MouseEvent mouse(PlotCanvas c, int id, int x, int y, int button) {
        return new MouseEvent(c, id, 0, 0, x, y, 1, false, button);
    }

    /** Presses add points or take the one under the pointer, drags move it, a right press removes it. */
    @Test
    void pointsAreAddedMovedAndRemoved() {
        PlotCanvas canvas = new PlotCanvas();
        LayerRegistry view = canvas.getLayerRegistry();
        view.setSize(100, 100);
        view.setXRange(0, 100);
        view.setYRange(0, 100);
        view.setRenderMode(LayerRegistry.RenderMode.Inverted);
        CurvePointEditor editor = new CurvePointEditor();
        canvas.addUserEventHandler(editor);

        canvas.mousePressed(mouse(canvas, MouseEvent.MOUSE_PRESSED, 10, 10, 1));
        assertTrue(editor.dragging);
        assertFalse(editor.modified);
        canvas.mouseReleased(mouse(canvas, MouseEvent.MOUSE_RELEASED, 10, 10, 1));
        canvas.mousePressed(mouse(canvas, MouseEvent.MOUSE_PRESSED, 50, 50, 1));
        canvas.mouseReleased(mouse(canvas, MouseEvent.MOUSE_RELEASED, 50, 50, 1));
        assertEquals(2, editor.getPointCount());
        assertTrue(editor.modified);

        // a press within reach takes the first point, which follows the drag
        canvas.mousePressed(mouse(canvas, MouseEvent.MOUSE_PRESSED, 13, 12, 1));
        // The press at 13,12 is about 3.6 pixels from the point at 10,10, so it takes that point,
        // and the drag to 30,20 moves it to world 30,20.
        canvas.mouseDragged(mouse(canvas, MouseEvent.MOUSE_DRAGGED, 30, 20, 1));
        canvas.mouseReleased(mouse(canvas, MouseEvent.MOUSE_RELEASED, 30, 20, 1));
        assertEquals(2, editor.getPointCount());
        assertEquals(30.0, editor.getX(0), 1e-9);
        assertEquals(20.0, editor.getY(0), 1e-9);

        // Button 3 near the point at 50,50 removes it and starts no drag.
        canvas.mousePressed(mouse(canvas, MouseEvent.MOUSE_PRESSED, 51, 49, 3));
        assertEquals(1, editor.getPointCount());
        assertFalse(editor.dragging);

        editor.enabled = false;
        canvas.mousePressed(mouse(canvas, MouseEvent.MOUSE_PRESSED, 80, 80, 1));
        assertEquals(1, editor.getPointCount());
    }
}
