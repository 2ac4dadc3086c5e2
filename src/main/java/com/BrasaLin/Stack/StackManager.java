/*
 * Keeps stack layers by key in insertion order, creating one on first request, and passes load and
 * change notices to registered listeners. fire walks a copy of the listener list, so a listener
 * may add or remove listeners while it is being notified.
 */
package com.BrasaLin.Stack;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The stack layers of the stack window by key; listeners hear when a stack is loaded or changed.
 */
public class StackManager {

	public enum Event { Loaded, Changed }

	public interface Listener {
		void onStackEvent(String key, Event action);
	}

	protected LinkedHashMap<String, StackLayer> stacks = new LinkedHashMap<String, StackLayer>();
	protected ArrayList<Listener> listeners = new ArrayList<Listener>();

	/**
	 * The layer of a key, created empty the first time.
	 */
	public StackLayer getStack(String key) {
		StackLayer layer = stacks.get(key);
		if (layer == null) {
			layer = new StackLayer(key);
			stacks.put(key, layer);
		}
		return layer;
	}

	public void addListener(Listener listener) {
		// Registering the same listener twice has no effect, so it hears each event once.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public void stackLoaded(String key) {
		fire(key, Event.Loaded);
	}

	public void stackChanged(String key) {
		fire(key, Event.Changed);
	}

	protected void fire(String key, Event event) {
		for (Listener listener : new ArrayList<Listener>(listeners))
			listener.onStackEvent(key, event);
	}
}
