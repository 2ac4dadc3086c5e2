package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

/**
 * <p>A signed square root amplitude processor. Each sample is mapped to
 * sign(amplitude) * sqrt(|amplitude|).</p>
 */
public class SqrtAmplitudeWorker extends EnsembleWorker_Base
    implements IParameterWidgetListener
{

    /* Members */

    // Output

    protected Ensemble
        outputEnsemble = null;

    // Data

    protected float[]
        samples = null;

    // Interface

    protected LinearLayoutWidget
        editorLayout;

    /* Constants */

    private static final String[] STRINGS;

    static {
        String[] strings = new String[7];
        java.util.Arrays.fill(strings, "");
        int count = decodeStrings("", '\u0005', 64, strings, 0);
        decodeStrings("", '\u0007', 86, strings, count);
        STRINGS = strings;
    }

    /**
     * Constructs the worker and sets its descriptive fields
     */
    public SqrtAmplitudeWorker()
    {
        try {
            String[] strings = STRINGS;
            name = strings[4];
            description = strings[1];
            category = strings[6];
            enabled = true;
        } catch (Exception e){ ExceptionMonitor.add(e); }

    }

    /**
     * This is the unique type-id of this worker.
     *
     * @return the unique id of this worker type
     */

    public String uniqueID()
    {
        return STRINGS[3];
    }

    /**
     * A child widget has changed, rebroadcast
     * @param object The widget
     */

    public void handleParameterWidgetChanged(final Object object)
    {
        try {

            /*
             *  Rebroadcast
             */

            broadcast(this, STRINGS[2]);

        } catch (Exception e){ ExceptionMonitor.add(e); }

    }

    /**
     * Do we have an editor pane
     * @return True if an editor is available
     */

    public boolean hasEditorWidget(){ return false; }

    /* Editor */

    /**
     * Get the editor widget
     * @return The editor widget
     */

    public JComponent editorWidget() throws Exception
    {
        try {

            /*
             * If it's not already created
             */

            if (editorLayout == null) { try
            {

                // Controls line
                editorLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

            } catch (Exception $) { throw wrapException($); } }

        } catch (Exception e){ ExceptionMonitor.add(e); throw e; }

        return editorLayout;
    }

    /**
     * All parameters to the editor are handled via getter/setters individually
     * as sliders are moved
     */

    public void getParametersFromWidget() { }

    /* Work */

    /**
     * Do the work
     * @param ensemble The input ensemble
     */

    protected void work(final Ensemble ensemble) throws Exception {
        final String abortReason = WorkGate.blockReason();
        try {

            // Prepare output
            outputEnsemble=ensemble;

            // Process each trace
            for (int index=0; index<ensemble.traceCount(); index++) { try
            {

                final EnsembleTrace trace=ensemble.trace(index);

                /*
                 *  Skip if we need to quit
                 */

                if (abortReason!=null) break;

                /*
                 *  Only non-blank traces are valid
                 */

                if (!trace.hasData()) continue;

                /*
                 *  Allocate array if we need to
                 */

                /*
                 *  Access data
                 */

                final FloatArrayWrapper data=trace.data();
                if (samples==null) { try
                {

                    samples=new float[data.length()];

                } catch (Exception $) { throw wrapException($); } }

                /*
                 *  If the size has changed because the data has changed
                 */

                if (samples.length!=data.length()) { try
                {

                    samples=new float[data.length()];

                } catch (Exception $) { throw wrapException($); } }

                /*
                 * Copy data from the data
                 */

                data.copyToArray(samples);

                /*
                 * For each sample
                 */

                for (int z=0; z<samples.length; z++) { try
                {

                    /*
                     *  Check to see if we should quit
                     */

                    if (abortReason!=null) break;

                    /*
                     *  Real sqrt / imaginary
                     */

                    final float rectify=0f;
                    if (samples[z]>rectify) {
                        samples[z]=(float) Math.sqrt(samples[z]);
                    }

                    // Negative samples have no real root, so take the root of the magnitude and keep the sign
                    if (samples[z]<rectify) {

                        /*
                         * Find the inverse
                         */

                        final float inverse=rectify-samples[z];

                        /*
                         * Square root the inverse
                         */

                        final float inverseSqrt=(float) Math.sqrt(inverse);

                        /*
                         * Now create a new rectified value that is the inverse of this and assign it to the original
                         */

                        samples[z]=rectify-inverseSqrt;

                    }

                } catch (Exception $) { throw wrapException($); } }

                /*
                 * Reinsert the array
                 */

                data.insertArray(samples,samples.length);

            } catch (Exception $) { throw wrapException($); } }

        } catch (Exception e){ ExceptionMonitor.add(e); valid =false;
            errorMessage =e.getMessage(); }

    }

    /**
     * Report the number of outputs this worker contains
     * @return The number of outputs - always 1 for filter workers
     */

    public int outputCount() { return 1; }

    /**
     * Is the output valid?
     * @param outputIndex The index of the output to test
     * @return True if the output is valid
     */

    public boolean outputValid(final int outputIndex) throws Exception { try {
        try
        {
            switch(outputIndex) {
                case 0: { return outputEnsemble != null; }
                default: { return false; }

            }
        }catch(Exception $) {
            throw wrapException($);
        }
    } catch (Exception $) { try { throw wrapException($); } catch (Exception $1) { throw wrapException($1);
    }
}
    }
    /**
     * Get the name of an output
     * @param outputIndex The index of the output to get the name of
     * @return The name of the output with that index
     */

    public String outputName(final int outputIndex) throws Exception { try {
        try
        {
            switch (outputIndex) {
                case 0: { return STRINGS[5]; }
                default: { return STRINGS[0]; }
            }
        }catch(Exception $) {
            throw wrapException($);
        }
    } catch (Exception $) { throw wrapException($);
    }
}

    /**
     * Get the output with a particular index. A null entry in the list means
     * this particular ensemble was not generated.
     * @param outputIndex The index of the output to get
     * @return The output ensembles - only 1 per filter
     */

    @ Override

    public Ensemble output(final int outputIndex) throws Exception
    { try {
        try
        {
            switch (outputIndex) {
                case 0: { return outputEnsemble; }
                default: { return null; }
            }
        }catch(Exception $) {
            throw wrapException($);
        }
    } catch (Exception $) { throw wrapException($);
    }
}

    /**
     * Reload the parameters from the editor pane
     */
    public void reloadEditorWidgetFromParams() { }

    /**
     * Unpacks length-prefixed entries of a packed text into the target array.
     * The first entry's length is given, every following entry is preceded by
     * a character holding its length.
     * @return The next free index of the target array
     */
    private static int decodeStrings(String packed, char firstLength, int key, String[] target, int index) {
        int length = firstLength;
        int position = 0;
        if (packed.isEmpty()) return index;
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (key ^ mask(k % 7)));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return index;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    private static int mask(int slot) {
        switch (slot) {
            case 0: return 125;
            case 1: return 93;
            case 2: return 41;
            case 3: return 13;
            case 4: return 118;
            case 5: return 86;
            default: return 80;
        }
    }

    private static Exception wrapException(Exception $)
    {
        return $;
    }
}
