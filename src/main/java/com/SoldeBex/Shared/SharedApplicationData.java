package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/**
 * This class centralizes methods to store/provide data constants that are used throughout an
 * application that potentially require access to file system information.
 */
public class SharedApplicationData
{
	/**
	 * Class object that provides method overloads to capture deployment-specific application
	 * settings such as the location of data files.
	 */
	protected IAppDataOverride dataOverride = null;

	public String label;

	/** The name (model, table, item) last chosen in a selection dialog. */
	public String selectedModelName;

	/** Variables set by selection dialogs, by name. */
	public HashMap<String, String> selectionVariables = new HashMap<String, String>();

	/** The delay-time menu's toggle state. */
	public static boolean delayMenuToggle;

	public int index;

	/**
	 * Integer value that holds pixel height of a tool bar on an application display or
	 * instance.
	 */
	protected int toolBarHeightPx = 15;

	/**
	 * Returns the last-known height, in display pixels, of a tool bar.
	 * 
	 * @return Pixel height of a tool bar.
	 */
	public int toolBarHeight()
	{
		return toolBarHeightPx;
	}

	/**
	 * Method to establish the height, in display pixels, of a tool bar, which can vary
	 * between platforms and monitors.
	 * 
	 * @param heightPx Integer value that represents pixels to register as the height of a tool bar.
	 */
	public void setToolBarHeight( int heightPx )
	{
		// Enforce a minimum tool bar height of 15 pixels.
		toolBarHeightPx = Math.max( heightPx , 15 );
	}

	/**
	 * String value to identify the path to the home directory of the application.
	 */
	protected String homePath = "";

	/**
	 * String value to identify the default GUI directory to use.
	 */
	protected String guiDirectory = "";

	/**
	 * JFrame object to which this data class is associated.
	 */
	protected JFrame frame = null;

	/**
	 * Component manager object given to this data object.
	 */
	protected IComponentManager componentManager;

	public String version = null;

	/**
	 * String key/value pairs of application settings.
	 */
	public HashMap< String , String > settings = null;

	// Values that represent window layout modes.
	/**
	 * Value to indicate the default window layout.
	 */
	public static int defaultWindowLayout;

	/**
	 * Value to indicate an alternate window layout.
	 */
	public static int layoutOne;

	/**
	 * Value to indicate another alternate window layout.
	 */
	public static int layoutTwo;

	/**
	 * Integer value that identifies the current window layout requested by the user.
	 */
	protected int windowLayoutValue = defaultWindowLayout;

	/**
	 * Returns the window layout value read from the user preferences.
	 * 
	 * @return Integer value that represents the window layout to use.
	 */
	public int windowLayout()
	{
		return windowLayoutValue;
	}

	/**
	 * Boolean variable to indicate whether gravity is enabled.
	 */
	protected boolean gravityEnabled = true;

	/**
	 * Returns whether gravity is enabled.
	 * 
	 * @return Boolean gravity flag.
	 */
	public boolean gravityOkay()
	{
		return gravityEnabled;
	}

	/**
	 * Method that executes by default when the class loads.
	 */
	static
	{
		timeoutMillis = 1000;

		initialLevel = 1;

		initialized = false;
		verbose = false;
		strictMode = false;

		enabled = false;

		autoSave = true;

		readOnly = false;

		dirty = false;

		// The GUI-wide singleton is created on first request.
		instance = null;

		// Initialize the window layout values.
		defaultWindowLayout = 0;
		layoutOne = 1;
		layoutTwo = 2;
	}

	public static int timeoutMillis;

	public static int initialLevel;

	public static boolean initialized;

	public static boolean verbose;

	public static boolean strictMode;

	public static boolean enabled;

	public static boolean autoSave;

	public static boolean readOnly;

	public static boolean dirty;

	/**
	 * Method to store a key/value setting in the user preferences.
	 */
	public void saveUserPreference( String key , String value)
	{
		try
		{
			Preferences userNode = Preferences.userRoot();
			userNode.put(key, value);
			userNode.flush();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Generic data object to associate with an arbitrary object.
	 */
	public Object userData = null;

	/**
	 * Integer value read from the user preferences at startup.
	 */
	public int preferredPort = -2;

	/**
	 * String value to track the name of the current OS.
	 */
	protected String osName = "";

	/**
	 * List of saved SQL statements.
	 */
	protected ArrayList< String > sqlStatements = new ArrayList<>();
	
	/**
	 * List of archived SQL statements.
	 */
	protected ArrayList< String > sqlArchiveStatements = new ArrayList<>();
	
	/**
	 * Path to the file of SQL statements saved to the home data directory.
	 */
	protected String sqlPath;
	
	/**
	 * Path to the archive of SQL statements saved to the home data directory.
	 */
	protected String sqlArchivePath;
	
	/**
	 * String to store the name of a database driver to use.
	 */
	protected String driver = stringTable[26];
	
	/**
	 * Boolean flag to indicate that the application runs in Tricon mode.
	 */
	protected boolean tricon = false;

	/**
	 * Tree of application parameters read from the home directory.
	 */
	protected ParameterTree parameterTree = new ParameterTree();

	/**
	 * Path to the file of application parameters.
	 */
	protected String parameterFilePath = "";

	/**
	 * Tree of file parameters read from the home directory.
	 */
	protected ParameterTree fileParameterTree = new ParameterTree();

	/**
	 * Path to the file of file parameters.
	 */
	protected String fileParameterPath;
	
	/**
	 * Sets the length, in characters, of line identifiers displayed in text data
	 * monitors.
	 * 
	 * @param width Integer value that represents the number of characters to allocate
	 * to a line number.
	 */
	public void setLineNumberLength(int width)
	{
		lineNumberWidth = width;
	}

	/**
	 * Returns the length, in characters, of line identifiers displayed in text data
	 * monitors.
	 * 
	 * @return Integer value that represents the number of characters to allocate to a
	 * line number.
	 */
	public int lineNumberLength()
	{
		return lineNumberWidth;
	}
	
	/**
	 * Width to use for line numbers.
	 */
	protected int lineNumberWidth = 3;

	/**
	 * Method to return the name of an operating system.
	 * 
	 * @return String value that identifies an operating system.
	 */
	public String getOS()
	{
		return osName;
	}

	/**
	 * Method that tests the OS string to determine whether it identifies a Windows OS.
	 * 
	 * @return Boolean value indicating windows OS status.
	 */
	public boolean isWindows()
	{
		boolean answer = false;

		try
		{
			answer = osName.toLowerCase().startsWith( stringTable[23] );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return answer;
	}

	public boolean isTricon() {
		return tricon;
	}
	
	/**
	 * Returns the current database driver.
	 * 
	 * @return Name of an available database driver.
	 */
	public String databaseDriver()
	{
		return driver;
	}
	
	/**
	 * Method to accept the database driver to use.  An unrecognized driver is replaced with
	 * the default driver.
	 * 
	 * @param driverName String that represents a database driver value.
	 */
	public void setDatabaseDriver( String driverName )
	{
		try
		{
			// Filter invalid inputs.
			if ( driverName == null )
				return;
			
			// Capture the desired database driver.
			driver = driverName;
			
			// Assume that the driver is not recognized.
			boolean rightsVerified = false;
			
			// Test for a recognized driver.
			if ( driver.equalsIgnoreCase( stringTable[2] )
				|| driver.equalsIgnoreCase( stringTable[36] ) )
				rightsVerified = true;
			else
			if ( driver.equalsIgnoreCase( stringTable[2] ) )
				rightsVerified = true;
			
			// If the inbound driver is not recognized, revert to the default driver type.
			if ( ! rightsVerified )
				driver = stringTable[2];
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			driver = stringTable[2];
		}
	}
	
	/**
	 * Protected constructor to reserve all constructions through the singleton paradigm.
	 * 
	 * @param overrideData Object that overrides deployment-specific application settings,
	 * or null.
	 */
	protected SharedApplicationData(IAppDataOverride overrideData)
	{
		try
		{
			// Store the data override object.
			dataOverride = overrideData;
			
			// Store the name of the OS.
			osName = System.getProperty( stringTable[14] , stringTable[33] );
			
				// Get the root node of the user's preference settings, which
				// is used for writing/updating user preferences.
				Preferences preferences = Preferences.userRoot();
				
				// Retrieve internal settings.
				preferredPort = preferences.getInt( stringTable[1] , -2 );
				windowLayoutValue = preferences.getInt( stringTable[39] , defaultWindowLayout );
	
			// Attempt to automatically determine an app home path the user will accept or modify.
			// Get an array of user environment/system properties.
			Map< String , String > userEnvironment = System.getenv();
			String propertyPath = null;
			
			// Retrieve the stored home path from the Preferences settings.
			propertyPath = preferences.get(stringTable[17] , "");
			
			// If the path retrieved from the Preferences node is not usable, see if the
			// system properties provide one.
			if ( ! checkHomePath( propertyPath ) )
			{
				try
				{
					Properties props = System.getProperties();
					if ( props.containsKey( stringTable[15] ) )
					{
						propertyPath = props.getProperty( stringTable[34] );
						propertyPath = Tools_FileSystem
								.confirmSubDirectoryExists(propertyPath
										, stringTable[10]);
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
					propertyPath = "";
				}
			}
			
			// If no usable path was determined, try an environment variable.
			if ( ! checkHomePath( propertyPath )
				&& userEnvironment.containsKey( stringTable[40] ) )
				propertyPath = userEnvironment.get( stringTable[18] );
			
			// Keep asking user for path until a good directory is chosen.
			while ( ! checkHomePath( propertyPath ) )
			{
				propertyPath = Tools_Chooser.getDirectory( stringTable[43] );
			}
			
			// Assign the class's home directory member.
			setHomePath( propertyPath );
			
			// Preload a class by name.
			try
			{
				Class.forName( stringTable[19] );
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * This method tests whether the passed path is available as a read/write directory
	 * for the application's data.
	 * 
	 * @return Boolean value indicating that a path is considered acceptable as an
	 * installation root.
	 */
	protected boolean checkHomePath( String path )
	{
		boolean pathAccepted = false;
		
		try
		{
			if ( path == null )
				return pathAccepted;
			
			// If the directory path doesn't exist or is not a directory, report a
			// failed path analysis.
			if ( ! Tools_FileSystem.exists_path( path ) )
				return pathAccepted;
			
			// For now, accept the provided path (next tests may disprove the choice).
			pathAccepted = true;
			
			// If the directory permissions don't allow reading/writing, report a failed
			// path analysis.
			File testDirectory = new File( path );
			if ( ! testDirectory.canWrite() )
				pathAccepted = false;
			else if ( ! testDirectory.canRead() )
				pathAccepted = false;
			
			// At this point, if path is to be accepted as suitable and valid, confirm that
			// the required sub-directory exists.
			if ( pathAccepted )
			{
				Tools_FileSystem
						.confirmSubDirectoryExists(path
								, stringTable[24]);
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			pathAccepted = false;
		}
		
		return pathAccepted;
	}
	
	/**
	 * Static method to indicate whether developer/test code is available, based on the
	 * presence of a file in the home directory.
	 * 
	 * @return Boolean allowing (visible) presentation of developer/test code.
	 */
	public static boolean allowTestCode()
	{
		boolean answer = false;
		
		try
		{
			SharedApplicationData test = SharedApplicationData.singleton();
			String testFilePath = test.homeDirectory();
			testFilePath = testFilePath + stringTable[35];
			answer = Tools_FileSystem.exists_file(testFilePath);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return answer;
	}

	/**
	 * Method to return the user name saved in the user preferences.
	 * 
	 * @return User name saved for the user.
	 */
	public String getEchosUser()
	{
		String envUserName = "";
		try
		{
			// Retrieve the user's preference settings.
			Preferences preferences = Preferences.userRoot();
			
			// Return whatever is saved as the user name.
			envUserName = preferences.get(stringTable[41] , "");
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		
		return envUserName;
	}

	/**
	 * Method to save the user name in the user preferences.
	 * 
	 * @param userName User name to save.
	 */
	public void setEchosUser( String userName )
	{
		try
		{
			// Retrieve the user's preference settings.
			Preferences preferences = Preferences.userRoot();
			
			// Store the user name.
			preferences.put(stringTable[8], userName);
			
			// Flush the preferences persisted changes to the storage medium.
			preferences.flush();
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Method to store the route to the "home" directory, which is the root location for 
	 * application settings and user data.
	 * 
	 * @param path String route to the "home" directory, which is the root location for application
	 * settings and user data.
	 */
	public void setHomePath( String path )
	{
		try
		{
			// Ignore invalid path designations.
			if ( ! checkHomePath( path ) )
				return;
			
			// If path is suitable, assign it as the home path for this application.
			homePath = path;
			
			// Store the home path in the user preferences.
			Preferences preferences = Preferences.userRoot();
			preferences.put(stringTable[4], homePath);
			
			// Flush the preferences persisted changes to the storage medium.
			preferences.flush();
			
			// Get the path to the default GUI directory for this application.
			guiDirectory = homeSubDirectory(stringTable[37]);
			
			// Complete the path to the application parameter file and read in the tree of
			// parameters.
				// Establish the path to the file.
				parameterFilePath = homePath + stringTable[27];
				
				// If the file exists, read it in.  Otherwise, save a new file.
				if ( Tools_FileSystem.exists_file( parameterFilePath ) )
					parameterTree.read( parameterFilePath );
				else
					parameterTree.save( parameterFilePath );
				
			// The presence of this directory enables the Tricon mode.
				String triconDirectoryPath = homePath + stringTable[31];
				tricon = Tools_FileSystem.exists_path( triconDirectoryPath );
			
			// Complete the path to the file parameters file and read in the tree of
			// parameters, if it already exists.
				// Establish the path to the parameters file.
				fileParameterPath = homePath + stringTable[21];
				
				// If the file exists, read it in.
				if ( Tools_FileSystem.exists_file( fileParameterPath ) )
					fileParameterTree.read( fileParameterPath );
			
			// Complete the path to the file of saved database SQL statements and read them into
			//  memory.
				// Establish the path to the file.
				sqlPath = homePath + stringTable[3];
				sqlArchivePath = homePath + stringTable[42];
				
				// If this file exists, read in the contents.
				if ( Tools_FileSystem.exists_file( sqlPath ) )
				{
					// Open the source text data file.
					BufferedReader reader = new BufferedReader( new FileReader( sqlPath ) );
					
					// Read each line of the file into the memory variable.
					String line = reader.readLine();
					
					while ( line != null )
					{
						// Add the line to the memory store.
						sqlStatements.add( line );
						
						// Read the next line from the file.
						line = reader.readLine();
					}
					
					reader.close();
				}
				
				// If the file of archived SQL statements exists, read in the contents.
				if ( Tools_FileSystem.exists_file( sqlArchivePath ) )
				{
					// Open the source text data file.
					BufferedReader reader =
							new BufferedReader( new FileReader( sqlArchivePath ) );
					
					// Read each line of the file into the memory variable.
					String line = reader.readLine();
					
					while ( line != null )
					{
						// Add the line to the memory store.
						sqlArchiveStatements.add( line );
						
						// Read the next line from the file.
						line = reader.readLine();
					}
					
					reader.close();
				}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the application parameter tree.
	 * 
	 * @return the parameter parameterTree
	 */
	public ParameterTree getParameterTree()
	{
		return parameterTree;
	}
	
	/**
	 * Method to force the saving of the parameterTree contents to the application data store.
	 */
	public void saveParameterTree()
	{
		try
		{
			parameterTree.save( parameterFilePath );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to return the route to the "default" GUI directory associated with the home
	 * directory.
	 * 
	 * @return String route to the "default" GUI directory associated with the home directory.
	 */
	public String defaultGuiDirectory()
	{
		return guiDirectory;
	}

	/**
	 * Set the window component manager, the object that manages relationships among GUI windows.
	 * 
	 * @param manager Object that identifies and manages GUI relationships among GUI windows.
	 */
	public void setComponentManager( IComponentManager manager )
	{
		componentManager = manager;
	}
	
	/**
	 * Return the window component manager object, the object that manages relationships among GUI
	 * windows.
	 * 
	 * @return Object that identifies and manages GUI relationships among GUI windows.
	 */
	public IComponentManager getComponentManager()
	{
		return componentManager;
	}
	
	/**
	 * Get the associated frame object.
	 * 
	 * @return Frame instance associated with these parameters.
	 */
	public JFrame appFrame()
	{
		return frame;
	}
	
	/**
	 * Set the associated frame object.
	 * 
	 * @param appFrame Frame instance associated with these parameters.
	 */
	public void setAppFrame(JFrame appFrame)
	{
		frame = appFrame;
	}
	
	/**
	 * Method to launch a batch instance of this application as a free-floating background process.
	 * 
	 * @param heapSize Size of heap memory, in megabytes, to pass to the batch instance of the app.
	 */
	public void launchBatch(int heapSize)
	{
		try
		{
			// Enforce a confined minimum and maximum heap size, and build the command line
			//  for the batch instance of the app.
			heapSize = Math.max(heapSize,64);
			heapSize = Math.min(heapSize,4096);
			String text = String.format(stringTable[29], heapSize, heapSize);
			System.out.println(stringTable[38] + text);
			
			Runtime.getRuntime().exec(text);
		}
		catch (Exception e)
		{
			// Report unforeseen problems.
			e.printStackTrace();
		}
	}

	/**
	 * Method to launch an application that has the passed name.  This method should be implemented
	 * by descendant classes because each app will need to implement differently.  The
	 * count input argument can be used to track the number of applications launched.
	 * 
	 * @param applicationName Descriptive name of the application to launch.
	 * @param applicationCount Integer count of the number of applications launched.
	 */
	public void startAnotherApplication(String applicationName, int applicationCount) {}

	/**
	 * Public method to return the value of the given environment variable.
	 * 
	 * @param key Name of the environment variable to return the value of.
	 * @return Value of environment variable.
	 */
	public String getEnvironmentVariable( String key )
	{
		String value = null;
		
		try
		{
			// Get an array of user environment/system properties.
			Map<String,String> userEnvironment = System.getenv();
			
			// Search the environment variables for the key, ignoring case.
			Iterator< String > searchIter = userEnvironment.keySet().iterator();
			String searchVal = "";
			while ( searchIter.hasNext() )
			{
				searchVal = searchIter.next();
				if ( searchVal.equalsIgnoreCase( key ) )
				{
					value = userEnvironment.get(searchVal);
					break;
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return value;
	}

	/**
	 * Public method to determine the route to a data sub-directory (relative to the application's
	 * home directory) as determined by this Shared Data Object's home directory path.
	 * 
	 * @param subDirectory String name of a sub-directory to confirm as a valid path for writing
	 * data files.
	 * @return String path to a valid sub-directory.
	 */
	public String homeSubDirectory( String subDirectory )
	{
		String validDirectoryPath = null;
		
		try
		{
			// Confirm a good full path for the settings data directory, and if not found, create it.
			validDirectoryPath = Tools_FileSystem
					.confirmSubDirectoryExists(homePath, subDirectory);
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		
		return validDirectoryPath;
	}
	
	/**
	 * Method to access the App Home directory and return a qualified path to the coordinate
	 * interpolation projects folder.
	 * 
	 * @return Qualified path to a projects folder in the app's data home directory.
	 */
	public static String coordinateInterpolationProjectsPath()
	{
		String path = SharedApplicationData.singleton()
				.homeSubDirectory(stringTable[20]);
		
		return path;
	}
	
	/**
	 * Function to access the App Home directory and return a qualified path to the AVO
	 * projects folder.
	 * 
	 * @return Qualified path to a projects folder in the app's data home directory.
	 */
	public static String avoProjectPath()
	{
		String path = SharedApplicationData.singleton()
				.homeSubDirectory(stringTable[44]);
		
		return path;
	}
	
	/**
	 * Function to access the App Home directory and return a qualified path to the statics
	 * projects folder, unless the data override object supplies the projects path.
	 * 
	 * @return Qualified path to a projects folder.
	 */
	public static String staticsProjectPath()
	{
		// Variable to store the value that gets returned at the end of this method.
		String projectPath;
		
		// Conditional call to the projects path function.
		if ( SharedApplicationData.singleton().dataOverride == null )
			projectPath = SharedApplicationData.singleton()
					.homeSubDirectory(stringTable[0]);
		else
			projectPath = SharedApplicationData.singleton()
					.appDataOverride().overrideProjectsPath();
		
		return projectPath;
	}
	
	/**
	 * Function to access the App Home directory and return a qualified path to the volume
	 * projects folder.
	 * 
	 * @return Qualified path to a projects folder in the app's data home directory.
	 */
	public static String volumeProjectPath()
	{
		return SharedApplicationData.singleton()
				.homeSubDirectory(stringTable[9]);
	}
	
	/**
	 * Method to access the App Home directory and return a qualified path to the velocity
	 * projects folder.
	 * 
	 * @return Qualified path to a projects folder in the app's data home directory.
	 */
	public static String velocityProjectPath()
	{
		return SharedApplicationData.singleton()
				.homeSubDirectory(stringTable[6]);
	}
	
	/**
	 * Method to access the App Home directory and return a qualified path to the geometry
	 * projects folder.
	 * 
	 * @return Qualified path to a projects folder in the app's data home directory.
	 */
	public static String geometryProjectPath()
	{
		return SharedApplicationData.singleton()
				.homeSubDirectory(stringTable[30]);
	}
	
	/**
	 * Function to access the App Home directory and return a qualified path to the residual
	 * statics projects folder, unless the data override object supplies the projects path.
	 * 
	 * @return Qualified path to a projects folder.
	 */
	public static String residualProjectPath()
	{
		String projectPath;
		
		if ( SharedApplicationData.singleton().dataOverride == null )
			projectPath = SharedApplicationData.singleton()
					.homeSubDirectory(stringTable[22]);
		else
			projectPath = SharedApplicationData.singleton()
					.appDataOverride().overrideProjectsPath();
		
		return projectPath;
	}
	
	/**
	 * Method to access the App Home directory and return a qualified path to the residual
	 * statics data directory.
	 * 
	 * @return Qualified path to a data root directory in the app's data home directory.
	 */
	public static String residualDataPath()
	{
		return SharedApplicationData.singleton()
				.homeSubDirectory(stringTable[11]);
	}
	
	/**
	 * Method to access the App Home directory and return a qualified path to a temporary scratch
	 * directory.
	 * 
	 * @return Qualified path to a scratch files directory in the app's data home directory.
	 */
	public static String residualScratch()
	{
		return SharedApplicationData.singleton()
				.homeSubDirectory(stringTable[16]);
	}
	
	/**
	 * Return a qualified path to the application home directory represented by this data object.
	 * 
	 * @return Qualified path to the application home directory represented by this data object.
	 */
	public String homeDirectory()
	{
		return homePath;
	}
	
	/**
	 * Method to route to a single copy of the SharedApplicationData object across multiple
	 * classes and interfaces.  The singleton is created on the first call.
	 * 
	 * @param override Object that overrides deployment-specific application settings; it is
	 * only registered if no override object has been set yet.
	 * @return A singleton instance of a SharedApplicationData.
	 */
	public static SharedApplicationData singleton( IAppDataOverride override )
	{
		try
		{
			// If the singleton hasn't been created, do so with the passed app settings
			//  override object.
			if ( instance == null )
				instance = new SharedApplicationData( override );
			else
			if ( override != null
					&& instance.appDataOverride() == null )
				instance.dataOverride = override;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return null;
		}

		return instance;
	}
	
	/**
	 * Method to route to a single copy of the SharedApplicationData object across multiple
	 * classes and interfaces.
	 * 
	 * @return A singleton instance of a SharedApplicationData, created if needed.
	 */
	public static SharedApplicationData singleton()
	{
		try
		{
			return singleton(null);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Singleton instance of this class.
	 */
	protected static SharedApplicationData instance;

	/**
	 * Method to return the override object that is used to return application settings
	 * that vary based on the deployment environment.
	 * 
	 * @return Object that returns application settings that vary based on the deployment
	 * environment.
	 */
	public IAppDataOverride appDataOverride()
	{
		return dataOverride;
	}

	/**
	 * Table of the class's encoded string constants, decoded when the class loads.
	 */
	private static final String[] stringTable;

	static
	{
		String[] decoded = new String[46];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\u0012';
		int position = -1;

		if ( encoded.isEmpty() ) { java.util.Arrays.fill( decoded , "" ); stringTable = decoded; } else
		decoding:
		while ( true )
		{
			int key = 21;
			position++;
			String segment = encoded.substring( position , position + segmentLength );
			int pass = -1;

			while ( true )
			{
				int currentPass = pass;
				char[] chars = segment.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;

				while ( true )
				{
					if ( charCount <= charIndex )
					{
						String value = new String( chars ).intern();

						switch ( currentPass )
						{
							case 0:
								decoded[count++] = value;
								if ( ( position += segmentLength ) < encodedLength )
								{
									segmentLength = encoded.charAt( position );
									break;
								}
								stringTable = decoded;
								break decoding;
							default:
								decoded[count++] = value;
								if ( ( position += segmentLength ) < encodedLength )
								{
									segmentLength = encoded.charAt( position );
									continue decoding;
								}
								// Continue with the second encoded string.
								encoded = "";
								encodedLength = "".length();
								segmentLength = '\u000b';
								position = -1;
								break;
						}

						key = 5;
						position++;
						segment = encoded.substring( position , position + segmentLength );
						pass = 0;
						break;
					}

					int mask;
					switch ( charIndex % 7 )
					{
						case 0  : mask = 74; break;
						case 1  : mask = 74; break;
						case 2  : mask = 36; break;
						case 3  : mask = 88; break;
						case 4  : mask = 96; break;
						case 5  : mask = 33; break;
						default : mask = 24; break;
					}
					chars[charIndex] = (char) ( chars[charIndex] ^ ( key ^ mask ) );
					charIndex++;
				}
			}
		}
	}

	/**
	 * Method to add an SQL statement to the list indicated by the input string type and
	 * write that list to its file.
	 * 
	 * @param stringType Type of SQL statement list to add to.
	 * @param sqlStatement SQL statement to add.
	 */
	public void appendSQL(String stringType, String sqlStatement)
	{
		try
		{
			// Convert the SQL statement to all block caps
			sqlStatement = sqlStatement.toUpperCase();
			
			// Select the list and file based on the input string type.
			ArrayList<String> sqlList = null;
			String filePath = null;
			if ( stringType.equalsIgnoreCase( stringTable[28] ) )
			{
				filePath = sqlPath;
				sqlList = sqlStatements;
			}
			if ( stringType.equalsIgnoreCase( stringTable[32] ) )
			{
				// Apply the text replacements to the archived statement.
				sqlStatement = sqlStatement.replaceAll(stringTable[5], stringTable[7]);
				sqlStatement = sqlStatement.replaceAll(stringTable[45], stringTable[25]);
				
				filePath = sqlArchivePath;
				sqlList = sqlArchiveStatements;
			}
			
			// If no list is found for the input string type, exit the call.  An exception is not
			//  triggered.
			if ( sqlList == null )
				return;
			
			sqlList.add(sqlStatement);
			
			// Open the destination text data file.
			BufferedWriter writer = new BufferedWriter( new FileWriter( filePath ) );
			
			// Write each statement of the list to the file.
			for ( String data : sqlList )
			{
				writer.write(data);
				writer.newLine();
			}
			writer.close();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to return the list of stored SQL Statements from a source indicated by the
	 * input string.
	 * 
	 * @param stringType Type of SQL Statement List to return
	 * @return The list of stored SQL Statements.
	 */
	public ArrayList<String> getListSQL(String stringType)
	{
		try
		{
			if ( stringType.equalsIgnoreCase( stringTable[12] ) )
				return sqlStatements;
			else
			if ( stringType.equalsIgnoreCase( stringTable[13] ) )
				return sqlArchiveStatements;
			
			return null;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}
}
