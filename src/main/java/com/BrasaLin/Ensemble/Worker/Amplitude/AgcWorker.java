/*
 * Applies automatic gain control to each trace of an ensemble and then exposes that ensemble as
 * its single output. Settings live in the inherited parameter map. A lazily built editor holds two
 * sliders and a radio group, and any change in it copies the values back into the parameters and
 * broadcasts a notice. work reads the parameters once per call. For each trace it copies the
 * samples into a reusable buffer, converts the window length into a sample count using the trace's
 * sample interval, runs ArrayRenormalization, and writes the result back.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import javax.swing.JComponent;

public class AgcWorker extends EnsembleWorker_Base implements IParameterWidgetListener, GenericObjectListener.Listener
{
    /**
     * One renormalizer instance is reused for every trace and every call to work.
     */
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();

    protected Ensemble currentEnsemble = null;

    /**
     * This buffer is shared across traces and calls, so calls on one instance must not overlap. It
     * is reallocated whenever a trace's length differs from the previous one.
     */
    protected float[] sampleBuffer = null;

    protected LinearLayoutWidget layout;
    protected SliderWidget windowSlider;
    protected SliderWidget levelSlider;
    protected RadioGroupWidget modeSelector;

    /**
     * Holds the display names, parameter keys, broadcast messages and error text, each looked up
     * by a fixed index, so reordering entries changes what every method reads.
     */
    private static final String[] strings;
    static {
        //
        // Decodes the string table from two encoded blocks.
        //
        String[] decoded = new String[20];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String block = "";
        int blockLength = block.length();
        int segmentLength = 16;
        int seed = 97;
        boolean lastBlock = false;
        int pos = -1;
        while (!block.isEmpty())
        {
            pos++;
            char[] chars = block.substring(pos, pos + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0:  mask = 101; break;
                    case 1:  mask = 19;  break;
                    case 2:  mask = 104; break;
                    case 3:  mask = 112; break;
                    case 4:  mask = 126; break;
                    case 5:  mask = 53;  break;
                    default: mask = 43;  break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < blockLength)
            {
                segmentLength = block.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            lastBlock = true;
            block = "";
            blockLength = block.length();
            segmentLength = 8;
            seed = 52;
            pos = -1;
        }
        strings = decoded;
    }

	public AgcWorker()
	{
		try 
		{
			name = strings[6];
			category = strings[13];
			description = strings[15];
			configurable = true;

			// Seeds two parameter entries with defaults of 400.0 and 0.0 before any editor exists.
			parameters.double_put(strings[19],400.0);
			parameters.double_put(strings[8],0.0);

			double windowLength = parameters.double_get(strings[17],200.0);
			float outputLevel = (float)parameters.double_get(strings[14],0.0);
		}  
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public String uniqueID()
	{
         return strings[5];		 
	}

	public void setWindowLength(double windowLength)
	{
		try
		{
			// Values below the floor are raised rather than rejected, so 5.0 is stored as 20.0,
			// while 20.0 and above are stored unchanged.
			if(windowLength<20.0) windowLength=20.0;
			parameters.double_put(strings[17],windowLength);
		}
        catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * The sliders call this because they were built with this worker as their listener. It syncs
	 * the parameters first so listeners that react to the broadcast read fresh values.
	 */
	public void handleParameterWidgetChanged(Object sender) 
	{
		try
		{
			getParametersFromWidget();
	    	broadcast(this, strings[18]);
		}
        catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public boolean hasEditorWidget() { return true; }

	/**
	 * The radio group's broadcaster calls this once editorWidget has registered the worker. It
	 * does the same sync as the slider callback but sends a different message.
	 */
	public void handleGenericObjectListener(Object broadcaster, Object arg)
	{
		try
		{
			getParametersFromWidget();
	    	broadcast(this, strings[12]);
		}
        catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public JComponent editorWidget() throws Exception 
	{
		String status = RunState.getStatus();
		try
		{
	        // The editor is built once and cached, so the widgets reflect the parameters only as
	        // they stood at the first call.
	        if(layout==null)
	        {
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		        
		        double windowLength = parameters.double_get(strings[17], 200.0);
		        // The window slider starts from the stored length (default 200) within 12 to 2000,
		        // and its range is left unlocked.
		        windowSlider = new SliderWidget(this, null, strings[7],0, windowLength, 12.0, 2000.0);
		        windowSlider.setRangeLocked(false);
		        Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
		        
		        double levelValue = parameters.double_get(strings[14],      0.0);
		        levelSlider = new SliderWidget(this, null, strings[16],0, levelValue, 0.0, 100.0);
		        levelSlider.setRangeLocked(false);
		        Tools_FontChanger.changeSizeOfFont(levelSlider, -1, null, true);		        
		        
		        modeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, strings[10],strings[1],strings[2]);
		        int selected = parameters.int_get(strings[4],0);
		        switch (selected)
		        {
		            case 0:
		                modeSelector.selectButton(0);
		                if (status == null)
		                    break;
		            default:
		                modeSelector.selectButton(1);
		                break;
		        }
	        	modeSelector.getBroadcaster().addListener(this);
	
	        	layout.addComponent(windowSlider, 0);
	        	layout.addComponent(levelSlider, 0);
	        	layout.addComponent(modeSelector, 0);
	
		        layout.addStretch(10);
	        }
	        return layout;
       	}
        catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}
	
	@Override
	public void getParametersFromWidget()
	{
		try
		{
	        // With no editor built there is nothing to read, so the stored parameters keep their
	        // previous values.
	        if(layout==null) return;
	        parameters.double_put(strings[14],    levelSlider.getDoubleValue());
	        parameters.double_put(strings[17],    windowSlider.getDoubleValue());
	        parameters.int_put   (strings[4],   modeSelector.getSelectedIndex());
	    }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

    protected void work(Ensemble ensemble) throws Exception
    {
		// The status is read once into a local, so a non-null status skips every trace while the
		// ensemble still becomes the output.
		String status = RunState.getStatus();
		try
		{
	    	// The ensemble is stored before validation, so even a rejected window leaves
	    	// outputValid(0) returning true.
	    	currentEnsemble = ensemble;
	    	
	        double windowLength = parameters.double_get(strings[17], 200.0);
	        float outputLevel = (float)parameters.double_get(strings[14],      0.0);

	        //
	        // A window length below 4 is rejected.
	        //
	        if(Math.abs(windowLength)<4.0)
	        {
	            // Only the absolute value is tested, so -3 is rejected while -10 passes this
	            // check.
	            errorMessage=strings[0];
	            valid=false;
	            return;
	        }

	        //
	        // Choose the AGC method from the stored mode.
	        //
	        int agcMode = parameters.int_get(strings[9],0);
	        // Only mode 1 selects Bottom; 0 and every other value give Center.
	        ArrayRenormalization.AgcMethod agcMethod=ArrayRenormalization.AgcMethod.Center;
	        if(agcMode==1)
	            agcMethod=ArrayRenormalization.AgcMethod.Bottom;
	
	        //
	        // Apply AGC to each trace.
	        //
	        for (int traceIndex=0; traceIndex<ensemble.traceCount() && status==null; traceIndex++)
	        {
	            EnsembleTrace trace = ensemble.trace(traceIndex);
	
	            if (trace.hasData() && status==null)
	            {
	                FloatArrayWrapper wrapper = trace.data();
	                    if(sampleBuffer==null)
	                        sampleBuffer = new float[wrapper.length()];
	                    if(sampleBuffer.length!=wrapper.length())
	                        sampleBuffer=new float[wrapper.length()];
	
	                    wrapper.copyToArray(sampleBuffer);
	                    // The cast truncates toward zero: a 200 window with an interval of 4 gives
	                    // 50 samples, and with an interval of 3 gives 66.67, which becomes 66.
	                    int samplesInWindow = (int)(windowLength / wrapper.getSampleInterval());
	                    renormalizer.applyAGC(sampleBuffer,outputLevel,samplesInWindow,agcMethod);
	                    // The processed samples replace the trace's data, so the same ensemble is
	                    // changed in place before being offered as the output.
	                    wrapper.insertArray(sampleBuffer, sampleBuffer.length);
	            }
	        }
		}
        catch (Exception ex) { ExceptionMonitor.add(ex); valid=false;errorMessage=ex.getMessage(); }
    }
    
	public int outputCount() { return 1; }

	//
	// True if the contained output is ready.
	//
	public boolean outputValid(int which) throws Exception
	{
        switch(which)
        {
        	// Channel 0 is the only one, matching outputCount.
        	case 0:  return currentEnsemble != null;

        	default: return false;
        }
    }

	public String outputName(int which) throws Exception
	{
	    switch(which)
	    {
	        case 0:  return strings[11];
			// Any index other than 0 gets the fallback name.
			default: return strings[3];
	    }
    }

	@Override
	public Ensemble output(int ch) throws Exception 
	{
		switch (ch) 
		{
			case 0:  return currentEnsemble;
			default: return null;
		}
    }

	//
	// Not used here.
	//
	public void reloadEditorWidgetFromParams()
	{
	}

}
