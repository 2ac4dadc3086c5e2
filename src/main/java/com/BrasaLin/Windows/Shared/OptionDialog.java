/*
 * A modal dialog that turns each Item of an ItemList into a titled vertical group holding an
 * optional label and a button, with one checkbox below all groups. Pressing any button copies that
 * button's text into selectedText and disposes the dialog. Because the dialog is modal and the
 * constructor itself calls setVisible(true), construction blocks until the dialog closes, so
 * callers read selectedText after the constructor returns. If the checkbox is ticked at that
 * moment, a boolean parameter is stored as false, the parameter tree is saved, and
 * RefractionManager is reset and disabled.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class OptionDialog extends JDialog implements ActionListener
{
    public static class Item
    {
        public String title;
        public String buttonText;
        public String labelText;

        public Item()
        {
            title = "";
            buttonText = "";
            labelText = "";
        }
    }

    /**
     * Pairs each Item with the widgets built for it, so actionPerformed can map an event source
     * back to its row.
     */
    protected class ItemRow
    {
        public Item item;
        public LinearLayoutWidget layout;
        public JLabel label;
        public JButton button;
    }

    protected ArrayList<ItemRow> rows = new ArrayList<ItemRow>();
    protected JCheckBox checkBox;
    private static final String[] strings;


    /**
     * strings is filled by the static initializer during class initialization, before any
     * constructor can read strings[0] or strings[2].
     */
    public OptionDialog(String labelText, Frame owner, String title, ItemList itemList)
    {
        super(owner, title, true);
        checkBox = new JCheckBox(strings[0]);
        // Set before the window opens, so selectedText keeps this value when the dialog is closed
        // from its title bar rather than by a button.
        selectedText = "";
        try
        {
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget layout = LinearLayoutWidget.vert(5, null);
            if (labelText != null)
            {
                JLabel titleLabel = layout.createLabel(labelText, 0, 0);
                titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            }
            Color selectedColor = new Color(255, 255, 255);
            Color unselectedColor = new Color(255, 255, 255);
            // A null itemList throws here; the exception goes to ExceptionMonitor and the dialog
            // is never shown.
            for (Item item : itemList.items)
            {
                ItemRow row = new ItemRow();
                row.item = item;
                row.layout = layout.createVertical(3, item.title, 0);
                // Item defaults labelText to an empty string, so a row has no label only when
                // addItem was given null.
                if (item.labelText != null)
                    row.label = row.layout.createLabel(item.labelText, 0, 0);
                row.button = row.layout.createButton(item.buttonText, this, 0);
                rows.add(row);
            }
            layout.addComponent(checkBox, 0);
            this.getContentPane().add(layout, strings[2]);
            // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window releases it, as
            // actionPerformed does.
            this.setDefaultCloseOperation(2);
            this.pack();
            // Widens the packed size by 50 pixels; for example a packed width of 300 becomes 350
            // while the height is unchanged.
            this.setSize(this.getSize().width + 50, this.getSize().height);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public String selectedText;

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // The checkbox is checked on every button press, before the pressed button is matched.
            if (checkBox.isSelected())
            {
                SharedApplicationData.singleton().getParameterTree().bool_put(strings[1], false);
                SharedApplicationData.singleton().saveParameterTree();
                RefractionManager.reset();
                RefractionManager.enabled = false;
            }
            // Only row buttons register this listener, so the source is compared by identity
            // against each row's button.
            for (ItemRow row : this.rows)
                if (event.getSource() == row.button)
                    selectedText = row.button.getText();
            this.dispose();
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    static
    {
        String[] list = new String[3];
        java.util.Arrays.fill(list, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0018';
        int pos = -1;
        while (!encoded.isEmpty())
        {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int key;
                switch (index % 7)
                {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 112;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 2;
                        break;
                    case 4:
                        key = 57;
                        break;
                    case 5:
                        key = 125;
                        break;
                    default:
                        key = 120;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (82 ^ key));
            }
            list[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= length)
                break;
            chunkLength = encoded.charAt(pos);
        }
        strings = list;
    }

    public static class ItemList
    {
        public ArrayList<Item> items;

        public ItemList()
        {
            items = new ArrayList<Item>();
        }

        /**
         * Parameters are stored as given, including null; the order is title, label text, then
         * button text.
         */
        public void addItem(String title, String labelText, String buttonText)
        {
            try
            {
                Item item = new Item();
                item.title = title;
                item.buttonText = buttonText;
                item.labelText = labelText;
                items.add(item);
            } catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }

}
