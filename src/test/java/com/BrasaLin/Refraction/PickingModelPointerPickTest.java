/*
 * Tests pointer picking on a gather of four identical traces sampled every 4 ms, with peaks at
 * samples 30 and 34. A drag event at world x 2.3 and time 133 ms writes a pick time into the
 * trace's header float entry. While the pointer is not dragging nothing is picked. With peak
 * snapping the time moves to the nearest peak, and with no event type the pointer's own time is
 * kept.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.jupiter.api.Test;

class PickingModelPointerPickTest {

    @Test
    void aPointerPickTakesTheTraceUnderThePointerAndSnapsToTheNearestPeak() throws Exception {
        Ensemble ensemble = new Ensemble();
        for (int t = 0; t < 4; t++) {
            EnsembleTrace trace = ensemble.addTrace();
            float[] samples = new float[64];
            samples[30] = 1.0f;
            samples[34] = 0.5f;
            trace.data().insertArray(samples, samples.length);
            trace.data().setSampleInterval(4.0f);
        }
        int pick = ensemble.dictionary().addEntry("FB", "PICK", DataType.Float);
        DragEventHandler pointer = new DragEventHandler();
        // x of 2.3 falls on trace index 2, the trace whose header is read below.
        pointer.worldX = 2.3;
        pointer.worldY = 133.0;

        PickingModel picking = new PickingModel();
        assertFalse(picking.applyDragEvent(pointer, ensemble, ensemble, null, true, null, true));
        pointer.dragging = true;
        assertTrue(picking.applyDragEvent(pointer, ensemble, ensemble, null, true, null, true));
        // 133 ms lies between sample 33 (132 ms) and sample 34 (136 ms); the peak at sample 34 is
        // nearer than the one at sample 30 (120 ms), so 34 * 4 = 136 ms is stored.
        assertEquals(136.0f, ensemble.trace(2).header().getFloat(pick));

        picking.setPeakType(PeakType.NoEvent);
        assertTrue(picking.applyDragEvent(pointer, ensemble, ensemble, null, true, null, true));
        assertEquals(133.0f, ensemble.trace(2).header().getFloat(pick));
    }
}
