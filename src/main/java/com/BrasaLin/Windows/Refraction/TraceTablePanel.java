package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.TraceTableTextExport;
import com.BrasaLin.Action.Import.CsvTraceImporter;
import com.BrasaLin.Action.JDBC.TraceTableColumnUpdater;
import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.ConnectionDialog;
import com.BrasaLin.Windows.Shared.PopupMenuButton;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/**
 * Panel that shows the trace table below a toolbar.  The toolbar holds buttons for reloading the table,
 * sending data over a JDBC connection, opening the trace export and column fill dialogs, a field to jump
 * to a row, a popup menu with the refresh, pick, export and import commands, and a checkbox that enables
 * the hourly timed refresh.
 */

public class TraceTablePanel extends LinearLayoutWidget implements ActionListener, PopupMenuButton.PopupSelectionListener, Messenger.Listener, ApplicationFrame {
    protected TableScrollPane tablePanel;   //Panel that contains the trace table
    protected JButton analysisButton;   //Button used to open the column fill dialog
    protected JButton refreshButton;    //Button used to refresh the trace table on demand
    protected JButton jdbcButton;   //Button that opens the JDBC connection dialog
    protected JButton graphButton;  //Button used to open the trace export dialog
    protected JTextField rowField = new JTextField("");
    protected JProgressBar progressBar = new JProgressBar();
    protected JCheckBox autoRefreshBox; //Enables the refresh run by the hourly timer
    protected PopupMenuButton pickPanel;    //Popup menu offering the refresh, pick, export and import commands
    protected String exportCommand; //String used to represent the action command assigned to the export activity
    protected String importCommand; //String used to represent the action command assigned to the import activity
    protected String refreshCommand;    //String used to represent the action command assigned to the refresh activity
    protected String pickCommand;   //String used to represent the action command assigned to the pick activity
    protected Timer refreshTimer;   //Hourly timer that refreshes the context when auto refresh is selected
    protected TraceExportDialog graphFrame;
    protected ColumnFillDialog analysisFrame;

    @Override
    public String getTitle() { return labels[10]; }

    @Override
    public String getSubtitle() { return labels[17]; }

    @Override
    public String getIconName() { return labels[11]; }

    @Override
    public boolean isResizable() {
        return true;
    }

    public TraceTablePanel() {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        autoRefreshBox = new JCheckBox(labels[2]);

        exportCommand = labels[3];

        importCommand = labels[24];

        refreshCommand = labels[6];

        pickCommand = labels[22];

        refreshTimer = new Timer(1000 * 60 * 60, this);

        try {
            //Toolbar laid out horizontally at the top of the panel
            LinearLayoutWidget toolbar = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);

            this.refreshButton = toolbar.createButton(labels[8], this, 0);

            this.jdbcButton = toolbar.createButton(labels[4], this, 0);
            this.jdbcButton.setToolTipText(labels[18]);

            this.graphButton = toolbar.createButton(labels[5], this, 0);

            this.analysisButton = toolbar.createButton(labels[19], this, 0);

            //Label for the field used to move within the displayed rows
            toolbar.createLabel(labels[7], 4, 0);

            toolbar.addComponent(this.rowField, 2);
            this.rowField.addActionListener(this);  //Pressing enter in the field scrolls to the entered row

            toolbar.addStretch(10);

            this.pickPanel = new PopupMenuButton(null, labels[14], this);
            this.pickPanel.addItem(refreshCommand);
            this.pickPanel.addItem(pickCommand);
            this.pickPanel.addItem(exportCommand);
            this.pickPanel.addItem(importCommand);
            toolbar.addComponent(pickPanel, 0);

            this.autoRefreshBox.setSelected(false);
            toolbar.addComponent(autoRefreshBox, 0);

            this.tablePanel = new TableScrollPane();
            this.addComponent(tablePanel, 10);

            this.reloadTable();

            Messenger.singleton().addListener(this);
            this.refreshTimer.start();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleMessenger(Messenger.Message message, Object arg1, Object arg2) {
        try {
            if(message == Messenger.Message.PickColumnAdded || message == Messenger.Message.TraceTableReloaded) {
                this.reloadTable();
            } else if(message == Messenger.Message.PicksChanged) {
                //Typically firing this event for the trace table model will cause a table update
                if(this.tablePanel.getTable().getModel() == null) {
                    this.reloadTable();
                } else if(this.tablePanel.getTable().getModel() instanceof TraceTableModel) {
                    TraceTableModel tableModel = (TraceTableModel)this.tablePanel.getTable().getModel();
                    tableModel.fireTableDataChanged();
                }
            }
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handles when the popup menu sends its commands
     */
    @Override
    public void select(PopupMenuButton button, String command) {
        RefractionContext[] contexts = GeometrySelector.ProjectType.getAll();
        try {
            RefractionContext.getInstance();

            if(command.equalsIgnoreCase(this.refreshCommand)) {
                RefractionContext.getInstance().refresh();
                JOptionPane.showMessageDialog(this, labels[21]);
            }

            if(command.equalsIgnoreCase(this.pickCommand)) {
                boolean updated = RefractionContext.getInstance().updatePicks();
                if(updated) {
                    JOptionPane.showMessageDialog(this, labels[15]);
                }

                //The error is also shown when no contexts were available
                if(!updated || contexts == null) {
                    JOptionPane.showMessageDialog(this, labels[25], labels[0], JOptionPane.ERROR_MESSAGE);
                }

                this.reloadTable();
            }

            if(command.equalsIgnoreCase(this.exportCommand)) {
                TraceTableTextExport exporter = new TraceTableTextExport();
                exporter.parameters.string_put(labels[9], labels[13]);
                RefractionContext.getInstance().runAction(exporter);
            }

            if(command.equalsIgnoreCase(this.importCommand)) {
                CsvTraceImporter importer = new CsvTraceImporter();
                importer.parameters.string_put(labels[1], labels[12]);
                RefractionContext.getInstance().runAction(importer);
            }
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void scrollToRow() {
        try {
            RefractionContext context = RefractionContext.getInstance();

            int row = Tools_Widget.extractInteger(this.rowField, 0, 0, 1000000000);
            JTable table = this.tablePanel.getTable();

            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        } catch(Exception e) {}
    }

    protected void reloadTable() {
        try {
            this.tablePanel.getTable().setModel(new DefaultTableModel());

            RefractionContext context = RefractionContext.getInstance();
            ITraceTable_Wrapper wrapper = context.getTraceTableWrapper();

            TraceTableModel model = new TraceTableModel(wrapper.traceTable());
            this.tablePanel.getTable().setModel(model);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void openGraph() {
        try {
            if(this.graphFrame == null) {
                this.graphFrame = new TraceExportDialog();
            }

            this.graphFrame.display();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if(e.getSource() == this.refreshTimer) {
                if(this.autoRefreshBox.isSelected()) {
                    RefractionContext.getInstance().refresh();
                }
            }

            if(e.getSource() == this.rowField) {
                this.scrollToRow();
                return;     //Returning immediately because this is the only action that is required when messages are received from this widget
            }

            if(e.getSource() == this.graphButton) {
                this.openGraph();
                return; //just like the above section, just return if this is the only action to be taken
            }

            if(e.getSource() == this.analysisButton) {
                if(this.analysisFrame == null)
                    this.analysisFrame = new ColumnFillDialog();

                this.analysisFrame.showDialog();
                this.reloadTable();
                return;
            }

            if(e.getSource() == this.jdbcButton) {
                ConnectionDialog dialog = new ConnectionDialog(labels[20], null, labels[23], null);
                if(dialog.accepted) {
                    String connectionString = dialog.enteredText;
                    TraceTableColumnUpdater updater = new TraceTableColumnUpdater();
                    updater.parameters.string_put(labels[16], connectionString);

                    RefractionContext context = RefractionContext.getInstance();
                    context.runAction(updater);
                }

                return;
            }

            if(e.getSource() == this.refreshButton) {
                this.reloadTable();
            }
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] labels;

    static {
        String[] result = new String[26]; java.util.Arrays.fill(result, "");
        int resultIndex = 0;
        String source = "";
        int sourceLength = source.length();
        char blockLength = (char)13;
        int pos = -1;
        if (source.isEmpty()) { labels = result; } else
        decoding:
        do {
            int key = 9;
            pos += 1;
            String block = source.substring(pos, pos + blockLength);
            int mode = -1;
            do {
                int currentMode = mode;
                int savedMode = mode;
                char[] chars = block.toCharArray();
                int charCount = chars.length;
                char[] current = chars;
                int currentKey = key;
                for (int index = 0; charCount > index; index += 1) {
                    char currentChar = current[index];
                    char[] tempChars = current;
                    int tempKey = currentKey;
                    char c;
                    switch (index % 7) {
                        case 0:     c = 64;     break;
                        case 1:     c = 16;     break;
                        case 2:     c = 44;     break;
                        case 3:     c = 119;    break;
                        case 4:     c = 59;     break;
                        case 5:     c = 115;    break;
                        default:    c = 111;    break;
                    }
                    tempChars[index] = (char)((currentChar ^ ((currentKey ^ c))));
                }
                String decoded = new String(current);
                decoded = decoded.intern();
                switch (currentMode) {
                    case 0:
                        result[resultIndex++] = decoded;
                        pos += blockLength;
                        if (pos < sourceLength) {
                            blockLength = source.charAt(pos);
                            break;
                        }
                        labels = result;
                        break decoding;
                    default:
                        result[resultIndex++] = decoded;
                        pos += blockLength;
                        if (pos < sourceLength) {
                            blockLength = source.charAt(pos);
                            continue decoding;
                        }
                        source = "";
                        sourceLength = source.length();
                        blockLength = (char)20;
                        pos = -1;
                        break;
                }
                key = 108;
                pos += 1;
                block = source.substring(pos, pos + blockLength);
                mode = 0;
            } while (true);
        } while (true);
    }
}
