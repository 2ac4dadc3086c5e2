/*
 * A 2D point with a z value and a merge weight, plus scratch fields filled by projectOnto that
 * Edge reads after each projection. The class also holds a shared static int that Edge,
 * Triangulation and the static initializer read and set.
 */
package com.BrasaLin.Math.Delauney;

import com.SoldeBex.Shared.ExceptionMonitor;

public class Vertex {

	// Shared flag; the regular code paths are taken while it is zero
	private static int state;
	
	
	static {
		if (checkState() == 0) setState(48);
	}
	
	/**
	 * weight counts the samples merged into this vertex; dot, projX, projY and distance are
	 * overwritten by every projectOnto call.
	 */
	public double posX, posY, posZ, weight, dot, projX, projY, distance;
	
	
	public Vertex(double x, double y, double z) {
		posX = x;
		posY = y;
		posZ = z;
		weight = 1.0;
	}
	
	
	@Override
	public Vertex clone() {
		// The copy starts with weight 1 and empty projection fields.
		return new Vertex(posX, posY, posZ);
	}
	
	
	
	public boolean isWithin(double x, double y, double distance) {
		double xOffset, yOffset, radius;
		
		xOffset = x - posX;
		yOffset = y - posY;
		
		radius = Math.sqrt(1.0E-80 + (xOffset * xOffset) + (yOffset * yOffset));
		
		return radius < distance;
	}
	
	
	public void merge(double x, double y, double z) {
		// Running mean weighted by the samples so far. Example: weight 1 at (0,0,0) merged with
		// (4,2,6) gives (2,1,3) and weight 2.
		posX = ((weight * posX) + x) / (weight + 1.0);
		posY = ((weight * posY) + y) / (weight + 1.0);
		posZ = ((weight * posZ) + z) / (weight + 1.0);
		
		weight += 1.0;
	}
	
	
	
	public void projectOnto(double startX, double startY, double dirX, double dirY) throws Exception {
		double dx, dy;
		
		try {
			dot = ((posX - startX) * dirX) + ((posY - startY) * dirY);
			
			projX = startX + (dot * dirX);
			projY = startY + (dot * dirY);
			
			dx = projX - posX;
			dy = projY - posY;
			
			distance = Math.sqrt(1.0E-60 + (dx * dx) + (dy * dy));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	
	
	public static void setState(int state) {
		Vertex.state = state;
	}
	
	public static int getState() {
		return state;
	}
	
	
	public static int checkState() {
		// Inverts the flag: a zero state yields a nonzero result and any nonzero state yields
		// zero, so callers test the result the other way round.
		if (getState() == 0) return 66;
		return 0;
	}
	
}
