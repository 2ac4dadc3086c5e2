package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorPalette;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class EnsemblePainter implements Paintable
{
	public EnsemblePainter() {
	}
	
	protected Ensemble ensemble = null;
	public int visibleTraceCount = 0;
	public boolean repaintNeeded = true;
	public int renderLayer = 1;
	public boolean useSecondaryPalette = false;
	
	public double xScale, xOffset;
	public double yScale, yOffset;
	
	public double rangeMin, rangeMax;
	public double viewMin, viewMax;
	
	public int pixelTraceCount;
	
	protected Graphics2D graphics = null;
	
	public float gainScaleX = 1.1f;
	public float gainScaleY = 1.1f;
	
	public boolean clipToView = false;
	
	public boolean normalizePerTrace = true;
	
	protected float[] sampleBuffer = new float[3];
	
	protected double lastScale;
	protected int lastCount;
	protected double lastOffset;
	protected double lastStart;
	protected double lastEnd;
	protected double lastInterval;

	@Override
	public boolean isDirty(int layer)
	{
		return repaintNeeded;
	}

	@Override
	public int getDepth(int layer)
	{
		return renderLayer;
	}
	
    private static final String[] lookupStrings;
    
    // Decodes the string table; each segment after the first is preceded by its length.
    static {
        String[] decodedStrings = new String[5]; java.util.Arrays.fill(decodedStrings, "");
        int decodeIdx = 0;
        String encoded = "";
        int segEnd = "".length();
        char segmentLength = '\u0005';
        int prevIdx = -1;
        if (encoded.isEmpty()) { lookupStrings = decodedStrings; } else
        decode: while (true) {
            int stringSeed = 0x68;
            prevIdx++;
            String tempString = encoded.substring(prevIdx, prevIdx + segmentLength);
            int pass = -1;
            while (true) {
                char[] byteArray = tempString.toCharArray();
                for (int byteIdx = 0; byteIdx < byteArray.length; byteIdx++) {
                    int byteSeed;
                    switch (byteIdx % 0x07) {
                        case 0x00 : byteSeed = 0x2F; break;
                        case 0x01 : byteSeed = 0x54; break;
                        case 0x02 : byteSeed = 0x15; break;
                        case 0x03 : byteSeed = 0x0E; break;
                        case 0x04 : byteSeed = 0x2D; break;
                        case 0x05 : byteSeed = 0x70; break;
                        default   : byteSeed = 0x6F; break;
                    }
                    byteArray[byteIdx] = (char)(byteArray[byteIdx] ^ (stringSeed ^ byteSeed));
                }
                tempString = new String(byteArray).intern();
                switch (pass) {
                    case 0:
                        decodedStrings[decodeIdx++] = tempString;
                        if ((prevIdx += segmentLength) < segEnd) {
                            segmentLength = encoded.charAt(prevIdx);
                            break;
                        }
                        lookupStrings = decodedStrings;
                        break decode;
                    default:
                        decodedStrings[decodeIdx++] = tempString;
                        if ((prevIdx += segmentLength) < segEnd) {
                            segmentLength = encoded.charAt(prevIdx);
                            continue decode;
                        }
                        encoded = "";
                        segEnd = "".length();
                        segmentLength = '\u001b';
                        prevIdx = -1;
                        break;
                }
                stringSeed = 0x63;
                prevIdx++;
                tempString = encoded.substring(prevIdx, prevIdx + segmentLength);
                pass = 0;
            }
        }
    }
    
    protected void drawPickMarkers(PaintContext context, Object handleID)
    {
    	final String s[] = com.BrasaLin.Windows.Java2D.Paintables.LookupStrings.getStrings();
    	
        try
        {
    		EnsembleFirstBreakPickPlotData plotData = this.ensemble.pickPlotData();
        
    	    for(int i = 0; i < plotData.size(); i++)
    	    {
    	        EnsembleFirstBreakPickPlotData.Entry entry = plotData.getEntry(i);
    	         if (s != null) return;
    	        if(!this.ensemble.dictionary().containsEntry(lookupStrings[0], entry.name)) continue;

    	        graphics.setColor(entry.color);
    	        
    	        
    	        int w=entry.size, hw=w/2;
    	        
    	        int headerEntry = this.ensemble.dictionary().getEntryIndex(lookupStrings[2], entry.name);
    	        
    	        for(int j = 0; j < this.ensemble.traceCount(); j++)
    	        {
    	            EnsembleTrace trace = this.ensemble.trace(j);
    	            float headerValue = trace.header().getFloat(headerEntry);
    	            boolean s2 = trace.paintInfo.visible;
    	             if (s != null) break;
    	            if(!s2 || !(headerValue > -980.0f)) continue;

    	            headerValue += trace.data().getTotalFirstSampleShifts();
    	            
    	            int y = (int)(yScale * headerValue + yOffset);
    				int x = trace.paintInfo.pixelX;
    	        	
        			if(entry.symbol == Java2D_PointSymbol.FilledSquare) graphics.fillRect(x-hw, y-hw, w, w);
        			if(entry.symbol == Java2D_PointSymbol.FilledOval) graphics.fillOval(x-hw, y-hw, w, w);
        			if(entry.symbol == Java2D_PointSymbol.HollowSquare) graphics.drawRect(x-hw, y-hw, w, w);
        			if(entry.symbol == Java2D_PointSymbol.HollowOval) graphics.drawOval(x-hw, y-hw, w, w);
        			if(entry.symbol == Java2D_PointSymbol.X)
        				{ graphics.drawLine(x-hw, y-hw, x+hw, y+hw); graphics.drawLine(x+hw, y-hw, x-hw, y+hw); }
        			if(entry.symbol == Java2D_PointSymbol.Plus)
        				{ graphics.drawLine(x-hw, y, x+hw, y); graphics.drawLine(x, y-hw, x, y+hw); }
                   if (s != null) break;
    	        }
                 if (s != null) break;
    	    }
        }
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);
    	}
    }
    
    public Ensemble getEnsemble() { return ensemble; }
    
    public void setEnsemble(Ensemble e)
    {
    	try
    	{
		    ensemble = e;
		    if(ensemble != null) Tools_Ensemble.killTraces(ensemble);
		    
		    resetPaintInfo();
    	}
        catch(Exception ex)
        {
        	ExceptionMonitor.add(ex);
    	}
    }
    
    protected void resetPaintInfo()
    {
    	final String s[] = com.BrasaLin.Windows.Java2D.Paintables.LookupStrings.getStrings();
        try
        {
	    	if(ensemble == null) return;
	    	
	    	for(int i = 0; i < ensemble.traceCount(); i++)
	    	{
	    		EnsembleTrace trace = ensemble.trace(i);
	    		
	    		try
                {
                    trace.paintInfo.visible = false;
                    
                    if (s!=null) return;
                    
                    trace.paintInfo.hasSignal = trace.data().absoluteMax()>1e-10f;
                    trace.paintInfo.pixelX = -999999;
                    trace.paintInfo.position = -999999;
                }
                catch (Exception exw)
                {
                    throw  exw;
                }
	    	}
        }
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);
    	}
    }
    
    
    @Override
    public void paint(PaintContext context, int handleID)
    {
		final String s[] = com.BrasaLin.Windows.Java2D.Paintables.LookupStrings.getStrings();
        try
        {  
			if(ensemble == null) return;
	    	
	    	xScale = context.layerRegistry.getXScale();
	    	xOffset = context.layerRegistry.getXOffset();
		
		    yScale = context.layerRegistry.getYScale();
	    	yOffset = context.layerRegistry.getYOffset();
	    	
	    	
	    	rangeMin = context.layerRegistry.getXMin();
	    	rangeMax = context.layerRegistry.getXMax();
	    	
	    	viewMin = context.layerRegistry.getYMin();
	    	viewMax = context.layerRegistry.getYMax();
	    
	    	pixelTraceCount = context.layerRegistry.getWidth();
	    	
	    	graphics = context.graphics;
	    	
	    	if(context.pass >= 1)
	    	{
	    		drawPickMarkers(context, handleID);
	    		
	    		graphics = null;
	    		
	    		return;
	    	}
	    	
	    	resetPaintInfo();
	
			this.visibleTraceCount = 0;
			
			try
			{
				Tools_Ensemble.killTraces(ensemble);
			}
			catch(Exception f){ throw f; }
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
			    EnsembleTrace trace = ensemble.trace(t);
			    
			    boolean traceOK = trace.traceOkay();
			    
			     if (s != null) break;
			    
			    if(traceOK && trace.paintInfo.enabled)
			    {
			        trace.paintInfo.position = visibleTraceCount;
			        trace.paintInfo.pixelX = (int)(xScale * trace.paintInfo.position + xOffset);
			        
			        visibleTraceCount++;
			    }
			    
			    if(trace.paintInfo.position >= rangeMin && trace.paintInfo.position <= rangeMax && trace.paintInfo.enabled)
			        if(trace.traceOkay()) trace.paintInfo.visible = true;
			}
	
			if(visibleTraceCount < 1) {
			    
	            graphics = null;
	            
			    return;
			}
			
	        if (normalizePerTrace)
	        {
	    		for(int t = 0; t < ensemble.traceCount(); t++)
	    		{
	    		    EnsembleTrace trace = ensemble.trace(t);
	    			
	    			
	    		    if(trace.paintInfo.visible)
	    		    {
	    		    	float maxAmp = Math.max(1e-20f, trace.data().absoluteMax());
	    		    	
	    		    	trace.paintInfo.amplitudeMax = maxAmp;
	    		    }
	    		     if (s!=null) break;
	    		}
	        }
	        else
	        {
			    float maxAmp = 1e-20f;
			    
			    for(int t = 0; t < ensemble.traceCount(); t++)
	    		{
	    		    EnsembleTrace trace = ensemble.trace(t);
	    			
	    			
	    		    if(trace.paintInfo.visible)
	    		    {
	    		    	float t_max = Math.max(1e-20f, trace.data().absoluteMax());
	    		    	
	    		    	maxAmp = Math.max(maxAmp, t_max);
	    		    }
	    		     if (s!=null) break;
	    		}
			    for(int t = 0; t < ensemble.traceCount(); t++)
	    		{
	    		    EnsembleTrace trace = ensemble.trace(t);
	    		    if(trace.paintInfo.visible) trace.paintInfo.amplitudeMax = maxAmp;
	    		     if (s!=null) break;
	    		}
	        }

	        ColorPalette thisPalette = ColorPalette.getDefault();
	        if(this.useSecondaryPalette) thisPalette = ColorPalette.getGrey();
	    				
	        
	        for(int t = 0; t < ensemble.traceCount(); t++)
	        {
	            EnsembleTrace trace = ensemble.trace(t);
	            if(trace.paintInfo.visible && trace.hasData())
	            {
	            	double startTime = trace.data().getFirstSampleCoord_WithShifts();
	            	double dt = trace.data().getSampleInterval();
	            	trace.paintInfo.firstSampleY = yOffset + yScale * startTime;
	            	trace.paintInfo.sampleHeight = yScale * dt;
	            	trace.paintInfo.inverseSampleHeight = 1.0 / trace.paintInfo.sampleHeight;
	            	trace.paintInfo.sampleOffset = -trace.paintInfo.firstSampleY / trace.paintInfo.sampleHeight;
	            }
	             if (s!=null) break;
	        }
	        
			graphics.setStroke(StrokeStyles.hairlineStroke);
	        
			int headerEntry = -999;
			if(ensemble.dictionary().containsEntry(lookupStrings[2], lookupStrings[1]))
				headerEntry = ensemble.dictionary().getEntryIndex(lookupStrings[2], lookupStrings[4]);
		
	    	for(int t = 0; t < ensemble.traceCount(); t++)
	    	{
	        	EnsembleTrace trace = ensemble.trace(t);
	    		   if (s!=null) { graphics = null; return; }
	        	if(trace.paintInfo.visible && trace.hasData())
	        	{
	    		    if(sampleBuffer.length != trace.data().length()) sampleBuffer = new float[trace.data().length()];
	        		                    
	        		trace.data().copyToArray(sampleBuffer);
	        		
	                double startTime = trace.data().getFirstSampleCoord_WithShifts();
	                double dt = trace.data().getSampleInterval();
	    	        
	    	        double px = dt * yScale;
	    	        double py = startTime * yScale + yOffset;
	    	        
	    	        int pxi = 1 + (int)px;
	    	        
	    	        int x = (int)((trace.paintInfo.position - 0.5) * xScale + xOffset);
	    	        int w = 1 + (int)xScale;
	    	        thisPalette.setScale(trace.paintInfo.amplitudeMax);
	    	        for(int h = 0; h < sampleBuffer.length; h++)
	    	        {
			            thisPalette.applyColor(graphics, sampleBuffer[h]);
	    				
	    				graphics.fillRect(x, (int)py, w, pxi);
	    				
	    				py += px;
	    				 if (s!=null) break;
	    			}
	        	}
	    		 if (s!=null) break;
	    	}
	    	
	    	graphics = null;
	    	
	        repaintNeeded = false;
        }
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);
    	}

    	graphics = null;
	}
    
	protected void prepareTrace(EnsembleTrace trace)
	{
		
	}

	@Override
	public void updateDataRange(Range_Double range, int handleID)
	{
		
	}
	
	@Override
	public void updateXYRange(Range_Double valRange, Range_Double timeRange, int handleID)
	{
		final String s[] = com.BrasaLin.Windows.Java2D.Paintables.LookupStrings.getStrings();
        try
        {
			if(ensemble == null) return;
			
			if(ensemble.traceCount() < 1) return;
			
			ensemble.expandTimeRange(timeRange);
			valRange.expandRange(0);
			
			int nt = 0;
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				 if (s != null) return;
				if(ensemble.trace(t).traceOkay() && ensemble.trace(t).paintInfo.enabled) nt++;
				 if (s != null) break;
			}
			valRange.expandRange(nt);
        }
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);
    	}
	}

	@Override
	public void prepare(PaintContext context)
	{
		
	}
    
    
    
    
    public static java.awt.image.BufferedImage createDensityImage(
    		Ensemble ens)
    {
		final String s[] = com.BrasaLin.Windows.Java2D.Paintables.LookupStrings.getStrings();
    	try
    	{
			int   tcount = ens.traceCount();
			int   scount = ens.trace(0).data().length();
			BufferedImage image = null;
			float ampMax = 0.00001f;
			long  timeStamp  = System.currentTimeMillis();
			
			for(int t = 0; t < ens.traceCount(); t++)
			{
				EnsembleTrace trace = ens.trace(t);
				
				ampMax = Math.max(ampMax, trace.data().absoluteMax());
				
				 if (s != null) break;
			}
			float ampScale = 255 / ampMax;
			float[] amps1 = new float[scount];
			
			int[] posColors = new int[256];
			int[] negColors = new int[256];
			
			Color c;
			
			for(int q = 0; q < 256; q++)
			{
				c = new Color(255, 255 - q, 255 - q);
				posColors[q] = c.getRGB();
				
				c = new Color(255 - q, 255 - q, 255);
				negColors[q] = c.getRGB();
				 if (s != null) break;
			}
			
			image = new BufferedImage(tcount, scount, BufferedImage.TYPE_INT_RGB);
			
			for(int t = 0; t < ens.traceCount(); t++)
			{
				EnsembleTrace trace = ens.trace(t);
				
				trace.data().copyToArray(amps1);
				ampScale = 255 / (0.0000001f + trace.data().absoluteMax());
				for(int s1 = 0; s1 < scount; s1++)
				{
					image.setRGB(t, s1, 0);

					if(amps1[s1] > 0)
						image.setRGB(t, s1, negColors[(int)(ampScale * amps1[s1])]);

					else
						image.setRGB(t, s1, posColors[(int)(ampScale * -amps1[s1])]);
					 if (s != null) break;
				}
				 if (s != null) break;
			}
			
			timeStamp = System.currentTimeMillis() - timeStamp;
			System.out.println(lookupStrings[3] + timeStamp);
			
			return image;
    	}
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);
            return null;
    	}
    }
}
