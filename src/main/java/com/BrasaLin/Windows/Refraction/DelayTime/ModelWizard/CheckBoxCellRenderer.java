/*
 * Swing table cell renderer that hands back this panel for every cell, changing only its colours.
 * Selected cells take the table's selection colours; other cells take the table foreground and a
 * UIManager colour looked up under a key that the static block builds once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellRenderer extends OptionsPanel implements TableCellRenderer
{
	
	public CheckBoxCellRenderer()
	{
		super();
		// Opaque is required for the background set per cell to be painted at all.
		setOpaque(true);
	}
	
	
    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value,                                                              
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
    {
        if (isSelected)
        {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        }
        else
        {
            setForeground(table.getForeground());
            setBackground(UIManager.getColor(key));
        }

        // The same instance serves every cell, and value, row and column are ignored, so cells
        // differ only in colour.
        return this;
    }
	
	private final static String key;

	// The key is stored XOR-encoded
	static
	{
		char[] chars = "".toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int mask;
			switch(i % 7)
			{
				case 0:
					mask = 61;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 68;
					break;
				case 4:
					mask = 111;
					break;
				case 5:
					mask = 38;
					break;
				default:
					mask = 95;
					break;
			}
			// Each character is XORed with 17 XOR a mask picked by position mod 7; position 0 uses
			// 17^61 = 44.
			chars[i] = (char) (chars[i] ^ (17 ^ mask));
		}
		key = new String(chars).intern();
	}


}
