/*
 * Presents a modal dialog for choosing a DelayTimeOptions.Mode from a vertical radio group with OK
 * and Cancel buttons, and stores the choice in the shared RefractionContext. The constructor
 * builds, packs and centres the widgets once. Callers then call reload, which clears confirmed,
 * preselects the context's current mode and shows the dialog. Because the dialog is application
 * modal, reload blocks until it closes. OK maps the selected radio index back to a Mode, stores it
 * and sets confirmed before disposing, while Cancel only disposes, so confirmed tells the caller
 * whether the context was changed.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class DelayModeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    // <editor-fold defaultstate="collapsed" desc="  Construction  ">
    
    public DelayModeDialog() {
        
        // Initialize
        
        try {

            // Get context
            
            context = RefractionContext.getInstance();
            
            // Construct widgets
            
            int spacing = 3;
            
            getContentPane().setLayout(new BorderLayout());
            
            // Build center panel
            
            LinearLayoutWidget centerPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, spacing, null);
            
            // The three options are taken by position from Mode.values(), so radio index 0, 1, 2
            // follows the enum's declaration order; modeToIndex and indexToMode must use the same
            // order or OK would store a different mode than the one selected.
            modeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, texts[4],
                DelayTimeOptions.Mode.values()[0].Description,
                DelayTimeOptions.Mode.values()[1].Description,
                DelayTimeOptions.Mode.values()[2].Description
            );
            
            centerPanel.addComponent(modeSelector, 0);
            
            // Build bottom panel
            
            LinearLayoutWidget bottomPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, spacing, null);
            
            // Both buttons are added before the stretch, so they sit together at the leading edge
            // of the row and the spare width goes after them.
            bottomPanel.addComponent(okButton, 0);
            bottomPanel.addComponent(cancelButton, 0);
            bottomPanel.addStretch(10);
            
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            // Add panels
            
            getContentPane().add(centerPanel, texts[1]);
            
            getContentPane().add(bottomPanel, texts[5]);
            
            // Configure dialog
            
            setModalityType(ModalityType.APPLICATION_MODAL);
            
            // Closing with the window's close box only hides the dialog and leaves confirmed
            // false, so it counts the same as Cancel.
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            
            // Packing before setLocationRelativeTo(null) means the dialog is centred on the screen
            // using its final packed size.
            pack();
            
            setTitle(texts[0]);
            
            setLocationRelativeTo(null);

        }
        catch (Exception ex) {
            // Construction errors are passed to ExceptionMonitor instead of being thrown, so the
            // caller still receives a dialog even if some widgets were not added.
            ExceptionMonitor.add(ex);
        }
        
    }
    
    public void reload() {
        
        try {
            
            // Reset first so an OK from an earlier showing does not leave confirmed true for this
            // one.
            confirmed = false;

            // Select current mode
            
            try {

                // This inner try means a failure while reading or mapping the current mode only
                // leaves the previous radio selection in place; the dialog is still shown.
                DelayTimeOptions.Mode mode = context.getDelayMode();
                
                int index = DelayTimeOptions.modeToIndex(mode);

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
     * Field initializers run before the constructor body, so both buttons already exist when the
     * constructor adds them to the panel and registers listeners.
     */
    protected JButton okButton = new JButton(texts[2]);
    protected JButton cancelButton = new JButton(texts[3]);
    
    /**
     * Read by the caller after reload returns; it becomes true only when the OK handler gets past
     * setDelayMode without an exception.
     */
    public boolean confirmed = false;
    
    @Override
    public void handleGenericObjectListener(Object sender, Object args) {
        // no events to handle
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        
        try {
            
            // Sources are compared by reference, so only these two button instances trigger any
            // action.
            if (event.getSource() == okButton) {
                
                int index = modeSelector.getSelectedIndex();
                
                DelayTimeOptions.Mode mode = DelayTimeOptions.indexToMode(index);
                
                // Set mode
                
                context.setDelayMode(mode);
                
                // Confirm dialog
                
                confirmed = true;

                // Because dispose comes after setDelayMode, an exception while mapping or storing
                // the mode leaves the dialog open with confirmed still false, and the error goes
                // to ExceptionMonitor.
                dispose();
                
            }
            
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
        String[] list = new String[6]; java.util.Arrays.fill(list, "");
        // Builds the texts table one entry at a time. Each pass XORs a run of linelen characters
        // with factor combined with a key that repeats every seven positions, then interns the
        // result. After that it reads the next run's length from the character that follows. When
        // the first source runs out, it switches once to a second source with its own length and
        // factor, and the second exhaustion ends the loop.
        int index = 0;
        String data = "";
        int dataLength = "".length();
        int linelen = 36;
        int offset = -1;
        int factor = (int) ('D');
        boolean lastPart = false;
        while (!data.isEmpty()) {
            // offset starts at -1, so the first increment places the first run at position 0; on
            // later passes it steps past the length character read just before.
            offset++;
            char[] buffer = data.substring(offset, offset + linelen).toCharArray();
            for (int pos = 0; pos < buffer.length; pos++) {
                buffer[pos] = (char) (buffer[pos] ^ (factor ^ (int) (pos % 7 == 0 ? 73 : pos % 7 == 1 ? 77 : pos % 7 == 2 ? 24 : pos % 7 == 3 ? 'F' : pos % 7 == 4 ? 15 : pos % 7 == 5 ? '|' : 'O')));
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
            linelen = 24;
            offset = -1;
            factor = 12;
            lastPart = true;
        }
        texts = list;
    }
}
