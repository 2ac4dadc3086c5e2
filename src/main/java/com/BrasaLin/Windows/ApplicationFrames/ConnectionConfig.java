/*
 * Keeps one zero-length string array as static state and hands that same array instance to every
 * caller of getValues.
 */
package com.BrasaLin.Windows.ApplicationFrames;

/**
 * Configuration values that the window menu reads when it builds its close items.
 */
public class ConnectionConfig {
    private static final String[] values = new String[0];

    /** Returns the configuration values; never null, so the menu builds all the items of its layout. */
    public static String[] getValues() {
        return values;
    }
}
