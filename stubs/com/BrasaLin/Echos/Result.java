/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

/** The outcome of a call into the host library: code 0 is success. */
public class Result {
	protected int code;
	protected String message;

	public Result(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
