/*
 * Checks that a station marker is painted at its station's position. The shot table holds one
 * station at (50, 50), and the marker for station 50 is painted red. The pixel there is read back
 * after the shot table has been cleared from the shared RefractionContext.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.JDBC.NearestValueDialogTest;

class StationMarkerPainterTest {

    /** Every marker is drawn, also while the painters' string table is set. */
    @Test
    void everyMarkerIsDrawnWhileTheStringTableIsSet() throws Throwable {
        // station 50 at (50, 50): the table's type is a hidden string too
        StationMarkerPainter markers = new StationMarkerPainter("");
        markers.addMarker(50, Color.red);
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        PaintContext context = SegmentPainterTest.contextOver(image);
        RefractionContext.getInstance().setShotTable(NearestValueDialogTest.point(50), "v");
        try {
            SegmentPainterTest.whileTheStringTableIsSet(() -> markers.paint(context, 0));
        } finally {
            // Cleared in finally, so a failed paint leaves no shot table in the shared context for
            // later tests.
            RefractionContext.getInstance().setShotTable(null, "");
        }
        assertEquals(Color.red.getRGB(), image.getRGB(context.layerRegistry.toPixelX(50), context.layerRegistry.toPixelY(50)));
    }
}
