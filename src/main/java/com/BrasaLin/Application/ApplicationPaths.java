/*
 * Gives the directory the running application is executed from, as the environment reports it.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;

/**
 * Paths of the installed application.
 */
public class ApplicationPaths {
    /** The directory the application runs from (that holds its classes or jar); its native libraries lie below it. */
    public static String getBasePath() {
        return Environment.getExecuteableDirectory();
    }
}
