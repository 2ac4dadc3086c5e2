package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Refraction.RefractionContext;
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

public class GeometryPanel extends JTabbedPane
        implements ActionListener, GenericObjectListener.Listener {
    // Decodes the string table used for tab titles and status messages.
    static {
        String[] decoded = new String[11];
        java.util.Arrays.fill(decoded, "");
        int decodedCount = 0;
        setTestMode(true);
        String encoded = "";
        int encodedLength = "".length();
        char keySize = '\u000b';
        int keyIndex = -1;
        outer:
        while (!encoded.isEmpty()) {
            int xorKey = 90;
            keyIndex++;
            String block = encoded.substring(keyIndex, keyIndex + keySize);
            int stage = -1;
            while (true) {
                char[] chars = block.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int key2;
                    switch (index % 7) {
                    case 0:
                        key2 = 'f';
                        break;
                    case 1:
                        key2 = ')';
                        break;
                    case 2:
                        key2 = '8';
                        break;
                    case 3:
                        key2 = '\t';
                        break;
                    case 4:
                        key2 = 'k';
                        break;
                    case 5:
                        key2 = 'o';
                        break;
                    default:
                        key2 = 'D';
                    }
                    chars[index] = (char) (chars[index] ^ (xorKey ^ key2));
                }

                String value = new String(chars).intern();
                decoded[decodedCount++] = value;
                keyIndex += keySize;
                if (stage == 0) {
                    if (keyIndex >= encodedLength) {
                        break outer;
                    }
                    keySize = encoded.charAt(keyIndex);
                } else {
                    if (keyIndex < encodedLength) {
                        keySize = encoded.charAt(keyIndex);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    keySize = '\b';
                    keyIndex = -1;
                }
                xorKey = 20;
                keyIndex++;
                block = encoded.substring(keyIndex, keyIndex + keySize);
                stage = 0;
            }
        }
        decodedLabels4 = decoded;
    }

    protected GeometryIndex store;

    protected AsciiDataWidget pageEditor;
    protected AsciiDataWidget lineEditor;
    protected AsciiDataWidget wordEditor;

    protected TabState pageTab;
    protected TabState lineTab;
    protected TabState wordTab;

    protected CheckSplitPane optionsPanel;
    protected AsciiFieldEditor settingsPanel;
    protected SegyGeometryImportPanel summaryPanel;

    private static boolean testMode;

    public GeometryPanel(String fullName) {
        try {
            this.store = new GeometryIndex(fullName);

            this.pageEditor = new AsciiDataWidget(false, true, this.store.getAsciiFile(GeometryIndex.cacheSuffix));
            this.lineEditor = new AsciiDataWidget(false, true, this.store.getAsciiFile(GeometryIndex.dataSuffix));
            this.wordEditor = new AsciiDataWidget(false, true, this.store.getAsciiFile(GeometryIndex.nameSuffix));

            this.pageTab = new TabState();
            this.lineTab = new TabState();
            this.wordTab = new TabState();

            addTab(decodedLabels4[4],
                buildTab(this.pageEditor, this.pageTab, "", GeometryIndex.cacheSuffix));
            addTab(decodedLabels4[6],
                buildTab(this.lineEditor, this.lineTab, "", GeometryIndex.dataSuffix));
            addTab(decodedLabels4[9],
                buildTab(this.wordEditor, this.wordTab, "", GeometryIndex.nameSuffix));

            this.optionsPanel = new CheckSplitPane(this.store);
            addTab(decodedLabels4[7], this.optionsPanel);

            this.settingsPanel = new AsciiFieldEditor(this.store);
            addTab(decodedLabels4[1], this.settingsPanel);

            this.summaryPanel = new SegyGeometryImportPanel(this.store);
            addTab(decodedLabels4[8], this.summaryPanel);

            refreshAll();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadTable(ArrayList<String> lineBuffer, AsciiFormat records,
            TabState window) {
        try {
            window.tableView.getTable().setModel(new DefaultTableModel());
            window.table = new Table_Memory();
            this.store.tables.put(window.key, window.table);
            if (lineBuffer.size() < 1) {
                window.statusLabel.setText(decodedLabels4[5]);
                window.statusLabel.setForeground(Color.red);
                return;
            } else if (records.getColumnCount() < 1) {
                window.statusLabel.setText(decodedLabels4[10]);
                window.statusLabel.setForeground(Color.red);
                return;
            } else {
                Table_Abstract target = window.table;
                if (!records.createColumns(target)) {
                    window.statusLabel.setText(decodedLabels4[3]);
                    window.statusLabel.setForeground(Color.red);
                    return;
                } else {
                    int rows;
                    int i = 0;
                    while (true) {
                        if (i < lineBuffer.size()) {
                            String line = lineBuffer.get(i);
                            try {
                                rows = line.startsWith(window.prefix) ? 1 : 0;
                                if (rows != 0) {
                                    records.parseLine(target, line, 0);
                                }
                            } catch (Exception e) {
                                throw passThrough(e);
                            }
                            ++i;
                            continue;
                        }
                        rows = target.row_count();
                        break;
                    }
                    if (rows < 1) {
                        target = null;
                        window.statusLabel.setText(decodedLabels4[2]);
                        window.statusLabel.setForeground(Color.red);
                        return;
                    } else {
                        window.statusLabel.setText(decodedLabels4[0] + target.row_count());
                        window.statusLabel.setForeground(Color.blue);
                        window.tableView.getTable().setModel(new TableModelAdapter(window.table));
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshAll() {
        try {
            loadTable(this.lineEditor.getPager().getLines(), this.lineEditor.getTableModel(), this.lineTab);
            loadTable(this.wordEditor.getPager().getLines(), this.wordEditor.getTableModel(), this.wordTab);
            loadTable(this.pageEditor.getPager().getLines(), this.pageEditor.getTableModel(), this.pageTab);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            if (evt.getSource() == this.lineTab.button) {
                loadTable(this.lineEditor.getPager().getLines(), this.lineEditor.getTableModel(), this.lineTab);
                return;
            } else if (evt.getSource() == this.wordTab.button) {
                loadTable(this.wordEditor.getPager().getLines(), this.wordEditor.getTableModel(), this.wordTab);
                return;
            } else if (evt.getSource() == this.pageTab.button) {
                loadTable(this.pageEditor.getPager().getLines(), this.pageEditor.getTableModel(), this.pageTab);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent buildTab(AsciiDataWidget editor,
            TabState window, String prefix, String key) {
        JComponent components = null;
        try {
            editor.getTableModel().getBroadcaster().addListener(this);
            editor.getQueryField().getBroadcaster().addListener(this);
            JSplitPane paned1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            editor.loadFile(this.store.getFileString(key));
            editor.setQuery(this.store.getString(key));
            editor.setControlsEnabled(false);
            editor.setFileAreaHidden(false);
            paned1.setLeftComponent(editor.getMainPanel());
            paned1.setRightComponent(editor.getTopPanel());
            window.prefix = prefix;
            window.key = key;
            LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget horiz = vert.createHorizontal(0, null, 0);
            horiz.addComponent(window.button, 0);
            horiz.addComponent(window.statusLabel, 10);
            window.button.addActionListener(this);
            vert.addComponent(window.tableView, 10);
            JSplitPane paned2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            paned2.setTopComponent(paned1);
            paned2.setBottomComponent(vert);
            components = paned2;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return components;
    }

    public void handleGenericObjectListener(Object source, Object value) {
        try {
            if (source == this.pageEditor.getQueryField()) {
                this.store.putString(GeometryIndex.cacheSuffix,
                    this.pageEditor.getQueryField().getPath());
            } else if (source == this.lineEditor.getQueryField()) {
                this.store.putString(GeometryIndex.dataSuffix,
                    this.lineEditor.getQueryField().getPath());
            } else if (source == this.wordEditor.getQueryField()) {
                this.store.putString(GeometryIndex.nameSuffix,
                    this.wordEditor.getQueryField().getPath());
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isLive() {
        return !isTestMode();
    }

    private static Exception passThrough(Exception e) {
        return e;
    }

    private static final String decodedLabels4[];

    protected class TabState {
        public boolean enabled;
        public String prefix;
        public String key;
        public TableScrollPane tableView;
        public JButton button;
        public JLabel statusLabel;
        public Table_Abstract table;

        static {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int activeKey;
                switch (index % 7) {
                case 0:
                    activeKey = 7;
                    break;
                case 1:
                    activeKey = 17;
                    break;
                case 2:
                    activeKey = 119;
                    break;
                case 3:
                    activeKey = '6';
                    break;
                case 4:
                    activeKey = 'q';
                    break;
                case 5:
                    activeKey = 'I';
                    break;
                default:
                    activeKey = 29;
                }
                chars[index] = (char) (chars[index] ^ (62 ^ activeKey));
            }
            decodedToken = new String(chars).intern();
        }

        private static final String decodedToken;

        protected TabState() {
            boolean hit = GeometryPanel.isLive();
            this.enabled = false;
            this.prefix = "";
            boolean key = hit;
            this.key = "";
            this.tableView = new TableScrollPane();
            this.button = new JButton(decodedToken);
            this.statusLabel = new JLabel("", SwingConstants.CENTER);
            this.table = new Table_Memory();
            Object process = RefractionContext.getInstance();
            if (process != null) {
                GeometryPanel.setTestMode(!key);
            }
        }
    }

}
