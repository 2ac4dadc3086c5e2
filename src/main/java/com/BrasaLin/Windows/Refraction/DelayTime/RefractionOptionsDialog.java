/*
 * Builds and runs a modal dialog for delay-time refraction options: maximum offset, percent, a
 * factor with an enable checkbox, a statics-mode radio group and a two-choice radio group. The
 * constructor only lays out the widgets and does not show them, so callers must use showDialog.
 * showDialog preselects the mode held by the shared RefractionContext; OK writes the chosen mode
 * back and sets applied. The numeric getters re-read their text fields on every call, so callers
 * read them after showDialog returns.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Refraction.DelayTime.DelayTimeConfig;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

   public class RefractionOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
	   {
       /**
        * Shared singleton context; showDialog reads the current delay mode from it and OK writes
        * the chosen mode back to it.
        */
       protected RefractionContext refractionModel;
       protected DelayProject delayModel;
       protected DelayTimeConfig delayDefaults;
       
       protected JTextField maxOffsetField = new JTextField(labels[13]);
       protected JTextField percentField = new JTextField(labels[12]);
       protected JCheckBox applyCheckBox = new JCheckBox(labels[14]);

       protected JTextField factorField = new JTextField(labels[1]);
       protected JCheckBox enableCheckBox = new JCheckBox(labels[6]);

       protected RadioGroupWidget upholeCombo;
       protected RadioGroupWidget deltaCombo;

       protected JButton okButton = new JButton(labels[2]);
       protected JButton cancelButton = new JButton(labels[8]);

       /**
        * Reset by each showDialog and set true only by OK, so Cancel or closing the window leaves
        * it false.
        */
       public boolean applied = false;

       private static final String[] labels;

       public boolean isOptionSelected()
		   {
		   // The checkbox starts checked (set in the constructor), so this is true unless the user
		   // clears it.
		   return enableCheckBox.isSelected(); 
		   }

	   public double getFactor()
		   {
		   // Nothing is cached; each call parses the field's current text through
		   // Tools_Widget.extractDouble with the constants 2.0, 1.0 and 100.0.
		   return Tools_Widget.extractDouble(factorField, 2.0, 1.0, 100.0);			   
		   }


	   public double getMaxOffset()
		   {
		   return Tools_Widget.extractDouble(maxOffsetField, 1000.0, 1.0, 20000.0);			   
		   }


	   public double getPercent()
		   {
		   return Tools_Widget.extractDouble(percentField, 30.0, 1.0, 100.0);			   
		   }

	   public DelayTimeOptions.Mode getStaticsMethod()
		   {
		   // Index 1 gives JustUseUpholeTime and 2 gives None; any other index, including 0, falls
		   // through to SoftwareDeterminesBest.
		   if(upholeCombo.getSelectedIndex() == 1)
			   return DelayTimeOptions.Mode.JustUseUpholeTime;
		   if(upholeCombo.getSelectedIndex() == 2)
			   return DelayTimeOptions.Mode.None;
           return DelayTimeOptions.Mode.SoftwareDeterminesBest;
		   }

	   public boolean isUpholeSelected()
		   {
		   try
			   {
			   // True only when the second button of the group is selected; any exception is
			   // logged and read as false.
			   return deltaCombo.getSelectedIndex() == 1;
			   }
		   catch(Exception ex)
			   {
               ExceptionMonitor.add(ex);
			   }
		   return false;
		   }

       public RefractionOptionsDialog()
		   {
           try
			   {
			   // If any step here throws, the remaining layout is skipped and the exception is
			   // only logged, so the dialog can be left partly built.
			   this.refractionModel = RefractionContext.getInstance();
               this.delayModel = refractionModel.getDelayProject();
               this.delayDefaults = delayModel.getDelayTimes();
               
               getContentPane().setLayout(new BorderLayout());

			   LinearLayoutWidget centerLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

               JLabel titleLabel = new JLabel(labels[18]);
               centerLayout.addComponent(titleLabel, 0);
			   titleLabel.setForeground(Color.red);
               centerLayout.addComponent(new JLabel(labels[15]), 0);
               
               // Offset-related fields go in a nested grid, with maxOffsetRow counting its rows
               // from zero.
               GridLayoutWidget maxOffsetLayout = centerLayout.createGridLayoutWidget(0, labels[11], 0);

               int maxOffsetRow = 0;
               maxOffsetLayout.addSimple(maxOffsetRow++, new JLabel(labels[5]), maxOffsetField);               
               maxOffsetLayout.addSimple(maxOffsetRow++, new JLabel(labels[0]), percentField);

               // The empty label keeps the checkbox in the field column, aligned with the text
               // fields above and below.
               maxOffsetLayout.addSimple(maxOffsetRow++, new JLabel(""), enableCheckBox);

               maxOffsetLayout.addSimple(maxOffsetRow++, new JLabel(labels[10]), factorField);
               enableCheckBox.setSelected(true);

               // The buttons follow the declaration order of the first three Mode values, so
               // button i stands for Mode.values()[i]; showDialog and OK convert with modeToIndex
               // and indexToMode.
               upholeCombo = new RadioGroupWidget
				   (LinearLayoutWidget.Direction.Vertical, labels[16], 
                   DelayTimeOptions.Mode.values()[0].Description,
                   DelayTimeOptions.Mode.values()[1].Description,
                   DelayTimeOptions.Mode.values()[2].Description);
			   centerLayout.addComponent(upholeCombo, 0);

               deltaCombo = new RadioGroupWidget
				   (LinearLayoutWidget.Direction.Vertical, labels[19], labels[7], labels[9]);
			   centerLayout.addComponent(deltaCombo, 0);

               LinearLayoutWidget topLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
               topLayout.addComponent(okButton, 0);
               topLayout.addComponent(cancelButton, 0);
               // The stretch takes the spare width, keeping the two buttons at the left.
               topLayout.addStretch(10);

               okButton.addActionListener(this);
			   cancelButton.addActionListener(this);

               getContentPane().add(centerLayout, labels[17]);
               getContentPane().add(topLayout, labels[4]);

               setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			   // Closing from the window frame only hides the dialog and never touches applied,
			   // unlike the buttons, which dispose it.
			   setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			   pack();
               setTitle(labels[3]);
               setLocationRelativeTo(null);
			   }
		   catch(Exception ex)
			   {
               ExceptionMonitor.add(ex);
			   }
		   }

       public void showDialog()
		   {
		   try
			   {
			   // Cleared first so a result from an earlier showing is not reported again.
			   applied = false;
               DelayTimeOptions.Mode method = this.refractionModel.getDelayMode();
               int methodIndex = DelayTimeOptions.modeToIndex(method);
			   // Preselects the mode currently held by the context, so the group opens on the
			   // stored setting.
			   upholeCombo.selectButton(methodIndex);
			   // The dialog is application-modal, so this call blocks until OK, Cancel or a window
			   // close ends it.
			   setVisible(true);
			   requestFocus();
			   }
		   catch(Exception ex)
			   {
               ExceptionMonitor.add(ex);
			   }
		   }

	public void handleGenericObjectListener(Object sender, Object eventData)
		{
		}



	@Override
	public void actionPerformed(ActionEvent event)
		{
		try
            {
			if(event.getSource() == okButton)
                {
                // The mode is converted through indexToMode, not the fixed mapping in
                // getStaticsMethod, before it is stored in the context.
                int methodIndex = upholeCombo.getSelectedIndex();
                DelayTimeOptions.Mode method = DelayTimeOptions.indexToMode(methodIndex);
                this.refractionModel.setDelayMode(method);
				applied = true;
				dispose();
				}

			if(event.getSource() == cancelButton)
				{
				dispose();
				}
            }
		catch(Exception ex)
			{
            ExceptionMonitor.add(ex);
			}
		}

    // The labels are stored as two packed blocks of length-prefixed,
    // xor-encoded chunks.
    static
    {
        String[] decoded = new String[20]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '$';
        int position = -1;
        int key = 4;
        boolean secondBlock = false;

        while (!packed.isEmpty())
        {
            // Skips the length character so position points at the first character of the chunk.
            position++;
            // The chunk length is a char used as a number of characters.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int p = 0; p < chars.length; p++)
            {
                int mask;
                switch (p % 7)
                {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                // Each character is xored with key^mask, and the mask repeats over seven values by
                // position within the chunk.
                chars[p] = (char) (chars[p] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            // After the chunk, position lands on the next chunk's length character, or at the end
            // of the block.
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock)
            {
                break;
            }

            // The second block starts with its own key and first chunk length, and secondBlock
            // makes the loop stop at its end.
            packed = "";
            packedLength = packed.length();
            chunkLength = '<';
            position = -1;
            key = 43;
            secondBlock = true;
        }
        labels = decoded;
    }
    }
