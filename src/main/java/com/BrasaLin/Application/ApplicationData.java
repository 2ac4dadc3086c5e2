/*
 * Installs this program's SharedApplicationData singleton, whose startAnotherApplication opens a
 * window class by name through reflection.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;

/**
 * The application's shared data: the SharedApplicationData singleton of this program, which
 * starts the other applications (window classes) that the menus name.
 */
public class ApplicationData extends SharedApplicationData {

    protected ApplicationData() {
        super(null);
    }

    /** Creates the application's data as the SharedApplicationData singleton, once. */
    public static SharedApplicationData install() {
        // Replaces the instance only when it is not already an ApplicationData, so repeated calls
        // return the same object.
        if (!(instance instanceof ApplicationData)) instance = new ApplicationData();
        return instance;
    }

    /**
     * Opens the window class named: constructed modeless where it takes a modality flag,
     * else with its no-argument constructor, and shown.
     */
    @Override
    public void startAnotherApplication(String applicationName, int applicationCount) {
        try {
            Class<?> windowClass = Class.forName(applicationName);
            Object window;
            try {
                // Tries a constructor taking a boolean, passing false; if there is none, the
                // no-argument constructor is used.
                window = windowClass.getConstructor(boolean.class).newInstance(false);
            } catch (NoSuchMethodException e) {
                window = windowClass.getConstructor().newInstance();
            }
            // Only a Window that is not yet visible is shown; other objects are just constructed.
            if (window instanceof Window && !((Window) window).isVisible()) ((Window) window).setVisible(true);
        } catch (Exception e) {
            // A missing class or a failing constructor is recorded and opens nothing.
            ExceptionMonitor.add(e);
        }
    }
}
