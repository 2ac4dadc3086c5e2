/*
 * Dense float matrix stored row by row. The operations match DoubleMatrix except solve: results
 * are new matrices, operands are unchanged, and size mismatches throw. multiply and squaredNorm
 * accumulate in double before rounding to float.
 */
package com.BrasaLin.Math;

/**
 * Dense matrix of float values, data[row][column], with the operations of the
 * least-squares and conjugate-gradient solvers.
 */
public class FloatMatrix {

	public int rows;
	public int columns;
	public float[][] data;

	public FloatMatrix(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		this.data = new float[rows][columns];
	}

	public static FloatMatrix copyOf(FloatMatrix other) {
		FloatMatrix copy = new FloatMatrix(other.rows, other.columns);
		for (int r = 0; r < other.rows; r++) {
			// Copies each row, so no row arrays are shared.
			System.arraycopy(other.data[r], 0, copy.data[r], 0, other.columns);
		}
		return copy;
	}

	public FloatMatrix transpose() {
		FloatMatrix result = new FloatMatrix(columns, rows);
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
	public FloatMatrix multiply(FloatMatrix other) throws Exception {
		if (columns != other.rows) {
			throw new Exception("Matrix sizes don't match: " + rows + "x" + columns + " times " + other.rows + "x" + other.columns);
		}
		FloatMatrix result = new FloatMatrix(rows, other.columns);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < other.columns; c++) {
				double sum = 0;
				for (int k = 0; k < columns; k++) {
					// The float products add into a double sum, limiting round-off over long rows;
					// the result is cast back to float once per cell.
					sum += data[r][k] * other.data[k][c];
				}
				result.data[r][c] = (float) sum;
			}
		}
		return result;
	}

	/**
	 * @return this plus other times scale
	 */
	public FloatMatrix plusScaled(FloatMatrix other, float scale) throws Exception {
		checkSameSize(other);
		FloatMatrix result = new FloatMatrix(rows, columns);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				// This works in float throughout, unlike multiply.
				result.data[r][c] = data[r][c] + scale * other.data[r][c];
			}
		}
		return result;
	}

	/**
	 * @return this minus other times scale
	 */
	public FloatMatrix minusScaled(FloatMatrix other, float scale) throws Exception {
		return plusScaled(other, -scale);
	}

	/**
	 * @return the sum of the squares of all values
	 */
	public float squaredNorm() {
		double sum = 0;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				// Each square is computed in float, then added in double.
				sum += data[r][c] * data[r][c];
			}
		}
		return (float) sum;
	}

	protected void checkSameSize(FloatMatrix other) throws Exception {
		if (rows != other.rows || columns != other.columns) {
			throw new Exception("Matrix sizes don't match: " + rows + "x" + columns + " and " + other.rows + "x" + other.columns);
		}
	}
}
