/*
 * Holds one configuration parameter as a Swing tree node: its key, label, data type, required
 * flag, optional choice list, activation flag and current value kept as text. Each constructor
 * copies its arguments and starts both the current value and the remembered default from the
 * default argument. It then calls initializeFromParameterTree, which takes any value and
 * activation flag already stored in the ParameterTree, or seeds the tree with the node's own
 * values when they are absent. writeToParameterTree runs the other way, converting the text back
 * into the typed slot for the node's data type. Shared texts come from a static table built once
 * at class load, and read or write failures go to ExceptionMonitor instead of propagating.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class ParameterTreeModelNode extends DefaultMutableTreeNode 
{
    /**
     * Table of shared texts filled by the static block; entries 0, 1 and 6 are field defaults, 3
     * to 5 replace them in the options constructor, and entries 2 and 7 are appended to a key to
     * name its activation flag.
     */
    private static final String[] TEXTS;

    static
    {
        // All eight slots are prefilled so any slot the decoding does not reach still holds a
        // non-null string.
        String[] decoded = new String[8];
        java.util.Arrays.fill(decoded, "");
        int count = decodeTexts("", 12, 62, decoded, 0);
        // Starts at the count returned by the first call, so its strings land after the first
        // batch instead of overwriting it.
        decodeTexts("", 8, 23, decoded, count);
        TEXTS = decoded;
    }

    public ParameterTreeModelNodeType type;
    public final String label;
    public final String key;
    public final boolean required;
    public final DataType dataType;
    public final List<String> options;
    String helpMessage = TEXTS[0];
    String errorMessage = TEXTS[1];
    String stringValue = "";
    String defaultValue = "";
    boolean activated;


    /* this is the text that appears if the widget is deactivated */
    String deactivatedText = TEXTS[6];

    public ParameterTreeModelNode(ParameterTree pt, ParameterTreeModelNodeType type, String key, String label, 
        DataType dataType, boolean required, boolean activated, String defaultValue)
    {
        this.type = type;
        this.label = label;
        this.key = key; 
        this.dataType = dataType;
        this.required = required;
        this.stringValue = defaultValue;
        // At this point stringValue equals the defaultValue argument, so both fields start
        // identical; initializeFromParameterTree may later replace stringValue from the tree, but
        // defaultValue keeps the constructor's value.
        this.defaultValue = stringValue;
        this.options = null;
        this.activated = activated;
        /* try to read the data from the parameter tree */
        initializeFromParameterTree(pt);
    }

    public ParameterTreeModelNode(ParameterTree pt, ParameterTreeModelNodeType type, 
        String key, String label, DataType dataType, boolean required, boolean activated, 
        String defaultValue, String deactivatedText)
    {
        this.type = type;
        this.label = label;
        this.key = key; 
        this.dataType = dataType;
        this.required = required;
        this.stringValue = defaultValue;
        this.defaultValue = stringValue;
        this.options = null;
        this.activated = activated;
        this.deactivatedText = deactivatedText;
        /* try to read the data from the parameter tree */
        initializeFromParameterTree(pt);
    }
    /**
     * Unlike the other constructors, this one also swaps in different help, error and deactivated
     * texts, and it keeps the options list exactly as passed.
     */
    public ParameterTreeModelNode(ParameterTree pt,ParameterTreeModelNodeType type, 
        String key, String label, DataType dataType, boolean required, boolean activated, 
        List<String> options, String defaultValue)
    {
        this.helpMessage = TEXTS[3];
        this.errorMessage = TEXTS[4];
        this.deactivatedText = TEXTS[5];
        this.type = type;
        this.label = label;
        this.key = key; 
        this.dataType = dataType;
        this.required = required;
        this.stringValue = defaultValue;
        this.defaultValue = stringValue;
        this.options = options;
        this.activated = activated;
        /* try to read the data from the parameter tree */
        initializeFromParameterTree(pt);
    }

    /* unpacks masked strings; every string after the first is preceded by its length */
    private static int decodeTexts(String packed, int firstLength, int mask, String[] target, int count)
    {
        // The first chunk is firstLength characters long; after each chunk, the next character
        // gives the length of the chunk that follows, and the returned count lets a second call
        // append. An empty packed string returns count unchanged.
        int length = firstLength;
        int pos = 0;
        while (!packed.isEmpty())
        {
            // A length that runs past the end of packed makes substring throw.
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++)
            {
                // n restarts at 0 for each string, so with mask 12 the first character of every
                // string is XORed with 12 ^ 109 = 97.
                chars[n] = (char) (chars[n] ^ (mask ^ maskAt(n)));
            }
            target[count++] = new String(chars).intern();
            pos += length;
            // Stopping when a chunk ends at the end of the input means the last string needs no
            // trailing length character.
            if (pos >= packed.length())
            {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
        return count;
    }

    private static int maskAt(int index)
    {
        // The seven values repeat, so index 7 gets the same value as index 0.
        switch (index % 7)
        {
            case 0:
                return 109;
            case 1:
                return 99;
            case 2:
                return 42;
            case 3:
                return 59;
            case 4:
                return 13;
            case 5:
                return 53;
            default:
                return 7;
        }
    }

    void initializeFromParameterTree(ParameterTree pt)
    {
        try 
        {
            /* read the 'activated' flag */
            String activeKey = key + TEXTS[7];
            // The tree's flag wins if it is present; otherwise the node's own flag is written, so
            // both agree afterwards.
            if (pt.bool_exists(activeKey)) 
            {
                activated = pt.bool_get(activeKey);
            }
            else
            {
                pt.bool_put(activeKey, activated);
            }

            /* read the 'value' */
            if (this.dataType == DataType.Bool) {
                        // Each branch below follows one pattern: a stored value replaces the
                        // node's text, and a missing value is parsed from the text and stored. A
                        // data type matching none of the five branches leaves both untouched.
                        if (pt.bool_exists(key)) {
                            boolean pt_bValue = pt.bool_get(key);
                            stringValue = Boolean.toString(pt_bValue);
                        }
                        else {
                            boolean currentValue = Boolean.parseBoolean(stringValue);
                            pt.bool_put(key, currentValue);
                        }
                    }
                    else if (this.dataType == DataType.Double) {
                        if (pt.double_exists(key)) {
                            double pt_dValue = pt.double_get(key);
                            stringValue = Double.toString(pt_dValue);
                        }
                        else {
                            // A non-numeric default makes this throw NumberFormatException; the
                            // activation flag is already written by then, but this key stays
                            // absent from the tree.
                            double currentValue = Double.parseDouble(stringValue);
                            pt.double_put(key, currentValue);
                        }
                    }
                    else if (this.dataType == DataType.Int) {
                        if (pt.int_exists(key)) {
                            int pt_iValue = pt.int_get(key);
                            stringValue = Integer.toString(pt_iValue);
                        }
                        else {
                            // Integer.parseInt rejects text such as "3.0", which
                            // writeToParameterTree accepts for the same type.
                            int currentValue = Integer.parseInt(stringValue);
                            pt.int_put(key, currentValue);
                        }
                    }
                    else if (this.dataType == DataType.Long) {
                        if (pt.long_exists(key)) {
                            long pt_lValue = pt.long_get(key);
                            stringValue = Long.toString(pt_lValue);
                        }
                        else {
                            long currentValue = Long.parseLong(stringValue);
                            pt.long_put(key, currentValue);
                        }
                    }
                    else if (this.dataType == DataType.Text) {
                        if (pt.string_exists(key)) {
                            stringValue = pt.string_get(key);
                        } else {
                            pt.string_put(key, stringValue);
                        }
                    }
        }
        catch (Exception ex) 
        {
            // The exception is logged and not rethrown, so the node keeps whatever state it had
            // reached.
            ExceptionMonitor.add(ex);
        }
    }

    /* public static accessor for testing if a parameter is activated. The default
    result is true if the activation flag is not present */
    public static boolean getIsParameterActive(String key, ParameterTree pt) throws Exception
    {
        // This returns true when no flag is stored, and it logs and then rethrows failures instead
        // of swallowing them. Its suffix comes from table entry 2.
        try 
        {
            boolean result = true;
            String fullKey = key + TEXTS[2];
            if (pt.bool_exists(fullKey)) 
            {
               result = pt.bool_get(fullKey);
            }
            return result;
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    public boolean getIsParameterActive(ParameterTree pt) throws Exception
    {
        try 
        {
            boolean result = true;
            // This uses the same suffix, entry 7, that initializeFromParameterTree and
            // writeToParameterTree use for the flag.
            String fullKey = key + TEXTS[7];
            if (pt.bool_exists(fullKey)) 
            {
               result = pt.bool_get(fullKey);
            }
            return result;
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void writeToParameterTree(ParameterTree pt) 
    {
        try {
            String fullKey = key + TEXTS[7];
            // The flag is written before the value, so it is stored even when the value is skipped
            // or fails to parse.
            pt.bool_put(fullKey, activated);

            // If the text equals the deactivated placeholder, no value is written and the tree
            // keeps its earlier typed value.
            if (!stringValue.equals(getDeactivatedText())) {
                if (this.dataType == DataType.Bool) {
                    boolean currentValue = Boolean.parseBoolean(stringValue);
                    pt.bool_put(key, currentValue);
                }

                if (this.dataType == DataType.Double) {
                    double currentValue = Double.parseDouble(stringValue);
                    pt.double_put(key, currentValue);
                }

                if (this.dataType == DataType.Int) {
                    // The text is parsed as a double and truncated toward zero, so "3.9" stores 3
                    // and "-2.7" stores -2; out-of-range values clamp to the int limits.
                    double currentDouble = Double.parseDouble(stringValue);
                    int currentValue = (int)currentDouble;
                    pt.int_put(key, currentValue);
                }

                if (this.dataType == DataType.Long) {
                    // The same truncation applies here, clamping to the long limits instead.
                    double currentDouble = Double.parseDouble(stringValue);
                    long currentValue = (long)currentDouble;
                    pt.long_put(key, currentValue);
                }

                if (this.dataType == DataType.Text) {
                    pt.string_put(key, stringValue);
                }
            }
        }
        
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        // This changes only the field; the tree sees the new text only on the next
        // writeToParameterTree.
        this.stringValue = stringValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        // As with the value setter, the stored flag changes only when writeToParameterTree runs.
        this.activated = activated;
    }

    public String getDeactivatedText() {
        return deactivatedText;
    }


    public String getHelpMessage() {
        return helpMessage;
    }

    public void setHelpMessage(String helpMessage) {
        this.helpMessage = helpMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
