/*
 * Lazily creates one shared manager whose show call asks the application's component manager to
 * open the delay-time panel by its class name. Any failure goes to ExceptionMonitor instead of
 * reaching the caller.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

/**
 * The delay-time manager: the one place that opens the delay-time panel of the refraction project
 * (its layers, their curves and the delay-time runs), offered once delay-time layers exist.
 */
public class DelayTimeManager
{
    /** The panel the manager shows, named as the component manager creates it. */
    protected static final String PANEL_CLASS = "com.BrasaLin.Windows.Refraction.DelayTime.RefractionDelayPanel";

    protected static DelayTimeManager instance;

    /**
     * Outside the package and its subclasses, getInstance is the only way to obtain the manager.
     */
    protected DelayTimeManager()
    {
    }

    public static DelayTimeManager getInstance()
    {
        if (instance == null) instance = new DelayTimeManager();
        return instance;
    }

    /** Shows the delay-time panel, bringing the open one to the front. */
    public void show()
    {
        try
        {
            SharedApplicationData.singleton().getComponentManager().showComponent(PANEL_CLASS, null, null, true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
