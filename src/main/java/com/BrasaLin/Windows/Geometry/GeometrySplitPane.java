package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.TabComponentHeader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class GeometrySplitPane extends JSplitPane implements 
        ActionListener, 
        GenericObjectListener.Listener,
        Messenger.Listener, 
        ItemListener,
        ApplicationFrame {

    protected JTabbedPane tabs = new JTabbedPane();
    protected ProjectListWidget controls;
    
    //----------------------------------------------------------------------------------------------
    // ApplicationFrame API.
    //----------------------------------------------------------------------------------------------

    @Override
    public String getTitle() {
        return strings[1];
    }

    @Override
    public String getSubtitle() {
        return strings[2];
    }

    @Override
    public String getIconName() {
        return strings[3];
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    //----------------------------------------------------------------------------------------------
    // Construction and initialization.
    //----------------------------------------------------------------------------------------------

    public GeometrySplitPane() {
        super(HORIZONTAL_SPLIT);
        try {
            setRightComponent(tabs);
            setLeftComponent(createLeftPanel());
            setOneTouchExpandable(true);
            Messenger.singleton().addListener(this);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createLeftPanel() {
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
            controls = new ProjectListWidget(this);
            panel.addComponent(controls, 10);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void itemStateChanged(ItemEvent e) {}

    @Override
    public void actionPerformed(ActionEvent e) {}

    @Override
    public void handleMessenger(Messenger.Message id, Object source, Object value) {}

    //----------------------------------------------------------------------------------------------

    private static final String[] strings;

    // Decodes the encoded string table in chunks, the first data block with one key and the
    // second with another.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer:
        while (true) {
            int key = 23;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    int mask;
                    switch (n % 7) {
                        case 0:
                            mask = 9;
                            break;
                        case 1:
                            mask = 121;
                            break;
                        case 2:
                            mask = 70;
                            break;
                        case 3:
                            mask = 42;
                            break;
                        case 4:
                            mask = 111;
                            break;
                        case 5:
                            mask = 25;
                            break;
                        default:
                            mask = 72;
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
                    chunkLength = '\b';
                    pos = -1;
                }
                key = 84;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object user) {
        try {
            String selectedName = controls.selectedName;
            String selectedType = controls.selectedType;

            String title = String.format(strings[0], selectedName, selectedType);

            boolean addGeometryTabs;
            int tabIndex = 0;
            while (true) {
                if (tabIndex < tabs.getTabCount()) {

                    String entry = tabs.getTitleAt(tabIndex);

                    boolean matches = entry.equalsIgnoreCase(title);
                    if (matches) {
                        tabs.setSelectedIndex(tabIndex);
                        return;
                    }
                    ++tabIndex;
                    continue;
                }
                addGeometryTabs = selectedType.equalsIgnoreCase(Pecos.PROJECT_TYPE_EXISTING);
                break;
            }

            if (addGeometryTabs) {
                tabs.addTab(title, new GeometryTabs(selectedName));
                tabs.setTabComponentAt(tabs.getTabCount() - 1, new TabComponentHeader(tabs));
            }
            if (selectedType.equalsIgnoreCase(Pecos.PROJECT_TYPE_NEW)) {
                tabs.addTab(title, new GeometryPanel(selectedName));
                tabs.setTabComponentAt(tabs.getTabCount() - 1, new TabComponentHeader(tabs));
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
