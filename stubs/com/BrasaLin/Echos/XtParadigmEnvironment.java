/*
 * Stand-in for the native Echos (seismic data host) library interface, which cannot be had here:
 * a plain Java class with the members the project calls, holding no native data. It replaces the
 * class of the same name that the native library provides.
 */
package com.BrasaLin.Echos;

/** The host environment; without the native library it cannot be initialized. */
public class XtParadigmEnvironment {
	protected XtStringList localization;

	public Result initialize(XtStringList localization) {
		this.localization = localization;
		return new Result(1, "The native Echos library is not available");
	}

	public XtStudyInfoList getStudyInfoList() {
		return new XtStudyInfoList();
	}
}
