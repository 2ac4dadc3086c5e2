/*
 * Three choices for how a polygon filters points in an operation.
 */
package com.SoldeBex.Shared;

/**
 * Where a polygon restricts an operation: not at all, to the points inside
 * it, or to the points outside it.
 */
public enum PolygonUsage {
	NotUsed,
	Inside,
	Outside
}
