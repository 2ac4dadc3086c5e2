package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ModelPickerDialog extends JDialog implements ActionListener, ListSelectionListener {
    protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton clearButton;
    protected JList list;
    protected ArrayList<String> items;
    /**
     * Lets the user pick one of the model names.
     */
    public ModelPickerDialog(Frame parent, String title) {
        super(parent, title, true);

        clearButton = new JButton(labels[0]);
        list = new JList();
        items = new ArrayList<>();

        try{
            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(new JScrollPane(list),labels[2]);
            list.addListSelectionListener(this);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Fill the list with the model names.
            this.items = com.BrasaLin.Refraction.AngleTools.getNames();
            this.list.setListData(items.toArray());

            // Add other stuff
            this.buttonPanel.addStretch(12);
            this.buttonPanel.addComponent(clearButton, 0);
            this.buttonPanel.addStretch(12);
            clearButton.addActionListener(this);
            this.getContentPane().add(this.buttonPanel, labels[1]);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.setSize(300,380);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}

    }

    /**
     * Called when the user selects an option.
     * @param e The list selection event.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        try{
            int index = this.list.getSelectedIndex();
            if (index>=0){
                SharedApplicationData.singleton().selectedModelName = items.get(index);
                this.dispose();
            }
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
    }

    /**
     * Called when the user presses the clear button.
     * @param e The action event for the button.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try{
            if (e.getSource() != clearButton){
                return;
            }
            // Clear the selected model name and close the dialog.
            SharedApplicationData.singleton().selectedModelName = null;
            this.dispose();
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
    }

    private static final String[] labels;

    // Decodes the dialog's text resources.
    static {
        String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        if (data.isEmpty()) { labels = decoded; } else chunkLoop: while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int charCount = chars.length;
            int key = 119;
            int charIndex = 0;
            while (true) {
                if (charCount <= charIndex) {
                    String value = new String(chars).intern();
                    decoded[count++] = value;
                    if ((position += chunkLength) < dataLength) {
                        chunkLength = data.charAt(position);
                        break;
                    }
                    labels = decoded;
                    break chunkLoop;
                }
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            }
        }
    }
}
