/*
 * Computes the earliest of three arrival times for each trace-table row and stores it as a float
 * in one named column. A DelayBuffer is configured once from the velocities and offsets arrays. On
 * each row its top thickness is set first for the source side and then for the receiver side,
 * giving two delays for each side. The direct time uses velocities[0] alone, and the two refracted
 * times add the source and receiver delays for layers 1 and 2. Row, distance, sourceZ, recZ and
 * aux are not declared in this class and come from TraceTableScanner.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayBuffer;

public class FirstBreakColumn
  extends TraceTableScanner
{
  //  |velocities[0]
  //  |offsets[1]  |velocities[1]
  //  |offsets[2]  |velocities[2]	
  public double[] velocities  = new double[10], 
                  offsets     = new double[10], 
                  delayTimes2 = new double[10];
  
  /**
   * A negative value means the column has not been looked up yet, so the lookup repeats on every
   * row while it stays negative.
   */
  protected int columnIndex = -9999;  
  
  public boolean enabled = false;  
  
  @Override
  public void processRow()
    throws Exception
  {
    boolean verbose = isVerbose();
    
    try 
    {      
      try 
      {
        if (columnIndex < 0) 
          columnIndex = traceTable.column_indexOfColumn(columnName);
            
        // The solver is built once, so later changes to the velocities or to offsets[2] are not
        // seen by it; offsets[1] is still reread on every row.
        if (delayTimeSolver == null)
        {
          delayTimeSolver = new DelayBuffer();
          
          delayTimeSolver.layerCount = 2;
          
          delayTimeSolver.thicknesses[1] =
            offsets[1] - offsets[2];
              
          delayTimeSolver.velocities[0] =
            velocities[0];
        
          delayTimeSolver.velocities[1] =
            velocities[1];
        
          delayTimeSolver.velocities[2] =
            velocities[2];

          delayTimes2[1] = delayTimeSolver.computeDelay(1);
          delayTimes2[2] = delayTimeSolver.computeDelay(2);
        }
      }
      catch (Exception e) 
      {
        throw e;
      }      
      
      double offset, delay1, delay2, receiverDelay1, receiverDelay2;
              
      offset = sourceZ - aux;  
      
      // The source-side thickness must be set before delay1 and delay2 are computed, because the
      // receiver side overwrites the same slot.
      delayTimeSolver.thicknesses[0] =
        offset - offsets[1];            
      
      delay1 = delayTimeSolver.computeDelay(1);
      delay2 = delayTimeSolver.computeDelay(2);

      
      // The same slot is reused for the receiver side; the source delays were already taken above.
      delayTimeSolver.thicknesses[0] =
        recZ - offsets[1];
      
      receiverDelay1 = delayTimeSolver.computeDelay(1);
      receiverDelay2 = delayTimeSolver.computeDelay(2);
      

      double t0, t1, t2;
      float value = 0;
      
      // Each time is distance over velocity, scaled by 1000; for example, distance 120 at velocity
      // 600 gives 200.
      t0 = 1000.0 * distance / velocities[0];
      t1 = 1000.0 * distance / velocities[1] + delay1 + receiverDelay1;
      t2 = 1000.0 * distance / velocities[2] + delay2 + receiverDelay2;
    
      // The first break is the earliest arrival: t0 200, t1 150 and t2 180 give 150.
      value = (float) Math.min(t0, Math.min(t1, t2));	    


      traceTable.putFloat(row, columnIndex, value);      
    }
    catch (Exception e) 
    {
      // The failure is recorded before it is rethrown to the caller.
      ExceptionMonitor.add(e);
      
      throw e;
    }    
    
    try
    {
      // Outside verbose mode the shared refraction flags are replaced by a fresh five-element
      // array after each row.
      if (!verbose) RefractionContext.setFlags(new int[5]);
    }
    catch (Exception e)
    {
      throw e;
    }    
  }  
  /**
   * Set only in the static initializer; processRow turns it into columnIndex on first use.
   */
  private static final String columnName;

  protected DelayBuffer delayTimeSolver;

  @Override
  public void onComplete() throws Exception
  {
  } 
  
  static
  {
    { 
      char[] chars = "".toCharArray();
      
      int length = chars.length;
      
      int seed = 125;
        
      int i = 0;
    
      while (length > i) 
      {
        char key;
        
        
        switch (i % 7)
        {
        case 0:
          key = 22;
          break;
        case 1:
          key = 52;
          break;
        case 2:
          key = 20;
          break;
        case 3:
          key = 4;
          break;
        case 4:
          key = 103;
          break;      
        case 5:
          key = 57;
          break;
        default:
          key = 82;      
        }
        
        chars[i] = (char)(chars[i] ^ (seed ^ key));
        
        i++;
      }
    
      String decoded = new String(chars);
      
      
      columnName = decoded.intern();
    }
  }

  private static Exception asException(Exception e) 
  { return e; }
}
