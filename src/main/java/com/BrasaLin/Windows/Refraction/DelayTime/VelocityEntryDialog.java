/*
 * Builds a modal grid with one row per layer reported by the delay-time configuration. Each row
 * holds a numbered label, a velocity text field and an apply button, and a centred close button
 * sits below the grid. The constructor shows the dialog itself, so creating an instance blocks
 * until the dialog closes. Pressing a row's button parses that row's field and writes several
 * entries to the context history around a context refresh. The dialog stays open so layers can be
 * applied one after another. rowButtons and rowFields are parallel lists indexed by row.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VelocityEntryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    // <editor-fold defaultstate="collapsed" desc="  Construction  ">
    
    public VelocityEntryDialog() {
        
        // Initialize
        
        closeButton = new JButton(texts[3]);
        
        // Both lists are created before the try, so actionPerformed can iterate them safely even
        // when building the rows fails partway.
        rowButtons = new ArrayList<JButton>();
        rowFields = new ArrayList<JTextField>();
        
        // Construct widgets
        
        try {
            getContentPane().setLayout(new BorderLayout());
            
            RefractionContext.getInstance();
            
            // Zero or a negative count produces no rows, leaving only the close button.
            int layerCount = RefractionContext.getInstance().getDelayTimeConfig().getLayerCount();
            
            // Build main panel
            
            GridLayoutWidget mainPanel = new GridLayoutWidget(3);
            
            int layoutRow = 0;
            
            // layerIndex counts from 1 for display while layoutRow counts from 0, so with three
            // layers, layers 1, 2 and 3 land on grid rows 0, 1 and 2.
            for (int layerIndex = 1; layerIndex <= layerCount; layerIndex++, layoutRow++) {
                
                // Generate label for new row
                
                String labelText = String.format(texts[8], layerIndex);
                
                JLabel rowLabel = new JLabel(labelText);
                
                // Generate text box
                
                JTextField rowField = new JTextField(texts[5]);
                
                // Generate row button
                
                JButton rowButton = new JButton(texts[0]);
                
                rowButton.addActionListener(this);
                
                // Save row widgets
                
                rowButtons.add(rowButton);
                
                // Button and field are appended in the same iteration, so position i in both lists
                // belongs to the same row; actionPerformed relies on this pairing.
                rowFields.add(rowField);
                
                // Add row widgets to layout
                
                mainPanel.addComponent(rowLabel, layoutRow, 0, 1.0, 0);
                mainPanel.addComponent(rowField, layoutRow, 1, 1.0, 2.0);
                mainPanel.addComponent(rowButton, layoutRow, 2, 1.0, 0);
                
            }
            
            // Build bottom panel
            
            LinearLayoutWidget bottomPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            
            // Add button
            
            bottomPanel.addStretch(10);
            bottomPanel.addComponent(closeButton, 0);
            // Stretches on both sides keep the close button centred in the bottom row.
            bottomPanel.addStretch(10);
            
            closeButton.addActionListener(this);
            
            // Add panel widgets
            
            getContentPane().add(mainPanel, texts[9]);
            
            getContentPane().add(bottomPanel, texts[6]);
            
            // Configure dialog
            
            setModalityType(ModalityType.APPLICATION_MODAL);
            
            // The close box disposes the dialog just as the close button does, since the instance
            // is not reused.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            
            pack();
            
            // Widens the packed size by 100 pixels while keeping its height, giving the text
            // fields extra room; this happens before centring so the final size is the one that
            // gets centred.
            setSize(getSize().width + 100, getSize().height);
            
            setTitle(texts[2]);
            
            setLocationRelativeTo(null);
            
            // Because the dialog is modal, this call does not return until the dialog closes.
            setVisible(true);
            
            requestFocus();
            
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        
    }
    
    protected JButton closeButton;
    
    protected ArrayList<JButton> rowButtons;
    protected ArrayList<JTextField> rowFields;
    
    @Override
    public void handleGenericObjectListener(Object sender, Object args) {
        // no events to handle
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        
        try {

            RefractionContext context = RefractionContext.getInstance();
            
            // Search rows
            
            for (int layerIndex = 0; layerIndex < rowButtons.size(); layerIndex++) {
                
                if (event.getSource() == rowButtons.get(layerIndex)) {
                    
                    // Extract value
                    
                    JTextField rowField = rowFields.get(layerIndex);
                    
                    // If parsing throws, control jumps to the catch, so none of the history
                    // entries below are written for that press and the row stays as typed.
                    double velocity = Tools_Widget.extractDouble(rowField, 2000, 10, 50000);
                    
                    String velColName = Pecos.getColNameVel(layerIndex + 1);
                    
                    String logText = String.format(texts[10], velColName, velocity);
                    
                    // Each successful press adds four history entries: two formatted with the
                    // column name and velocity, then a timestamped entry after the refresh, then
                    // one built from the column name, a separator text and Double.toString of the
                    // velocity.
                    context.getHistory().add(logText);
                    
                    String feedback = String.format(texts[4], velColName, velocity);
                    
                    context.getHistory().add(feedback);
                    
                    // Refresh
                    
                    context.refresh();
                    
                    History history = context.getHistory();
                    
                    history.addWithTime(texts[1]);
                    
                    history.add(velColName + texts[7] + Double.toString(velocity));
                    
                }
                
            }
            
            // Close button
            
            if (event.getSource() == closeButton) {
                
                // The close button is checked after the row search, so a row press never disposes
                // the dialog.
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
        String[] list = new String[11]; java.util.Arrays.fill(list, "");
        // Builds the texts table run by run, XORing each character with factor and a key that
        // repeats every seven positions. The character after each run sets the next run's length,
        // and the loop switches once to a second source before stopping.
        int index = 0;
        String data = "";
        int dataLength = "".length();
        int linelen = 5;
        int offset = -1;
        int factor = (int) ('r');
        boolean lastPart = false;
        while (!data.isEmpty()) {
            // With offset starting at -1, the first run starts at position 0, and each later
            // increment moves past the length character read just before.
            offset++;
            char[] buffer = data.substring(offset, offset + linelen).toCharArray();
            for (int pos = 0; pos < buffer.length; pos++) {
                buffer[pos] = (char) (buffer[pos] ^ (factor ^ (int) (pos % 7 == 0 ? 'o' : pos % 7 == 1 ? 'm' : pos % 7 == 2 ? 40 : pos % 7 == 3 ? 'h' : pos % 7 == 4 ? '&' : pos % 7 == 5 ? ' ' : 'k')));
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
            linelen = 6;
            offset = -1;
            factor = 97;
            lastPart = true;
        }
        texts = list;
    }
}
