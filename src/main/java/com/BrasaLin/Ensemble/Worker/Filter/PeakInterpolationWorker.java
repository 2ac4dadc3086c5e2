package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class PeakInterpolationWorker extends EnsembleWorker_Base implements IParameterWidgetListener
	{

    protected Ensemble result = null;

    // transform and work buffers
    protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(512);
    protected float[] spectrum = null;
    protected boolean[] peakFlags = null;
    // widgets
    protected LinearLayoutWidget editorPanel;


    // ctor
    public PeakInterpolationWorker()
    {
        // configure parent
        try
            {
            name = overallStrings[4];
            category = overallStrings[5];
            description = overallStrings[3];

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
        return overallStrings[1];
    }

    // parameter change?
    public void handleParameterWidgetChanged(Object sender)
    {
    }

    // nothing to gather
    @Override
    public void getParametersFromWidget()
    {
        try
            {
            // verify gui 
            if (editorPanel == null) return;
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
        return false;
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
                }

            // use the panel for editting
            return editorPanel;
            }

        catch (Exception exception)
            {
            ExceptionMonitor.add(exception);
            throw exception;
            }
    }
    
    public void reloadEditorWidgetFromParams()
    {
    }
    
    
    // work
    protected void work(Ensemble input) throws Exception
    {
        // available?

        try
            {
            result = input;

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
                        if (peakFlags == null) peakFlags = new boolean[wrapper.length()];
                        }

                    catch (Exception exception)
                        {
                        throw passThrough(exception);
                        }

                    try
                        {
                        if (peakFlags.length != wrapper.length())
                            {
                            peakFlags = new boolean[wrapper.length()];
                            }
                        }

                    catch (Exception exception)
                        {
                        throw passThrough(exception);
                        }

                    try
                        {
                        if (spectrum == null) spectrum = new float[wrapper.length()];
                        }

                    catch (Exception exception)
                        {
                        throw passThrough(exception);
                        }

                    try
                        {
                        if (spectrum.length != wrapper.length()) spectrum = new float[wrapper.length()];
                        }

                    catch (Exception exception)
                        {
                        throw passThrough(exception);
                        }

                    // copy trace
                    wrapper.copyToArray(spectrum);

                    // calc peaks
                    peakFlags[0] = true;
                    peakFlags[spectrum.length - 1] = true;
                    for (int j = 1; j < spectrum.length - 1; ++j)
                        {
                        spectrum[j] = Math.abs(spectrum[j]);
                        float value0 = spectrum[j - 1];
                        float value1 = spectrum[j];
                        float value2 = spectrum[j + 1];
                        peakFlags[j] = value1 > value0 && value1 > value2;
                        }

                    // replace
                    for (int j = 1; j < spectrum.length - 1; ++j)
                        {
                        // filled?
                        boolean filled = peakFlags[j];

                        // interpolate between the neighbouring peaks
                        if (!filled)
                            {
                            int j0 = j;
                            while (!peakFlags[j0]) --j0;
                            int j2 = j;
                            while (!peakFlags[j2]) ++j2;
                            float v0 = spectrum[j0];
                            float v2 = spectrum[j2];
                            spectrum[j] = v0 + (j - j0) * (v2 - v0) / (j2 - j0);
                            }
                        }

                    wrapper.insertArray(spectrum, spectrum.length);
                    }
                }
            }

        // errored
        catch (Exception exception)
            {
            ExceptionMonitor.add(exception);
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
                    return overallStrings[0];
                }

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

            return null;
            }

        catch (Exception exception)
            {
            throw passThrough(exception);
            }
    }
    
    private static Exception passThrough(Exception exception)
        {
        return exception;
        }

    private static final String[] overallStrings;
    
    // decode the string table
    static
        {
        String[] table = new String[6];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u0007';
        int position = -1;
        if (data.isEmpty()) { overallStrings = table; } else
        outer:
        while (true)
            {
            int key = 79;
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
                            mask = 18;
                            break;
                        case 1:
                            mask = 71;
                            break;
                        case 2:
                            mask = 46;
                            break;
                        case 3:
                            mask = 99;
                            break;
                        case 4:
                            mask = 30;
                            break;
                        case 5:
                            mask = 31;
                            break;
                        default:
                            mask = 48;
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
                        segmentLength = '\b';
                        position = -1;
                        break;
                    }
                key = 77;
                position++;
                segment = data.substring(position, position + segmentLength);
                mode = 0;
                }
            }
        }
    
}
