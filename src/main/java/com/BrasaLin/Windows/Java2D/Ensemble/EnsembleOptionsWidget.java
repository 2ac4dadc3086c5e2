package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePainter2;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleOptionsWidget

extends LinearLayoutWidget

implements ActionListener, GenericObjectListener.Listener
{
//******************************************************************************
// Variables
//******************************************************************************
protected JCheckBox            outlineCheckBox        = new JCheckBox(strings[2]);
protected JButton              outlineColorButton;
protected Color                outlineColor           = Color.BLACK;
//
protected JCheckBox            fillCheckBox           = new JCheckBox(strings[20]);
protected JButton              fillColorButton;
protected Color                fillColor              = Color.RED;
//
protected JCheckBox            lineCheckBox           = new JCheckBox(strings[8]);
protected JCheckBox            autoScaleCheckBox      = new JCheckBox(strings[19]);
protected JTextField           minSizeField           = new JTextField("");
protected JTextField           maxSizeField           = new JTextField("");
protected GenericObjectListener     changeListener         = new GenericObjectListener();
protected JCheckBox            smoothCheckBox         = new JCheckBox(strings[16]);
//
protected JRadioButton         firstRadioButton       = new JRadioButton(strings[4]);
protected JRadioButton         countRadioButton       = new JRadioButton(strings[9]);
protected ButtonGroup          radioGroup             = new ButtonGroup();
protected JTextField           countField             = new JTextField("");
//
protected ParameterBinder      settingsBinder         = new ParameterBinder();

private static final String[] strings;

//******************************************************************************
// Decodes the packed string table
//******************************************************************************
   static
      {
      String[] decoded = new String[27]; java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0015';
      int offset = -1;
      if(packed.isEmpty()) { strings = decoded; } else
      outer:
      while(true)
         {
         int seed = 120;
         offset++;
         String chunk = packed.substring(offset, offset + chunkLength);
         int stage = -1;
         while(true)
            {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while(true)
               {
               if(charCount <= index)
                  {
                  String value = new String(chars).intern();
                  switch(stage)
                     {
                     case 0:
                        decoded[count++] = value;
                        if((offset += chunkLength) < packedLength)
                           {
                           chunkLength = packed.charAt(offset);
                           break;
                           }
                        strings = decoded;
                        break outer;
                     default:
                        decoded[count++] = value;
                        if((offset += chunkLength) < packedLength)
                           {
                           chunkLength = packed.charAt(offset);
                           continue outer;
                           }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0007';
                        offset = -1;
                        break;
                     }
                  seed = 114;
                  offset++;
                  chunk = packed.substring(offset, offset + chunkLength);
                  stage = 0;
                  break;
                  }
               int key;
               switch(index % 7)
                  {
                  case 0:
                     key = 49;
                     break;
                  case 1:
                     key = 3;
                     break;
                  case 2:
                     key = 124;
                     break;
                  case 3:
                     key = 36;
                     break;
                  case 4:
                     key = 66;
                     break;
                  case 5:
                     key = 89;
                     break;
                  default:
                     key = 13;
                     break;
                  }
               chars[index] = (char)(chars[index] ^ (seed ^ key));
               index++;
               }
            }
         }
      }
//******************************************************************************
//******************************************************************************
   /**
    * setSizeRange
    * @param low
    * @param high
    */
   public void setSizeRange(final double low, final double high)
      {try{
      minSizeField.setText(Double.toString(low));
      maxSizeField.setText(Double.toString(high));
   }catch(Exception e){ExceptionMonitor.add(e);}}
//******************************************************************************
// EnsembleOptionsWidget
//******************************************************************************
   /**
    * EnsembleOptionsWidget
    * @param title
    */
   public EnsembleOptionsWidget(final String title)
      {super(Direction.Vertical,0,strings[3]);
      try
         {/////////////////////////////////////////////////////////////////////////////////////
         LinearLayoutWidget horz = createLinearLayoutWidget(Direction.Horizontal,0,null,0);
         /////////////////////////////////////////////////////////////////////////////////////
         horz.addComponent(outlineCheckBox,0);
         outlineCheckBox.setSelected(true);
         outlineCheckBox.addActionListener(this);
         outlineColorButton = ToolIcons.addButtonToLayout(horz,ToolButtonType.Color,strings[24],this);
         horz.addStretch(10);
         //
         horz.addComponent(fillCheckBox,0);
         fillCheckBox.setSelected(false);
         fillCheckBox.addActionListener(this);
         fillColorButton = ToolIcons.addButtonToLayout(horz,ToolButtonType.Color,strings[0],this);
         /////////////////////////////////////////////////////////////////////////////////////
         horz = createLinearLayoutWidget(Direction.Horizontal,0,null,0);
         /////////////////////////////////////////////////////////////////////////////////////		
         horz.addComponent(new JLabel(strings[18]),0);
         horz.addComponent(minSizeField,10);	
         horz.addComponent(new JLabel(strings[17]),0);
         horz.addComponent(maxSizeField,10);	
         horz.addComponent(autoScaleCheckBox,0);	
         maxSizeField.addActionListener(this);
         minSizeField.addActionListener(this);
         autoScaleCheckBox.addActionListener(this);
         autoScaleCheckBox.setSelected(true);
         //
         addComponent(lineCheckBox,0);
         lineCheckBox.addActionListener(this);
         lineCheckBox.setSelected(true);	
         //
         addComponent(smoothCheckBox,0);
         smoothCheckBox.addActionListener(this);
         smoothCheckBox.setSelected(false);	
         //
         /////////////////////////////////////////////////////////////////////////////////////
         LinearLayoutWidget vert = createVertical(0, strings[1], 0);
         {
         vert.addComponent(firstRadioButton,0);
         vert.addComponent(countRadioButton,0);
         //
         firstRadioButton.addActionListener(this);
         radioGroup.add(firstRadioButton);
         countRadioButton.addActionListener(this);
         radioGroup.add(countRadioButton);
         firstRadioButton.setSelected(true);	
         //
         vert.addHorzPair(new JLabel(strings[21]),0,countField,10);
         countField.addActionListener(this);
         countField.setEnabled(countRadioButton.isSelected());
         if(title == null) addStretch(10);
         }
         /////////////////////////////////////////////////////////////////////////////////////
         //Finish
         /////////////////////////////////////////////////////////////////////////////////////
         Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
         //
         settingsBinder.addCheckBox(strings[5], lineCheckBox, true);
         settingsBinder.addCheckBox(strings[25], fillCheckBox, false);
         settingsBinder.addCheckBox(strings[7], outlineCheckBox, true);
         settingsBinder.addCheckBox(strings[14], autoScaleCheckBox, true);
         settingsBinder.addCheckBox(strings[22], smoothCheckBox, false);
         settingsBinder.addText(strings[6], countField, "");
         settingsBinder.addText(strings[26], minSizeField, strings[13]);
         settingsBinder.addText(strings[15], maxSizeField, strings[11]);
      }catch(Exception e){ExceptionMonitor.add(e);}}
//******************************************************************************
// getChangeListener
//******************************************************************************
   public GenericObjectListener getChangeListener(){return changeListener;}
   @Override
   public void handleGenericObjectListener(Object sender, Object data){}
   /**
    * setLineChecked
    * @param checked
    */
   public void setLineChecked(final boolean checked)
      {try{
      lineCheckBox.setSelected(checked);
   }catch(Exception e){ExceptionMonitor.add(e);}}
//******************************************************************************
// loadParameters
//******************************************************************************
   public void loadParameters(final ParameterTree parameters)
      {
      try
      {
         settingsBinder.setParameters(parameters.ParameterTree_get(strings[12]));
      }
      catch (Exception e) {
         ExceptionMonitor.add(e);
      }
      }
//******************************************************************************
// resetSettings
//******************************************************************************
   public void resetSettings()
      {
      try
         {
         settingsBinder.save();
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
//******************************************************************************
// selectCountRadio
//******************************************************************************
   public void selectCountRadio()
      {try{
      countRadioButton.setSelected(true);
      countField.setEnabled(true);
   }catch(Exception e){ExceptionMonitor.add(e);}}
//******************************************************************************
// setFillAndOutline
//******************************************************************************
   public void setFillAndOutline(final boolean fill, final boolean outline)
      {
      fillCheckBox.setSelected(fill);
      outlineCheckBox.setSelected(outline);
      }
//******************************************************************************
//******************************************************************************
   /**
    * setAutoScaleChecked
    * @param checked
    */
   public void setAutoScaleChecked(final boolean checked)
      {try{
      autoScaleCheckBox.setSelected(checked);
   }catch(Exception e){ExceptionMonitor.add(e);}}
//******************************************************************************
// applySettings
//******************************************************************************
   public void applySettings(final EnsemblePainter2 painter)
      {try
         {//Copy the current widget state into the painter
         painter.autoScale = autoScaleCheckBox.isSelected();
         painter.maxSize = (float)Tools_Widget.extractDouble(maxSizeField, 1.2, 1.0, 20.0);
         painter.minSize = (float)Tools_Widget.extractDouble(minSizeField, 1.2, 0.5, 20.0);
         painter.drawLines = lineCheckBox.isSelected();
         painter.drawOutline = outlineCheckBox.isSelected();
         painter.outlineColor = outlineColor;
         painter.drawFill = fillCheckBox.isSelected();
         painter.fillColor = fillColor; 	
         painter.smoothLines = smoothCheckBox.isSelected();
         painter.showFirstOnly = firstRadioButton.isSelected(); //first radio unchecked implies count -- no other options
         painter.count = Tools_Widget.extractInteger(countField, 5, 2, 20);
         }catch(Exception e){ExceptionMonitor.add(e);}}
//******************************************************************************
// setColors
//******************************************************************************
   public void setColors(final Color outlineColor, final Color fillColor)
      {try{
      this.fillColor = fillColor;
      this.outlineColor = outlineColor;	
   }catch(Exception e){ExceptionMonitor.add(e);}}
//******************************************************************************
//******************************************************************************
   /**
    * actionPerformed callback
    */
   @Override
   public void actionPerformed(final ActionEvent event)
      {try{	
      /////////////////////////////////////////////////////////////////////////////////////
      //Buttons
      /////////////////////////////////////////////////////////////////////////////////////
      if(event.getSource() == fillColorButton)
         {
         Color selectedColor = JColorChooser.showDialog(this,strings[10],fillColor);
         if(selectedColor == null) return;
         fillColor = selectedColor;
         }
      //
      if(event.getSource() == outlineColorButton)
         {
         Color selectedColor = JColorChooser.showDialog(this,strings[23],outlineColor);
         if(selectedColor == null) return;
         outlineColor = selectedColor;
         }
      /////////////////////////////////////////////////////////////////////////////////////
      //set enabled state before broadcast
      /////////////////////////////////////////////////////////////////////////////////////
      countField.setEnabled(countRadioButton.isSelected());
      /////////////////////////////////////////////////////////////////////////////////////
      //Broadcast
      /////////////////////////////////////////////////////////////////////////////////////
      changeListener.broadcast(this, null);
   }catch(Exception e){ExceptionMonitor.add(e);}}
//******************************************************************************
//******************************************************************************
}
