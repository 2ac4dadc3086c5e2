/*
 * Adds a menu with three items to the given menu bar, two above a separator and one below it, and
 * opens a component through the application's component manager when an item is chosen. This
 * object is registered as the listener for each item, and actionPerformed picks the component by
 * comparing the event source with the stored item fields. The menu title and item labels come from
 * the strings table. The static initializer at the end of the class fills that table when the
 * class loads, before any constructor can index it.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.InteractiveTomographyPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener {
    private static final String[] strings;

    public TomographyMenu(JMenuBar parent) {
        // The menu is created outside the try block, so the field is set even when adding it to a
        // null or failing menu bar throws; the item fields then stay null and no event source can
        // match them.
        this.menu = new JMenu(strings[4]);
        try {
            parent.add(this.menu);
            // Creation order fixes the visual order: firstItem, secondItem, the separator, then
            // thirdItem.
            this.firstItem = this.createItem(this.menu, strings[6]);
            this.secondItem = this.createItem(this.menu, strings[8]);
            this.menu.addSeparator();
            this.thirdItem = this.createItem(this.menu, strings[3]);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected JMenuItem createItem(JMenu parent, String text) {
        try {
            JMenuItem menuItem = new JMenuItem(text);
            parent.add(menuItem);
            menuItem.addActionListener(this);
            return menuItem;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
            // Sources are compared by reference; the strings[4] passed here is the same entry used
            // as the menu title.
            if (event.getSource() == this.firstItem) {
                componentManager.showComponent(VnsResultsPanel.class.getName(), strings[2], strings[4], true);
            } else if (event.getSource() == this.thirdItem) {
                componentManager.showComponent(InteractiveTomographyPanel.class.getName(), strings[0], strings[1], true);
            } else if (event.getSource() == this.secondItem) {
                componentManager.showComponent(ElevationTableWriter.class.getName(), strings[7], strings[5], true);
            } else {
                return;
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected JMenu menu;
    protected JMenuItem firstItem;
    protected JMenuItem thirdItem;
    protected JMenuItem secondItem;

    static {
        // Decodes the string table from two encoded segments of length-prefixed parts.
        String[] stringArray = new String[9];
        java.util.Arrays.fill(stringArray, "");
        int count = 0;
        // Both segments go through one loop with one running count, each using the first part
        // length and key at its own index in the parallel arrays; an empty segment adds nothing.
        String[] segments = {"", ""};
        char[] firstLengths = {'\b', '\u0013'};
        int[] keys = {125, 86};
        for (int segment = 0; segment < segments.length; segment++) {
            String encoded = segments[segment];
            int length = encoded.length();
            char partLength = firstLengths[segment];
            int position = -1;
            while (!encoded.isEmpty()) {
                ++position;
                char[] chars = encoded.substring(position, position + partLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 122;
                            break;
                        case 1:
                            mask = 84;
                            break;
                        case 2:
                            mask = 105;
                            break;
                        case 3:
                            mask = 121;
                            break;
                        case 4:
                            mask = 110;
                            break;
                        case 5:
                            mask = 70;
                            break;
                        default:
                            mask = 119;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (keys[segment] ^ mask));
                }
                stringArray[count++] = new String(chars).intern();
                // Each later part's length is the character right after the previous part, which
                // the pre-increment at the loop top skips.
                position += partLength;
                if (position >= length) {
                    break;
                }
                partLength = encoded.charAt(position);
            }
        }
        strings = stringArray;
    }
}
