/*
 * Opens a volume project in a temp folder and builds a three by three inline and crossline
 * geometry in a VolumeData. It then checks the first range control of a LoopGuard: its starting
 * value, and how it takes the inline of a clicked bin.
 */
package com.BrasaLin.Windows.Volume.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Volume.Volume;
import com.BrasaLin.Volume.VolumeData;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoopGuardTest {

    @Test
    void aLineChoiceStaysInsideTheVolumesInlineOrCrosslineRange(@TempDir Path dir) throws Exception {
        Volume.getInstance().open("test", dir.toString() + File.separator);
        VolumeData volume = new VolumeData("none");
        // Inlines 10, 15 and 20 by crosslines 100, 120 and 140, with x = 25 per inline and y =
        // 12.5 per crossline.
        for (int inline = 10; inline <= 20; inline += 5)
            for (int crossline = 100; crossline <= 140; crossline += 20)
                volume.getGeometry().addPoint(inline, crossline, 25.0 * inline, 12.5 * crossline);
        volume.getGeometry().finalizeGeometry();

        LoopGuard guard = new LoopGuard(volume);
        assertEquals(2, guard.rangeControls.size());
        LoopGuard.RangeControl control = guard.rangeControls.get(0);
        // the control starts at the nearest inline of the volume
        assertEquals(10, control.getValue());

        // a clicked bin sets the inline of a control choosing inlines (the mode names are hidden strings here,
        // so the combo can't tell its crossline mode apart)
        control.setValues(15, 120);
        assertEquals(15, control.getValue());
    }
}
