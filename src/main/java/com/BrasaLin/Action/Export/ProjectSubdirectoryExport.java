/*
 * Runs one directory-creation export per project subdirectory, writing each into its own folder
 * below exportPath. run2 lists the subdirectories under the statics project path, or, when
 * selectedNames is non-empty, replaces that list with the selected names. Each name whose path
 * exists under the base path has its lookupStrings[0] suffix stripped and gets a fresh
 * RefractionContext. That context goes to a DirectoryCreationTask that shares the caller's
 * progress monitor.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

public class ProjectSubdirectoryExport extends BaseAction
{
    /**
     * Constructor
     */
    public ProjectSubdirectoryExport()
    {
        complete = false;
        title = lookupStrings[2];
        stopRequested = false;
        chunkSize = 512;
    }

    /**
     * Exports each existing project subdirectory into its own folder below the export path
     * @param progress The progress monitor passed on to each export
     * @return false if an exception occurred
     */
    @Override
    public boolean run2(IProgressMonitor progress)
    {        
        try
        {
            String basePath = SharedApplicationData.staticsProjectPath();
            ArrayList<String> subdirectories = Tools_FileSystem.subdirectories(basePath, false);

            // A non-empty selection replaces the listing entirely; a null or empty selection falls
            // back to every subdirectory found.
            if (selectedNames != null && selectedNames.size() > 0)
            {
                subdirectories.clear();
                for (String subdirectory : selectedNames)
                {
                    // Names ending in lookupStrings[3] are kept as given, and lookupStrings[0] is
                    // appended to every other name before the existence check.
                    if (subdirectory.endsWith(lookupStrings[3]))
                        subdirectories.add(subdirectory);
                    else
                        subdirectories.add(subdirectory + lookupStrings[0]);
                }
            }

            for (String subdirectory : subdirectories)
            {
                System.out.println(lookupStrings[1] + subdirectory);

                // Names that do not resolve to an existing path are skipped without any error
                // being recorded.
                boolean exists = Tools_FileSystem.exists_path(basePath + "" + subdirectory);
                if (exists)
                {
                    // The suffix is removed before the name is used for the context and the export
                    // folder, so a name with the suffix and the same name without it map to one
                    // folder.
                    if (subdirectory.endsWith(lookupStrings[0]))
                        subdirectory = subdirectory.substring(0, subdirectory.length() - lookupStrings[0].length());

                    RefractionContext context = new RefractionContext(subdirectory, true);
                    DirectoryCreationTask newAction = new DirectoryCreationTask();
                    newAction.context = context;
                    newAction.selectedOnly = false;
                    // The folder path returned for exportPath plus the bare name becomes the
                    // nested task's target directory.
                    newAction.directoryPath = Tools_FileSystem.confirmSubDirectoryExists(exportPath, subdirectory);
                    // The nested task's boolean result is not checked, so one subdirectory's
                    // outcome neither stops the loop nor changes this method's return value.
                    newAction.run2(progress);
                }
            }
        }
        catch (Exception ee)
        {
            // An exception ends the whole run, leaving earlier subdirectories exported and later
            // ones untouched.
            ExceptionMonitor.add(ee);
            return false;
        }

        return true;
    }

    /**
     * List of selected project directories
     */
    public ArrayList<String> selectedNames;

    /**
     * The export path to write the project subdirectories in
     */
    public String exportPath;

    //region Lookup Strings
    private static final String lookupStrings[] = strings2();
    /**
     * Builds the table while the encoded text is non-empty. Each chunk of divisor chars is XORed
     * per character with divisor2 and stringKey2(i), interned and stored in order. The char right
     * after a chunk gives the next chunk's length, and a second block with its own starting length
     * and key is read before returning.
     */
    private static String[] strings2()
    {
        String[] resault = new String[4];
        java.util.Arrays.fill(resault, "");
        int pos = 0;
        String encodedString = "";
        int length = encodedString.length();
        int pos2 = -1;
        char divisor = 6;
        int divisor2 = 16;
        boolean lastBlock = false;

        while (!encodedString.isEmpty())
        {
            pos2++;
            String str = encodedString.substring(pos2, pos2 + divisor);
            char[] tempArray = str.toCharArray();
            for (int i = 0; i < tempArray.length; i++)
                tempArray[i] ^= divisor2 ^ stringKey2(i);

            resault[pos++] = (new String(tempArray)).intern();

            pos2 += divisor;
            if (pos2 < length)
            {
                divisor = encodedString.charAt(pos2);
                continue;
            }

            if (lastBlock)
                return resault;

            // Continue with the second encoded block
            lastBlock = true;
            encodedString = "";
            length = encodedString.length();
            divisor = 26;
            pos2 = -1;
            divisor2 = 4;
        }
        return resault;
    }

    /**
     * The per-position key repeats every seven characters, so index 7 yields the same value as
     * index 0.
     */
    private static int stringKey2(int index)
    {
        switch (index % 7)
        {
            case 0:
                return 41;
            case 1:
                return 108;
            case 2:
                return 66;
            case 3:
                return 36;
            case 4:
                return 39;
            case 5:
                return 26;
            default:
                return 60;
        }
    }

    //endregion
}
