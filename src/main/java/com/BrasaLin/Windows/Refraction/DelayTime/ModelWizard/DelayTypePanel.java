/*
 * Builds the wizard page where the user picks how delay times are treated: none, zero mean, or
 * tied to another model. Three radio buttons share one ButtonGroup. Each click writes the matching
 * DelayMode into wizardModel at once, and the tie-target row is shown only while the tie option is
 * selected. prepare refills the tie-target combo with sorted names from AngleTools. commit writes
 * the final mode and the combo's selection into the shared WizardModel, and labels come from the
 * texts array built by the static initializer.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams.DelayMode;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DelayTypePanel extends LinearLayoutWidget 
   implements ItemListener, ActionListener, WizardPage, DocumentListener
   {
   
   /**
    * State object passed in by the caller; this page writes only its delayMode and tieTarget
    * fields.
    */
   protected WizardModel wizardModel;
   protected JRadioButton noneRadio = new JRadioButton(texts[2]);
   protected JRadioButton zeroMeanRadio = new JRadioButton(texts[1]);
   protected JRadioButton tieRadio = new JRadioButton(texts[3]);
   
   /**
    * Holding all three radios in one group makes their selection exclusive, so at most one of the
    * three checks in actionPerformed and commit matches.
    */
   protected ButtonGroup radioGroup = new ButtonGroup();
   
   /**
    * Row with the tie-target label and combo; it is visible only while tieRadio is selected.
    */
   protected LinearLayoutWidget tieRow;
   protected ComboStringListWrapper tieTargetList;
	
   public DelayTypePanel(WizardModel wizardModel)
      {
      super(Direction.Vertical, 3, null);
		
      try
         {
         this.wizardModel = wizardModel;
		
         addComponent(noneRadio, 0);
         addComponent(zeroMeanRadio, 0);
         addComponent(tieRadio, 0);
		
         radioGroup.add(noneRadio);
         radioGroup.add(zeroMeanRadio);
         radioGroup.add(tieRadio);
		
         // The initial radio and the model's mode are set together so they agree before any click;
         // the action listeners are added only afterwards.
         noneRadio.setSelected(true);
         this.wizardModel.delayMode = DelayMode.None;
		
         noneRadio.addActionListener(this);
         zeroMeanRadio.addActionListener(this);
         tieRadio.addActionListener(this);
		
         tieTargetList = new ComboStringListWrapper();
		
         tieRow = createHorizontal(3, null, 0);
         tieRow.addComponent(new JLabel(texts[0]), 0);
         tieRow.addComponent(tieTargetList, 10);
         // Starts hidden because noneRadio is the initial choice.
         tieRow.setVisible(false);
		
         addStretch(10);
         }
      catch (Exception e)
         {
         // A failure here is logged and the constructor returns normally, so the panel may be only
         // partly built.
         ExceptionMonitor.add(e);
         }
      }
	
   /**
    * Replaces the combo's items with the names from AngleTools; if listing or sorting throws, the
    * error is logged and the combo keeps its previous items.
    */
   protected void loadTieTargets()
      {
      try
         {
         RefractionContext.getFlags();
         ArrayList<String> modelNames = AngleTools.listNames(texts[4]);
         // Natural String order is case-sensitive, so names starting with upper-case letters sort
         // before lower-case ones.
         Collections.sort(modelNames);
         tieTargetList.setStringArray(modelNames);
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }	
	
   @Override
   public void activate()
      {
      }
	
   /**
    * Mirrors each click into the model right away and toggles the tie row, e.g. clicking tieRadio
    * sets TieToAnother and shows the row, while clicking noneRadio hides it again.
    */
   @Override
   public void actionPerformed(ActionEvent event)
      {
      try
         {
         if (noneRadio.isSelected())
            {
            wizardModel.delayMode = DelayMode.None;
            }
			
         if (zeroMeanRadio.isSelected())
            {
            wizardModel.delayMode = DelayMode.ZeroMean;
            }
			
         if (tieRadio.isSelected())
            {
            wizardModel.delayMode = DelayMode.TieToAnother;
            }
			
         tieRow.setVisible(tieRadio.isSelected());
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
	
   @Override
   public void itemStateChanged(ItemEvent event)
      {
      }
	
   @Override
   public GenericObjectListener getBroadcaster()
      {
      return null;
      }

   /**
    * Always accepts, since every radio state maps to a valid mode.
    */
   @Override
   public boolean validatePage()
      {
      return true;
      }
	
   /**
    * Writes the mode again from the current selection, then copies the combo's selected string
    * into tieTarget whichever mode is chosen, e.g. with zeroMeanRadio selected the tie target is
    * still copied.
    */
   @Override
   public void commit()
      {
      try
         {
         if (noneRadio.isSelected())
            {
            wizardModel.delayMode = DelayMode.None;
            }
			
         if (zeroMeanRadio.isSelected())
            {
            wizardModel.delayMode = DelayMode.ZeroMean;
            }
			
         if (tieRadio.isSelected())
            {
            wizardModel.delayMode = DelayMode.TieToAnother;
            }
			
         wizardModel.tieTarget = tieTargetList.getSelectedString();
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
   /**
    * Reloads the tie targets on every call, so the combo lists the names present at that moment.
    */
   @Override
   public void prepare()
      {
      try	
         {
         loadTieTargets();
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
	
   /**
    * No document is registered with this page, so the three document callbacks do nothing.
    */
   @Override
   public void insertUpdate(DocumentEvent e)
      {
      }
   @Override
   public void removeUpdate(DocumentEvent e)
      {
      }
   @Override
   public void changedUpdate(DocumentEvent e)
      {
      }
	
   /**
    * Label strings read by the field initializers, the constructor and loadTieTargets; filled once
    * by the static initializer below.
    */
   private static final String[] texts;
	
   // Decodes the UI texts once at class load.
   static
      {
      // Every slot starts filled, so an index that receives no record holds a string rather than
      // null.
      String[] decoded = new String[5]; java.util.Arrays.fill(decoded, "");
      int count = 0;
      String encoded = "";
      int encodedLength = ""
            .length();
      char chunkLength = '\u0014';
      int position = -1;
      // With no encoded data the pre-filled array becomes texts directly and the loop never runs.
      if (encoded.isEmpty()) { texts = decoded; } else
      decode:
      while (true)
         {
         int key = 83;
         position++;
         // Each record is one length character followed by that many encoded characters; position
         // points just after the length character.
         String chunk = encoded.substring(position, position + chunkLength);
         int phase = -1;
         while (true)
            {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while (true)
               {
               if (charCount <= index)
                  {
                  String value = new String(chars).intern();
                  switch (phase)
                     {
                     case 0:
                        decoded[count++] = value;
                        // Skips past the record just read; if data remains, the character there
                        // gives the next record's length.
                        if ((position += chunkLength) < encodedLength)
                           {
                           chunkLength = encoded.charAt(position);
                           break;
                           }
                        texts = decoded;
                        break decode;
                     default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength)
                           {
                           chunkLength = encoded.charAt(position);
                           continue decode;
                           }
                        encoded = "";
                        encodedLength = ""
                              .length();
                        chunkLength = '>';
                        position = -1;
                        break;
                     }
                  key = 10;
                  position++;
                  chunk = encoded.substring(position, position + chunkLength);
                  phase = 0;
                  break;
                  }
               int mask;
               // The mask cycles through seven values by the character's index in the record, e.g.
               // index 8 uses the same mask as index 1.
               switch (index % 7)
                  {
                  case 0:
                     mask = 14;
                     break;
                  case 1:
                     mask = 93;
                     break;
                  case 2:
                     mask = 39;
                     break;
                  case 3:
                     mask = 101;
                     break;
                  case 4:
                     mask = 37;
                     break;
                  case 5:
                     mask = 44;
                     break;
                  default:
                     mask = 3;
                     break;
                  }
               // Each character is XORed with key ^ mask, so applying the same step again restores
               // the input.
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
               }
            }
         }
      }
	
}
