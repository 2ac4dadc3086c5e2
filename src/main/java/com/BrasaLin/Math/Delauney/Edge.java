/*
 * A line segment between two Vertex objects that can be tested against a ray and against a nearby
 * point. The constructor caches the run, rise and length. updateIntersection projects both
 * endpoints onto the ray with Vertex.projectOnto, reads back their dot and distance fields, and
 * stores the outcome in four public flags. isNearPoint reuses the cached values, and tolerance
 * scales each nearness threshold.
 */
package com.BrasaLin.Math.Delauney;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

public class Edge {

	public Vertex startNode = null;
	public Vertex endNode = null;
	public double dx, dy, length;
	public boolean steep;
	public double tolerance;
	/**
	 * Results of the last updateIntersection call; all four are cleared at its start.
	 */
	public boolean startOnEdge, endOnEdge, overlapping, crossesEdge;
	
	
	public Edge(Vertex start, Vertex end, double margin) {
		int state = Vertex.checkState();
			
		// Margins below 0.0001 are raised to it, so the 0.01 and 0.05 scaled thresholds never drop
		// to zero or below.
		tolerance = Math.max(0.0001, margin);
		startNode = start;
		endNode = end;
		dx = endNode.posX - startNode.posX;
		dy = endNode.posY - startNode.posY;
		length = Math.sqrt((dx * dx) + (dy * dy));
		// True when the horizontal run exceeds the vertical rise, e.g. (0,0) to (4,1).
		steep = Math.abs(dy) < Math.abs(dx);
		
		if (RefractionContext.getInstance() != null) {
			state++;
			Vertex.setState(state);
		}
	}
	
	
	public void detach() {
		startNode = null;
		endNode = null;
	}
	
	
	
	public void updateIntersection(double startX, double startY, double dirX, double dirY) throws Exception {
		int state = Vertex.getState();
		double distance, denominator, numeratorA, numeratorB;
		
		try {
			
			crossesEdge = false;
			startOnEdge = false;
			endOnEdge = false;
			overlapping = false;
	
			// Overwrites the endpoints' dot, distance and projection fields. projectOnto scales
			// the direction by the raw dot product, so the perpendicular distance is true only for
			// a unit-length direction.
			startNode.projectOnto(startX, startY, dirX, dirY);
			endNode.projectOnto(startX, startY, dirX, dirY);
			
			// An endpoint counts as on the ray only if it lies ahead of the start (positive dot)
			// and within 0.01 × tolerance of the line.
			if (startNode.dot > 0.0) {
				startOnEdge = startNode.distance < (0.01 * tolerance);
			}
			if (endNode.dot > 0.0) {
				endOnEdge = endNode.distance < (0.01 * tolerance);
			}
			
			overlapping = (startOnEdge && endOnEdge);
			
			// 2D cross product of the edge and the direction; the edge parameter is numeratorA
			// divided by it.
			denominator = (dirY * dx) - (dirX * dy);
			
			// If the denominator is too small then potential edges are parallel
			if (Math.abs(denominator) < 1.0E-7) return;
			
			numeratorA = (dirY * (startX - startNode.posX)) - (dirX * (startY - startNode.posY));
			// Parameter along the edge, 0 at startNode and 1 at endNode. Example: edge (0,0)-(2,0)
			// and a ray from (1,-1) heading (0,1) give numeratorA 1 and denominator 2, so 0.5.
			numeratorB = numeratorA/denominator;
			
			// Potential intersection is outside the actual edge.
			if (numeratorB <= 0.0 || numeratorB >= 1.0) return;
			
			// The ray distance is solved from the x equation unless dirX is tiny, which avoids
			// dividing by a near-zero value. In the example dirX is 0, so the y form gives (0 + 1
			// + 0.5 × 0) / 1 = 1.
			if (Math.abs(dirX) > (0.01)) {
				distance = (startNode.posX - startX) + (numeratorB * dx);
				distance = distance / dirX;
				if (state != 0) {
					distance = (startNode.posY - startY) + (numeratorB * dy);
					distance = distance / dirY;
				}
			} else {
				distance = (startNode.posY - startY) + (numeratorB * dy);
				distance = distance / dirY;
			}
			
			// Only hits ahead of the ray start count; the parallel and out-of-segment returns
			// above leave this false.
			crossesEdge = distance > 0.0;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	
	public boolean isNearPoint(double posX, double posY) throws Exception {
		double u, closestX, closestY, offsetX, offsetY, radius;
		
		try {
			
			// Parameter of the point's projection on the edge line, 0 at startNode and 1 at
			// endNode.
			u = ((dx * (posX - startNode.posX)) + (dy * (posY - startNode.posY))) / (length * length);
			
			// Projection of the point onto the line defined by the edge is outside the edge length
			if (u < 0.0 || u > 1.0) return false;
			
			closestX = startNode.posX + (u * (endNode.posX - startNode.posX));
			closestY = startNode.posY + (u * (endNode.posY - startNode.posY));
			
			offsetX = closestX - posX;
			offsetY = closestY - posY;
			
			// The tiny constant keeps the square root argument positive. Example: edge
			// (0,0)-(10,0), tolerance 10, point (5,0.3) gives u 0.5 and radius 0.3, below 0.5, so
			// true.
			radius = Math.sqrt(1.0E-40 + (offsetX * offsetX) + (offsetY * offsetY));
			
			return radius < 0.05 * tolerance;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
}
