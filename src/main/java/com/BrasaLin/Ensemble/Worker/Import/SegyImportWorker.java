/*
 * Streams traces from a list of SEGY files into one reused ensemble, one fixed-size block per
 * call. prepareSource must run first: it reads the file list and the optional dictionary path from
 * the parameters, keeps only usable files, and resets the counters. hasMoreEnsembles then walks
 * the files and trace positions in order, refilling the ensemble that nextEnsemble returns.
 * percentDone reports progress from the same counters. The editor widget and its listeners copy
 * the chosen path and file list back into the parameters.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FilePickerPanel;
import com.BrasaLin.Windows.Shared.FileListWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;

/*
 * This object provides the ability to import SEGY files
 */


public class SegyImportWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
	protected boolean hasDisplay, hasInput;

	// Data --------------------------------------------------------------------------------------------------------------------------------------------------
	protected Ensemble 		outputEnsemble = null;
	protected float[] 		samples = null;
	protected ArrayList <String> 	fileNames;
	protected ArrayList <Segy> 		segyFiles = new ArrayList <Segy> ();
	protected long 			totalTraces = 0;
	protected Segy_Dictionary 		segyDictionary = new Segy_Dictionary ();
	/**
	 * traceIndex is the next trace position inside the file at fileIndex in segyFiles;
	 * prepareSource resets both to zero.
	 */
	protected int 			traceIndex = 0, fileIndex = 0;
	protected long 			tracesRead = 0;
	/**
	 * Holds the trace positions asked for on each call; its length of 1000 sets how far traceIndex
	 * moves per call.
	 */
	protected long 			traceNumbers[] = new long [1000];
	/**
	 * Reused across calls: hasMoreEnsembles clears its traces before refilling it, so a caller
	 * must copy any data it needs to keep before the next call.
	 */
	protected Ensemble 		ensemble = new Ensemble ();
	
	public boolean 			enabled = false;
	
	// Layout elements
	protected LinearLayoutWidget 		editorPanel;
	protected FilePickerPanel 			fileWidget;
	protected FileListWidget 			listWidget;
	
	// Encoded strings, decoded once when the class is loaded
	private static final String[] 		STRINGS;

	static {
		// Builds the 13-entry text table used for parameter keys, names and labels; when the data
		// is empty the loop is skipped and the table stays as filled here.
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\b';
		int position = -1;
		if (data.isEmpty()) { STRINGS = decoded; } else
		outer: while (true) {
			int key = 48;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int mode = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int keyValue = key;
				int k = 0;
				while (true) {
					if (charCount <= k) {
						String text = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = text;
								if ((position += chunkLength) < dataLength) {
									chunkLength = data.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < dataLength) {
									chunkLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = ""
										.length();
								chunkLength = '\u0017';
								position = -1;
								break;
						}
						key = 57;
						position++;
						chunk = data.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					char current = chars[k];
					int mask;
					switch (k % 7) {
						case 0:
							mask = 7;
							break;
						case 1:
							mask = 102;
							break;
						case 2:
							mask = 84;
							break;
						case 3:
							mask = 7;
							break;
						case 4:
							mask = 70;
							break;
						case 5:
							mask = 45;
							break;
						default:
							mask = 72;
							break;
					}
					chars[k] = (char) (current ^ (keyValue ^ mask));
					k++;
				}
			}
		}
	}
	

	// Names ------------------------------------------------------------------------
	@Override
	public String 	uniqueID 			() { return STRINGS[7]; }

	
	
	/**
	 * Any exception while setting the labels is recorded rather than thrown, so construction
	 * always completes.
	 */
	public 			SegyImportWorker() { 
		try {
			name = 			STRINGS[12];
			category = 			STRINGS[3];
			description = 	STRINGS[5];
			hasInput = 				false;
			hasDisplay = 			false;
			isSource = 				true;
		} catch (Exception e) { ExceptionMonitor.add( e ); }
	}

	
	public  void	addFileName			( String fileName ) { 
		try {
			ArrayList <String> fileNames = parameters.stringList_get( STRINGS[0] );
			fileNames.add( 					fileName );
		} catch (Exception e) { ExceptionMonitor.add( e ); }
	}
	

	public  void 	setFilePath 		( String filePath ) {
		try {
			parameters.string_put( 			STRINGS[2], filePath );
		} catch (Exception e) { ExceptionMonitor.add( e ); }
	}
	
	
	/**
	 * The dictionary gets a file only when the path parameter exists and names an existing file.
	 * Every kept Segy still receives the dictionary object, with or without a file opened in it.
	 */
	@Override
	public boolean 	prepareSource 		() {
		try {
			// Open segy dictionary
			if ( parameters.string_exists( 	STRINGS[2] ) ) {
				String filePath = parameters.string_get( STRINGS[2], "" );
				if ( Tools_FileSystem.exists_file( filePath ) ) {
					segyDictionary.setOpenFileName (	filePath );
			}	}
			// Get files to read
			fileNames = parameters.stringList_get( 	STRINGS[0] );
			segyFiles.clear ();
			totalTraces = 0;
			for ( String fileName: fileNames ) {
				Segy segy = new Segy ();
				segy.setFileName (		 	fileName );
				// Files that fail the check or hold zero traces are dropped, so fileIndex counts
				// only usable files and totalTraces sums only their traces.
				if ( segy.isFileOK () && segy.traceCount () > 0 ) {
					totalTraces += 			segy.traceCount ();
					segyFiles.add (			segy );
					segy.setSegyDictionary ( segyDictionary );
			}	}
			traceIndex = fileIndex = 0;
			tracesRead = 0;
			// False when no usable trace exists, for example when the file list is empty.
			return totalTraces > 0;
		} catch ( Exception e ) { ExceptionMonitor.add( e ); return false; }
	}
	
	
	/**
	 * Skips exhausted files before reading. With 1000 positions per block and a 2500-trace file,
	 * calls start at 0, 1000 and 2000; the fourth call finds traceIndex 3000 ≥ 2500, moves to the
	 * next file and starts again at 0. Because the ensemble is cleared first, a false return
	 * leaves it empty.
	 */
	@Override
	public boolean 	hasMoreEnsembles 	() {
		try {
			ensemble.clearTraces( false );
			if ( totalTraces 	< 1 ) 				return false;
			if ( fileIndex 	>= segyFiles.size() ) 	return false;
			Segy segy = 		segyFiles.get( fileIndex );
			while ( traceIndex	>= segy.traceCount() ) {
				fileIndex++;
				if ( fileIndex >= segyFiles.size() ) return false;
				segy =				segyFiles.get( fileIndex );
				traceIndex = 		0;
			}
			// Replaces the output info each call, so it names only the file currently being read.
			outputInfo.values.clear();
			outputInfo.values.put( 	STRINGS[10], segy.fileName() );
			for ( int k = 0; k < traceNumbers.length; k++ ) {
					traceNumbers[k] = k + traceIndex;
			}
			segy.populateEnsemble( 	ensemble, 
									traceNumbers, traceNumbers.length, 
									true, true );
			// tracesRead adds the traces actually placed in the ensemble, while traceIndex always
			// advances by the full block length.
			tracesRead += 			ensemble.traceCount();
			traceIndex += 			traceNumbers.length;
			return true;
		} catch ( Exception e ) { ExceptionMonitor.add( e ); return false; }
	}
	
	@Override
	public double 	percentDone 		() {
		// For example, 2500 of 10000 traces read gives 25.0; a zero total returns 0 instead of
		// dividing by zero.
		if ( totalTraces > 0 ) {
			return 100. 		* tracesRead / totalTraces;
		} else return 0;
	}
	
	public Ensemble nextEnsemble         () { 
		return ensemble;
	}

	@Override
	public void 	handleParameterWidgetChanged (Object source) {
	}
	
	public void 	handleGenericObjectListener ( Object subject, Object passObject ) {
	}
	
	@Override
	public void 	reloadEditorWidgetFromParams () { 
		;
	}
	
	@Override
	public void 	getParametersFromWidget () {
		
		try {
			// Returns early before the editor is built, because the widget fields stay null until
			// editorWidget runs.
			if ( editorPanel == null ) return;
			parameters.stringList_put( STRINGS[0],	listWidget.getFileNames() );
			parameters.string_put( STRINGS[2], 		fileWidget.getPath() );
		} catch (Exception e) { ExceptionMonitor.add( e ); }
	}

	@Override
	public boolean 	hasEditorWidget 	() { return true; }
	
	@Override
	public JComponent editorWidget 		() throws Exception {
		try {
		// Builds the panel only once and returns the same instance afterwards; the file picker is
		// given this worker at construction.
		if ( editorPanel != null ) return editorPanel;
			editorPanel =	LinearLayoutWidget.vert ( 3, null );
			fileWidget =	new FilePickerPanel(	false, 3,
															STRINGS[11], this );
			editorPanel.addComponent( 				fileWidget, 0 );
			listWidget = 	new FileListWidget (			STRINGS[4] );
			editorPanel.addComponent( 				listWidget, 10 );
			listWidget.setFileNames( 	parameters.stringList_get(		STRINGS[1] ), false );
			String filePath	 = 				parameters.string_get( 			STRINGS[8], 		"" );
			fileWidget.setPath( 								filePath );
		return editorPanel;
		} catch ( Exception e ) { ExceptionMonitor.add( e ); throw e; }
	}

	
	/**
	 * Both listener callbacks copy the whole widget state into the parameters, not just the field
	 * that changed.
	 */
	@Override
	public void 	itemStateChanged (ItemEvent event) {
		// if one of the parameter components is changed, then read them all and store
		// them into the parameter tree
		try {
			getParametersFromWidget(); 
		} catch (Exception e) { ExceptionMonitor.add( e ); }
	}
	

	@Override
	public void 	actionPerformed (ActionEvent event) {
		try {
		getParametersFromWidget(); 
		} catch (Exception e) { ExceptionMonitor.add( e ); }
	}

	
	
	/**
	 * Passes the input straight through as the output; on an error it marks the worker invalid and
	 * keeps the message.
	 */
	protected 	void work(Ensemble inputEnsemble) throws Exception {
		/* This worker class just passes through for each ensemble instead of creating a new one. */
		try {
		outputEnsemble = inputEnsemble; 
		} catch (Exception e) { ExceptionMonitor.add( e ); valid = false; errorMessage = e.getMessage(); }
	}
	
	
	// Outputs ---------------------------------------
	@Override
	public int		outputCount 				() {
		return 1;
	}
	
	/**
	 * Only index 0 exists, and it is valid once work has set a non-null output ensemble.
	 */
	@Override
	public boolean 	outputValid					( int index ) throws Exception {
		try {
			if 		( index != 0 )				return false;
			return 		outputEnsemble 		!= null;
		} catch ( Exception e ) { throw e; }
	}
	
	/**
	 * Index 0 gets one label and every other index gets another.
	 */
	@Override
	public String 	outputName					( int index ) throws Exception {
		try {
			if 		( index == 0 ) 				return STRINGS[9];
			else 								return STRINGS[6];
		} catch ( Exception e ) { throw e; }
	}
	
	@Override
	public Ensemble output						( int index ) throws Exception {
		try {
			if 		( index == 0 )				return outputEnsemble;
			else 								return null;
		} catch ( Exception e ) { throw e; }
	}
	
}
