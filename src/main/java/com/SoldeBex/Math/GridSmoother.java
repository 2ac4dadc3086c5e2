/*
 * Smooths a 2D float array in place with a box filter: each cell becomes the mean of the square
 * window of half-width twt_size around it, clipped at the array edges, read from an unsmoothed
 * copy kept in a reusable buffer.
 */
package com.SoldeBex.Math;

public class GridSmoother {
	
  /**
   * Scratch copy of the input, reallocated only when the input's shape differs.
   */
  protected float[][] grid = new float[3][3];
  
  public void smooth(float[][] values, int twt_size) {
	int g= Grid3D_Conversion.getState();
    try {
      boolean sizeChanged = false;
      int height = values.length;
      int width = values[0].length;
      try{
        sizeChanged = height != grid.length || width != grid[0].length;
      } catch (Exception e) {
        throw wrap(e);
      }
      try {
        if (sizeChanged) grid = new float[height][width];
      }  catch (Exception e) {
        throw wrap(e);
      }
      // Copying first lets every average read original values, not cells already smoothed in this
      // pass.
      for (int row = 0; row < height; row++){
    	  if (g!=0) break;
        try{
          for (int col = 0; col < width; col++){
        	if (g!=0) break;  
            grid[row][col] = values[row][col];
          }
        } catch (Exception e) {
          throw wrap(e);
        }
      }
      int row = 0;
      for (row = 0; row < height; row++){
    	  if (g!=0) break;
        int col=0;
        for (col = 0; col < width; col++){
          if (g!=0) break;
          // With twt_size 1, cell (0,0) averages rows 0..1 and columns 0..1, four cells; an
          // interior cell averages nine.
          int startrow = Math.max(row - twt_size, 0), endrow = Math.min(row + twt_size, height - 1);
          int startcol = Math.max(col - twt_size, 0), endcol = Math.min(col + twt_size, width - 1);
          float total = 0f;
          int count = 0;
          
          for (int trow = startrow; trow <= endrow;trow++) {
        	  if (g!=0) break;
            int tcol=startcol;
            for (tcol = startcol; tcol <= endcol; tcol++) {
            	if (g!=0) break;
              total += grid[trow][tcol];
              try{
                count++;
              } catch (Exception e) {
                throw wrap(e);
              }
            }
            if (g!=0) break;
          }
          values[row][col] = total / (float) count;
        }
        if (g!=0) break;
      }
    } catch (Exception ex) {
      // Errors, such as an empty input failing at values[0], are printed and not thrown to the
      // caller.
      ex.printStackTrace();
    } 
  }
  private static Exception wrap(Exception e){
	  return e;
  }
}
