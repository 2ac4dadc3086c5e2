package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionMonitor;

import javax.swing.JComponent;

/**
 * <p>A clip amplitude processor. Limits each trace's samples to plus or minus
 * a multiple of that trace's average absolute amplitude.</p>
 */
public class ClipAmplitudeWorker extends EnsembleWorker_Base
    implements IParameterWidgetListener
{

    /* Members */

    protected ArrayRenormalization
        renormalizer = new ArrayRenormalization();

    // Output

    protected Ensemble
        outputEnsemble = null;

    // Data

    protected float[]
        samples = null;

    // Interface

    protected LinearLayoutWidget
        editorLayout;

    protected SliderWidget
        slider;

    /* Constants */

    private static final String[] STRINGS;

    static {
        String[] strings = new String[9];
        java.util.Arrays.fill(strings, "");
        int count = decodeStrings("", '\u0006', 7, strings, 0);
        decodeStrings("", '\u0007', 113, strings, count);
        STRINGS = strings;
    }

    /**
     * Constructs the worker and sets its descriptive fields
     */
    public ClipAmplitudeWorker()
    {
        try {
            String[] strings = STRINGS;
            name = strings[7];
            description = strings[5];
            category = strings[4];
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
        return STRINGS[2];
    }

    /**
     * A child widget has changed, rebroadcast
     * @param object The widget
     */

    public void handleParameterWidgetChanged(final Object object)
    {
        try {
            getParametersFromWidget();
            /*
             *  Rebroadcast
             */

            broadcast(this, STRINGS[3]);

        } catch (Exception e){ ExceptionMonitor.add(e); }

    }

    /**
     * Set the clip multiple, never below 1
     * @param val The value
     */

    public void setThreshold(double val)
    {
        try {

            /*
             *  Clamp
             */

            val=Math.max(1d,val);

            /*
             *  Save
             */

            parameters.double_put(STRINGS[8],val);

        } catch (Exception e){ ExceptionMonitor.add(e); }

    }

    /**
     * Read the value from a parameter
     */

    public void getParametersFromWidget()
    { try {

        /*
         *  If the editor has not been built do nothing
         */

        if (editorLayout == null) return;

        /*
         *  Write to parameter tree
         */

        parameters.double_put(STRINGS[0], slider.getDoubleValue());

    } catch (Exception e){ ExceptionMonitor.add(e); }

    }

    /**
     * Do we have an editor pane
     * @return True if an editor is available
     */

    public boolean hasEditorWidget(){ return true; }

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

            if (editorLayout == null) {

                /*
                 *  Controls line
                 */

                editorLayout =new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

                /*
                 *  Clip multiple slider
                 */

                double clip = parameters.double_get(STRINGS[8], 3.0);
                slider = new SliderWidget(
                        this,null,
                        STRINGS[8],
                        0, clip,1.0,10.0
                );
                slider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(slider,-1,null,true);
                editorLayout.addComponent(slider, 0);

                /*
                 *  Add stretch
                 */

                editorLayout.addStretch(10);

            }

        } catch (Exception e){ ExceptionMonitor.add(e); throw e; }

        return editorLayout;
    }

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

            // Read the settings value
            double clip = parameters.double_get(STRINGS[8], 3.0);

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
                 * Calculate the sum amplitude
                 */

                double sum = 0;
                for (int t=0; t<samples.length; t++) { try
                {
                    sum += Math.abs(samples[t]);
                    if (abortReason!=null) break;
                } catch (Exception $) { throw wrapException($); } }

                /*
                 * Average
                 */

                double avg = sum / ( 0.01 + samples.length);

                /*
                 * The limits are the clip multiple times the average
                 */

                final double high = avg * clip;
                final double low = 0.0 - clip * avg;

                /*
                 * Clip all the values outside the low/high range
                 */

                for (int z=0; z<samples.length; z++) { try
                {

                    /*
                     *  Check to see if we should quit
                     */

                    if (abortReason!=null) break;

                    /*
                     * Prune
                     */

                    if (samples[z]>((float) high)) {
                        samples[z]=(float) high;
                    }
                    if (samples[z]<((float) low)) {
                        samples[z]=(float) low;
                    }

                } catch (Exception $) { throw wrapException($); } }

                /*
                 * Reinsert the array
                 */

                data.insertArray(samples,samples.length);

            } catch (Exception $) { throw wrapException($); } }

        } catch (Exception e){ ExceptionMonitor.add(e); valid =false;
            errorMessage =e.getMessage(); }

        try {
            if (RefractionMonitor.current() != null) {
                WorkGate.report("");
            }
        } catch (Exception $) {
            throw wrapException($);
        }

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
                case 0: { return STRINGS[1]; }
                default: { return STRINGS[6]; }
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
            case 0: return 71;
            case 1: return 111;
            case 2: return 67;
            case 3: return 35;
            case 4: return 38;
            case 5: return 92;
            default: return 101;
        }
    }

    private static Exception wrapException(Exception $)
    {
        return $;
    }
}
