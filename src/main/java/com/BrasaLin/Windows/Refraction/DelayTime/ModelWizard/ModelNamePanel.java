/*
 * Builds the wizard page where the user types a model name and validates it after every edit,
 * checkbox click, activation and page check. validateName drives the page. It clears
 * wizardModel.modelName, rejects names shorter than three characters or failing
 * Tools_Strings.isAlphaNumeric, then prefixes the name with texts[0] and asks
 * AngleTools.isColumnAvailable about the result. When that call returns true, the name is accepted
 * only if the overwrite checkbox, shown only then, is ticked. commit sets only delayKind, so
 * modelName reaches the model solely through validateName.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams.DelayKind;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelNamePanel extends LinearLayoutWidget 
   implements ItemListener, ActionListener, WizardPage, DocumentListener
   {
   
   protected WizardModel wizardModel;
   /**
    * Replaced in the constructor by the field that createSubTextField returns; only that
    * replacement gets the document listener.
    */
   protected JTextField nameField = new JTextField(texts[2]);
   protected JLabel statusLabel = new JLabel("");
   /**
    * Visible only while isColumnAvailable returns true for the prefixed name; ticking it lets that
    * name be accepted.
    */
   protected JCheckBox overwriteCheckBox = new JCheckBox(texts[3]);
   
   /**
    * Status color for an accepted name when isColumnAvailable returned true, set apart from red
    * for rejection and blue for the other accepted case.
    */
   protected Color okColor = new Color(150, 150, 0);
	
   
   public ModelNamePanel(WizardModel wizardModel)
      {
      super(Direction.Vertical, 3, null);
		
      try
         {
         this.wizardModel = wizardModel;
		
         nameField = createSubTextField(texts[1], texts[8], null);
         // Listening on the new field's document makes every keystroke re-run validateName.
         nameField.getDocument().addDocumentListener(this);
		
         addComponent(statusLabel, 0);
		
         addComponent(overwriteCheckBox, 0);
         overwriteCheckBox.setSelected(false);
         overwriteCheckBox.addActionListener(this);
		
         addStretch(10);
         // Sets the initial status text and modelName for the field's starting text.
         validateName();
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
	
   /**
    * Re-runs the check on each call, so status, checkbox visibility and modelName are recomputed.
    */
   @Override
   public void activate()
      {
      try
         {
         validateName();
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
	
   @Override
   public void actionPerformed(ActionEvent event)
      {
      try
         {
         // Only the overwrite checkbox is wired to this listener; ticking or unticking it can flip
         // the result for a name that isColumnAvailable reports.
         if (event.getSource() == overwriteCheckBox)
            {
            validateName();
            }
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
    * The page is accepted only when validateName returns true.
    */
   @Override
   public boolean validatePage()
      {
      return validateName();
      }
	
   /**
    * Sets only the kind; the name was already stored by the last successful validateName.
    */
   @Override
   public void commit()
      {
      try
         {
         wizardModel.delayKind = DelayKind.Normal;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
   @Override
   public void prepare()
      {
      }
	
   // Checks the entered name, shows the status and stores the full model name when it can be used.
   public boolean validateName()
      {
      try
         {
         boolean result = true;
		
         // Cleared first so every rejecting path leaves modelName empty; only the two accepting
         // branches below set it.
         wizardModel.modelName = "";
         String name = nameField.getText();
		
         statusLabel.setText("");
		
         // Example: "ab" has length 2 and is rejected here, before the character check runs.
         if (name.length() < 3)
            {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(texts[9]);
            return false;
            }
		
         if (!Tools_Strings.isAlphaNumeric(name, true, false))
            {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(texts[7]);
            return false;
            }
			
         // The stored and displayed name is the typed text with the texts[0] prefix, not the bare
         // input.
         String modelName = texts[0] + name;
         // A true result is treated as the name already being taken: the overwrite checkbox is
         // shown and must be ticked to accept.
         boolean exists = AngleTools.isColumnAvailable(modelName, true, true);
         overwriteCheckBox.setVisible(exists);
         // False result: the prefixed name is stored and reported in blue, and the result stays
         // true.
         if (!exists)
            {
            wizardModel.modelName = modelName;
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(String.format(texts[6], modelName));   
            }
         else if (overwriteCheckBox.isSelected())
            {
            wizardModel.modelName = modelName;
            statusLabel.setForeground(okColor);
            statusLabel.setText(String.format(texts[5], modelName));     
            }
         else
            {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(String.format(texts[4], modelName));  
            // Taken name without overwrite: modelName stays cleared and the page is rejected.
            result = false;
            }
         return result;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         // Any exception counts as an invalid name.
         return false;
         }
      }
	
   /**
    * Insertions, removals and attribute changes all re-run the same check, so the status follows
    * the text as it is edited.
    */
   @Override
   public void insertUpdate(DocumentEvent e)
      {
      try
         {
         validateName();
         }
      catch (Exception e2)
         {
         ExceptionMonitor.add(e2);
         }
      }
   @Override
   public void removeUpdate(DocumentEvent e)
      {
      try
         {
         validateName();
         }
      catch (Exception e2)
         {
         ExceptionMonitor.add(e2);
         }
      }
   @Override
   public void changedUpdate(DocumentEvent e)
      {
      try
         {
         validateName();
         }
      catch (Exception e2)
         {
         ExceptionMonitor.add(e2);
         }
      }
	
   /**
    * Label and message strings; texts[4] to texts[6] are used as String.format patterns given the
    * prefixed name.
    */
   private static final String[] texts;
	
   // Decodes the UI texts once at class load.
   static
      {
      // Pre-filled so any index that receives no record holds a string rather than null.
      String[] decoded = new String[10]; java.util.Arrays.fill(decoded, "");
      int count = 0;
      String encoded = "";
      int encodedLength = ""
            .length();
      char chunkLength = '\b';
      int position = -1;
      if (encoded.isEmpty()) { texts = decoded; } else
      decode:
      while (true)
         {
         int key = 22;
         position++;
         // Each record is one length character followed by that many encoded characters.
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
                        // Moves past the record; if data remains, the character there gives the
                        // next record's length.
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
                        chunkLength = '\b';
                        position = -1;
                        break;
                     }
                  key = 102;
                  position++;
                  chunk = encoded.substring(position, position + chunkLength);
                  phase = 0;
                  break;
                  }
               int mask;
               // The mask repeats every seven characters of a record, e.g. index 9 shares the mask
               // of index 2.
               switch (index % 7)
                  {
                  case 0:
                     mask = 29;
                     break;
                  case 1:
                     mask = 77;
                     break;
                  case 2:
                     mask = 87;
                     break;
                  case 3:
                     mask = 58;
                     break;
                  case 4:
                     mask = 5;
                     break;
                  case 5:
                     mask = 73;
                     break;
                  default:
                     mask = 108;
                     break;
                  }
               // XOR with key ^ mask; applying the same step again restores the input.
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
               }
            }
         }
      }
	
}
