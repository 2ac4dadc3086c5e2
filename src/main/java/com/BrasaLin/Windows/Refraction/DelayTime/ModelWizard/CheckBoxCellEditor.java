package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class CheckBoxCellEditor extends DefaultCellEditor
   {
   //Editor component for the cells
   protected OptionsPanel component = new  OptionsPanel();

   //The cell value as text
   private String text;

   //Set true while the editor is active, cleared when the value is read or editing stops
   private boolean hasText;

   //The raw value last passed to the editor
   private Object value;

   public CheckBoxCellEditor( JCheckBox checkBox )
      {
      super( checkBox );

      component.setOpaque( true );
      }

   @Override
public Component getTableCellEditorComponent( JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column )
      {
      int dwFlag = Model.getEditorFlag();

      if( isSelected ) {
         component.setForeground( table.getSelectionForeground() );
         component.setBackground( table.getSelectionBackground() );
         if( dwFlag == 0 ) {
          component.setForeground( table.getForeground() );
          component.setBackground( table.getBackground() );
        }
         }
      else
         {
         component.setForeground( table.getForeground() );
         component.setBackground( table.getBackground() );
         }

      text = ( value == null ) ? "" : value.toString();
      hasText = true;
      this.value = value;
      return component;
      }

   @Override
public Object getCellEditorValue()
      {
      if( hasText )
         {
         }
      hasText = false;
      return new String( text );
      }

   //Clear the active flag before stopping
   @Override
public boolean stopCellEditing()
      {
      hasText = false;
      return super.stopCellEditing();
      }

   @Override
protected void fireEditingStopped()
      {
      super.fireEditingStopped();
      }
   }
