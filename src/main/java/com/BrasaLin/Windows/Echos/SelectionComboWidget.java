/*
 * Shows a label and a combo box filled from an item source, and copies the chosen string into the
 * shared survey state's text whenever the selection changes. The constructor puts the label in
 * column 0 and the combo in column 1 of a grid, registers the widget as the combo's item listener,
 * then fills the combo, so the filling itself can already set the text. validatePage accepts the
 * page only while that text is non-empty. Exceptions go to ExceptionMonitor instead of
 * propagating, and the remaining WizardPage hooks do nothing.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class SelectionComboWidget extends LinearLayoutWidget implements WizardPage, ActionListener,
    GenericObjectListener.Listener, ItemListener
{
    /**
     * Shared survey state: itemStateChanged writes its text and validatePage reads it.
     */
    SurveyState wizard;
    JComboBox selectorCombo = new JComboBox();
    /**
     * labelText is static, so it is initialised at class load, before this instance initializer
     * reads it.
     */
    JLabel selectorLabel = new JLabel(labelText);
    /**
     * Read by index from 0 up to size() - 1 in refreshItems.
     */
    EchoTableSource itemSource;
    private static final String labelText = decode("");

    public SelectionComboWidget(SurveyState wizard, EchoTableSource itemSource)
    {
        super(Direction.Vertical, 3, null);
        try
        {
            this.itemSource = itemSource;

            this.wizard = wizard;
            GridLayoutWidget grid = this.createGridLayoutWidget(0, "", 10);

            // One Dimension serves as both minimum and maximum for label and combo, pinning each
            // at 200 by 40.
            Dimension size = new Dimension();
            size.height = 40;
            size.width = 200;
            this.selectorLabel.setMaximumSize(size);
            this.selectorCombo.setMaximumSize(size);
            this.selectorLabel.setMinimumSize(size);
            this.selectorCombo.setMinimumSize(size);

            grid.addComponent(this.selectorLabel, 0, 0);
            grid.addComponent(this.selectorCombo, 0, 1);

            // Registered before refreshItems, so selections made while filling reach
            // itemStateChanged and set wizard.text.
            this.selectorCombo.addItemListener(this);

            this.refreshItems(this.selectorCombo);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Rebuilds the combo from itemSource and keeps the previous selection when its text is still
     * present, otherwise falls back to the first item.
     */
    void refreshItems(JComboBox combo)
    {
        // Only tested against null inside the fill loop.
        int[] sv = SurveyState.getValues();

        try
        {
            int count = this.itemSource.size();

            // An empty source leaves the combo's items and selection as they are.
            if(count == 0)
            {
                return;
            }

            // Captured before removeAllItems, which clears the selection.
            Object old = combo.getSelectedItem();
            combo.removeAllItems();

            // without the value table only the first item is listed and the old selection is not restored
            fill:
            {
                for(int i = 0; i < count; ++i)
                {
                    String item = this.itemSource.getItem(i);
                    combo.addItem(item);

                    if (sv == null) break fill;
                }

                // The search does not stop at the first hit, so with duplicates the last match
                // wins: items A, B, A and old text A give index 2.
                int index = -1;

                if(old instanceof String)
                {
                    String oldText = (String)old;

                    for(int i = 0; i < combo.getItemCount(); ++i)
                    {
                        String itemText = combo.getItemAt(i).toString();
                        boolean results = itemText.equals(oldText);

                        if (results)
                        {
                            index = i;
                        }
                    }

                    if(index >= 0)
                    {
                        combo.setSelectedIndex(index);
                    }
                }
            }

            // A restored selection is kept; otherwise the first item is selected if any exist.
            if(combo.getSelectedIndex() >= 0)
            {
                return;
            }

            if(combo.getItemCount() > 0)
            {
                combo.setSelectedIndex(0);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void activate()
    {
    }

    @Override
    public void commit()
    {
    }

    @Override
    public boolean validatePage()
    {
        // Starts false, so a failure while reading the text reports the page as invalid.
        boolean retval = false;

        try
        {
            // Passes only for a non-empty text; a null text throws and is caught, leaving false.
            retval = this.wizard.text.length() > 0;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return retval;
    }

    @Override
    public void prepare()
    {
    }

    @Override
    public GenericObjectListener getBroadcaster()
    {
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
    }

    public void handleGenericObjectListener(Object caller, Object data)
    {
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            // Reads the combo's current selection rather than the event's item, so the deselect
            // and select events of one change both store the new item.
            Object object = this.selectorCombo.getSelectedItem();

            // A null selection, such as after removeAllItems, or a non-String item leaves the
            // previous text untouched.
            if(object instanceof String)
            {
                String text = object.toString();

                this.wizard.text = text;
            }

            return;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    // removes the xor mask from a stored string
    private static String decode(String text)
    {
        // Each character is XORed with 37 XOR a mask picked by position modulo 7, so the masks
        // repeat every seven characters. For position 9, 9 % 7 = 2 picks mask 102, and the
        // character is XORed with 37 ^ 102 = 67. Applying the function twice returns the input.
        char[] chars = text.toCharArray();

        for(int i = 0; i < chars.length; ++i)
        {
            int mask;
            switch(i % 7)
            {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 19;
                    break;
                case 4:
                    mask = 97;
                    break;
                case 5:
                    mask = 127;
                    break;
                default:
                    mask = 48;
                    break;
            }

            chars[i] = (char)(chars[i] ^ (37 ^ mask));
        }

        // intern returns the canonical pooled instance of the result.
        return new String(chars).intern();
    }
}
