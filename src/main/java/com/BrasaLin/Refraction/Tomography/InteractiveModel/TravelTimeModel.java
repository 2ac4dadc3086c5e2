package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.ModelGrid;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.LayerRegistry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

public class TravelTimeModel implements Paintable {
	public boolean debug = true;

	// file data
	public double offset;
	public double elevation;
	public double datum;
	public int sampleCount=0;
	public int flags=0;
	
	// current data
	public boolean showCorrected=false;
	public double scale=5000;	

	// observations
	protected double[] times = new double[100];
	protected double[] distances = new double[100];
	protected int pointCount = 0;

	// synthetic section
	protected boolean gridReady=false;
	protected double[] gridDepths = new double[60];	
	protected double[] gridTimes =  new double[60];	
	protected ModelGrid grid;
	
	// synthetic curve (velocity profile)
	protected boolean profileReady=false;
	protected double[] profile = new double[500];
	protected double[] smoothBuffer= new double[500];
	protected double maxRange;
	protected double step;

	// layered model
	protected boolean valid = false;
	protected String status = "";

	protected int lastIndex;
	protected double[] slopes = new double[100];
	protected double[] corrections = new double[100];
	protected double[] thicknesses = new double[100];
	protected double[] rangeMin = new double[100];
	protected double[] rangeMax = new double[100];

	// paintable interface
	public Color color = Color.BLUE;
	public static int timesEventId;
	public static int rangeEventId;
	public static int profileEventId;

	private static final String[] messages;

	public TravelTimeModel() {
	}

	public TravelTimeModel(RandomAccessFile input) throws Exception {
		int version;

		try {
			// check file type
			int value = input.readInt();
			if (value != 10293839)
				throw new Exception(messages[10]);

			// check version
			version = input.readInt();
			if (version!=1000)
				throw new Exception(messages[1]);

			// gather general info
			offset = input.readDouble();
			elevation = input.readDouble();
			datum = input.readDouble();
			int count = input.readInt();
			if (count < 0 || count > times.length)
				throw new Exception("point count out of range: " + count);
			pointCount = count;

			// gather point info
			for (int t = 0; t < pointCount; t++) {
				times[t] = input.readDouble();
				distances[t] = input.readDouble();
			}
		}

		// propagate 
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

		if (RefractionContext.getInstance()!=null)
			InteractiveModel.apply("");
	}

	public void write(RandomAccessFile output) {
		try {
			// file type and version
			int value = 10293839;
			int version = 1000;
			output.writeInt(value);
			output.writeInt(version);
			if (version == 1000) {
				// general info
				output.writeDouble(offset);
				output.writeDouble(elevation);
				output.writeDouble(datum);
				output.writeInt(pointCount);

				// point info
				for (int t = 0; t < pointCount; t++) {
					output.writeDouble(times[t]);
					output.writeDouble(distances[t]);
				}
			}
		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isDirty(int id) {
		return false;
	}

	@Override
	public int getDepth(int id) {
		return 0;
	}

	public int getPointCount() {
		return pointCount;
	}

	// ===========================================================================	
	// refracted wave travel time inversion support

	// offsets and times
	public void reset() {
		pointCount = 0;
	}

	public void addPoint(double t, double offset) {
		try {
			if (debug)
				System.out.println(messages[9]);
			
			// invalidate existing section
			gridReady = false;
	
			// invalidate existing model
			valid = false;
			status = messages[4];
	
			// record time value 
			if (pointCount >= times.length)
				return;
			times[pointCount] = t;
			distances[pointCount] = 0.001 * offset;
			pointCount++;
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ===========================================================================
	// synthentic seismogram
	public void buildGrid() {
		try {
			// flush current section
			gridReady = false;
			if (debug)
				System.out.println(messages[5]);

			// validate velocity profile
			if (!profileReady)
				return;

			// determine model size
			double maxTimeValue=1.5*times[pointCount-1];
			int gridCol=200;

			double spacing = maxRange / gridCol;
			spacing=Math.max(spacing, 2);	// smallest useful spacing
			gridCol=1+(int)(maxRange/spacing);
			int gridRow=10+(int)(maxTimeValue/spacing);
			if (gridRow<10 || gridCol<2)
				return;

			// build grid
			double left=0-(gridCol-1)*spacing;
			grid = new ModelGrid(spacing, left, gridCol, gridRow);

			// build 1D times curve 
			double[] source=new double[gridCol];
			double[] dest=new double[gridCol];
			for (int col=0; col<gridCol; col++) {
				double x=left+col*spacing;
				source[col]=1*sampleProfile(0-x);
			}
			
			// apply 3 pt smooth
			for (int smooth=1; smooth<=1; smooth++) {
				System.arraycopy(source, 0, dest, 0, source.length);
				for (int col=1; col<dest.length-1; col++)
					source[col]=(dest[col-1]+dest[col]+dest[col+1])/3;	
			}
			
			// map effect on trace
			for (int col=0; col<gridCol; col++) {
				double time=source[col];
				
				// map single col
				for (int row=0; row<gridRow; row++) {	
					grid.cells[row][col]=(float)(1000.0/time);
				}
			}
			grid.lastRow=gridRow-1;
			grid.smooth(-0.01f);
			
			// cache to screen section
			for (int trace = 0; trace < gridDepths.length; trace++) {
				gridDepths[trace] = (trace + 1) * maxTimeValue / gridDepths.length;
				grid.setSpacing((float)gridDepths[trace]);
				
				// cache response
				grid.computeResult(-0.1f,100);
				gridTimes[trace] = grid.result;
			}

			// mark built
			gridReady = true;
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// sample function
	public double sampleProfile(double range) throws Exception {
		try {
			if (!profileReady)
				throw new Exception(messages[3]);
			if (range <= 0)
				return profile[0];
			int index = 1 + (int) (range / step);
			index = Math.max(index,0);
			index=Math.min(index, profile.length-1);
			return profile[index];
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// build 1D profile from velocity profile
	protected void buildProfile() {
		try {
			if (debug)
				System.out.println(messages[8]);
			
			// reset flag
			profileReady = false;
	
			// validate model
			if (!valid)
				return;
			
			// determine profile depth
			maxRange = rangeMax[lastIndex]+200;
	
			// calculate depth interval
			step = maxRange / (profile.length - 1);
	
			// sample into profile
			for (int i = 0; i < profile.length; i++) {
				double val=i*step;
				profile[i] = getVelocityAt(val);
				if (!valid)
					return;
			}
	
			// smooth profile
			double[] source=smoothBuffer;
			for (int smooth=1; smooth<=20; smooth++) {
				System.arraycopy(profile, 0, source, 0, profile.length);
				double p=0.2;
				for (int t = 2; t < profile.length - 2; t++)
					profile[t] = p*(source[t - 2] + source[t - 1] + source[t] + source[t + 1] + source[t + 2]);
			}
			profileReady = true;
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// get status
	public boolean isValid() {
		return valid;
	}
	
	// get status
	public String getStatus() {
		return status;
	}
	
	// calculate time of arrival (scaled for section)
	// - return time in ms
	public double getTravelTime(double distance) {
		try {
			double time = distance / slopes[0];
			for (int index = 0; index <= lastIndex; index++) {
				double tprime = (distance / slopes[index]) + 2 * corrections[index];
				time = Math.min(tprime, time);
			}
			time = 1000 * time;
			return time;
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	// get velocity at depth
	public double getVelocityAt(double range) throws Exception {
		try {
			if (!valid)
				throw new Exception(messages[7]);
			if (lastIndex == 0)
				return slopes[0];
			if (range <= 0)
				return slopes[0];
			if (range >= rangeMax[lastIndex])
				return slopes[lastIndex];
			for (int i = 0; i <= lastIndex; i++)
				if (range >= rangeMin[i] && range <= rangeMax[i])
					return slopes[i];
	
			valid = false;
			return 100;
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// compute model from arrival times
	public void computeModel() {
		try {
			if (debug)
				System.out.println(messages[0]);
			// flush current section and profile
			gridReady = false;
			profileReady = false;
	
			// invalidate model
			valid = false;
	
			// exit if no model
			if (pointCount < 1) {
				status = messages[2];
				return;
			}
	
			// last layer index
			lastIndex = pointCount - 1;
	
			// top layer velocity
			slopes[0] = times[0] / distances[0];

			// single layer model
			if (lastIndex <= 0) {
				valid = true;
				thicknesses[0] = 200;
				rangeMin[0] = 0;
				rangeMax[0] = rangeMin[0] + thicknesses[0];
				buildProfile();
				return;
			}
	
			// velocities & crossovers only
			for (int i = 1; i <= lastIndex; i++) {
				double timeDiff = times[i] - times[i - 1];
				double rangeDiff = distances[i] - distances[i - 1];
	
				// create slownesses
				slopes[i] = timeDiff / rangeDiff;
				if (slopes[i] < slopes[i - 1]*1.0005) {
					status = messages[11];
					return;
				}
			}
	
			// top layer depth
			thicknesses[0] = 0.5 * times[0] * (slopes[1] - slopes[0])
					/ Math.sqrt(slopes[1] * slopes[1] - slopes[0] * slopes[0]);
			corrections[1] = thicknesses[0] * Math.sqrt(slopes[1] * slopes[1] - slopes[0] * slopes[0])
					/ (slopes[1] * slopes[0]);
	
			// top layer range
			rangeMin[0] = 0;
			rangeMax[0] = rangeMin[0] + thicknesses[0];
	
			rangeMin[1]=rangeMax[0];
			rangeMax[1]=rangeMin[1]*1.1;
			thicknesses[1]=rangeMax[1]-rangeMin[1];
			
			// work deeper
			for (int i = 2; i <= lastIndex; i++) {
				// delay between previous layer arrival and current layer
				double previousTime = 2 * corrections[i - 1] + times[i - 1] / slopes[i - 1];
				double currentTime = times[i - 1] / slopes[i];
				double delay = previousTime - currentTime;
	
				double temp = 0;
				for (int j = 0; j <= i - 2; j++) {
					temp = temp
							+ thicknesses[j] * Math.sqrt(slopes[i] * slopes[i] - slopes[j] * slopes[j])
							/ (slopes[j] * slopes[i]);
				}
	
				double factor = Math.sqrt(slopes[i] * slopes[i] - slopes[i - 1] * slopes[i - 1]) / (slopes[i - 1] * slopes[i]);
				thicknesses[i - 1] = (0.5 * delay - temp) / factor;
				if (thicknesses[i - 1] < 1)
					thicknesses[i - 1] = 1;
				if (Double.isNaN(thicknesses[i - 1]) || Double.isInfinite(thicknesses[i - 1]))
					return;
	
				corrections[i] = temp + thicknesses[i - 1] * factor;
	
				rangeMax[i - 1] = rangeMin[i - 1] + thicknesses[i - 1];
				rangeMin[i] = rangeMax[i - 1];
				rangeMax[i] = rangeMin[i] * 1.2;
			}
	
			// mark valid...
			valid = true;
			buildProfile();
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ===========================================================================	
	// paintable implementation	

	@Override
	public void paint(PaintContext context, int id) {
		try {
			if (!valid)
				return;
			if (id==timesEventId)
				drawTimes(context,id);
			else if (id==rangeEventId)
				drawRanges(context,id);
			else if (id==profileEventId)
				drawProfile(context,id);
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void prepare(PaintContext context) {
	}

	// draw synthetic times
	public void drawTimes(PaintContext context, int id) {
		try {
			if (context.pass!=0)
				return;
				
			// section not built
			if (!gridReady) {
				if (debug)
					System.out.println(messages[6]);
				return;
			}
			
			// paint series
			LayerRegistry projection = context.layerRegistry;
			Graphics2D g2 = context.graphics;
			g2.setStroke(StrokeStyles.thickStroke);
			g2.setColor(Color.RED);
			double xs = projection.getXScale();
			double xo = projection.getXOffset();
			double ys = projection.getYScale();
			double yo = projection.getYOffset();
			for (int index = 1; index < gridDepths.length; index++) {
				// get x
				int x1 = (int) (xs * gridDepths[index - 1] + xo);
				int x2 = (int) (xs * gridDepths[index] + xo);
	
				// get y
				double y1v = gridTimes[index - 1];
				double y2v = gridTimes[index];
				
				// correct
				if (showCorrected) {
					y1v=y1v-1000*gridDepths[index-1]/scale;
					y2v=y2v-1000*gridDepths[index]/scale;		
				}
				
				// get y
				int y1 = (int) (ys * y1v + yo);
				int y2 = (int) (ys * y2v + yo);
				g2.drawLine(x1, y1, x2, y2);
			}
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// draw profile
	public void drawProfile(PaintContext context, int id) {
		try {
			if (context.pass!=0)
				return;
			
			// validate profile
			if (!profileReady)
				return;
			
			// draw as profile (single line)
			LayerRegistry projection = context.layerRegistry;
			Graphics2D g2 = context.graphics;
			g2.setStroke(StrokeStyles.mediumStroke);
			g2.setColor(color);
			double xs = projection.getXScale();
			double xo = projection.getXOffset();
			double ys = projection.getYScale();
			double yo = projection.getYOffset();
	
			int size=7;
			int halfSize=size/2;
			for (int index = 1; index < profile.length; index++) {
				int x1 = (int) (xs * profile[index - 1] + xo);
				int x2 = (int) (xs * profile[index] + xo);
				double v1=step*(index-1);
				double v2=step*(index);
				int y1 = (int) (ys * v1 + yo);
				int y2 = (int) (ys * v2 + yo);
				g2.drawLine(x1,y1,x2,y2);
			}
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ranges needed by plot
	@Override
	public void updateXYRange(Range_Double dx, Range_Double dy, int id) {
		try {
			if (id==profileEventId) {
				if (!profileReady)
					return;
	
				// scale x axis
				dx.expandRange(profile[0] * 0.9);
				dx.expandRange(profile[profile.length - 1] * 1.1);
				dy.expandRange(-20);
				dy.expandRange(maxRange + 50);
			}
			
			if (id==rangeEventId) {
				if (!valid)
					return;
	
				// scale x axis
				dx.expandRange(slopes[0] * 0.9);
				dx.expandRange(slopes[lastIndex] * 1.1);
				dy.expandRange(-20);
				dy.expandRange(rangeMax[lastIndex] * 1.1);
			}
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void updateDataRange(Range_Double d, int id) {
	}

	// draw layer ranges
	public void drawRanges(PaintContext context, int id) {
		try {
			if (context.pass!=0)
				return;
			
			// draw ranges between slowness values
			LayerRegistry projection = context.layerRegistry;
			Graphics2D g2 = context.graphics;
			g2.setStroke(StrokeStyles.heavyStroke);
			g2.setColor(color);
			double xs = projection.getXScale();
			double xo = projection.getXOffset();
			double ys = projection.getYScale();
			double yo = projection.getYOffset();
	
			// slowness line graph
			for (int index = 0; index < lastIndex; index++) {
				int x1 = (int) (xs * slopes[index] + xo);
				int x2 = (int) (xs * slopes[index + 1] + xo);
				int y = (int) (ys * rangeMax[index] + yo);
				g2.drawLine(x1, y, x2, y);
			}
			
			// detail layers as vertical lines
			for (int index = 0; index <= lastIndex; index++) {
				int x = (int) (xs * slopes[index] + xo);
				int y1 = (int) (ys * rangeMin[index] + yo);
				int y2 = (int) (ys * rangeMax[index] + yo);
				if (index==lastIndex)
					y2=2000;
				g2.drawLine(x, y1, x, y2);
			}
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ===========================================================================
	// decode message table and event ids
	static {
		String[] decoded = new String[12]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '!';
		int position = -1;
		int key = 35;
		boolean lastPart = false;
		while (!packed.isEmpty()) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 41;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 16;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 108;
					break;
				default:
					mask = 72;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u000b';
			position = -1;
			key = 102;
			lastPart = true;
		}
		messages = decoded;
		timesEventId = 1000;
		rangeEventId = 2000;
		profileEventId = 2001;
	}
}
