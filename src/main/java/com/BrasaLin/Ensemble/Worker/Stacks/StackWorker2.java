/*
 * Configures and runs a stacking step over an Ensemble. A lazily built Swing editor shows three
 * numeric fields: a threshold, a second value and a count. Pressing Enter in a field, or any
 * widget-change or item event, goes through storeParameters. That method clamps the three values,
 * writes them into parameters and broadcasts the change. work() reads the stored values, caps the
 * second one at half the threshold and hands them to a shared EnsembleStacker. The worker exposes
 * exactly one output, slot 0, which is the ensemble last passed to work(). Labels, names and
 * parameter keys all come from the static strings table built when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.EnsembleStacker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * All three listener interfaces route to storeParameters, so any edit in the editor is written
 * back at once.
 */
public class StackWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener{
    /**
     * One stacker instance is kept for the worker's lifetime and reused by every call to work().
     */
    protected EnsembleStacker stack = new EnsembleStacker();
    /**
     * Stays null until work() runs, which keeps outputValid(0) false and makes output(0) return
     * null before the first run.
     */
    protected Ensemble ensemble = null;
    protected float[] buffer = null;

    /**
     * Also serves as the "editor built" flag: the text fields exist only once this is non-null.
     */
    protected LinearLayoutWidget layout;
    protected JTextField thresholdField;
    protected JTextField secondField;
    protected JTextField countField;

    public StackWorker2() {
        try {
            {
                name =  (strings [8]);
                category =  (strings [9]);
                description = (strings [18]);
                enabled =  true;

            }
        }
        catch (Exception e) {
            // A failure is recorded and not rethrown, so the worker is still constructed, possibly
            // without a name or category.
            ExceptionMonitor.add( e);
        }
    }

    @Override
    public String uniqueID() {
        return
           (strings [4]);
    }


    /**
     * The argument is ignored; every change re-reads all three fields.
     */
    public void handleParameterWidgetChanged(Object o) {
        try {
            storeParameters();
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Without this guard storeParameters would hand null fields to Tools_Widget, because
            // the fields are created only in editorWidget.
            if (layout == null)
                return;

            storeParameters();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    @Override
    public boolean hasEditorWidget()  {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            // IF this is the first time here...
            if (layout == null) {
                RefractionContext context = RefractionContext.getInstance();
                context.isReady();

                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // The defaults 2, 48 and 16 apply when parameters has no stored value.
                int n =  (parameters.int_get  (
                                              (strings [6]),
                                              2));


                double w =  (parameters.double_get (
                                                  (strings [0]),
                                                  48));

                double s =  (parameters.double_get (
                                                  (strings [17]),
                                                  16));

                // Double.toString shows a stored 48 as "48.0"; the field holds text and is parsed
                // again in storeParameters.
                thresholdField = new JTextField( Double.toString(w));
                secondField = new JTextField(Double.toString(s));
                countField = new JTextField(Integer.toString(n));

                // A JTextField fires an ActionEvent when Enter is pressed, so a value is stored on
                // Enter, not on each keystroke.
                thresholdField.addActionListener(this);
                secondField.addActionListener(this);
                countField.addActionListener(this);

                GridLayoutWidget gridLayout = layout.createGridLayoutWidget(3, 0);

                // Incremented once per row, so the three rows are placed at 0, 1 and 2.
                int row = 0;


                gridLayout .addSimple ( row++,
                                        new JLabel(strings [13]),
                                        thresholdField);


                gridLayout .addSimple ( row++,
                                        new JLabel(strings [7]),
                                        secondField);

                gridLayout .addSimple ( row++,
                                        new JLabel(strings [12]),
                                        countField);



                layout.addStretch(10);

                Tools_FontChanger.changeSizeOfFont( layout, -2, null, true);
            }

            // Later calls return the same component, keeping the fields and their listeners.
            return layout;
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            // Unlike the other handlers, this one records and then rethrows, so the caller sees
            // the failure.
            throw e;
        }
    }

    protected void storeParameters() {
        try {
            // Each value is parsed from its field and passed through Tools_Widget with the fixed
            // numbers shown before it is stored.
            int n = Tools_Widget.extractInteger( countField, 1, 1, 10);
            parameters.int_put( (strings [1]), n);

            double w = Tools_Widget.extractDouble(
                                thresholdField, 100, 32, 500);
            parameters.double_put( (strings [5]), w);


            double s = Tools_Widget.extractDouble(
                                secondField, 8, 4, 64);
            parameters.double_put( (strings [15]), s);

            // Sent only after all three puts, so listeners see a complete set of values.
            broadcast(this, (strings [16]));
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String getColumnName() {
        try {
            // A missing entry gives an empty suffix, so the result is then just the prefix from
            // strings[3]; any exception yields "".
            String s = parameters.string_get( (strings [10]), "");
            s = (strings [3]) + s;
            return s;

        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            return "";
        }
    }


    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        try {
            storeParameters();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            storeParameters();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void work( Ensemble e) throws Exception {
        try {

            ensemble = e;

            // Values are read on each run, so edits made since the last run take effect on the
            // next.
            int n = parameters .int_get ( (strings [6]), 2);

            double w = parameters.double_get ( (strings [0]), 48 );

            double s = parameters.double_get ( (strings [17]), 16);

            double feather = parameters.double_get( (strings [2]), 0);

            // With w = 48 and s = 40, s becomes 24; with s = 16 it stays 16.
            s = Math.min ( s, w/2); // second value is limited to half of the width

            // The doubles are narrowed to float for the stacker.
            stack .stackEnsemble    ( e, n,
                                      (float) w,
                                      (float) s );

            // Runs after stacking, so the percentage is applied to the stacked result; the default
            // is 0 when none is stored.
            stack .applyPercent     (feather);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // ensemble was assigned before the stacking call, so output(0) still returns it after
            // a failure here.
            valid =  false;
            errorMessage =  ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int i) throws Exception {
        try {
            switch (i) {
                // Only index 0 can be valid, and only once work() has stored an ensemble.
                case 0: return ensemble != null;
                default: return false;
            }
        }
        catch (Exception ex) {
            throw passException( ex);
        }
    }


    public String outputName(int i) throws Exception {
        try {
            switch (i) {
                case 0: return
                               (strings [14]);
            }
        }
        catch (Exception e) {
            throw passException( e);
        }

        // Indexes other than 0 fall through the switch to this fallback name.
        return
               (strings [11]);
    }

    @Override
    public Ensemble output(int i) throws Exception {
        try {
            switch (i) {
                case 0: return ensemble;
                default: return null;
            }
        }
        catch (Exception e) {
            throw passException( e);
        }
    }


    @Override
    public void reloadEditorWidgetFromParams() {
    }
    /**
     * Returns its argument unchanged, so callers write throw passException(e) and the original
     * exception propagates.
     */
    private static Exception passException( Exception exception) {
        return exception;
    }
    // Decodes the string table chunk by chunk with a position-dependent XOR key.
    static {

        // Sized 19 to match the highest index used in the class, 18.
        String[] decoded = new String [19];
        // Filling the array first means every slot holds a non-null String even if fewer entries
        // are decoded.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0011';
        int pos = -1;
        // strings is final, so this branch and both exits inside the loop each assign it exactly
        // once.
        if (encoded.isEmpty()) { strings = decoded; } else
        outer:
        while (true) {
            int key = 88;
            pos++;
            // Each chunk starts just after its length character, and the loop's first pass uses
            // the initial length of 17.
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    // Once every character of the chunk is transformed, the result is interned and
                    // stored in the next slot. The character after the chunk then gives the next
                    // chunk's length.
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\b';
                                pos = -1;
                                break;
                        }
                        // The second stage switches to a different key and sets stage to 0, so its
                        // chunks end in case 0.
                        key = 3;
                        pos++;
                        chunk = encoded.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 16;
                            break;
                        case 1:
                            mask = 69;
                            break;
                        case 2:
                            mask = 67;
                            break;
                        case 3:
                            mask = 114;
                            break;
                        case 4:
                            mask = 19;
                            break;
                        case 5:
                            mask = 108;
                            break;
                        default:
                            mask = 1;
                            break;
                    }
                    // Each character is combined with both the current key and a mask picked by
                    // its position modulo 7.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
    static private final String[] strings;
}
