package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/** Custom cell renderer for Color objects in a JTable. */
public class ColorCellRenderer  extends JLabel implements TableCellRenderer
{
    /** Border for selected cell, created on first use. */
    Border selectedBorder = null;

    /** Border for unselected cell, created on first use. */
    Border unselectedBorder = null;

    /** If true, reflect selection in a border. */
    boolean useBorder = true;

    public ColorCellRenderer(boolean useBorder)
    { this.useBorder = useBorder;
        setOpaque(true); }

    /**
     * Get the cell component, for rendering.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column)
    {
        try
       { if (value == null) return this;
        if (!(value instanceof Color)) return this;
        Color color = (Color)value;
        setBackground(color);

        if (useBorder)
        {
            if (selected)
            {
                if (selectedBorder == null)
                { selectedBorder = BorderFactory.createMatteBorder(2,5,2,5, table.getSelectionBackground()); }

                setBorder(selectedBorder);
            }
            else
            {
                if (unselectedBorder == null)
                { unselectedBorder = BorderFactory.createMatteBorder(2,5,2,5, table.getBackground()); }

                setBorder(unselectedBorder);
            }
        }

        int  red   = color.getRed();
        int  green = color.getGreen();
        int  blue  = color.getBlue();
        String red_  = String.valueOf(red);
        String green_= String.valueOf(green);
        String blue_ = String.valueOf(blue);
        setToolTipText	(strings[2] + red_ + strings[0] + green_ + strings[1] + blue_); }
        catch (Exception e)
        { e.printStackTrace(); }

        return this;
    }

    private static final String[] strings;


    static
    {
        String[] list = new String[3];
        java.util.Arrays.fill(list, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0002';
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
                        key = 21;
                        break;
                    case 1:
                        key = 34;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 11;
                        break;
                    case 4:
                        key = 79;
                        break;
                    case 5:
                        key = 56;
                        break;
                    default:
                        key = 49;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (25 ^ key));
            }
            list[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= length)
                break;
            chunkLength = encoded.charAt(pos);
        }
        strings = list;
    }

}
