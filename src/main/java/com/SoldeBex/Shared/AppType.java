/*
 * Fixes the application kind in code: current is always Refraction, so isRefraction() always
 * returns true and isVelocity() always returns false.
 */
package com.SoldeBex.Shared;

/**
 * The kind of application the program runs as. This program is the refraction statics application;
 * parts shared with the velocity application ask which one they run in.
 */
public enum AppType
{
	Refraction,
	Velocity;

	protected static final AppType current = Refraction;

	public static boolean isRefraction()  {  return current == Refraction;  }

	public static boolean isVelocity()  {  return current == Velocity;  }
}
