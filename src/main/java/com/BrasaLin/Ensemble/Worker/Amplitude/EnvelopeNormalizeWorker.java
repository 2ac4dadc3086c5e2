package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This worker normalizes data using an envelope
 * 
 *
 */
public class EnvelopeNormalizeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
	{
    protected Ensemble outputEnsemble = null;
    
    protected float[] sourceBuffer = null;
    protected float[] smoothBuffer = null;
    
    
    //---------------------------------------------------------------------------------------
    // Widget components
    //---------------------------------------------------------------------------------------
        protected LinearLayoutWidget layout;
        protected SliderWidget windowSlider;
    protected JTextField orderField;

    //---------------------------------------------------------------------------------------
    // Encoded string table, decoded once when the class is loaded
    //---------------------------------------------------------------------------------------
    private static final String[] STRINGS;

    static
    {
        String[] table = new String[13];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 15;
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
                    case 0: mask = 46; break;
                    case 1: mask = 93; break;
                    case 2: mask = 100; break;
                    case 3: mask = 17; break;
                    case 4: mask = 35; break;
                    case 5: mask = 103; break;
                    default: mask = 123; break;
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
            chunkLength = '\u001c';
            position = -1;
            key = 72;
        }
        STRINGS = table;
    }


    //===================== EnvelopeNormalizeWorker ===================
    public EnvelopeNormalizeWorker()
    {
     try
            {
         category = STRINGS[9];
         name = STRINGS[12];
         description = STRINGS[10]; 
         configurable = true;
         
            }
            catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
        }
    }
    @Override
    public String uniqueID()
    { return STRINGS[11]; }
    
    //===================== hand... =============================
    public void handleParameterWidgetChanged(Object sender)
    {
    try { storeParameters(true); }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    
    //===================== actionPerfor... =========================
    @Override
    public void actionPerformed(ActionEvent e)
    {
            try
            {
                if (e.getSource() == orderField)
                    storeParameters(true);
            }
            catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    
    //=================== storeParameters =====================
    protected void storeParameters(boolean broadcast)
    {
        try
        {
                if (layout == null) return;
            int i = Tools_Widget.extractInteger(orderField, 2, 1, 20);
                try { parameters.int_put(STRINGS[7],i); } catch (Exception ex) { throw ex; }
            
            try { parameters.double_put(STRINGS[8],windowSlider.getDoubleValue()); } catch (Exception ex) { throw ex; }
            
    
            if (broadcast)
                this.broadcast(this, STRINGS[4]);
            
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    //====================== getParametersFromWidget =========================
    @Override
    public void getParametersFromWidget()
    {
        try
        {
                if (layout == null) return;
        storeParameters(false);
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
                if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        
                double w = parameters.double_get(STRINGS[8],50.0);
              windowSlider = new SliderWidget(this, null, STRINGS[3],0,w,1.0,500.0);
            windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
            layout.addComponent(windowSlider, 0);
        
              GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
        
                int o = parameters.int_get(STRINGS[7],2);
        
        orderField = new JTextField(Integer.toString(o));
        orderField.addActionListener(this);
                  grid.addSimple(1, new JLabel(STRINGS[5]), orderField);
         
                    layout.addStretch(10);
            }
            return layout;
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
                throw ex;
            }
    
    }
    
    
    //======================== work =============================
    /**
     * Scales each trace of the ensemble in place by its smoothed envelope.
     */
    protected void work(Ensemble ensemble) throws Exception
    {
        String abortReason = ModelManager.getAbortReason();
        try
        {
            this.outputEnsemble = ensemble;
            
                    int order = parameters.int_get(STRINGS[6],2);
                    double smoothMS = parameters.double_get(STRINGS[1],50.0);
                    
                    //---------------------------------------------------------------------------------------
            // Process each trace in turn
            //---------------------------------------------------------------------------------------
            for(int i=0; i<ensemble.traceCount(); i++)
            {
                EnsembleTrace trace = ensemble.trace(i);
                if (abortReason != null) break;
                
                if (!trace.hasData()) continue;
                FloatArrayWrapper data = trace.data();
                
                if (sourceBuffer == null) sourceBuffer = new float[data.length()];
                if (sourceBuffer.length != data.length()) sourceBuffer = new float[data.length()];

                if (smoothBuffer == null) smoothBuffer = new float[data.length()];
                if (smoothBuffer.length != data.length()) smoothBuffer = new float[data.length()];

                data.copyToArray(sourceBuffer);
                    
                    int smoothCount = (int) (smoothMS / data.getSampleInterval());
                    if (smoothCount < 2) smoothCount = 2;
                    
                    for(int j=0; j<2*smoothCount; j++)
                    {
                        smoothBuffer[j] = 0.0f;
                        if (abortReason != null) break;
                    }
        
                     for(int j=2*smoothCount; j<sourceBuffer.length; j++)
                    {
                                            smoothBuffer[j] = (float) Math.abs(sourceBuffer[j]);
                        if (abortReason != null) break;
                    }
    
                    double sum = 0;
                    double div = 1.0e-40;
                    for(int j=0; j<smoothCount; j++)
                    {
                    sum += smoothBuffer[j];
                    div += smoothBuffer[j];                   
                    if (abortReason != null) break;
                    }
    
                    
                    for(int j=smoothCount; j<sourceBuffer.length; j++)
                    {
                    sum -= smoothBuffer[j - smoothCount];
            
                    sum += smoothBuffer[j];
                    div += smoothBuffer[j];
                            
                            double value = sum / div;
            
                            value = Math.pow(value, order);
            
                            value = Math.max(value, 0.2);
            
                    sourceBuffer[j] *= (float) value;
                            
                            if (abortReason != null) break;
                        }
                    
                    
                    data.insertArray(sourceBuffer, sourceBuffer.length);
                    
                    if (abortReason != null) break;  
                        }
        }
        catch (Exception ex)
        {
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
        if (output != 0) return false;
            return outputEnsemble != null;
    }
    
    //======================== outputName ===========================
    public String outputName(int index) throws Exception
    {
        switch (index)
        {
            case 0: return STRINGS[2];
        }
        return STRINGS[0];
    }
    
    //======================== output ==============================
    @Override
    public Ensemble output(int index) throws Exception
    {
        switch (index)
        {
            case 0:
                return outputEnsemble;
        }
        
        return null;
    }
    
    //======================== reloadEditorWidgetFromParams ===================
    public void reloadEditorWidgetFromParams()
    {
    }
    
}
