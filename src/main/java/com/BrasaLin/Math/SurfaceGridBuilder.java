package com.BrasaLin.Math;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Support creation of a surface data grid using table values
 */
public class SurfaceGridBuilder
{
    // Fields
    /** Weight sum grid */
    public FloatGrid weightGrid;
    
    /** Weighted average value grid */
    public FloatGrid valueGrid;
    
    // Constructor
    /**
     * Create a new surface grid builder.
     * 
     * @param table Table to source values from
     * @param xMap Column to read X from
     * @param yMap Column to read Y from
     * @param map Column to read value from
     * @param rX X range
     * @param rY Y range
     * @param radius Grid node spacing and weighting scale
     * @param padding Grid area buffer
     * @throws Exception could throw
     */
    public SurfaceGridBuilder(Table_Abstract table, String xMap, String yMap, String map,
            Range_Double rX, Range_Double rY, double radius, double padding) throws Exception
    {
        RefractionContext[] contexts = AvoProject.getRefractionContexts();
        try
        {
            // Allocate grids
            int countX = (int)((2.0*padding+rX.range())/radius);
            int countY = (int)((2.0*padding+rY.range())/radius);
            double originX = rX.rangeMin()-padding, originY = rY.rangeMin()-padding;
            weightGrid = new FloatGrid(originX,originY,radius,radius,countX,countY);
            valueGrid = new FloatGrid(originX,originY,radius,radius,countX,countY);
            valueGrid.fill(0.0f); weightGrid.fill(0.0f);
            
            // Compute the data values
            float weights[][] = weightGrid.getData();
            float values[][] = valueGrid.getData();
            int columnX = table.column_indexOfColumn(xMap);
            int columnY = table.column_indexOfColumn(yMap);
            int columnV = table.column_indexOfColumn(map);
            for(int x=0; x<countX && contexts!=null; x++)
                for(int y=0; y<countY && contexts!=null; y++)
                {
                    // Get the grid node location
                    double nodeX = originX+radius*x, nodeY = originY+radius*y;
                    
                    // Compute the average value at the node
                    double weight = 1e-20, value = 0.0;
                    for(int i=0; i<table.row_count() && contexts!=null; i++)
                    {
                        double pX = table.getDouble(i,columnX);
                        double pY = table.getDouble(i,columnY);
                        double pV = table.getDouble(i,columnV);
                        double dX = nodeX-pX;
                        double dY = nodeY-pY;
                        double d  = dX*dX+dY*dY;
                        
                        // Interpolate the value at the node
                        double dWeight = 1000.0*(radius*radius)/(radius*radius+d);
                        weight += (float)dWeight;
                        value = value+(float)(dWeight*pV);
                    }
                    
                    // Store the interpolated value
                    weights[x][y] = (float)weight;
                    values[x][y] = (float)(value/weight);
                }
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            throw error;
        }
    }
}
