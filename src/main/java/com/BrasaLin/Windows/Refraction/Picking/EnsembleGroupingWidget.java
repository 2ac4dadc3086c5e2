/*
 * Lets the user choose how an ensemble's elements are grouped: no grouping, grouping by an integer
 * header picked in an EnsembleSelectionWidget, or groups of a fixed element count. The constructor
 * builds three radio buttons, the header selector and the count field, and binds them to saved
 * parameters. A click on a radio button, Enter in the count field or a new header choice calls
 * applyGrouping, which configures groupManager for the ensemble last passed to setEnsemble.
 * Afterwards the change is broadcast through changeListener.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleSelectionWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleGroupingWidget extends LinearLayoutWidget implements ActionListener,GenericObjectListener.Listener {

	/**
	 * Links the count field, the radio group and the header selection to named parameter entries;
	 * loadParameters gives it a subtree and resetState calls its save.
	 */
	protected ParameterBinder parameterBinder = new ParameterBinder();
	/**
	 * Starts as Shot; setPickPlane overwrites it and passes the same plane on to the header
	 * selector.
	 */
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;

	protected String lowerBound;
	protected String upperBound;
	protected EnsembleHeaderDictionary headerDictionary = new EnsembleHeaderDictionary();

	// The ensemble whose headers were previously loaded.
	protected Ensemble parentEnsemble = null;
	
	// The group manager containing the currently applied grouping.
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();

	protected boolean active = true;

	public EnsembleGroupManager getGroupManager() {
		return groupManager;
	}

	/**
	 * Broadcasts with this widget as broadcaster after each grouping change made through the
	 * controls, but not after setEnsemble or the select methods.
	 */
	protected GenericObjectListener changeListener = new GenericObjectListener();
	
	protected JRadioButton noGroupingRadio;

	protected JRadioButton headerRadio;

	protected JRadioButton countRadio;

	protected ButtonGroup buttonGroup = new ButtonGroup();
	
	protected EnsembleSelectionWidget headerSelector;

	protected JTextField countField;

	protected boolean updating = false;

	public GenericObjectListener getChangeListener()
	{
		return changeListener;
	}

	public EnsembleGroupingWidget(){
		super(LinearLayoutWidget.Direction.Vertical,4,null);

		noGroupingRadio = new JRadioButton(strings[15]);
		headerRadio = new JRadioButton(strings[2]);
		countRadio = new JRadioButton(strings[7]);
		countField = new JTextField(strings[14]);

		// Any exception while building the controls goes to ExceptionMonitor and the constructor
		// still returns, so the widget may be only partly built.
		try {
			noGroupingRadio.addActionListener(this);
			headerRadio.addActionListener(this);
			countRadio.addActionListener(this);
			countField.addActionListener(this);
			headerSelector = new EnsembleSelectionWidget(0,strings[10]);
			headerSelector.getListener().addListener(this);
			// Each pick plane gets its own default table and column in the header selector;
			// Receiver and Bin share the same second value.
			headerSelector.setPlaneSelection(PickPlaneEnum.Shot, strings[8],strings[4]);
			headerSelector.setPlaneSelection(PickPlaneEnum.Receiver, strings[0],strings[12]);
			headerSelector.setPlaneSelection(PickPlaneEnum.Bin, strings[6],strings[12]);
			
			// The ButtonGroup allows at most one of the three modes to be selected at a time,
			// which the if-else chain in applyGrouping relies on.
			buttonGroup.add(noGroupingRadio);
			buttonGroup.add(headerRadio);
			buttonGroup.add(countRadio);

			
			addComponent(noGroupingRadio,0);

			createGapLabel(12);
			
			addComponent(headerRadio,0);
			addComponent(headerSelector,0);

			createGapLabel(12);

			addComponent(countRadio,0);

			GridLayoutWidget grid = createGridLayoutWidget(3,0);
			grid.addSimple(0,new JLabel(strings[11]),countField);
			
			createGapLabel(12);
			
			addStretch(10);

			// Header grouping is the starting mode, so only the header selector is enabled;
			// actionPerformed keeps these enable states in step with the radios afterwards.
			headerRadio.setSelected(true);
			headerSelector.setEnabled(true);
			countField.setEnabled(false);
			
			Tools_FontChanger.changeSizeOfFont(this, -2,null,true);
			
			// Set up saving of values.
			parameterBinder.addText(strings[5], countField, strings[9]);
			parameterBinder.addRadioGroup(strings[3],1);
			parameterBinder.addRadioButton(strings[1],noGroupingRadio);
			parameterBinder.addRadioButton(strings[1],headerRadio);
			parameterBinder.addRadioButton(strings[1],countRadio);

			parameterBinder.addString(strings[16], headerSelector, strings[6], strings[12]);

		} catch (Exception ex) { ExceptionMonitor.add(ex);}
		
	}

    /**
     * setSelected fires no ActionEvent, so this neither rebuilds the grouping nor broadcasts, and
     * the enable states of the selector and count field stay as they were.
     */
    public void selectNoGrouping(){
    	try {
			noGroupingRadio.setSelected(true);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    public boolean isNoGrouping(){
    	return noGroupingRadio.isSelected();
    }

	/**
	 * A null ensemble is ignored and the previous parent kept; otherwise the selector takes the
	 * new ensemble's header dictionary and the grouping is rebuilt at once, without a broadcast.
	 */
	public void setEnsemble(Ensemble parentEnsemble){
		try {
			if (parentEnsemble != null){
				this.parentEnsemble = parentEnsemble;
				headerSelector.setHeaderDictionary(parentEnsemble.dictionary());
				applyGrouping();
			} 
		} catch(Exception ex){ ExceptionMonitor.add(ex); } 
		
	}
	 
    /**
     * Hands the binder the widget's own subtree of the given tree; any failure, such as a null
     * tree, is only logged.
     */
    public void loadParameters(ParameterTree parameters){
    	try {
    		parameterBinder.setParameters(parameters.ParameterTree_get(strings[13]));
    	} catch(Exception ex){ ExceptionMonitor.add(ex); } 
    } 
    
    public void resetState(){ 
    	try {
    		parameterBinder.save(); 
    	} catch (Exception ex) { ExceptionMonitor.add(ex); }
    } 

    public void setPickPlane(PickPlaneEnum pickPlane){
    	try {
        	this.pickPlane = pickPlane;
        	headerSelector.setPickPlane(pickPlane);
    	} catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Applies the grouping specified by the GUI controls.
     */
    public void applyGrouping(){
    	try {
        	// The parent is set on every call, so the manager works on the ensemble last given to
        	// setEnsemble, which is still null if none was given.
        	groupManager.setParentEnsemble(parentEnsemble);
        	if (noGroupingRadio.isSelected()){
        		groupManager.prepareNoGrouping();
        	} else if (countRadio.isSelected()) {
        		int elementsPerGroup = Tools_Widget.extractInteger(countField, 100, 10, 1000);
        		groupManager.prepareGroupsBasedOnCount(elementsPerGroup);
        	} else {
        		// Header grouping is the fallback branch, taken whenever neither the no-grouping
        		// nor the count radio is selected.
        		String table = headerSelector.getSelectedTable();
        		String column = headerSelector.getSelectedColumn();
        		groupManager.prepareGroupsBasedOnInteger(table, column);
        	}
    	} catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
	/**
	 * Switches to no grouping without rebuilding or broadcasting; the flag is cleared again after
	 * the catch, so it is also reset if setSelected throws.
	 */
	public void selectNoGroupingSilently() {
		try {
        	updating = true;
			noGroupingRadio.setSelected(true);
			updating = false;
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		updating = false;
	}

	/**
	 * Same as selectNoGroupingSilently, but for header grouping; the header selector's enabled
	 * state is not updated here.
	 */
	public void selectHeaderGroupingSilently() {
		try {
        	updating = true;
			headerRadio.setSelected(true);
			updating = false;
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		updating = false;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// Enable states are refreshed first, so only the input for the selected mode stays
			// editable; then the grouping is rebuilt and listeners are told. Pressing Enter in the
			// count field also lands here.
			headerSelector.setEnabled(headerRadio.isSelected());
			countField.setEnabled(countRadio.isSelected());
			applyGrouping();
			changeListener.broadcast(this,null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void handleGenericObjectListener(Object broadcaster, Object caller) {
		try {
			// Only events from the header selector are handled; a new header choice rebuilds the
			// grouping in whichever mode is currently selected.
			if (broadcaster == headerSelector){
				// Do not change to no grouping but do broadcast.
				applyGrouping();
				changeListener.broadcast(this,null);
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }


	}

	/**
	 * Texts used for labels, parameter keys and default header names, read by fixed index; the
	 * static block fills all 17 slots before any constructor runs.
	 */
	private static final String[] strings;
	static {
	String[] strings_ = new String[17]; java.util.Arrays.fill(strings_, "");
	int strings_index = 0;
	String data = "";
	int data_size = data.length();
	char data_char = '\f';
	int data_index = -1;
	
	loop1:
	while (!data.isEmpty())
	{
	 int key = 21;
	 ++data_index;
	 String data_cypher = data.substring(data_index, data_index + data_char);
	
	 int state = -1;
	 while(true)
	 {
	  char[] cypher = data_cypher.toCharArray();
	  char[] plain = cypher;
	  final int cypher_size = cypher.length;
	  for(int i = 0; cypher_size > i; ++i)
	  {
	   char temp = plain[i];
	
	   switch(i % 7) {
	   case 0: temp ^= key ^ 0x15; break;
	   case 1: temp ^= key ^ 0x36; break;
	   case 2: temp ^= key ^ 0x66; break;
	   case 3: temp ^= key ^ 0x34; break;
	   case 4: temp ^= key ^ 0x7c; break;
	   case 5: temp ^= key ^ 0x79; break;
	   default: temp ^= key ^ 0x13;
	   }
	  plain[i] = temp;
	   }
	  String var = new String(plain).intern();
				switch(state)
				{
				case 0:
					strings_[strings_index++]=var;
					data_index += data_char;
					if(data_index < data_size)
					{
						key = 90;
						data_char = data.charAt(data_index);
						++data_index;
						data_cypher = data.substring(data_index, data_index + data_char);
						state = 0;
						break;
					}
					break loop1;
				default:
					strings_[strings_index++]=var;
					data_index += data_char;
					if(data_index < data_size)
					{
						data_char = data.charAt(data_index);
						continue loop1;
					}
					data = "";
					data_size = "".length();
					data_char = 4;
					data_index = -1;
					key = 90;
					++data_index;
					data_cypher = data.substring(data_index, data_index + data_char);
					state = 0;
					break;
				}
			}	
	}

	strings = strings_;
	}

}
