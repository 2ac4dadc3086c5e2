/*
 * Modal Swing dialog offering three check boxes and, when built with useRadioButtons, a pair of
 * mutually exclusive radio buttons above them, closed by a single OK button. The widgets are
 * public fields, so their state remains readable after showDialog returns, and accepted tells
 * whether OK closed the dialog. The constructor flag also chooses which set of check box texts is
 * shown.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

public class RadioPickingDialog extends JDialog implements ActionListener
{
    /**
     * Replaced in the constructor by the button botLay creates, which is the one actionPerformed
     * compares against.
     */
    protected JButton okButton;
    public JCheckBox firstCheckBox;
    public JCheckBox secondCheckBox;
    public JCheckBox thirdCheckBox;
    public JRadioButton firstRadio;
    public JRadioButton secondRadio;
    /**
     * Groups the two radio buttons so selecting one clears the other; it is filled only in the
     * radio branch.
     */
    protected ButtonGroup radioGroup;
    public boolean accepted = false;
    
    /**
     * Built the same way as in ParameterPickingDialog, but with 14 slots and its own masks, seeds
     * and first piece lengths.
     */
    private static final String[] LABELS;
    // decodes the label strings, read in two parts
    static
    {
        final String[] values = new String[14]; java.util.Arrays.fill(values, "");
        int index = 0;
        String key = "";
        int length = key.length();
        int offset = -1;
        // The first key is read in pieces starting with this length; the second key starts at 6
        // with seed 127.
        char pieceLength = 28;
        int seed = 75;
        boolean lastPart = false;
        while (!key.isEmpty())
        {
            ++offset;
            String piece = key.substring(offset, (offset + pieceLength));
            final char[] chars = piece.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                chars[i] ^= (char) (seed ^ mask);
            }
            piece = new String(chars);
            piece = piece.intern();
            values[(index++)] = piece;
            if ((offset += pieceLength) < length)
            {
                pieceLength = key.charAt(offset);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            lastPart = true;
            key = "";
            length = key.length();
            pieceLength = 6;
            offset = -1;
            seed = 127;
        }
        LABELS = values;
    }
    
    public RadioPickingDialog(boolean useRadioButtons)
    {
        // Default widgets; the radio branch below replaces the three check boxes, so these texts
        // appear only when useRadioButtons is false.
        this.okButton = new JButton(LABELS[9]);
        this.firstCheckBox = new JCheckBox(LABELS[13]);
        this.secondCheckBox = new JCheckBox(LABELS[3]);
        this.thirdCheckBox =  new JCheckBox(LABELS[10]);
        this.firstRadio = new JRadioButton(LABELS[4]);
        this.secondRadio = new JRadioButton(LABELS[2]);
        this.radioGroup = new ButtonGroup();
        this.accepted = false;
        try
        {
            this.getContentPane().setLayout(new BorderLayout());
    
            // Without the flag the radios are still created but never added to the dialog.
            if (useRadioButtons)
            {
                LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                layout.addComponent(this.firstRadio, 0);
                layout.addComponent(this.secondRadio, 0);
                layout.addComponent(new JLabel(" "), 0);

                this.radioGroup.add(this.firstRadio);
                this.radioGroup.add(this.secondRadio);
                // The first radio starts selected so the pair opens with a choice already made.
                this.firstRadio.setSelected(true);
                // The replacements are created before the shared layout below adds the check
                // boxes, so these are the ones shown and held by the public fields.
                this.firstCheckBox = new JCheckBox(LABELS[5]);
                this.secondCheckBox = new JCheckBox(LABELS[6]);
                this.thirdCheckBox = new JCheckBox(LABELS[0]);
                // The radio column takes its own region, so it does not displace the check box
                // column added later.
                this.getContentPane().add(layout, LABELS[11]);
            }
            
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            layout.addComponent(this.firstCheckBox, 0);
            layout.addComponent(this.secondCheckBox, 0);
            layout.addComponent(this.thirdCheckBox, 0);

            // ==== build the button layout
            LinearLayoutWidget botLay = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            // A single button is created; there is no cancel button, so the only other exit is
            // closing through the frame.
            this.okButton = botLay.createButton(LABELS[1], this, 0);
            botLay.addStretch(10);

            // ==== set up the layout
            this.getContentPane().add(layout, LABELS[12]);
            this.getContentPane().add(botLay, LABELS[8]);

            // ==== make the dialog  modal
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing through the frame only hides the dialog, which ends the modal wait with
            // accepted still false.
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

            // ==== complete the GUI
            this.pack();
            this.setTitle(LABELS[7]);
            this.setLocationRelativeTo(null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void showDialog()
    {
        try
        {
            // Reset before showing so a result from an earlier showing does not carry over; with
            // APPLICATION_MODAL, setVisible blocks until the dialog is disposed or hidden.
            this.accepted = false;
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Only the OK button is handled; check box and radio clicks change their own state
            // without any work here, and that state stays in the public fields.
            if (e.getSource() == this.okButton)
            {
                this.accepted = true;
                this.dispose();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
