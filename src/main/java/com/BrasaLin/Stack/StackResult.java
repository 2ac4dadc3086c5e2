/*
 * Keeps velocity stacks by unique name in creation order and tells listeners each time one is
 * created. The constructor creates one stack, and nothing in this class removes stacks, so
 * getVelocityStack returns the first one created.
 */
package com.BrasaLin.Stack;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The named velocity stacks of a project. Listeners hear of the stacks added.
 */
public class StackResult {

	public enum StackEvent { VersionAdded }

	public interface StackListener {
		void onVersionEvent(String stack, StackEvent e);
	}

	protected LinkedHashMap<String, VelocityStack> stacks = new LinkedHashMap<String, VelocityStack>();
	protected ArrayList<StackListener> listeners = new ArrayList<StackListener>();

	public StackResult() {
		createStack("");
	}

	public ArrayList<String> getStackNames() {
		return new ArrayList<String>(stacks.keySet());
	}

	/**
	 * The stack of a name, or null.
	 */
	public VelocityStack getStack(String name) {
		return stacks.get(name);
	}

	/** The first stack. */
	public VelocityStack getVelocityStack() {
		return stacks.isEmpty() ? null : stacks.values().iterator().next();
	}

	/**
	 * Creates an empty stack; a name already taken gets a number appended.
	 *
	 * @return the name of the stack created
	 */
	public String createStack(String name) {
		String newName = name;
		// Suffixes start at 2: creating Final three times gives Final, Final2 and Final3.
		for (int n = 2; stacks.containsKey(newName); n++)
			newName = name + n;
		stacks.put(newName, new VelocityStack(newName));
		// Listeners are told after the stack is in the map, from a copy of the list, so they can
		// look the stack up or unregister during the call.
		for (StackListener listener : new ArrayList<StackListener>(listeners))
			listener.onVersionEvent(newName, StackEvent.VersionAdded);
		return newName;
	}

	public void addStackListener(StackListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeStackListener(StackListener listener) {
		listeners.remove(listener);
	}
}
