package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Project.ISeismicProject;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Interface for file importers.
 */
public interface IPlugin {
	/**
	 * Open a project in the plugin
	 * @param projectFilePath
	 */
	public void openProject( String projectFilePath );
		
	/**
	 * Get the name of this plugin.
	 */
	public String pluginName();
	
	public boolean importFBP();
	public boolean allTracesRead();
	
	/**
	 * Read through the file and record all the header keys and possible values
	 * @param loadTraces 
	 */
	public boolean populateDictionary( boolean loadTraces );
	
	/**
	 * Initializes various things within this plugin
	 * @param filePath
	 */
	public void openDataset( String filePath );
	
	/**
	 * Closes various things within this plugin
	 * @param filePath
	 */
	public void closeDataset( String filePath );
	
	/**
	 * Run the worker to get the next cdp's traces.
	 * @param ensemble 
	 */
	public long readEnsemble( Ensemble ensemble );
	
	/** Prepare for any pre-import maneuvers
	 * @param hFilePaths 
	 */
	public void prepareForImport( ArrayList<String> hFilePaths );
	
	/**
	 * Determine if the given file will be able to be read.  Fills in any info the plugin needs to read the file.
	 * @param filePath Path to the file to read
	 * @return True if the file is of the right internal format
	 */
	public boolean checkFile( String filePath );
	
	/**
	 * Run a quick check of a file to see if can be read.  This is called
	 * when determining what to import.  The checkFile method is called after this one 
	 * and will make a longer more detailed check of the file.
	 * @param filePath Path to the file to read
	 * @return True if the file was found to be of the right internal format
	 */
	public boolean quickCheckFile( String filePath );
	
	/** Run a quick check of a file to get the trace count */
	public long getFileTraceCount(String filePath);
	
	/** Get the import file type */
	public String getImportFileType();
	
	/** Get the import file label */
	public String getImportFileLabel();
	
	/** Get the parent path of the given file */
	public String getFileParentPath(String filePath);
	
	/**
	 * Get the dictionary of headers in the plugin
	 */
	public EnsembleHeaderDictionary getDictionary();
	
	/**
	 * Print a test message
	 */
	public void printTest();
	
	/**
	 * Custom file read class for the data source
	 */
	public ISeismicFile getSeismicFile(String filePath);

	public ISeismicProject getSeismicProject();
	
	public ArrayList<EnsembleWorker_Base> getEnsembleWorkerList();

	public void addFBPTraceHeaderValues(Ensemble ensemble);

	public int getIndexShotLine() throws Exception;

	public int getIndexReceiverLine() throws Exception;

	public Table_Memory getHeaderTable() throws Exception;
	public void setConfigService(IPluginConfigService configService);
	public IPluginConfigService getConfigService();

	public void resetTrackers();

	public boolean overrideDataFormat();

	public DataType getDataType(String dataType);

	public void addAdditionalHeadersToDictionary();
	public void addAdditionalHeader(String header, String value, String cdpNumber);				

	public class TempHeaderEntry {
		public TempHeaderEntry(String header, String value){
			int level = PluginManager.getDebugLevel();
			this.headerName = header;
			this.headerValue = value;
			if (ExceptionMonitor.getState() == 0) {
				PluginManager.setDebugLevel(level + 1);
			}
		}
		public String headerName;
		public String headerValue;
	}
}
