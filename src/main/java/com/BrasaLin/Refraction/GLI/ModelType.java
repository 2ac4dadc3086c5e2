/*
 * Holds one static String shared by all callers through an unsynchronized getter and setter.
 */
package com.BrasaLin.Refraction.GLI;

/**
 * The type label of the GLI ray geometry. Its static label is the shared flow
 * check of the ray geometry: it is null while work runs normally.
 */
public class ModelType {

	private static String label;

	public static String getLabel() {
		return label;
	}

	public static void setLabel(String value) {
		label = value;
	}
}
