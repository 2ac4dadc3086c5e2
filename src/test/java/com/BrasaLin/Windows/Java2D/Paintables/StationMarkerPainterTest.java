package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;

class StationMarkerPainterTest {

    /** Every marker is drawn, also while the painters' string table is set. */
    @Test
    void everyMarkerIsDrawnWhileTheStringTableIsSet() throws Exception {
        // station 50 at (50, 50): the table's type and column names are hidden strings, one column serves them all
        Table_Memory stations = new Table_Memory() {
            @Override
            public synchronized int column_indexOfColumn(String columnName) throws Exception {
                return column_count() > 0 ? 0 : -1;
            }
        };
        stations.column_append("v", DataType.Double);
        stations.putDouble(stations.row_increment(), 0, 50);
        StationMarkerPainter markers = new StationMarkerPainter("");
        markers.addMarker(50, Color.red);
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        PaintContext context = new PaintContext();
        context.graphics = image.createGraphics();
        context.layerRegistry = new LayerRegistry();
        context.layerRegistry.setSize(100, 100);
        context.layerRegistry.setXRange(0, 100);
        context.layerRegistry.setYRange(0, 100);
        RefractionContext.getInstance().setShotTable(stations, "v");
        LookupStrings.setStrings(new String[0]);
        try {
            markers.paint(context, 0);
        } finally {
            LookupStrings.setStrings(null);
            RefractionContext.getInstance().setShotTable(null, "");
        }
        assertEquals(Color.red.getRGB(), image.getRGB(context.layerRegistry.toPixelX(50), context.layerRegistry.toPixelY(50)));
    }
}
