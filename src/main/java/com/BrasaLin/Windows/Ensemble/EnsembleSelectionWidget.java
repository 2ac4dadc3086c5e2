/*
 * Offers two combos to pick a header table and a column from an EnsembleHeaderDictionary, and
 * remembers the last table and column chosen for each pick plane. Changing the table rebuilds the
 * column list from the dictionary, and any accepted combo event is broadcast through listener. The
 * updating flag makes the handler ignore events while the widget refills its own combos. The class
 * also holds a static compat flag shared by every instance and read by EnsembleRangeWidget.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;

public class EnsembleSelectionWidget extends GridLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
    /**
     * Current plane, whose Description keys both per-plane maps.
     */
    protected PickPlaneEnum pickPlane;
    protected EnsembleHeaderDictionary headerDictionary;
    /**
     * Starts true, so combo events are ignored until setHeaderDictionary, setPickPlane or the
     * handler clear it.
     */
    protected boolean updating;

    protected GenericObjectListener listener;

    public GenericObjectListener getListener()
    {
        return this.listener;
    }

    protected ComboStringListWrapper tableCombo;
    protected ComboStringListWrapper columnCombo;

    /**
     * Remembered table per plane description, written by getSelectedTable and setPlaneSelection
     * and read by setPickPlane.
     */
    protected HashMap<String, String> tableByPlane;
    /**
     * Remembered column per plane description, also reapplied by the handler after a table change.
     */
    protected HashMap<String, String> columnByPlane;

    /**
     * Static, so one value applies to all instances and to EnsembleRangeWidget.
     */
    private static boolean compatMode;
    private static final String[] labels;

    static
    {
        // Class loading resets the mode to standard.
        setCompatMode(false);

        String[] table = new String[10];
        java.util.Arrays.fill(table, "");
        int count = decodeSegments("", 6, 14, table, 0);
        decodeSegments("", 6, 96, table, count);
        labels = table;
    }

    public EnsembleSelectionWidget(int orientation, String header)
    {
        super(orientation, header);

        boolean compat = isStandardMode();

        this.pickPlane = PickPlaneEnum.Shot;
        this.headerDictionary = new EnsembleHeaderDictionary();
        this.updating = true;
        this.listener = new GenericObjectListener();

        this.tableCombo = new ComboStringListWrapper(labels[9]);
        this.columnCombo = new ComboStringListWrapper(labels[6]);

        this.tableByPlane = new HashMap<>();
        this.columnByPlane = new HashMap<>();

        try
        {
            this.addSimple(0, new JLabel(labels[4]), this.tableCombo);
            this.addSimple(1, new JLabel(labels[1]), this.columnCombo);
            this.tableCombo.listener().addListener(this);
            this.columnCombo.listener().addListener(this);

            for(PickPlaneEnum ppe : PickPlaneEnum.values())
            {
                // Seeds the remembered table and column for the plane with fixed default labels.
                this.tableByPlane.put(ppe.Description, labels[7]);
                this.columnByPlane.put(ppe.Description, labels[0]);

                if (!compat)
                {
                    return;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setPreferredSelections(String tableName, String columnName)
    {
        try
        {
            this.tableCombo.setPreferredSelected(tableName);
            this.columnCombo.setPreferredSelected(columnName);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Returns the selected column and, when it is non-empty, remembers it for the current plane.
     * An empty selection is returned without being remembered. On an exception a fixed fallback
     * label is returned.
     */
    public String getSelectedColumn()
    {
        try
        {
            String retval = this.columnCombo.getSelectedString();

            if (!retval.isEmpty())
            {
                this.columnByPlane.put(this.pickPlane.Description, retval);
            }

            return retval;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return labels[3];
        }
    }

    public String getSelectedTable()
    {
        try
        {
            // Same rule as getSelectedColumn: only a non-empty table name is remembered for the
            // current plane.
            String retval = this.tableCombo.getSelectedString();

            if (!retval.isEmpty())
            {
                this.tableByPlane.put(this.pickPlane.Description, retval);
            }

            return retval;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return labels[5];
        }
    }

    /**
     * A null dictionary is ignored. The stored dictionary is replaced by dict.createExactCopy()
     * only when compare reports a difference. The column list is then built for whatever table the
     * table combo selects after its refill.
     */
    public void setHeaderDictionary(EnsembleHeaderDictionary dict)
    {
        if(dict == null)
        {
            return;
        }

        try
        {
            if(!dict.compare(this.headerDictionary))
            {
                this.headerDictionary = dict.createExactCopy();
            }

            // Set before both refills so the handler skips the events they cause.
            this.updating = true;
            this.tableCombo.setStringArray(this.headerDictionary.getListOfTableNames());
            String tableName = this.tableCombo.getSelectedString();
            this.columnCombo.setStringArray(this.headerDictionary.getListOfColumnNames(tableName));
            this.updating = false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Stores the names for a plane without touching the combos. They take effect when setPickPlane
     * selects that plane. A null or empty name becomes a fixed default label.
     */
    public void setPlaneSelection(PickPlaneEnum plane, String tableName, String columnName)
    {
        try
        {
            if (tableName == null)
            {
                tableName = labels[2];
            }

            if (tableName.isEmpty())
            {
                tableName = labels[2];
            }

            if (columnName == null)
            {
                columnName = labels[8];
            }

            if (columnName.isEmpty())
            {
                columnName = labels[8];
            }

            this.tableByPlane.put(plane.Description, tableName);
            this.columnByPlane.put(plane.Description, columnName);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Switches plane, empties both combos and registers that plane's remembered table and column
     * as preferred selections before any items exist. The item lists themselves come from
     * setHeaderDictionary.
     */
    public void setPickPlane(PickPlaneEnum plane)
    {
        try
        {
            this.pickPlane = plane;
            this.updating = true;
            this.columnCombo.setStringArray(new ArrayList<>());
            this.tableCombo.setStringArray(new ArrayList<>());
            this.columnCombo.setPreferredSelected(this.columnByPlane.get(this.pickPlane.Description));
            this.tableCombo.setPreferredSelected(this.tableByPlane.get(this.pickPlane.Description));
            this.updating = false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    }

    /**
     * Ignored while updating. A table change rebuilds the column list from the dictionary and
     * reapplies the plane's remembered column under the updating guard. Changes from either combo
     * are then broadcast.
     */
    public void handleGenericObjectListener(Object caller, Object data)
    {
        try
        {
            if(this.updating)
            {
                return;
            }

            if(caller == this.tableCombo)
            {
                this.updating = true;
                String tableName = this.tableCombo.getSelectedString();
                this.columnCombo.setStringArray(this.headerDictionary.getListOfColumnNames(tableName));
                this.columnCombo.setPreferredSelected(this.columnByPlane.get(this.pickPlane.Description));
                this.updating = false;
            }

            this.listener.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Static, so the new mode affects every widget that reads it afterwards.
     */
    public static void setCompatMode(boolean newMode)
    {
        compatMode = newMode;
    }

    public static boolean isCompatMode()
    {
        return compatMode;
    }

    public static boolean isStandardMode()
    {
        return !isCompatMode();
    }

    // splits a packed string into masked segments; each segment after the first is preceded by its length
    private static int decodeSegments(String packed, int firstLength, int key, String[] out, int count)
    {
        // Same segment layout as in EnsembleRangeWidget: firstLength gives the first length, and
        // each later length is the char just before its segment.
        int length = packed.length();
        int segmentLength = firstLength;
        int pos = -1;

        if (packed.isEmpty()) return count;
        while (true)
        {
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
        // Each character is XORed with key XOR a mask picked by position modulo 7. The masks
        // differ from those in EnsembleRangeWidget.
        char[] chars = text.toCharArray();

        for(int i = 0; i < chars.length; ++i)
        {
            int mask;
            switch(i % 7)
            {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 124;
                    break;
                case 5:
                    mask = 102;
                    break;
                default:
                    mask = 23;
                    break;
            }

            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }
}
