package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class PolygonFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
    protected Ensemble currentEnsemble = null;

    //
    // Widgets.
    //

    protected LinearLayoutWidget editorLayout;
    protected JCheckBox startCheck;
    protected JCheckBox endCheck;
    protected JCheckBox centerCheck;

    @Override
    public String uniqueID()
    {
        return STRINGS[4];
    }

    public PolygonFilterWorker()
    {
        try {
            name = STRINGS[17];
            category = STRINGS[13];
            description = STRINGS[7];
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
            parameters.bool_put(STRINGS[11], startCheck.isSelected());
            parameters.bool_put(STRINGS[3], endCheck.isSelected());
            parameters.bool_put(STRINGS[1], centerCheck.isSelected());

            if (broadcast) {
                broadcast(this, STRINGS[18]);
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

                startCheck = new JCheckBox(STRINGS[2]);
                endCheck = new JCheckBox(STRINGS[6]);
                centerCheck = new JCheckBox(STRINGS[19]);

                startCheck.addActionListener(this);
                endCheck.addActionListener(this);
                centerCheck.addActionListener(this);

                editorLayout.addComponent(startCheck, 0);
                editorLayout.addComponent(endCheck, 0);
                editorLayout.addComponent(centerCheck, 0);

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

            boolean useStart = parameters.bool_get(STRINGS[5], false);
            boolean useEnd = parameters.bool_get(STRINGS[14], false);
            boolean useCenter = parameters.bool_get(STRINGS[16], false);

            PolygonPaintable poly;
            if ((poly = RefractionContext.getInstance().getPolygon()) == null) {
                return;
            }

            int sxIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[5], STRINGS[8]);
            int syIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[5], STRINGS[10]);
            int gxIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[12]);
            int gyIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[15]);

            // Eliminate traces based on selected polygon.
            for (int k = currentEnsemble.traceCount() - 1; k >= 0; k--) {
                double sx = currentEnsemble.trace(k).header().getDouble(sxIndex);
                double sy = currentEnsemble.trace(k).header().getDouble(syIndex);
                double gx = currentEnsemble.trace(k).header().getDouble(gxIndex);
                double gy = currentEnsemble.trace(k).header().getDouble(gyIndex);
                double mx = 0.5 * (sx + gx);
                double my = 0.5 * (sy + gy);

                boolean startInPoly = poly.contains(sx, sy);
                boolean endInPoly = poly.contains(gx, gy);
                boolean centerInPoly = poly.contains(mx, my);

                if (pRefracs != null) {
                    return; /* Job Aborted. */
                }

                boolean saveTrace = true;

                if (useStart && saveTrace) {
                    saveTrace = (saveTrace && startInPoly);
                }

                if (useEnd && saveTrace) {
                    saveTrace = (saveTrace && endInPoly);
                }

                if (useCenter && saveTrace) {
                    saveTrace = (saveTrace && centerInPoly);
                }

                if (!saveTrace) {
                    currentEnsemble.removeTrace(k);
                }
            }

            if (pRefracs != null) {
                int percent[] = new int[1];
                RefractionContext.setFlags(percent);
                return;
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
            return STRINGS[0];
        }
        return STRINGS[9];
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
        String[] table = new String[20];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0007';
        int pos = -1;
        if (encoded.isEmpty()) { STRINGS = table; } else
        decode: while (true) {
            int key = 85;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 81;
                            break;
                        case 1:
                            mask = 85;
                            break;
                        case 2:
                            mask = 99;
                            break;
                        case 3:
                            mask = 26;
                            break;
                        case 4:
                            mask = 124;
                            break;
                        case 5:
                            mask = 66;
                            break;
                        default:
                            mask = 102;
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
                        encodedLength = ""
                                .length();
                        chunkLength = '\b';
                        pos = -1;
                        break;
                }
                key = 36;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                pass = 0;
            }
        }
    }

}
