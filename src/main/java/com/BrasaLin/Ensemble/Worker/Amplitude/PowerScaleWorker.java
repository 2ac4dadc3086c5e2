/*
 * Raises each sample's magnitude to a configurable exponent while keeping its sign, applied to
 * every trace of an ensemble in place. The exponent is kept in the inherited parameter map, set
 * either through setExponent, which enforces a floor, or through a lazily built slider editor that
 * writes back and broadcasts on change. work reads the exponent once, copies each trace into a
 * reusable buffer, transforms it sample by sample and writes it back, then offers the ensemble as
 * the single output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class PowerScaleWorker extends EnsembleWorker_Base implements IParameterWidgetListener 
{
    protected Ensemble currentEnsemble = null;

    /**
     * This buffer is shared across traces and calls and is reallocated whenever a trace's length
     * differs from the current one.
     */
    protected float[] sampleBuffer = null;

    protected LinearLayoutWidget layout;
    protected SliderWidget exponentSlider;

    private static final String[] strings;
    static {
        //
        // Decodes the string table from two encoded blocks.
        //
        String[] decoded = new String[9];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String block = "";
        int blockLength = block.length();
        int segmentLength = 5;
        int seed = 102;
        boolean lastBlock = false;
        int pos = -1;
        while (!block.isEmpty()) {
            pos++;
            char[] chars = block.substring(pos, pos + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:  mask = 91;  break;
                    case 1:  mask = 55;  break;
                    case 2:  mask = 36;  break;
                    case 3:  mask = 62;  break;
                    case 4:  mask = 75;  break;
                    case 5:  mask = 105; break;
                    default: mask = 104; break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < blockLength) {
                segmentLength = block.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            lastBlock = true;
            block = "";
            blockLength = block.length();
            segmentLength = 8;
            seed = 118;
            pos = -1;
        }
        strings = decoded;
    }

    public PowerScaleWorker() {
        try {
            name = strings[2];
            category = strings[4];
            description = strings[1];
            configurable = true;
        }  catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public String uniqueID() {
         return strings[3];		 
    }

    public void setExponent(double ghost)
    {
        try
        {
            // This keeps the exponent at 0.1 or above, so 0.05 or -2 become 0.1.
            if(ghost<0.1) 
                ghost=0.1;

            parameters.double_put(strings[0],ghost);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * The slider calls this because it was constructed with this worker as its listener.
     * Parameters are synced before the broadcast so listeners see the new exponent.
     */
    public void handleParameterWidgetChanged(Object sender) {
        try {
            getParametersFromWidget();
            broadcast(this, strings[7]);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public boolean hasEditorWidget() { return true; }

    @Override
    public JComponent editorWidget() throws Exception  {
        try {
            // The editor is built once and cached, so later calls return the same widgets without
            // rereading the parameters.
            if(layout==null)
            {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                
                double exponent = parameters.double_get(strings[8], 1.0);
                // The slider's range of 0.1 to 10 is locked, with its lower end matching the floor
                // in setExponent.
                exponentSlider = new SliderWidget(this,null, strings[0],0, exponent, 0.1, 10.0);
                exponentSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(exponentSlider, -1, null, true);

                layout.addComponent(exponentSlider,0);

                layout.addStretch(10);
            }
            return layout;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    }

    @Override
    public void getParametersFromWidget()
    {
        try {
            // With no editor there is nothing to copy, so the stored exponent stays as it was.
            if(layout==null) return;
            parameters.double_put(strings[0],    exponentSlider.getDoubleValue());
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected void work(Ensemble ensemble) throws Exception {
        // The status is read once into a local, so a non-null status skips all traces while the
        // ensemble still becomes the output.
        String status = RunState.getStatus();
        try {
            currentEnsemble = ensemble;
            
            // The default of 1.0 makes exp(ln s) return each sample unchanged apart from float
            // rounding.
            double exponent = parameters.double_get(strings[0], 1.0);

            for (int traceIndex=0; traceIndex<ensemble.traceCount() && status==null; traceIndex++) {
                EnsembleTrace trace = ensemble.trace(traceIndex);

                if (trace.hasData() && status==null) {
                    FloatArrayWrapper wrapper = trace.data();
                        if(sampleBuffer==null)
                            sampleBuffer = new float[wrapper.length()];
                        if(sampleBuffer.length!=wrapper.length())
                            sampleBuffer=new float[wrapper.length()];

                        wrapper.copyToArray(sampleBuffer);

                        for (int sampleIndex=0; sampleIndex<sampleBuffer.length && status==null; sampleIndex++)
                        {
                            float sample = sampleBuffer[sampleIndex];
                            // exp(p*ln s) equals s to the power p, so with p = 2 a sample of 3
                            // becomes 9, and with p = 0.5 a sample of 4 becomes 2.
                            if(sample>0.0f)
                                sample = (float)Math.exp(exponent*Math.log(sample));
                            // Because exp is positive, the first branch never yields a negative
                            // value, so this branch handles only samples that started negative:
                            // with p = 2, -3 becomes -9. Zero matches neither test and stays 0.
                            if(sample<0.0f)
                                sample = -(float)Math.exp(exponent*Math.log(-sample));
     
                            sampleBuffer[sampleIndex] = sample;
                        }
                        
                        // The transformed buffer replaces the trace's samples, changing the
                        // ensemble in place.
                        wrapper.insertArray(sampleBuffer, sampleBuffer.length);
                }
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); valid=false;errorMessage=ex.getMessage(); }
    }

    public int outputCount() { return 1; }

    public boolean outputValid(int which) throws Exception {
        switch(which) {
            // currentEnsemble is set at the start of work, so this is true after any call to work
            // with a non-null ensemble, even one whose processing failed.
            case 0:  return currentEnsemble != null;
            default: return false;
        }
    }


    public String outputName(int which) throws Exception {
        switch(which) {
            case 0:  return strings[6];
            // Any index other than 0 gets the fallback name.
            default: return strings[5];
        }
    }


    @Override
    public Ensemble output(int ch) throws Exception {
        switch (ch) {
            case 0:  return currentEnsemble;
            default: return null;
        }
    }


    public void reloadEditorWidgetFromParams()
    {
    }
}
