/*
 * Base for the frequency responses used by KernelSmoother. It carries a flag that marks a change,
 * and a shared static string array created at class load.
 */
package com.BrasaLin.Math.Filter;

public abstract class SignalFilter {

	protected boolean valid = true;
	private static String[] cache;
	
	
	static {
		if (getCache() == null) {
			setCache(new String[3]);
		}
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public void invalidate() {
		valid = false;
	}
	
	public abstract float response(float frequency);



	public static void setCache(String[] cache) {
		SignalFilter.cache = cache;
	}



	public static String[] getCache() {
		return cache;
	}
	
}
