/*
 * Keeps one shared registry of plugin archives: loadList scans a plugins directory (and, in debug
 * runs, nearby build-output directories) into pluginList, and loadCurrentPlugin turns the name
 * chosen by setCurrentPlugin into a jar path, loads it through PluginClassLoader and keeps the
 * resulting IPlugin and its config service. getPluginsDir runs loadList lazily, so
 * loadCurrentPlugin can be called without scanning first. A static debug level, set during class
 * initialisation, drives debugGuard, which the constructor and both scanning loops check. Every
 * failure is passed to ExceptionMonitor instead of being thrown.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;

public class PluginManager {
    
    /**
     * Created by the first singleton() call and returned by every later one.
     */
    protected static PluginManager instance;
    protected IPlugin plugin;
    protected String pluginName;
    /**
     * Name of the plugin actually loaded, so loadCurrentPlugin can skip reloading when the
     * requested pluginName matches it.
     */
    protected String loadedPluginName;
    /**
     * Holds bare names from the plugins directory and full jar paths added in debug mode; both
     * methods check contains before adding, so repeated scans add no duplicates.
     */
    protected ArrayList<String> pluginList;
    /**
     * Stays null until loadList finds an existing directory, which makes getPluginsDir retry the
     * scan on each call until then.
     */
    protected String pluginsDir;
    protected IRefractionStaticsProject project;
    protected IPluginConfigService configService;
    /**
     * Only stored and returned here; callers set it through setCheckConfig and read it through
     * checkConfig.
     */
    protected boolean configChecked;
    protected static final boolean overrideFlag = false;
    private static int debugLevel;
    /**
     * Message and path-suffix table with 17 slots, filled once during class initialisation and
     * read by index throughout the class.
     */
    private static final String[] strings;

    // Decodes the encoded string table used by this class.
    static {
        // Prefilling every slot means that no lookup ever returns null, even for slots the
        // decoding loop does not reach.
        String[] decoded = new String[17]; java.util.Arrays.fill(decoded, "");
        int index = 0;
        // Setting the level to 84 before any instance exists makes debugGuard return 0 by default,
        // so the scanning loops run unless setDebugLevel(0) is called later.
        setDebugLevel(84);
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0015';
        int position = -1;
        // When there is nothing to decode, the prefilled table is used as is and the loop is
        // skipped.
        if (encoded.isEmpty()) strings = decoded; else
        outer:
        while (true) {
            int key = 14;
            position++;
            // Each chunk is preceded by one character giving its length; chunkLength starts with
            // the first chunk's length, and later lengths are read at position after each chunk.
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                while (true) {
                    if (charCount <= pos) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[index++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[index++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                // After the first segment runs out, the loop switches to a second
                                // segment with key 7 and mode 0, and that segment's end completes
                                // the table.
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\'';
                                position = -1;
                                break;
                        }
                        key = 7;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    // The mask cycles with the character's position modulo 7; for example,
                    // position 9 gives 9 % 7 = 2 and so mask 22, which is then XORed with the
                    // segment key.
                    switch (pos % 7) {
                        case 0:
                            mask = 9;
                            break;
                        case 1:
                            mask = 9;
                            break;
                        case 2:
                            mask = 22;
                            break;
                        case 3:
                            mask = 102;
                            break;
                        case 4:
                            mask = 53;
                            break;
                        case 5:
                            mask = 65;
                            break;
                        default:
                            mask = 83;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                }
            }
        }
    }
    
    /**
     * Lazy creation with no locking, so the first caller's thread constructs the shared instance.
     */
    public static PluginManager singleton() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }
    
    protected PluginManager() {
        int guard = debugGuard();
        this.pluginList = new ArrayList();
        this.configService = null;
        this.configChecked = false;
        // A nonzero guard (debug level 0) counts one extra entry in ExceptionMonitor's counter at
        // construction.
        if (guard != 0) {
            int count = ExceptionMonitor.getCounter();
            count++;
            ExceptionMonitor.setCounter(count);
        }
    }
    
    public IPlugin currentPlugin() {
        return this.plugin;
    }
    
    /**
     * Only records the choice; nothing is loaded until loadCurrentPlugin is called.
     */
    public void setCurrentPlugin(String pluginName) {
        this.pluginName = pluginName;
    }
    
    public void loadCurrentPlugin() {
        try {
            // Null or empty names and a name already loaded (ignoring case) leave the current
            // plugin unchanged.
            if (this.pluginName == null) {
                return;
            }
            if (this.pluginName.length() < 1) {
                return;
            }
            if (this.pluginName.equalsIgnoreCase(this.loadedPluginName)) {
                return;
            }
            // getPluginsDir may trigger a full loadList scan here if the directory is not known
            // yet.
            String fullJarPath = PluginManager.singleton().getPluginsDir() + "" + this.pluginName + strings[1];
            System.out.println(strings[6] + fullJarPath);
            File dirFile = new File(this.pluginName);
            File par = dirFile.getParentFile();
            // Entries that addDebugXtGeoPlugin adds are already full jar paths, so a name with a
            // parent directory and the jar suffix is used directly instead of being joined to the
            // plugins directory.
            if ((par != null) && (dirFile.getAbsolutePath().endsWith(strings[1]))) {
                fullJarPath = this.pluginName;
                System.out.println(strings[15] + this.pluginName);
            }
            if (!Tools_FileSystem.exists_file(fullJarPath)) {
                System.out.println(strings[5] + fullJarPath);
                return;
            }
            File jarFile = new File(fullJarPath);
            if (jarFile == null) {
                System.out.println(strings[9] + fullJarPath);
                return;
            } 
            URL u = jarFile.toURI().toURL();
            // The file must be readable before the class loader opens it.
            if (!jarFile.canRead()) {
                System.out.println(strings[11] + fullJarPath);
                return;
            } 
            PluginClassLoader pcl = new PluginClassLoader(u);
            System.out.println(strings[7]);
            // If loading throws, loadedPluginName is not updated, so a later call retries the same
            // name.
            this.plugin = pcl.loadPlugin();
            System.out.println(strings[16]);
            this.loadedPluginName = new String(this.pluginName);
            System.out.println(strings[10] + this.loadedPluginName);
            // The config service is fetched immediately after loading, so plugin and configService
            // always refer to the same load.
            this.configService = this.plugin.getConfigService();
            System.out.println(strings[8]);
        } catch (Exception exe) {
            ExceptionMonitor.add(exe);
        }
    }
    
    public void loadList() {
        int guard = debugGuard();
        try {
            // The default directory is derived from where this class's code was loaded, going two
            // path levels up before appending the plugins folder suffix.
            CodeSource codeSource = PluginManager.class.getProtectionDomain().getCodeSource();
            URL curURL = codeSource.getLocation();
            URI curURI = curURL.toURI();
            String curPath = curURI.getPath();
            int ix2 = curPath.lastIndexOf("");
            String curPath_Prev = curPath.substring(0, ix2);
            ix2 = curPath_Prev.lastIndexOf("");
            curPath_Prev = curPath_Prev.substring(0, ix2);
            String dirTest = curPath_Prev + strings[4];
            // In debug runs, the directory four levels above the executable directory is checked
            // against several build-output layouts; the first one that exists replaces the
            // default.
            if (Environment.getIsDebug()) {
                String curPathXX = Environment.getExecuteableDirectory();
                File curDir_Java = new File(curPathXX);
                File par0_Java = curDir_Java.getParentFile();
                // If the executable directory is too shallow, getParentFile returns null, and the
                // resulting exception ends the scan through the catch block below.
                File par1 = par0_Java.getParentFile();
                File par2 = par1.getParentFile();
                File par3 = par2.getParentFile();
                String nbDistDir = par3.getAbsolutePath() + strings[12];
                File nbDistFile = new File(nbDistDir);
                
                String ndbDist2Dir = par1.getParentFile().getParentFile().getAbsolutePath() + strings[0];
                File ndbDist2File = new File(ndbDist2Dir);
                
                String mavenDistDir = par3.getAbsolutePath() + strings[3];
                File mavenDistFile = new File(mavenDistDir);
                
                String eclipseDistDir = par3.getAbsolutePath() + strings[14];
                File eclipseDistFile = new File(eclipseDistDir);
                
                File foundFile = null;
                if (nbDistFile.exists()) {
                    foundFile = nbDistFile;
                } else if (ndbDist2File.exists()) {
                    foundFile = ndbDist2File;
                } else if (mavenDistFile.exists()) {
                    foundFile = mavenDistFile;
                } else if (eclipseDistFile.exists()) {
                    foundFile = eclipseDistFile;
                }
                if (foundFile != null) {
                    dirTest = foundFile.getAbsolutePath();
                }
            } 
            if (Tools_FileSystem.exists_path(dirTest)) {
                ArrayList<String> fileNames = Tools_FileSystem.files(dirTest, false);
                // pluginsDir is set only when the directory exists, even if it holds no matching
                // files.
                this.pluginsDir = dirTest;
                for (String curFileName : fileNames) {
                    // With debug level 0 the method returns on the first file, adding nothing and
                    // skipping addDebugXtGeoPlugin.
                    if (guard != 0) {
                        return;
                    }
                    if (!curFileName.endsWith(strings[13])) {
                        continue;
                    }
                    String curName = new String(curFileName);
                    // Strips as many trailing characters as the jar suffix in strings[1] has,
                    // leaving the bare name that loadCurrentPlugin later joins back to that
                    // suffix.
                    int ix = curName.length() - strings[1].length();
                    curName = curName.substring(0, ix);
                    if (!this.pluginList.contains(curName)) {
                        this.pluginList.add(curName);
                    }
                    if (guard != 0) {
                        break;
                    }
                }
            }
            // Runs after the directory scan, so debug jars are added after the regular plugin
            // names.
            addDebugXtGeoPlugin(this.pluginList);
        } catch (Exception exe) {
            ExceptionMonitor.add(exe);
        }
    }
    
    /**
     * Adds full jar paths from a debug build directory to pluginList; the parameter is not used,
     * and entries go straight to the field.
     */
    void addDebugXtGeoPlugin(ArrayList fileNames) {
        int level = getDebugLevel();
        try {
            if (Environment.getIsDebug()) {
                String curPathXX = Environment.getExecuteableDirectory();
                File curDir_Java = new File(curPathXX);
                
                File par0_Java = curDir_Java.getParentFile();
                File par1 = par0_Java.getParentFile();
                File par2 = par1.getParentFile();
                File par3 = par2.getParentFile();
                
                String nbDistDir = par3.getAbsolutePath() + strings[2];
                File nbDistFile = new File(nbDistDir);
                if (nbDistFile.exists()) {
                    String dirTest = nbDistFile.getAbsolutePath();
                    if (Tools_FileSystem.exists_path(dirTest)) {
                        ArrayList<String> fileNamesJar = Tools_FileSystem.files(dirTest, false);
                        for (String curFileName : fileNamesJar) {
                            // Same guard as in loadList: debug level 0 stops the scan before any
                            // file is added.
                            if (level == 0) {
                                return;
                            }
                            if (!curFileName.endsWith(strings[1])) {
                                continue;
                            }
                            String curName = new String(curFileName);
                            int ix = curName.length() - strings[1].length();
                            curName = curName.substring(0, ix);
                            // Keeps the full path rather than the stripped name, so
                            // loadCurrentPlugin takes its direct-path branch for these entries.
                            String curName2 = dirTest + "" + curFileName;
                            if (!this.pluginList.contains(curName2)) {
                                this.pluginList.add(curName2);
                            }
                            if (level == 0) {
                                break;
                            } 
                        }
                    }
                }
            }
        } catch (Exception exe) {
            ExceptionMonitor.add(exe);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect later contains checks.
     */
    public ArrayList getPluginList() {
        return this.pluginList;
    }
    
    public String getPluginsDir() {
        try {
            // Scans lazily; if no plugins directory exists, this still returns null.
            if (this.pluginsDir == null) {
                loadList();
            }
            return this.pluginsDir;
        } catch (Exception exe) {
            ExceptionMonitor.add(exe);
            return null;
        }
    }
    
    public void setProject(IRefractionStaticsProject p) {
        this.project = p;
    }
    
    public IRefractionStaticsProject getProject() {
        return this.project;
    }
    
    public boolean checkConfig() {
        return this.configChecked;
    }
    
    public void setCheckConfig(boolean checkedConfig) {
        this.configChecked = checkedConfig;
    }
    
    /**
     * Always false, whatever the state of the manager.
     */
    public boolean overrideOK() {
        return false;
    }
    
    
    //***************************************************************************************
    //***************************************************************************************
    //-------------------------------- Debug Properties -----------------------------------------
    //***************************************************************************************
    
    public static void setDebugLevel(int newDebugLevel) {
        debugLevel = newDebugLevel;
    }
    
    public static int getDebugLevel() {
        return debugLevel;
    }

    // Returns 85 when the debug level is zero, otherwise 0.
    public static int debugGuard() {
        // Default level 84 gives 0, so loops run; after setDebugLevel(0) the result is 85, which
        // stops the scans and bumps the constructor's counter.
        if (getDebugLevel() == 0) {
            return 85;
        }
        return 0;
    }
    
}
