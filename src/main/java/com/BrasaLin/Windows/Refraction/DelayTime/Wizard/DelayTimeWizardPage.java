/*
 * Builds one wizard page for delay-time settings: a list of page names on the left picks which of
 * six option panels a CardLayout shows, and the panels hold fields, combo boxes and name lists
 * that are copied into a shared DelayTimeSettings model. The wizard is expected to call prepare to
 * refresh the survey and polygon options, activate to rebuild the page list, and commit to write
 * the widgets back into the model. Selection changes go through valueChanged, which activate
 * silences with suppressSelection while it swaps list models. Every entry point catches its own
 * exceptions and hands them to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizardPage extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener
{
    /**
     * Shared with the wizard: commit writes into it, and its page-name strings serve both as list
     * entries and as CardLayout keys, so the two must match.
     */
    protected DelayTimeSettings model;
    protected JList<String> pageList = new JList<String>();
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();

    protected LinearLayoutWidget levelPanel;
    protected JTextField levelField = new JTextField(strings[13]);
    protected JComboBox<String> levelCombo = new JComboBox<String>();

    protected LinearLayoutWidget rangePanel;
    protected JTextField minField = new JTextField(strings[0]);
    protected JTextField maxField = new JTextField(strings[0]);
    protected JComboBox<String> rangeCombo = new JComboBox<String>();

    protected LinearLayoutWidget timingPanel;
    protected JTextField delayField = new JTextField(strings[0]);
    protected JTextField holdField = new JTextField(strings[7]);

    protected LinearLayoutWidget widthPanel;
    protected JTextField widthField = new JTextField(strings[0]);
    protected JComboBox<String> widthCombo = new JComboBox<String>();
    protected ComboStringListWrapper sourceList = new ComboStringListWrapper();
    protected JButton refreshSourceButton;

    protected ComboStringListWrapper profileList = new ComboStringListWrapper();
    protected LinearLayoutWidget profilePanel;
    protected JButton refreshProfileButton;

    protected LinearLayoutWidget flagPanel;
    protected JComboBox<String> flagCombo = new JComboBox<String>();

    /**
     * Set while activate rebuilds the list so that valueChanged ignores the selection events that
     * setModel and setSelectedIndex fire.
     */
    protected boolean suppressSelection = false;


    /**
     * Static, so the value is shared by every instance and by PolygonUsageComboBox; getStateOffset
     * reads it and activate rewrites it.
     */
    private static int stateCode;
    /**
     * Labels and combo entries looked up by index throughout the page, filled once by the static
     * block below.
     */
    private static final String[] strings;

    static
    {
        setStateCode(0);
        String[] decoded = new String[22]; java.util.Arrays.fill(decoded, "");
        // The first call returns the next free slot, so the second call appends its strings right
        // after those of the first.
        int count = unpack("", 4, 64, decoded, 0);
        unpack("", 20, 35, decoded, count);
        strings = decoded;
    }

    public static void setStateCode(int value) { stateCode = value; }
    public static int getStateCode() { return stateCode; }
    /**
     * Maps a zero state to 28 and any other state to 0; for example the first activate sees 0,
     * gets offset 28 and stores 29, and later calls get offset 0 and store 1.
     */
    public static int getStateOffset() { return getStateCode() == 0 ? 28 : 0; }

    // Unpacks length-prefixed strings, each masked with the seed and a seven-step key cycle.
    private static int unpack(String packed, int firstLength, int seed, String[] target, int index)
    {
        if (packed.isEmpty()) return index;
        int length = firstLength;
        int position = 0;
        while (true)
        {
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int k = 0; k < chars.length; k++)
                chars[k] = (char) (chars[k] ^ (seed ^ maskAt(k)));
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length())
                return index;
            length = packed.charAt(position);
            position++;
        }
    }

    /**
     * Returns the key for a position; the cycle repeats every seven, so position 9 uses the same
     * key as position 2.
     */
    private static int maskAt(int position)
    {
        switch (position % 7)
        {
            case 0: return 108;
            case 1: return 41;
            case 2: return 33;
            case 3: return 118;
            case 4: return 119;
            case 5: return 10;
            default: return 37;
        }
    }

    public DelayTimeWizardPage(DelayTimeSettings model)
    {
        // The outer widget lays out horizontally: the page list on the left, a gap, then the card
        // panel.
        super(LinearLayoutWidget.Direction.Horizontal, 3, null);

        // Any failure here is only reported, so a page that fails partway stays half built but
        // still exists.
        try
        {
            this.model = model;

            levelPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            rangePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            widthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            flagPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            profilePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            timingPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            profilePanel.addComponent(new JLabel(strings[9]), 0);
            profilePanel.addComponent(profileList, 0);
            refreshProfileButton = profilePanel.createButton(strings[2], this, 0);
            profilePanel.addStretch(100);

            profileList.setStringArray(AngleTools.getNames());

            flagCombo.addItem(strings[11]);
            flagCombo.addItem(strings[19]);
            flagCombo.setSelectedIndex(0);

            flagPanel.addComponent(new JLabel(strings[12]), 0);
            flagPanel.addComponent(flagCombo, 0);
            flagPanel.addStretch(100);

            widthPanel.addComponent(new JLabel(strings[8]), 0);
            widthPanel.addComponent(widthField, 0);
            widthPanel.createGapLabel(10);
            widthPanel.addComponent(widthCombo, 0);
            widthPanel.createGapLabel(10);
            widthPanel.addComponent(new JLabel(strings[3]), 0);
            widthPanel.addComponent(sourceList, 0);
            refreshSourceButton = widthPanel.createButton(strings[6], this, 0);
            widthPanel.addStretch(100);

            ArrayList<String> sourceItems = AngleTools.getNames();
            // A leading entry is placed before the names, so index 0 means no name was chosen;
            // commit relies on this through useSource.
            sourceItems.add(0, strings[21]);
            sourceList.setStringArray(sourceItems);

            fillOptions(widthCombo);

            timingPanel.addComponent(new JLabel(strings[1]), 0);
            timingPanel.addComponent(delayField, 0);
            timingPanel.addComponent(new JLabel(strings[14]), 0);
            timingPanel.addComponent(holdField, 0);
            timingPanel.addStretch(100);

            rangePanel.addComponent(new JLabel(strings[17]), 0);
            rangePanel.addComponent(minField, 0);
            rangePanel.addComponent(new JLabel(strings[4]), 0);
            rangePanel.addComponent(maxField, 0);
            rangePanel.createGapLabel(10);
            rangePanel.addComponent(rangeCombo, 0);
            rangePanel.addStretch(100);

            fillOptions(rangeCombo);

            levelPanel.addComponent(new JLabel(strings[16]), 0);
            levelPanel.addComponent(levelField, 0);
            levelPanel.createGapLabel(10);
            levelPanel.addComponent(levelCombo, 0);
            levelPanel.addStretch(100);

            fillOptions(levelCombo);

            cardPanel.setLayout(cardLayout);

            // Six pages in a fixed order; activate rebuilds the same order and may leave out only
            // the last one.
            DefaultListModel<String> pageListModel = new DefaultListModel<String>();
            pageListModel.addElement(model.levelPage);
            pageListModel.addElement(model.rangePage);
            pageListModel.addElement(model.widthPage);
            pageListModel.addElement(model.flagPage);
            pageListModel.addElement(model.profilePage);
            pageListModel.addElement(model.timingPage);

            cardPanel.add(levelPanel, model.levelPage);
            cardPanel.add(rangePanel, model.rangePage);
            cardPanel.add(widthPanel, model.widthPage);
            cardPanel.add(flagPanel, model.flagPage);
            cardPanel.add(profilePanel, model.profilePage);
            cardPanel.add(timingPanel, model.timingPage);

            pageList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The listener is attached before the model is set, so the setSelectedIndex(0) at the
            // end triggers valueChanged and shows the first card.
            pageList.getSelectionModel().addListSelectionListener(this);
            pageList.setModel(pageListModel);

            // Created through this widget, so the list column is added before the gap and the card
            // panel that follow.
            LinearLayoutWidget listPanel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);

            listPanel.addComponent(new JLabel(strings[20]), 0);
            listPanel.addComponent(new JScrollPane(pageList), 10);

            createGapLabel(30);

            addComponent(cardPanel, 10);

            pageList.setSelectedIndex(0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // The returned instance is not kept here; each button only reloads its own name list
            // from AngleTools.
            RefractionContext.getInstance();

            if (e.getSource() == refreshSourceButton)
            {
                ArrayList<String> sourceItems = AngleTools.getNames();
                // Reinserts the leading no-name entry so index 0 keeps meaning none after a
                // refresh.
                sourceItems.add(0, strings[15]);
                sourceList.setStringArray(sourceItems);
                return;
            }

            if (e.getSource() != refreshProfileButton)
                return;

            profileList.setStringArray(AngleTools.getNames());
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void prepare()
    {
        try
        {
            // Fetches the current survey again on each call, so the polygon choices follow the
            // context at the moment the page is shown.
            model.survey = RefractionContext.getInstance();

            levelCombo.setVisible(model.survey.usesPolygons());
            widthCombo.setVisible(model.survey.usesPolygons());
            rangeCombo.setVisible(model.survey.usesPolygons());

            // When polygons are not in use, the hidden combos are reset to index 0, which
            // toPolygonUsage maps to NotUsed, so an earlier choice cannot reach the model.
            if (!model.survey.usesPolygons())
            {
                levelCombo.setSelectedIndex(0);
                widthCombo.setSelectedIndex(0);
                rangeCombo.setSelectedIndex(0);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public GenericObjectListener getBroadcaster()
    {
        // This page offers no broadcaster; callers receive null.
        return null;
    }

    /**
     * Adds three entries in the order that toPolygonUsage expects: index 0 for NotUsed, 1 for
     * Inside, 2 for Outside. Visibility depends on model.survey, so it needs a survey already in
     * the model; prepare later sets visibility again.
     */
    protected void fillOptions(JComboBox<String> comboBox)
    {
        try
        {
            comboBox.addItem(strings[5]);
            comboBox.addItem(strings[18]);
            comboBox.addItem(strings[10]);
            comboBox.setSelectedIndex(0);

            comboBox.setVisible(model.survey.usesPolygons());
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        try
        {
            if (suppressSelection)
                return;

            model.selectedPage = pageList.getSelectedValue();
            // Shows the card whose key equals the selected list string.
            cardLayout.show(cardPanel, model.selectedPage);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * Maps by fixed index, so any index other than 1 or 2, including -1 when nothing is selected,
     * gives NotUsed.
     */
    protected PolygonUsage toPolygonUsage(JComboBox<String> comboBox)
    {
        try
        {
            if (comboBox.getSelectedIndex() == 1)
                return PolygonUsage.Inside;
            if (comboBox.getSelectedIndex() == 2)
                return PolygonUsage.Outside;

            return PolygonUsage.NotUsed;
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
            return PolygonUsage.NotUsed;
        }
    }

    @Override
    public boolean validatePage()
    {
        // Never blocks the wizard from leaving this page.
        return true;
    }

    @Override
    public void commit()
    {
        try
        {
            // Reads every widget, including those on cards that are hidden or not listed, so
            // settings from the timing panel are written even when activate has left that page
            // out.
            model.profileName = profileList.getSelectedString();
            model.flagFirstChoice = flagCombo.getSelectedIndex() == 0;
            // Each number is read with three values that differ by field: width uses 1,000, 1 and
            // 10,000,000, the range and level fields use 0 and ±1e20, and delay and hold use
            // 1,000, 100 and 20,000.
            model.width = Tools_Widget.extractDouble(widthField, 1_000.0, 1.0, 10_000_000.0);
            model.widthPolygonUsage = toPolygonUsage(widthCombo);
            // Index 0 is the leading no-name entry, so choosing it gives false; choosing index 2
            // gives true with the second name from AngleTools.
            model.useSource = sourceList.getSelectedIndex() >= 1;
            model.sourceName = sourceList.getSelectedString();
            model.minimum = Tools_Widget.extractDouble(minField, 0.0, -1e20, 1e20);
            model.maximum = Tools_Widget.extractDouble(maxField, 0.0, -1e20, 1e20);
            model.rangePolygonUsage = toPolygonUsage(rangeCombo);
            model.level = Tools_Widget.extractDouble(levelField, 0.0, -1e20, 1e20);
            model.levelPolygonUsage = toPolygonUsage(levelCombo);
            model.delay = Tools_Widget.extractDouble(delayField, 1_000.0, 100.0, 20_000.0);
            model.hold = Tools_Widget.extractDouble(holdField, 1_000.0, 100.0, 20_000.0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void activate()
    {
        // Read before the try, so the new state depends on the value from before this call.
        int stateOffset = getStateOffset();

        try
        {
            // The last page is listed only when processing is enabled and the processing mode is
            // 0.
            boolean includeSourcePage = model.processingEnabled && model.processingMode == 0;

            suppressSelection = true;

            int pageIndex = pageList.getSelectedIndex();

            DefaultListModel<String> pageListModel = new DefaultListModel<String>();
            pageListModel.addElement(model.levelPage);
            pageListModel.addElement(model.rangePage);
            pageListModel.addElement(model.widthPage);
            pageListModel.addElement(model.flagPage);
            pageListModel.addElement(model.profilePage);

            if (includeSourcePage)
                pageListModel.addElement(model.timingPage);

            // Clamps a selection that pointed at the dropped sixth page: index 5 becomes 4, the
            // profile page, so the selection stays inside the five-entry list.
            if (!includeSourcePage)
                pageIndex = Math.min(pageIndex, 4);


            pageList.setModel(pageListModel);
            pageList.setSelectedIndex(pageIndex);
            // Because valueChanged is silenced, the model and the visible card are updated here
            // directly.
            model.selectedPage = pageList.getSelectedValue();
            cardLayout.show(cardPanel, model.selectedPage);

            suppressSelection = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        // Repeated after the catch so that an exception inside the try cannot leave selection
        // events switched off.
        suppressSelection = false;

        // The state code changes only when a context instance exists.
        if (RefractionContext.getInstance() != null)
            setStateCode(stateOffset + 1);
    }

    /**
     * A combo preloaded with three entries whose index maps straight onto PolygonUsage, unlike the
     * index switch in toPolygonUsage.
     */
    protected class PolygonUsageComboBox extends JComboBox<String>
    {
        private static final String[] items;

        static
        {
            String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
            unpackItems("", 18, 30, decoded, 0);
            items = decoded;
        }

        // Unpacks length-prefixed strings, each masked with the seed and a seven-step key cycle.
        private static int unpackItems(String packed, int firstLength, int seed, String[] target, int index)
        {
            if (packed.isEmpty()) return index;
            int length = firstLength;
            int position = 0;
            while (true)
            {
                char[] chars = packed.substring(position, position + length).toCharArray();
                for (int k = 0; k < chars.length; k++)
                    chars[k] = (char) (chars[k] ^ (seed ^ itemMaskAt(k)));
                target[index++] = new String(chars).intern();
                position += length;
                if (position >= packed.length())
                    return index;
                length = packed.charAt(position);
                position++;
            }
        }

        private static int itemMaskAt(int position)
        {
            switch (position % 7)
            {
                case 0: return 11;
                case 1: return 74;
                case 2: return 48;
                case 3: return 39;
                case 4: return 70;
                case 5: return 45;
                default: return 27;
            }
        }

        public PolygonUsageComboBox()
        {
            super();

            // Uses the outer class's shared state, so the result depends on earlier activate
            // calls.
            int stateOffset = getStateOffset();

            addItem(items[0]);
            addItem(items[1]);
            addItem(items[2]);

            // A zero offset means the shared state code is non-zero; only then are the context
            // flags set to a new four-element array of zeros.
            if (stateOffset == 0)
                RefractionContext.setFlags(new int[4]);
        }

        public PolygonUsage getPolygonUsage()
        {
            // Depends on PolygonUsage declaring its constants in the same order as the three
            // items; with no selection, index -1 would throw.
            return PolygonUsage.values()[getSelectedIndex()];
        }
    }
}
