/*
 * Declares a line of evenly spaced nodes: node coordinates by index, the nearest node to a point,
 * and bounds that are reset and expanded point by point before updateTransform. It can be cloned,
 * saved and loaded by path.
 */
package com.BrasaLin.Math;

/**
 * A line of evenly spaced nodes in survey coordinates, kept by a project: the nodes' coordinates,
 * the node nearest to a point, and the bounds fitted to the points of the survey.
 */
public interface CoordinateFrame
{
    CoordinateFrame clone();

    void save(String path);

    void load(String path);

    void resetBounds();

    void expandBounds(double x, double y, double m);

    void updateTransform(boolean r);

    double xAt(int i);

    double yAt(int i);

    int nearestIndex(double x, double y);

    double getSpacing();
}
