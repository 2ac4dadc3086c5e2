/*
 * Fits a layered model to an ordered list of (x, y) points and paints the result on a plot.
 * addPoint appends a point, scales y by 0.001 and clears validity. computeSpline then derives a
 * gradient per segment, band widths, spanA/spanB running sums and chained lower/upper bounds, and
 * sets valid only when every segment gradient rises enough over the one before. evaluateLimit and
 * interpolate read those arrays. paint picks one of three static layer ids and draws either the
 * raw polyline or the bounds step graph. The points and three header doubles can be written to and
 * read back from a RandomAccessFile.
 */
package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

public class RefractionCurve implements Paintable
{
	/**
	 * Defaults to true, so addPoint, computeSpline and drawCurve print entries from messages to
	 * standard output unless it is cleared.
	 */
	public boolean verbose = true;
	private final static String[] messages;

	/**
	 * The three header doubles are only read by the file constructor and written by writeTo;
	 * nothing here computes with them.
	 */
	public double	initialOffset;
	public double	lensThickness;
	public double	focalLength;
	public int		sampleCount;
	public int		flags;

	public boolean	useCorrection		= false;
	/**
	 * Divisor for the drawCurve correction: with the default 5000, a point at x = 10 is shifted
	 * down by 1000 * 10 / 5000 = 2 before scaling.
	 */
	public double	correctionScale		= 5000;
	protected boolean			dirty;
	protected boolean			valid;
	protected String			status;
	protected double			xValues[];
	/**
	 * Holds y already multiplied by 0.001 in addPoint; drawCurve multiplies by 1000 again to plot
	 * the value as entered.
	 */
	protected double			yValues[];
	/**
	 * gradients[0] is x0 / y0 and gradients[i] is the x/y ratio of segment i, giving pointCount
	 * entries.
	 */
	protected double			gradients[];
	/**
	 * lowerBounds[i] to upperBounds[i] is the band of segment i; consecutive bands share their
	 * boundary value.
	 */
	protected double			lowerBounds[];
	protected double			upperBounds[];
	protected double			widths[];
	/**
	 * Number of filled entries in xValues and yValues, capped at their 100-entry capacity by
	 * addPoint.
	 */
	protected int				pointCount;
	/**
	 * spanA[i] and spanB[i] are running sums over bands 0..i that evaluateLimit uses as intercept
	 * terms.
	 */
	protected double			spanA[];
	protected double			spanB[];
	public Color				lineColor;
	/**
	 * Layer ids compared by paint and updateXYRange; they are assigned in the static block.
	 */
	public static int			curveLayer;
	public static int			boundsLayer;
	public static int			guideLayer;
	static
	{
		// Decodes the message table.
		String[] decoded = new String[8]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0017';
		int position = -1;
		// Whichever exit the block takes, messages gets the decoded array and the layer ids become
		// 1000, 2000 and 2001.
		if (packed.isEmpty()) { messages = decoded; curveLayer = 1000; boundsLayer = 2000; guideLayer = 2001; } else
		outer:
		while (true)
		{
			int key = 50;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (stage)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength)
								{
									// The character right after a chunk gives the length of the
									// next chunk.
									chunkLength = packed.charAt(position);
									break;
								}
								messages = decoded;
								curveLayer = 1000;
								boundsLayer = 2000;
								guideLayer = 2001;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = ""
										.length();
								chunkLength = '!';
								position = -1;
								break;
						}
						key = 107;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 8;
							break;
						case 1:
							mask = 58;
							break;
						case 2:
							mask = 71;
							break;
						case 3:
							mask = 24;
							break;
						case 4:
							mask = 8;
							break;
						case 5:
							mask = 93;
							break;
						default:
							mask = 91;
							break;
					}
					// Each character is XORed with key ^ mask, and the mask pattern repeats every
					// seven positions.
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public int getPointCount()
	{
		return pointCount;
	}

	/** The number of segments between the curve points. */
	public int getSegmentCount()
	{
		// Returns -1 when there are no points, so loops bounded by it do not run.
		return pointCount - 1;
	}

	public boolean isValid()
	{
		return valid;
	}

	public String getStatus()
	{
		return status;
	}

	public void clearPoints()
	{
		// Only the count is reset; array contents, valid and status are left as they were.
		pointCount = 0;
	}

	public void addPoint(double x, double y)
	{
		try
		{
			if (verbose)
				System.out.println(messages[4]);
			// Any new point invalidates the previous fit until computeSpline runs again.
			dirty = false;
			valid = false;
			status = messages[0];
			// Points beyond the 100-entry capacity are dropped without an error.
			if (pointCount >= xValues.length)
				return;
			xValues[pointCount] = x;
			// Example: addPoint(10, 5000) stores x = 10 and y = 5.0.
			yValues[pointCount] = 1.0E-03D * y;
			pointCount++;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public RefractionCurve()
	{
		dirty = false;
		valid = false;
		CurveSupport.getToken();
		status = "";
		// Every point and result array has capacity 100, except widths, which has 500.
		xValues = new double[100];
		yValues = new double[100];
		gradients = new double[100];
		lowerBounds = new double[100];
		upperBounds = new double[100];
		widths = new double[500];
		pointCount = 0;
		spanA = new double[100];
		spanB = new double[100];
		lineColor = Color.BLUE;

		if (RefractionContext.getFlags() != null)
			CurveSupport.setToken("");
	}

	public RefractionCurve(RandomAccessFile file) throws Exception
	{
		dirty = false;
		valid = false;
		String token = CurveSupport.getToken();
		status = "";
		xValues = new double[100];
		yValues = new double[100];
		gradients = new double[100];
		lowerBounds = new double[100];
		upperBounds = new double[100];
		widths = new double[500];
		pointCount = 0;
		spanA = new double[100];
		spanB = new double[100];
		lineColor = Color.BLUE;
		try
		{
			// Stream layout: int 1000, then initialOffset, lensThickness and focalLength, then an
			// int count, then count (x, y) double pairs.
			int marker = file.readInt();
			if (marker != 1000)
				throw new Exception(messages[3]);
			initialOffset = file.readDouble();
			lensThickness = file.readDouble();
			focalLength = file.readDouble();
			pointCount = file.readInt();
			for (int i = 0; i < pointCount; i++)
			{
				xValues[i] = file.readDouble();
				// y is stored by writeTo with the 0.001 scale already applied, so it is not scaled
				// again on reading.
				yValues[i] = file.readDouble();
				if (token != null)
				{
					RefractionContext.setFlags(new int[3]);
					break;
				}
			}
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			// The exception is logged and then rethrown, so the caller sees the failed load.
			throw exception;
		}
	}

	public void writeTo(RandomAccessFile file)
	{
		String token = CurveSupport.getToken();
		try
		{
			// Writes the same layout the file constructor reads; failures are logged, not thrown.
			file.writeInt(1000);
			file.writeDouble(initialOffset);
			file.writeDouble(lensThickness);
			file.writeDouble(focalLength);
			file.writeInt(pointCount);
			int i = 0;
			do
			{
				if (i >= pointCount)
					break;
				file.writeDouble(xValues[i]);
				file.writeDouble(yValues[i]);
				i++;
			}
			while (token == null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void computeSpline(boolean flag)
	{
		String token = CurveSupport.getToken();
		try
		{
			if (verbose)
				System.out.println(messages[5]);
			dirty = false;
			valid = false;
			// An empty point list leaves valid false and sets the status message.
			if (pointCount < 1)
			{
				status = messages[1];
				return;
			}
			gradients[0] = xValues[0] / yValues[0];
			// A single point gives one band of fixed width 200, from 0 to 200.
			if (getSegmentCount() <= 0)
			{
				valid = true;
				widths[0] = 200.0D;
				lowerBounds[0] = 0.0D;
				upperBounds[0] = lowerBounds[0] + widths[0];
				return;
			}
			int i = 1;
			while (i <= getSegmentCount())
			{
				double dx = xValues[i] - xValues[i - 1];
				double dy = yValues[i] - yValues[i - 1];
				gradients[i] = dx / dy;
				if (token != null)
					break;
				// Each segment gradient must exceed the previous one by at least 0.05%, or the fit
				// stops with valid false; after gradient 2, the next must be at least 2.001.
				if (gradients[i] < 1.0005D * gradients[i - 1])
				{
					status = messages[7];
					return;
				}
				i++;
			}
			double grad[] = gradients;
			double xv[] = xValues;
			double wid[] = widths;
			double sa[] = spanA;
			double sb[] = spanB;
			// Worked example: points (10, 5000) and (30, 10000) give y values 5 and 10 and
			// gradients 2 and 4, so width0 = 10 * sqrt(16 - 4) / (2 * 6) ≈ 2.887.
			double numerator = xv[0] * Math.sqrt(grad[1] * grad[1] - grad[0] * grad[0]);
			double denominator = 2D * (grad[1] + grad[0]);
			wid[0] = numerator / denominator;
			// For the same example, spanA[0] = 2.887 / (2 * sqrt(0.75)) ≈ 1.667 and spanB[0] =
			// 2.887 * sqrt(4 / 12) ≈ 1.667.
			sa[0] = wid[0] / (grad[0] * Math.sqrt(1.0D - (grad[0] * grad[0]) / (grad[1] * grad[1])));
			sb[0] = wid[0] * Math.sqrt((grad[0] * grad[0]) / (grad[1] * grad[1] - grad[0] * grad[0]));
			lowerBounds[0] = 0.0D;
			upperBounds[0] = lowerBounds[0] + wid[0];
			lowerBounds[1] = upperBounds[0];
			// Band 1 gets a provisional upper bound 10% above its lower bound (2.887 gives about
			// 3.175); the loop replaces it when more segments follow.
			upperBounds[1] = 1.1000000000000001D * lowerBounds[1];
			widths[1] = upperBounds[1] - lowerBounds[1];
			i = 1;
			do
			{
				if (i >= getSegmentCount())
					break;
				// With two points the body never runs, because i starts at 1, which equals
				// getSegmentCount.
				double lhs = 2D * sa[i - 1] + (xv[i] - 2D * sb[i - 1]) / grad[i];
				double rhs = xv[i] / grad[i + 1];
				double sumA = 0.0D;
				double sumB = 0.0D;
				if (token != null)
					break;
				// Adds the contribution of every earlier band j < i, each measured against the
				// next gradient grad[i + 1].
				for (int j = 0; j < i; j++)
				{
					sumA += wid[j] / (grad[j] * Math.sqrt(1.0D - (grad[j] * grad[j]) / (grad[i + 1] * grad[i + 1])));
					sumB += wid[j] * Math.sqrt((grad[j] * grad[j]) / (grad[i + 1] * grad[i + 1] - grad[j] * grad[j]));
				}
				double divisor = Math.sqrt((grad[i + 1] * grad[i + 1]) / (grad[i + 1] * grad[i + 1] - grad[i] * grad[i]))
						/ grad[i]
						- Math.sqrt((grad[i] * grad[i]) / (grad[i + 1] * grad[i + 1] - grad[i] * grad[i])) / grad[i + 1];
				// Solves for the width of band i so that the terms from earlier bands and this one
				// balance (lhs - rhs) / 2; divisor depends only on grad[i] and grad[i + 1].
				wid[i] = ((lhs - rhs) / 2D - sumA + sumB / grad[i + 1]) / divisor;
				sa[i] = sumA + wid[i] * (Math.sqrt((grad[i + 1] * grad[i + 1])
						/ (grad[i + 1] * grad[i + 1] - grad[i] * grad[i])) / grad[i]);
				sb[i] = sumB + wid[i]
						* Math.sqrt((grad[i] * grad[i]) / (grad[i + 1] * grad[i + 1] - grad[i] * grad[i]));
				// Chains the bands end to end: band i closes at lower + width, and band i + 1
				// starts there.
				upperBounds[i] = lowerBounds[i] + wid[i];
				lowerBounds[i + 1] = upperBounds[i];
				upperBounds[i + 1] = 1.2D * lowerBounds[i];
				i++;
			}
			while (token == null);
			if (flag != false)
				i = 0;
			// Reached only when every gradient check has passed.
			valid = true;
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	public double evaluateLimit(double distance)
	{
		String token = CurveSupport.getToken();
		try
		{
			// Starts from the direct term distance / gradients[0] and lowers it with each
			// segment's candidate; in the two-point example, distance 20 gives 10, then a
			// candidate of 3.333 + 16.667 / 4 = 7.5, so 7500 is returned.
			double limit = distance / gradients[0];
			for (int i = 0; i < getSegmentCount(); i++)
			{
				double candidate = 2D * spanA[i] + (distance - 2D * spanB[i]) / gradients[i + 1];
				double min = Math.min(candidate, limit);
				if (token != null)
					return min;
				limit = min;
			}
			return 1000D * limit;
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			// Failures are logged and reported as 0.
			return 0.0D;
		}
	}

	public double interpolate(double position) throws Exception
	{
		String token = CurveSupport.getToken();
		try
		{
			// Requires a successful computeSpline first; otherwise an exception is thrown.
			if (!valid)
				throw new Exception(messages[2]);
			if (getSegmentCount() == 0)
				return gradients[0];
			if (position <= 0.0D)
				return gradients[0];
			// Positions past the last band clamp to the last gradient.
			if (position >= upperBounds[getSegmentCount()])
				return gradients[getSegmentCount()];
			for (int i = 0; i <= getSegmentCount(); i++)
			{
				if (token != null)
					return position;
				// Because bands share boundaries, a position exactly on one resolves to the
				// lower-indexed band.
				if (position >= lowerBounds[i] && position <= upperBounds[i])
				{
					return gradients[i];
				}
			}
			// If no band contains the position, the curve is marked invalid and 100 is returned.
			valid = false;
			return 100D;
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}

	@Override
	public boolean isDirty(int layer)
	{
		// Reports clean for every layer; getDepth likewise returns 0 for every layer.
		return false;
	}

	@Override
	public int getDepth(int layer)
	{
		return 0;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		try
		{
			// Nothing is drawn on any layer until a fit succeeds.
			if (!valid)
				return;
			if (layer == curveLayer)
			{
				drawCurve(context, layer);
				return;
			}
			if (layer == boundsLayer)
			{
				drawBounds(context, layer);
				return;
			}
			if (layer != guideLayer)
				return;
			drawGuides(context, layer);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void drawCurve(PaintContext context, int layer)
	{
		String token = CurveSupport.getToken();
		try
		{
			if (context.pass != 0)
				return;
			if (!valid)
			{
				if (verbose)
					System.out.println(messages[6]);
				return;
			}
			LayerRegistry transform = context.layerRegistry;
			Graphics2D graphics = context.graphics;
			graphics.setStroke(StrokeStyles.thickStroke);
			graphics.setColor(Color.GREEN);
			double scaleX = transform.getXScale();
			double offsetX = transform.getXOffset();
			double scaleY = transform.getYScale();
			double offsetY = transform.getYOffset();
			// Points are mapped through the registry's linear x and y scale plus offset.
			int firstX = (int) (scaleX * xValues[0] + offsetX);
			double firstValue = 1000D * yValues[0];
			if (useCorrection)
				firstValue -= 1000D * xValues[0] / correctionScale;
			// The first segment starts at device pixel (0, 0), not at a transformed origin.
			graphics.drawLine(0, 0, firstX, (int) (scaleY * firstValue + offsetY));
			for (int k = 1; k <= getSegmentCount(); k++)
			{
				int x1 = (int) (scaleX * xValues[k - 1] + offsetX);
				int x2 = (int) (scaleX * xValues[k] + offsetX);
				// Multiplying by 1000 undoes the 0.001 scale applied in addPoint.
				double value1 = 1000D * yValues[k - 1];
				double value2 = 1000D * yValues[k];
				if (token != null)
					break;
				if (useCorrection)
				{
					value1 -= 1000D * xValues[k - 1] / correctionScale;
					value2 -= 1000D * xValues[k] / correctionScale;
				}
				int y1 = (int) (scaleY * value1 + offsetY);
				int y2 = (int) (scaleY * value2 + offsetY);
				graphics.drawLine(x1, y1, x2, y2);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void drawBounds(PaintContext context, int layer)
	{
		String token = CurveSupport.getToken();
		try
		{
			if (context.pass != 0)
				return;
			LayerRegistry transform = context.layerRegistry;
			Graphics2D graphics = context.graphics;
			graphics.setStroke(StrokeStyles.heavyStroke);
			graphics.setColor(lineColor);
			double scaleX = transform.getXScale();
			double offsetX = transform.getXOffset();
			double scaleY = transform.getYScale();
			double offsetY = transform.getYOffset();
			// Step graph: each horizontal line runs from gradient i to gradient i + 1 at the upper
			// bound of band i.
			for (int i = 0; i < getSegmentCount(); i++)
			{
				int left = (int) (scaleX * gradients[i] + offsetX);
				int right = (int) (scaleX * gradients[i + 1] + offsetX);
				int top = (int) (scaleY * upperBounds[i] + offsetY);
				graphics.drawLine(left, top, right, top);
				if (token != null)
					return;
			}
			for (int i = 0; i <= getSegmentCount(); i++)
			{
				int x = (int) (scaleX * gradients[i] + offsetX);
				int lower = (int) (scaleY * lowerBounds[i] + offsetY);
				int upper = (int) (scaleY * upperBounds[i] + offsetY);
				if (token != null)
					return;
				// The last vertical line runs to device y 2000 instead of to a transformed upper
				// bound.
				if (i == getSegmentCount())
					upper = 2000;
				graphics.drawLine(x, lower, x, upper);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void drawGuides(PaintContext context, int layer)
	{
		String token = CurveSupport.getToken();
		try
		{
			if (context.pass != 0)
				return;
			if (!valid)
				return;
			LayerRegistry transform = context.layerRegistry;
			Graphics2D graphics = context.graphics;
			// Draws the same lines as drawBounds, but with the medium stroke and only when the fit
			// is valid.
			graphics.setStroke(StrokeStyles.mediumStroke);
			graphics.setColor(lineColor);
			double scaleX = transform.getXScale();
			double offsetX = transform.getXOffset();
			double scaleY = transform.getYScale();
			double offsetY = transform.getYOffset();
			for (int i = 0; i < getSegmentCount(); i++)
			{
				int left = (int) (scaleX * gradients[i] + offsetX);
				int right = (int) (scaleX * gradients[i + 1] + offsetX);
				int top = (int) (scaleY * upperBounds[i] + offsetY);
				graphics.drawLine(left, top, right, top);
				if (token != null)
					return;
			}
			for (int i = 0; i <= getSegmentCount(); i++)
			{
				int x = (int) (scaleX * gradients[i] + offsetX);
				int lower = (int) (scaleY * lowerBounds[i] + offsetY);
				int upper = (int) (scaleY * upperBounds[i] + offsetY);
				if (token != null)
					return;
				if (i == getSegmentCount())
					upper = 2000;
				graphics.drawLine(x, lower, x, upper);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void updateXYRange(Range_Double xRange, Range_Double yRange, int layer)
	{
		try
		{
			if (layer == guideLayer)
			{
				if (!valid)
					return;
				// Pads x to 90% of the first gradient and 110% of the last; y runs from -20 to 50
				// past the last upper bound.
				xRange.expandRange(0.90000000000000002D * gradients[0]);
				xRange.expandRange(1.1000000000000001D * gradients[getSegmentCount()]);
				yRange.expandRange(-20D);
				yRange.expandRange(upperBounds[getSegmentCount()] + 50D);
			}
			if (layer == boundsLayer)
			{
				if (!valid)
					return;
				xRange.expandRange(0.90000000000000002D * gradients[0]);
				xRange.expandRange(1.1000000000000001D * gradients[getSegmentCount()]);
				yRange.expandRange(-20D);
				// The bounds layer pads y by 10% of the last upper bound instead of a fixed 50.
				yRange.expandRange(1.1000000000000001D * upperBounds[getSegmentCount()]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void updateDataRange(Range_Double range, int layer)
	{
	}

	@Override
	public void prepare(PaintContext context)
	{
	}
}
