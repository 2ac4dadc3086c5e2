package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class FrequencySpikeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
                           {
    protected boolean workerInitialized;
    protected FFT_1D_Wrapper fft=new FFT_1D_Wrapper(10);
    protected Ensemble ensemble=null;
    protected float[] traceData=null;

    protected LinearLayoutWidget editorLayout;



    public FrequencySpikeWorker()
        {
        super();
        try
            {
            name=strings[5];
            category=strings[6];
            description=strings[2];
            workerInitialized=true;
            }
        catch(Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    @Override
    public String uniqueID()
        {
        return strings[3];
        }


    protected void refresh()
        {
        }

    @Override
    public void actionPerformed(ActionEvent ev)
        {
        try
            {
            refresh();
            }
        catch(Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }


    public void handleParameterWidgetChanged(Object sender)
        {
        try
            {
            refresh();
            }
        catch(Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    @Override
    public void getParametersFromWidget()
        {
        try
            {
            if(editorLayout==null)
                return;
            refresh();
            }
        catch(Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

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
            if(editorLayout==null)
                {
                editorLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
                }


            return editorLayout;
            }
        catch(Exception e)
            {
            ExceptionMonitor.add(e);
            throw e;
            }
        }

    protected void work(Ensemble ensemble) throws Exception
        {
        RefractionContext[] rs=getRefractionStates();
        try
            {
            this.ensemble=ensemble;

            EnsembleHeaderDictionary dic=ensemble.dictionary();
            int spikeIndex=dic.addEntry(strings[1],strings[4], DataType.Double);

            for(int i=0;i<ensemble.traceCount();i++)
                {
                EnsembleTrace trace=ensemble.trace(i);
                if(rs==null)
                    {
                    if(trace.hasData())
                        {
                        FloatArrayWrapper data=trace.data();

                        if(traceData==null)
                            traceData=new float[data.length()];

                        if(traceData.length!=data.length())
                            traceData=new float[data.length()];

                        data.copyToArray(traceData);

                        float spikeValue=fft.computeFrequencySpike(traceData);

                        trace.header().putDouble(spikeIndex,spikeValue);
                        }

                    }
                else
                    return;
                }
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            valid=false;
            errorMessage=e.getMessage();
            }
        }

    public int outputCount()
        {
        return 1;
        }

    public boolean outputValid(int index) throws Exception
        {
        if(index==0)
            return ensemble!=null;
        return false;
        }

    public String outputName(int index) throws Exception
        {
        if(index==0)
            return strings[7];
        return strings[0];
        }

    @Override
    public Ensemble output(int index) throws Exception
        {
        if(index==0)
            return ensemble;
        return null;
        }

    public void reloadEditorWidgetFromParams()
        {
        }

    private static RefractionContext[] refractionStates;

    public static void setRefractionStates(RefractionContext[] rs)
        {
        refractionStates=rs;
        }
    public static RefractionContext[] getRefractionStates()
        {
        return refractionStates;
        }

    private static final String[] strings;

    // Decodes the packed string table in chunks, each chunk XOR-ed with a position key.
    static
        {
        String[] decoded=new String[8];
        java.util.Arrays.fill(decoded, "");
        int count=0;
        String packed="";
        int packedLength=""
                .length();
        char chunkLength='\u0005';
        int position=-1;
        setRefractionStates(null);
        if (packed.isEmpty()) { strings = decoded; } else
        outer:
        while(true)
            {
            int salt=1;
            position++;
            String chunk=packed.substring(position,position+chunkLength);
            int mode=-1;
            while(true)
                {
                char[] chars=chunk.toCharArray();
                int index=0;
                while(true)
                    {
                    if(chars.length<=index)
                        {
                        String value=new String(chars).intern();
                        switch(mode)
                            {
                            case 0:
                                decoded[count++]=value;
                                if((position+=chunkLength)<packedLength)
                                    {
                                    chunkLength=packed.charAt(position);
                                    break;
                                    }
                                strings=decoded;
                                break outer;
                            default:
                                decoded[count++]=value;
                                if((position+=chunkLength)<packedLength)
                                    {
                                    chunkLength=packed.charAt(position);
                                    continue outer;
                                    }
                                packed="";
                                packedLength=""
                                        .length();
                                chunkLength='\u0019';
                                position=-1;
                                break;
                            }
                        salt=18;
                        position++;
                        chunk=packed.substring(position,position+chunkLength);
                        mode=0;
                        break;
                        }
                    int key;
                    switch(index%7)
                        {
                        case 0:
                            key=102;
                            break;
                        case 1:
                            key=1;
                            break;
                        case 2:
                            key=103;
                            break;
                        case 3:
                            key=10;
                            break;
                        case 4:
                            key=70;
                            break;
                        case 5:
                            key=74;
                            break;
                        default:
                            key=14;
                            break;
                        }
                    chars[index]=(char)(chars[index]^(salt^key));
                    index++;
                    }
                }
            }
        }
    }
