/*
 * Checks that AvoProject loads a curve file from its project path into a step and a smoothed
 * curve, and that opening a project that does not exist throws and leaves projectName null.
 */
package com.BrasaLin.AVO;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AvoProjectTest {

    @Test
    void aCurveIsHeldFlatBeyondItsValidEndsAndInterpolatedAcrossItsGaps(@TempDir Path dir) throws Exception {
        // header: sample count and step; then per sample the smoothed value and its validity (above 0.5 valid)
        Files.writeString(dir.resolve("curve.txt"),
            "6 2.5\n9 0\n1 1\n5 0\n7 0\n4 1\n8 0\n");
        AvoProject project = new AvoProject();
        project.projectPath = dir.toString() + File.separator;
        project.loadCurve("curve.txt", false);

        assertEquals(2.5, project.primaryStep);
        // Samples 1 and 4 are the only valid ones, with values 1 and 4. Sample 0 is held at 1 and
        // sample 5 at 4, while samples 2 and 3 fall on the line between them, giving 2 and 3.
        assertArrayEquals(new double[] { 1, 1, 2, 3, 4, 4 }, project.primarySmooth, 1e-9);
    }

    @Test
    void aFailedOpenLeavesTheProjectClosed() {
        AvoProject project = new AvoProject();
        String name = "missing-project-" + System.nanoTime();
        assertThrows(Exception.class, () -> project.open(name));
        assertNull(project.projectName);
    }
}
