/*
 * Keeps listeners through weak references, so registering a listener does not keep it alive. send
 * passes the given source to each listener that is still reachable.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ParameterWidgetListenerList 
{
    protected ArrayList<WeakReference<IParameterWidgetListener>> listeners = 
        new ArrayList<WeakReference<IParameterWidgetListener>>();

    public ParameterWidgetListenerList() {
    }

    public void add(IParameterWidgetListener psl) {
        try
        {
            // Null is ignored, but adding the same listener twice is allowed and makes it receive
            // each notification twice.
            if (psl != null) {
                listeners.add(new WeakReference<IParameterWidgetListener>(psl));
            }
        } catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void send(Object source) {
        try
        {
            // Cleared references are skipped but stay in the list until clear is called.
            for (WeakReference<IParameterWidgetListener> listenerref : listeners) 
            {
                IParameterWidgetListener listener = listenerref.get();
                if (listener != null) {
                    listener.handleParameterWidgetChanged(source);
                }
            }
        } catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void clear() {
        listeners.clear();
    }
}
