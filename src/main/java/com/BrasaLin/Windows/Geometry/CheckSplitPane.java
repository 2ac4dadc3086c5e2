package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

public class CheckSplitPane extends JSplitPane implements GenericObjectListener.Listener, ActionListener {
    protected GeometryIndex model;
    protected JButton button;
    protected LinearLayoutWidget leftPanel;
    protected LinearLayoutWidget rightPanel;
    protected RadioGroupWidget firstGroup;
    protected RadioGroupWidget secondGroup;
    protected Color okColor = new Color(200, 255, 200);
    protected Color failColor = new Color(255, 200, 200);
    protected Color idleColor = Color.LIGHT_GRAY;

    protected ArrayList<CheckRow> rows = new ArrayList<>();
    private static final String[] texts;

    // Decodes the encoded text table.
    static {
        String[] result = new String[48];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0010';
        int pos = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(result, ""); texts = result; } else
        outer: while (true) {
            int key = 65;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String decoded = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                result[count++] = decoded;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    break;
                                }
                                texts = result;
                                break outer;
                            default:
                                result[count++] = decoded;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u000b';
                                pos = -1;
                                break;
                        }
                        key = 116;
                        pos++;
                        chunk = data.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 108;
                            break;
                        case 1:
                            mask = 27;
                            break;
                        case 2:
                            mask = 97;
                            break;
                        case 3:
                            mask = 91;
                            break;
                        case 4:
                            mask = 126;
                            break;
                        case 5:
                            mask = 44;
                            break;
                        default:
                            mask = 77;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public CheckSplitPane(GeometryIndex caller) {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try {
            model = caller;
            leftPanel = LinearLayoutWidget.vert(3, null);
            rightPanel = LinearLayoutWidget.vert(3, null);
            buildLayout();
            setLeftComponent(leftPanel);
            setRightComponent(rightPanel);
            checkFirstGroup();
            checkSecondGroup();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createSpacer(LinearLayoutWidget caller) {
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
            panel.addStretch(10);
            return panel;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return null;
    }


    protected CheckRow findRow(String groupName, String itemName) {
        try {
            Iterator<CheckRow> iterator = rows.iterator();
            do {
                if (!iterator.hasNext())
                    return null;
                CheckRow row = iterator.next();
                try {
                    if (row.groupName.equalsIgnoreCase(groupName) && row.itemName.equalsIgnoreCase(itemName))
                        return row;
                }
                catch(Exception e)
                {
                    throw passThrough(e);
                }
            } while (true);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    protected void initFirstGroup() {
        try {
            firstGroup = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical,
                    texts[39],
                    texts[45],
                    texts[13],
                    texts[21]);
            firstGroup.getBroadcaster().addListener(this);
            leftPanel.addComponent(firstGroup, 0);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void initSecondGroup() {
        try {
            secondGroup = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical,
                    texts[1],
                    texts[19],
                    texts[26],
                    texts[7]);
            secondGroup.getBroadcaster().addListener(this);
            leftPanel.addComponent(secondGroup, 0);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void initRows() {
        GridLayoutWidget panel;
        try {
            AsciiFormat file_gic = model.getAsciiFile(GeometryIndex.cacheSuffix);
            AsciiFormat file_gmc = model.getAsciiFile(GeometryIndex.dataSuffix);
            AsciiFormat file_rzmesh = model.getAsciiFile(GeometryIndex.nameSuffix);
            panel = leftPanel.createGridLayoutWidget(0, texts[25], 0);
            int i = 0;
            panel.addSimple(i++, new JLabel(" "), new JLabel(texts[22], SwingConstants.CENTER), new JLabel(texts[31], SwingConstants.CENTER));

            CheckRow row;
            row = new CheckRow(file_gmc, texts[35], texts[37], panel, i++, rows);
            row = new CheckRow(file_gmc, texts[35], texts[7], panel, i++, rows);
            row = new CheckRow(file_gmc, texts[35], texts[2], panel, i++, rows);
            panel = leftPanel.createGridLayoutWidget(0, texts[8], 0);
            i = 0;
            panel.addSimple(i++, new JLabel(" "), new JLabel(texts[5], SwingConstants.CENTER), new JLabel(texts[40], SwingConstants.CENTER));
            row = new CheckRow(file_rzmesh, texts[6], texts[37], panel, i++, rows);
            row = new CheckRow(file_rzmesh, texts[11], texts[7], panel, i++, rows);
            row = new CheckRow(file_rzmesh, texts[11], texts[2], panel, i++, rows);
            panel = leftPanel.createGridLayoutWidget(0, texts[32], 0);
            i = 0;
            panel.addSimple(i++, new JLabel(" "), new JLabel(texts[5], SwingConstants.CENTER), new JLabel(texts[40], SwingConstants.CENTER));
            row = new CheckRow(file_gic, texts[34], texts[10], panel, i++, rows);
            row = new CheckRow(file_gic, texts[34], texts[15], panel, i++, rows);
            row = new CheckRow(file_gic, texts[34], texts[28], panel, i++, rows);
            row = new CheckRow(file_gic, texts[34], texts[16], panel, i++, rows);
            row = new CheckRow(file_gic, texts[34], texts[23], panel, i++, rows);
            row = new CheckRow(file_gic, texts[34], texts[33], panel, i++, rows);
            row = new CheckRow(file_gic, texts[34], texts[4], panel, i++, rows);
            row = new CheckRow(file_gic, texts[34], texts[44], panel, i++, rows);
            row = new CheckRow(file_gic, texts[34], texts[46], panel, i++, rows);
            row = new CheckRow(file_gic, texts[34], texts[38], panel, i++, rows);
            row = new CheckRow(file_gic, texts[34], texts[9], panel, i++, rows);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }

    protected boolean checkSecondGroup() {
        int errorCount = 0;
        try {
            boolean firstSelected = false;

            try {
                firstSelected = secondGroup.getSelectedIndex() == 0;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            boolean firstOrSecondSelected = false;

            try {
                firstOrSecondSelected = secondGroup.getSelectedIndex() == 0 || secondGroup.getSelectedIndex() == 1;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }


            try {
                if (!findRow(texts[11], texts[7]).updateStatus(true))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[11], texts[37]).updateStatus(firstOrSecondSelected))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[11], texts[2]).updateStatus(firstSelected))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[34], texts[27]).updateStatus(firstOrSecondSelected))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[34], texts[47]).updateStatus(firstSelected))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[34], texts[30]).updateStatus(true))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[34], texts[42]).updateStatus(true))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[34], texts[24]).updateStatus(true))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[34], texts[43]).updateStatus(true))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[34], texts[0]).updateStatus(true))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }


        return errorCount == 0;
    }

    protected boolean checkFirstGroup() {
        int errorCount = 0;
        try {
            boolean firstSelected = false;

            try {
                firstSelected = firstGroup.getSelectedIndex() == 0;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            boolean firstOrSecondSelected = false;

            try {
                firstOrSecondSelected = firstGroup.getSelectedIndex() == 0 || firstGroup.getSelectedIndex() == 1;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[18], texts[7]).updateStatus(true))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[35], texts[3]).updateStatus(firstOrSecondSelected))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[35], texts[20]).updateStatus(firstSelected))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[14], texts[41]).updateStatus(true))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[34], texts[36]).updateStatus(true))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[34], texts[17]).updateStatus(firstOrSecondSelected))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

            try {
                if (!findRow(texts[34], texts[29]).updateStatus(firstSelected))
                    ++errorCount;
            }
            catch(Exception e)
            {
                throw passThrough(e);
            }

        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }


        return errorCount == 0;
    }

    protected void buildLayout()
    {
        try {
            button = leftPanel.createButton(texts[12], this, 0);
            initFirstGroup();
            initSecondGroup();
            initRows();
            leftPanel.addStretch(11);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createSplitPane()
    {
        JSplitPane splitPane = null;

        try {
            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }


        return splitPane;
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object args) {
        try {
            checkFirstGroup();
            checkSecondGroup();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            checkFirstGroup();
            checkSecondGroup();
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }

    }

    protected class CheckRow {
        public AsciiFormat source;
        public JLabel resultLabel;
        public JLabel indicatorLabel;
        public String groupName;
        public String itemName;
        private static final String[] statusTexts;

        // Decodes the encoded status texts.
        static {
            String[] result = new String[4];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0002';
            int pos = -1;
            if (data.isEmpty()) { java.util.Arrays.fill(result, ""); statusTexts = result; } else
            outer: while (true) {
                int key = 126;
                pos++;
                String chunk = data.substring(pos, pos + chunkLength);
                int stage = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    int index = 0;
                    while (true) {
                        if (chars.length <= index) {
                            String decoded = new String(chars).intern();
                            switch (stage) {
                                case 0:
                                    result[count++] = decoded;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        break;
                                    }
                                    statusTexts = result;
                                    break outer;
                                default:
                                    result[count++] = decoded;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u0003';
                                    pos = -1;
                                    break;
                            }
                            key = 60;
                            pos++;
                            chunk = data.substring(pos, pos + chunkLength);
                            stage = 0;
                            break;
                        }
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 127;
                                break;
                            case 1:
                                mask = 89;
                                break;
                            case 2:
                                mask = 76;
                                break;
                            case 3:
                                mask = 79;
                                break;
                            case 4:
                                mask = 26;
                                break;
                            case 5:
                                mask = 45;
                                break;
                            default:
                                mask = 113;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (key ^ mask));
                        index++;
                    }
                }
            }
        }

        public CheckRow(AsciiFormat file, String groupName, String itemName, GridLayoutWidget panel, int row, ArrayList<CheckRow> rows) {
            int testFlag = GeometryPanel.isTestMode() ? 1 : 0;
            this.source = file;
            this.groupName = groupName;
            this.itemName = itemName;
            this.resultLabel = new JLabel("", SwingConstants.CENTER);
            this.indicatorLabel = new JLabel("", SwingConstants.CENTER);
            this.indicatorLabel.setOpaque(true);
            JLabel name = new JLabel(this.itemName, SwingConstants.RIGHT);
            panel.addSimple(row, name, this.resultLabel, this.indicatorLabel);
            rows.add(this);

            if(testFlag == 0)
            {
                int arr[] = new int[2];
                RefractionContext.setFlags(arr);
            }
        }

        public boolean updateStatus(boolean value) {
            boolean status = false;
            try {
                if (value) {
                    try {
                        this.resultLabel.setText(statusTexts[2]);
                    }
                    catch(Exception e)
                    {
                        throw passThrough(e);
                    }


                    if (this.source.containsKey(this.itemName)) {
                        this.indicatorLabel.setText(statusTexts[0]);
                        this.indicatorLabel.setBackground(okColor);
                        status = true;
                    } else {
                        this.indicatorLabel.setText(statusTexts[1]);
                        this.indicatorLabel.setBackground(failColor);
                    }
                } else {
                    this.resultLabel.setText(statusTexts[3]);
                    this.indicatorLabel.setText("");
                    this.indicatorLabel.setBackground(idleColor);
                    status = true;
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                status = false;
            }

            return status;
        }
    }

    private static Exception passThrough(Exception e)
    {
        return e;
    }

}
