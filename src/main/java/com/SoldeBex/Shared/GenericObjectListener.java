/*
 * Lets objects register as Listeners and receive each broadcast sender/data pair. Each listener is
 * held only through a WeakReference, so registering does not keep it alive. addListener skips null
 * and any listener equal to one already held. broadcast calls listeners from the newest back to
 * the oldest and drops references whose target has been collected. A static int array set by the
 * static initializer gates both loops, and BinaryFileChunkScanner reads it too.
 */
package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GenericObjectListener {

    public void broadcast(Object sender, Object data) {
        int[] monitors = getMonitorArray();
        try {
            // Walking backward lets remove(index) drop a cleared reference without shifting
            // entries not yet visited. With three entries and index 1 cleared, the removal moves
            // only index 2, which was already handled.
            for (int index = listeners.size() - 1; index >= 0; index--) {
                WeakReference<Listener> reference = listeners.get(index);

                Listener listener = reference.get();
                // If the shared array is null, the loop stops before any listener is called.
                if (monitors == null) {
                    break;
                }
                if (listener != null) {
                    listener.handleGenericObjectListener(sender, data);
                    if (monitors != null) {
                        continue;
                    }
                } else {
                    listeners.remove(index);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void addListener(Listener listener) {
        int[] monitors = getMonitorArray();
        try {
            if (listener == null) {
                return;
            }
            for (WeakReference<Listener> reference : listeners) {
                Listener existing = reference.get();

                boolean canceled;
                // Duplicates are judged by the new listener's equals, not by identity. A cleared
                // reference yields null, which matches nothing.
                canceled = listener.equals(existing);
                // A null shared array makes registration quietly do nothing.
                if (monitors == null) {
                    return;
                }
                if (canceled) {
                    return;
                }

                if (monitors == null) {
                    break;
                }
            }
            listeners.add(new WeakReference<Listener>(listener));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Drops every reference at once without notifying the listeners.
     */
    public void removeAllListeners() {
        listeners.clear();
    }

    public interface Listener {

        public void handleGenericObjectListener(Object sender, Object data);
    }
    protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

	/**
	 * @param monitorArray the monitorArray to set
	 */
	public static void setMonitorArray(int[] monitorArray) {
		GenericObjectListener.monitorArray = monitorArray;
	}

	/**
	 * @return the monitorArray
	 */
	public static int[] getMonitorArray() {
		return monitorArray;
	}
	/**
	 * The static initializer fills this with a two-slot array when the class loads, so
	 * getMonitorArray is non-null unless setMonitorArray(null) is called.
	 */
	private static int[]monitorArray;
	static{if(getMonitorArray()==null)setMonitorArray(new int[2]);}
}
