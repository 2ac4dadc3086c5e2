/*
 * Tests a table of layers, each an offset window with a velocity. The rows must join end to start
 * in offset order before the whole table counts as valid, and a distance finds the row whose
 * window holds it. A second test writes layers through a project on a directory and reads them
 * back through a fresh project on the same directory.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class DelayTimeConfigTest
{
    @Test
    void layersMustFollowInOffsetOrderAndPickTheWindowOfTheDistance()
    {
        DelayTimeConfig config = new DelayTimeConfig();
        assertFalse(config.isValid());
        config.addLayer(0.0, 500.0, 1800.0);
        config.addLayer(500.0, 1500.0, 3000.0);
        assertTrue(config.isValid());
        // 800 lies in the second window, 500 to 1500, so row 1 comes back; 2000 is past the end of
        // every window and gives -1.
        assertEquals(1, config.findIndex(0.0, 0.0, 800.0));
        assertEquals(-1, config.findIndex(0.0, 0.0, 2000.0));

        // This row starts at 1200, inside the previous window that ends at 1500, so it breaks the
        // order and the table as a whole turns invalid with a message.
        config.addLayer(1200.0, 2500.0, 4500.0);
        assertFalse(config.isRowValid(2));
        assertFalse(config.isValid());
        assertFalse(config.validationMessage.isEmpty());
    }

    @Test
    void appliedLayersAreSavedWithTheProject() throws Exception
    {
        File dir = Files.createTempDirectory("delay").toFile();
        DelayTimeConfig edited = new DelayTimeConfig();
        edited.addLayer(0.0, 400.0, 1600.0);
        edited.addLayer(400.0, 900.0, 2500.0);
        new DelayProject(dir.getPath()).applyConfig(edited);

        // A new project on the same directory can only return these layers if applyConfig wrote
        // them to disk.
        DelayTimeConfig reloaded = new DelayProject(dir.getPath()).getDelayTimes();
        assertEquals(2, reloaded.getLayerCount());
        assertEquals(900.0, reloaded.getLayer(1).maxOffset);
        assertEquals(2500.0, reloaded.getLayer(1).velocity);
    }
}
