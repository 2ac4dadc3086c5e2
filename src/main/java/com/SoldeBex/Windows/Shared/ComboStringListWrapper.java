/*
 * A non-editable string combo box that remembers a current value across reloads of its items and
 * tells listeners when the selection changes. setStringArray and setPreferredSelected pick entries
 * by case-insensitive match against the stored value. They hold suppressEvents true while doing
 * so, so these programmatic changes are not broadcast. Events stay suppressed from construction
 * until one of those two methods finishes a selection. After that, itemStateChanged records each
 * newly selected item and broadcasts through the shared GenericObjectListener.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class ComboStringListWrapper extends JComboBox<String> implements ItemListener {

    protected String currentValue = "";
    /**
     * Starts true, so no selection events reach listeners until items have been loaded or a
     * preferred value matched.
     */
    protected boolean suppressEvents = true;
    protected com.SoldeBex.Shared.GenericObjectListener listeners = new com.SoldeBex.Shared.GenericObjectListener();

    public com.SoldeBex.Shared.GenericObjectListener listener() {
        return listeners;
    }

    /**
     * The given value becomes the preferred selection for the first setStringArray call.
     */
    public ComboStringListWrapper(String current) {
        try {
            currentValue = current;

            this.addItemListener(this);
            this.setEditable(false);

        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    public ComboStringListWrapper() {

        try {

            this.addItemListener(this);
            this.setEditable(false);

        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    /**
     * With no items the remembered value is returned, so a value set before the list is filled
     * still reads back. Otherwise the selected item replaces it. Failures are logged and rethrown.
     */
    public String getSelectedString()throws Exception {

        try {
            if (this.getItemCount() < 1) {
                return currentValue;
            }

            currentValue = (String)this.getSelectedItem();
            return currentValue;
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }

    private static final String logTag;
    static
    {
        char[] pass = "".toCharArray();
        int len = pass.length;
        char[] enc = pass;

        for (int c=0;c<len;c++) {
            int p = enc[c];
            int k = c % 7;
            switch (k) {
                case 0: p = (16) ^ (57) ^ p;break;
                case 1: p = (16) ^ (100) ^ p;break;
                case 2: p = (16) ^ (77) ^ p;break;
                case 3: p = (16) ^ (36) ^ p;break;
                case 4: p = (16) ^ (87) ^ p;break;
                case 5: p = (16) ^ (70) ^ p;break;
                default: p = (16) ^ (57) ^ p;break;
            }
            enc[c] = (char) p;
        }

        logTag = new String(enc).intern();
    }
    public void setPreferredSelected(String selected) {

        try {

            // Without items the value is only stored, and setStringArray selects it later if it
            // appears in the list.
            if (this.getItemCount() < 1) {
                currentValue = selected;
                return;
            }

            suppressEvents = true;

            for (int i=0;i<this.getItemCount(); i++) {
                String comp = this.getItemAt(i);

                if (comp.equalsIgnoreCase(selected)) {
                    this.setSelectedIndex(i);
                    currentValue = selected;
                    suppressEvents = false;
                    return;
                }
            }

            // No match leaves the selection and currentValue unchanged but still re-enables
            // events.
            suppressEvents = false;
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    /**
     * Replaces all items and reselects the remembered value, ignoring case. If several items
     * match, the last one wins: with current value b and items A, B, b, index 2 is selected. With
     * no match the first item is chosen and becomes the current value. Null or empty input clears
     * the list and leaves events suppressed.
     */
    public void setStringArray(java.util.ArrayList<String> items) {

        try {
            suppressEvents = true;
            this.removeAllItems();

            if (items == null) {
                return;
            }

            if (items.size() < 1) {
                return;
            }

            int sel = -1;

            for (int i=0;i<items.size();i++) {
                String item = items.get(i);

                if (item.equalsIgnoreCase(currentValue)) {
                    sel = i;
                }

                this.addItem(item);
            }

            if (sel >= 0) {
                this.setSelectedIndex(sel);
            }else {
                this.setSelectedIndex(0);
            }

            currentValue = (String)this.getSelectedItem();
            suppressEvents = false;

        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (suppressEvents) {
                return;
            }
            // Only SELECTED events count, so the DESELECTED half of a change does not broadcast a
            // second time.
            if (e.getStateChange() == ItemEvent.SELECTED) {

                if (this.getItemCount() < 1) {
                    return;
                }

                System.out.println(logTag);

                currentValue = (String)this.getSelectedItem();
                // Listeners get this combo as the source and a null payload. The new value is
                // already in currentValue.
                listeners.broadcast(this, null);
            }
        }catch(Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
}
