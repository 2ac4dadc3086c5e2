package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ModelDetailsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener{
    Boolean result = false; // the result of the user's interaction
    DelayTimeWizardPanel editor;
    DelayTimeSettings settings;
    JButton okButton, cancelButton;
    LinearLayoutWidget buttonLayout, bottomLayout;
    private static final String[] labels;

    // Decodes the dialog's text resources.
    static {
        String[] decoded = new String[7]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        if (data.isEmpty()) { labels = decoded; } else chunkLoop: while (true) {
            int key = 26;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int mode = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int chunkKey = key;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                break chunkLoop;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue chunkLoop;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0003';
                                position = -1;
                                break;
                        }
                        key = 73;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 42;
                            break;
                        case 1:
                            mask = 127;
                            break;
                        case 2:
                            mask = 55;
                            break;
                        case 3:
                            mask = 126;
                            break;
                        case 4:
                            mask = 92;
                            break;
                        case 5:
                            mask = 102;
                            break;
                        default:
                            mask = 33;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (chunkKey ^ mask));
                    charIndex++;
                }
            }
        }
    }

    public ModelDetailsDialog(WizardRow wizardRow, Model model) {
        try{
            this.getContentPane().setLayout(new BorderLayout());
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            setSize(800,300);
            setLocationRelativeTo(null);              //place in center of the screen
            ModelRow modelSettings = wizardRow.getSettings();
            String modelID = modelSettings.getLabel();
            String dateTimeString = wizardRow.toString();
            String title = labels[4] + modelID + labels[5] + dateTimeString;
            this.setTitle(title);

            // Create the editor panel.
            settings = new DelayTimeSettings();
            editor = new DelayTimeWizardPanel(settings, model);
            this.getContentPane().add(editor, labels[6]);

            // Create the buttons.
            this.buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            this.okButton = buttonLayout.createButton(labels[1], this, 3);
            this.cancelButton = buttonLayout.createButton(labels[2], this, 3);
            this.getContentPane().add(buttonLayout, labels[0]);


            this.bottomLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            this.getContentPane().add(bottomLayout, labels[3]);
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
    }

    /**
     * Returns the default value of the model datum. Derived classes may override it
     * to supply a different value.
     * @return The value of the model.
     */
    public double getDefaultValue(){
        double value = 0;

        return value;
    }

    /**
     * Method used by the parent window to get the settings edited in the dialog.
     * @return The delay time settings.
     */
    public DelayTimeSettings getData(){return settings;}


    /**
     * Method used by the parent window to display the dialog.
     */
    public void display(){
        try{
            this.setVisible(true);    //put it on the screen
            this.requestFocus();
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Method used by the parent window to get the result of the dialog's user entry.
     * @return true if OK was clicked. False in all other cases.
     */
    public Boolean getResult(){return result;}

    @Override
    public void actionPerformed(ActionEvent event){
        try{
            if (event.getSource() == this.okButton){
                editor.commit();
                this.result = true;
                this.dispose();
            }
            if (event.getSource() == this.cancelButton){
                this.result = false;
                this.dispose();
            }
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object caller, Object message){}
}
