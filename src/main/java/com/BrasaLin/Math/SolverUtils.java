/*
 * Static helpers for linear systems: two fixed four-step conjugate gradient runs, plus the mean
 * helpers they use. One run works on DoubleMatrix; the other works on FloatMatrix and prints
 * progress using labels. Each takes the residual as both its first residual and its first search
 * direction, and returns the solution estimate after the fourth step. They catch exceptions, pass
 * them to ExceptionMonitor.add and return null instead of throwing.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A set of utility functions for evaluating linear solutions to problems
 */
public class SolverUtils
{
    /**
     * Text pieces printed by refineSolutionVerbose, indexed 0..3.
     */
    private static final String[] labels;

    /**
     * Fills labels from two sources in turn, each read as length-prefixed chunks. Characters are
     * XOR-ed with key and one of seven constants chosen by position modulo 7. The second source
     * starts with a 9-character chunk and key '2', and the loop stops once it is used up.
     */
    static
    {
        String[] strings = new String[4]; java.util.Arrays.fill(strings, "");
        int w = 0;
        String work = "";
        int count = work.length();
        int size = 5;
        int i = -1;
        char key = 'C';
        boolean secondPart = false;
        while (!work.isEmpty())
        {
            ++i;
            char[] data = work.substring(i, i + size).toCharArray();
            int c0 = data.length;
            for (int it = 0; it < c0; ++it)
            {
                switch (it % 7)
                {
                    case 0:
                        data[it] = (char) (data[it] ^ (key ^ 0x21));
                        break;
                    case 1:
                        data[it] = (char) (data[it] ^ (key ^ 0x66));
                        break;
                    case 2:
                        data[it] = (char) (data[it] ^ (key ^ 0x57));
                        break;
                    case 3:
                        data[it] = (char) (data[it] ^ (key ^ 0x25));
                        break;
                    case 4:
                        data[it] = (char) (data[it] ^ (key ^ 0x7a));
                        break;
                    case 5:
                        data[it] = (char) (data[it] ^ (key ^ 0x3e));
                        break;
                    default:
                        data[it] = (char) (data[it] ^ (key ^ 0x3d));
                        break;
                }
            }
            String result = new String(data).intern();
            strings[w++] = result;

            // each following chunk is prefixed by its length
            i = i + size;
            if (i < count)
            {
                size = work.charAt(i);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            // the first source is used up, continue with the second one
            work = "";
            count = work.length();
            size = 9;
            i = -1;
            key = '2';
            secondPart = true;
        }
        labels = strings;

    }

    /**
     * Runs four conjugate gradient iterations for the given system.
     *
     * @param connections the system matrix
     * @param residual the residual vector
     * @return adjustment values
     */
    public static DoubleMatrix refineSolution(DoubleMatrix connections, DoubleMatrix residual)
    {
        boolean doNothing = false;
        if (!doNothing)
        {
            try
            {
                // residual must be an imageCount x 1 column, because p transposed times
                // connections·p has to yield the 1x1 matrix read below.
                int imageCount = connections.rows;
                int nodeCount = residual.columns;
                DoubleMatrix ai = new DoubleMatrix(imageCount, 1); // new solution
                DoubleMatrix ai_n = new DoubleMatrix(imageCount, 1); // new solution
                DoubleMatrix q_i = new DoubleMatrix(imageCount, 1); // residual
                DoubleMatrix q_i_n = new DoubleMatrix(imageCount, 1); // residual
                DoubleMatrix p_i = new DoubleMatrix(imageCount, 1); // direction
                DoubleMatrix p_i_n = new DoubleMatrix(imageCount, 1); // direction

                DoubleMatrix A_t = new DoubleMatrix(1, imageCount);
                DoubleMatrix A_t_i_p = new DoubleMatrix(nodeCount, 1);
                DoubleMatrix A_t_i_n_p_n = new DoubleMatrix(nodeCount, 1);
                double alpha, beta;
                DoubleMatrix c = new DoubleMatrix(imageCount, 1);

                double iSum = 0.0, qSum = 0.0, pt = 0.0;

                for (int i = 0; !doNothing && i < imageCount; ++i)
                {
                    ai.data[i][0] = 0.0;
                }

                // Starting from zero, the initial residual b − A·0 is simply residual, and it also
                // serves as the first search direction.
                q_i = DoubleMatrix.copyOf(residual);
                p_i = DoubleMatrix.copyOf(q_i);

                A_t_i_p = ((connections).multiply(p_i));

                // Four steps with no convergence test: alpha = rᵀr / pᵀAp, x += alpha·p, r −=
                // alpha·Ap, beta = r_newᵀr_new / rᵀr and p = r_new + beta·p. Conjugate gradient
                // only guarantees progress when connections is symmetric positive definite.
                for (int iteration = 0; !doNothing && iteration < 4; ++iteration)
                {

                    A_t = p_i.transpose();
                    c = A_t.multiply(A_t_i_p);
                    pt = c.data[0][0];
                    double qTq = q_i.squaredNorm();
                    alpha = qTq / pt;

                    ai_n = ai.plusScaled(p_i, alpha);

                    iSum = mean(ai_n.transpose().data[0]);
                    q_i_n = q_i.minusScaled(A_t_i_p, alpha);

                    qSum = mean(q_i_n.transpose().data[0]);
                    qTq = q_i_n.squaredNorm();
                    beta = qTq / q_i.squaredNorm();
                    p_i_n = q_i_n.plusScaled(p_i, beta);
                    A_t_i_n_p_n = connections.multiply(p_i_n);

                    // Rolls the new vectors into place; connections·p is carried over, so each
                    // step multiplies by connections once.
                    ai = DoubleMatrix.copyOf(ai_n);
                    q_i = DoubleMatrix.copyOf(q_i_n);
                    p_i = DoubleMatrix.copyOf(p_i_n);
                    A_t_i_p = DoubleMatrix.copyOf(A_t_i_n_p_n);
                    if (doNothing)
                    {
                        break;
                    }
                }
                return ai_n;
            } catch (Exception e)
            {
                // Failures are recorded and the method falls through to return null rather than
                // rethrowing.
                ExceptionMonitor.add(e);

            }

        }
        return null;
    }

    /**
     * Runs four conjugate gradient iterations for the given system and prints
     * the progress of each iteration.
     *
     * @param connections the system matrix
     * @param residual the residual vector
     * @return adjustment values
     */
    public static FloatMatrix refineSolutionVerbose(FloatMatrix connections, FloatMatrix residual)
    {
        boolean doNothing = false;
        if (!doNothing)
        {
            try
            {
                int imageCount = connections.rows;
                int nodeCount = residual.columns;
                FloatMatrix ai = new FloatMatrix(imageCount, 1); // new solution
                FloatMatrix ai_n = new FloatMatrix(imageCount, 1); // new solution
                FloatMatrix q_i_n; // residual
                FloatMatrix p_i_n; // direction

                FloatMatrix A_t;
                FloatMatrix A_t_i_n_p_n;
                float qTq, alpha, beta;
                FloatMatrix c;

                float iSum = 0.0f, pt = 0.0f;
                double qSum = 0.0;

                FloatMatrix q_i = FloatMatrix.copyOf(residual); // residual
                FloatMatrix p_i = FloatMatrix.copyOf(q_i); // direction

                FloatMatrix A_t_i_p = connections.multiply(p_i);

                for (int iteration = 0; !doNothing && iteration < 4; ++iteration)
                {

                    A_t = (p_i.transpose());
                    c = A_t.multiply(A_t_i_p);
                    pt = c.data[0][0];
                    qTq = q_i.squaredNorm();
                    alpha = qTq / pt;

                    ai_n = ai.plusScaled(p_i, alpha);

                    iSum = meanFloat(ai_n.transpose().data[0]);
                    q_i_n = q_i.minusScaled(A_t_i_p, alpha);

                    qSum = meanFloat(q_i_n.transpose().data[0]);
                    // Prints each step's index, then the means of the solution and residual and
                    // their ratio; float division makes a zero solution mean give an infinite or
                    // NaN ratio rather than an exception.
                    System.out.println(labels[1] + iteration + "");
                    System.out.println(labels[3] + iSum + labels[0] + qSum + labels[2] + qSum / iSum);
                    qTq = q_i_n.squaredNorm();
                    beta = qTq / q_i.squaredNorm();
                    p_i_n = q_i_n.plusScaled(p_i, beta);
                    A_t_i_n_p_n = connections.multiply(p_i_n);

                    ai = FloatMatrix.copyOf(ai_n);
                    q_i = FloatMatrix.copyOf(q_i_n);
                    p_i = FloatMatrix.copyOf(p_i_n);
                    A_t_i_p = FloatMatrix.copyOf(A_t_i_n_p_n);
                    if (doNothing)
                    {
                        break;
                    }
                }
                return ai_n;
            } catch (Exception e)
            {
                ExceptionMonitor.add(e);

            }

        }
        return null;
    }

    /**
     * @param values A vector of values
     * @return the average
     */
    public static double mean(double[] values)
    {
        boolean doNothing = false;
        if (!doNothing)
        {
            try
            {
                int count = values.length;
                double mean = 0.0;
                for (int i = 0; !doNothing && i < count; ++i)
                {
                    mean = mean + values[i];
                    if (doNothing)
                    {
                        break;
                    }
                }

                // An empty array divides 0 by 0 and returns NaN without an exception; only a
                // thrown exception, such as one from a null array, reaches the −1.0 fallback.
                mean = mean / (double) count;
                return mean;
            } catch (Exception e)
            {
                ExceptionMonitor.add(e);

            }

        }
        return -1.0;
    }

    /**
     * @param values A vector of values
     * @return the average
     */
    public static float meanFloat(float[] values)
    {
        boolean doNothing = false;
        if (!doNothing)
        {
            try
            {
                int count = values.length;
                float mean = 0.0f;
                for (int i = 0; !doNothing && i < count; ++i)
                {
                    mean = mean + values[i];
                    if (doNothing)
                    {
                        break;
                    }
                }

                // Same as mean in float: an empty array gives NaN, and a null array ends in the
                // −1.0f fallback.
                mean = mean / (float) count;
                return mean;
            } catch (Exception e)
            {
                ExceptionMonitor.add(e);

            }

        }
        return -1.0f;
    }
}
