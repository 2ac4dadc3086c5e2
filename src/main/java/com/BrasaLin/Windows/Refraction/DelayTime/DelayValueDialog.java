/*
 * Presents a modal dialog that chooses a TraceIndexBuilder.Option from three radio buttons and
 * takes a reference delay in a text field, saving both into the shared RefractionContext. The
 * constructor builds the layout once. reload then resets confirmed, fills the field from
 * getReferenceDelay and the radio group from getOption, shows the dialog and blocks until it
 * closes. OK stores the option, parses and stores the delay, and sets confirmed before disposing.
 * Cancel and the close box leave confirmed false.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.TraceIndexBuilder;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayValueDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    // <editor-fold defaultstate="collapsed" desc="  Construction  ">
    
    public DelayValueDialog() {
        
        // Initialize
        
        try {

            // Get context
            
            context = RefractionContext.getInstance();
            
            // Construct widgets
            
            getContentPane().setLayout(new BorderLayout());
            
            // Build center panel
            
            LinearLayoutWidget centerPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            
            // Radio positions follow Option.values() order, so optionIndex in reload and optionAt
            // in the OK handler must map in that same order for a selection to round-trip
            // unchanged.
            modeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, texts[5],
                TraceIndexBuilder.Option.values()[0].Description,
                TraceIndexBuilder.Option.values()[1].Description,
                TraceIndexBuilder.Option.values()[2].Description
            );
            
            centerPanel.addComponent(modeSelector, 0);
            
            centerPanel.addHorzPair(new JLabel(texts[6]), 0, valueField, 11);
            
            // Build bottom panel
            
            LinearLayoutWidget bottomPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            
            bottomPanel.addComponent(okButton, 0);
            bottomPanel.addComponent(cancelButton, 0);
            bottomPanel.addStretch(10);
            
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            // Add panels
            
            getContentPane().add(centerPanel, texts[3]);
            
            // The bottom panel holds OK and Cancel at its leading edge, followed by a stretch that
            // absorbs the remaining width.
            getContentPane().add(bottomPanel, texts[0]);
            
            // Configure dialog
            
            setModalityType(ModalityType.APPLICATION_MODAL);
            
            // The close box only hides the dialog, so the same instance can be shown again through
            // reload with its widgets intact.
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            
            pack();
            
            setTitle(texts[2]);
            
            setLocationRelativeTo(null);

        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        
    }
    
    public void reload() {
        
        try {
            
            confirmed = false;

            // Select current value
            
            try {

                // Double.toString always writes a decimal point and switches to scientific
                // notation from 10^7 upward, so 1500 appears as "1500.0" and 20000000 as "2.0E7".
                double value = context.getReferenceDelay();
                
                valueField.setText(Double.toString(value));

            }
            catch (Exception ex) {}
            
            // Select current option
            
            try {

                // This runs in its own try, separate from the delay's, so a failure filling the
                // text field does not prevent the option being preselected, and the reverse also
                // holds.
                TraceIndexBuilder.Option option = context.getOption();
                
                int index = TraceIndexBuilder.optionIndex(option);

                modeSelector.selectButton(index);

            }
            catch (Exception ex) {}
            
            // Show dialog
            
            setVisible(true);

            requestFocus();
        
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        
    }
    
    protected RefractionContext context;
    
    protected RadioGroupWidget modeSelector;
    
    /**
     * Created during field initialization, before the constructor body runs, so the field exists
     * when the constructor places it beside its label.
     */
    protected JTextField valueField = new JTextField(texts[4]);
    
    protected JButton okButton = new JButton(texts[7]);
    protected JButton cancelButton = new JButton(texts[1]);
    
    /**
     * Read by the caller after reload returns to decide whether the context now holds new values.
     */
    public boolean confirmed = false;
    
    @Override
    public void handleGenericObjectListener(Object sender, Object args) {
        // no events to handle
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        
        try {
            
            if (event.getSource() == okButton) {
                
                int index = modeSelector.getSelectedIndex();
                
                TraceIndexBuilder.Option option = TraceIndexBuilder.optionAt(index);
                
                // The option is saved before the delay is parsed, so if extractDouble throws, the
                // new option is already stored while the delay is unchanged, confirmed stays false
                // and the dialog remains open.
                context.setOption(option);
                
                // The parsed value goes to setReferenceDelay as returned; any checking against the
                // constants given here happens inside extractDouble.
                double value = Tools_Widget.extractDouble(valueField, 5000, 100, 12000);
                
                context.setReferenceDelay(value);
                
                // Confirm dialog
                
                confirmed = true;

                // Disposing only after both values are stored and confirmed is set ensures a
                // closed-by-OK dialog always reflects a complete save.
                dispose();
                
            }
            
            // Cancel discards any edits in the field and radio group; the next reload refills both
            // from the context.
            if (event.getSource() == cancelButton) {
                
                dispose();
                
            }
            
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        
    }
    
    // </editor-fold>

    private static final String[] texts;
    static {
        // Decode string table
        String[] list = new String[8]; java.util.Arrays.fill(list, "");
        // Fills the texts table run by run, XORing each character with factor and a seven-position
        // repeating key. The character after each run gives the next run's length, and there is
        // one switch to a second source before the loop stops.
        int index = 0;
        String data = "";
        int dataLength = "".length();
        int linelen = 5;
        int offset = -1;
        int factor = 2;
        boolean lastPart = false;
        while (!data.isEmpty()) {
            // Starting offset at -1 makes the first run begin at position 0; later increments skip
            // the length character just read.
            offset++;
            char[] buffer = data.substring(offset, offset + linelen).toCharArray();
            for (int pos = 0; pos < buffer.length; pos++) {
                buffer[pos] = (char) (buffer[pos] ^ (factor ^ (int) (pos % 7 == 0 ? 1 : pos % 7 == 1 ? '`' : pos % 7 == 2 ? 'U' : pos % 7 == 3 ? 'D' : pos % 7 == 4 ? 7 : pos % 7 == 5 ? 'z' : '~')));
            }
            list[index++] = new String(buffer).intern();
            offset += linelen;
            if (offset < dataLength) {
                linelen = (int) (data.charAt(offset));
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            linelen = 14;
            offset = -1;
            factor = 8;
            lastPart = true;
        }
        texts = list;
    }
}
