/*
 * Wraps a VelocityStack for drawing on the base map and tracks two selections: the velocity
 * function nearest to a map point and the last screen pixel clicked. pickPoint searches the
 * stack's functions by squared distance. paint draws each function's location as a dot, larger and
 * red for the one whose coordinates equal the selected location. updateXYRange widens the map
 * extent to cover every function location.
 */
package com.BrasaLin.Stack;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * A velocity stack shown over the base map, with the location selected on it.
 */
public class StackLayer implements com.BrasaLin.Windows.Java2D.Paintable {

	protected String key;
	protected VelocityStack stack;
	/** The selected velocity function's location, or null. */
	public Point2D.Double location;
	/** The screen pixel last selected, or null. */
	public Point selectedPixel;

	public StackLayer(String key) {
		this.key = key;
		this.stack = new VelocityStack(key);
	}

	public VelocityStack getVelocityStack() {
		return stack;
	}

	public void load(String filename) throws Exception {
		stack.load(filename);
		// Loading drops the selection, because it may point at a function no longer present.
		location = null;
	}

	/**
	 * Selects a screen pixel.
	 *
	 * @return true when the selection moved
	 */
	public boolean selectPixel(int x, int y) {
		Point p = new Point(x, y);
		// Point.equals is false against a null selection, so the first selection always counts as
		// moved.
		boolean moved = !p.equals(selectedPixel);
		selectedPixel = p;
		return moved;
	}

	/**
	 * Selects the velocity function nearest to a map point; none when the stack holds no functions.
	 */
	public void pickPoint(double x, double y) {
		location = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < stack.getCount(); i++) {
			VelocityStack.Function f = stack.getFunction(i);
			// Squared distance is enough for comparing. On ties the first function found stays
			// selected.
			double d = (f.x - x) * (f.x - x) + (f.y - y) * (f.y - y);
			if (d < best) {
				best = d;
				location = new Point2D.Double(f.x, f.y);
			}
		}
	}

	// ===== Paintable: the velocity functions' locations on the base map, the selected one in red =====

	@Override
	public boolean isDirty(int settings) {
		// Always reporting dirty makes the layer repaint on every request.
		return true;
	}

	@Override
	public void paint(com.BrasaLin.Windows.Java2D.PaintContext context, int settings) {
		// Draws only in the first pass.
		if (context.pass != 0) return;
		java.awt.Graphics2D g = context.graphics;
		for (int i = 0; i < stack.getCount(); i++) {
			VelocityStack.Function f = stack.getFunction(i);
			// The selection matches by exact coordinates, which pickPoint copied from the function
			// itself.
			boolean selected = location != null && location.x == f.x && location.y == f.y;
			g.setColor(selected ? java.awt.Color.red : java.awt.Color.blue);
			int size = selected ? 9 : 5;
			// Subtracting half the size centres the dot on the pixel: size 9 starts 4 pixels left
			// of and above it.
			g.fillOval(context.layerRegistry.toPixelX(f.x) - size / 2, context.layerRegistry.toPixelY(f.y) - size / 2, size, size);
		}
	}

	@Override
	public void updateXYRange(com.SoldeBex.Shared.Range_Double xRange, com.SoldeBex.Shared.Range_Double yRange, int settings) {
		for (int i = 0; i < stack.getCount(); i++) {
			xRange.expandRange(stack.getFunction(i).x);
			yRange.expandRange(stack.getFunction(i).y);
		}
	}
}
