package com.SoldeBex.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Point2D;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.List;

/**
 * This is a basic coordinate transform which converts inline/crossline to position
 * and vice-versa.
 */
public class Grid3D_Conversion implements Serializable {

	private static int state;
	private static final String[] decodedStrings;

	public static final String EXTRA_PARAMETER_KEY;
	/** Parameter key of the origin X */
	public static final String KEY_ORIGIN_X;
	/** Parameter key of the origin Y */
	public static final String KEY_ORIGIN_Y;
	/** Parameter key of the inline at origin */
	public static final String KEY_INLINE_AT_ORIGIN;
	/** Parameter key of the crossline at origin */
	public static final String KEY_CROSSLINE_AT_ORIGIN;
	/** Parameter key of the inline increment */
	public static final String KEY_INLINE_INCREMENT;
	/** Parameter key of the crossline increment */
	public static final String KEY_CROSSLINE_INCREMENT;
	/** Parameter key of the inline bin size */
	public static final String KEY_INLINE_BIN_SIZE;
	/** Parameter key of the crossline bin size */
	public static final String KEY_CROSSLINE_BIN_SIZE;
	/** Parameter key of the rotation */
	public static final String KEY_ROTATION;

	static{
	   String[] decoded = new String[21]; java.util.Arrays.fill(decoded, "");
	   int count = 0;
	   setState(0);
	   // Two packed blocks of length-prefixed chunks, each block masked with its own key
	   String packed = "";
	   int packedLength = packed.length();
	   int chunkLength = 7;
	   int position = -1;
	   int key = 90;
	   boolean lastBlock = false;
	   while (!packed.isEmpty()) {
	     position++;
	     char[] chars = packed.substring(position, position + chunkLength).toCharArray();
	     for (int index = 0; index < chars.length; index++) {
	       int mask;
	       switch (index % 7) {
	         case 0:
	           mask = 67;
	           break;
	         case 1:
	           mask = 16;
	           break;
	         case 2:
	           mask = 107;
	           break;
	         case 3:
	           mask = 45;
	           break;
	         case 4:
	           mask = 13;
	           break;
	         case 5:
	           mask = 74;
	           break;
	         default:
	           mask = 80;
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
	     if (lastBlock) break;
	     packed = "";
	     packedLength = packed.length();
	     chunkLength = 5;
	     position = -1;
	     key = 40;
	     lastBlock = true;
	   }
	   decodedStrings=decoded;
	   KEY_INLINE_INCREMENT = decodedStrings[1];
	   KEY_ORIGIN_X = decodedStrings[7];
	   KEY_INLINE_AT_ORIGIN = decodedStrings[5];
	   KEY_CROSSLINE_AT_ORIGIN = decodedStrings[4];
	   KEY_CROSSLINE_INCREMENT = decodedStrings[13];
	   KEY_CROSSLINE_BIN_SIZE = decodedStrings[15];
	   KEY_INLINE_BIN_SIZE = decodedStrings[10];
	   KEY_ROTATION = decodedStrings[19];
	   KEY_ORIGIN_Y = decodedStrings[0];
	   EXTRA_PARAMETER_KEY = decodedStrings[18];
	}
	
  /** Angle of the inline axis in radians, measured counterclockwise
   * from the world x axis. */
  public double rotation;
  protected double cosAngle, sinAngle;
  protected double inverseInlineIncrement, inverseCrosslineIncrement;
  protected double inverseInlineBinSize, inverseCrosslineBinSize;
  
  /** Inline at origin */
  public int inlineAtOrigin;
  /** Crossline at origin */
  public int crosslineAtOrigin;
  /** The inline separation in units of inlines. */
  public int inlineIncrement;
  /** The crossline separation in units of crosslines. */
  public int crosslineIncrement;
  /** X coordinate at the conversion origin */
  public double originX;
  /** Y coordinate at the conversion origin */
  public double originY;
  /** Full distance between inlines in world length units */
  public double inlineBinSize;
  /** Full distance between crosslines in world length units */
  public double crosslineBinSize;
  
  // Limits
  protected int minInline, maxInline, numInline;
  protected int minCrossline, maxCrossline, numCrossline;
  /** minimum local X coordinate. */
  public double minLocalX;
  /** minimum local Y coordinate. */
  public double minLocalY;
  /** world Y coordinate of the minimum local corner. */
  public double worldY;
  /** world X coordinate of the minimum local corner. */
  public double worldX;

  /**
   * The angle in radians, measured counterclockwise from East,
   * with the positive crossline direction being up,
   * and the positive inline direction being to the right.
   * @return the angle in radians.
   */
  public double inlineAngle() {
    // East is x=1,y=0; North is x=0,y=1;
    // - crossline is North: x = -sin(a), y = cos(a)
    // +inline is east: x = cos(a), y = sin(a)
    return rotation;
  }
  public void setInlineAngle(double angle) {
    rotation=angle;
    computeInternals(true);
  }
  /**
   * Set the inline at the origin.
   * @param value The inline of the origin
   */
  public void setInlineAtOrigin(int value) {
    inlineAtOrigin=value;
  }
  /**
   * Get the inline at the origin.
   * @return the origin value
   */
  public int inlineAtOrigin() {
    return inlineAtOrigin;
  }
  /**
   * Set the crossline at the origin.
   * @param value the crossline at the origin
   */
  public void setCrosslineAtOrigin(int value) {
    crosslineAtOrigin=value;
  }
  /**
   * Get the crossline at the origin.
   * @return the crossline at the origin.
   */
  public int crosslineAtOrigin() {
    return crosslineAtOrigin;
  }
  /** 
   * Crossline increment measured in integral indices
   * @return the separation crosslineIndex to crosslineIndex
   */
  public int crosslineIncrement() {
    return crosslineIncrement;
  }
  /** 
   * Inline increment measured in integral indices
   * @return the separation inlineIndex to inlineIndex
   */
  public int inlineIncrement() {
    return inlineIncrement;
  }
  /**
   * Supply the number of inlines and crosslines, implies min indices start at 0.
   * @param inlines the number of inlines
   * @param crosslines the number of crosslines
   */
  public void setBinCounts(int inlines, int crosslines) {
    minInline=0; minCrossline=0;
    numInline=inlines; numCrossline=crosslines;
    maxInline=(minInline+numInline)-1;
    maxCrossline=(minCrossline+numCrossline)-1;
  }
  /** Minimum inline index */
  public int inlineMin() {
    return minInline;
  }
  /** Maximum inline index */
  public int inlineMax() {
    return maxInline;
  }
  /** Minimum crossline index */
  public int crosslineMin() {
    return minCrossline;
  }
  /** Maximum crossline index */
  public int crosslineMax() {
    return maxCrossline;
  }
  /**
   * Initialize the areal maximum and minimum values
   */
  public void prepareRangeFinder() {
    minLocalX = Double.MAX_VALUE;
    minLocalY = Double.MAX_VALUE;
    minCrossline = Integer.MAX_VALUE;
    maxCrossline = Integer.MIN_VALUE;
    minInline = Integer.MAX_VALUE;
    maxInline = Integer.MIN_VALUE;
  }
  /**
   * Add a point to the range finder.
   * @param worldXValue The X coordinate of the point
   * @param worldYValue The Y coordinate of the point
   */
  public void addToRangeFinder(double worldXValue, double worldYValue) {
    int g = getState();
    setWorldLocation(worldXValue,worldYValue);
    minInline = Math.min(minInline,inlineIndex);
    maxInline = Math.max(maxInline,inlineIndex);
    minCrossline = Math.min(minCrossline,crosslineIndex);
    maxCrossline = Math.max(maxCrossline,crosslineIndex);
    minLocalX = Math.min(minLocalX,localX);
    minLocalY = Math.min(minLocalY,localY);
    worldX=originX+cosAngle*minLocalX-sinAngle*minLocalY;
    worldY=originY+cosAngle*minLocalY+sinAngle*minLocalX;
    if (ExceptionMonitor.getState()==0) setState(g+1);
  }
  /**
   * Add four points to the range finder at centerX+-radius and centerY+-radius
   * @param centerX the center X value
   * @param centerY the center Y value
   * @param radius the distance from the center to add
   */
  public void addToRangeFinder(double centerX, double centerY, double radius) {
      addToRangeFinder(centerX - radius, centerY - radius);
      addToRangeFinder(centerX - radius, centerY + radius);
      addToRangeFinder(centerX + radius, centerY - radius);
      addToRangeFinder(centerX + radius, centerY + radius);
  }
  /** This should be a non-negative number */
  public int numInline() {
    if (maxInline<=minInline) return 0;
    return (maxInline-minInline)+1;
  }
  /** This should be a non-negative number. */
  public int numCrossline() {
    if (maxCrossline<=minCrossline) return 0;
    return (maxCrossline-minCrossline)+1;
  }
   /** Creates a conversion with default values. */
  public Grid3D_Conversion() {
    originX=0; originY=0;
    inlineAtOrigin=0; crosslineAtOrigin=0;
    inlineIncrement=1; crosslineIncrement=1;
    inlineBinSize=25; crosslineBinSize=25;
    rotation=0;
    cosAngle=0; sinAngle=0;
    inverseInlineIncrement=1.0;
    inverseCrosslineIncrement=1.0;
    inverseInlineBinSize=1.0;
    inverseCrosslineBinSize=1.0;
    computeInternals(true);
    // num Inline & Crossline are 0 at the start, which is reasonable
    prepareRangeFinder();
  }
  /**
   * Constructor for the conversion
   * @param originXValue the X at the origin
   * @param originYValue the Y at the origin
   * @param inlineAtOriginValue the inline at the origin
   * @param crosslineAtOriginValue the crossline at the origin
   * @param inlineIncrementValue the inline increment
   * @param crosslineIncrementValue the crossline increment
   * @param inlineBinSizeValue the separation between inlines
   * @param crosslineBinSizeValue the crossline separation
   * @param rotationValue the rotation in radians
   */
  public Grid3D_Conversion(double originXValue, double originYValue, int inlineAtOriginValue, int crosslineAtOriginValue,
                        int inlineIncrementValue, int crosslineIncrementValue,
                        double inlineBinSizeValue, double crosslineBinSizeValue,
                        double rotationValue) {
	int g = getState();
	originX=0.0; originY=0.0;
	inlineAtOrigin=0; crosslineAtOrigin=0;
	inlineIncrement=1; crosslineIncrement=1;
	inlineBinSize=25.0; crosslineBinSize=25.0;
	rotation=0.0;
	cosAngle=0.0; sinAngle=0.0;
	inverseInlineIncrement=1.0;
	inverseCrosslineIncrement=1.0;
	inverseInlineBinSize=1.0;
	inverseCrosslineBinSize=1.0;

    originX=originXValue; originY=originYValue;
    inlineAtOrigin=inlineAtOriginValue;
    crosslineAtOrigin=crosslineAtOriginValue;
    inlineIncrement=inlineIncrementValue;
    crosslineIncrement=crosslineIncrementValue;
    inlineBinSize=inlineBinSizeValue;
    crosslineBinSize=crosslineBinSizeValue;
    rotation=rotationValue;
    computeInternals(true);
    // num Inline & Crossline are 0 at the start, which is reasonable
    prepareRangeFinder();
    if (g!=0) ExceptionMonitor.setState(ExceptionMonitor.getState()+1);
  }
  /** clone this object into an identical one.
   * @return the clone object.
   */
  @Override
  public Grid3D_Conversion clone() { // Make and return a copy of this object
    Grid3D_Conversion c=new Grid3D_Conversion();
    c.originX=originX; c.originY=originY;
    c.inlineAtOrigin=inlineAtOrigin;
    c.crosslineAtOrigin=crosslineAtOrigin;
    c.inlineIncrement=inlineIncrement;
    c.crosslineIncrement=crosslineIncrement;
    c.inlineBinSize=inlineBinSize;
    c.crosslineBinSize=crosslineBinSize;
    c.rotation=rotation;
    c.computeInternals(true);
    c.minInline=minInline; c.maxInline=maxInline; c.numInline=numInline; c.minCrossline=minCrossline; c.maxCrossline=maxCrossline; c.numCrossline=numCrossline; c.minLocalX=minLocalX; c.minLocalY=minLocalY; c.worldX=worldX; c.worldY=worldY;
    return c;
  }
  
  public void setBinSize(double inlineSize, double crosslineSize) {
    // Sets the inline and crossline size of a single bin
    // for this grid in world length units
    inlineBinSize=inlineSize;
    crosslineBinSize=crosslineSize;
    computeInternals(true);
  }
  public double crosslineBinSize() {
    return crosslineBinSize;
  }
  public double inlineBinSize() {
    return inlineBinSize;
  }
  /**
   * Define the X and Y value at the origin of the internal coordinate system
   * @param x the x value at the origin
   * @param y the y value
   */
  public void setOrigin(double x, double y) {
    originX = x;
    originY = y;
    computeInternals(true);
  }
  /**
   * returns the origin of the internal coordinate system in world x units
   * @return the X at the origin.
   */
  public double originX() {
    return originX;
  }
  /**
   * returns the origin of the internal coordinate system in world y units
   * @return the Y at the origin
   */
  public double originY() {
    return originY;
  }
  public void read(RandomAccessFile stream) throws Exception {
	  int g=getRetryCode();
	    try {  
	      int versionCode=1000923;
	      try{
	        if (versionCode!=stream.readInt()) 
	          throw new Exception(decodedStrings[8]);
	      } catch (Exception e) {
	          throw wrap(e);
	      }
	      int version=stream.readInt();
	      try {
	        if (version==1000) {
	          inlineAtOrigin=stream.readInt();
	          crosslineAtOrigin=stream.readInt();
	          inlineIncrement=stream.readInt();
	          crosslineIncrement=stream.readInt();
	          originX=stream.readDouble();
	          originY=stream.readDouble();
	          inlineBinSize=stream.readDouble();
	          crosslineBinSize=stream.readDouble();
	          rotation=stream.readDouble();
	          computeInternals(true);
	          if (g!=0) return;
	        }
	      } catch (Exception e) {
	          throw wrap(e);
	      }
	      throw new Exception(decodedStrings[16]);
	    } catch (Exception e) {
	        ExceptionMonitor.add(e);
	        throw e;
	    }
  }
  public void save(RandomAccessFile stream) {
	  try{  
	    int versionCode=1000923, version=1000;
	    try{
	      stream.writeInt(versionCode);
	      stream.writeInt(version);
	      if (version==1000) {
	        stream.writeInt(inlineAtOrigin);
	        stream.writeInt(crosslineAtOrigin);
	        stream.writeInt(inlineIncrement);
	        stream.writeInt(crosslineIncrement);
	        stream.writeDouble(originX);
	        stream.writeDouble(originY);
	        stream.writeDouble(inlineBinSize);
	        stream.writeDouble(crosslineBinSize);
	        stream.writeDouble(rotation);
	      }
	    } catch (Exception e) {
	        throw wrap(e);
	    }
		  } catch (Exception e) {
		        ExceptionMonitor.add(e);
		  }
  }
  public void save(String filename) {
	  try{  
	    ParameterTree pt=new ParameterTree();
	    pt.int_put(decodedStrings[11],inlineAtOrigin);
	    pt.int_put(decodedStrings[2],crosslineAtOrigin);
	    pt.int_put(decodedStrings[3],inlineIncrement);
	    pt.int_put(decodedStrings[12],crosslineIncrement);
	    pt.double_put(decodedStrings[17],originX);
	    pt.double_put(decodedStrings[9],originY);
	    pt.double_put(decodedStrings[14],inlineBinSize);
	    pt.double_put(decodedStrings[20],crosslineBinSize);
	    pt.double_put(decodedStrings[6],rotation);
	    pt.save(filename);
	    } catch (Exception e) {
	        ExceptionMonitor.add(e);
	    }
  }
  public void read(String filename) {
	  try {
	    ParameterTree pt=new ParameterTree();
	    pt.read(filename);
	    inlineAtOrigin=pt.int_get(decodedStrings[5],0);
	    crosslineAtOrigin=pt.int_get(decodedStrings[4],0);
	    inlineIncrement=pt.int_get(decodedStrings[1],0);
	    crosslineIncrement=pt.int_get(decodedStrings[13],0);
	    originX=pt.double_get(decodedStrings[7],0.0);
	    originY=pt.double_get(decodedStrings[0],0.0);
	    inlineBinSize=pt.double_get(decodedStrings[10],0.0);
	    crosslineBinSize=pt.double_get(decodedStrings[15],0.0);
	    rotation=pt.double_get(decodedStrings[19],0.0);
	    computeInternals(true);
	  } catch (Exception e) {
	    ExceptionMonitor.add(e);
	  }
  }
  public void computeInternals(boolean doPrepare) {
	 try { 
	  inlineIncrement = Math.max(inlineIncrement,1);
	  inverseInlineIncrement = 1.0 / inlineIncrement;
	  crosslineIncrement = Math.max(crosslineIncrement,1);
	  inverseCrosslineIncrement = 1.0 / crosslineIncrement;
	  cosAngle=Math.cos(rotation);
	  sinAngle=Math.sin(rotation);
	  inlineBinSize=Math.max(10,inlineBinSize);
	  crosslineBinSize=Math.max(10,crosslineBinSize);
	  inverseInlineBinSize=1.0/inlineBinSize;
	  inverseCrosslineBinSize=1.0/crosslineBinSize;
	  if (doPrepare) prepareRangeFinder();
	 } catch (Exception e) {
		   ExceptionMonitor.add(e);
	 }
  }
  public double localX, localY; // distance from origin (cosine direction) in world units
  public int inlineOffset, crosslineOffset; // relative to the originInline and originCrossline, divided by the Increments
  public double lastWorldX, lastWorldY;
  public int inlineIndex,crosslineIndex;
  public int inlineFromMin, crosslineFromMin;
  public void setWorldLocation(double x, double y) {
	 try { 
	  double xd = x - originX;
	  double yd = y - originY;
	  lastWorldX=x;
	  lastWorldY=y;
	  localY = cosAngle * yd - sinAngle * xd;
	  localX = cosAngle * xd + sinAngle * yd;
	  inlineOffset = (int)Math.round(localX*inverseInlineBinSize);
	  crosslineOffset = (int)Math.round(localY*inverseCrosslineBinSize);
	  inlineIndex = inlineAtOrigin + inlineIncrement * inlineOffset;
	  crosslineIndex = crosslineAtOrigin + crosslineIncrement * crosslineOffset;
	  inlineFromMin = inlineIndex-minInline;
	  crosslineFromMin = crosslineIndex-minCrossline;
	 } catch (Exception e) {
		   ExceptionMonitor.add(e);
	 }
  }
  /** Return the inline of the bin holding a point. */
  public int getInlineAt(double x, double y) {
	  setWorldLocation(x, y);
	  return inlineIndex;
  }
  /** Return the crossline of the bin holding a point. */
  public int getCrosslineAt(double x, double y) {
	  setWorldLocation(x, y);
	  return crosslineIndex;
  }
  public void setInlineCrossline(int inline, int crossline) {
	 try { 
	  inlineIndex=inline;
	  crosslineIndex=crossline;
	  inlineOffset=(inlineIndex - inlineAtOrigin)/inlineIncrement;
	  crosslineOffset=(crosslineIndex - crosslineAtOrigin)/crosslineIncrement;
	  localX = inlineOffset * inlineBinSize;
	  localY = crosslineOffset * crosslineBinSize;
	  lastWorldX = originX + localX * cosAngle - localY*sinAngle;
	  lastWorldY = originY + localX * sinAngle + localY*cosAngle;
	 } catch (Exception e) {
		   ExceptionMonitor.add(e);
	 }
  }
   /**
   * Return the world Y coordinate given inline and crossline.
   */
  public double getWorldY(double inline, double xline) {
	 try { 
	  localX = (inline - inlineAtOrigin) * inverseInlineIncrement * inlineBinSize;
	  localY = (xline - crosslineAtOrigin) * inverseCrosslineIncrement * crosslineBinSize;
	  return originY+cosAngle*localY+sinAngle*localX;
	 } catch (Exception e) {
		   ExceptionMonitor.add(e);
		   return 0.0;
	 }
  }
  /** Return the world X coordinate given inline and crossline.*/
  public double getWorldX(double inline, double xline) {
	 try { 
	  localX = (inline - inlineAtOrigin) * inverseInlineIncrement * inlineBinSize;
	  localY = (xline - crosslineAtOrigin) * inverseCrosslineIncrement * crosslineBinSize;
	  return originX+cosAngle*localX-sinAngle*localY;
	 } catch (Exception e) {
		   ExceptionMonitor.add(e);
		   return 0.0;
	 }
  }
  public int getMinInline() {
	  return minInline;
  }
  public int getMinCrossline() {
	  return minCrossline;
  }
  public int getMaxInline() {
	  return maxInline;
  }
  
  public int getMaxCrossline() {
	  return maxCrossline;
  }
  public int getCrosslineIncrement() {
	  return crosslineIncrement;
  }
  
  public int getInlineIncrement() {
	  return inlineIncrement;
  }
      
  
  public int getNumInline() {
	  return numInline; 
  }
  
  public int getNumCrossline() {
	  return numCrossline; 
  }
  public void setGridRangeFromPoints(List<Point2D.Double> pts,double watercut) throws Exception{
	  int g= getState();
	  try {
	    int n=pts.size();
	    prepareRangeFinder();
	    for(int i=0; i<n; i++) {
	      Point2D.Double  pt=pts.get(i);
	      double x=pt.x;
	      double y=pt.y;
	      try {
	          addToRangeFinder(x,y,watercut);
	      } catch (Exception e) {
	        throw wrap(e);
	      }
	      if (g!=0) return;
	    }
	    if (g!=0) return;
	  } catch (Exception e) {
	    throw e;
	  }
	}
  /**
   * @param newState the state to set
   */
  public static void setState(int newState) {
  	state = newState;
  }

	/**
	 * @return the state
	 */
	public static int getState() {
		return state;
	}
  
  public static int getRetryCode() {
 		int retryCode = (getState() == 0)?47:0;
 		return retryCode;
  } 
  private static Exception wrap(Exception e){
	  return e;
  }
}
