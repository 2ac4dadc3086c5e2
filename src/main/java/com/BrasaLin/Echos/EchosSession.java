/*
 * Holds the registered user name statically, turning null into an empty string, and derives the
 * session directory from the user.home system property with a trailing separator.
 */
package com.BrasaLin.Echos;

import java.io.File;

/**
 * The Echos session of the program: the user registered once the environment is loaded, and the directory
 * the user's survey files are looked for in.
 */
public class EchosSession {
	protected static String user = "";

	public static void register(String echosUser) {
		user = echosUser == null ? "" : echosUser;
	}

	public static String getUser() {
		return user;
	}

	/** The user's home directory, with a trailing separator. */
	public static String getSessionDirectory() {
		return System.getProperty("user.home") + File.separator;
	}
}
