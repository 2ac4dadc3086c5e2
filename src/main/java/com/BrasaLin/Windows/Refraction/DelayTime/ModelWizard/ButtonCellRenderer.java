/*
 * Renders table cells as opaque buttons that show the cell value as text. Selected cells use the
 * table's selection colors unless the shared renderer flag from Model is nonzero. In that case,
 * and for every unselected cell, the button takes the table's foreground and a background looked
 * up in UIManager under a key built when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ButtonCellRenderer extends JButton implements TableCellRenderer
   {
	public ButtonCellRenderer()
      {
      // Without opacity the button may not paint the background that each render call sets.
      setOpaque( true );
      }

   @Override
public Component getTableCellRendererComponent( JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column )
      {
      int dwFlag = Model.getRendererFlag();

      if (isSelected) {
        setForeground( table.getSelectionForeground() );
        setBackground( table.getSelectionBackground() );
        // A nonzero flag overrides the selection colors just set, so selected cells look like
        // unselected ones.
        if( dwFlag != 0 ) {
          setForeground( table.getForeground() );
          setBackground( UIManager.getColor( backgroundColorKey ) );
        }
      }
      else
         {
         setForeground( table.getForeground() );
         setBackground( UIManager.getColor( backgroundColorKey ) );
         }

      // One button instance serves every cell, so text and colors must be set on each call; null
      // shows as empty text.
      setText( (value == null) ? "" : value.toString() );
      return this;
      }

  // Encoded string constant, decoded when the class loads.
  private static final String backgroundColorKey;
  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int key = 69;
    int index = 0;
    // Each character is XORed with key ^ mask, and the mask cycles through seven values by index
    // modulo 7.
    for(; length > index; ++index) {
      char c = chars[index];
      int mask;
      switch (index % 7) {
      case 0: mask = 5;
        break;
      case 1: mask = 42;
          break;
      case 2: mask = 66;
          break;
      case 3: mask = 124;
          break;
      case 4: mask = 70;
          break;
      case 5: mask = 91;
          break;
      default: mask = 42;
          break;
      }
      chars[index] = (char) (c ^ (key ^ mask));
    }
    backgroundColorKey = new String( chars ).intern();
  }
  
  }
