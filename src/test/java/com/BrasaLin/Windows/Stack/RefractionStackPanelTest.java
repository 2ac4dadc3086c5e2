/*
 * Builds a gather with one spike per trace on the hyperbola t = sqrt(t0² + (x/v)²), with t0 = 400
 * ms and v = 1500 m/s. It runs the refraction stack panel's velocity analysis on it with settings
 * from its text fields. It then checks that the strongest value in time column 50 sits in the 1500
 * m/s row.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.jupiter.api.Test;

class RefractionStackPanelTest {

    @Test
    void theVelocityStackOfAGatherPeaksAtItsMoveoutVelocity() throws Exception {
        // a CMP gather with one reflection at 400 ms zero-offset time and 1500 m/s moveout velocity
        Ensemble gather = new Ensemble();
        int offset = gather.dictionary().addEntry(Tools_Ensemble.GEOMETRY_TABLE, "Offset", DataType.Double);
        for (int k = 0; k < 12; k++) {
            EnsembleTrace trace = gather.addTrace();
            double x = 100.0 + 100.0 * k;
            float[] samples = new float[300];
            // 1000 * x / 1500 is x/v in ms, and dividing by the 4 ms interval gives the sample:
            // for x = 100, sqrt(400² + 66.7²) ≈ 405.5 ms, which is sample 101.
            samples[(int) Math.round(Math.sqrt(400.0 * 400.0 + Math.pow(1000.0 * x / 1500.0, 2)) / 4.0)] = 1f;
            trace.data().insertArray(samples, samples.length);
            trace.data().setSampleInterval(4f);
            trace.header().putDouble(offset, x);
        }

        RefractionStackPanel panel = new RefractionStackPanel();
        panel.minTimeField.setText("0");
        panel.maxTimeField.setText("1000");
        panel.minOffsetField.setText("10");
        panel.maxOffsetField.setText("5000");
        panel.minVelocityField.setText("1000");
        panel.maxVelocityField.setText("2000");
        panel.velocitySpacingField.setText("10");
        panel.timeIntervalField.setText("8");
        panel.inputEnsemble = gather;
        panel.runSequence(false);

        float[][] spectrum = panel.stackViewer.getStackParameters().getPanel();
        // 101 rows are velocities 1000 to 2000 in steps of 10; column 50 at the 8 ms interval is
        // 400 ms, the zero-offset time.
        assertEquals(101, spectrum.length);
        int best = 0;
        for (int v = 0; v < spectrum.length; v++)
            if (spectrum[v][50] > spectrum[best][50]) best = v;
        assertEquals(1500.0, 1000.0 + 10.0 * best);
    }
}
