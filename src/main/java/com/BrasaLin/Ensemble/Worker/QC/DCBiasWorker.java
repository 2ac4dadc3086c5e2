/*
 * Defines a pipeline worker that runs a DC bias step over an ensemble and passes the same ensemble
 * out as its single output. It rejects thresholds whose magnitude is below 4. A lazily built Swing
 * panel, with a checkbox and a threshold field, writes its values into the inherited parameter
 * tree, and each user edit triggers a broadcast. Later, work reads the threshold and the enabled
 * flag from that tree. Display texts and parameter keys come from a static string table that is
 * filled once at class load.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The worker is its own listener for both the checkbox and the text field, so every editor event
 * ends up in updateParameters.
 */
public class DCBiasWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
                           {
    protected boolean workerInitialized;
    protected ArrayRenormalization renormalizer=new ArrayRenormalization();
    protected Ensemble ensemble=null;
    protected float[] traceData=null;


    protected LinearLayoutWidget editorLayout;

    protected JCheckBox enabledCheckBox;
    protected JTextField thresholdField;

    protected Tools_Ensemble ensembleTools=new Tools_Ensemble();

    /**
     * Exceptions while reading the string table are logged, not thrown, so workerInitialized stays
     * false if any of these assignments fails.
     */
    public DCBiasWorker()
        {
        super();
        try
            {
            name=strings[1];
            category=strings[7];
            description=strings[10];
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
        return strings[0];
        }


    /**
     * Copies the widget state into the parameter tree. User edits pass notify as true and so
     * broadcast a change, while a framework pull passes false and stays silent.
     */
    protected void updateParameters(boolean notify)
        {
        try
            {
            // Until editorWidget has run, the checkbox and field are null, so returning here
            // avoids a NullPointerException.
            if(editorLayout==null)
                return;

            ParameterTree tree=parameters;
            tree.double_put(strings[6],Tools_Widget.extractDouble(thresholdField,150.0,50.0, 1000000000.0));
            parameters.bool_put(strings[5], enabledCheckBox.isSelected());

            if(notify)
                broadcast(this,strings[2]);
            }
        catch(Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    @Override
    public void actionPerformed(ActionEvent ev)
        {
        try
            {
            updateParameters(true);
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
            updateParameters(true);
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
            // Passes false so that pulling values does not fire a broadcast back to the listeners.
            updateParameters(false);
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
            // The panel is built only on the first call and the same instance is returned
            // afterwards, so each component and its listeners are attached once.
            if(editorLayout==null)
                {
                editorLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

                // The initial widget state comes from the stored parameters, falling back to
                // enabled and a threshold of 150.0 when no value is present.
                boolean enabled=parameters.bool_get(strings[4], true);

                enabledCheckBox=new JCheckBox(strings[3]);
                enabledCheckBox.setSelected(enabled);
                enabledCheckBox.addActionListener(this);
                editorLayout.addComponent(enabledCheckBox,0);

                double defaultThreshold=parameters.double_get(strings[9], 150.0);
                thresholdField=editorLayout.createSubTextField(strings[13],Double.toString(defaultThreshold),this);
                // The field gets this as a widget listener through createSubTextField and also as
                // an action listener, so pressing Enter reruns updateParameters as well.
                thresholdField.addActionListener(this);

                editorLayout.addStretch(10);
                }


            return editorLayout;
            }
        catch(Exception e)
            {
            ExceptionMonitor.add(e);
            throw e;
            }
        }

    /**
     * The incoming ensemble is stored first, so it becomes the output even when validation fails
     * or the bias step throws.
     */
    protected void work(Ensemble ensemble) throws Exception
        {
        FrequencySpikeWorker.getRefractionStates();
        try
            {
            this.ensemble=ensemble;

            // Both values fall back to 150.0 and enabled when the tree lacks them, so work runs
            // with defaults even if the editor was never opened.
            double threshold=parameters.double_get(strings[6], 150.0);
            boolean enabled=parameters.bool_get(strings[5], true);

            // The magnitude check lets negative thresholds through: -10.0 gives 10.0 and proceeds,
            // while 3.5 or -3.5 marks the worker invalid with an error text and returns before
            // computeDCBias.
            if(Math.abs(threshold)<4.0)
                {
                valid=false;
                errorMessage=strings[12];
                return;
                }
            else
                ensembleTools.computeDCBias(ensemble,enabled,threshold);
            }
        catch (Exception e)
            {
            // Failures are logged and turned into an invalid state carrying the exception message
            // instead of propagating to the caller.
            ExceptionMonitor.add(e);
            valid=false;
            errorMessage=e.getMessage();
            }
        // This runs after the try block, whether the step succeeded or threw, but not after the
        // early return on a small threshold. When flags exist, it replaces FrequencySpikeWorker's
        // shared static state with a new two-element array whose slots are null.
        if(RefractionContext.getFlags()!=null)
            FrequencySpikeWorker.setRefractionStates(new RefractionContext[2]);
        }

    public int outputCount()
        {
        return 1;
        }

    /**
     * Only index 0 exists; it reports valid once work has stored an ensemble, and every other
     * index is invalid.
     */
    public boolean outputValid(int index) throws Exception
        {
        if(index==0)
            return ensemble!=null;
        return false;
        }

    /**
     * Index 0 gets its own label, and any other index falls back to a separate entry of the string
     * table.
     */
    public String outputName(int index) throws Exception
        {
        if(index==0)
            return strings[8];
        return strings[11];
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

    /**
     * Filled once by the static initializer below; entries 0 to 13 supply the ID, labels,
     * parameter keys and error text used above.
     */
    private static final String[] strings;

    // Decodes the packed string table in chunks, each chunk XOR-ed with a position key.
    static
        {
        String[] decoded=new String[14];
        // Prefilling means any slot that decoding does not reach holds an empty string rather than
        // null.
        java.util.Arrays.fill(decoded, "");
        int count=0;
        String packed="";
        int packedLength=""
                .length();
        // Length of the first chunk; after each chunk, the next length is read from the character
        // that follows it in the packed text.
        char chunkLength='\u0015';
        int position=-1;
        if (packed.isEmpty()) { strings = decoded; } else
        outer:
        while(true)
            {
            int salt=113;
            position++;
            // position has just been advanced past the length character, so the chunk starts right
            // after it.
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
                        // mode -1 marks the first packed table and mode 0 the second; either way,
                        // each decoded chunk goes into the next free slot.
                        switch(mode)
                            {
                            case 0:
                                decoded[count++]=value;
                                if((position+=chunkLength)<packedLength)
                                    {
                                    chunkLength=packed.charAt(position);
                                    break;
                                    }
                                // The array is published only after the last chunk of the second
                                // table has been stored.
                                strings=decoded;
                                break outer;
                            default:
                                decoded[count++]=value;
                                if((position+=chunkLength)<packedLength)
                                    {
                                    chunkLength=packed.charAt(position);
                                    continue outer;
                                    }
                                // The first table is used up, so decoding switches to a second
                                // table with its own starting chunk length, keeping count so its
                                // strings follow the first ones.
                                packed="";
                                packedLength="".length();
                                chunkLength='\u0010';
                                position=-1;
                                break;
                            }
                        // The second table is unmasked with a different salt, and the loop
                        // restarts on its next chunk.
                        salt=55;
                        position++;
                        chunk=packed.substring(position,position+chunkLength);
                        mode=0;
                        break;
                        }
                    int key;
                    // The key cycles through seven values by character index, so character 7
                    // reuses the key of character 0.
                    switch(index%7)
                        {
                        case 0:
                            key=62;
                            break;
                        case 1:
                            key=118;
                            break;
                        case 2:
                            key=28;
                            break;
                        case 3:
                            key=21;
                            break;
                        case 4:
                            key=117;
                            break;
                        case 5:
                            key=87;
                            break;
                        default:
                            key=96;
                            break;
                        }
                    // XOR with salt^key is its own inverse, so each character is restored in place
                    // before the chunk becomes a string.
                    chars[index]=(char)(chars[index]^(salt^key));
                    index++;
                    }
                }
            }
        }
    }
