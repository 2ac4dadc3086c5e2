package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DecimationWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
    protected Ensemble currentEnsemble = null;

    //
    // Widgets.
    //

    protected LinearLayoutWidget editorLayout;
    protected JTextField decimationField;

    @Override
    public String uniqueID()
    {
        return STRINGS[7];
    }

    public DecimationWorker()
    {
        try {
            name = STRINGS[1];
            category = STRINGS[4];
            description = STRINGS[9];
            refractionOnly = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /*********************************************************************************************************************************
     * *******************************************************************************************************************************
     * START HERE for real processing code!
     * ******************************************************************************************************************************
     ********************************************************************************************************************************/

    public void handleParameterWidgetChanged(Object subject)
    {
        try {
            storeParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void storeParameters(boolean broadcast)
    {
        try {
            parameters.int_put(STRINGS[2], Tools_Widget.extractInteger(decimationField, 1, 1, 100));

            if (broadcast) {
                broadcast(this, STRINGS[6]);
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object subject, Object message)
    {

    }

    @Override
    public void itemStateChanged(ItemEvent ie)
    {
        try {
            storeParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try {
            storeParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /*********************************************************************************************************************************
     * *******************************************************************************************************************************
     * EDITOR WIDGET
     * ******************************************************************************************************************************
     ********************************************************************************************************************************/

    @Override
    public void getParametersFromWidget()
    {
        try {
            if (editorLayout == null) {
                return;
            }

            storeParameters(false);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * This worker does have a parameter editor.
     */

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    /**
     * Create the parameter widget.
     */

    @Override
    public JComponent editorWidget() throws Exception
    {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                String text = parameters.string_get(STRINGS[0], STRINGS[5]);
                decimationField = new JTextField(text);
                decimationField.addActionListener(this);
                
                GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
                grid.addSimple(0, new JLabel(STRINGS[0]), decimationField);

                editorLayout.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
            }

            return editorLayout;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void reloadEditorWidgetFromParams()
    {

    }

    protected void work(Ensemble ensemble) throws Exception
    {
        RefractionContext[] pRefracs = TraceRangeSelector.getSharedArray();

        try {
            currentEnsemble = ensemble;

            int decimation = parameters.int_get(STRINGS[0], 10);

            // Filter the traces. Go in reverse in order to keep indexing.
            for (int k = currentEnsemble.traceCount() - 1; k >= 0 && pRefracs == null; k--) {
                boolean discardTrace = ((k % decimation) != 0);
                if (discardTrace) {
                    currentEnsemble.removeTrace(k);
                }
            }

            if (pRefracs != null) {
                return; /* Job Aborted. */
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            valid = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(final int which) throws Exception
    {
        if (which != 0) {
            return false;
        }
        return currentEnsemble != null;
    }

    public String outputName(final int which) throws Exception
    {
        if (which == 0) {
            return STRINGS[8];
        }
        return STRINGS[3];
    }

    @Override
    public Ensemble output(final int which) throws Exception
    {
        if (which == 0) {
            return currentEnsemble;
        }
        return null;
    }
    private static final String[] STRINGS;

    // Decodes the string table.
    static {
        String[] table = new String[10];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\n';
        int pos = -1;
        if (encoded.isEmpty()) { STRINGS = table; } else
        decode: while (true) {
            int key = 14;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 78;
                            break;
                        case 1:
                            mask = 126;
                            break;
                        case 2:
                            mask = 75;
                            break;
                        case 3:
                            mask = 50;
                            break;
                        case 4:
                            mask = 22;
                            break;
                        case 5:
                            mask = 48;
                            break;
                        default:
                            mask = 70;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (pass) {
                    case 0:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        STRINGS = table;
                        break decode;
                    default:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            continue decode;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0007';
                        pos = -1;
                        break;
                }
                key = 61;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                pass = 0;
            }
        }
    }

}
