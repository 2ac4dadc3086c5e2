/*
 * Manages a seismic line: a straight row of stations between two points. Each station has its own
 * binary file of fixed-size trace records, and a header file describes the line geometry. Traces
 * enter through assignTraces, which buffers a scaled copy at every station within a radius.
 * flushStacks appends those buffers to the station files, either when they pass a size threshold
 * or when save runs, and save then rewrites each station's trace count and the line header.
 * loadTrace reads a station file back into an Ensemble, rebuildProcessor indexes every station
 * through that path, and the grid builders turn the stack section or the project's values into a
 * paintable image.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.EnsembleGeometryHeaders;
import com.BrasaLin.Stack.EnsembleFileIO;
import com.BrasaLin.Stack.SeismicTraceStack;
import com.BrasaLin.Stack.StackHeader;
import com.BrasaLin.Stack.VelocityStack;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Built either from two end points, which creates fresh station files, or from an existing base
 * path, which reads the header file; both paths end in initialize, which opens the stack header
 * and stack section sized to the station count.
 */
public class SeismicLine {

	//--> Parent Project
	protected VelocityStack project;
	public void setProject(final VelocityStack value) {this.project = value;   }

	public float[][] grid = null;
	
	public double originX , originY ;
	
	//--> File version
	protected int version = -9999;
	public    int getVersion() {return this.version;}
	
	protected String                    processorDir;
	protected SeismicTableModel         processor;
	/**
	 * Compares the given value with the processor's bin width using a 0.01 tolerance: 2.005
	 * against 2.0 differs by 0.005 and gives false, while 2.02 gives true. An unloaded processor
	 * or any exception also answers true.
	 */
	public    boolean isDifferentFrom(final double angle) {
		try {
			if (!this.processor.isLoaded()) return true;
			
			double angleOffset = Math.abs (angle - this.processor.getBinWidth());
			
			return (angleOffset > 0.01);
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			return true;
		}
	}
	
	public SeismicTableModel getProcessor     () {return this.processor;}

	/**
	 * Deletes and recreates the processor directory before configure, so no index from an earlier
	 * bin width survives. Each station is then loaded with its raw record bytes kept (encode
	 * true), shifted by the shared RefractionContext and indexed, and writeIndex runs once at the
	 * end. Errors are recorded, not rethrown, which can leave the index partly built.
	 */
	public void rebuildProcessor (final double binWidth, final JProgressBar progress) {
		try {
			//--> Start with an empty processor directory
			Tools_FileSystem.deletePathIfExists(this.processorDir);
			this.processorDir = Tools_FileSystem.confirmSubDirectoryExists(this.basePath,Strings[21]);
			this.processor.configure(binWidth,this.headerSize,this.traceRecordSize,this.sampleInterval,this.traceSamples);
			
			// One Ensemble is reused for every station; loadTrace clears its traces first, so
			// indexTraces only ever sees the current station's traces.
			Ensemble ensemble = new Ensemble();
			
			progress.setMinimum(0);
			progress.setMaximum(this.getStationCount());
			
			for (int n = 0; n < this.getStationCount(); n ++) {
				progress.setValue(n);
				// Forces the bar to redraw inside this loop, which keeps the calling thread busy
				// until every station is done.
				progress.paintImmediately(0, 0, 555, 25);
				
				this.loadTrace(n,ensemble,true);
				RefractionContext.getInstance().shiftTraces(ensemble,false,false);
				this.processor.indexTraces(ensemble);
			}
			
			progress.setValue(0);
			this.processor.writeIndex();
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}

	//--> Record sizes
	protected int    headerSize      = 40 ;
	/**
	 * Bytes per trace record: the 40-byte trace header plus two bytes per sample, e.g. 1000
	 * samples give 2040. Both constructors recompute it from traceSamples, replacing this initial
	 * value.
	 */
	protected int    traceRecordSize = 24;
	/**
	 * Each station file starts with this many header bytes: X and Y as doubles at 0 and 8, the
	 * station index at 16 and the trace count at 20.
	 */
	protected int    fileHeaderSize  = 100;	   
	
	//--> Station storage
	protected ArrayList<Station> stations         = new ArrayList<Station>();
	/**
	 * A point on the line and its file. entries holds records assigned but not yet written, while
	 * traceCount counts written and buffered records alike, so until flushStacks runs it is ahead
	 * of what the file holds.
	 */
	public static class Station {
		public double      posX , posY ;
		public int         index         = 0     ;
		public int         traceCount    = 0     ;
		public String      filePath                    ;
		public ArrayList<TraceRecord> entries     = new ArrayList<TraceRecord>();
	}
	
	protected EnsembleFileIO ensembleStore = new EnsembleFileIO();
	/**
	 * -9999 marks the interval as unset; assignTraces takes the interval from the first trace it
	 * keeps while this value is below 0.01.
	 */
	protected float sampleInterval       = -9999;
	protected double  angle               ; //radians
	/**
	 * assignTraces uses this as the search radius around each station, not as a distance along the
	 * line.
	 */
	protected double  startOffset;
	protected double  stationSpacing;
	protected double  lineLength;
	protected double  startX,startY,endX,endY;
	/**
	 * Reused by loadTrace for every trace and every call, and reallocated only when its length no
	 * longer matches traceSamples.
	 */
	protected float[] sampleBuffer;
	/**
	 * If either flag is set, assignTraces moves each trace's position onto the line before
	 * searching for stations, and it projects both coordinates together.
	 */
	public boolean projectX = false;
	public boolean projectY = false;
	protected int     traceSamples = 0;
	
	public    SeismicTraceStack getStackSection() {return this.stackSection;}

	public    GridPaintable buildStackGrid()
	{    
		try {
			int    stack_count   = this.stackHeader.getSampleCount();
			float  stack_min     = (float)this.stackHeader.getYMin();
			float  stack_max     = (float)this.stackHeader.getYMax();
			
			// Spacing of the stack's Y axis, e.g. min 0, max 2 and 5 samples give 0.5.
			float  stack_delta   = (stack_max - stack_min) / (stack_count - 1);
	
			// The section is rebuilt on this axis before any column is interpolated from it.
			this.stackSection.rebuild (stack_min,stack_delta,stack_count);
			
			GridPaintable paintable = new GridPaintable   (this.stations.size(), stack_count);
			
			for (int pos_x = 0; pos_x < this.stations.size(); pos_x ++) {
				// One column per station, one row per stack sample; any failure is recorded and
				// the method returns null.
				float       []        samples  = this.stackSection.interpolate(pos_x);
				
				for (int pos_z = 0; pos_z < stack_count; pos_z ++)
					paintable.setValue (pos_x,pos_z,samples[pos_z]);
			}
			
			paintable.setYAxis (stack_min,stack_delta);
	        
			return paintable;
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected String basePath;
	public    String getBasePath() {return this.basePath;}
	
	protected String name;
	public    String getName() {return this.name;}
	
	protected String headerPath;
	protected String dataDir;
	public    String getDataDir() {return this.dataDir;}
	
	public     String resolveDataPath (final String ensembleName) {
		// Joins dataDir and the name directly, without inserting a separator.
		return this.dataDir + "" + ensembleName;
	}
	
	public     ArrayList<String> listDataFiles () {
		try {
			// Returns null, not an empty list, when the listing fails.
			return Tools_FileSystem.files(this.dataDir,false,false);
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	
	//--> Derived CONSTANTS
	public int getStationCount() {return this.stations.size();}
	public double getStationX(final int index) {return this.stations.get(index).posX;}
	public double getStationY(final int index) {return this.stations.get(index).posY;}
	
	public float getSampleInterval() { return this.sampleInterval;}
	public double  getStartX      () {return this.startX; };
	public double  getEndX        () {return this.endX; }
	public double  getStartY      () {return this.startY; };
	public double  getEndY        () {return this.endY; }
	public int       getTraceSamples() {return this.traceSamples;}

	//--> Static strings
	public static final String defaultPrefix;
	
	public Station getStation (final int index) {return this.stations.get(index);}

/***********************************************************************************************************************
 * Saving Stack
 ***********************************************************************************************************************/
		    
	protected StackHeader stackHeader;
	public    StackHeader getStackHeader() {return this.stackHeader;}
	
	protected SeismicTraceStack stackSection;
	
	protected String stackDir = "";
	public    String getStackDir() {return this.stackDir;}
	protected String exportDir = "";
	public    String getExportDir() {return this.exportDir;}

	/**
	 * Inclusive bounds on the value assignTraces reads into offX; a trace outside them is skipped,
	 * and so is a NaN value, since it fails both tests.
	 */
	public double minOffset = 0;
	public double maxOffset = 100000;

	/**
	 * Flushes first so every buffered record is on disk before the counts are written, keeping
	 * each file's length equal to 100 bytes plus count times record size. Each station's 100-byte
	 * header is read, its count at byte 20 replaced and the header written back, leaving the other
	 * fields as read. The line header file is written last.
	 */
	public void save() {
		try {
			//--> Flush traces
			this.flushStacks();
			
			// One shared buffer of header size is reused for every station file.
			ByteBuffer bytes = ByteBuffer_Shared.buffer(0,this.fileHeaderSize);

	        for (final Station station : this.stations) {
	        	
		        RandomAccessFile file = new RandomAccessFile(station.filePath, Strings[37]);
		        file.read  (bytes.array(), 0, this.fileHeaderSize);
		        int traceTotal = bytes.getInt(16);
		        
		        //--> Store trace count
		        bytes.putInt (20, station.traceCount);
		        
				// The read moved the file pointer past the header, so it must return to 0 before
				// the header is written back.
				file.seek(0);
		        file.write(bytes.array(), 0, this.fileHeaderSize);
		        file.seek(0);
		        
		        //--> Test write
		        file.read   (bytes.array(), 0, this.fileHeaderSize);
		        traceTotal = bytes.getInt(20);
		        
		        file.close();
	        }
	        
	        //--> Create header file
	        RandomAccessFile file = new RandomAccessFile (this.headerPath, Strings[35]);
	        // The line header is always written as version 1001, so lines loaded afterwards get
	        // the source-depth entry in loadTrace.
	        this.version = 1001;
			file.writeInt(HeaderMagic);
			file.writeInt(this.version);
	        // Fields go out in the exact order the file constructor reads them: sample interval,
	        // samples per trace, station count, then eight doubles.
	        if (this.version == 1000 || this.version == 1001)
	        {
	        	file.writeFloat(this.sampleInterval);
	        	file.writeInt(this.traceSamples);
				
				file.writeInt(this.stations.size());
				file.writeDouble (this.angle);
				file.writeDouble (this.startOffset);
				file.writeDouble (this.stationSpacing);
				file.writeDouble (this.lineLength);
				file.writeDouble(this.startX);
				file.writeDouble(this.startY);
				file.writeDouble(this.endX);
				file.writeDouble(this.endY);
	        }
			file.close();
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Cleans the name with removeCrap and needs at least two characters left. It answers true only
	 * when no path of that name exists in exportDir; null, short names and errors all give false.
	 */
	public boolean isNameAvailable (String name) {
		try {
			if (name == null) return false;
			
			name = Tools_Strings.removeCrap (name,true);
			
			if (name.length() < 2) return false;
			
	    	String outputName = this.exportDir + "" + name;

	    	try                                                           {return !Tools_FileSystem.exists_path (outputName);}
	    	catch (final Exception ex2)                                       {throw ex2;}
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	/**
	 * For each station with buffered entries, packs them into one buffer and appends it at the end
	 * of the file, so earlier records stay where they are. Entries are cleared only after the
	 * write returns, so a failed write keeps them buffered; traceCount is not touched here.
	 */
	protected void flushStacks() {
		try {
			int magic = TraceMagic;
			for (final Station station : this.stations) {
				
				if (station.entries.size() > 0) {
					
					// e.g. 3 buffered entries of 2040 bytes need 6120 bytes.
					int totalBytes = this.traceRecordSize * station.entries.size();	
					
					ByteBuffer bytes = ByteBuffer_Shared.buffer(0,totalBytes);
					
					for (int pos = 0; pos < station.entries.size(); pos ++) {
						TraceRecord entry      = station.entries.get(pos);
						
						int               baseAddress = pos * this.traceRecordSize;
						
						// Record layout: the trace magic at 0, key2 at 4, key1 at 8, the float
						// scale at 12 and key3 at 16; bytes 20 to 39 are not written here.
						bytes.putInt   (baseAddress +  0,magic); 
						bytes.putInt   (baseAddress +  4,entry.key2);
						bytes.putInt   (baseAddress +  8,entry.key1);
						bytes.putFloat (baseAddress + 12,entry.scale); // trace scale
						bytes.putInt   (baseAddress + 16,entry.key3); 
						
						// Samples start after the full 40-byte header, two bytes each, so sample n
						// sits at baseAddress + 40 + 2n.
						int sampleAddress = baseAddress + this.headerSize;

						for (int n = 0; n < entry.samples.length; n ++) 
							bytes.putShort (sampleAddress + n * 2,entry.samples[n]);
					} 
					
			        RandomAccessFile file = new RandomAccessFile (station.filePath, Strings[35]);
			        // Seeking to the current length makes this write an append.
			        file.seek (file.length());
					file.write (bytes.array(), 0, totalBytes);
					file.close();
					
					station.entries.clear();
				}
			}
			
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
/***********************************************************************************************************************
 * Magic
 ***********************************************************************************************************************/
	
	private static final int HeaderMagic = 5777222;
	/**
	 * HeaderMagic opens the line header file and TraceMagic opens each trace record; the loaders
	 * reject a file or record that does not start with its value.
	 */
	private static final int TraceMagic  = 8254829;

/***********************************************************************************************************************
 * Constructor from scratch
 ***********************************************************************************************************************/
		
	public SeismicLine (final String basePath,
			            final double startX  ,
			            final double startY  ,
			            final double endX    ,
			            final double endY    ,
			            final double spacingX ,
			            final double offset) throws Exception {
		
		// Places stations every spacingX along the bearing from start toward end. Each station
		// gets a file holding only its 100-byte header, with a trace count of 0.
		try {
			//--> Store Path
	        this.basePath = basePath;
	        this.name     = Tools_FileSystem.getObjectName (this.basePath);

	        this.dataDir       = Tools_FileSystem.confirmSubDirectoryExists(this.basePath,Strings[6]);
	        this.headerPath    = this.basePath   + Strings[11];
	        this.processorDir  = Tools_FileSystem.confirmSubDirectoryExists(this.basePath,Strings[24]);
	        this.processor     = new SeismicTableModel (this.processorDir);
	        
	        // Samples per trace come from the shared RefractionContext at creation and stay fixed
	        // for this line.
	        this.traceSamples = RefractionContext.getInstance().getTraceSamples();
	        
	        //--> Build stations (this is our line)
	        double deltaX = endX        - startX;
	        double deltaY = endY        - startY;
	        double offset2 = Math.sqrt (deltaX*deltaX + deltaY*deltaY);
	        double alpha   = Math.atan2(deltaY,deltaX);
	        
	        // Adding 0.9 before truncating gives one station per full spacing. For example, 1000 /
	        // 100 gives 10.9, so 10 stations, while 1015 / 100 gives 11.05, so 11. The count
	        // therefore goes up only when the quotient reaches the next whole number less 0.9.
	        int numStations = (int)(0.9 + offset2 / spacingX);
	        
	        this.angle         = alpha;
	        this.startOffset   = offset;
	        this.stationSpacing = spacingX;
	        // The length spans the stations actually placed, e.g. 10 stations at 100 give 900, so
	        // the stored end point sits 900 along the bearing rather than at the given end.
	        this.lineLength    = spacingX * (numStations - 1);
	        this.startX = startX;
	        this.startY = startY;
	        this.endX   = startX + this.lineLength * Math.cos(alpha);
	        this.endY   = startY + this.lineLength * Math.sin(alpha);
	        
	        ByteBuffer bytes = ByteBuffer_Shared.buffer(0,this.fileHeaderSize);
	        
	        for (int n = 0; n < numStations; n ++) {
	            
	        	double stationOffset = n * spacingX;
	        	Station station = new Station();
	        	station.index = n;
	        	station.traceCount = 0;
	            
	            station.posX = startX + stationOffset * Math.cos(alpha);
	            station.posY = startY + stationOffset * Math.sin(alpha);
	            
	            station.filePath = basePath + "" + String.format(Strings[25],station.index);

	            //--> Open file streams
	            
	            bytes.putDouble(0,station.posX);
	            bytes.putDouble(8,station.posY);

				bytes.putInt   (16,station.index);
				bytes.putInt   (20,station.traceCount);
	            
				RandomAccessFile file = new RandomAccessFile(station.filePath, Strings[35]);
				file.write(bytes.array(), 0, this.fileHeaderSize);
	            file.close();
	            this.stations.add(station);
	        }
	        
	        // Set after the loop but before initialize; nothing in the loop depends on it.
	        this.traceRecordSize = this.headerSize + this.traceSamples * 2;
	        
			this.initialize();
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			// The exception is rethrown after being recorded, so a failed construction never
			// yields a usable object.
			throw ex;
		}
	}

/***********************************************************************************************************************
 * Constructor from file
 ***********************************************************************************************************************/
	
	protected void initialize() {
		try {
			// The export directory is created inside the stack directory. The stack section is
			// sized by the station count, so this method has to run after the stations exist, as
			// both constructors ensure by calling it last.
			this.stackDir   = Tools_FileSystem.confirmSubDirectoryExists(this.basePath,Strings[15]);
			this.exportDir  = Tools_FileSystem.confirmSubDirectoryExists(this.stackDir,Strings[1]);
		            
			String stackPath = this.stackDir + Strings[0];
			this.stackHeader = new StackHeader (stackPath);
			
			stackPath    = this.stackDir + Strings[17];
			this.stackSection  = new SeismicTraceStack (stackPath,this.getStationCount(),this);
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	public void noOp() {
		
	}
	
	public  SeismicLine (final String basePath) throws Exception  {
		
		try {
			//--> Store Path
	        this.basePath = basePath;
	        this.name     = Tools_FileSystem.getObjectName (this.basePath);

	        this.dataDir       = Tools_FileSystem.confirmSubDirectoryExists(this.basePath,Strings[6]);
	        this.headerPath    = this.basePath      + Strings[16];
	        this.processorDir  = Tools_FileSystem.confirmSubDirectoryExists(this.basePath , Strings[24]);
	        this.processor     = new SeismicTableModel (this.processorDir);
	        
	        //--> Open header
	        RandomAccessFile file = new RandomAccessFile(this.headerPath, Strings[35]);
	        
	        int fileMagic = file.readInt();
	        try {
		        // A wrong magic number closes the file and throws before anything else is read.
		        if (fileMagic != HeaderMagic)  {
		            file.close();
		            throw new Exception(Strings[18]);
		        }
	        } catch (final Exception ex) {
	        	throw ex;
	        }
	        
	        this.version = file.readInt();
	        
	        ByteBuffer_Shared.buffer(0,this.fileHeaderSize);
	        
	        // Only versions 1000 and 1001 are read; any other version closes the file and throws.
	        if (this.version == 1000 || this.version == 1001) {
	        	this.sampleInterval = file.readFloat();
	        	this.traceSamples   = file.readInt();
	        	// The record size is derived here, before any station is set up.
	        	this.traceRecordSize = this.headerSize + this.traceSamples * 2;
	        	
				int numStations      = file.readInt();
				this.angle           = file.readDouble();
				this.startOffset     = file.readDouble();
				this.stationSpacing  = file.readDouble();
				this.lineLength      = file.readDouble();
				this.startX       = file.readDouble();
				this.startY       = file.readDouble();
				this.endX         = file.readDouble();
				this.endY         = file.readDouble();
				
				// Positions are rebuilt by dividing start to end evenly, e.g. start 0, end 900 and
				// 10 stations give steps of 100. Because the scratch constructor put the end at
				// (count - 1) times the spacing, this reproduces its layout.
				double delta_x = (this.endX - this.startX) / (numStations - 1);
				double delta_y = (this.endY - this.startY) / (numStations - 1);
				
				for (int n = 0; n < numStations; n ++) {
					Station station = new Station();
					station.filePath = basePath + "" + String.format(Strings[4],n);
					
					station.posX = this.startX + n * delta_x;
					station.posY = this.startY + n * delta_y;
					
					//--> Read the stored index and trace count, so new traces count on from them
					RandomAccessFile stationFile = new RandomAccessFile(station.filePath, Strings[35]);
					stationFile.seek(16);
					station.index      = stationFile.readInt();
					station.traceCount = stationFile.readInt();
					stationFile.close();
					this.stations.add(station);
				}
	        
	        } else {
	            file.close();
	            throw new Exception(Strings[22]);
	        }
            
	        file.close();
            
			this.initialize();
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	private static RefractionContext[] sessions;
/***********************************************************************************************************************
 * Loading Trace
 ***********************************************************************************************************************/
	
	public void loadTrace (final int stationIndex,final Ensemble ensemble) throws Exception {
		// Delegates with encode false, so the raw record bytes are not copied into the traces.
		try {loadTrace(stationIndex,ensemble,false);}
		    
		catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Replaces the ensemble's traces with this station's records. The whole file is read into one
	 * shared buffer, its length checked, each record's magic checked, and the samples divided by
	 * the stored scale back into floats. With encode set, each raw record is also copied into the
	 * trace's rawBuffer. killTraces runs on the finished ensemble.
	 */
	public void loadTrace (final int stationIndex,final Ensemble ensemble,final boolean encode) throws Exception {
		
		try {

			// Clearing first means each call leaves only this station's traces in the ensemble.
			ensemble.clearTraces(false);

			int    traceEntropy;
	        Station station = this.stations.get(stationIndex);
	        
	        //--> Test file length
	        RandomAccessFile file = new RandomAccessFile(station.filePath, Strings[35]);
	        int expectedBytes = (int)(file.length());
	        // Expected length is 100 plus count times record size, e.g. 3 traces of 2040 bytes
	        // need 6220. With a negative count the file's own length is used, so the check passes.
	        if (station.traceCount >= 0) expectedBytes = this.fileHeaderSize + station.traceCount * this.traceRecordSize;
	        
	        long fileLength = file.length();
	        try {
	        	if (fileLength != expectedBytes) {
	        		file.close();
		            throw new Exception(Strings[8]);
	        	}
			} catch (final Exception ex) {
				
	        	throw ex;
			}
	        
	        ByteBuffer bytes = ByteBuffer_Shared.buffer(0,expectedBytes);
	        
			try {
				
				file.read   (bytes.array(), 0, expectedBytes);
		        file.close();
	            
	            //--> Init station if required
	            if (station.traceCount < 0) {
	            		station.index      = bytes.getInt(16);
	                	station.traceCount = bytes.getInt(20);
	            }
			} catch (final Exception ex) {
				
	        	throw ex;
			}
	        
	        //--> Obtain ensemble headers;
	        int index_traceno                 = ensemble.dictionary().addEntry(Strings[14],Strings[38],DataType.Int);
	        int index_stationno               = ensemble.dictionary().addEntry(Strings[14],Strings[3],DataType.Int);
	        

	        int index_depth = -9999;
	        
	        // The depth entry is added only for version 1001 or later; a line built from scratch
	        // keeps version -9999 until saved, so it gets no depth entry.
	        if (this.version >= 1001)
	        		index_depth = ensemble.dictionary().addEntry(Strings[14],Strings[30],DataType.Long);
	        
	        //--> Allocate sample
			try {
				// Allocated on first use and kept, so later calls reuse the same array.
				if (this.sampleBuffer == null)
	        		this.sampleBuffer = new float [this.traceSamples];
			} catch (final Exception ex) {
				
	        	throw ex;
			}

			try {
				if (this.sampleBuffer.length != this.traceSamples)
					this.sampleBuffer  = new float [this.traceSamples];
			} catch (final Exception ex) {
				
	        	throw ex;
			}

	        //--> Create trace
	        for (int n = 0; n < station.traceCount; n ++) {
				try {
		            // Record n starts after the file header, e.g. record 2 with 2040-byte records
		            // starts at 100 + 4080 = 4180.
		            int baseAddress = this.fileHeaderSize + n * this.traceRecordSize;
		            
		            //--> Quick magic test
		            int traceMagic = bytes.getInt(baseAddress + 0);
		            // Offset 8 holds key1 and offset 4 holds key2 as written by flushStacks; they
		            // land in the trace-number and station-number entries.
		            int traceNo    = bytes.getInt(baseAddress + 8);
		            traceEntropy = bytes.getInt(baseAddress + 4);
		            float scale = bytes.getFloat(baseAddress + 12);
		            
		            try {
			            if (traceMagic != TraceMagic) {
			            	throw new Exception(Strings[31]);
			            }
		            } catch (final Exception ex2) {
			        	throw ex2;
		            }
		            
		            //--> Build trace
		            EnsembleTrace trace = ensemble.addTrace();
		            try {trace.header().putInt(index_traceno   , traceNo);}
		            catch (final Exception ex2) {
		    	        throw ex2;
		            }
		            
		            trace.header().putInt(index_stationno , traceEntropy);
		            
		            if (index_depth >= 0) {
		            	// The depth is stored as an int at offset 16 and widened to long for the
		            	// header.
		            	int sourceDepth = bytes.getInt(baseAddress + 16);
		            	long sourceD2   = sourceDepth;
		            	trace.header().putLong(index_depth, sourceD2);
		            }
		            
					int samplesAddress = baseAddress + this.headerSize;

					for (int m = 0; m < this.traceSamples; m ++) {
						short v = bytes.getShort(samplesAddress + m * 2);
						// Reverses the scaling done in assignTraces, e.g. a stored 15000 with
						// scale 60000 gives 0.25.
						try {this.sampleBuffer[m] = v / scale;}
						catch (final Exception ex2) {
				        	throw ex2;
						}
					}
		            
		            //--> Trace float data
	        		trace.data().insertArray (this.sampleBuffer,this.sampleBuffer.length);
	        		trace.data().setSampleInterval(this.sampleInterval);
	        		
			        if (encode) {
			        	try {
				        	// rawBuffer is allocated when missing or when its capacity differs
				        	// from the record size; the full record, header included, is then
				        	// copied into it.
				        	if (trace.rawBuffer == null) trace.rawBuffer = ByteBuffer.allocate (this.traceRecordSize);
			        	} catch (final Exception ex2) {
				        	throw ex2;
			        	}
			        	
			        	try {
				        	if(trace.rawBuffer.capacity() != this.traceRecordSize) trace.rawBuffer =  ByteBuffer.allocate (this.traceRecordSize);
			        	} catch (final Exception ex2) {
				        	throw ex2;
			        	}
			        	
			      	  	byte [] dest = trace.rawBuffer.array();
			      	  	byte [] src  = bytes.array();
		                System.arraycopy(src,baseAddress,dest,0,this.traceRecordSize);
			        }
				} catch (final Exception ex) {
					
		        	throw ex;
				}
	        }
	           
			Tools_Ensemble.killTraces (ensemble);
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

/***********************************************************************************************************************
 * Building line grids
 ***********************************************************************************************************************/
	
	public GridPaintable buildAmplitudeGrid() {
	    
		try {
			// One column per station and one row per sample. A project with a count below 1
			// returns the grid unfilled, and an unset project raises an exception that is
			// recorded, with null returned.
			GridPaintable paintable = new GridPaintable (this.stations.size(),this.traceSamples);	        
	
		    if ( this.project.getCount() < 1) return paintable;
			
			for (int stationIndex = 0; stationIndex < this.stations.size(); stationIndex ++) {
				Station station = this.stations.get(stationIndex);
				
				for (int sampleIndex = 0; sampleIndex < this.traceSamples; sampleIndex ++) {
					
					// Row time is the interval times the row, e.g. 0.004 times 250 gives 1.0.
					double offset = this.sampleInterval * sampleIndex;
					double amplitude = this.project.valueAt(station.posX,station.posY,offset);
					
					try {paintable.setValue(stationIndex,sampleIndex,(float)amplitude);}
					catch (final Exception ex2) {
						throw ex2;
					}

				}
			}
			
			paintable.setYAxis(0.0,this.sampleInterval);
			return paintable;
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			return null;
		}
	}

/***********************************************************************************************************************
 * Export trace into line
 ***********************************************************************************************************************/
	
	public double distanceToNearest (final double x,final double y) {
		try {
			// Squared distances are compared and only one square root is taken, at the end. With
			// no stations the result is the square root of 1e50, namely 1e25; errors return 1e50.
			double shortest = 1.0e+50;
	
			for (final Station station : this.stations) {
				
				double distX = x - station.posX;
				double distY = y - station.posY;
				double distX2 = distX*distX + distY*distY;

				try {if (distX2 < shortest) shortest = distX2;}
				catch (final Exception ex2) {
					throw ex2;
				}
				
			}
			
			// The tiny addend keeps the square root's argument above zero when a station lies
			// exactly at the point.
			return Math.sqrt(shortest + 1.0e-40);
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			return 1.0e+50;
		}
	}
	
	public void assignTraces (final Ensemble ensemble) throws Exception  {
		
		try {
	       // Coordinates are computed first, so the coordinate entries looked up below exist in
	       // the dictionary.
	       EnsembleGeometryHeaders.computeCoordinates(ensemble);
	
	       //--> Get indices
	       int index_x   = ensemble.dictionary().getEntryIndex (Strings[14],Strings[32]);
	       int index_y   = ensemble.dictionary().getEntryIndex (Strings[14],Strings[10]);
	       int index_trc = ensemble.dictionary().getEntryIndex (Strings[14],Strings[13]);
	       int index_shx = ensemble.dictionary().getEntryIndex (Strings[14],Strings[28]);
	       int index_rcx =  ensemble.dictionary().getEntryIndex (Strings[14],Strings[26]);
	       int index_smp = ensemble.dictionary().getEntryIndex (Strings[14],Strings[33]);
	       
	       // Comparing squared distances against the squared radius avoids a square root per
	       // station.
	       double offsetSquared = this.startOffset * this.startOffset;
	       
	       double cosAngle = Math.cos(this.angle);
	       double sinAngle = Math.sin(this.angle);
	       
	       float [] data = new float [10];
	       
	       for (int n = 0; n < ensemble.traceCount(); n ++) {
		        EnsembleTrace trace = ensemble.trace(n);
		        
		        double      offX;
		        try {offX = trace.header().getDouble (index_rcx);}
		        catch (final Exception ex) {
			        	throw ex;
		        }
		        
		        try {
		        	// Traces without data or with offX outside the inclusive range are skipped
		        	// before any station work.
		        	if (!trace.hasData() || !(offX >= this.minOffset) || !(offX <= this.maxOffset)) continue;

		        	if (this.sampleInterval < 0.01f) 
		        		this.sampleInterval = trace.data().getSampleInterval();
		        } catch (final Exception ex) {
			        	throw ex;
		        }
		        
		        double refX = trace.header().getDouble(index_x);
		        double refY = trace.header().getDouble(index_y);
		        
		        if (this.projectX || this.projectY) {
			        double deltaX = refX - this.startX;
			        double deltaY = refY - this.startY;
			        	
			        // Distance along the line is the dot product with the unit direction, e.g.
			        // start (0,0), angle 0 and point (30,40) give 30, so the point moves to
			        // (30,0).
			        double alongLine = deltaX*cosAngle + deltaY*sinAngle;
			        
			        refX  = this.startX + alongLine * cosAngle;
			        refY  = this.startY + alongLine * sinAngle;
		        }
		        
		        for (final Station statPos : this.stations) {
		            
		            double deltaX = statPos.posX - refX;
		            double deltaY = statPos.posY - refY;
		            
		            double distance2 = deltaX*deltaX + deltaY*deltaY;
		            
		            // A strict test against every station, so one trace can be stored at several
		            // stations when their radii overlap.
		            if (distance2 < offsetSquared) {
		                
		            	int sampleCount = (int)trace.data().length();
		            	// The scratch array is reused and reallocated only when a trace's length
		            	// changes.
		            	if (sampleCount != data.length)
		            		data = new float [sampleCount];
		            	
		                trace.data().copyToArray(data);
		                
		                float maxValue = trace.data().absoluteMax();
		                // The floor keeps the scale finite for an all-zero trace.
		                maxValue = Math.max(maxValue,1.0e-20f);
		                
		                TraceRecord trcRc = new TraceRecord();
		                trcRc.samples = new short [this.traceSamples];

		                // The largest absolute sample maps to 30000, inside the short range, e.g.
		                // max 0.5 gives scale 60000 and a sample of 0.25 is stored as 15000.
		                trcRc.scale = 30000.0f / maxValue;
		                
		                
		                // Longer traces are cut to traceSamples and shorter ones are padded with
		                // zeros below.
		                int copySamples = Math.min(data.length,this.traceSamples);
		                for (int s = 0; s < copySamples; s ++) {
		                    try{trcRc.samples[s] =  (short)(trcRc.scale * data[s]);}
		                    catch (final Exception ex2) {
				        			throw ex2;
				        		}
		                } 
		                
		                try {
			                for (int s = copySamples; s < this.traceSamples; s ++)
			                	trcRc.samples[s] = 0;
		                } catch (final Exception ex) {
			        			throw ex;
			        	}
		                
		                trcRc.key1 = trace.header().getInt(index_trc);
		                trcRc.key2 = (int)trace.header().getInt(index_shx);
		                trcRc.key3 = (int)trace.header().getInt(index_smp);
		                
		                statPos.entries.add(trcRc);
		                // The count rises now, while the file only catches up when flushStacks
		                // runs.
		                statPos.traceCount ++;
		            }
		        } 
	       }
	        
	        //--> Only Flush IO if required
	        int foot_print = 0;
	       
	        for (final Station station : this.stations) {
		        foot_print += this.traceRecordSize * station.entries.size();
	        }
	        
	        try {
	        	// Buffers are flushed only past 20,000,000 bytes, about 9804 records of 2040
	        	// bytes; smaller amounts wait for save.
	        	if (foot_print > 20000000)
		        	this.flushStacks();
	        } catch (final Exception ex) {
				throw ex;
			} 
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			throw ex;
		} 
	}
	
    public static void setSessions(final RefractionContext[] sessions) {
		SeismicLine.sessions = sessions;
	}
    
    public static RefractionContext[] getSessions() {
		return sessions;
	}
	//--> Decoded strings
	private static final String[] Strings; 
	    
	static {
		// The string table has to be assigned before defaultPrefix is read from it, so the order
		// in this block matters.
		setSessions(new RefractionContext[2]);
		
		final String[] decoded = new String[40];
		java.util.Arrays.fill(decoded, "");
		// The second block is placed after the first, starting at the slot count that the first
		// call returned.
		int count = decodeBlock("", 14, 32, decoded, 0);
		decodeBlock("", 6, 6, decoded, count);
		
		Strings       = decoded;
		defaultPrefix = Strings[7];
	}
	
	//--> Each block holds length-prefixed chunks, masked per character
	private static int decodeBlock (final String packed, int chunkLength, final int key, final String[] target, int count) {
		// pos starts at -1 so the first increment lands on 0. The first chunk uses the given
		// length; each later chunk's length is the character right after the previous chunk, which
		// the next increment skips. Every character is XORed with key ^ keyMask(n), n being its
		// place within the chunk. The return value is the next free slot, and the loop ends once
		// pos reaches the end.
		int pos = -1;
		if (packed.isEmpty()) return count;
		while (true) {
			pos ++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n ++)
				chars[n] = (char)(chars[n] ^ (key ^ keyMask(n)));
			target[count ++] = new String(chars).intern();
			
			pos += chunkLength;
			if (pos >= packed.length()) return count;
			chunkLength = packed.charAt(pos);
		}
	}
	
	private static int keyMask (final int n) {
		// The mask repeats every seven positions, so position 7 gets the same mask as position 0.
		switch (n % 7) {
			case 0:  return 67;
			case 1:  return 109;
			case 2:  return 9;
			case 3:  return 35;
			case 4:  return 1;
			case 5:  return 121;
			default: return 24;
		}
	}
	
	/**
	 * The checks run in order and the first failure shows its message and returns false. A name
	 * needs at least three characters, must pass isAlphaNumeric, must not start with a digit and
	 * must not already exist as a path in the data directory.
	 */
	public boolean validateName (final String name) {
		try {
			if      (name == null)          {JOptionPane.showMessageDialog (null,Strings[29],"", JOptionPane.ERROR_MESSAGE); return false;}
			else if (name.length() < 3)     {JOptionPane.showMessageDialog (null,Strings[9],"", JOptionPane.ERROR_MESSAGE); return false;}
			else if (Tools_Strings.isAlphaNumeric (name, true,false) == false) {
			    JOptionPane.showMessageDialog (null, Strings[23],"", JOptionPane.ERROR_MESSAGE); return false;}
			else if ( Tools_Strings.startsWithNumber(name)) {
			    JOptionPane.showMessageDialog (null, Strings[34],"", JOptionPane.ERROR_MESSAGE); return false;}
			else {
			    //--> Test trace data name for existence
			    String ensembleName = this.resolveDataPath(name);
	
			    if (Tools_FileSystem.exists_path(ensembleName))   {JOptionPane.showMessageDialog (null, Strings[2],"", JOptionPane.ERROR_MESSAGE); return false;}	    	
			}
	
			return true;
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	public ArrayList<String> listExportFiles () {
		try {
			// Returns null, not an empty list, when the listing fails.
			return Tools_FileSystem.files(this.exportDir, false,false);
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	public void saveToExport (final String name,final Ensemble ensemble,final float x,final float y,final int i) throws Exception {
	    try {
	    	// Writes under exportDir; x, y and i pass unchanged to ensembleStore.write.
	    	String outputName = this.exportDir + "" + name;
	    	this.ensembleStore.write (outputName, ensemble,x,y,i);
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void saveToData (final String name,final Ensemble ensemble,final float x,final float y,final int i) throws Exception {
		try {
			String ensembleName = this.resolveDataPath(name);
			this.ensembleStore.write(ensembleName,ensemble,x,y,i);
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Returns null when the file does not exist. Otherwise each trace gets three header entries:
	 * its position n and the X and Y of station n.
	 */
	public Ensemble loadExport (final String name) throws Exception {
		try {
			String outputName = this.exportDir + "" + name;
			
			try {
				if (Tools_FileSystem.exists_file(outputName) == false)
				    return null;
			} catch (final Exception ex) {
				
				throw ex;
			}
	
			Ensemble ensemble  = this.ensembleStore.read(outputName);
			
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			// Trace n is matched to station n, so the ensemble must not hold more traces than the
			// line has stations, or stations.get throws and the exception is recorded and
			// rethrown.
			int v_n = dictionary.addEntry(
					Strings[12],
					Strings[39], DataType.Int);
			
			int v_x = ensemble.dictionary().addEntry(Strings[14],Strings[36],DataType.Double);
			int v_y = ensemble.dictionary().addEntry(Strings[14],Strings[20],DataType.Double);
			
			for (int n = 0; n < ensemble.traceCount(); n ++) {
		        EnsembleTrace trace = ensemble.trace(n);
			
				Column_Abstract header     = trace.header();
				
				double x = this.getStationX(n);
				double y = this.getStationY(n);
				
				header.putInt(v_n, n);
				header.putDouble(v_x, x);
				header.putDouble(v_y, y);
			}
		
			return ensemble;	
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Same steps as loadExport, but reading from the data directory and using different header
	 * entry names.
	 */
	public Ensemble loadData (final String name) throws Exception  {
		try {
			String ensembleName = this.resolveDataPath(name);
			
			try {
				if (Tools_FileSystem.exists_file(ensembleName) == false)
				    return null;
			} catch (final Exception ex) {
				
				throw ex;
			}

			Ensemble ensemble  = this.ensembleStore.read(ensembleName);
			
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int v_n = dictionary.addEntry(Strings[14],Strings[5], DataType.Int);
			
			int v_x = ensemble.dictionary().addEntry(Strings[14],Strings[19],DataType.Double);
			int v_y = ensemble.dictionary().addEntry(Strings[14],Strings[27],DataType.Double);
			
			for (int n = 0; n < ensemble.traceCount(); n ++) {
		        EnsembleTrace trace = ensemble.trace(n);
			
				Column_Abstract header     = trace.header();
				
				double x = this.getStationX(n);
				double y = this.getStationY(n);
				
				header.putInt(v_n, n);
				header.putDouble(v_x, x);
				header.putDouble(v_y, y);
			}
		
			return ensemble;	
		} catch (final Exception ex) {
			
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
