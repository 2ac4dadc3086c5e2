/*
 * Renormalizes every trace of one ensemble in place, using settings kept in the shared parameters
 * store. The constructor seeds defaults, the lazily built editor lets the user change them, and
 * each widget event copies widget values back into parameters and broadcasts a change. work then
 * reads those parameters, copies each trace into a reusable buffer, hands it to the
 * ArrayRenormalization instance and writes it back. The same ensemble object is then exposed as
 * the single output.
 */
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * This worker applies gain control to data by renormalizing each trace
 * of a single input ensemble over a window of samples.
 *
 */
public class GainControlWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
	{
    /**
     * Shared by every call to work, so one instance processes all traces in turn.
     */
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    /**
     * Stays null until work has run; outputValid reports this null check.
     */
    protected Ensemble outputEnsemble = null;
    
    /**
     * Scratch copy of one trace, reused across traces and calls and reallocated only when a
     * trace's length differs from the buffer's.
     */
    protected float[] sampleBuffer = null; 
    
    //---------------------------------------------------------------------------------------
    // Widget components
    //---------------------------------------------------------------------------------------
        protected LinearLayoutWidget layout;
        protected SliderWidget windowSlider;
    protected SliderWidget gainSlider;
    protected JCheckBox enabledCheckBox;
        protected JCheckBox flagCheckBox;

    //---------------------------------------------------------------------------------------
    // Encoded string table, decoded once when the class is loaded
    //---------------------------------------------------------------------------------------
    private static final String[] STRINGS;

    /**
     * Runs once at class load and fills a 20-entry table of interned strings. Each chunk's
     * characters are XORed with the key combined with a mask chosen by the character's index mod
     * 7. The loop makes at most two passes, each with its own key and starting chunk length.
     */
    static
    {
        String[] table = new String[20];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\r';
        int position = -1;
        int key = 42;
        boolean secondPart = false;
        while (!packed.isEmpty())
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0: mask = 58; break;
                    case 1: mask = 32; break;
                    case 2: mask = 63; break;
                    case 3: mask = 57; break;
                    case 4: mask = 80; break;
                    case 5: mask = 83; break;
                    default: mask = 33; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) break;
            secondPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\r';
            position = -1;
            key = 121;
        }
        STRINGS = table;
    }


    //===================== GainControlWorker ===================
    public GainControlWorker()
    {
     try
            {
         category = STRINGS[18];
         name = STRINGS[0];
         description = STRINGS[19]; 
         configurable = true;
         
                // Seeding the defaults here means work finds values even if the editor is never
                // opened.
                C_put_defaults();
            }
            catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
        }
    }

    private void C_put_defaults() throws Exception
    {
                parameters.double_put(STRINGS[14],50.0);
                parameters.double_put(STRINGS[12],2.0);
                parameters.bool_put(STRINGS[7],false);
                parameters.bool_put(STRINGS[5],false);
    }

    @Override
    public String uniqueID()
    { return STRINGS[13]; }
    
    
    //===================== setWindow =============================
    /**
     * Utility specifically to set the window. Will not repropagate
     * @param window Windows less than 20 will be forced to 20.
     */
    public void setWindow(double window)
    {
        try
        {
            // Clamps small values up, so 12.5 is stored as 20.0 while 75.0 is kept; nothing is
            // broadcast.
            window = Math.max(20.0, window);
            parameters.double_put(STRINGS[14],window);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    //===================== hand... =============================
    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
            // Widget values must be in parameters before listeners are told of the change.
            this.getParametersFromWidget();
            this.broadcast(this, STRINGS[1]);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Fires for either check box, since both register this listener, and no source check
            // is made.
            this.getParametersFromWidget();
            this.broadcast(this, STRINGS[17]);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    //===================== has... =============================
    @Override
    public boolean hasEditorWidget() { return true; }
    
    //===================== editor... =============================
    @Override
    public JComponent editorWidget() throws Exception
    {
            try
            {
                // Built only on the first call; later calls return the same layout, so the widget
                // fields stay non-null from then on.
                if (layout == null) {
                    layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                        double value = parameters.double_get(STRINGS[15],50.0);
                        windowSlider = new SliderWidget(this, null, STRINGS[6],0,value,12.0,400.0);
                        windowSlider.setRangeLocked(false);
                    Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);

                        value = parameters.double_get(STRINGS[8],2.0);
                        gainSlider = new SliderWidget(this, null, STRINGS[12],0,value,1.0,50.0);
                        // The gain range is locked to 1 to 50, while the window slider's range may
                        // be changed by the user.
                        gainSlider.setRangeLocked(true);
                    Tools_FontChanger.changeSizeOfFont(gainSlider, -1, null, true);


                        enabledCheckBox = new JCheckBox(STRINGS[16]);
                        enabledCheckBox.addActionListener(this);
                        enabledCheckBox.setSelected(parameters.bool_get(STRINGS[11],false));

                        flagCheckBox = new JCheckBox(STRINGS[2]);
                        flagCheckBox.addActionListener(this);
                        flagCheckBox.setSelected(parameters.bool_get(STRINGS[9],false));

                        layout.addComponent(windowSlider, 0);
                        layout.addComponent(gainSlider, 0);
                        layout.addComponent(enabledCheckBox, 0);
                        layout.addComponent(flagCheckBox, 0);
                    layout.addStretch(10);
                }
            return layout;
            }
            catch (Exception ex)
            {
                // The failure is recorded and still rethrown, so the caller also sees it.
                ExceptionMonitor.add(ex);
                throw ex;
            }
    }
    
    //====================== getParametersFromWidget =========================
    @Override
    public void getParametersFromWidget()
    {
        try
        {
                // Before the editor exists the widget fields are null, so the call is skipped and
                // parameters keep their current values.
                if (layout == null) return;
                parameters.double_put(STRINGS[14],windowSlider.getDoubleValue());
                parameters.double_put(STRINGS[12],gainSlider.getDoubleValue());
                parameters.bool_put(STRINGS[7],enabledCheckBox.isSelected());
                parameters.bool_put(STRINGS[5],flagCheckBox.isSelected());
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    //======================== work =============================
    /**
     * Renormalizes each trace of the ensemble in place.
     */
    protected void work(Ensemble ensemble) throws Exception
    {
        // Read only once, so a reason set while traces are being processed is not seen by the
        // checks in the loop below.
        String abortReason = ModelManager.getAbortReason();
        try
        {
            // Assigned before any check, so outputValid is true even when the window check below
            // rejects the run.
            this.outputEnsemble = ensemble;
            
                // The 200.0 fallback only applies if the key is absent, because the constructor
                // already stores 50.0 under it.
                double windowMS = parameters.double_get(STRINGS[14],200.0);
                float gain = (float)parameters.double_get(STRINGS[12],2.0);
                boolean showFlags = parameters.bool_get(STRINGS[7],false);
                boolean beforeAfter = parameters.bool_get(STRINGS[5],false);
            
            // Turns the slider value into a fraction: the default 2.0 becomes 0.02, and the
            // slider's 50.0 maximum becomes 0.5.
            gain = 0.01f * gain;
            
            // Windows between -4 and 4 mark the worker invalid and leave every trace untouched.
            if (Math.abs(windowMS) < 4.0)
            {
                valid = false;
                errorMessage = STRINGS[4];
                return;
            }          
                        
            //---------------------------------------------------------------------------------------
            // Process each trace in turn
            //---------------------------------------------------------------------------------------
            for(int i=0; i<ensemble.traceCount(); i++)
            {
                EnsembleTrace trace = ensemble.trace(i);
                if (abortReason != null) break;
                
                // Traces without data are skipped and left as they are.
                if (!trace.hasData()) continue;
                FloatArrayWrapper data = trace.data();
                
                // A null buffer is allocated first so the length check after it never runs on
                // null.
                if (sampleBuffer == null)
                    sampleBuffer = new float[data.length()];
                if (sampleBuffer.length != data.length())
                    sampleBuffer = new float[data.length()];
                
                data.copyToArray(sampleBuffer);
                
                // Converts the window to a sample count by truncation: for example 50.0 divided by
                // an interval of 2.0 gives 25 samples, and 5.0 divided by 2.0 gives 2.
                int window = (int) (windowMS / data.getSampleInterval());
                // The flags check box is passed inverted, while the before and after setting is
                // passed as stored.
                renormalizer.applyPrePost(sampleBuffer, gain, window, !showFlags, beforeAfter);
                
                // Writes the whole processed buffer back over the trace's data, which makes the
                // change in place.
                data.insertArray(sampleBuffer, sampleBuffer.length);
                
                if (abortReason != null) break;  
                        }
        }
        catch (Exception ex)
        {
            // Errors are logged and turned into an invalid state with the exception's message,
            // rather than being thrown to the caller.
            ExceptionMonitor.add(ex);
            valid = false;
            errorMessage = ex.getMessage();
        }
    }
    
    //================ outputCount ==========================
    public int outputCount()
    { return 1; }
    
    //================ outputValid ==========================
    public boolean outputValid(int output) throws Exception
    {
        // Only output index 0 exists, matching outputCount.
        if (output != 0) return false;
            return outputEnsemble != null;
    }
    
    //======================== outputName ===========================
    public String outputName(int index) throws Exception
    {
        switch (index)
        {
            // Any index other than 0 gets a fallback name instead of an exception.
            case 0: return STRINGS[10];
        }
        return STRINGS[3];
    }
    
    //======================== output ==============================
    @Override
    public Ensemble output(int index) throws Exception
    {
        switch (index)
        {
            case 0:
                // Returns the input ensemble itself, not a copy, since work changed it in place.
                return outputEnsemble;
        }
        
        return null;
    }
    
    //======================== reloadEditorWidgetFromParams ===================
    public void reloadEditorWidgetFromParams()
    {
    }
    
}
