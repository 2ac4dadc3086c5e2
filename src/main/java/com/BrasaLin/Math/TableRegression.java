/*
 * Fits a plane, target = slopeX*x + slopeY*y + intercept, by least squares to rows stored in an
 * in-memory table, and scores that plane by mean absolute and root-mean-square error. The
 * constructor appends the three columns, addRow fills them, and fit turns column sums into a 3x3
 * system of normal equations and stores the solved coefficients. Both error methods read whatever
 * coefficients are current and are zero until fit succeeds. clear drops the rows but leaves the
 * coefficients.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;

//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
public class TableRegression {
/**
 * Holds one row per observation; its three columns are appended by the constructor.
 */
protected Table_Abstract table=new Table_Memory();
protected int xColumn=0; //table-column number for independent variable 1
protected int yColumn=0; //table-column number for independent variable 2
protected int targetColumn=0; //table-column number for dependent variable 3

/**
 * Plane coefficients written only by fit; read by both error methods.
 */
public double slopeX;
public double slopeY;
public double intercept;

private static final String errorMessage="".intern();

//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
public double meanAbsoluteError() throws Exception {
	try {
		double sum=0;
		// The count starts just above zero so an empty table returns 0/1e-40 = 0 instead of
		// dividing by zero; with 2 rows n is 2 + 1e-40, effectively 2.
		double n=1e-40;
		for (int row=0; row<table.row_count(); ++row) {
			double x=table.getDouble(row,xColumn);
			double y=table.getDouble(row,yColumn);
			double target=table.getDouble(row,targetColumn);
			// Residual of the current plane at this row; its sign is dropped by the abs below.
			double fit=slopeX*x+slopeY*y+intercept;
			double error=fit-target;
			sum+=Math.abs(error);
			++n;
		} //end loop row
		return sum/n;
	} catch (Exception e) {
		ExceptionMonitor.add(e);
		throw e;
	}
} //end meanAbsoluteError function

//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
public double rootMeanSquareError() throws Exception {
	try {
		double sum=0;
		double n=1e-40;
		for (int row=0; row<table.row_count(); ++row) {
			double x=table.getDouble(row,xColumn);
			double y=table.getDouble(row,yColumn);
			double target=table.getDouble(row,targetColumn);
			double fit=slopeX*x+slopeY*y+intercept;
			double error=fit-target;
			sum+=error*error;
			++n;
		} //end loop row
		// For residuals 3 and -4 over 2 rows, sum is 25 and the result is sqrt(12.5), about 3.54.
		return Math.sqrt(sum/n);
	} catch (Exception e) {
		ExceptionMonitor.add(e);
		throw e;
	}
} //end rootMeanSquareError function

//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
public void fit() throws Exception {
	try {
		// Three unknowns need at least three rows; with fewer, the exception is logged and
		// rethrown and the coefficients keep their old values.
		if (table.row_count()<3) throw new Exception(errorMessage);
		double sumX=0; double sumY=0; double sumT=0; double sumXY=0; double n=0;
		double sumXX=0; double sumYY=0; double sumYT=0; double sumXT=0;

		for (int row=0; row<table.row_count(); ++row) {
			double x=table.getDouble(row,xColumn);
			double y=table.getDouble(row,yColumn);
			double t=table.getDouble(row,targetColumn);
			++n;
			// These sums are every entry the normal equations need, so the table is read only
			// once.
			sumXY+=x*y; sumXT+=x*t; sumXX+=x*x; sumYY+=y*y; sumYT+=y*t;
			sumX+=x; sumY+=y; sumT+=t;
		} //end loop row

		// Setting the derivatives of the summed squared residual to zero for slopeX, slopeY and
		// intercept gives this symmetric matrix; row and column order is slopeX, slopeY,
		// intercept.
		DoubleMatrix A=new DoubleMatrix(3,3);
		A.data[0][0]=sumXX; A.data[0][1]=sumXY; A.data[0][2]=sumX;
		A.data[1][0]=sumXY; A.data[1][1]=sumYY; A.data[1][2]=sumY;
		A.data[2][0]=sumX; A.data[2][1]=sumY; A.data[2][2]=n;

		// Right-hand side in the same order, pairing each unknown with its sum of products with
		// the target.
		DoubleMatrix B=new DoubleMatrix(3,1);
		B.data[0][0]=sumXT;
		B.data[1][0]=sumYT;
		B.data[2][0]=sumT;

		DoubleMatrix solution=A.solve(B);
		// Solution rows follow the column order of A, so row 0 is slopeX and row 2 the intercept.
		slopeX=solution.data[0][0];
		slopeY=solution.data[1][0];
		intercept=solution.data[2][0];
	} catch (Exception e) {
		ExceptionMonitor.add(e);
		throw e;
	}
} //end fit function

//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
public void addRow(double x, double y, double target) {
	try {
		// The returned index is where the three values of this observation are written.
		int row=table.row_increment();
		table.putDouble(row,xColumn,x);
		table.putDouble(row,yColumn,y);
		table.putDouble(row,targetColumn,target);
	} catch (Exception e) {ExceptionMonitor.add(e);}
} //end addRow function

//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
public void clear() {
	try {
		// Only rows are removed here; slopeX, slopeY and intercept still hold the last fit.
		table.row_clear(false);
	} catch (Exception e) {ExceptionMonitor.add(e);}
} //end clear function

//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
public TableRegression() {
	try {
	// Configure table columns (independent variables X and Y, target variable Z)
	xColumn=table.column_append("",DataType.Double);
	yColumn=table.column_append("",DataType.Double);
	targetColumn=table.column_append("",DataType.Double);
	} catch (Exception e) {ExceptionMonitor.add(e);}
} //end CONSTRUCTOR

//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////



} //end TableRegression CLASS
