package com.BrasaLin.AVO;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Velocity.SpectrumTable;

/**
 * CurveFitter - AVO curve fitting by least-squares regression
 * <p>
 * Traces are accumulated with {@link #addSample} into per-sample sums of amplitudes
 * and weights; {@link #fit()} then computes intercept and slope for each time sample,
 * their mean magnitudes, a smoothed amplitude envelope, and per-sample gain and
 * correction values.
 * <p>
 * <b>Regression Algorithm:</b>
 * <ol>
 * <li>Take the peak absolute envelope within a window around each sample and smooth it</li>
 * <li>For each sample with more than one accumulated trace, solve the least-squares
 * line of amplitude against squared weight</li>
 * <li>Average the absolute intercepts and slopes over all samples</li>
 * <li>Solve the per-sample corrections and refit the gains</li>
 * </ol>
 */
public class CurveFitter
{
	// Regression coefficient arrays - computed by fit()
	
	/** Regression intercept values - one per time sample */
	public float intercept[];
	
	/** Regression slope values - one per time sample */
	public float slope[];
	
	// Accumulated statistics from addSample() calls
	
	/** Count of traces accumulated per time sample */
	public double counts[];
	
	/** Sum of squared weights per time sample */
	public double sumWeightSq[];
	
	/** Sum of amplitudes per time sample */
	public double sumWeighted[];
	
	/** Sum of squared weights, squared, per time sample */
	public double sumSquaredX[];
	
	/** Sum of squared weight times amplitude per time sample */
	public double sumXY[];
	
	/** Minimum envelope value - lower bound of amplitude variations */
	public float lowerEnvelope[];
	
	/** Maximum envelope value - upper bound of amplitude variations */
	public float upperEnvelope[];
	
	/** Distance-weighted smoothing of the peak absolute envelope */
	public float smoothed[];
	
	// Metrics computed by fit()
	
	/** Average absolute intercept magnitude across all samples */
	public double meanAbsIntercept = 0.0;
	
	/** Average absolute slope magnitude across all samples */
	public double meanAbsSlope = 0.0;
	
	/** Slope-to-intercept ratio of the mean magnitudes */
	public double slopeRatio = 0.0;
	
	/** Working array holding the copied trace, and the peak envelope during fit() */
	public float rawValues[];
	
	/** Maximum trace offset observed during sampling */
	public double maxOffset;
	
	/** Number of traces added */
	public double updateCount;
	
	/**
	 * Correction window size.
	 * computeCorrection currently uses a half-width of 1 regardless of this value.
	 */
	public int windowSize = 5;
	
	/**
	 * Per-sample gain — one per time sample.
	 * Fitted for the current correction value.
	 */
	public float gain[];
	
	/**
	 * Per-sample correction value — one per time sample.
	 * Computed by computeCorrection.
	 */
	public float correction[];

	/** Allocate all regression arrays for given time sample count */
	public void allocate(int nts)
	{
		try
		{
			if (counts == null || counts.length != nts)
			{
				lowerEnvelope = new float[nts];
				upperEnvelope = new float[nts];
				smoothed = new float[nts];
				intercept = new float[nts];
				slope = new float[nts];
				counts = new double[nts];
				sumWeightSq = new double[nts];
				sumWeighted = new double[nts];
				sumSquaredX = new double[nts];
				sumXY = new double[nts];
				rawValues = new float[nts];
				gain = new float[nts];
				correction = new float[nts];
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Reset the accumulation and regression state */
	public void reset()
	{
		try
		{
			updateCount = 0;
			maxOffset = 0;
			meanAbsIntercept = 0;
			meanAbsSlope = 0;
			slopeRatio = 0;
			for (int itime = 0; itime < counts.length; itime++)
			{
				lowerEnvelope[itime] = 0.0f;
				upperEnvelope[itime] = 0.0f;
				smoothed[itime] = 0.0f;
				counts[itime] = 9.99994610111476e-41;
				sumWeightSq[itime] = 0.0;
				sumWeighted[itime] = 0.0;
				sumSquaredX[itime] = 0.0;
				sumXY[itime] = 0.0;
				gain[itime] = 0.0f;
				correction[itime] = 0.0f;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Accumulate a trace into the curve fitting sums; call once per trace during sampling phase.
	 * <p>
	 * Updates envelope and regression sums for each sample from the start index on.
	 *
	 * @param paTrace FloatArrayWrapper containing amplitude data
	 * @param start   Starting time sample index
	 * @param avo     Table that computes the per-sample weights for the offset
	 * @param offset  Trace offset distance for weight computation
	 */
	public void addSample(FloatArrayWrapper paTrace, int start, SpectrumTable avo, double offset) throws Exception
	{
		try
		{
			avo.computeWeights(offset);
			if (avo.weights.length != counts.length)
				throw new Exception(errorMessages[0]);
			if (avo.weights.length != paTrace.length())
				throw new Exception(errorMessages[1]);
			paTrace.copyToArray(rawValues);
			start = Math.max(start, 0);
			start = Math.min(start, rawValues.length - 1);
			for (int itime = start; itime < rawValues.length; itime++)
			{
				upperEnvelope[itime] = Math.max(upperEnvelope[itime], rawValues[itime]);
				lowerEnvelope[itime] = Math.min(lowerEnvelope[itime], rawValues[itime]);
				counts[itime]++;
				double weightSq = ((double) avo.weights[itime]) * avo.weights[itime];
				sumWeighted[itime] += rawValues[itime];
				sumWeightSq[itime] += weightSq;
				sumXY[itime] += weightSq * rawValues[itime];
				sumSquaredX[itime] += weightSq * weightSq;
			}
			updateCount++;
			maxOffset = Math.max(maxOffset, offset);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Compute the gain for one time sample, given a correction value.
	 * <p>
	 * With fewer than two accumulated traces the mean amplitude is used.
	 *
	 * @param sample Time sample index
	 * @param corr   Correction value
	 */
	protected void computeGain(int sample, float corr) throws Exception
	{
		try
		{
			if (counts[sample] < 1.5)
			{
				gain[sample] = (float) (sumWeighted[sample] / counts[sample]);
				return;
			}
			float smoothCorr = (float) (corr * sumWeightSq[sample]);
			double det = counts[sample] + 2.0 * smoothCorr + corr * corr * sumSquaredX[sample];
			double val = sumWeighted[sample] + corr * sumXY[sample];
			gain[sample] = (float) (val / det);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Compute the correction for one time sample.
	 * <p>
	 * Four damped update steps over the sample and its direct neighbours,
	 * clamped to the range [-6, 6].
	 *
	 * @param sample Time sample index
	 * @see #solveCorrections()
	 */
	protected void computeCorrection(int sample) throws Exception
	{
		try
		{
			if (counts[sample] < 1.5)
			{
				correction[sample] = 0.0f;
				return;
			}
			int halfWindow = windowSize / 2;
			halfWindow = 1;
			int start = Math.max(0, sample - halfWindow);
			int end = Math.min(sample + halfWindow, counts.length - 1);
			float corr = 0.0f;
			for (int iter = 0; iter < 4; iter++)
			{
				for (int j = start; j <= end; j++)
				{
					computeGain(j, corr);
				}
				double num = 0.0, denomIntercept = 1e-20, denomSlope = 0.0;
				for (int j = start; j <= end; j++)
				{
					if (counts[j] > 1.5)
					{
						num += gain[j] * gain[j] * sumWeightSq[j];
						denomIntercept += gain[j] * gain[j] * sumSquaredX[j];
						denomSlope += gain[j] * sumXY[j];
					}
				}
				try
				{
					double newCorr = 0.0;
					newCorr = (denomSlope - num) / denomIntercept;
					corr += (float) (0.5 * (newCorr - corr));
				}
				catch (Exception ignored)
				{
				}
				corr = Math.max(corr, -6.0f);
				corr = Math.min(corr, 6.0f);
			}
			correction[sample] = corr;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Compute the correction for every time sample, then refit each gain
	 * with its correction.
	 *
	 * @see #computeCorrection(int)
	 * @see #computeGain(int, float)
	 */
	protected void solveCorrections() throws Exception
	{
		try
		{
			for (int itime = 0; itime < counts.length; itime++)
			{
				computeCorrection(itime);
			}
			for (int itime = 0; itime < counts.length; itime++)
			{
				computeGain(itime, correction[itime]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Execute AVO curve fitting via regression: envelope, intercept/slope, corrections.
	 * <p>
	 * This method implements the complete AVO analysis pipeline:
	 * 1. Peak absolute envelope within ±6 samples, then distance-weighted smoothing
	 * 2. Least-squares regression for each time sample using accumulated sums
	 * 3. Mean magnitudes of intercept and slope, and their ratio
	 * 4. Per-sample corrections and gains
	 *
	 * @throws Exception If fitting fails
	 */
	public void fit() throws Exception { float paTrace[] = rawValues; 
		try
		{
			// Peak absolute envelope within the window around each sample
			int halfWindow = 6;
			for (int itime = 0; itime < counts.length; itime++)
			{
				float max = 0.0f;
				for (int j = itime - halfWindow; j <= itime + halfWindow; j++)
				{
					if (j < 0 || j >= counts.length)
						continue;
					max = Math.max(upperEnvelope[j], max);
					max = Math.max(-lowerEnvelope[j], max);
				}
				paTrace[itime] = max;
			}
			// Time-direction smoothing, neighbours weighted by 1/(2+distance)
			for (int itime = 0; itime < counts.length; itime++)
			{
				float rsum = 0.0f;
				float wsum = 1e-20f;
				for (int j = itime - halfWindow; j <= itime + halfWindow; j++)
				{
					if (j < 0 || j >= counts.length)
						continue;
					float weight = 1.0f / (2 + Math.abs(itime - j));
					rsum += weight * paTrace[j];
					wsum += weight;
				}
				smoothed[itime] = rsum / wsum;
			}
			meanAbsIntercept = 0.0;
			meanAbsSlope = 0.0;
			slopeRatio = 0.0;
			boolean first = false;
			// Least-squares regression for each time sample
			for (int itime = 0; itime < counts.length; itime++)
			{
				intercept[itime] = 0;
				slope[itime] = 0;
				if (counts[itime] > 1.5)
				{
					double denom = counts[itime] * sumXY[itime] -sumWeightSq[itime] * sumWeighted[itime];
					double denomslope = counts[itime] * sumSquaredX[itime] - sumWeightSq[itime] * sumWeightSq[itime];
					if (itime > 1300 )
						first = true;
					if (Math.abs(denomslope) > 1.0000e-13)
					{
						slope[itime] = (float)(denom/ denomslope);
						intercept[itime] = (float)((sumWeighted[itime] - slope[itime] * sumWeightSq[itime])/ counts[itime]);
					}
					else
					{
						slope[itime] = 0;
						intercept[itime] = 0;
					}
				}
				meanAbsIntercept += Math.abs(intercept[itime]);
				meanAbsSlope += Math.abs(slope[itime]);
			}
			meanAbsIntercept /= 1e-20 + counts.length;
			meanAbsSlope /= 1e-20 + counts.length;
			slopeRatio = meanAbsSlope /(1e-20 + meanAbsIntercept);
			solveCorrections();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	private static final String errorMessages[];
	static
	{
		String decoded[] = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '&';
		int pos = -1;
		while (!packed.isEmpty())
		{
			pos++;
			char chars[] = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int ix = 0; ix < chars.length; ix++)
			{
				int mask;
				switch (ix % 7)
				{
					case 0:
						mask = 91;
						break;
					case 1:
						mask = 84;
						break;
					case 2:
						mask = 52;
						break;
					case 3:
						mask = 20;
						break;
					case 4:
						mask = 105;
						break;
					case 5:
						mask = 53;
						break;
					default:
						mask = 21;
						break;
				}
				chars[ix] = (char) (chars[ix] ^ (33 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		errorMessages = decoded;
	}
}
