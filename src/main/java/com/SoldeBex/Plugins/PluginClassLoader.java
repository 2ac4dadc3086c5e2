/*
 * Loads one plugin class from a single jar file and returns it as an IPlugin instance. The
 * constructor records the jar's URL and path, and loadPlugin then scans the jar's entry names to
 * choose one, turns it into a class name, loads that class through this loader and instantiates
 * it. Entry-name filters and console messages come from a string table that the static initializer
 * builds when the class loads. Every failure in loadPlugin is passed to ExceptionMonitor and turns
 * into a null result.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ReflectionNameMapper;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginClassLoader extends URLClassLoader{

	protected URL jarUrl;
	protected String jarPath;
	protected String className = "";
	
	/**
	 * The parent is the loader that loaded this class, so the plugin's IPlugin resolves to the
	 * same Class object as the caller's, which lets the instanceof check succeed.
	 */
	public PluginClassLoader(URL url) {
		super(new URL[] { url }, PluginClassLoader.class.getClassLoader() );				
		try {
			jarUrl = url;
			jarPath = url.getPath();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public IPlugin loadPlugin(){
		// The level is read once here, so later changes during this call have no effect on which
		// entry is chosen.
		int debugLevel = PluginManager.getDebugLevel();
		try {
			// The URL path keeps percent escapes, which JarFile cannot open until they are
			// decoded.
			jarPath = URLDecoder.decode(jarPath, stringTable[11]);  // decode escaped characters such as blanks
			System.out.println( stringTable[9] + jarPath );
			JarFile jarFile = new JarFile( jarPath );
			System.out.println( stringTable[0] );
			
			Enumeration e = jarFile.entries();
			String loadName = null;
			
			while ( e.hasMoreElements())
			{
				JarEntry je = (JarEntry) e.nextElement();
				String jarEntryName = je.getName();
				System.out.println( stringTable[4] + jarEntryName );
				// with a zero level the first entry is loaded unchanged
				if (debugLevel == 0){
					loadName = jarEntryName;
					break;
				}
				// Entries that pass the two filters and contain any one of four markers overwrite
				// className, so the last such entry in jar order wins.
				if( jarEntryName.contains( stringTable[6] ) )
					continue;
				if( !jarEntryName.endsWith( stringTable[8] ) )
					continue;
				// the last matching entry is kept
				if( jarEntryName.contains( stringTable[15] )
						|| jarEntryName.contains( stringTable[7] )
						|| jarEntryName.contains( stringTable[1] )
						|| jarEntryName.contains( stringTable[3] ) ){
					className = jarEntryName;
					System.out.println( stringTable[13] + className );
				}
			}
		
			// If no entry matched, className is still empty (or left from an earlier call), and
			// substring with a negative end throws, so the catch logs it and null is returned.
			if (loadName == null) {
				System.out.println( stringTable[5] + className );
				// Drops the last six characters, so a 15-character entry name keeps its first 9.
				className = className.substring( 0, className.length()-6 );
				System.out.println( stringTable[10] + className );
				className = className.replace("", "");
				loadName = className;
			}
		
			String p = ReflectionNameMapper.remapDescriptor(loadName);
							
			// Loading through this loader finds classes inside the jar, and passing true runs the
			// class's static initializers.
			Class c = Class.forName( p, true, this );		
		
			System.out.println( stringTable[2] + className );
		
			if( c != null ){					
			
				System.out.println( stringTable[16] + c.getCanonicalName() );											
			
				// A class without an accessible no-argument constructor throws here and ends in
				// the catch.
				Object result = c.newInstance();
						
				System.out.println( stringTable[14] + IPlugin.class.getName() );						
				
				if( result instanceof IPlugin ){		
				
					IPlugin pluginInstance = (IPlugin) result;								
											
					return pluginInstance;
				
				}
				else{
					System.out.println( stringTable[12] );
				}
			}
			else{
				return null;
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
		return null;
	}
	private static final String[] stringTable;
	
	static {
		// All 17 slots start non-null, so entries the loop does not fill are still safe to
		// concatenate.
		String[] stringArray = new String[17]; java.util.Arrays.fill(stringArray, "");
		int index = 0;
		String stringEntry = "";
		int lengthEntry = stringEntry.length();
		int start = -1;
		int chunk = 22;
		int key = 1;
		boolean lastPart = false;
		
		if (!stringEntry.isEmpty())
		do {
			start = start + 1;
			// The loop runs only for a non-empty packed string; each chunk's length is taken from
			// the character just before it, which the increment of start skips.
			String chunkStr = stringEntry.substring(start, start + chunk);
			char[] charArray = chunkStr.toCharArray();
			int charArrayLength = charArray.length;
			int currentPosition = 0;
			
			do {
				if (charArrayLength <= currentPosition) {
					break;
				}
				
				char originalChar = charArray[currentPosition];
				int keyMove;
				
				// Each character is XORed with one of seven values picked by its position modulo
				// 7, each combined with the current key.
				switch (currentPosition % 7) {
					case 0:
						keyMove = 89;
						break;
					case 1:
						keyMove = 21;
						break;
					case 2:
						keyMove = 91;
						break;
					case 3:
						keyMove = 62;
						break;
					case 4:
						keyMove = 49;
						break;
					case 5:
						keyMove = 77;
						break;
					default:
						keyMove = 4;
						break;
				}
				
				keyMove = keyMove ^ key;
				charArray[currentPosition] = (char) (originalChar ^ keyMove);
				currentPosition = currentPosition + 1;
			} while (true);
			
			String decodedString = new String(charArray);
			decodedString = decodedString.intern();
			
			stringArray[index++] = decodedString;
			start = start + chunk;
			if (start < lengthEntry) {
				chunk = stringEntry.charAt(start);
			} else if (!lastPart) {
				// the remaining entries are packed in a second string with another key
				stringEntry = "";
				lengthEntry = stringEntry.length();
				start = -1;
				chunk = 11;
				key = 47;
				lastPart = true;
			} else {
				break;
			}
		} while (true);
		
		stringTable = stringArray;
	}
}
