/*
 * Runs a picking step in an ensemble worker chain and gives it a cached tabbed editor.
 * editorWidget builds the controls once; storeParameters copies their values into the inherited
 * parameters store and broadcasts a change event. work reads parameters to add a pick column to
 * the incoming ensemble, optionally filtering, smoothing and range-limiting it, and exposes that
 * same ensemble as the single output. Button, item, slider and mode-combo events all route through
 * storeParameters. A class-wide status string is cleared to null at load and set by work, and it
 * decides the pick button's label; every parameter key comes from the static STRINGS table.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PeakType;
import com.BrasaLin.Refraction.PickingModel;
import com.BrasaLin.Windows.Refraction.Picking.RefractionModeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Generic picker class.  Provides interface for selecting picks.
 */

public class PickerWorker5 extends EnsembleWorker_Base implements 
IParameterWidgetListener,ActionListener, ItemListener, GenericObjectListener.Listener
{
    /**
     * hasPickResult and pickResultName are set only at the end of a work run that completes
     * without an exception.
     */
    protected boolean hasPickResult, inputEnabled, outputEnabled;
    protected String pickResultName;
    /**
     * Filtering in work runs only when pickFilter is non-null and enabled; it stays null unless
     * something outside this class assigns it.
     */
    protected static class PickFilter { public boolean enabled = false; }
    protected PickFilter pickFilter = null;
    /**
     * Always false here, so work checks the refraction plot; subclasses may override it to skip
     * that lookup.
     */
    protected boolean getIsRunningInGeoSpark() { return false; }
    /**
     * Holds the same Ensemble reference passed to work, after picks have been added to it in
     * place.
     */
    protected Ensemble outputEnsemble = null;
    protected float[] values = null;

    
    // Edit widget items specific to this class:
    protected JTabbedPane tabs;
    protected SliderWidget slider;
    protected JTextField pickNameField;
    protected RefractionModeComboBox modeCombo;
    protected JButton pickButton;
    protected JCheckBox windowStatsCheck;
    protected JCheckBox windowResultsCheck;
    protected JTextField windowPointsField;
    protected JCheckBox rangeCheck;
    protected JTextField rangeField;
    protected JCheckBox filterCheck;
    protected JTextField filterMinField;
    protected JTextField filterMaxField;
    /**
     * Reset to false whenever the pick button is pressed.
     */
    public boolean finished = false;
    protected String pickLabel;
    /**
     * Static, so one status value is shared by every instance; work sets it and editorWidget reads
     * it.
     */
    private static String status;
    private static final String[] STRINGS;
        static {
            // Table of 59 entries, pre-filled with empty strings so any index that the loop leaves
            // unwritten is still non-null.
            final String[] s = new String[59];
            java.util.Arrays.fill(s, "");
            int i=0;
            String data = "";
            int strLen = data.length(),
                pos=-1;
            // Status starts as null at class load, which makes editorWidget choose the
            // plot-dependent button label until work sets it.
            setStatus(null);
            char curChar = 16;
            int key = 32;
            boolean secondPart = false;
            // An empty data block skips the loop and keeps the pre-filled table as is.
            if (data.isEmpty()) { STRINGS = s; } else
            while(true){
                // Each chunk is preceded by one character holding its length; pos first moves past
                // that length character and then past the chunk.
                String dec = data.substring(++pos, pos+curChar);
                char [] decc = dec.toCharArray();
                for(int j=0; j<decc.length; j++){
                    int []intarr= new int[]{4,116,115,22,112,121,15};
                    // Each character is XORed with the block key and a seven-value pattern that
                    // repeats by position within the chunk.
                    decc[j]^=key^intarr[j%7];
                }
                String finalString = new String(decc).intern();
                s[i++]= finalString;
                // When data remains, the character at pos gives the next chunk's length; otherwise
                // the first pass moves to the second block and the second pass stores the table.
                if((pos+=curChar)<strLen){
                    curChar = data.charAt(pos);
                    continue;
                }
                if(secondPart){
                    STRINGS = s;
                    break;
                }
                // switch over to the second block of data
                data = "";
                strLen=data.length();
                curChar=11;
                pos = -1;
                key=122;
                secondPart=true;
            }
        }

    public PickerWorker5()
    {
        // Labels and identity fields come from the static table, so the static block must have
        // filled STRINGS before any instance is built.
        pickLabel = STRINGS[18];
        try
        {
            inputEnabled = true;
            outputEnabled = true;
            name = STRINGS[48];
            category = STRINGS[4];
            description = STRINGS[6];
            configurable = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns the unique identifier of this worker:
     * @return unique ID of the worker
     */
    @Override
    public String uniqueID() {return STRINGS[43];  }
    
  

    /** 
     * Handles the parameter widget changed event
     * @param originatingObject originating object
     */
    public void handleParameterWidgetChanged(Object originatingObject)
    {
        try
        {
            // Passing true makes storeParameters also broadcast the change event after storing.
            storeParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Retrieves parameters from widget 
     */
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // The widget fields stay null until editorWidget has run, so nothing is read before
            // the editor exists.
            if (tabs == null) {return;}
            storeParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * @return true as this worker has a custom edit widget
     */
    @Override
    public boolean hasEditorWidget() {return true;}
    
    /**
     * Creates custom edit widget.
     * @return custom edit widget 
     * @throws java.lang.Exception
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        // The status is read before any controls are built; it decides the pick button label
        // further down.
        String currentStatus=getStatus();
        try
        {
            // The editor is built only once; later calls return the same tabbed pane.
            if (tabs == null)
            {
                com.BrasaLin.Refraction.RefractionContext rc = com.BrasaLin.Refraction.RefractionContext.getInstance();
                boolean plotExists = rc.isRefractionPlot();
                // tab widget combines all elements:
                tabs = new JTabbedPane();
                
                LinearLayoutWidget row;
                com.SoldeBex.Windows.Shared.LinearLayoutWidget w = com.SoldeBex.Windows.Shared.LinearLayoutWidget.vert(3, null);
                tabs.addTab(STRINGS[8], w);
 
                    // The slider starts from the stored value for its key, or 0.8 when none is
                    // stored.
                    double glob = C_params(STRINGS[49]);
                    slider = new SliderWidget(this, null, STRINGS[49], 0, glob, 0.01, 1.0);
                    slider.setRangeLocked(false);
                    Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
                    w.addComponent(slider, 0);

                    pickNameField = new JTextField(STRINGS[22]);
                    pickNameField.addActionListener(this);
                    // The name field shows the column name but is disabled, so the user cannot
                    // edit it.
                    pickNameField.setEnabled(false);
                    modeCombo = new RefractionModeComboBox();
                    modeCombo.getListener().addListener(this);
                    row = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[0], 0);
                    LinearLayoutWidget row1 = row.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                    row1.addComponent(new JLabel(STRINGS[42]), 0);
                    row1.addComponent(pickNameField, 10);
                    row1.addComponent(new JLabel( STRINGS[26]), 0);
                    row1.addComponent(modeCombo, 0);

                    String pickButtonStr = "";
                    // With a plot and no status set yet, the button gets STRINGS[45]; once work
                    // has set a status, or when no plot exists, it gets STRINGS[50].
                    if (plotExists)
                    {
                        pickButtonStr = STRINGS[45];
                        if(currentStatus!=null){
                            pickButtonStr=PickerWorker5.STRINGS[50];
                        }
                    }else{
                        pickButtonStr = PickerWorker5.STRINGS[50];
                    }
                    pickButton = w.createButton(pickButtonStr, this, 0);
                    w.addStretch(10);
                   
                // (only shown if there is a plot)
                if (plotExists)
                {
                    // This second tab is created only when a refraction plot exists, so its
                    // checkboxes and fields stay null otherwise; storeParameters null-checks them
                    // for that reason.
                    w = com.SoldeBex.Windows.Shared.LinearLayoutWidget.vert(3, null);
                    tabs.addTab(STRINGS[5], w);
                    windowResultsCheck = new JCheckBox(STRINGS[46]);
                    // Each control starts from the stored parameter under the same key that
                    // storeParameters writes back, with matching defaults such as 200.0 points and
                    // a 100.0 range.
                    boolean useWindowResults = parameters.bool_get(STRINGS[41], false);
                    windowResultsCheck.setSelected(useWindowResults);
                    windowResultsCheck.addActionListener(this);
                    double pts = parameters.double_get(STRINGS[31], 200.0);
                    windowPointsField = new JTextField(Double.toString(pts));
                    windowPointsField.addActionListener(this);
                    row = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[25], 0);
                    row.addComponent(new JLabel(STRINGS[7]), 0);
                    row.addComponent(windowPointsField, 10);
                    row.addComponent(windowResultsCheck, 0);
                    // range of each picking window
                    rangeCheck = new JCheckBox(STRINGS[36]);
                    rangeCheck.addActionListener(this);
                    boolean useSmoothPicksToRange = parameters.bool_get(STRINGS[24], false);
                    rangeCheck.setSelected(useSmoothPicksToRange);
                    rangeField = new JTextField();
                    rangeField.addActionListener(this);
                    String rangeStringDefault = STRINGS[58];
                    rangeField.setText(rangeStringDefault);
                    // The range field keeps the default STRINGS[58] text unless a range double has
                    // already been stored.
                    if (parameters.double_exists(STRINGS[9]))
                    {
                        double defaultRange = parameters.double_get(STRINGS[9], 100.0);
                        rangeStringDefault = Double.toString(defaultRange);
                        rangeField.setText(rangeStringDefault);
                    }                   
                    row = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[1], 0);
                    row.addComponent(rangeCheck, 0);
                    row.addComponent(rangeField, 10);
                    // The range field can be edited only while the range box is ticked;
                    // storeParameters repeats this after each change.
                    rangeField.setEditable(rangeCheck.isSelected());
                    rangeField.setEnabled(rangeCheck.isSelected());

                    // window statistics
                    row = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[38], 0);
                    windowStatsCheck = new JCheckBox(STRINGS[32]);
                    boolean addWindowStats = parameters.bool_get(STRINGS[44], false);
                    windowStatsCheck.setSelected(addWindowStats);
                    windowStatsCheck.addActionListener(this);
                    row.addComponent(windowStatsCheck, 0);
                    String add = STRINGS[12];
                    row.addComponent(new JLabel(add), 0);

                    w.addStretch(10);
                 }
                
                w = com.SoldeBex.Windows.Shared.LinearLayoutWidget.vert(3, null);
                tabs.addTab(STRINGS[20], w);

                GridLayoutWidget grid = w.createGridLayoutWidget(0, STRINGS[13], 0);
                // Running row index for the grid; each addition uses it and then increments it.
                int i=0;

                filterCheck = new JCheckBox(STRINGS[21]);
                filterCheck.setSelected(parameters.bool_get(STRINGS[55], false));
                grid.addComponent(filterCheck, i++, 1, 1.0, 10.0);

                // The min and max fields are filled from string reads of keys that storeParameters
                // writes as doubles.
                filterMinField = new JTextField(parameters.string_get(STRINGS[39], ""));
                filterMaxField = new JTextField(parameters.string_get(STRINGS[10], STRINGS[53]));

                grid.addSimple(i++, new JLabel(STRINGS[15]), filterMinField);                        
                grid.addSimple(i++, new JLabel(STRINGS[3]), filterMaxField);
                    

                w.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
            }
            return tabs;
        } catch (Exception e) {
                ExceptionMonitor.add(e);
                // The exception is logged and also rethrown, so the caller still sees the failure.
                throw e;
        }
    }

    private double C_params(String key) throws Exception
    {
        // A fallback of 0.8 applies when the key has no stored double.
        return parameters.double_get(key, 0.8);
    }
    
    /**
     * Memorize that an update has changed the associated widgets.
     */
    public void markChanged(){
        try{
            // Records in the parameters that an update changed the widgets; nothing in this class
            // reads the flag back.
            parameters.bool_put(STRINGS[47], true);
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Handles generic object listener 
     * @param listener object that sent the event
     * @param dataObject data object handle 
     */
    public void handleGenericObjectListener(Object listener, Object dataObject)
    {
        try
        {
            // handle combo events:
            if (listener != modeCombo){return;}
            // Mode combo changes are broadcast only while the picking model is active; events from
            // any other listener are ignored.
            if (PickingModel.getInstance().active)
            {
                broadcast(this, STRINGS[23]);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Copies widget state into parameters in stages. wrapException returns the same exception, so
     * a failure in any stage jumps to the outer catch, which logs it. The remaining stages,
     * including the broadcast, are then skipped.
     */
    protected void storeParameters(boolean notifyAboutEvent)
    {
        try{
            // parameters from edit widget:
            try{
                // These fields exist whenever the editor has been built; if the editor has not
                // been built, slider is null and the first stage fails, so nothing is stored.
                parameters.double_put(STRINGS[49], slider.getDoubleValue());
                parameters.string_put(STRINGS[16], pickNameField.getText());
                parameters.bool_put(STRINGS[55], filterCheck.isSelected());
                parameters.double_put(STRINGS[39], Tools_Widget.extractDouble(filterMinField, 0.0, 0.0, 1e6));
                parameters.double_put(STRINGS[10], Tools_Widget.extractDouble(filterMaxField, 0.0, 0.0, 1e6));
                // Window-related controls exist only when the plot tab was built.
                if (windowStatsCheck != null)
                {
                    parameters.bool_put(STRINGS[44], windowStatsCheck.isSelected());
                }
            }catch(Exception e){
                throw wrapException(e);
            }
            
            try{
                if (windowResultsCheck != null)
                {
                    parameters.bool_put(STRINGS[41], windowResultsCheck.isSelected());
                }
            }catch(Exception e){
                throw wrapException(e);
            }
            
            try{
                if (windowPointsField != null)
                {
                    // The 200.0 passed here matches the default the editor reads for the same key;
                    // the 1.0 and 1000.0 are the other limits given to extractDouble.
                    double ptsWin = Tools_Widget.extractDouble(windowPointsField, 200.0, 1.0, 1000.0);
                    parameters.double_put(STRINGS[31], ptsWin);
                }
            }catch(Exception e){
                throw wrapException(e);
            }
            
            // range of each picking window
            try{
                if (rangeCheck != null)
                {
                    parameters.bool_put(STRINGS[24], rangeCheck.isSelected());
                    // The range is re-read and stored on every call, even while the range box is
                    // unticked.
                    double ptsRange = Tools_Widget.extractDouble(rangeField, 100.0, 0.0, 200000.0);
                    parameters.double_put(STRINGS[9], ptsRange);
                    rangeField.setEditable(rangeCheck.isSelected());
                    rangeField.setEnabled(rangeCheck.isSelected());
                }
            }catch(Exception e){
                throw wrapException(e);
            }
            
            try{
                // False is passed by getParametersFromWidget and by the pick button path, so
                // neither of them broadcasts the change event.
                if (notifyAboutEvent)
                {
                    broadcast(this, STRINGS[35]);
                }
            }catch(Exception e){
                throw wrapException(e);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Returns the pick column name.
     * @return pick column name
     */
    @Override
    public String getColumnName() {try {
        // Returns the same text that initially fills the pick name field.
        return STRINGS[22];
        } catch (Exception ex) {ExceptionMonitor.add(ex);return "";}
    }
    
    /**
     * handle ItemEvents
     * @param e
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {storeParameters(true); } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    /**
     * handle ActionEvents
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // The pick button stores parameters without the change broadcast and sends its own
            // event instead, so listeners get one event per press.
            if (this.pickButton == e.getSource()){ 
                finished= false;
                storeParameters(false);
                broadcast(this, STRINGS[19]);
                return; // exit out, as this ActionEvent is a special case
            }
            storeParameters(true);
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
     
    // main worker function:
    protected void work(Ensemble ens) throws Exception
    {getStatus();
        try{
            boolean usePEsFiltered = false;
            
            double PEMmin=0;
            double PEMmax=100000;
            
            boolean isRunningInGeoSpark = this.getIsRunningInGeoSpark();
            
            // create a filtered set of picks:
            try {  
                // With no filter configured, usePEsFiltered stays false and the bounds keep 0 and
                // 100000; these are passed unchanged to addPicks.
                if (this.pickFilter != null && this.pickFilter.enabled)
                {
                    usePEsFiltered = parameters.bool_get(STRINGS[33], false);                    
                    PEMmin = parameters.double_get(STRINGS[28], 0.0);
                    PEMmax = parameters.double_get(STRINGS[11], 0.0);
                    
                    try{
                        if (usePEsFiltered)
                        { 
                            // The ensemble is filtered in place before picks are added, so
                            // addPicks sees only the filtered traces.
                            ens.filter(STRINGS[52], STRINGS[51],PEMmin,PEMmax);
                        }
                    }catch(Exception e_){
                        throw wrapException(e_);
                    }
                    
                 }
            } catch (Exception e_) {
                throw wrapException(e_);
            }
                        
            boolean addPicksToPlot = false;
            
            // When running in GeoSpark, addPicksToPlot stays false and the marker series below is
            // always added.
            if (!isRunningInGeoSpark)
            {
                com.BrasaLin.Refraction.RefractionContext rc = com.BrasaLin.Refraction.RefractionContext.getInstance();
                addPicksToPlot =rc.isRefractionPlot();
               
            }
            
            // The output becomes available through output(0) as soon as this assignment runs, even
            // if a later step fails.
            outputEnsemble = ens;
           
            // get params:
            boolean smooth = parameters.bool_get(STRINGS[2], false);
            double contrast = parameters.double_get(STRINGS[29], 0.8);
            // The contrast is clamped to 0.01..0.99; for example, 1.5 becomes 0.99 and 0.0 becomes
            // 0.01.
            contrast = Math.max(contrast, 0.01);
            contrast = Math.min(contrast, 0.99);                                 

            String pickName = STRINGS[40];
            String pickMode = parameters.string_get(STRINGS[30], PeakType.Peak.name());
            boolean trimmed = parameters.bool_get(STRINGS[56], false);
            boolean consolidated = parameters.bool_get(STRINGS[37], false);
            double min = 0.0;
            double max = parameters.double_get(STRINGS[14], 200.0);

            // The peak type comes from the shared picking model, not from the pickMode parameter
            // read above.
            PeakType mode = PickingModel.getInstance().getPeakType();

            // add picks:
            try{
                // Picks are written under a fixed column name between 0 and the stored maximum,
                // with a default of 200; smoothing then runs over that same column.
                com.BrasaLin.Ensemble.ColumnAdder.addPicks(ens, pickName, mode, (float)contrast, consolidated, (float)min, (float)max,usePEsFiltered,PEMmin,PEMmax);
                if(smooth){
                    com.BrasaLin.Ensemble.ColumnAdder.smoothPicks(ens, pickName, mode);
                }
            }catch(Exception e_){
                throw wrapException(e_);
            }            
            
            // When the range option is set, picks are limited to 0 up to the stored range, with a
            // default of 100.
            if(parameters.bool_get(STRINGS[57], false)){
                com.BrasaLin.Ensemble.ColumnAdder.applyRange(ens, pickName, 0.0f, (float)parameters.double_get(STRINGS[34], 100.0));
            }
           
            try{
                // The pick is always registered as required; the red oval marker series is added
                // only when no refraction plot is reported.
                ens.pickPlotData().addRequiredPick(pickName);
                if (!addPicksToPlot)
                {     
                    ens.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval); 
                }
            }catch(Exception e_){
                throw wrapException(e_);
            }
            
            // This point is reached only if every step above succeeded.
            hasPickResult = true;
            pickResultName = pickName;
        } catch (Exception e_) {
            ExceptionMonitor.add(e_);
            // Failures mark the worker invalid and keep the message rather than propagating.
            valid = false;
            errorMessage = e_.getMessage();
        }
        try{
            // This runs after the main try, so its exception is rethrown to the caller. A
            // non-empty status also flips the next editor's button label.
            if(com.BrasaLin.Refraction.RefractionContext.getFlags()!= null){
                setStatus("");
            }
        }catch(Exception e_){
            throw wrapException(e_);
        }
        
    }
    
    public int outputCount() {
        return 1;
        
    }

    public boolean outputValid(int outputIndex) throws Exception{
        try{
            // Only index 0 exists; it is valid once work has assigned an output ensemble.
            if (outputIndex != 0) {
                return false;
            } else {
                return outputEnsemble != null;
            }
        
        }catch(Exception e){
            throw wrapException(e);
        }
    }
    
    public String outputName(int outputIndex) throws Exception
    {
        try{
            if (outputIndex == 0) {
                // Any index other than 0 falls through to STRINGS[54].
                return STRINGS[17];
            }
        }catch(Exception e){
            throw wrapException(e);
        }
        
        return STRINGS[54];
    }

    @Override
    public Ensemble output(int outputIndex) throws Exception{
        try{
            // Other indices return null.
            if (outputIndex == 0) {
                return outputEnsemble;
            }
        }catch(Exception e){
            throw wrapException(e);
        }
        
        return null;
    }

    public void reloadEditorWidgetFromParams() { }

	public static void setStatus(String status) {
		// Writes the class-wide field, so the change affects all instances.
		PickerWorker5.status  = status;
	}

	public static String getStatus() {
		return  PickerWorker5.status ;
	}

	private static Exception wrapException(Exception e) {
		// Returns the exception unchanged, so rethrowing it keeps its original type and message.
		return e;
	}

}
