/*
 * Exercises PlotCanvas end to end: it renders a grid layer into an image and reuses the cached
 * image until a layer changes, and it turns wheel and mouse input into zoom and into world-unit
 * drag data for handlers. It also calls each layer's prepare and paint once per pass. The
 * renderer's rendering flag tells a fresh render from a cached one, and multiPass with invalidate
 * makes every pass run.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragLineHandler;

class PlotCanvasTest {

    /** A 2x2 grid on the canvas paints its cells in the color map's colors where they lie. */
    @Test
    void gridLayerPaintsItsCellsIntoTheImage() {
        PlotCanvas canvas = new PlotCanvas(new ColorMap(2));
        GridPaintable grid = new GridPaintable(2, 2);
        grid.setXAxis(0, 1);
        grid.setYAxis(0, 1);
        grid.setValue(0, 0, 0f);
        grid.setValue(1, 1, 10f);
        canvas.addPaintable(grid, 0);
        // Inverted mode makes y grow downwards, so grid row 0 is drawn at the top.
        canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Inverted);

        BufferedImage image = canvas.render(100, 100);
        ColorMap map = canvas.getColorMap();
        // The color map's limits are expected to follow the grid's values, 0 and 10, since only
        // those two samples were set.
        assertEquals(0.0, map.getLower());
        assertEquals(10.0, map.getUpper());
        // sample (0,0) is at the top left corner, (1,1) at the bottom right; (1,0) has no value
        assertEquals(map.getColor(0).getRGB(), image.getRGB(2, 2));
        assertEquals(map.getColor(10).getRGB(), image.getRGB(97, 97));
        assertEquals(Color.white.getRGB(), image.getRGB(97, 2));
        assertTrue(canvas.renderer.rendering);

        // nothing changed: the cached image is shown
        canvas.render(100, 100);
        assertFalse(canvas.renderer.rendering);
        // a changed layer is redrawn
        grid.setValue(1, 0, 10f);
        image = canvas.render(100, 100);
        assertTrue(canvas.renderer.rendering);
        assertEquals(map.getColor(10).getRGB(), image.getRGB(97, 2));
    }

    /** The wheel zooms about the pointer, unless zoom is off for that axis; handlers get the input in world units. */
    @Test
    void userInputZoomsTheViewAndReachesTheHandlers() {
        PlotCanvas canvas = new PlotCanvas();
        canvas.setSize(200, 100);
        LayerRegistry view = canvas.getLayerRegistry();
        view.setSize(200, 100);
        view.setXRange(0, 20);
        view.setYRange(0, 10);

        double x = view.toWorldX(50), y = view.toWorldY(25);
        // A wheel rotation of -1 at pixel 50,25 zooms in by 1.25 on both axes, and the world point
        // under the pointer stays under it.
        canvas.mouseWheelMoved(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 50, 25, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        assertEquals(1.25, view.getZoomX(), 1e-9);
        assertEquals(1.25, view.getZoomY(), 1e-9);
        assertEquals(x, view.toWorldX(50), 1e-9);
        assertEquals(y, view.toWorldY(25), 1e-9);

        canvas.setZoomEnabled(true, false);
        // With zoom off for y, zoomIn multiplies only the x zoom again, to 1.5625.
        canvas.zoomIn();
        assertEquals(1.25 * 1.25, view.getZoomX(), 1e-9);
        assertEquals(1.25, view.getZoomY(), 1e-9);

        // After the reset, 200 by 100 pixels over 0..20 by 0..10 give ten pixels per unit. The
        // press at 0,100 is world 0,0 and the drag to 30,60 is world 3,4, a 3-4-5 line.
        view.reset();
        DragLineHandler line = new DragLineHandler();
        canvas.addUserEventHandler(line);
        canvas.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 100, 1, false, MouseEvent.BUTTON1));
        canvas.mouseDragged(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, 0, 30, 60, 0, false, MouseEvent.BUTTON1));
        assertTrue(line.dragging);
        assertEquals(3.0, line.endWorldX, 1e-9);
        assertEquals(4.0, line.endWorldY, 1e-9);
        assertEquals(5.0, line.length, 1e-9);
    }

    /** Layers are prepared before each rendering, painted at pass 0, and at each further pass of their depth only in multi-pass mode. */
    @Test
    void multiPassPaintsEachDepth() {
        StringBuilder calls = new StringBuilder();
        Paintable layer = new Paintable() {
            public boolean isDirty(int s) { return false; }
            public int getDepth(int s) { return 2; }
            public void prepare(PaintContext c) { calls.append('p'); }
            public void paint(PaintContext c, int s) { calls.append(c.pass); }
            // Its extent is 0..1 on both axes, so the canvas has a world range to map.
            public void updateXYRange(Range_Double x, Range_Double y, int s) { x.expandRange(0); x.expandRange(1); y.expandRange(0); y.expandRange(1); }
        };
        PlotCanvas canvas = new PlotCanvas();
        canvas.addPaintable(layer, 7);
        canvas.render(50, 50);
        assertEquals("p0", calls.toString());
        // The layer is never dirty, so without invalidate the cached image would be reused and
        // paint not called. In multi-pass mode its depth of 2 adds passes 1 and 2 after prepare
        // and pass 0.
        canvas.renderer.multiPass = true;
        canvas.renderer.invalidate();
        canvas.render(50, 50);
        assertEquals("p0p012", calls.toString());
    }
}
