/*
 * Filters an ensemble in place by removing traces whose header value falls below a minimum or
 * above a maximum, with both bounds inclusive. The header value is found through a category and
 * entry pair in the ensemble's dictionary. The editor widget's four text fields feed
 * storeParameters, which writes them into the parameter tree and broadcasts the change. work later
 * reads the parameters back and edits the ensemble it is given, which then becomes the single
 * output. Labels, keys and messages come from a string table built once in the static initializer.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Removes traces whose header value lies outside a range. */
public class TraceRangeSelector 
	extends EnsembleWorker_Base
	implements GenericObjectListener.Listener,
		ActionListener,
		IParameterWidgetListener,
		ItemListener 
{
    protected boolean deprecated;
    /**
     * Holds the ensemble passed to the last work call; traces are removed from that same object
     * and output(0) returns it, so it stays null until work has run.
     */
    protected Ensemble ensemble = null;
    
    // gui widgets
    protected LinearLayoutWidget editorLayout;	
	protected JTextField categoryField;
	protected JTextField entryField;
	protected JTextField minField;
	protected JTextField maxField;
	
    /**
     * Static, so one value is shared by every instance; the static initializer sets it to null and
     * work reads it once per call.
     */
    private static RefractionContext[] sharedArray;
    private static final String[] STRINGS;

    // decodes the encoded string table
    static {
        // All 22 slots are prefilled so that any slot not reached by the loop below is non-null.
        String[] decoded = new String[22];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        setSharedArray(null);
        String data = "";
        int dataLength = data.length();
        int chunkLength = 7;
        int pos = -1;
        int key = 51;
        boolean secondBlock = false;
        // Each pass skips one char, takes the next chunk, XORs each char with key^mask and stores
        // the interned result in the next slot. The char right after a chunk gives the next
        // chunk's length. When the first data block runs out, the loop switches once to a second
        // block with its own key and starting length, and it stops when that block ends.
        while (!data.isEmpty()) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                // The mask cycles through seven values by position in the chunk; for example, with
                // key 51 at j=0, mask 34 gives an XOR value of 51^34 = 17.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 14;
            pos = -1;
            key = 97;
            secondBlock = true;
        }
        STRINGS = decoded;
    }

	/**
	 * Sets the inherited name, category and description from the string table; any failure is
	 * passed to ExceptionMonitor rather than thrown.
	 */
	public TraceRangeSelector() {
		try {
			name = STRINGS[13];
			category = STRINGS[10];
			description = STRINGS[3];
			deprecated = false;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public String uniqueID() { return STRINGS[9];}
	
	public void handleGenericObjectListener(Object sender, Object arg){}
	/**
	 * Item changes, actions and parameter-widget changes, here and in the two handlers below, all
	 * call storeParameters(true), so each edit is saved and broadcast at once.
	 */
	public void itemStateChanged(ItemEvent e){
		try{
			storeParameters(true);	
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}	
	}
	/**
	Whenever a field on the widget changes, this function saves it.
	*/
	public void actionPerformed(ActionEvent e) {
		try{
			storeParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void handleParameterWidgetChanged(Object sender){
		try{
			storeParameters(true); 
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * In the shown code, broadcast is false only when called from getParametersFromWidget, which
	 * saves without notifying. The two text values are stored as typed and the two bounds as
	 * parsed doubles.
	 */
	protected void storeParameters(boolean broadcast){
		try{
			// safely get values from text fields
			double min = Tools_Widget.extractDouble(minField, 0.0, -1.0e20, 1.0e20);
			double max = Tools_Widget.extractDouble(maxField, 0.0, -1.0e20, 1.0e20);
	
			// get them from the widget and save them
			try {
				parameters.string_put(STRINGS[7], categoryField.getText());
				parameters.string_put(STRINGS[8], entryField.getText());
				parameters.double_put(STRINGS[11], min);
				parameters.double_put(STRINGS[4], max);
				if (broadcast) broadcast(this, STRINGS[1]);
			} catch (Exception ex) {
				throw ex;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void getParametersFromWidget() {
		try {
			// Until editorWidget has run the fields are still null, so there is nothing to read.
			if (editorLayout == null) return;
			storeParameters(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public boolean hasEditorWidget() { return true;}
	/** make editor widget from stored parameters */
	public JComponent editorWidget() throws Exception {
		try{
			// The layout is built once and cached, and later calls return the same component. The
			// fields are filled from the parameter tree only during that first build, with min
			// defaulting to 0.0 and max to 1000.0.
			if (editorLayout==null) {
			    // start with an empty layout with a 0 edge
			    editorLayout = new LinearLayoutWidget(
			    		LinearLayoutWidget.Direction.Vertical, 
			    		0, null);
			    
				// create text field widgets
				ParameterTree tree = parameters;
				String category_String = tree.string_get(STRINGS[6], "");	
				String entry_String = parameters.string_get(STRINGS[5], "");		
				double min_double = parameters.double_get(STRINGS[12], 0.0);
				double max_double = parameters.double_get(STRINGS[0], 1000.0);
				parameters.bool_get(STRINGS[19], true);
				
				categoryField = new JTextField(category_String);
				entryField = new JTextField(entry_String);
				// Pressing Enter in any of the four fields fires actionPerformed and so saves the
				// parameters.
				categoryField.addActionListener(this);
				entryField.addActionListener(this);
				
				minField = new JTextField(Double.toString(min_double));
				maxField = new JTextField(Double.toString(max_double));
				minField.addActionListener(this);
				maxField.addActionListener(this);
				
				// put labels and fields in a grid
				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
				grid.addSimple(0, new JLabel(STRINGS[18]), categoryField);
				grid.addSimple(1, new JLabel(STRINGS[2]), entryField);	
				grid.addSimple(2, new JLabel(STRINGS[17]), minField);	
				grid.addSimple(3, new JLabel(STRINGS[20]), maxField);	
				
				// push everything to upper left corner
				editorLayout.addStretch(10);
				
				// shrink the font
				Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
			}
			return editorLayout;
			
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void reloadEditorWidgetFromParams(){

	}
	/** does the work of creating the output ensembles */
	protected void work(Ensemble ens) throws java.lang.Exception {
		RefractionContext[] sharedContexts = getSharedArray();
try{
		// save the pointer
		ensemble = ens;
		
		// get values as parameters
		ParameterTree tree = parameters;
		String category_String = tree.string_get(STRINGS[7], "");	
		String entry_String = parameters.string_get(STRINGS[8], "");		
		double min_double = parameters.double_get(STRINGS[11], 0.0);
		double max_double = parameters.double_get(STRINGS[4], 1000.0);
		parameters.bool_get(STRINGS[21], true);
		
		// A missing dictionary entry marks the worker invalid with a message and leaves the
		// ensemble untouched.
		if (!ensemble.dictionary().containsEntry(category_String, entry_String)){
			valid = false;
			errorMessage = STRINGS[16];
			return;
		}
		
		// The index is resolved once and reused for every trace header. The loop runs from the
		// last trace down, so removing trace i does not shift traces not yet checked. Example:
		// with min 0 and max 1000, a value of 1000 is kept because both bounds are inclusive,
		// while -0.5 or 1000.5 is removed.
		int entryIndex = ensemble.dictionary().getEntryIndex(category_String, entry_String);
	
		// loop through traces
		for (int i = ensemble.traceCount()-1; i >= 0; i--){
			
			// get the value
			double val = ensemble.trace(i).header().getDouble(entryIndex);
			
			if (sharedContexts != null) 
				return;
			// check for min and max
			if (val < min_double || val > max_double)
				ensemble.removeTrace(i);
		}

} catch (Exception ex) {
	// A failure is recorded and turned into an invalid state carrying the exception's message
	// instead of propagating.
	ExceptionMonitor.add(ex);
	valid = false;
	errorMessage = ex.getMessage();
   }
	}
	/** how many outputs */
	public int outputCount() { return 1;}	
	/** is this output available */
	public boolean outputValid(int whichOutput) throws Exception {
		// Output 0 is valid once work has stored an ensemble; every other index is reported
		// invalid.
		try{
			// this worker only has one output
			if (whichOutput != 0) return false;
			else return ensemble!=null;
		}catch(Exception ex){
			throw ex;
		}
	}

    /** what is this output's name */
    public String outputName(int whichOutput) throws Exception {
    	try{
	    	// Output 0 has its own name; every other index gets a fallback name from the table.
	    	if (whichOutput==0) return STRINGS[14];
    	}catch(Exception ex){
			throw ex;
		}
    	return STRINGS[15];
    }
    /** return output */
    public Ensemble output(int whichOutput) throws Exception {
    	try{
			// Returns the same ensemble object given to work, with its out-of-range traces removed
			// in place.
			if (whichOutput==0) return ensemble;
			else return null;
    	}catch(Exception ex){
			throw ex;
		}
    }

    /**
     * Together with getSharedArray, reads and writes the one static value shared across all
     * instances; work takes its value once at entry.
     */
    public static void setSharedArray(RefractionContext[] rctx) {
        sharedArray = rctx;
    }
    public static RefractionContext[] getSharedArray() {
        return sharedArray;
    }
}
