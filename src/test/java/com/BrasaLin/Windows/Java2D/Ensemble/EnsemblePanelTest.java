/*
 * Tests EnsemblePanel on one slot holding two traces with a single spike. Filling makes the
 * spike's positive lobe red. The axes are padded around the traces and the 0 to 10 time span, with
 * time running downwards. Pressing, dragging and releasing the mouse over the canvas narrows the
 * time range to the dragged span.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

class EnsemblePanelTest {

    /** An ensemble in a slot is drawn as wiggles over its trace positions and times; a drag picks the time range. */
    @Test
    void ensembleIsShownAsWigglesAndDragSelectsTimeRange() throws Exception {
        Ensemble ensemble = new Ensemble();
        for (int t = 0; t < 2; t++) {
            EnsembleTrace trace = ensemble.addTrace();
            // Eleven samples at a 1 unit interval span times 0 to 10, with a single spike of 1 at
            // time 5.
            float[] samples = new float[11];
            samples[5] = 1f;
            trace.data().insertArray(samples, samples.length);
            trace.data().setSampleInterval(1f);
        }
        EnsemblePanel panel = new EnsemblePanel(1);
        EnsemblePanel.EnsembleSlot slot = panel.slots.get(0);
        slot.ensembleView.drawFill = true;
        slot.ensembleView.fillColor = Color.red;
        panel.setSlotEnsemble(0, ensemble);
        panel.refreshAll();
        // Settles the view's ranges, so the pixel mapping used below is fixed.
        panel.updateRange();

        LayerRegistry view = slot.valueGauge;
        // Inverted mode has time growing downwards on screen.
        assertEquals(LayerRegistry.RenderMode.Inverted, view.getRenderMode());
        PlotCanvas canvas = slot.panel;
        // Renders a 100 by 200 pixel image of the slot.
        BufferedImage image = canvas.render(100, 200);
        // traces at x = 0 and 1 swing up to 1.2 spacings; x runs over -1.3..2.3 and time over -0.1..10.1, downwards
        assertEquals(-1.3, view.getXMin(), 1e-5);
        assertEquals(2.3, view.getXMax(), 1e-5);
        assertEquals(-0.1, view.toWorldY(0), 1e-5);
        int spikeRow = view.toPixelY(5.0);
        int firstTrace = view.toPixelX(0.0);
        // Ten pixels right of the first trace, at the spike's row, the filled positive swing is
        // red.
        assertEquals(Color.red.getRGB(), image.getRGB(firstTrace + 10, spikeRow));
        // At time 1 the trace is zero, so the same column shows the white background.
        assertEquals(Color.white.getRGB(), image.getRGB(firstTrace + 10, view.toPixelY(1.0)));

        panel.updateSlots();
        // The drag runs from time 2 to time 4 at x = 50.
        int y0 = view.toPixelY(2.0), y1 = view.toPixelY(4.0);
        canvas.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 50, y0, 1, false, MouseEvent.BUTTON1));
        canvas.mouseDragged(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, 0, 50, y1, 0, false, MouseEvent.BUTTON1));
        canvas.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 50, y1, 1, false, MouseEvent.BUTTON1));
        // The new time range matches the dragged span to within 0.2, narrower than before.
        assertEquals(2.0, view.getYMin(), 0.2);
        assertEquals(4.0, view.getYMax(), 0.2);
        assertTrue(view.getYMax() - view.getYMin() < 3);
    }
}
