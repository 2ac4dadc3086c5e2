package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Math.InterpolationGrid2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.VelocityStack;
import com.BrasaLin.Volume.Volume;
import com.BrasaLin.Well.WellTableLoader;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *
 * Windows/input widget for interpolating first-break picks based on picked well
 * tables.
 *
 */
public class FirstBreakPickWidget
        extends LinearLayoutWidget
        implements ListSelectionListener,
        ActionListener,
        GenericObjectListener.Listener,
        IParameterWidgetListener {
    /**
     * Event broadcaster.
     */
    protected GenericObjectListener broadcaster = new GenericObjectListener();
    /**
     * Pick enable checkbox.
     */
    protected JCheckBox pickEnableBox;
    /**
     * Combo-box of available well names.
     */
    protected ComboStringListWrapper wellCombo;
    /**
     * Refresh button.
     */
    protected JButton refreshButton;
    /**
     * Combo-box of available column names.
     */
    protected ComboStringListWrapper lineCombo;
    /**
     * Combo-box of available column names.
     */
    protected ComboStringListWrapper surveyCombo;
    /**
     * Combo-box of available column names.
     */
    protected ComboStringListWrapper fieldCombo;
    /**
     * User-input of time datum of interpolated first break picks.
     */
    protected SliderWidget baseTimeSlider;
    /**
     * User-input of velocity of interpolated first break picks.
     */
    protected SliderWidget velocitySlider;
    /**
     * Selects how pick times are computed.
     */
    protected RadioGroupWidget modeSelector;
    /**
     * Apply button.
     */
    protected JButton applyButton;
    /**
     * The well table.
     */
    protected Table_Abstract wellTable;
    /**
     * The selected column name.
     */
    protected String selectedColumnName;
    /**
     * The interpolator.
     */
    protected InterpolationGrid2 interpolator;
    /**
     * Decoded string table.
     */
    private static final String[] stringTable;

    static {
        String[] strings = new String[26];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        // * encoded string data, decoded part by part
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u000f';
        int position = -1;
        int key = 18;
        boolean secondBlock = false;
        while (!encoded.isEmpty()) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            for (int ci = 0; ci < chars.length; ci++) {
                int mask;
                switch (ci % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[ci] = (char) (chars[ci] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += partLength;
            if (position < encodedLength) {
                // * the next part length is stored in the data
                partLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // * switch to the second block of encoded data
            encoded = "";
            encodedLength = "".length();
            partLength = '\u0011';
            position = -1;
            key = 103;
            secondBlock = true;
        }
        stringTable = strings;
    }

    /**
     * Accessor for event broadcaster.
     *
     * @return The event broadcaster.
     */
    public GenericObjectListener getBroadcaster() {
        return broadcaster;
    }

    /**
     * Constructor.
     */
    public FirstBreakPickWidget() {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        this.pickEnableBox = new JCheckBox(stringTable[8]);
        this.wellCombo = new ComboStringListWrapper();
        this.refreshButton = new JButton(stringTable[19]);
        this.lineCombo = new ComboStringListWrapper();
        this.surveyCombo = new ComboStringListWrapper();
        this.fieldCombo = new ComboStringListWrapper();

        try {
            // *
            // * add title
            // *************
            String title = stringTable[4];
            JLabel titlelabel = new JLabel(title);
            titlelabel.setBorder(BorderFactory.createRaisedBevelBorder());
            this.addComponent(titlelabel, 0);
            createGapLabel(12);

            // *
            // * add pick-enable checkbox
            // ************
            this.addComponent(this.pickEnableBox, 0);
            this.pickEnableBox.addActionListener(this);

            // *
            // * grid section
            // *************
            GridLayoutWidget gridder = this.createGridLayoutWidget(0, stringTable[15], 0);
            int gi = 0;
            JLabel dummyLabel = null;

            // * add combo-box for well selection
            dummyLabel = new JLabel(stringTable[22]);
            gridder.addSimple(gi++, dummyLabel, this.wellCombo);

            // * add refresh button
            dummyLabel = new JLabel(" ");
            gridder.addSimple(gi++, dummyLabel, this.refreshButton);
            this.refreshButton.addActionListener(this);

            // * add combo-boxes for column selections.
            dummyLabel = new JLabel(stringTable[25]);
            gridder.addSimple(gi++, dummyLabel, this.lineCombo);

            dummyLabel = new JLabel(stringTable[20]);
            gridder.addSimple(gi++, dummyLabel, this.surveyCombo);

            dummyLabel = new JLabel(stringTable[6]);
            gridder.addSimple(gi++, dummyLabel, this.fieldCombo);

            // * subscribe to change events from combo-boxes.
            this.wellCombo.listener().addListener(this);

            this.lineCombo.listener().addListener(this);
            this.surveyCombo.listener().addListener(this);
            this.fieldCombo.listener().addListener(this);

            // * preset combo-box selections
            this.lineCombo.setPreferredSelected(stringTable[10]);
            this.surveyCombo.setPreferredSelected(stringTable[12]);
            this.fieldCombo.setPreferredSelected(stringTable[16]);

            // *
            // * base time section
            // ***************** 
            this.baseTimeSlider = new SliderWidget(this, null, stringTable[2], 0, 500.0, 0.0, 4000.0);
            this.addComponent(this.baseTimeSlider, 0);

            // *
            // * add mode section
            // *********************************
            this.modeSelector = new RadioGroupWidget(
                    LinearLayoutWidget.Direction.Vertical,
                    stringTable[11],
                    stringTable[3],
                    stringTable[17],
                    stringTable[23]);

            this.modeSelector.selectButton(1);
            this.addComponent(this.modeSelector, 0);
            this.modeSelector.getBroadcaster().addListener(this);

            // *
            // * add velocity slider section
            // *******************
            this.velocitySlider = new SliderWidget(this, null, stringTable[24], 0, 10000.0, 100.0, 15000.0);
            this.addComponent(this.velocitySlider, 0);

            // *
            // * apply button section
            // ***************
            this.applyButton = this.createButton(stringTable[5], this, 0);

            // *
            // * add stretch label and change font size
            // **************
            this.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            // *
            // * manually trigger reloads
            // *******************
            this.reloadWells();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Accessor for database.
     *
     * @return The database.
     */
    protected JdbcDatabase2 getDatabase() {
        return Volume.getInstance().getDatabase();
    }

    /**
     * Applies the interpolated picks, optionally using velocities from a
     * velocity stack.
     *
     * @param ensemble The ensemble.
     * @param lineName The pick legend name.
     */
    public void applyVelocityPicks(Ensemble ensemble, String lineName) {
        try {
            // *
            // * don't proceed if picks were not enabled
            // ***********************************
            if (this.pickEnableBox.isSelected() == false) {
                return;
            }

            // *
            // * don't proceed if there is not an ensemble
            // *******************************
            if (ensemble == null) {
                return;
            }

            // *
            // * attempt to load interpolator
            // ********************
            if (this.interpolator == null) {
                this.loadInterpolator();
            }

            // * don't proceed if the interpolator is invalid.
            if (this.interpolator == null) {
                return;
            }

            // *
            // * extract the velocity stack
            // *************************
            boolean useStack = false;
            RefractionContext dcontext = RefractionContext.getInstance();
            VelocityStack dsource = dcontext.getStackResult().getVelocityStack();

            if (this.modeSelector.getSelectedIndex() == 1) {
                if (dsource != null) {
                    if (dsource.getCount() > 0) {
                        useStack = true;
                    }
                }
            }

            // *
            // * determine the offset mode
            // ****************
            boolean addOffset = (this.modeSelector.getSelectedIndex() == 2);

            // *
            // * initialize plot data for picks
            // ***************************
            // * gather pick plot-data
            EnsembleFirstBreakPickPlotData pickplot = ensemble.pickPlotData();

            // * clear plotdata
            pickplot.clear();

            // * add a new pick line
            pickplot.add(lineName, Color.black, 3, Java2D_PointSymbol.FilledSquare);

            // *
            // * add event dictionary entries
            // *************************
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();

            // * add event header field for picks
            int timeIndex = dictionary.addEntry(stringTable[9], lineName, DataType.Float);
            // * add event header field for the interpolated value
            int valIndex = ensemble.dictionary().addEntry(stringTable[9], stringTable[7], DataType.Float);

            // *
            // * initialize trace picks to null
            // ****************************
            for (int ti = 0; ti < ensemble.traceCount(); ti++) {
                // * initialize to the null value
                ensemble.trace(ti).header().putFloat(timeIndex, -9999);
                // * initialize to the null value
                ensemble.trace(ti).header().putFloat(valIndex, -9999);
            }
            // *
            // * get table location columns
            // **********************
            // * column of x-coordinates
            int t_xcol = this.wellTable.column_indexOfColumn("");
            // * column of y-coordinates
            int t_ycol = this.wellTable.column_indexOfColumn("");
            // * column of values
            int t_vcol = this.wellTable.column_indexOfColumn("");

            // *
            // * get event location columns
            // **********************
            // * verify that the header entry exists
            if (ensemble.dictionary().containsEntry(stringTable[9], stringTable[13]) == false) {
                return;
            }

            // * verify that the header entry exists
            if (ensemble.dictionary().containsEntry(stringTable[9], stringTable[14]) == false) {
                return;
            }

            // * index of the entry in trace headers
            int e_xind = ensemble.dictionary().getEntryIndex(stringTable[9], stringTable[13]);
            // * index of the entry in trace headers
            int e_yind = ensemble.dictionary().getEntryIndex(stringTable[9], stringTable[14]);

            // *
            // * loop over traces
            // ************************
            double baseTime = this.baseTimeSlider.getDoubleValue();
            double velocity = this.velocitySlider.getDoubleValue();

            for (int ti = 0; ti < ensemble.traceCount(); ti++) {
                // * to simplify access
                Column_Abstract header = ensemble.trace(ti).header();
                double e_x = header.getDouble(e_xind);
                double e_y = header.getDouble(e_yind);

                if (useStack) {
                    velocity = dsource.valueAt(e_x, e_y, baseTime);
                }

                // * compute the interpolated value
                float hvalue = interpolator.valueAt(e_x, e_y);

                // * compute the new time
                double atime = baseTime - ((2000.0 * hvalue) / (velocity));

                // * add the value directly in additive mode.
                if (addOffset) {
                    atime = baseTime + hvalue;
                }
                // * put the interpolated value in trace header
                header.putDouble(valIndex, hvalue);

                // * put the interpolated time in trace header
                header.putDouble(timeIndex, atime);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Applies the picks based on picks recorded in the database.
     *
     * @param ensemble The ensemble.
     * @param lineName The pick legend name.
     */
    public void applyTablePicks(Ensemble ensemble, String lineName) {
        try {
            // *
            // * don't proceed if there is not an ensemble
            // *******************************
            if (ensemble == null) {
                return;
            }
            // * gather pick plot-data
            EnsembleFirstBreakPickPlotData pickplot = ensemble.pickPlotData();

            // * clear plot-data
            pickplot.clear();

            // * add a new pick line
            pickplot.add(lineName, Color.black, 3, Java2D_PointSymbol.FilledSquare);

            // *
            // * add event dictionary entries
            // *************************
            // * add event header fields for picks and interpolated values.
            int pickIndex = ensemble.dictionary().addEntry(stringTable[21], lineName, DataType.Float);
            int hiddenIndex = ensemble.dictionary().addEntry(stringTable[9], stringTable[0], DataType.Float);
            int weightIndex = ensemble.dictionary().addEntry(stringTable[9], this.selectedColumnName, DataType.Float);

            // *
            // * initialize trace picks to null
            // ****************************
            for (int ti = 0; ti < ensemble.traceCount(); ti++) {
                // * initialize to the null value
                ensemble.trace(ti).header().putFloat(pickIndex, -9999);

                // * initialize to the null value
                ensemble.trace(ti).header().putFloat(hiddenIndex, -9999);

                // * initialize to the null value
                ensemble.trace(ti).header().putFloat(weightIndex, -9999);
            }
            // * don't proceed if pick is not enabled.
            if (this.pickEnableBox.isSelected() == false) {
                return;
            }

            // * don't proceed without a table.
            if (this.wellTable == null) {
                return;
            }

            // * don't proceed without at least one row in the table.
            if (this.wellTable.row_count() < 1) {
                return;
            }

            // *
            // * get table location columns
            // **********************
            // * column of x-coordinates
            int t_xcol = this.wellTable.column_indexOfColumn("");
            // * column of y-coordinates
            int t_ycol = this.wellTable.column_indexOfColumn("");
            // * column of values
            int t_vcol = this.wellTable.column_indexOfColumn("");
            // * column of the selected field
            int t_wcol = this.wellTable.column_indexOfColumn(this.selectedColumnName);

            // *
            // * get event location columns
            // **********************
            // * verify that the header entry exists
            if (ensemble.dictionary().containsEntry(stringTable[9], stringTable[1]) == false) {
                return;
            }

            // * verify that the header entry exists
            if (ensemble.dictionary().containsEntry(stringTable[9], stringTable[18]) == false) {
                return;
            }

            // * index of the entry in trace headers
            int e_xind = ensemble.dictionary().getEntryIndex(stringTable[9], stringTable[13]);
            // * index of the entry in trace headers
            int e_yind = ensemble.dictionary().getEntryIndex(stringTable[9], stringTable[14]);

            // *
            // * loop over traces
            // *************************
            double baseTime = this.baseTimeSlider.getDoubleValue();
            double velocity = this.velocitySlider.getDoubleValue();

            for (int ti = 0; ti < ensemble.traceCount(); ti++) {
                // * to simplify access
                Column_Abstract header = ensemble.trace(ti).header();
                double e_x = header.getDouble(e_xind);
                double e_y = header.getDouble(e_yind);
                double s_w = 0;
                double s_v = 0;
                double s_z = 1e-60;

                // * slow trivial interpolation.
                for (int wi = 0; wi < this.wellTable.row_count(); wi++) {
                    // * distance in easting.
                    double dx = e_x - this.wellTable.getDouble(wi, t_xcol);

                    // * distance in northing.
                    double dy = e_y - this.wellTable.getDouble(wi, t_ycol);

                    // * fetch the value.
                    double de = this.wellTable.getDouble(wi, t_vcol);

                    // * fetch the selected field value.
                    double dp = this.wellTable.getDouble(wi, t_wcol);

                    // * inverse-distance weight, squared.
                    double dd = (1.0) / (1.0 + dx * dx + dy * dy);
                    dd = dd * dd;

                    // * add up the weighted field values.
                    s_w += dp * dd;

                    // * add up the weighted values.
                    s_v += de * dd;

                    // * add up the weights.
                    s_z += dd;
                } // * done looping over table rows.

                // * compute weighted average of the selected field
                s_w = s_w / s_z;

                // * compute weighted average
                s_v = s_v / s_z;

                // * compute the new time
                double atime = baseTime - ((2000.0 * s_v) / (velocity));

                // * put the interpolated field value in trace header
                header.putDouble(weightIndex, s_w);

                // * put the interpolated value in trace header
                header.putDouble(hiddenIndex, s_v);

                // * put the interpolated time in trace header
                header.putDouble(pickIndex, atime);
            } // * done looping over traces
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Initializes the interpolator.
     */
    protected void loadInterpolator() {
        try {
            // *
            // * initialize
            // **************
            // * initially null
            this.interpolator = null;

            // * initially null
            this.wellTable = null;

            // *
            // * acquire user settings
            // **********************
            // * user-selected well-name
            String wellName = this.wellCombo.getSelectedString();
            // * user-selected line-name
            String lineName = this.lineCombo.getSelectedString();
            // * user-selected survey-name
            String surveyName = this.surveyCombo.getSelectedString();
            // * user-selected field-name 
            this.selectedColumnName = this.fieldCombo.getSelectedString();

            // *
            // * load the well table
            // ******************************************
            this.wellTable = WellTableLoader.load(wellName, lineName, surveyName, this.selectedColumnName);
            if (this.wellTable == null) {
                return;
            }

            int r_count = this.wellTable.row_count();
            if (r_count < 1) {
                return;
            }

            // *
            // * get column locations
            // ****************
            // * column of x-coordinates
            int t_xcol = this.wellTable.column_indexOfColumn("");

            // * column of y-coordinates
            int t_ycol = this.wellTable.column_indexOfColumn("");

            // * column of z-coordinates
            int t_zcol = this.wellTable.column_indexOfColumn("");

            // * initialize interpolation arrays
            double[] xs = new double[r_count];
            double[] ys = new double[r_count];
            double[] zs = new double[r_count];

            // * create math arrays from table arrays
            for (int ri = 0; ri < r_count; ri++) {
                xs[ri] = this.wellTable.getDouble(ri, t_xcol);
                ys[ri] = this.wellTable.getDouble(ri, t_ycol);
                zs[ri] = this.wellTable.getDouble(ri, t_zcol);
            }

            // *
            // * create interpolation object
            // ***************************
            this.interpolator = new InterpolationGrid2();

            // * inject interpolation arrays to interpolation grid object
            this.interpolator.setPoints(xs, ys, zs);

            // *
            // * setup interpolation grid
            // *******************
            // * default grid cell size of 200
            double gridsize = 200.0;

            // * unless units are feet, then cell size is 500
            if (RefractionContext.getInstance().units_feet()) {
                gridsize = 500.0;
            }

            // * skip the trend
            this.interpolator.skipTrend = true;

            // * rebuild the interpolation grid from the points
            this.interpolator.rebuildFromPoints(2000.0, gridsize, true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Injects a new list of well names into the well-selection
     * combo-box.
     */
    public void reloadWells() {
        try {
            // * invalidate current interpolator
            this.interpolator = null;

            // * fetch from database
            ArrayList<String> list = this.getDatabase().getTableNames();

            // * assign to combo-box
            this.wellCombo.setStringArray(list);

            // * force into reload-survey
            this.reloadSurveys();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Injects new lists of column names from a well table into the column
     * combo-boxes.
     */
    public void reloadSurveys() {
        try {
            // * user-selected well-name
            String wellName = this.wellCombo.getSelectedString();
            if (wellName == null) {
                return;
            }
            if (wellName.length() < 1) {
                return;
            }
            // * fetch well-table columns from database
            ArrayList<String> list = this.getDatabase().getColumnNames(wellName);

            // * assign to line-name combo-box
            this.lineCombo.setStringArray(list);

            // * assign to survey-name combo-box
            this.surveyCombo.setStringArray(list);

            // * assign to field-name combo-box
            this.fieldCombo.setStringArray(list);

            // * destroy the  interpolator
            this.interpolator = null;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    // **********************************
    // * Interface methods.
    // **********************************

    /**
     * Handler for parameter widget changes.
     *
     * @param source The source of the change.
     */
    public void handleParameterWidgetChanged(Object source) {
        try {
            // * broadcast the change
            this.broadcaster.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * List-item selection event handler.
     *
     * @param event The event.
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {

    }

    /**
     * Button event handler.
     *
     * @param event The event.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // * handle the refresh button. 
            if (event.getSource() == this.refreshButton) {
                this.reloadWells();
                return;
            }

            // * handle the pick-enable checkbox. 
            if (event.getSource() == this.pickEnableBox) {
                // * broadcast the change
                this.broadcaster.broadcast(this, null);
                return;
            }

            // * handle the apply button. 
            if (event.getSource() != this.applyButton) {
                return;
            }

            // * broadcast the change
            this.broadcaster.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Broadcast event handler for combo-box selection changed events.
     *
     * @param source The source of the broadcast.
     * @param event The event object if applicable.
     */
    public void handleGenericObjectListener(Object source, Object event) {
        try {
            if (source == this.wellCombo) {
                this.reloadSurveys();
                this.interpolator = null;
                return;
            }

            if (source
                    == this.lineCombo) {
                this.interpolator = null;
                return;
            }

            if (source
                    == this.surveyCombo) {
                this.interpolator = null;
                return;
            }

            if (source
                    == this.fieldCombo) {
                this.interpolator = null;
                return;
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
