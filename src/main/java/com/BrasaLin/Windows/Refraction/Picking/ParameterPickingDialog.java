/*
 * Modal Swing dialog that collects three numeric settings and two on/off flags and, on submit,
 * packs them into a QcActionRequest handed to the RefractionContext singleton. The constructor
 * builds two labelled grids and an OK/Cancel row, and actionPerformed keeps each text field
 * enabled only while its check box is ticked. showDialog blocks until the dialog is disposed or
 * hidden; accepted then tells whether OK closed it. submit reads the widgets at the moment it is
 * called, independently of accepted.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcActionRequest;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ParameterPickingDialog extends JDialog implements ActionListener
{
    /**
     * Filled once by the static block below; besides visible texts, entries from this 22-slot
     * array also serve as BorderLayout region names and as request parameter keys, always looked
     * up by fixed index.
     */
    private static final String[] LABELS;
    // decodes the label strings, read in two parts
    static
    {
        // Every slot starts as a non-null string, so an index the loop never fills still yields a
        // usable label.
        final String[] values = new String[22]; java.util.Arrays.fill(values, "");
        int index = 0;
        String key = "";
        int length = key.length();
        int offset = -1;
        char pieceLength = 6;
        int seed = 113;
        boolean lastPart = false;
        // Each pass takes one piece of the key, XORs every char with seed ^ a mask picked by the
        // char's position mod 7, and stores the result in the next slot; the char right after a
        // piece gives the next piece's length, and when the first key is used up the second key is
        // read with its own seed and first length.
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
                        mask = 45;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 97;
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
            // Stops after the second key; without this check the block would reset to the second
            // key again.
            if (lastPart)
            {
                break;
            }
            lastPart = true;
            key = "";
            length = key.length();
            pieceLength = 24;
            offset = -1;
            seed = 60;
        }
        LABELS = values;
    }

    /**
     * These initial buttons are replaced in the constructor by the ones botLay creates, so
     * actionPerformed compares event sources against the replacements.
     */
    protected JButton okButton = new JButton(LABELS[17]);
    protected JButton cancelButton = new JButton(LABELS[6]);
    protected JTextField primaryField = new JTextField(LABELS[18]);
    protected JTextField secondaryField = new JTextField("");
    
    protected JCheckBox secondaryCheckBox = new JCheckBox(LABELS[21]);
    protected JCheckBox tertiaryCheckBox = new JCheckBox(LABELS[10]);
    protected JTextField tertiaryField = new JTextField(LABELS[7]);
    
    /**
     * Set true only by the OK branch of actionPerformed and reset by showDialog; closing through
     * the window frame leaves it false.
     */
    public boolean accepted = false;    

    public ParameterPickingDialog()
    {
        try
        {
            this.getContentPane().setLayout(new BorderLayout());
            
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            layout.createLabel(LABELS[5], 0, 0);
            GridLayoutWidget subLayout = layout.createGridLayoutWidget(3, LABELS[12], 0);
            subLayout.addSimple(0, new JLabel(LABELS[11]), this.primaryField);
            subLayout.addSimple(1, new JLabel(""), this.secondaryCheckBox);
            subLayout.addSimple(2, new JLabel(LABELS[20]), this.secondaryField);
            // The secondary field starts disabled to match its cleared check box; the listener
            // keeps the two in step afterwards.
            this.secondaryCheckBox.setSelected(false);
            this.secondaryCheckBox.addActionListener(this);
            this.secondaryField.setEnabled(this.secondaryCheckBox.isSelected());
            subLayout = layout.createGridLayoutWidget(3, LABELS[14], 0);
            subLayout.addSimple(0, new JLabel(""), this.tertiaryCheckBox);
            subLayout.addSimple(1, new JLabel(LABELS[8]), this.tertiaryField);
            this.tertiaryCheckBox.addActionListener(this);
            // The tertiary field starts disabled as well, because a new JCheckBox is unselected.
            this.tertiaryField.setEnabled(this.tertiaryCheckBox.isSelected());
            layout.addStretch(10);
          
            // ==== build the button layout
            LinearLayoutWidget botLay = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);        
            this.cancelButton = botLay.createButton(LABELS[4], this, 0);
            this.okButton = botLay.createButton(LABELS[19], this, 0);
            botLay.addStretch(10);
        
            // ==== set up the layout
            this.getContentPane().add(layout, LABELS[16]);
            this.getContentPane().add(botLay, LABELS[2]);

            // ==== modal stuff            
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Hiding rather than disposing still ends a modal showDialog, but without setting
            // accepted.
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            this.pack();
            // Adds 100 pixels to the packed width and keeps the height that pack computed.
            this.setSize(this.getSize().width + 100, this.getSize().height);
            this.setTitle(LABELS[13]);
            this.setLocationRelativeTo(null);
        }
        catch (Exception ex)
        {
            // A failure while building is logged, not thrown, so the dialog may be left partly
            // built.
            ExceptionMonitor.add(ex);
        }
    }

    public void showDialog()
    {
        try
        {
            // Reset before showing so a result from an earlier showing does not carry over.
            this.accepted = false;
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected boolean allowsAccept()
    {
        return true;
    }

    public void submit()
    {
        try
        {
        	// Each field is parsed by Tools_Widget.extractDouble with three numbers of its own,
        	// for example 100, 20 and 1000 for the primary field.
        	double primaryValue = Tools_Widget.extractDouble(this.primaryField, 100.0, 20.0, 1000.0);
            double secondaryValue = Tools_Widget.extractDouble(this.secondaryField, 5.0, 1.0, 50.0);
            QcActionRequest request = new QcActionRequest();
            // useCustomValue follows the tertiary check box, but customValue is parsed either way,
            // so the field's value is sent even while the box is cleared.
            request.useCustomValue = this.tertiaryCheckBox.isSelected();
            request.customValue = Tools_Widget.extractDouble(this.tertiaryField, 150.0, 50.0, 2000.0);
            request.parameters.double_put(LABELS[0], primaryValue);
            request.parameters.double_put(LABELS[15], secondaryValue);
            request.parameters.bool_put(LABELS[3], this.secondaryCheckBox.isSelected());
            // Any exception from parsing or running the request is logged through ExceptionMonitor
            // and not rethrown.
            RefractionContext.getInstance().runAction(request);            
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    	
    	// Fetched once per event, before the source is checked.
    	String status = Diagnostics.getStatus();
    	
        try
        {
            // Both enable states are refreshed on every event, so either check box click updates
            // both fields.
            this.secondaryField.setEnabled(this.secondaryCheckBox.isSelected());
            this.tertiaryField.setEnabled(this.tertiaryCheckBox.isSelected());
            // With the box ticked the text becomes LABELS[9], and the handler returns only if
            // status is null; otherwise control falls through and the text ends as LABELS[1], the
            // same text used when the box is cleared.
            if (e.getSource() == this.secondaryCheckBox)
            {
                if (this.secondaryCheckBox.isSelected())
                {
                    this.okButton.setText(LABELS[9]);
                    if (status == null)
                    {
                        return;
                    }
                }
                this.okButton.setText(LABELS[1]);
            }
            if (e.getSource() == this.okButton)
            {
                // Set before dispose so the value is in place when the modal setVisible in
                // showDialog returns.
                this.accepted = true;
                this.dispose();
            }
            if (e.getSource() == this.cancelButton)
            {
                this.dispose();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
