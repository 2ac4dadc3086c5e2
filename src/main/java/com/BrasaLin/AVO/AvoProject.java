package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.TraceTableTextExport;
import com.BrasaLin.Action.Import.CsvTraceImporter;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Geometry.SurveyGeometry;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;
import com.BrasaLin.Windows.Action.RefractionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Refraction.Database.FilePathDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class AvoProject {

	
	// ********************************************************************
	// Encoded string table, decoded once when the class is loaded
	private static final String strings[] ;
	static {
		String decoded[] = new String[52] ;
		java.util.Arrays.fill(decoded, "");
		int count = 0 ;
		String data = "" ;
		int dataLength = "".length() ;
		char segmentLength = '\u000b' ;
		int offset = -1 ;
		int key = 100 ;
		boolean lastBlock = false ;
		while (!data.isEmpty()) {
			offset++ ;
			char chars[] = data.substring(offset, offset + segmentLength).toCharArray() ;
			for (int i = 0 ; i < chars.length ; i++) {
				int mask ;
				switch (i % 7) {
					case 0:
						mask = 86 ;
						break ;
					case 1:
						mask = 40 ;
						break ;
					case 2:
						mask = 89 ;
						break ;
					case 3:
						mask = 115 ;
						break ;
					case 4:
						mask = 22 ;
						break ;
					case 5:
						mask = 106 ;
						break ;
					default:
						mask = 83 ;
						break ;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask)) ;
			}
			decoded[count++] = new String(chars).intern() ;
			
			offset += segmentLength ;
			if (offset < dataLength) {
				segmentLength = data.charAt(offset) ;
				continue ;
			}
			if (lastBlock) break ;
			
			// Switch to the second encoded block
			data = "" ;
			dataLength = "".length() ;
			segmentLength = '\u000b' ;
			offset = -1 ;
			key = 13 ;
			lastBlock = true ;
		}
		strings = decoded ;
	}
	
	
	// ********************************************************************
	protected int openCount = 0 ;
	
	// ********************************************************************
	protected ParameterTree settings ;	
	protected String settingsPath ;
	protected int position = 0 ;
	protected int headerIndices[] = new int[50] ;
	protected DataType columnTypes[] = new DataType[50] ;
	protected boolean columnFloating[] = new boolean[50] ;
	protected Table_Abstract fileTable ;
	
	// ********************************************************************
	// Protected
	protected ArrayList<SourceEntry> entries = new ArrayList<SourceEntry>() ;
	
	
	// ********************************************************************
	// Public
	public ParameterTree getSettings() { return settings ; }
	public ArrayList<SourceEntry> getEntries() { return entries ; }
	
	
	// ********************************************************************
	// Public
	public String entryName(int index) throws Exception {
		try {
			for(SourceEntry entry : entries)
				if (entry.index == index) return entry.fullPath ;
			throw new Exception(strings[40] + index) ;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
			throw e ;
		}
	}
	
	
	// ********************************************************************
	// Public
	public int maxSamples() {
		try {
			int s = 0 ;
			for(SourceEntry entry : entries)
				if (entry.file != null)
					s = Math.max(s, entry.file.samplesPerTrace()) ;
			return s ;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
			return 0 ;
		}
	}
	
	
	// ****************************************************************************************
	// Singleton pattern
	//
	protected static AvoProject instance = null ;
	protected AvoProject() {}
	public static AvoProject getInstance() {
		try {
			if (instance == null)
				instance = new AvoProject() ;
			return instance ;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
			return null ;
		}
	}
	
	
	// ****************************************************************************************
	// Geometry data
	//
	protected SurveyGeometry geometry = new SurveyGeometry() ;
	protected String geometryPath ;
	public SurveyGeometry getGeometry() { return geometry ; }
	public String getGeometryPath() { return geometryPath ; }
	

	// ****************************************************************************************
	// Polygon
	//
	protected PolygonPaintable polygon = new PolygonPaintable() ;
	protected String polygonPath = "" ;
	public PolygonPaintable getPolygon() { return polygon ; }
	public void savePolygon() {
		try {
			polygon.save(polygonPath) ;
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygon) ;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
	
	
	// ****************************************************************************************
	// Actions
	//
	protected ActionManager actionManager = new ActionManager() ;
	public ActionManager getActionManager() { return actionManager ; }
	
	public void openComponent() {
		try {
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager() ;
			RefractionWindow window =
				(RefractionWindow)componentManager.showAndLockComponent(
					RefractionWindow.class.getName(),
					strings[34],
					strings[3]
				) ;
			window.mode = RefractionWindow.Mode.Refraction ;
			window.show(actionManager) ;
		
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
	
	public void runAction(BaseAction action) {
		try {
			actionManager.clearActions() ;
			actionManager.addAction(action) ;
			openComponent() ;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
	
	
	// ****************************************************************************************
	// Project data
	//
	protected String projectName = null ;
	protected String projectPath ;
	protected String subDirectory ;
	protected JdbcDatabase2 database ;
	protected TraceTable_Huge_Wrapper traceTable ;
	protected Table_Abstract headerTable ;
	protected HashMap_Integer idMap ;
	public String getProjectPath() { return projectPath ; }
	public String getSubDirectory() { return subDirectory ; }
	public JdbcDatabase2 getDatabase() { return database ; }
	public TraceTable_Huge_Wrapper getTraceTable() { return traceTable ; }
	public void closeTraceTable() { traceTable = null ; }
	public void openTraceTable() {
		try {
			traceTable = new TraceTable_Huge_Wrapper(projectPath + strings[0]) ;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
	
	public void runDefaultActions() {
		try {
			TraceTableTextExport batchExport = new TraceTableTextExport() ;
			batchExport.parameters.string_put(strings[36], strings[44]) ;
			
			CsvTraceImporter txtImporter = new CsvTraceImporter() ;
			txtImporter.parameters.string_put(strings[12], strings[48]) ;
			
			actionManager.clearActions() ;
			actionManager.addAction(batchExport) ;
			actionManager.addAction(txtImporter) ;
			
			openComponent() ;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
	public Table_Abstract getHeaderTable() { return headerTable ; }
	public HashMap_Integer getIdMap() { return idMap ; }
	
	
	// ****************************************************************************************
	// Prepare ensemble
	//
	protected void registerColumns(Ensemble ensemble, Table_Abstract table) {
		try {
			if (headerIndices.length <= table.column_count())
				headerIndices = new int[20 + table.column_count()] ;
			if (columnTypes.length <= table.column_count())
				columnTypes = new DataType[20 + table.column_count()] ;
			if (columnFloating.length <= table.column_count())
				columnFloating = new boolean[20 + table.column_count()] ;
			
			String str = table.name() ;
			for(int j = 0 ; j < table.column_count() ; j++) {
				String column = table.column_name(j) ;
				columnTypes[j] = table.column_type(j) ;
				headerIndices[j] = ensemble.dictionary().addEntry(str, column, columnTypes[j]) ;
				columnFloating[j] = (columnTypes[j] == DataType.Double || columnTypes[j] == DataType.Float) ;
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
	
	
	public void populateHeaders(Ensemble ensemble) {
		try {
			if (!ensemble.dictionary().containsEntry(strings[5], strings[31])) return ;
			
			int index1 = ensemble.dictionary().getEntryIndex(strings[5], strings[31]) ;
			int index2 = ensemble.dictionary().addEntry(strings[21], strings[25], DataType.Int) ;
			
			registerColumns(ensemble, headerTable) ;
			
			for (int i = 0 ; i < ensemble.traceCount() ; i++) {
				Column_Abstract header = ensemble.trace(i).header() ;
				
				int id = header.getInt(index1) ;
				int index = idMap.get(id) ;
				header.putInt(index2, index) ;
				
				for(int j = 0 ; j < headerTable.column_count() ; j++) {
					int headerIndex = headerIndices[j] ;
					if (columnFloating[j])
						header.putDouble(headerIndex, headerTable.getDouble(index, j)) ;
					else
						header.putInt(headerIndex, headerTable.getInt(index, j)) ;
				}
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
	
	public void prepareEnsemble(Ensemble ensemble, boolean clearTraceFlags, boolean test4028) {
		try {
			for(int i = 0 ; i < ensemble.traceCount() ; i++) {
				ensemble.trace(i).selected = false ;
				ensemble.trace(i).flagged = false ;
			}
			
			populateHeaders(ensemble) ;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
	

	// ********************************************************************
	// Primary and secondary arrays of computed and filtered values
	protected double primaryStep ;
	protected double primaryRaw[] ;
	protected double primarySmooth[] ;
	//
	protected double secondaryStep ;
	protected double secondaryRaw[] ;
	protected double secondarySmooth[] ;
	
	
	// ********************************************************************
	// Populate times
	//
	protected void populateTimes(Ensemble ensemble) {
		try {
			ensemble.dictionary().getEntryIndex(strings[13], strings[41]) ;
			
			int primaryIndex = ensemble.dictionary().getEntryIndex(strings[5], strings[33]) ;
			int timesIndex = ensemble.dictionary().addEntry(strings[5], strings[16], DataType.Double) ;
			int index1 = ensemble.dictionary().addEntry(strings[5], strings[14], DataType.Double) ;
			
			int index2 = ensemble.dictionary().getEntryIndex(strings[5], strings[24]) ;
			
			double t = 0 ;
			double t2 = 0 ;
			for (int i = 0 ; i < ensemble.traceCount() ; i++) {
				EnsembleTrace trace = ensemble.trace(i) ;
				
				int samplesToSkip = trace.header().getInt(index2) ;
				if (samplesToSkip > 0) {
					t = trace.data().getFirstSampleCoord_WithShifts() + samplesToSkip * trace.data().getSampleInterval() ;
					t2 = t + 20 ;
				} else {
					double v = trace.header().getDouble(primaryIndex) ;
					
					int index = (int)(v / secondaryStep) ;
					index = Math.max(0, index) ;
					index = Math.min(index, secondarySmooth.length - 1) ;
					t = secondarySmooth[index] ;
					
					index = (int)(v / primaryStep) ;
					index = Math.max(0, index) ;
					index = Math.min(index, primarySmooth.length - 1) ;
					t2 = primarySmooth[index] ;
				}
				
				trace.header().putDouble(timesIndex, t) ;
				trace.header().putDouble(index1, t2) ;
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
			
	
	// ****************************************************************************************
	// Load ensemble
	//
	public void loadEnsemble(Ensemble ensemble, int index, boolean readTraces) {
		try {
			long start = System.currentTimeMillis() ;
			
			ensemble.clearTraces(false) ;
			traceTable.populateEnsemble(ensemble, strings[30], index, index) ;
			prepareEnsemble(ensemble, true, true) ;
			if (readTraces)
				loadSegyData(ensemble, false, true) ;
			
			populateTimes(ensemble) ;
			
			long end = System.currentTimeMillis() ;
			System.out.println(strings[18] + Long.toString(end - start)) ;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
	

	// ****************************************************************************************
	// Segy data
	//
	public Segy_FileHeader binaryHeader ;
	public String fileName ;
	public byte[] ebcdicBytes ;
	
	public void loadSegyData(Ensemble ensemble, boolean clearData, boolean clearDictionary) {
		try {
			ensemble.sortLong(0, strings[5], strings[27], strings[5], strings[50]) ;
			
			for(SourceEntry entry : entries) {
				if (entry.file == null) continue ;
				
				if (entry.file instanceof Segy) {
					Segy segy = (Segy)entry.file ;
					segy.loadingData = true ;
					segy.populateEnsembleWithData(ensemble, entry.index) ;
					
					binaryHeader = segy.binaryHeader() ;
					fileName = segy.fileName() ;
					ebcdicBytes = segy.ebcdicBytes() ;
					
				} else
					entry.file.populateEnsembleWithData(ensemble, entry.index) ;
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
	

	// ****************************************************************************************
	// Open project
	//
	public void open(String projectName) throws Exception {
		boolean alreadyOpen = this.projectName != null ;
		try {
			if (alreadyOpen)
				throw new Exception(strings[17]) ;
			this.projectName = projectName ;
			
			projectPath = SharedApplicationData.avoProjectPath() + "" + this.projectName ;
			if (!Tools_FileSystem.exists_path(projectPath)) throw new Exception(strings[20]) ;
			
			settingsPath = projectPath + strings[46] ;
			settings = new ParameterTree() ;
			settings.read(settingsPath) ;
			
			openCount = settings.int_get(strings[45], 1) ;
			settings.int_put(strings[23], openCount + 1) ;
			
			String driver = settings.string_get(strings[6], strings[9]) ;
			SharedApplicationData.singleton().setDatabaseDriver(driver) ;
			
			subDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectPath, strings[39]) ;
			
			loadSources(true) ;
			
			polygonPath = projectPath + strings[26] ;
			polygon.load(polygonPath) ;
			
			String path = projectPath + strings[10] ;
			database = JdbcSupport.createDefaultAccess(false, path) ;
			openHeaderTable() ;
			
			traceTable = new TraceTable_Huge_Wrapper(projectPath + strings[51]) ;
			
			loadCurve(strings[15], false) ;
			loadCurve(strings[47], true) ;
			
			computeGain() ;
			
			geometryPath = projectPath + strings[7] ;
			geometry.read(geometryPath) ;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
			if (!alreadyOpen) this.projectName = null ;
			throw e ;
		}
	}
	
	
	// ****************************************************************************************
	// Load curve
	//
	protected void loadCurve(String filename, boolean primary) {
		try {
			String path = projectPath + "" + filename ;
			BufferedReader reader = new BufferedReader(new FileReader(path)) ;
			
			String line = reader.readLine() ;
			ArrayList<String> items = Tools_Strings.tokenizer_space(line, false) ;
			
			int count = Integer.parseInt(items.get(0)) ;
			double step = Double.parseDouble(items.get(1)) ;
			
			double raw[] = new double[count] ;
			double smooth[] = new double[count] ;
			
			int first = -9999 ;
			int last = 0 ;
			for(int i = 0, direction = 0 ; (line = reader.readLine()) != null ; i++) {
				items = Tools_Strings.tokenizer_space(line, false) ;
				
				smooth[i] = Double.parseDouble(items.get(0)) ;
				raw[i] = Double.parseDouble(items.get(1)) ;
				
				direction = raw[i] > 0.5 ? 1 : (raw[i] == 0.5 ? 0 : -1) ;
				if (direction > 0) {
					if (first < 0) first = i ;
					last = i ;
				}
			}
			
			reader.close() ;
			
			// Extend the edge values over both ends of the curve
			for(int i = last ; i < count ; i++)
				smooth[i] = smooth[last] ;
			
			for(int i = 0 ; i < first ; i++)
				smooth[i] = smooth[first] ;
			
			for(int i = first + 1 ; i < last ; i++) {
				int direction = raw[i] < 0.5 ? -1 : (raw[i] == 0.5 ? 0 : 1) ;
				if (direction < 0) {
					// Interpolate between the nearest neighbours at or above the threshold
					int j = i + 1 ;
					while(raw[j] < 0.5)
						j++ ;
					
					int k = i - 1 ;
					while(raw[k] < 0.5)
						k-- ;
					
					double m = (smooth[j] - smooth[k]) / (j - k) ;
					double a = smooth[j] - m * j ;
					smooth[i] = m * i + a ;
				}
				
				System.out.println(String.format(strings[49], i, (int)(raw[i]), (float)smooth[i])) ;
			}
			
			if (primary) {
				secondaryStep = step ;
				secondaryRaw = raw ;
				secondarySmooth = smooth ;
			} else {
				primaryStep = step ;
				primaryRaw = raw ;
				primarySmooth = smooth ;
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
	
	
	// ****************************************************************************************
	// Open entries
	//
	public static class SourceEntry {
		public String name ;
		public String path ;
		public String fullPath ;
		public int index ;
		public ISeismicFile file ;
		
		private static String flags[] ;
		
		static {
			if (getFlags() != null)
				setFlags(new String[4]) ;
		}
		
		public static void setFlags(String[] flags) {
			SourceEntry.flags = flags ;
		}
		public static String[] getFlags() { return SourceEntry.flags ; }
	}
	
	public void loadSources(boolean allowRetry) throws Exception {
		try{
			entries.clear() ;
			
			String sPath = settings.string_get(strings[1]) ;
			sPath.equalsIgnoreCase(strings[29]) ;
			sPath.equalsIgnoreCase(strings[42]) ;
			
			String projectPath = this.projectPath ;
			fileTable = Table_Memory.readTable(projectPath, strings[37]) ;
			
			if (fileTable == null)
				
				return ;
			
			int idColumn = fileTable.column_indexOfColumn(strings[38]) ;
			int fileNameColumn = fileTable.column_indexOfColumn(strings[12]) ;
			int segyDirColumn = fileTable.column_indexOfColumn(strings[2]) ;
			
			boolean hasErrors = false ;
			for(int i = 0 ; i < fileTable.row_count() ; i++) {
				SourceEntry entry = new SourceEntry() ;
				
				entry.index = fileTable.getInt(i, idColumn) ;
				entry.name = fileTable.getString(i, fileNameColumn) ;
				entry.path = fileTable.getString(i, segyDirColumn) ;
				entry.fullPath = entry.path + "" + entry.name ;
				
				if (Tools_FileSystem.exists_file(entry.fullPath)) {
					Segy segy = new Segy() ;
					segy.setFileName(entry.fullPath) ;
					if (segy.isFileOK())
						entry.file = segy ;
					
				} 
				
				entries.add(entry) ;
			}
			
			if (hasErrors) {
				
				JOptionPane.showMessageDialog(
					null, strings[35], "", JOptionPane.ERROR_MESSAGE
				) ;
				
				if (allowRetry) {
					FilePathDialog dialog = new FilePathDialog() ;
					loadSources(false) ;
				}
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
			throw e ;
		}
	}
	
	
	
	// ****************************************************************************************
	// Header table
	//
	public void openHeaderTable() {
		try {
			headerTable = database.queryTable(strings[8], strings[19], 0) ;
			idMap = headerTable.createMapID() ;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
	
	
	
	// ****************************************************************************************
	// Gain
	//
	protected boolean gainReady = false ;
	protected double gain = 1.0 ;
	public boolean isGainReady() { return gainReady ; }
	public double getGain() { return gain ; }
	
	public void computeGain() {
		try {
			gainReady = false ;
			if (!headerTable.column_exists(strings[28])) return ;
			
			headerTable.column_indexOfColumn(strings[4]) ;
			headerTable.column_indexOfColumn(strings[11]) ;
			
			int index3 = headerTable.column_indexOfColumn(strings[32]) ;
			int index4 = headerTable.column_indexOfColumn(strings[43]) ;
			int index5 = headerTable.column_indexOfColumn(strings[22]) ;
			
			double gn = 0 ;
			double gd = 1.0e-20 ;
			for(int i = 0 ; i < headerTable.row_count() ; i++) {
				double d4 = headerTable.getDouble(i, index4) ;
				double d5 = headerTable.getDouble(i, index5) ;
				
				double d3 = headerTable.getDouble(i, index3) ;
				
				if (d3 > 0 && d5 > 0 && d4 > 0) {
					double w = d5 * d4 ;
					gn += w * d3 ;
					gd += w ;
				}
			}
			
			gain = gn / gd ;
			gainReady = true ;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e) ;
		}
	}
}
