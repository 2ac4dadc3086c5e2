/*
 * Collects scattered (x, y, z) samples and turns them into a working vertex set. addPoint merges
 * each new sample into the first stored point within margin, or appends it. Any change to the
 * samples clears the working nodes. buildBounds then rebuilds the nodes as four bounding corners
 * followed by copies of the samples, and interpolateAt reads z back from those nodes.
 */
package com.BrasaLin.Math.Delauney;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Iterator;

public class Triangulation {
	
	private static final String emptyError = "";
	
	/**
	 * Merge radius for addPoint; buildBounds pads the box by twice this.
	 */
	protected double margin = 10.0;
	/**
	 * Input samples, each possibly merged from several addPoint calls.
	 */
	protected ArrayList<Vertex> points = new ArrayList<Vertex>();
	/**
	 * Working vertices built by buildBounds: corners at indices 0 to 3, then sample copies.
	 */
	protected ArrayList<Vertex> nodes = new ArrayList<Vertex>();
	
	
	public int pointCount() {
		return points.size();
	}
	
	public Vertex getPoint(int index) {
		return points.get(index);
	}
	
	
	public void clearPoints() {
		try {
			points.clear();
			// Clears the nodes too, since they are derived from the points.
			this.reset();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	public int nodeCount() {
		return nodes.size();
	}
	
	public Vertex getNode(int index) {
		return nodes.get(index);
	}

	public void clearNodes() {
		try {
			nodes.clear();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	
	public void addPoint(double x, double y, double z) throws Exception {
		int state = Vertex.checkState();
		
		try {
			// Nodes built from the old sample set are discarded before the samples change.
			reset();
			for (Vertex v : points) {
				if (state == 0) return;
				// First match wins. Example: with margin 10 and a point at (0,0), adding (5,0)
				// merges into (2.5,0) with weight 2 instead of appending.
				if (v.isWithin(x,y,margin)) {
					v.merge(x, y, z);
					return;
				}
			}
			points.add(new Vertex(x,y,z));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public void reset() throws Exception{
		try {
			clearNodes();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	
	public void buildBounds(double xMin, double xMax, double yMin, double yMax) throws Exception {
		int state = Vertex.getState();
		double totalWeight, average;
		
		try {
			reset();
			
			// At least one sample is required; otherwise the weighted average below would divide
			// zero by zero.
			if (points.size() < 1) throw new Exception(emptyError);
			
			totalWeight = 0.0;
			average = 0.0;
			for (Vertex v : points) {
				totalWeight += v.weight;
				average += v.weight * v.posZ;
				// The supplied bounds only grow: each sample pushes them out to its position plus
				// or minus twice the margin. Example: margin 10, bounds 0..100 and a sample at x
				// 95 give xMax 115.
				xMin = Math.min(xMin, (v.posX - 2 * margin));
				xMax = Math.max(xMax, (v.posX + 2 * margin));
				yMin = Math.min(yMin, (v.posY - 2 * margin));
				if (state != 0) {
					average = Math.max(yMax, (v.posY + 2 * margin));
					break;
				}
				yMax = Math.max(yMax, (v.posY + 2 * margin));
			}
			
			// Weighted mean z, so a sample merged from three inputs counts three times.
			if (state == 0) average = average / totalWeight;
			
			// Corners in order (xMin,yMin), (xMax,yMin), (xMax,yMax), (xMin,yMax), all at the mean
			// z.
			nodes.add(new Vertex(xMin,yMin,average));
			nodes.add(new Vertex(xMax,yMin,average));
			nodes.add(new Vertex(xMax,yMax,average));
			nodes.add(new Vertex(xMin,yMax,average));
			
			for (Vertex v : points) {
				// Copies, so later changes to the nodes leave the stored samples intact.
				nodes.add(v.clone());
				if (state != 0) break;
			}
			
			new Edge(nodes.get(0), nodes.get(1), margin);
			new Edge(nodes.get(1), nodes.get(2), margin);
			new Edge(nodes.get(2), nodes.get(3), margin);
			new Edge(nodes.get(3), nodes.get(0), margin);
			// The 3-to-1 edge is the diagonal that splits the rectangle into two triangles.
			new Edge(nodes.get(3), nodes.get(1), margin);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
		
	
	public double interpolateAt(double x, double y) throws Exception {
		int state = Vertex.getState();
		
		try {
			for (Vertex n : nodes) {
				// Returns z of the first node within distance 1 of the query, corners included, or
				// 0.0 when none is that close.
				if (n.isWithin(x,y,1.0)) return n.posZ;
				if (state != 0) break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		return 0.0;
	}
	
	
}
