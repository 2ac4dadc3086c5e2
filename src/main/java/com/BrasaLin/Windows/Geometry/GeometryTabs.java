package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.SettingsStore;
import com.BrasaLin.Geometry.ShapeLayer;
import com.BrasaLin.Windows.ASCII.AsciiDataWidget;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class GeometryTabs extends JTabbedPane implements 
        ActionListener,
        GenericObjectListener.Listener {
    
   //----------------------------------------------------------------------------------------------
    // Data.
    //----------------------------------------------------------------------------------------------

    protected class Section {
        public boolean visible = false;
        public String key = "";
        public TableScrollPane widget = new TableScrollPane();
        public JButton button = new JButton(buttonText);
        public JLabel label = new JLabel("", SwingConstants.CENTER);
        public Table_Abstract table = new Table_Memory();

        private static final String buttonText;

        // Decodes the encoded button text.
        static {
            char[] chars = "".toCharArray();
            int key = 55;
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 111;
                        break;
                    case 4:
                        mask = 44;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            buttonText = new String(chars).intern();
        }
    }
    //----------------------------------------------------------------------------------------------

    protected ShapeLayer geometry;
    protected AsciiDataWidget nodeTable;
    protected AsciiDataWidget elementTable;
    protected Section nodeSection;
    protected Section elementSection;
    protected GeometryDetailsTab detailsTab;

    //----------------------------------------------------------------------------------------------
    // Constructor.
    //----------------------------------------------------------------------------------------------

    private static final String[] strings;

    // Decodes the encoded string table in chunks, the first data block with one key and the
    // second with another.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000b';
        int pos = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer:
        while (true) {
            int key = 108;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    int mask;
                    switch (n % 7) {
                        case 0:
                            mask = 50;
                            break;
                        case 1:
                            mask = 110;
                            break;
                        case 2:
                            mask = 77;
                            break;
                        case 3:
                            mask = 95;
                            break;
                        case 4:
                            mask = 33;
                            break;
                        case 5:
                            mask = 31;
                            break;
                        default:
                            mask = 98;
                            break;
                    }
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                if (stage == 0) {
                    decoded[count++] = text;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                    } else {
                        strings = decoded;
                        break outer;
                    }
                } else {
                    decoded[count++] = text;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = ')';
                    pos = -1;
                }
                key = 26;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }

    public GeometryTabs(String fileName) {
        try {
            geometry = new ShapeLayer(fileName);
            nodeTable = new AsciiDataWidget(true, true, geometry.getAsciiFile(SettingsStore.cacheSuffix));
            elementTable = new AsciiDataWidget(true, true, geometry.getAsciiFile(SettingsStore.dataSuffix));
            nodeSection = new Section();
            elementSection = new Section();
            detailsTab = new GeometryDetailsTab(geometry);
            this.addTab(strings[1], this.createSplitPane(nodeTable, nodeSection, SettingsStore.cacheSuffix));
            this.addTab(strings[4], this.createSplitPane(elementTable, elementSection, SettingsStore.dataSuffix));
            this.addTab(strings[5], detailsTab);
            refreshTables();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshTables() {
        try {
            this.fillTable(elementTable.getPager().getLines(), elementTable.getTableModel(), elementSection, elementTable.getNumber());
            nodeTable.getNumber();
            this.fillTable(nodeTable.getPager().getLines(), nodeTable.getTableModel(), nodeSection, nodeTable.getNumber());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void fillTable(ArrayList<String> lines, AsciiFormat format, Section section, int row) {
        try {
            section.widget.getTable().setModel(new DefaultTableModel());
            section.table = new Table_Memory();
            geometry.tables.put(section.key, section.table);
            if (lines.size() < 1) {
                section.label.setText(strings[2]);
                section.label.setForeground(Color.red);
                return;
            }
            if (format.getColumnCount() < 1) {
                section.label.setText(strings[6]);
                section.label.setForeground(Color.red);
                return;
            }
            Table_Abstract table = section.table;
            if (!format.createColumns(table)) {
                section.label.setText(strings[7]);
                section.label.setForeground(Color.red);
                return;
            }
            for (int lineIndex = row - 1; lineIndex < lines.size(); ++lineIndex) {
                String line = lines.get(lineIndex);
                format.parseLine(table, line, -999999);
            }
            if (table.row_count() < 1) {
                table = null;
                section.label.setText(strings[3]);
                section.label.setForeground(Color.red);
            } else {
                section.label.setText(strings[0] + table.row_count());
                section.label.setForeground(Color.blue);
                section.widget.getTable().setModel(new TableModelAdapter(section.table));
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == elementSection.button) {
                this.fillTable(elementTable.getPager().getLines(), elementTable.getTableModel(), elementSection, elementTable.getNumber());
            } else if (e.getSource() == nodeSection.button) {
                this.fillTable(nodeTable.getPager().getLines(), nodeTable.getTableModel(), nodeSection, nodeTable.getNumber());
            }
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    protected JComponent createSplitPane(AsciiDataWidget table, Section section, String key) {
        try {
            table.getTableModel().getBroadcaster().addListener(this);
            table.getQueryField().getBroadcaster().addListener(this);

            JSplitPane tableSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            table.loadFile(geometry.getFileString(key));
            table.setQuery(geometry.getString(key));
            table.setControlsEnabled(false);
            table.setFileAreaHidden(false);
            tableSplit.setLeftComponent(table.getMainPanel());
            tableSplit.setRightComponent(table.getTopPanel());

            section.key = key;
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget buttonPanel = panel.createHorizontal(0, null, 0);
            buttonPanel.addComponent(section.button, 0);
            buttonPanel.addComponent(section.label, 10);
            section.button.addActionListener(this);
            panel.addComponent(section.widget, 10);

            JSplitPane spane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            spane.setTopComponent(tableSplit);
            spane.setBottomComponent(panel);
            return spane;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object user) {
        try {
            if (source == nodeTable.getQueryField()) {
                geometry.putString(SettingsStore.cacheSuffix, nodeTable.getQueryField().getPath());
                refreshTables();
            } else if (source == elementTable.getQueryField()) {
                geometry.putString(SettingsStore.dataSuffix, elementTable.getQueryField().getPath());
                refreshTables();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
