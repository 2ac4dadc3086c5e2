/*
 * Smooths every trace that has data in an input ensemble, in place, and offers that same ensemble
 * as its single output. The kernel smoother does the convolution and has the smoothing filter
 * installed in it. Parameters live in the inherited parameter store. The editor panel is built
 * lazily by editorWidget and writes them through applyParameters when the slider moves or Enter is
 * pressed in a text field; work reads them back before filtering. Each trace is copied into a
 * reusable float buffer, convolved, and written back to its wrapper. A static array of refraction
 * contexts is shared by all instances through a static setter and getter.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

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
import com.BrasaLin.Math.Filter.KernelSmoother;
import com.BrasaLin.Math.Filter.SmoothingFilter;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class WindowedFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
	{

    // filters
    protected KernelSmoother filter = new KernelSmoother();
    /**
     * Installed into filter by the constructor; work sets its cutoff and window size from the
     * parameters on every call.
     */
    protected SmoothingFilter smoother = new SmoothingFilter();
    /**
     * Refers to the input ensemble itself, not a copy, so the caller's traces are the ones
     * changed; null until work first runs.
     */
    protected Ensemble result = null;
    /**
     * Reused across traces and across calls, and reallocated only when a trace's length differs
     * from the current buffer length.
     */
    protected float[] buffer = null;
    // widgets
    protected LinearLayoutWidget editorPanel;
    /**
     * These three widgets are created only inside editorWidget, so they stay null until the panel
     * has been built.
     */
    protected SliderWidget sliderWidget;
    protected JTextField countField;
    protected JTextField windowField;


    // ctor
    public WindowedFilterWorker()
    {
        // configure parent
        try
            {
            name = overallStrings[10];
            category = overallStrings[1];
            description = overallStrings[15];
            
            // install our smoother
            filter.setFilter(smoother);
            
            // Reached only if the string lookups and setFilter succeed; otherwise the exception is
            // logged and the constructor still returns normally.
            initialized = true;
            }

        catch (Exception exception)
            {
            ExceptionMonitor.add(exception);
            }
    }

    // unique name for the specific worker
    @Override
    public String uniqueID()
    {
        return overallStrings[5];
    }
    
    // parameter change?
    public void handleParameterWidgetChanged(Object sender)
    {
        try
            {
            // Slider moves are applied with notification, so the change is broadcast to listeners.
            applyParameters(true);
            }

        catch (Exception exception)
            {
            ExceptionMonitor.add(exception);
            }
    }

    // field change?
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
            {
            // Sources are compared by identity with the two fields that editorWidget registers
            // this worker on; either field applies the parameters with notification.
            if (e.getSource() == windowField) applyParameters(true);
            if (e.getSource() == countField) applyParameters(true);
            }

        catch (Exception exception)
            {
            ExceptionMonitor.add(exception);
            }
    }

    // from editor -> parameters
    protected void applyParameters(boolean notify)
    {
        // Returns without writing anything if the panel hasn't been built, because the fields and
        // slider read below would still be null.
        try
            {
            // verify gui 
            if (editorPanel == null) return;

            // gather parameters
            int window = Tools_Widget.extractInteger(windowField, 21, 11, 121);
            // 21, 11 and 121 go to Tools_Widget.extractInteger; 21 is the same window default that
            // work and editorWidget use.
            parameters.int_put(overallStrings[12], window);
            int count = Tools_Widget.extractInteger(countField, 4, 1, 20);
            try
                {
                parameters.int_put(overallStrings[7], count);
                // The slider's current value is stored as a double; the broadcast happens only
                // when notify is true, so getParametersFromWidget can sync silently.
                parameters.double_put(overallStrings[6], sliderWidget.getDoubleValue());

                // notify?
                if (notify) broadcast(this, overallStrings[0]);
                }

            catch (Exception exception)
                {
                // Rethrown unchanged to the outer catch, which logs it, so no exception leaves
                // this method.
                throw passThrough(exception);
                }
            }

        catch (Exception exception)
            {
            ExceptionMonitor.add(exception);
            }
    }

    // from editor -> parameters, without notification
    @Override
    public void getParametersFromWidget()
    {
        try
            {
            // verify gui 
            if (editorPanel == null) return;
            // Copies the editor's values into the parameters without broadcasting a change.
            applyParameters(false);
            }

        catch (Exception exception)
            {
            ExceptionMonitor.add(exception);
            }
    }

    // gui
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
            {
            // create the gui
            if (editorPanel == null)
                {
                // form items
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // slider bar
                double dv = parameters.double_get(overallStrings[11], 35.0);
                // The slider starts at the stored value, or 35.0 if none is stored, with 1.0 and
                // 100.0 as its limits, and is handed this worker as its first argument.
                sliderWidget = new SliderWidget(this, null, overallStrings[14], 0, dv, 1.0, 100.0);
                sliderWidget.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(sliderWidget, -1, null, true);
                editorPanel.addComponent(sliderWidget, 0);

                // build form
                GridLayoutWidget form = editorPanel.createGridLayoutWidget(3, 0);
                // The text fields are seeded from the stored values, with the same defaults of 21
                // and 4 that work uses.
                int window = parameters.int_get(overallStrings[12], 21);
                int count = parameters.int_get(overallStrings[8], 4);

                // use java components for interaction
                windowField = new JTextField(Integer.toString(window));
                countField = new JTextField(Integer.toString(count));

                // listen for changes
                windowField.addActionListener(this);
                // Registering this worker routes Enter presses in either field to actionPerformed.
                countField.addActionListener(this);

                // widget
                form.addSimple(0, new JLabel(overallStrings[9]), windowField);
                form.addSimple(1, new JLabel(overallStrings[4]), countField);

                // right side stretch factor
                editorPanel.addStretch(10);
                }

            // use the panel for editting
            return editorPanel;
            }

        catch (Exception exception)
            {
            ExceptionMonitor.add(exception);
            // Logged and then rethrown, so the caller still sees the failure.
            throw exception;
            }
    }
    // state change
    public void setSliderValue(double dv)
    {
        try
            {
            // Each setter writes straight into the parameters without touching the widgets, and
            // reloadEditorWidgetFromParams is empty, so an open editor keeps showing its old
            // values.
            parameters.double_put(overallStrings[11], dv);
            }

        catch (Exception exception)
            {
            ExceptionMonitor.add(exception);
            }
    }
    
    // state change
    public void setWindowSize(int size)
    {
        try
            {
            parameters.int_put(overallStrings[13], size);
            }

        catch (Exception exception)
            {
            ExceptionMonitor.add(exception);
            }
    }
    
    // state change
    public void setSampleCount(int count)
    {
        try
            {
            parameters.int_put(overallStrings[8], count);
            }

        catch (Exception exception)
            {
            ExceptionMonitor.add(exception);
            }
    }
    
    // widget change
    public void reloadEditorWidgetFromParams()
    {
    }
    

    // work
    protected void work(Ensemble input) throws Exception
    {
        // available?

        try
            {
            // unpack parameters
            result = input;
            // Defaults apply when a key is absent: window 21 for the kernel smoother, 4 for the
            // smoothing filter's window and 35.0 for its cutoff.
            int window = parameters.int_get(overallStrings[12], 21);
            int count = parameters.int_get(overallStrings[8], 4);
            double cutoff = parameters.double_get(overallStrings[11], 35.0);
            // The smoothing filter is configured once per call, before any trace is processed.
            smoother.setCutoff((float) cutoff);
            smoother.setWindowSize(count);
            filter.setWindowSize(window);

            // loop over the traces
            for (int i = 0; i < input.traceCount(); ++i)
                {
                // trace
                EnsembleTrace trace = input.trace(i);

                // data?
                if (trace.hasData())
                    {
                    // data
                    FloatArrayWrapper wrapper = trace.data();
                    try
                        {
                        // The first trace with data sizes the buffer; for example, a 1000-sample
                        // trace allocates 1000 floats.
                        if (buffer == null) buffer = new float[wrapper.length()];
                        }

                    catch (Exception exception)
                        {
                        throw passThrough(exception);
                        }

                    try
                        {
                        // A later trace of another length, say 1200 samples, replaces the buffer,
                        // while traces of equal length reuse it.
                        if (buffer.length != wrapper.length()) buffer = new float[wrapper.length()];
                        }

                    catch (Exception exception)
                        {
                        throw passThrough(exception);
                        }

                    // filter
                    wrapper.copyToArray(buffer);
                    // The kernel's cutoff is reset for each trace from that trace's sample
                    // interval, so traces with different intervals each get their own value.
                    filter.setCutoff((float) wrapper.getSampleInterval());
                    // Convolves the whole buffer, then writes it back into the trace's wrapper,
                    // changing the input ensemble.
                    filter.convolve(buffer, buffer.length);
                    wrapper.insertArray(buffer, buffer.length);
                    }
                }
            }

        // errored
        catch (Exception exception)
            {
            ExceptionMonitor.add(exception);
            // On failure the worker is marked invalid and keeps the message; traces already
            // filtered stay changed, and result still points at the input.
            valid = false;
            errorMessage = exception.getMessage();
            }
    }

    // outputs
    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int index) throws Exception
    {
        try
            {
            switch (index)
                {
                case 0:
                    // Only index 0 exists, and it counts as valid once work has set result.
                    return result != null;
                }

            return false;
            }

        catch (Exception exception)
            {
            throw passThrough(exception);
            }
    }

    public String outputName(int index) throws Exception
    {
        try
            {
            switch (index)
                {
                case 0:
                    return overallStrings[3];
                }

            // Any index other than 0 gets this fallback name.
            return overallStrings[2];
            }

        catch (Exception exception)
            {
            throw passThrough(exception);
            }
    }

    @Override
    public Ensemble output(int index) throws Exception
    {
        try
            {
            switch (index)
                {
                case 0:
                    return result;
                }

            // Any index other than 0 yields no ensemble.
            return null;
            }

        catch (Exception exception)
            {
            throw passThrough(exception);
            }
    }

    public static void setSharedSources(RefractionContext[] sources)
    {
        // Static, so the array is replaced for every instance at once.
        WindowedFilterWorker.sharedSources = sources;
    }

    public static RefractionContext[] getSharedSources()
    {
        return WindowedFilterWorker.sharedSources;
    }
    private static RefractionContext[] sharedSources;
    
    /**
     * Returns the exception unchanged, so throw passThrough(e) simply rethrows it.
     */
    private static Exception passThrough(Exception exception)
        {
        return exception;
        }

    private static final String[] overallStrings;
    
    // decode the string table
    static
        {
        // Sixteen entries, matching indexes 0 through 15 used by the members above.
        String[] table = new String[16];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\b';
        // Class initialization clears the shared sources before the string table is filled.
        setSharedSources(null);
        int position = -1;
        if (data.isEmpty()) { overallStrings = table; } else
        outer:
        while (true)
            {
            int key = 15;
            position++;
            String segment = data.substring(position, position + segmentLength);
            int mode = -1;
            while (true)
                {
                char[] chars = segment.toCharArray();
                for (int j = 0; j < chars.length; ++j)
                    {
                    int mask;
                    switch (j % 7)
                        {
                        case 0:
                            mask = 108;
                            break;
                        case 1:
                            mask = 11;
                            break;
                        case 2:
                            mask = 74;
                            break;
                        case 3:
                            mask = 25;
                            break;
                        case 4:
                            mask = 30;
                            break;
                        case 5:
                            mask = 49;
                            break;
                        default:
                            mask = 78;
                            break;
                        }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    }
                String decoded = new String(chars).intern();
                switch (mode)
                    {
                    case 0:
                        table[count++] = decoded;
                        if ((position += segmentLength) < dataLength)
                            {
                            segmentLength = data.charAt(position);
                            break;
                            }
                        overallStrings = table;
                        break outer;
                    default:
                        table[count++] = decoded;
                        if ((position += segmentLength) < dataLength)
                            {
                            segmentLength = data.charAt(position);
                            continue outer;
                            }
                        data = "";
                        dataLength = data.length();
                        segmentLength = '\u0010';
                        position = -1;
                        break;
                    }
                key = 103;
                position++;
                segment = data.substring(position, position + segmentLength);
                mode = 0;
                }
            }
        }
    
}
