/*
 * Extends a table and column selector with a min and max range that disables ensemble traces whose
 * header value in the chosen column lies outside it. The constructor adds rows for min, max, the
 * integer or double mode radios and an enabled check, then loads them from the parameter tree
 * under the keys it is given. actionPerformed writes the widgets back to the same keys and
 * broadcasts. filterTraces reads only those parameters, not the widgets. Integer and double values
 * share the min and max keys, and intModeKey decides how they are read. The static compat and
 * standard flags of EnsembleSelectionWidget decide which of the integer and double branches run.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Windows.Shared.TableColumnSelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleRangeWidget extends TableColumnSelector implements ActionListener
{
    protected JRadioButton rangeRadio;
    protected JRadioButton valueRadio;

    protected ButtonGroup radioGroup;
    protected JTextField minField;
    protected JTextField maxField;
    protected JCheckBox enabledCheck;

    protected String intModeKey;
    protected String minKey;
    protected String maxKey;
    protected String enabledKey;
    /**
     * Seven slots, prefilled so that any slot decodeSegments does not write still holds a non-null
     * string.
     */
    private static final String[] labels2;

    static
    {
        String[] table = new String[7];
        java.util.Arrays.fill(table, "");
        // The first call fills from slot 0 and returns the next free slot, where the second call
        // continues.
        int count = decodeSegments("", 14, 86, table, 0);
        decodeSegments("", 8, 115, table, count);
        labels2 = table;
    }

    public EnsembleRangeWidget(String columnName, int columnCount, ParameterTree parameters, GenericObjectListener.Listener listener, String keyPrefix, String tableTemplate, String columnTemplate, String title, String intModeKey, String minKey, String maxKey, String enabledKey)
    {
        super(columnName, columnCount, parameters, listener, keyPrefix, tableTemplate, columnTemplate, title);
        this.rangeRadio = new JRadioButton(labels2[3]);
        this.valueRadio = new JRadioButton(labels2[0]);
        this.radioGroup = new ButtonGroup();
        // Read once here. It is isCompatMode, the inverse of the flag read in filterTraces and
        // actionPerformed.
        boolean compat = EnsembleSelectionWidget.isCompatMode();
        this.minField = new JTextField("");
        this.maxField = new JTextField("");
        this.enabledCheck = new JCheckBox(labels2[4]);

        try
        {
            this.intModeKey = intModeKey;
            this.minKey = minKey;
            this.maxKey = maxKey;
            this.enabledKey = enabledKey;
            // Grouping makes the two radios mutually exclusive.
            this.radioGroup.add(this.rangeRadio);
            this.radioGroup.add(this.valueRadio);
            // componentCount is post-incremented, so these four rows follow those already added by
            // the superclass.
            this.addSimple(this.componentCount++, new JLabel(labels2[5]), this.minField);
            this.addSimple(this.componentCount++, new JLabel(labels2[2]), this.maxField);
            this.addSimple(this.componentCount++, this.rangeRadio, this.valueRadio);
            this.addSimple(this.componentCount++, this.enabledCheck, new JLabel(" "));
            // Missing keys default to filter disabled and integer mode.
            boolean enabled = this.parameters.bool_get(this.enabledKey, false);
            this.enabledCheck.setSelected(enabled);
            boolean asInt = this.parameters.bool_get(this.intModeKey, true);

            // The loop body runs once. The integer branch breaks only outside compat mode. In
            // compat mode the double branch also runs, so its values and the value radio win.
            while (true)
            {
                if(asInt)
                {
                    this.rangeRadio.setSelected(true);
                    int minValue = this.parameters.int_get(this.minKey, 0);
                    int maxValue = this.parameters.int_get(this.maxKey, 0);
                    this.minField.setText(Integer.toString(minValue));
                    this.maxField.setText(Integer.toString(maxValue));

                    if (!compat)
                    {
                        break;
                    }
                }

                this.valueRadio.setSelected(true);
                double minValue = this.parameters.double_get(this.minKey, 0.0D);
                double maxValue = this.parameters.double_get(this.maxKey, 0.0D);
                this.minField.setText(Double.toString(minValue));
                this.maxField.setText(Double.toString(maxValue));
                break;
            }

            // Enter in a text field, a check toggle or a radio click each arrive in
            // actionPerformed.
            this.minField.addActionListener(this);
            this.maxField.addActionListener(this);
            this.enabledCheck.addActionListener(this);
            this.rangeRadio.addActionListener(this);
            this.valueRadio.addActionListener(this);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Disables traces whose header value in the configured table and column falls outside the
     * stored range. A null ensemble, a disabled filter or a table and column missing from the
     * ensemble's dictionary leave every trace untouched.
     */
    public void filterTraces(Ensemble ensemble)
    {
        boolean compat = EnsembleSelectionWidget.isStandardMode();

        try
        {
            if(ensemble == null)
            {
                return;
            }

            boolean enabled = this.parameters.bool_get(this.enabledKey, false);

            if(!enabled)
            {
                return;
            }

            // tableKey and columnKey are inherited, and absent keys fall back to fixed labels from
            // the static table.
            String tableName = this.parameters.string_get(this.tableKey, labels2[6]);
            String columnName = this.parameters.string_get(this.columnKey, labels2[1]);

            if(!ensemble.dictionary().containsEntry(tableName, columnName))
            {
                return;
            }

            // Position of the chosen column in each trace header, used for both getInt and
            // getDouble.
            int index = ensemble.dictionary().getEntryIndex(tableName, columnName);

            if(this.parameters.bool_get(this.intModeKey, true))
            {
                int minValue = this.parameters.int_get(this.minKey, 0);
                int maxValue = this.parameters.int_get(this.maxKey, 0);

                for(int i = 0; i < ensemble.traceCount(); ++i)
                {
                    EnsembleTrace trace = ensemble.trace(i);
                    int value = trace.header().getInt(index);

                    if (!compat)
                    {
                        return;
                    }

                    // Bounds are inclusive and ANDed with the current flag, so the filter only
                    // turns traces off. With min 10 and max 20, a value of 20 stays on, 21 is
                    // turned off, and an already disabled trace stays off.
                    trace.enabled = value >= minValue && value <= maxValue && trace.enabled;
                }

                if (compat)
                {
                    return;
                }
            }

            // Double mode applies the same inclusive, AND-only rule to getDouble values.
            double minValue = this.parameters.double_get(this.minKey, 0.0D);
            double maxValue = this.parameters.double_get(this.maxKey, 0.0D);

            for(int i = 0; i < ensemble.traceCount(); ++i)
            {
                EnsembleTrace trace = ensemble.trace(i);
                double value = trace.header().getDouble(index);

                if (!compat)
                {
                    return;
                }

                trace.enabled = value >= minValue && value <= maxValue && trace.enabled;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        boolean compat = EnsembleSelectionWidget.isStandardMode();

        try
        {
            // The range radio stands for integer mode and the value radio for double mode.
            boolean asInt = this.rangeRadio.isSelected();
            this.parameters.bool_put(this.intModeKey, asInt);
            boolean enabled = this.enabledCheck.isSelected();
            this.parameters.bool_put(this.enabledKey, enabled);

            while (true)
            {
                if(asInt)
                {
                    // Read through Tools_Widget with default 0 and limits of -1e9 and 1e9.
                    int minValue = Tools_Widget.extractInteger(this.minField, 0, -1000000000, 1000000000);
                    int maxValue = Tools_Widget.extractInteger(this.maxField, 0, -1000000000, 1000000000);
                    this.parameters.int_put(this.minKey, minValue);
                    this.parameters.int_put(this.maxKey, maxValue);

                    // In standard mode the integer values stand. Otherwise the double branch also
                    // runs and overwrites the same keys with double values.
                    if (compat)
                    {
                        break;
                    }
                }

                double minValue = Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E30D, 1.0E30D);
                double maxValue = Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E30D, 1.0E30D);
                this.parameters.double_put(this.minKey, minValue);
                this.parameters.double_put(this.maxKey, maxValue);
                break;
            }

            // Broadcast only after all keys are written, so listeners see the complete update.
            this.listener.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    // splits a packed string into masked segments; each segment after the first is preceded by its length
    private static int decodeSegments(String packed, int firstLength, int key, String[] out, int count)
    {
        // The first segment's length comes from firstLength, and every later length is the char
        // value stored just before that segment. With firstLength 3, chars 0 to 2 form the first
        // segment and pos becomes 3. If 3 < length, char 3 gives n and chars 4 to 3 + n come next.
        // Returns the next free slot, and an empty input returns count unchanged.
        int length = packed.length();
        int segmentLength = firstLength;
        int pos = -1;

        if (packed.isEmpty()) return count;
        while (true)
        {
            // pos starts at -1, so this increment reaches 0 first and afterwards steps over each
            // length char.
            ++pos;
            out[count++] = unmask(packed.substring(pos, pos + segmentLength), key);
            pos += segmentLength;

            if (pos >= length)
            {
                return count;
            }

            segmentLength = packed.charAt(pos);
        }
    }

    private static String unmask(String text, int key)
    {
        // Each character is XORed with key XOR a mask picked by position modulo 7.
        char[] chars = text.toCharArray();

        for(int i = 0; i < chars.length; ++i)
        {
            int mask;
            switch(i % 7)
            {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 56;
                    break;
                case 4:
                    mask = 112;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 51;
                    break;
            }

            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }
}
