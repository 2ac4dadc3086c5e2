package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;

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

public class TableSelectDialog extends JDialog implements ActionListener, ListSelectionListener
{
    protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton okButton = new JButton(texts[1]);

    protected JList tableList = new JList();
    protected ArrayList<String> tableNames = new ArrayList<String>();

    protected JdbcDatabase2 database;

    public TableSelectDialog(Frame parentFrame, String title, JdbcDatabase2 database_)
    {
        super(parentFrame, title, true);
        try
        {
            database = database_;
            getContentPane().setLayout(new BorderLayout());

            getContentPane().add(new JScrollPane(tableList), texts[2]);
            tableList.addListSelectionListener(this);
            tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            tableNames = database_.getTableNames();
            tableList.setListData(tableNames.toArray());

            //------------------------
            //--  ok cancel panel  --
            //------------------------
            buttonPanel.addStretch(12);
            buttonPanel.addComponent(okButton, 0);
            buttonPanel.addStretch(12);

            //  adding action listeners for the buttons
            okButton.addActionListener(this);

            //-----------------------
            //--  showing dialog   --
            //-----------------------
            getContentPane().add(buttonPanel, texts[0]);

            this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
            this.setSize(300, 380);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private final static String[] texts;

    //--  decodes the packed dialog texts  --
    static
    {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0005';
        int pos = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); texts = decoded; } else
        while(true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            for(int ci = 0; ci < chars.length; ci++)
            {
                int mask;
                switch(ci % 7)
                {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                chars[ci] = (char) (chars[ci] ^ (6 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if((pos += partLength) < packedLength)
            {
                partLength = packed.charAt(pos);
            }
            else
            {
                texts = decoded;
                break;
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        try
        {
            int i = tableList.getSelectedIndex();
            if(i >= 0)
            {
                SharedApplicationData.singleton().selectedModelName = this.tableNames.get(i);
                dispose();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(e.getSource() == okButton)
            {
                SharedApplicationData.singleton().selectedModelName = null;
                this.dispose();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

}
