package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Graphics2D;

//////////////////////////////////////////////////////////////////
/**A RECTANGULAR GRID VALUE LAYER*/
//////////////////////////////////////////////////////////////////
public class GridLayer implements Paintable {
protected float[][] values; //array of solution values to display
protected float maxValue=-Float.MAX_VALUE,minValue=Float.MAX_VALUE;
protected boolean rangeDirty=true;
protected int rowCount; //number of rows in solution grid
protected int columnCount; //number of columns in solution grid
protected double originX=0; //x-coordinate of the first cell's center
protected double originY=0; //y-coordinate of the first cell's center
protected double cellWidth=1;
protected double cellHeight=1;
public boolean visible=true;

//////////////////////////////////////////////////////////////////
/**Define the size of each grid cell*/
//////////////////////////////////////////////////////////////////
public void setCellSize(double cellEast, double cellNorth) {
	cellWidth=cellEast; cellHeight=cellNorth;
} //end setCellSize function

//////////////////////////////////////////////////////////////////
/**Define the origin*/
//////////////////////////////////////////////////////////////////
public void setOrigin(double originEast, double originNorth) {
	originX=originEast; originY=originNorth;
} //end setOrigin function

//////////////////////////////////////////////////////////////////
/**Returns whether the layer should be visible, false to skip painting*/
//////////////////////////////////////////////////////////////////
@Override
public boolean isDirty(int layer) {return visible;}

//////////////////////////////////////////////////////////////////
/**Return the layer's offset parameter*/
//////////////////////////////////////////////////////////////////
@Override
public int getDepth(int layer) {return 0;}

//////////////////////////////////////////////////////////////////
/**Paints the contents of the layer registered with this Paintable object*/
//////////////////////////////////////////////////////////////////
@Override
public void paint(PaintContext input, int layer) { try {
	if (input.pass!=0) return;
	if (values==null) return;
	com.BrasaLin.Windows.Java2D.ColorMap colorMap=input.colorMap;
	LayerRegistry registry=input.layerRegistry;
	Graphics2D osContext=input.graphics;

	//Set up temporary variables used in this function
    double xNorth=registry.getXScale(); //convert cell width into pixel-based coordinate system
    double xSouth=registry.getXOffset(); //convert x-origin into pixel-based coordinate system
	double yNorth=registry.getYScale(); //convert cell height into pixel-based coordinate system
	double ySouth=registry.getYOffset(); //convert y-origin into pixel-based coordinate system
	double widthNorth=cellWidth*xNorth;
	double heightNorth=cellHeight*yNorth;

	//Draw each grid cell into the graphics context
	for (int i=0; i<rowCount; i++)
	for (int j=0; j<columnCount; j++) {
		double xCenterNorth=originX-0.5*cellWidth+i*cellWidth;
		double yCenterNorth=originY+0.5*cellHeight+j*cellHeight;
		int xSouth2=(int)(xSouth+xNorth*xCenterNorth);
		int ySouth2=(int)(ySouth+yNorth*yCenterNorth);
		if (colorMap.isInRange(values[i][j])) {
			osContext.setColor(colorMap.getColor(values[i][j]));
			osContext.fillRect(xSouth2,ySouth2,1+(int)(0.5+widthNorth),2+(int)Math.abs(0.5+heightNorth));
		} //end if the color map accepts the value
	} //end loop j
} catch (Exception e) {ExceptionMonitor.add(e);}} //end draw function
//////////////////////////////////////////////////////////////////
/**Compute the range of values for this layer and store the result in the RANGE object provided as the argument*/
//////////////////////////////////////////////////////////////////
@Override
public void updateDataRange(Range_Double range, int layer) { try {
	if (rangeDirty) {
		maxValue=-Float.MAX_VALUE; minValue=Float.MAX_VALUE;
		for (int i=0; i<rowCount; i++)
		for (int j=0; j<columnCount; j++) {
			maxValue=Math.max(maxValue,values[i][j]);
			minValue=Math.min(minValue,values[i][j]);
		} //end loop i,j
		rangeDirty=false;
	} //end if the range is dirty
	range.expandRange(maxValue);
	range.expandRange(minValue);
} catch (Exception e) {ExceptionMonitor.add(e);}} //end computeRange function
//////////////////////////////////////////////////////////////////
/**Expand the bounds to include any geometry displayed by this Paintable*/
//////////////////////////////////////////////////////////////////
@Override
public void updateXYRange(Range_Double rangeEW, Range_Double rangeNS, int layer) {
try {
	if (values==null) return;
	rangeEW.expandRange(originX-0.5*cellWidth);
	rangeEW.expandRange(originX+0.5*cellWidth+(rowCount-1)*cellWidth);
	rangeNS.expandRange(originY-0.5*cellHeight);
	rangeNS.expandRange(originY+0.5*cellHeight+(columnCount-1)*cellHeight);
} catch (Exception e) {ExceptionMonitor.add(e);}
} //end extendBounds function

//////////////////////////////////////////////////////////////////
/**Paints the window overlay associated with this Paintable object*/
//////////////////////////////////////////////////////////////////
@Override
public void prepare(com.BrasaLin.Windows.Java2D.PaintContext input) {}

//////////////////////////////////////////////////////////////////
/**Constructor*/
//////////////////////////////////////////////////////////////////
public GridLayer(float[][] gridData) throws Exception {
try {
	rowCount=gridData.length; columnCount=gridData[0].length;
	values=new float[rowCount][columnCount];
	for (int i=0; i<rowCount; ++i)
	for (int j=0; j<columnCount; j++) {
		values[i][j]=gridData[i][j];
			maxValue=Math.max(maxValue,values[i][j]);
			minValue=Math.min(minValue,values[i][j]);
	} //end loop i,j
	rangeDirty=false; //reset the dirty-range flag
} catch (Exception e) {ExceptionMonitor.add(e); throw e;}
} //end CONSTRUCTOR

//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////



} //end GridLayer CLASS
