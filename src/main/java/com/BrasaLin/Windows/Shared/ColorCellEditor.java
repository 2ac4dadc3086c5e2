/*
 * Lets a JTable cell holding a Color be edited through a borderless button that opens a modal
 * color chooser. The table calls getTableCellEditorComponent to load the cell's color and get the
 * button. Clicking the button shows the dialog and then stops editing, after which the table reads
 * the color back through getCellEditorValue. The editor listens to both the button and the
 * dialog's OK button, so both paths meet in actionPerformed and share selectedColor.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
  public ColorCellEditor() {
    try {
      colorButton = new JButton();
      colorButton.setActionCommand(strings[1]);
      colorButton.addActionListener(this);
      colorButton.setBorderPainted(false);

      colorChooser = new JColorChooser();
      // Modal dialog with this editor as the OK listener and no cancel listener, so cancelling
      // leaves selectedColor at the cell's starting value.
      colorDialog = JColorChooser.createDialog(colorButton, strings[2], true, colorChooser, this, null);

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      if (selectCommand.equals(e.getActionCommand())) {
        // The user has clicked the cell, so bring up the dialog.
        colorButton.setBackground(selectedColor);
        colorChooser.setColor(selectedColor);
        // Because the dialog is modal, this call blocks until the dialog closes; by then an OK
        // press has already run the else branch and stored the chosen color.
        colorDialog.setVisible(true);

        // Make the renderer reappear.
        fireEditingStopped();

      } else { // User pressed dialog's "OK" button.
        // Reached for any action command other than selectCommand, which includes the dialog's OK
        // listener.
        selectedColor = colorChooser.getColor();
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // Implement the one CellEditor method that AbstractCellEditor doesn't.
  @Override
  public Object getCellEditorValue() {
    return selectedColor;
  }

  // Implement the one method defined by TableCellEditor.
  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
      int column) {
    // Seeds the editor with the cell's current color; a non-Color value throws ClassCastException,
    // and null leaves selectedColor null.
    selectedColor = (Color) value;
    return colorButton;
  }

  Color selectedColor;

  JButton colorButton;
  JColorChooser colorChooser;
  JDialog colorDialog;

  protected static final String selectCommand;
  private static final String[] strings;

  // Decodes the packed strings, chunk by chunk.
  static {
    String[] decoded = new String[3];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 4;
    int offset = -1;
    while (!packed.isEmpty()) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 127;
            break;
          case 1:
            mask = 47;
            break;
          case 2:
            mask = 33;
            break;
          case 3:
            mask = 60;
            break;
          case 4:
            mask = 61;
            break;
          case 5:
            mask = 27;
            break;
          default:
            mask = 13;
            break;
        }
        chars[i] = (char) (chars[i] ^ (119 ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      break;
    }
    strings = decoded;
    selectCommand = strings[0];
  }

}
