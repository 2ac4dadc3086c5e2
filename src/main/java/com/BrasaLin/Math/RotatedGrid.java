package com.BrasaLin.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A rotated row axis with evenly spaced nodes along a
 * specified orientation.
 */
public class RotatedGrid implements CoordinateFrame
{
    // Fields
    /** Origin X coordinate */
    protected double originX          = 0.0;

    /** Origin Y coordinate */
    protected double originY          = 0.0;
    
    /** Rotation in radians */
    protected double rotation         = 0.0;
    
    /** Sine of the rotation */
    protected double sinRotation      = 0.0;
    
    /** Cosine of rotation */
    protected double cosRotation      = 1.0;
    
    /** Row grid spacing */
    protected double spacing          = 100.0;
    
    /** Frame bias X value */
    protected double biasX          = 0.0;
    
    /** Frame bias Y value */
    protected double biasY          = 0.0;
    
    /** Min column index */
    protected int minIndex = Integer.MAX_VALUE;
    
    /** Max column index */
    protected int maxIndex = Integer.MIN_VALUE;
    
    // Methods
    /**
     * Get a X coordinate bias value associated with the frame.
     * 
     * @return A value
     */
    public double getBiasX() { return biasX; }
    
    /**
     * Get a Y coordinate bias value associated with the frame.
     * 
     * @return A value
     */
    public double getBiasY() { return biasY; }

    /**
     * Compute distance along the row axis for a point
     * 
     * @param x A X coordinate to compute for
     * @param y A Y coordinate to compute for
     * @return A scalar value
     */
    public double projectOntoAxis(double x, double y)
    {
        try
        {
            double dx = x-originX;
            double dy = y-originY;
            return cosRotation*dx+sinRotation*dy;
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return 0.0;
        }
    }
    
    /**
     * Compute the perpendicular distance from a point to the row axis.
     * 
     * @param x A X coordinate to compute for
     * @param y A Y coordinate to compute for
     * @return A scalar value
     */
    public double distanceToNode(double x, double y)
    {
        try
        {
            double dx = x-originX;
            double dy = y-originY;
            double projection = cosRotation*dx+sinRotation*dy;
            double oX = originX+projection*cosRotation;
            double oY = originY+projection*sinRotation;
            dx = x-oX;
            dy = y-oY;
            return Math.sqrt(dx*dx+dy*dy);
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return 0.0;
        }
    }
    
    /**
     * Create a copy of the coordinate frame.
     * 
     * @return A CoordinateFrame
     */
    @Override
    public CoordinateFrame clone()
    {
        RotatedGrid copy = new RotatedGrid();
        copy.setSpacing(spacing);
        copy.setRotation(rotation);
        copy.setOrigin(originX,originY);
        return copy;
    }
    
    /**
     * Set the row grid spacing
     * 
     * @param g A value
     */
    public void setSpacing(double g)
    {
        spacing = g;
        updateTransform(true);
    }
    
    /**
     * Get the direction of the rows.
     * 
     * @return A value in radians
     */
    public double getRotation() { return rotation; }
    
    /**
     * Set the rotation of the row axis.
     * 
     * @param r A value in radians
     */
    public void setRotation(double r)
    {
        rotation = r;
        updateTransform(true);
    }
    
    /**
     * Get the row X origin coordinate
     * 
     * @return A value
     */
    public double getOriginX() { return originX; }
    
    /**
     * Get the row Y origin coordinate
     * 
     * @return A value
     */
    public double getOriginY() { return originY; }
    
    /**
     * Set the row origin coordinate
     * 
     * @param x X coordinate
     * @param y Y coordinate
     */
    public void setOrigin(double x, double y)
    {
        originX = x;
        originY = y;
        updateTransform(true);
    }
    
    /**
     * Save the coordinate frame.
     * 
     * @param path A file path to save to
     */
    @Override
    public void save(String path)
    {
        try
        {
            ParameterTree tree = new ParameterTree();
            tree.double_put(keys[2],originX);
            tree.double_put(keys[6],originY);
            tree.double_put(keys[4],spacing);
            tree.double_put(keys[3],rotation);
            tree.save(path);
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
    
    /**
     * Load the frame properties from a file.
     * 
     * @param path A file path to load from
     */
    @Override
    public void load(String path)
    {
        try
        {
            ParameterTree tree = new ParameterTree();
            tree.read(path);
            
            // Read values
            originX = tree.double_get(KEY_X,0.0);
            originY = tree.double_get(KEY_Y,0.0);
            spacing = tree.double_get(KEY_SPACING,1000.0);
            rotation = tree.double_get(KEY_ANGLE,0.0);
            
            // Update the grid
            updateTransform(true);
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
    
    /**
     * Reset the column bounds back to default values.
     */
    @Override
    public void resetBounds()
    {
        minIndex = Integer.MAX_VALUE;
        maxIndex = Integer.MIN_VALUE;
    }
    
    /**
     * Expand the row boundary using a point.
     * 
     * @param x X coordinate
     * @param y Y coordinate
     * @param m Buffer margin
     */
    @Override
    public void expandBounds(double x, double y, double m)
    {
        updateBounds(x-m,y-m);
        updateBounds(x-m,y+m);
        updateBounds(x+m,y-m);
        updateBounds(x+m,y+m);
    }
    
    /**
     * Update the row boundary using a point. 
     * 
     * @param x X coordinate
     * @param y Y coordinate
     */
    public void updateBounds(double x, double y)
    {
        int index = nearestIndex(x,y);
        minIndex = Math.min(minIndex,index);
        maxIndex = Math.max(maxIndex,index);
    }
    
    /**
     * Update the rotation terms and spacing.
     * 
     * @param r True to reset bounds
     */
    @Override
    public void updateTransform(boolean r)
    {
        try
        {
            // Update angles
            cosRotation = Math.cos(rotation);
            sinRotation = Math.sin(rotation);
            
            // Make sure the spacing is not too small
            spacing = Math.max(10.0,spacing);
            
            // Reset bounds
            if(r) resetBounds();
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
    
    /**
     * Get the X coordinate of a point on the sample row.
     * 
     * @param i A row index
     * @return A coordinate value
     */
    @Override
    public double xAt(int i)
    {
        try
        { return originX+cosRotation*(i*spacing); }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return 0.0;
        }
    }
    
    /**
     * Get the Y coordinate of a point on the sample row.
     * 
     * @param i A row index
     * @return A coordinate value
     */
    @Override
    public double yAt(int i)
    {
        try
        { return originY+sinRotation*(i*spacing); }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return 0.0;
        }
    }
    
    /**
     * Get the index of the column node nearest to a point.
     * 
     * @param x X coordinate
     * @param y Y coordinate
     * @return A column index
     */
    @Override
    public int nearestIndex(double x, double y)
    {
        try
        {
            // Projection difference
            double projection = projectOntoAxis(x,y);
            
            // Index
            return (int)Math.round(projection/spacing);
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return 0;
        }
    }
    
    /**
     * Get the row spacing
     * 
     * @return A value
     */
    @Override
    public double getSpacing() { return spacing; }
    
    // Keywords
    /** Additional keyword */
    public static final String KEY_EXTRA;
    
    /** Origin X keyword */
    public static final String KEY_X;
    
    /** Origin Y keyword */
    public static final String KEY_Y;
    
    /** Spacing keyword */
    public static final String KEY_SPACING;
    
    /** Rotation keyword */
    public static final String KEY_ANGLE;
    
    // Encoded strings
    private static final String[] keys;
    
    static
    {
        // Decode the keyword strings from two length-prefixed sources
        String[] decoded = new String[9]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String[] sources = new String[]{"",""};
        for(int part=0; part<sources.length; part++)
        {
            String source = sources[part];
            int length = source.length();
            int segment = part==0 ? 5 : 7;
            int seed = part==0 ? 21 : 31;
            int position = -1;
            while(!source.isEmpty())
            {
                position++;
                char[] chars = source.substring(position,position+segment).toCharArray();
                for(int n=0; n<chars.length; n++)
                {
                    int mask;
                    switch(n%7)
                    {
                        case 0: mask = 37; break;
                        case 1: mask = 69; break;
                        case 2: mask = 97; break;
                        case 3: mask = 61; break;
                        case 4: mask = 25; break;
                        case 5: mask = 41; break;
                        default: mask = 88; break;
                    }
                    chars[n] = (char)(chars[n]^(seed^mask));
                }
                decoded[count++] = new String(chars).intern();
                position += segment;
                if(position>=length) break;
                segment = source.charAt(position);
            }
        }
        keys = decoded;

        // Extracted
        KEY_ANGLE = keys[0];
        KEY_X = keys[7];
        KEY_SPACING = keys[8];
        KEY_Y = keys[1];
        KEY_EXTRA = keys[5];
    }
}
