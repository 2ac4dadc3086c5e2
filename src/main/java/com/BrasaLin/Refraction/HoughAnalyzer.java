package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

//======================================================================
// HoughAnalyzer  –  Hough-style voting grid with per-cell line fits
//----------------------------------------------------------------------
/// HoughGrid.vote(x, theta, y_val, w) spreads one sample over the
/// nearby (angle, distance) cells of the grid and feeds x, y_val and a
/// distance/angle-weighted w into each cell's weighted least-squares
/// LineFit.
//======================================================================
public class HoughAnalyzer {

	//----------------------------------------------------------------
	/// Per-cell least-squares accumulator.
	/// Accumulates (x, y_val, weight) triples via accumulate()
	///   solve() derives Period (1000 / slope) and Offset (intercept)
	///   via the analytical weighted least-squares solution.
	//------------------------------------------------------------------
	public class LineFit
	//============================================================
	{
		public LineFit() {  XOff = 0;  YOff = 0;  W = 0;
							Sx = 0;    Sxx = 0;   Sxy = 0;   Sy = 0;
							solved = false;  Period = 1000;  Offset = 0;  }

		public void accumulate(double x, double y_val, double w)
		{
			w = Math.max(w, 0.001);
			W   += w;
			Sx  += w*x;
			Sxx += w*x*x;
			Sxy += w*x*y_val;
			Sy  += w*y_val;
		}

		public void solve()
		{
			try {
				solved = false;
				double det = Sx*Sx - W*Sxx;
				if (Math.abs( det ) < .0001)
					return;
				double slope = (Sy*Sx - W*Sxy) / det;
				Period = 1000 / slope;
				Offset = ((Sx*Sxy - Sy*Sxx) / det);
				solved = true;

			} catch (Exception e) {
				ExceptionMonitor.add(e);
				solved = false;
			}
		}

		public double XOff;
		public double YOff;
		public double W, Sx, Sxx, Sxy, Sy;
		public boolean solved;
		public double Period;
		public double Offset;
	}
	// end of LineFit sub-class

	//----------------------------------------------------------------
	/// Angle x distance grid of LineFit objects - the Hough accumulator.
	//----------------------------------------------------------------
	public class HoughGrid {
		public double		angle;
		public double		distance;
		public int		angleBins;      // number of angle bins over [0, Pi]
		public double		angleStep;   // width of one angle bin
		public int		distBins;      // number of distance bins (at most 50)
		public double		maxRange; // covered distance range
		public double		distStep;   // width of one distance bin
		public LineFit[][]	cells;    // storage array [angleBins][distBins]

		//--------------------------------------------------------------
		/// Initializes the grid.
		//--------------------------------------------------------------
		public HoughGrid(double range, double step, int angleCount)
		{
			try {
			angleBins   = Math.max(angleCount, 10);
			angleStep     = Math.PI/angleBins;
			distStep = Math.max(step,  10);
			maxRange = Math.max(range, 10*distStep);
			distBins = (int)(maxRange / distStep);
			if (distBins > 50) {
				distBins = 50;
				distStep = maxRange / distBins;
			}

			cells = new LineFit[angleBins][distBins];
			for (int ia = 0; ia < this.angleBins; ia++) {
				for (int id = 0; id < this.distBins; id++) {
					cells[ia][id] = new LineFit();
					cells[ia][id].YOff = (ia*angleStep)+(.5*angleStep);
					cells[ia][id].XOff = (id*distStep)+(.5*distStep);
				}
			}

			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}

		}

		//--------------------------------------------------------------
		/// Vote  spread one sample across nearby table cells and passes to each cell's LineFit.
		//--------------------------------------------------------------
		public void vote(double x, double theta, double y_val, double w)
		{
			//Reduces round-off error by keeping values non-trivially above zero
			x = Math.max(x, .001);

			//Voting covers up to 5 distance bins and 3 angle bins
			int distIdx = (int)(x/distStep);
			//Limit to a +2/-2 range
			int d0 = Math.max( 0, distIdx-2);
			int d1 = Math.min( distBins-1, distIdx+2);

			//Normalize Theta in [0,Pi]
			while (theta < 0) {
				theta += Math.PI;
			}
			while (theta > Math.PI) {
				theta -= Math.PI;
			}

			int a = (int)(theta/angleStep);
			for (int ia = a-1; ia <= a+1; ia++) {
				int afix = ia;
				if (afix < 0) {
					afix += angleBins;
				}
				if (afix >= angleBins) {
					afix -= angleBins;
				}

				for (int id = d0; id <= d1; id++) {
					LineFit cell = cells[afix][id];
					//Distance weight (higher is closer to the cell's best)
					double vx = distStep/(distStep+Math.abs(x-cell.XOff));
					vx = vx*vx;
					//Angle weight (higher is closer to the cell's best)
					double vy = Math.cos( theta-cell.YOff );
					vy = vy*vy;
					//Accumulate the data point into the Cell
					cell.accumulate(x,y_val,w*vy*vx);
				}
			}

		}
		// end of vote

	}
	//end of HoughGrid sub-class

}
// end of HoughAnalyzer
