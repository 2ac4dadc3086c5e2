package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener {
	protected boolean m_allowUserProject, m_keepParameterChanges;
	protected Ensemble ensemble = null;
	protected float[] shifts = null;
	protected LinearLayoutWidget editorLayout;
	protected ComboStringListWrapper directoryList;
	protected JButton runButton;
	protected EikonalModel model;
	protected boolean suppressEvents = true;
	protected int shotIndex = -9999;
	private static final String[] STRINGS;
	
	// decodes the worker's string table: two segments of length-prefixed, xor-masked chunks
	static {
		String[] decoded = new String[27];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		int key = 38;
		boolean lastSegment = false;
		while (!data.isEmpty()) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for ( int j = 0; j < chars.length; j++ ) {
				int mask;
				switch ( j % 7 ) {
					case 0: mask = 59; break;
					case 1: mask = 124; break;
					case 2: mask = 11; break;
					case 3: mask = 117; break;
					case 4: mask = 89; break;
					case 5: mask = 71; break;
					default: mask = 61; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if ( pos < dataLength ) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if ( lastSegment ) break;
			data = "";
			dataLength = "".length();
			chunkLength = '\b';
			pos = -1;
			key = 43;
			lastSegment = true;
		}
		STRINGS = decoded;
	}
	
	// constructor
	public ModelTimeShiftWorker() {
		try {
			m_keepParameterChanges = true;
			typeName = STRINGS[21];
			category = STRINGS[22];
			description = STRINGS[17];
			visible = true;
			m_allowUserProject = true;
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	/**
	 *  MESSENGER LISTENER HANDLER
	 *
	 *  Messenger message handler for this object.
	 *  
	 *  @param message message
	 *  @param a_object1 first additional object passed as part of message (may be null)
	 *  @param a_object2 second additional object passed as part of message (may be null)
	 */ 
	public void handleMessenger(Messenger.Message message, Object a_object1, Object a_object2) {
	}

	/**
	 *  GENERIC OBJECT LISTENER HANDLER
	 *
	 *  GenericObjectListener message handler for this object.
	 *  
	 *  @param a_object1 first additional object passed as part of message (may be null)
	 *  @param a_object2 second additional object passed as part of message (may be null)
	 */ 
	public void handleGenericObjectListener(Object a_object1, Object a_object2) {
		try { 
			if ( a_object1 != directoryList ) return;
			if ( suppressEvents ) return;
			String dir = directoryList.getSelectedString();
			parameters.string_put(STRINGS[15], dir);
			loadModel();
			broadcast(this, STRINGS[1]); // update and notify listeners
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	// worker's unique ID
	@Override
	public String uniqueID() {return STRINGS[20];}
	
	protected void refreshModelList() {
		try {
			suppressEvents = true;
			String model_dir = RefractionContext.getInstance().directory(STRINGS[23]);
			// get subdirectories
			ArrayList<String> dirs = Tools_FileSystem.subdirectories(model_dir, false);
			directoryList.setStringArray(dirs);
			// select the directory stored in the parameters
			String dir = parameters.string_get(STRINGS[15], "");
			try { 
				if ( dir.length() > 1 ) directoryList.setPreferredSelected(dir);				
			}
			catch(Exception e) { throw e; }
			try {
				if ( directoryList.getItemCount() >= 1 && model == null ) {
					String dirsel = directoryList.getSelectedString();
					parameters.string_put(STRINGS[15], dirsel);
					loadModel();
					broadcast(this, STRINGS[16]); // update and notify listeners
				}
			}
			catch(Exception e) { throw e; }			
			suppressEvents = false;
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	// load the model from the directory stored in the parameters
	protected void loadModel() {
		try {
			model = null;
			shotIndex = -9999;
			String dir_selected = parameters.string_get(STRINGS[18], "");
			if ( dir_selected.length() < 1 ) return;
			model = new EikonalModel(dir_selected);			
			if ( ! model.isLoaded() ) model = null;
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}	
	
	/**
	 * ActionListener handler for ActionEvent
	 * 
	 * @param a_actionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent a_actionEvent) {
		try { 
			refreshModelList();
		}
		catch(Exception e) {ExceptionMonitor.add(e); return;}
	}
	/**
	 *  PARAMETER WIDGET LISTENER HANDLER
	 *
	 *  IParameterWidgetListener message handler for this object.
	 *  
	 *  @param a_object object that caused the update
	 */ 
	public void handleParameterWidgetChanged(Object a_object) {
	}
	
	/**
	 * Get current parameters from the widget and place them in the internal parameter structure.
	 */
	@Override
	public void getParametersFromWidget(){
		try { 
			if ( editorLayout == null ) return;
			if ( directoryList.getItemCount() < 1 ) return;
			String dir = directoryList.getSelectedString();
			parameters.string_put(STRINGS[15], dir);
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	/**
	 * Does the worker have its own editor widget.
	 * @return boolean, true/false for has editor widget to edit parameters.
	 */
	@Override
	public boolean hasEditorWidget(){return true;}
	
	/**
	 * Get the editor widget for the worker.
	 * It is up to the worker user to properly add the widget to a window or panel.  
	 * @return the editor widget
	 */
	@Override
	public JComponent editorWidget()throws Exception{
		try { 
			if ( editorLayout == null ) {
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				directoryList = new ComboStringListWrapper();
				directoryList.listener().addListener(this);
				// widget contents
				JLabel label = new JLabel(STRINGS[3]);				
				editorLayout.addComponent(label, 0);
				editorLayout.createGapLabel(15);
				editorLayout.addComponent(directoryList, 0);
				runButton = editorLayout.createButton(STRINGS[10], this, 0); 
				editorLayout.addStretch(10);
				// load the model directory and then try to load model
				refreshModelList();
				loadModel();
				Messenger.singleton().addListener(this);
			}
			return editorLayout;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e; }
	}
		
	/** 
	 * Applies the model times of the current shot as shifts to the traces of the ensemble.
	 * @param a_ensemble
	 * @throws Exception
	 */
	protected void work(Ensemble a_ensemble) throws Exception {
		String error = WorkStatus.error();
		try { 
			ensemble = a_ensemble;
			if ( ensemble.traceCount() < 1 ) return;
			if ( ! RefractionContext.getInstance().isReady() ) return;
			// load the model if not loaded yet
			try {
				if ( model == null ) loadModel();
			}
			catch ( Exception e) { throw e;}
			if ( model == null ) {
				valid = false;
				errorMessage = STRINGS[6];
				return;
			}
			// make sure we got a shot ensemble
			int shotIndex = Tools_Ensemble.isShotEnsemble(a_ensemble);
			if ( shotIndex < 0 ) {
				valid = false;
				errorMessage = STRINGS[11];
				return;
			}
			// header entries for the source location
			int srcXIndex = ensemble.dictionary().getEntryIndex(STRINGS[13], STRINGS[4]);
			int srcYIndex = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[25]);
			int srcZIndex = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[24]);
			int sDatIndex = -9999;
			// source datum, if the ensemble header has it
			if ( ensemble.dictionary().containsEntry(STRINGS[8], STRINGS[9]) ) {
				sDatIndex = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[2]);
			}
			
			// header entries - from ensemble: used to get location for model lookup
			int recvXIndex = ensemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[0]);
			int recvYIndex = ensemble.dictionary().getEntryIndex(STRINGS[5], STRINGS[14]);
			int recvZIndex = ensemble.dictionary().getEntryIndex(STRINGS[5], STRINGS[26]);

			// get shot location for model time calculation			
			double x = ensemble.trace(0).header().getDouble(srcXIndex);
			double y = ensemble.trace(0).header().getDouble(srcYIndex);
			double z = ensemble.trace(0).header().getDouble(srcZIndex);
			double pointDatumZ = 0.0;
			if ( sDatIndex >= 0 ) pointDatumZ = ensemble.trace(0).header().getDouble(sDatIndex);
			
			// calculate the maximum offset value
			double maxOffset = Tools_Ensemble.maximumOffset(ensemble);
			try {
				model.prepareShot(-9999, x, y, z, pointDatumZ, maxOffset);
				if ( shotIndex != this.shotIndex ) {
					this.shotIndex = shotIndex;
				}				
			}
			catch(Exception e) { throw e;}
			// for each trace --- calc model time and apply the shift to the trace
			for ( int traceNum = 0; traceNum<ensemble.traceCount(); traceNum++ ) {
				// trace and location
				EnsembleTrace trace = ensemble.trace(traceNum);
				x = trace.header().getDouble(recvXIndex);
				y = trace.header().getDouble(recvYIndex);
				z = trace.header().getDouble(recvZIndex);
				float shift2 = model.travelTime(-9999, x, y, z);
				if ( error != null ) break;
				try {
					if ( shift2 < 20000.0F ) {
						trace.data().addShiftToFirstSampleCoord(-shift2);
					}
				}
				catch(Exception e) { throw e; }
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); valid = false; errorMessage = e.getMessage(); }
		
		try { 
			if ( RefractionContext.getFlags() != null ) {
				WorkStatus.setError("");
			}
		}
		catch(Exception e) { throw e; }
	}

	// total number of output ensembles
	public int outputCount() { return 1; }
	
	// is output valid?
	public boolean outputValid(int outputNum) throws Exception {
		try { 
			if ( outputNum != 0 ) return false;
			return( ensemble != null );
		}
		catch(Exception e) { throw e; }
	}
	
	// name of output
	public String outputName(int outputNum) throws Exception { 
		try {
			if ( outputNum == 0 ) return( STRINGS[7] );
		}
		catch(Exception e) { throw e;}
		return STRINGS[19]; 
	}
	
	// output from worker
	@Override
	public Ensemble output(int a_outputNum) throws Exception {
		try { 
			if ( a_outputNum == 0 ) return ensemble;
		}
		catch(Exception e) { throw e; }
		return null; 
	}
	
	/**
	 * Reload widget from current params.
	 */
	public void reloadEditorWidgetFromParams(){}
	
} // end class ModelTimeShiftWorker
