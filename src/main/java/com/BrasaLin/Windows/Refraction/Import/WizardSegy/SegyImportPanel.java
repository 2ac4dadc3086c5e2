/*
 * Lays out a vertical Swing wizard page of checkboxes, text fields and a small channel grid, keeps
 * their enabled states consistent with one another, and copies their values into a
 * SegyImportSettings object when the wizard commits the page. The constructor creates the controls
 * first, then the three create*Panel methods place them and register this object as the action
 * listener on the checkboxes. Every such click, and each activate call, funnels into
 * updateEnabledStates, which is the one place after construction where enabled and forced-off
 * states are set. commit reads the widgets back into the shared settings object, converting text
 * with Tools_Widget helpers, and all visible text comes from the static labels array filled when
 * the class loads.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Acts as both the page component and its own listener: checkbox clicks arrive through
 * ActionListener and broadcast notifications through GenericObjectListener.Listener, and both end
 * in updateEnabledStates.
 */
public class SegyImportPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
{
    /**
     * Target that commit writes into; updateEnabledStates also reads its subtitle to decide
     * whether the velocity controls may be enabled.
     */
    protected SegyImportSettings settings;

    /**
     * Master switch: when clear, the channel rows, the interval and sample fields, the pick and
     * flag dependants, the velocity check and the filter check are all disabled, and commit adds
     * no headers.
     */
    protected JCheckBox enableCheck;
    protected JTextField intervalField;
    protected JTextField sampleField;
    protected JCheckBox flagCheck;
    protected JTextField offsetField;
    protected JTextField stationField;
    protected JCheckBox pickCheck;
    protected JTextField minPickField;
    protected JTextField maxPickField;
    /**
     * Gates lowCutField and lowCutEnableCheck without regard to enableCheck.
     */
    protected JCheckBox lowCutCheck;
    protected JCheckBox lowCutEnableCheck;
    protected JTextField lowCutField;
    protected JCheckBox velocityCheck;
    protected JTextField velocityMinField;
    protected JTextField velocityMaxField;
    protected JCheckBox filterCheck;
    protected JTextField filterLowField;
    protected JTextField filterHighField;

    /**
     * Parallel arrays indexed by channel row, so entry i of each belongs to the same grid row;
     * createChannelPanel allocates them, and they are null until it runs.
     */
    protected JCheckBox[] channelChecks;
    protected JComboBox[] channelTypeBoxes;
    protected JTextField[] channelFirstFields;
    protected JTextField[] channelSecondFields;
    protected JTextField[] channelThirdFields;
    protected GridLayoutWidget channelGrid;

    /**
     * Sizes the channel arrays and bounds every loop over them, so changing it changes how many
     * grid rows and TraceSpec candidates there are.
     */
    protected int channelCount = 3;

    /**
     * The controls are created before any panel builder runs because the builders add these same
     * instances to layouts and attach listeners to them; the panels are stacked channel, velocity,
     * filter, with a stretch below, and any exception goes to ExceptionMonitor and leaves the page
     * partly built.
     */
    public SegyImportPanel(SegyImportSettings newSettings)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        this.enableCheck = new JCheckBox(SegyImportPanel.labels[31]);
        this.intervalField = new JTextField(SegyImportPanel.labels[21]);
        this.sampleField = new JTextField("");
        this.flagCheck = new JCheckBox(SegyImportPanel.labels[8]);
        this.offsetField = new JTextField("");
        this.stationField = new JTextField(SegyImportPanel.labels[30]);
        this.pickCheck = new JCheckBox(SegyImportPanel.labels[15]);
        this.minPickField = new JTextField("");
        this.maxPickField = new JTextField("");
        this.lowCutCheck = new JCheckBox(SegyImportPanel.labels[12]);
        this.lowCutEnableCheck = new JCheckBox(SegyImportPanel.labels[24]);
        this.lowCutField = new JTextField("");
        this.velocityCheck = new JCheckBox(SegyImportPanel.labels[13]);
        this.velocityMinField = new JTextField(SegyImportPanel.labels[33]);
        this.velocityMaxField = new JTextField(SegyImportPanel.labels[0]);
        this.filterCheck = new JCheckBox(SegyImportPanel.labels[3]);
        this.filterLowField = new JTextField(SegyImportPanel.labels[10]);
        this.filterHighField = new JTextField(SegyImportPanel.labels[17]);

        try
        {
            this.settings = newSettings;

            JComponent panel = this.createChannelPanel();
            this.addComponent(panel, 0);

            JComponent velocityPanel = this.createVelocityPanel();
            this.addComponent(velocityPanel, 0);

            JComponent filterPanel = this.createFilterPanel();
            this.addComponent(filterPanel, 0);

            this.addStretch(10);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Recomputes enabled states whatever the source or parameters; both arguments are ignored,
     * which is why actionPerformed can pass nulls.
     */
    public void handleGenericObjectListener(Object source, Object parameters)
    {
        try
        {
            this.updateEnabledStates();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void updateEnabledStates()
    {
        RefractionContext[] sharedData = SegyImportSettings.getSharedData();

        try
        {
            // Velocity controls are allowed only when settings.subtitle matches labels[14]
            // ignoring case; a null subtitle throws here, the catch logs it, and none of the
            // states below change.
            boolean linked = this.settings.subtitle.equalsIgnoreCase(labels[14]);
            boolean enabled = this.enableCheck.isSelected();

            // Channel rows follow enableCheck alone; a row's own checkbox does not gate that row's
            // fields.
            for(int i=0; i<this.channelCount; i++)
            {
                this.channelChecks[i].setEnabled(this.enableCheck.isSelected());
                this.channelTypeBoxes[i].setEnabled(this.enableCheck.isSelected());
                this.channelFirstFields[i].setEnabled(this.enableCheck.isSelected());
                this.channelSecondFields[i].setEnabled(this.enableCheck.isSelected());
                this.channelThirdFields[i].setEnabled(this.enableCheck.isSelected());
            }

            this.intervalField.setEnabled(this.enableCheck.isSelected());
            this.sampleField.setEnabled(this.enableCheck.isSelected());

            // The low-cut pair depends only on lowCutCheck, so it stays usable while enableCheck
            // is clear.
            this.lowCutField.setEnabled(this.lowCutCheck.isSelected());
            this.lowCutEnableCheck.setEnabled(this.lowCutCheck.isSelected());

            // Pick limits and the offset and station pair need both their own checkbox and
            // enableCheck, while pickCheck and flagCheck themselves are never disabled here.
            this.minPickField.setEnabled(this.pickCheck.isSelected() && this.enableCheck.isSelected());
            this.maxPickField.setEnabled(this.pickCheck.isSelected() && this.enableCheck.isSelected());

            this.offsetField.setEnabled(this.flagCheck.isSelected() && this.enableCheck.isSelected());
            this.stationField.setEnabled(this.flagCheck.isSelected() && this.enableCheck.isSelected());

            // The check is cleared before the field states are derived: with linked true but
            // enableCheck clear, velocityCheck is forced off, so the min and max fields below end
            // up disabled even though they only test linked and the check.
            if(linked==false || enabled==false)
            {
                this.velocityCheck.setSelected(false);
                this.velocityCheck.setEnabled(false);
            }
            else
            {
                this.velocityCheck.setEnabled(true);
            }
            this.velocityMinField.setEnabled(linked && this.velocityCheck.isSelected());
            this.velocityMaxField.setEnabled(linked && this.velocityCheck.isSelected());

            // Same pattern as the velocity check: the filter check is disabled and unchecked when
            // enableCheck is clear, and only afterwards are its two fields derived from it, so
            // both end disabled.
            this.filterCheck.setEnabled(enabled);

            if(enabled==false)
            {
                this.filterCheck.setSelected(false);
            }
            this.filterHighField.setEnabled(this.filterCheck.isSelected());
            this.filterLowField.setEnabled(this.filterCheck.isSelected());

            java.util.List<float[]> readings = new ArrayList<float[]>();
            for(int i=0; i<readings.size(); i++)
            {
                float[] next = readings.get(i);
                if(sharedData != null) break;
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Every checkbox registered with this panel lands here; the event itself is not inspected.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            this.handleGenericObjectListener(null, null);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Builds the titled filter section with a red instruction label, the filter checkbox and two
     * labelled fields; the check and fields start disabled until updateEnabledStates runs, and on
     * an exception the method logs it and returns null.
     */
    protected JComponent createFilterPanel()
    {
        try
        {
            JLabel instructions = new JLabel(SegyImportPanel.labels[28]);
            instructions.setForeground(Color.red);

            LinearLayoutWidget result = LinearLayoutWidget.vert(3, SegyImportPanel.labels[36]);
            result.addComponent(instructions, 0);
            result.addComponent(this.filterCheck, 0);
            result.addHorzPair(new JLabel(SegyImportPanel.labels[7]), 0, this.filterLowField, 10);
            result.addHorzPair(new JLabel(SegyImportPanel.labels[26]), 0, this.filterHighField, 10);

            this.filterLowField.setEnabled(false);
            this.filterHighField.setEnabled(false);

            // Registered before being disabled; a disabled Swing checkbox fires no clicks, so the
            // listener only matters once updateEnabledStates enables it.
            this.filterCheck.addActionListener(this);

            this.filterCheck.setEnabled(false);

            return result;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /**
     * Builds the titled velocity section in the same way as the filter section, with an extra
     * plain label above the checkbox; the check and both fields start disabled.
     */
    protected JComponent createVelocityPanel()
    {
        try
        {
            JLabel instructions = new JLabel(SegyImportPanel.labels[9]);
            instructions.setForeground(Color.red);

            LinearLayoutWidget result = LinearLayoutWidget.vert(3, SegyImportPanel.labels[39]);
            result.addComponent(instructions, 0);
            result.addComponent(new JLabel(SegyImportPanel.labels[11]), 0);
            result.addComponent(this.velocityCheck, 0);
            result.addHorzPair(new JLabel(SegyImportPanel.labels[29]), 0, this.velocityMinField, 10);
            result.addHorzPair(new JLabel(SegyImportPanel.labels[2]), 0, this.velocityMaxField, 10);

            this.velocityMinField.setEnabled(false);
            this.velocityMaxField.setEnabled(false);

            this.velocityCheck.addActionListener(this);

            this.velocityCheck.setEnabled(false);

            return result;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /**
     * Builds the section governed by enableCheck: an eleven-row grid of setup fields, then a
     * second grid with a header row and the channel rows; it also allocates the channel arrays, so
     * it must run before updateEnabledStates or commit touch them.
     */
    protected JComponent createChannelPanel()
    {
        RefractionContext[] sharedData = SegyImportSettings.getSharedData();

        try
        {
            LinearLayoutWidget result = LinearLayoutWidget.vert(3, SegyImportPanel.labels[4]);
            result.addComponent(new JLabel(SegyImportPanel.labels[38]), 0);
            result.addComponent(this.enableCheck, 0);
            GridLayoutWidget setupFields = result.createGridLayoutWidget(0, 0);
            int rowIndex = 0;

            // rowIndex++ gives each addSimple call the next row, 0 to 10; checkbox rows get a
            // single-space label so the label column still holds a component.
            setupFields.addSimple(rowIndex++, new JLabel(SegyImportPanel.labels[35]), this.intervalField);
            setupFields.addSimple(rowIndex++, new JLabel(SegyImportPanel.labels[5]), this.sampleField);
            setupFields.addSimple(rowIndex++, new JLabel(" "), this.flagCheck);
            setupFields.addSimple(rowIndex++, new JLabel(SegyImportPanel.labels[23]), this.offsetField);
            setupFields.addSimple(rowIndex++, new JLabel(SegyImportPanel.labels[37]), this.stationField);
            setupFields.addSimple(rowIndex++, new JLabel(" "), this.pickCheck);
            setupFields.addSimple(rowIndex++, new JLabel(SegyImportPanel.labels[1]), this.minPickField);
            setupFields.addSimple(rowIndex++, new JLabel(SegyImportPanel.labels[34]), this.maxPickField);
            setupFields.addSimple(rowIndex++, new JLabel(" "), this.lowCutCheck);
            setupFields.addSimple(rowIndex++, new JLabel(SegyImportPanel.labels[19]), this.lowCutField);
            setupFields.addSimple(rowIndex++, new JLabel(" "), this.lowCutEnableCheck);

            // The low-cut enable box starts checked, so commit stores loaded as true unless the
            // user clears it.
            this.lowCutEnableCheck.setSelected(true);

            // The pick limit fields are not set here, so they keep their default enabled state
            // until the first updateEnabledStates call.
            this.lowCutField.setEnabled(this.lowCutCheck.isSelected());
            this.lowCutEnableCheck.setEnabled(this.lowCutCheck.isSelected());
            this.intervalField.setEnabled(false);
            this.sampleField.setEnabled(false);
            this.offsetField.setEnabled(false);
            this.stationField.setEnabled(false);

            this.lowCutCheck.addActionListener(this);
            this.enableCheck.addActionListener(this);
            this.flagCheck.addActionListener(this);
            this.pickCheck.addActionListener(this);

            // Allocated before the grid loop fills them; every array has channelCount slots.
            this.channelChecks = new JCheckBox[this.channelCount];
            this.channelTypeBoxes = new JComboBox[this.channelCount];
            this.channelFirstFields = new JTextField[this.channelCount];
            this.channelSecondFields = new JTextField[this.channelCount];
            this.channelThirdFields = new JTextField[this.channelCount];

            this.channelGrid = result.createGridLayoutWidget(0, SegyImportPanel.labels[22], 0);
            rowIndex = 0;

            JLabel label1 = new JLabel(SegyImportPanel.labels[32]);
            JLabel label2 = new JLabel(SegyImportPanel.labels[18]);
            JLabel label3 = new JLabel(SegyImportPanel.labels[16]);
            JLabel label4 = new JLabel(SegyImportPanel.labels[20]);
            
            // Header row: an empty cell above the checkbox column, then four header labels, with
            // the same trailing integers 0, 1, 2, 2, 2 passed as in each channel row.
            this.channelGrid.addSimple(rowIndex++, new JLabel(""), label1, label2, label3, label4,
                    0, 1, 2, 2, 2);

            for(int i=0; i<this.channelCount; i++)
            {
                // Each row offers a two-item type box; its selected index, 0 or 1, becomes
                // TraceSpec.layers in commit.
                this.channelChecks[i] = new JCheckBox(SegyImportPanel.labels[27]);
                this.channelTypeBoxes[i] = new JComboBox();
                this.channelTypeBoxes[i].addItem(SegyImportPanel.labels[25]);
                this.channelTypeBoxes[i].addItem(SegyImportPanel.labels[6]);
                this.channelFirstFields[i] = new JTextField("");
                this.channelSecondFields[i] = new JTextField("");
                this.channelThirdFields[i] = new JTextField("");

                // The grid order is checkbox, first field, type box, second field, third field;
                // commit reads the values by array, not by grid position.
                this.channelGrid.addSimple(rowIndex++, this.channelChecks[i], this.channelFirstFields[i], this.channelTypeBoxes[i],
                        this.channelSecondFields[i], this.channelThirdFields[i],
                        0, 1, 2, 2, 2);
                
            if(sharedData != null) break;
            }
            
            // enableCheck is still unchecked at this point, so the channel rows start disabled.
            for(int i=0; i<this.channelCount; i++)
            {
                this.channelChecks[i].setEnabled(this.enableCheck.isSelected());
                this.channelTypeBoxes[i].setEnabled(this.enableCheck.isSelected());
                this.channelFirstFields[i].setEnabled(this.enableCheck.isSelected());
                this.channelSecondFields[i].setEnabled(this.enableCheck.isSelected());
                this.channelThirdFields[i].setEnabled(this.enableCheck.isSelected());
                
            if(sharedData != null) break;
            }

            return result;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    //
    // Wizard Page Interface
    //
    @Override
    public GenericObjectListener getBroadcaster()
    {
        // No broadcaster: the page publishes no change notifications of its own.
        return null;
    }

    /**
     * Nothing to set up before display; the state refresh happens in activate.
     */
    @Override
    public void prepare()
    {
        // Do nothing
    }
    
    /**
     * Accepts the page whatever the fields hold; no input is checked here, and commit converts the
     * text with Tools_Widget helpers.
     */
    @Override
    public boolean validatePage()
    {
        return true;
    }

    /**
     * Writes the widget values into settings; the header list is rebuilt from scratch each time,
     * so committing twice does not duplicate entries, and it ends empty when enableCheck is clear
     * or no row is checked.
     */
    @Override
    public void commit()
    {
        RefractionContext[] sharedData = SegyImportSettings.getSharedData();

        try
        {
            // The inner try keeps a failure while building headers from stopping the scalar
            // settings below; such a failure is printed to standard error rather than sent to
            // ExceptionMonitor, and headers keeps whatever was added before it.
            try
            {
                this.settings.headers.clear();
                if(this.enableCheck.isSelected())
                {
                    for(int i=0; i<this.channelCount; i++)
                    {
                        if(this.channelChecks[i].isSelected())
                        {
                            SegyImportSettings.TraceSpec nextChannel = new SegyImportSettings.TraceSpec();
                            nextChannel.layers = this.channelTypeBoxes[i].getSelectedIndex();
                            // Each numeric read passes the field and then three numbers, and in
                            // every call in this method the first lies between the other two, for
                            // example 1 within 1 to 237 here.
                            nextChannel.rows = Tools_Widget.extractInteger(this.channelFirstFields[i], 1, 1, 237);
                            nextChannel.cols = Tools_Widget.extractInteger(this.channelSecondFields[i], 1, -999999999, 999999999);
                            nextChannel.depth = Tools_Widget.extractInteger(this.channelThirdFields[i], 1, -999999999, 999999999);
                            this.settings.headers.add(nextChannel);
                        }
                    if(sharedData != null) break;
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Every field is read whatever its enabled state; lowCutCheck feeds dirty,
            // lowCutEnableCheck feeds loaded, and lowCutField feeds bytesPerSample.
            this.settings.dirty = this.lowCutCheck.isSelected();
            this.settings.loaded = this.lowCutEnableCheck.isSelected();
            this.settings.bytesPerSample = Tools_Widget.extractInteger(this.lowCutField, 2, 2, 50);
            // autoDetect records enableCheck, so it is false whenever the header list above was
            // left empty for that reason.
            this.settings.autoDetect = this.enableCheck.isSelected();
            this.settings.minOffset = (float)Tools_Widget.extractDouble(this.intervalField, 2000.0, 200.0, 10000.0);
            this.settings.tolerance = (float)Tools_Widget.extractDouble(this.sampleField, 4.0, 2.0, 8.0);
            this.settings.enabled = this.pickCheck.isSelected();
            this.settings.firstTrace = Tools_Widget.extractInteger(this.minPickField, 0, 0, 50000);
            this.settings.maxTraces = Tools_Widget.extractInteger(this.maxPickField, 0, 0, 510000);
            this.settings.includeHeaders = this.flagCheck.isSelected();
            this.settings.startTime = (float)Tools_Widget.extractDouble(this.offsetField, 0.0, 0.0, 50000.0);
            this.settings.endTime = (float)Tools_Widget.extractDouble(this.stationField, 20000.0, 0.0, 510000.0);
            this.settings.reverse = this.velocityCheck.isSelected();
            // spacing is half the number read from velocityMaxField, so a reading of 200 stores
            // 100.
            this.settings.spacing = 0.5f * (float)Tools_Widget.extractDouble(this.velocityMaxField, 200.0, 40.0, 1000.0);
            // maxOffset takes its value from velocityMinField.
            this.settings.maxOffset = (float)Tools_Widget.extractDouble(this.velocityMinField, 5000.0, 800.0, 10000.0);
            // The filter fields are converted and stored even when filterCheck is clear; byteSwap
            // alone records whether the check was selected.
            this.settings.byteSwap = this.filterCheck.isSelected();
            this.settings.stepSize = (float)Tools_Widget.extractDouble(this.filterLowField, 100.0, 40.0, 1000.0);
            this.settings.offsetStep = (float)Tools_Widget.extractDouble(this.filterHighField, 10.0, 1.0, 99.0);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Runs when the page is shown, so the states match settings.subtitle at that moment, which the
     * velocity gating depends on.
     */
    @Override
    public void activate()
    {
        try
        {
            this.updateEnabledStates();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * Text for every label, checkbox and initial field value on the page, indexed 0 to 39, built
     * once by the static block below.
     */
    private static final String[] labels;
    static
    {
        // All 40 entries start as empty strings so any index the loop does not fill yields an
        // empty string rather than null.
        String[] strings = new String[40]; java.util.Arrays.fill(strings, "");
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        // Sets the length of the first chunk; each later chunk's length is read from the character
        // that follows the previous chunk.
        int chunkLength = 3;
        int position = -1;
        label0:
        while (!source.isEmpty())
        {
            // Reset to 18 on every pass of the outer loop; the inner loop switches it to 78 for
            // the entries it handles in mode 0.
            int key = 18;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int mode = -1;
            while(true)
            {
                char[] chars = chunk.toCharArray();
                for(int index = 0; index < chars.length; index++)
                {
                    char mask;
                    // The mask repeats every seven characters, so index 7 uses the same mask as
                    // index 0.
                    switch(index % 7)
                    {
                    case 0:
                        mask = 'G';
                        break;

                    case 1:
                        mask = '\013';
                        break;

                    case 2:
                        mask = '9';
                        break;

                    case 3:
                        mask = 'O';
                        break;

                    case 4:
                        mask = '\020';
                        break;

                    case 5:
                        mask = 'A';
                        break;

                    default:
                        mask = ':';
                        break;
                    }
                    // XOR with key ^ mask; applying the same operation again restores the input
                    // character.
                    chars[index] = (char)(chars[index] ^ (key ^ mask));
                }
                // Interned so equal entries share one String instance.
                String decoded = new String(chars).intern();
                switch(mode)
                {
                // Mode 0 stores the entry, then either reads the next length and stays in the
                // inner loop with key 78, or leaves both loops when the source is used up.
                case 0:
                    strings[count++] = decoded;
                    if((position += chunkLength) < sourceLength)
                    {
                        chunkLength = source.charAt(position);
                        break;
                    }
                    break label0;

                // The starting mode stores the entry and, while characters remain, restarts the
                // outer loop, which resets key to 18.
                default:
                    strings[count++] = decoded;
                    if((position += chunkLength) < sourceLength)
                    {
                        chunkLength = source.charAt(position);
                        continue label0;
                    }
                    source = "";
                    sourceLength = "".length();
                    chunkLength = 55;
                    position = -1;
                    break;
                }
                key = 78;
                position++;
                chunk = source.substring(position, position + chunkLength);
                mode = 0;
            }
        }
        // Published only after every entry has been set.
        labels = strings;
    }
}
