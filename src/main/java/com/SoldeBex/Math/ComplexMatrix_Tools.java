/*
 * Solves complex Hermitian positive definite systems with conjugate gradients, holding matrices as
 * separate real and imaginary arrays. multiply is the only matrix access.
 * testConjugateGradientSolution builds a known system to check the solver's residual.
 */
package com.SoldeBex.Math;

import java.util.Random;

/** Complex matrix tools: a conjugate gradient solver for Hermitian positive definite systems, and its self test. */
public class ComplexMatrix_Tools
{
	/** y = A x for the complex matrix (re, im) and vector. */
	protected static void multiply(double[][] re, double[][] im, double[] xr, double[] xi, double[] yr, double[] yi)
	{
		// The matrix must be at least n by n, where n is the vector's length.
		int n = xr.length;
		for (int row = 0; row < n; row++)
		{
			double sr = 0.0, si = 0.0;
			for (int column = 0; column < n; column++)
			{
				sr += re[row][column] * xr[column] - im[row][column] * xi[column];
				si += re[row][column] * xi[column] + im[row][column] * xr[column];
			}
			yr[row] = sr;
			yi[row] = si;
		}
	}

	/** Solves A x = b (A Hermitian positive definite) by conjugate gradients; returns x as {re, im}. */
	public static double[][] conjugateGradient(double[][] re, double[][] im, double[] br, double[] bi, int iterations, double tolerance)
	{
		int n = br.length;
		double[] xr = new double[n], xi = new double[n];
		// x starts at zero, so the first residual and the first search direction are both b.
		double[] rr = br.clone(), ri = bi.clone();
		double[] pr = br.clone(), pi = bi.clone();
		double[] qr = new double[n], qi = new double[n];
		double rho = 0.0;
		for (int index = 0; index < n; index++) rho += rr[index] * rr[index] + ri[index] * ri[index];
		// Stops when the residual norm drops to tolerance or after iterations steps.
		for (int step = 0; step < iterations && Math.sqrt(rho) > tolerance; step++)
		{
			multiply(re, im, pr, pi, qr, qi);
			double pq = 0.0;
			// This is the real part of p^H A p; for a Hermitian A it is real and positive, so
			// alpha is real.
			for (int index = 0; index < n; index++) pq += pr[index] * qr[index] + pi[index] * qi[index];
			double alpha = rho / pq;
			double next = 0.0;
			for (int index = 0; index < n; index++)
			{
				xr[index] += alpha * pr[index];
				xi[index] += alpha * pi[index];
				rr[index] -= alpha * qr[index];
				ri[index] -= alpha * qi[index];
				next += rr[index] * rr[index] + ri[index] * ri[index];
			}
			double beta = next / rho;
			for (int index = 0; index < n; index++)
			{
				pr[index] = rr[index] + beta * pr[index];
				pi[index] = ri[index] + beta * pi[index];
			}
			rho = next;
		}
		// With zero steps, x is the zero vector.
		return new double[][] { xr, xi };
	}

	/** Solves a random Hermitian positive definite system and prints and returns the residual norm of the solution. */
	public static double testConjugateGradientSolution()
	{
		int n = 20;
		// Fixed seed, so every run solves the same system.
		Random random = new Random(1);
		double[][] ar = new double[n][n], ai = new double[n][n];
		for (int row = 0; row < n; row++)
		{
			for (int column = 0; column < row; column++)
			{
				ar[row][column] = ar[column][row] = random.nextGaussian();
				ai[row][column] = random.nextGaussian();
				ai[column][row] = -ai[row][column];
			}
			// Real symmetric and imaginary antisymmetric parts make A Hermitian; the diagonal of
			// 4n, 80 here, against standard normal entries keeps it strongly diagonally dominant.
			ar[row][row] = 4.0 * n;
		}
		double[] br = new double[n], bi = new double[n];
		for (int index = 0; index < n; index++)
		{
			br[index] = random.nextGaussian();
			bi[index] = random.nextGaussian();
		}
		// At most 10 n = 200 steps.
		double[][] x = conjugateGradient(ar, ai, br, bi, 10 * n, 1e-12);
		double[] yr = new double[n], yi = new double[n];
		multiply(ar, ai, x[0], x[1], yr, yi);
		double residual = 0.0;
		for (int index = 0; index < n; index++) residual += Math.pow(yr[index] - br[index], 2) + Math.pow(yi[index] - bi[index], 2);
		residual = Math.sqrt(residual);
		System.out.println("Conjugate gradient residual: " + residual);
		return residual;
	}
}
