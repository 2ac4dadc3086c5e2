/*
 * Dense double matrix stored row by row. The arithmetic returns new matrices and leaves its
 * operands unchanged, and size mismatches throw. solve works on copies, so the matrix and the
 * right-hand sides can be reused after a solve.
 */
package com.BrasaLin.Math;

/**
 * Dense matrix of double values, data[row][column], with the operations of the
 * least-squares and conjugate-gradient solvers.
 */
public class DoubleMatrix {

	public int rows;
	public int columns;
	public double[][] data;

	public DoubleMatrix(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		this.data = new double[rows][columns];
	}

	/**
	 * Copies each row with arraycopy, so the copy shares no row arrays with the source.
	 */
	public static DoubleMatrix copyOf(DoubleMatrix other) {
		DoubleMatrix copy = new DoubleMatrix(other.rows, other.columns);
		for (int r = 0; r < other.rows; r++) {
			System.arraycopy(other.data[r], 0, copy.data[r], 0, other.columns);
		}
		return copy;
	}

	public DoubleMatrix transpose() {
		DoubleMatrix result = new DoubleMatrix(columns, rows);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				result.data[c][r] = data[r][c];
			}
		}
		return result;
	}

	/**
	 * @return this times other
	 */
	public DoubleMatrix multiply(DoubleMatrix other) throws Exception {
		// An r×k matrix times a k×c matrix gives r×c; for example 2×3 times 3×4 gives 2×4.
		if (columns != other.rows) {
			throw new Exception("Matrix sizes don't match: " + rows + "x" + columns + " times " + other.rows + "x" + other.columns);
		}
		// Plain triple loop: each result cell is the dot product of a row of this with a column of
		// other.
		DoubleMatrix result = new DoubleMatrix(rows, other.columns);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < other.columns; c++) {
				double sum = 0;
				for (int k = 0; k < columns; k++) {
					sum += data[r][k] * other.data[k][c];
				}
				result.data[r][c] = sum;
			}
		}
		return result;
	}

	/**
	 * @return this plus other times scale
	 */
	public DoubleMatrix plusScaled(DoubleMatrix other, double scale) throws Exception {
		// Both matrices must have the same size; the result is a new matrix.
		checkSameSize(other);
		DoubleMatrix result = new DoubleMatrix(rows, columns);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				result.data[r][c] = data[r][c] + scale * other.data[r][c];
			}
		}
		return result;
	}

	/**
	 * @return this minus other times scale
	 */
	public DoubleMatrix minusScaled(DoubleMatrix other, double scale) throws Exception {
		return plusScaled(other, -scale);
	}

	/**
	 * @return the sum of the squares of all values
	 */
	public double squaredNorm() {
		// Squared Frobenius norm; the solvers can compare it with a tolerance without taking a
		// square root.
		double sum = 0;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				sum += data[r][c] * data[r][c];
			}
		}
		return sum;
	}

	protected void checkSameSize(DoubleMatrix other) throws Exception {
		if (rows != other.rows || columns != other.columns) {
			throw new Exception("Matrix sizes don't match: " + rows + "x" + columns + " and " + other.rows + "x" + other.columns);
		}
	}

	/**
	 * Solves this times X = b for X by Gaussian elimination with partial pivoting.
	 *
	 * @param b the right-hand sides, one column each
	 * @return X
	 * @throws Exception when the matrix isn't square, the sizes don't match or the matrix is singular
	 */
	public DoubleMatrix solve(DoubleMatrix b) throws Exception {
		if (rows != columns || b.rows != rows) {
			throw new Exception("Can't solve a " + rows + "x" + columns + " system for " + b.rows + " rows");
		}
		int n = rows;
		// Works on copies, so this and b keep their values.
		double[][] a = copyOf(this).data;
		double[][] x = copyOf(b).data;
		for (int p = 0; p < n; p++) {
			// Partial pivoting picks the row with the largest absolute value in column p, which
			// keeps the multipliers f at most 1 in size.
			int max = p;
			for (int r = p + 1; r < n; r++) {
				if (Math.abs(a[r][p]) > Math.abs(a[max][p])) {
					max = r;
				}
			}
			// A pivot this close to zero means no usable row is left, so the matrix is treated as
			// singular.
			if (Math.abs(a[max][p]) < 1e-300) {
				throw new Exception("Singular matrix");
			}
			// Swapping row references is enough; the same swap is applied to the right-hand sides
			// so the rows stay paired.
			double[] t = a[p]; a[p] = a[max]; a[max] = t;
			t = x[p]; x[p] = x[max]; x[max] = t;
			for (int r = p + 1; r < n; r++) {
				double f = a[r][p] / a[p][p];
				// The loop starts at column p because the columns left of p are already zero below
				// the diagonal.
				for (int c = p; c < n; c++) {
					a[r][c] -= f * a[p][c];
				}
				for (int c = 0; c < b.columns; c++) {
					x[r][c] -= f * x[p][c];
				}
			}
		}
		DoubleMatrix result = new DoubleMatrix(n, b.columns);
		for (int c = 0; c < b.columns; c++) {
			// Back substitution runs from the last row up, using only the entries right of the
			// diagonal. Example with [[1,2],[3,4]] and b=[5,6]: the rows swap, the lower pivot
			// becomes 2/3 and x1=3/(2/3)=4.5, then x0=(6-4·4.5)/3=-4.
			for (int r = n - 1; r >= 0; r--) {
				double sum = x[r][c];
				for (int k = r + 1; k < n; k++) {
					sum -= a[r][k] * result.data[k][c];
				}
				result.data[r][c] = sum / a[r][r];
			}
		}
		return result;
	}
}
