/*
 * Renders list entries as labels that show a ModelRow's own text, and blanks any other value. The
 * default list renderer still supplies fonts, colors and selection styling.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class ModelListCellRenderer extends DefaultListCellRenderer
   {

   @Override
public Component getListCellRendererComponent( JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus )
      {
      int dwFlag = Model.getRendererFlag();

      JLabel label;
      label = (JLabel) super.getListCellRendererComponent( list, value, index,
         isSelected, cellHasFocus );
      if( value instanceof ModelRow )
         {
         ModelRow row = (ModelRow) value;
         label.setText( row.toString() );
         // With a nonzero renderer flag, ModelRow text is also cleared by the empty-text
         // assignment below.
         if( dwFlag == 0 )
            return label;
         }
      label.setText( "" );

      return label;
      }

   }
