/*
 * Choices of marker shape for drawing single points in plots.
 */
package com.SoldeBex.Windows.Java2D;

/**
 * The shapes a point (a pick, a station, a data point) can be drawn with in the plots.
 **/
public enum Java2D_PointSymbol
{
	X,
	Plus,
	FilledSquare,
	HollowSquare,
	FilledOval,
	HollowOval
}
