/*
 * Three plain constants with no fields or behaviour of their own.
 */
package com.BrasaLin.Refraction;

/**
 * The kind of geometry data that a conflict view or a table mapping works on.
 */
public enum GeometryKind {
	Geometry,
	Import,
	Uphole
}
