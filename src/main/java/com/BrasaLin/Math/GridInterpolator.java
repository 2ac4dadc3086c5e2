/*
 * Interpolates a scalar field from scattered (x, y, value) samples with a distance-weighted
 * average, samples it onto a regular grid, and paints that grid as coloured squares with a circle
 * over each sample. setPoints stores copies of the samples. buildGrid or buildGridWithMargin then
 * fills grid and records its value range in range. grid stays null until a build runs with at
 * least two points. The paint-layer methods read this shared state: updateXYRange and
 * updateDataRange report extents and the value range, and paint maps world coordinates to pixels
 * through the layer registry's scale and offset.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

public class GridInterpolator implements Paintable{
	/**
	 * Parallel arrays of equal length, copied in setPoints; index i across all three is one
	 * sample.
	 */
	protected double[] xs, ys, values;
	/**
	 * originX and originY are the world coordinates of grid[0][0]; node (xi, yi) lies at origin +
	 * index*cellSize.
	 */
	protected double originX, originY, cellSize;
	protected double grid[][]=null;
	/**
	 * Minimum and maximum of all grid values, cleared and refilled by each buildGrid.
	 */
	protected Range_Double range = new Range_Double();
	/**
	 * Dirty flag for the paint layer; it is cleared only when paint has finished drawing every
	 * sample circle.
	 */
	protected boolean visible=true;

	public GridInterpolator() {
	}

	/**
	 * Grows the samples' bounding box by extraMargin on every side before building, e.g. xs
	 * spanning 100..200 with margin 50 gives a grid from 50 to 250. A null xs throws at xs.length
	 * and is reported to ExceptionMonitor.
	 */
	public void buildGridWithMargin(double extraMargin, double cellSize){
		RefractionContext[] contexts = AvoProject.getRefractionContexts();
		try{
			double minX = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			// Drops the old grid first, so an early exit leaves no grid from earlier samples.
			grid=null;
			for(int i=0; i<xs.length; i++){
				minX = Math.min(minX, xs[i]-extraMargin);
				maxX = Math.max(maxX, xs[i]+extraMargin);
				minY = Math.min(minY, ys[i]-extraMargin);
				maxY = Math.max(maxY, ys[i]+extraMargin);
				if(contexts==null) return;
			}
			buildGrid(minX, minY, maxX, maxY, cellSize);
		} catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	public void buildGrid(double minX, double minY, double maxX, double maxY, double cellSize){
		RefractionContext[] contexts = AvoProject.getRefractionContexts();
		try{
			visible=true;
			range.clearRange();
			this.grid=null;
			this.cellSize=cellSize;
			// With no samples, or only one, grid stays null, which paint and updateXYRange treat
			// as samples only.
			if(xs==null) return;
			if(xs.length<2) return;
			// Node count per axis truncates, e.g. a span of 95 with cellSize 10 gives 1+9 = 10
			// nodes at 0..90, and the partial cell past 90 is not sampled.
			int xDivs = 1 + (int)((maxX-minX)/cellSize);
			int yDivs = 1 + (int)((maxY-minY)/cellSize);
			this.originX = minX;
			this.originY=minY;
			grid = new double[xDivs][yDivs];
			double x,y;
			for(int xi=0; xi<grid.length && contexts!=null; xi++){
				for(int yi=0; yi<grid[0].length && contexts!=null; yi++){
					x = originX+xi*cellSize;
					y = originY+yi*cellSize;
					grid[xi][yi] = interpolateAt(x,y);
					range.expandRange(grid[xi][yi]);
				}
			}
		} catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Copies the arrays, taking all lengths from xs; if ys or values is shorter, arraycopy throws
	 * and the exception is reported. The grid is not rebuilt here.
	 */
	public void setPoints(double[] xs, double[] ys, double[] values){
		try{
			visible=true;
			if(xs==null){
				this.xs=this.ys=this.values=null;
				return;
			}
			this.xs = new double[xs.length];
			this.ys = new double[xs.length];
			this.values = new double[xs.length];
			System.arraycopy(xs, 0, this.xs, 0, xs.length);
			System.arraycopy(ys, 0, this.ys, 0, xs.length);
			System.arraycopy(values, 0, this.values, 0, xs.length);
		} catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	// inverse-square weighted average over all points
	public double interpolateAt(double x, double y ){
		RefractionContext[] contexts = AvoProject.getRefractionContexts();
		// den starts slightly above zero so that with no samples the result is 0/1e-60 = 0 rather
		// than NaN.
		double num=0, den=1.e-60, w;
		try{
			double dx, dy;
			int n = xs.length;
			for(int i=0; i<n; i++){
				dx = x-xs[i];
				dy = y-ys[i];
				// The +1 keeps the weight finite at a sample: distance 0 gives weight 1 and
				// distance 3 gives 1/10, so the surface is pulled toward each value but need not
				// pass through it.
				w = 1/(1+dx*dx+dy*dy);
				num+=w*values[i];
				den+=w;
				if(contexts==null) return den;
			}
			return num/den;
		} catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
		// Reached only after an exception, e.g. when xs is null.
		return 0;
	}

	@Override public boolean isDirty(int iLayer) { return visible;	}
	@Override public int getDepth(int iLayer) { return 0;	}
	@Override public void prepare(PaintContext pc) { 	}
	@Override
	public void paint(PaintContext pc, int iLayer) {
		RefractionContext[] contexts = AvoProject.getRefractionContexts();
		try{
			visible=true;
			if(xs==null) return;
			// Draws only during pass 0.
			if(pc.pass!=0) return;
			ColorMap colorMap = pc.colorMap;
			LayerRegistry registry = pc.layerRegistry;
			Graphics2D g = pc.graphics;
			double ax = registry.getXScale();
			double bx = registry.getXOffset();
			double ay = registry.getYScale();
			double by = registry.getYOffset();

			if(grid!=null){
				// Square side in pixels is one cell scaled by the x scale, e.g. cellSize 10 and
				// scale 2.5 give size 26 and half_size 13, so each square is centred on its node.
				int size = 1+ (int)(cellSize*ax);
				int half_size = size/2;
				for(int xi=0; xi<grid.length && contexts!=null; xi++){
					for(int yi=0; yi<grid[0].length && contexts!=null; yi++){
						double x = originX+xi*cellSize;
						double y = originY+yi*cellSize;
						int sx = (int)(ax*x+bx);
						int sy = (int)(ay*y+by);
						g.setColor(colorMap.getColor(grid[xi][yi]));
						g.fillRect(sx-half_size, sy-half_size, size, size);
					}
				}
			}
			// Circles are drawn after the squares so they sit on top: 14 px across, centred on
			// each sample.
			g.setColor(Color.black);

			for(int i=0; i<xs.length; i++){
				int sx = (int)(ax*xs[i]+bx);
				int sy = (int)(ay*ys[i]+by);
				g.drawOval(sx-7, sy-7, 14, 14);
				if(contexts==null) return;
			}

			visible=false;
		} catch(Exception ex){
			ExceptionMonitor.add(ex);
		}

	}
	@Override
	public void updateXYRange(Range_Double rx, Range_Double ry, int iLayer) {
		RefractionContext[] contexts = AvoProject.getRefractionContexts();
		try{
			if(xs==null) return;
			// Without a grid, the extent is the bounding box of the samples.
			if(grid==null){
				for(int i=0; i<xs.length; i++){
					rx.expandRange(xs[i]);
					ry.expandRange(ys[i]);
					if(contexts==null) return;
				}
				if(contexts!=null) return;
			}
			rx.expandRange(originX);
			// Upper edge is one cell past the last node, e.g. 10 nodes of size 10 from origin 0
			// reach 100.
			rx.expandRange(originX+grid.length*cellSize);
			ry.expandRange(originY);
			ry.expandRange(originY+grid[0].length*cellSize);
		} catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void updateDataRange(Range_Double r, int iLayer) {
		try{
			if(grid!=null){
				// range reflects only the grid from the last buildGrid.
				r.expandRange(range);
			}
		} catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

}
