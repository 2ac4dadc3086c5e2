package com.SoldeBex.Data.Model;

import com.SoldeBex.Shared.ExceptionMonitor;

public class Model3D_Profile_SimpleAnalysis
{
   final float maxCost = 1.f*10*10*10*10*10*10;
   
   protected Model3D_Profile profile;
   protected float arrivalTimes[][];
   protected float speedGrid[][];
   protected float slowGrid[][];
   protected int m, n;
   protected double dz, dx, originZ;

   protected double minimumTime;
   
   protected double radialDistances[] = new double[10];
   protected double angles[] = new double[10];
   protected double cosSquared[] = new double[10];
   protected double sinSquared[] = new double[10];
   
   protected int predecessorIndex[][] = new int[3][3];
   protected int predecessorLayer[][] = new int[3][3];
   
   protected int noPredecessor = -99;
   
   protected void prepZ(double z, boolean updatePredecessors)
   {
      try
      {
         if (z<=0)
         {
            lowIndex = 0;
            highIndex = 0;
            lowWeight = 1;
            highWeight = 0;
            
            if (updatePredecessors)
            {
               arrivalTimes[0][lowIndex] = 0;
               arrivalTimes[0][highIndex] = 0;
               
               predecessorIndex[0][lowIndex] = noPredecessor;
               predecessorIndex[0][highIndex] = noPredecessor;
               
               predecessorLayer[0][lowIndex] = noPredecessor;
               predecessorLayer[0][highIndex] = noPredecessor;
            }
            
            return;
         }
         
         lowIndex = (int)(z/dx);
            
         if (lowIndex >= n-1)
         {
            lowIndex = n-1;
            highIndex = n-1;
            lowWeight = 1;
            highWeight = 0;
            
            
            if (updatePredecessors)
            {
               arrivalTimes[0][lowIndex] = 0;
               arrivalTimes[0][highIndex] = 0;
         
               predecessorIndex[0][lowIndex] = noPredecessor;
               predecessorIndex[0][highIndex] = noPredecessor;
               
               predecessorLayer[0][lowIndex] = noPredecessor;
               predecessorLayer[0][highIndex] = noPredecessor;
            }
            
            return;
         }
         
         highIndex = lowIndex+1;
         
         double lowX = lowIndex*dx;
         double highX = lowX+dx;
         
         
         highWeight = (float)((z-lowX)/dx);
         lowWeight = 1-highWeight;
         
         double avgSpeed = 0.5*(speedGrid[0][lowIndex] + speedGrid[0][highIndex]);
         
         if (updatePredecessors)
         {
            arrivalTimes[0][lowIndex] = (float)((z-lowX)/avgSpeed);
            arrivalTimes[0][highIndex] = (float)((highX-z)/avgSpeed);
      
            predecessorIndex[0][lowIndex] = noPredecessor;
            predecessorIndex[0][highIndex] = noPredecessor;
            
            predecessorLayer[0][lowIndex] = noPredecessor;
            predecessorLayer[0][highIndex] = noPredecessor;
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   protected int unsetValue = -999999;
   
   protected void prepFromArrays()
   {
      try
      {
         boolean sameSize = (predecessorIndex.length >= m) 
                           && (predecessorIndex[0].length == n);
         if (sameSize == false)
         {
            predecessorIndex = new int[m+20][n];
            predecessorLayer = new int[m+20][n];
         }
         
         for (int i = 0; i < predecessorIndex.length; i++)
            for (int j = 0; j < predecessorIndex[0].length; j++)
            {
               predecessorIndex[i][j] = unsetValue;
               predecessorLayer[i][j] = unsetValue;
            }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   protected int lowIndex;
   protected int highIndex;
   protected float lowWeight;
   protected float highWeight;

   public double minTime()
   {
      return minimumTime;
   }

   protected boolean minimaFlags[];
   
   public void forward_method2(Model3D_Profile profile, double inputEntryX, double inputZ)
   {
      try
      {
         inputEntryX -= profile.originZ();
         inputZ -= profile.originZ();
         
         this.profile = profile;
         
         m = this.profile.nodeCountH;
         n = this.profile.nodeCountZ();
         
         arrivalTimes = this.profile.getDataArray(strings[4]);
         speedGrid = this.profile.getDataArray(strings[0]);
         slowGrid = this.profile.getDataArray(strings[5]);
         dz = this.profile.nodeSpacing();
         dx = this.profile.nodeSpacing();

         originZ = this.profile.originZ();

         int mE = (int)(inputEntryX/dx);
         int nE = (int)(inputZ/dx);

         prepFromArrays();
         
         double entryZ = profile.offset();
         
         double r = inputEntryX-inputZ;

         int mmax = profile.maximumIndexH();

         double zM = entryZ/dz;
         double xM = inputZ/dx;
         
         for (int i = 0; i < m; i++)
            for (int j = 0; j < n; j++)
            {
               arrivalTimes[i][j] = maxCost;
            }
         
         double pTemp, qTemp, z1, x1;

         invSpeedGrid = new float[m][n];
         invSlowGrid = new float[m][n];
         
         for (int i = 0; i < m; i++)
            for (int j = 0; j < n; j++)
            {
               invSlowGrid[i][j] = 1/slowGrid[i][j];
               invSpeedGrid[i][j] = 1/speedGrid[i][j];
            }
         
         prepZ(inputEntryX, true);
         
         for (int j = lowIndex-1; j >= 0; j--)
         {
            arrivalTimes[0][j] = arrivalTimes[0][j+1] + (float)dx/speedGrid[0][j];
         }
         
         for (int j = highIndex+1; j < n; j++)
         {
            arrivalTimes[0][j] = arrivalTimes[0][j-1] + (float)dx/speedGrid[0][j];
         }
         
         int rUpperBound = 5; 
         
         double qF, pF;
         
         for (int i = 1; i < rUpperBound; i++)
         {
            qF = (lowWeight*slowGrid[0][lowIndex] + highWeight*slowGrid[0][highIndex]);
            pF = (lowWeight*speedGrid[0][lowIndex] + highWeight*speedGrid[0][highIndex]);
            
            for (int j = 0; j < n; j++)
            {
               qTemp = slowGrid[i][j];
               pTemp = speedGrid[i][j];
               
               x1 = j*dx - inputEntryX;
               z1 = i*dz;
               
               arrivalTimes[i][j] = (float)Math.sqrt( (z1*z1/(qTemp*qTemp)) 
                     + (x1*x1/(pTemp*pTemp)) );
            }
         }
         
         minimaFlags = new boolean[n];
         
         for (int i = rUpperBound; i < m; i++)
         {
            int lowestJ = Math.max(1, mE-i);
            int highestJ = Math.min(n-2, mE+i);
            
            float[] iminus1 = arrivalTimes[i-1];
            
            for (int j = 0; j <= n-1; j++)
               minimaFlags[j] = false;
            
            //local minima of the previous layer seed the sweep
            for (int j = lowestJ; j <= highestJ; j++)
            {
               if ( (iminus1[j] <= iminus1[j+1]) &&
                    (iminus1[j] <= iminus1[j-1]) )
               {
                  if (iminus1[j] != maxCost)
                  {
                     minimaFlags[j] = true;
                     computeMinima(i, j);
                  }
               }
            }
            
            for (int minj = 1; minj < n; minj++)
            {
               if (minimaFlags[minj])
               {
                  for (int posFromMin = 1; (posFromMin+minj) < n-1; posFromMin++)
                  {
                     if (iminus1[minj + posFromMin] > iminus1[minj + posFromMin - 1])
                     {
                        updateCorner(i, minj+posFromMin, -1);
                     }
                     else
                     {
                        break;
                     }
                  }
               }
            }
            
            for (int minj = n-1; minj >= 0; minj--)
            {
               if (minimaFlags[minj])
               {
                  for (int negFromMin = 1; (minj-negFromMin) > 0; negFromMin++)
                  {
                     if (!minimaFlags[minj - negFromMin])
                     {
                        updateCorner(i, minj-negFromMin, 1);
                     }
                     else
                     {
                        break;
                     }
                  }
               }
            }
         }

         double mL = mmax; double mH = mL+1;
         double nL = nE;   double nH = nL+1;
         
         double z00 = arrivalTimes[mmax][nE];
         double z10 = arrivalTimes[mmax+1][nE];
         double z01 = arrivalTimes[mmax][nE+1];
         double z11 = arrivalTimes[mmax+1][nE+1];

         double A = (mH-mL)*(nH-nL);

         double z = (z00*(mH-zM)*(nH-xM) + z10*(zM-mL)*(nH-xM)
               + z01*(mH-zM)*(xM-nL) + z11*(zM-mL)*(xM-nL)) / A; //weighted average
         
         minimumTime = z;
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   protected float[][] invSpeedGrid, invSlowGrid;
   
   protected void updateCorner(int i, int j, int varSign) throws Exception //i is layer. j is column.
   {  
      try
      {
         double qBar = 0.25*(invSlowGrid[i-1][j] + invSlowGrid[i][j] + invSlowGrid[i][j + varSign] + invSlowGrid[i-1][j + varSign]);
         double pBar = 0.25*(invSpeedGrid[i-1][j] + invSpeedGrid[i][j] + invSpeedGrid[i][j + varSign] + invSpeedGrid[i-1][j + varSign]);
         
         double s1 = qBar*qBar + pBar*pBar;
         double s2 = qBar*qBar - pBar*pBar;
         double s3 = 2*qBar*pBar;
         
         
         double zFF = arrivalTimes[i-1][j + varSign];
         double zF0 = arrivalTimes[i][j + varSign];
         double z0F = arrivalTimes[i-1][j];
         
         double quad = z0F - zF0;
         
         double r1 = dz*dz*s1 - Math.pow(quad, 2);
         
         if (r1 > 0)
         {
            float zCorner = (float)(zFF + s2/s1*(zF0 - z0F) + s3/s1*Math.sqrt(r1));
            arrivalTimes[i][j] = Math.min(zCorner, arrivalTimes[i][j]);
            return;
         }
         
         //use corner, horizontal, vertical paths
         double x01 = zF0 + dx*0.5*(invSpeedGrid[i][j] + invSpeedGrid[i][j + varSign]);
         double x10 = z0F + dz*0.5*(invSlowGrid[i][j] + invSlowGrid[i-1][j]);
         double calcdZ = zFF + Math.sqrt(qBar*qBar*dz*dz + pBar*pBar*dx*dx);
         
         calcdZ = Math.min(calcdZ, Math.min(x01, x10));
         
         arrivalTimes[i][j] = (float)Math.min(calcdZ, arrivalTimes[i][j]);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }
   
   protected void computeMinima(int i, int j) throws Exception
   {
      try
      {
         double zF, zFF, p, q, qH, x, z, xBar, zBar;

         //edge columns have only one horizontal neighbour
         if (j == 0)
         {
            q = 0.5*(invSlowGrid[i-1][j] + invSlowGrid[i][j]);
            qH = 0.5*(invSlowGrid[i][j] + invSlowGrid[i][j+1]);
            x = q * (dz);
            z = qH * (dx);
            
            zF = arrivalTimes[i-1][j];
            arrivalTimes[i][j] = (float)(zF + x);

            zBar = Math.pow(q*x, 2);
            xBar = Math.pow(qH*z, 2);
            
            double zprime = Math.sqrt(Math.pow(zBar, 2) + Math.pow(xBar, 2));
            double alternative = arrivalTimes[i-1][j+1] +zprime;
            arrivalTimes[i][j] = (float)Math.min(arrivalTimes[i][j], alternative);
            
            return;
         }
         if (j == n-1)
         {
            q = 0.5*(invSlowGrid[i-1][j] + invSlowGrid[i][j]);
            qH = 0.5*(invSlowGrid[i][j] + invSlowGrid[i][j-1]);
            x = q * (dz);
            z = qH * (dx);
            
            zF = arrivalTimes[i-1][j];
            arrivalTimes[i][j] = (float)(zF + x);

            zBar = Math.pow(q*x, 2);
            xBar = Math.pow(qH*z, 2);
            
            double zprime = Math.sqrt(Math.pow(zBar, 2) + Math.pow(xBar, 2));
            double alternative = arrivalTimes[i-1][j-1] + zprime;
            arrivalTimes[i][j] = (float)Math.min(arrivalTimes[i][j], alternative);
            
            return;
         }
         
         q = 0.25 * (invSlowGrid[i-1][j] + invSlowGrid[i][j] + invSlowGrid[i-1][j-1] + invSlowGrid[i][j-1]);
         p = 0.25 * (invSpeedGrid[i-1][j] + invSpeedGrid[i][j] + invSpeedGrid[i-1][j-1] + invSpeedGrid[i][j-1]);
         
         zF = arrivalTimes[i-1][j+1];
         zFF = arrivalTimes[i-1][j-1];
         
         double discriminant2 = Math.pow(dz*q, 2) - 0.25*Math.pow(zFF-zF, 2)*Math.pow(q/p, 2);

         if (discriminant2 < 0)
         {
            arrivalTimes[i][j] = (float)(arrivalTimes[i-1][j] + (0.5*dz*(invSlowGrid[i-1][j] + invSlowGrid[i][j])));
         }
         else
         {
            arrivalTimes[i][j] = (float)(arrivalTimes[i-1][j] + Math.sqrt(discriminant2));
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }
   
   public void forward_method1(Model3D_Profile profile, double inputEntryX, double inputZ)
   {
      try
      {
         inputEntryX -= profile.originZ();
         inputZ -= profile.originZ();
         
         this.profile = profile;
         
         m = this.profile.nodeCountH;
         n = this.profile.nodeCountZ();
         
         arrivalTimes = this.profile.getDataArray(strings[2]);
         speedGrid = this.profile.getDataArray(strings[3]);
         slowGrid = this.profile.getDataArray(strings[1]);
         dz = this.profile.nodeSpacing();
         dx = this.profile.nodeSpacing();

         originZ = this.profile.originZ();

         double spread = dz*Math.abs(inputEntryX-inputZ)/(profile.offset()+dx);
         
         int halfWidth = 10 + (int)(spread/dx);
         halfWidth = Math.min(halfWidth, n/3);

         prepFromArrays();
        
         for (int i = 0; i <m; i++)
            for (int j = 0; j < n; j++)
            {
               arrivalTimes[i][j] = 10*maxCost;
            }
        
         if (radialDistances.length < n)
         {
            radialDistances = new double[n+10];
            angles = new double[n+10];
            cosSquared = new double[n+10];
            sinSquared = new double[n+10];
         }
         
         for (int i = 0; i < n; i++)
            for (int j = 0; j < m; j++)
               arrivalTimes[j][i] = 100000.0f;
         
         //distances and direction factors by column offset
         for (int j = 0; j<radialDistances.length; j++)
         {
            double x1 = j*dx;
            radialDistances[j] = Math.sqrt(x1*x1 + dz*dz);
            angles[j] = Math.atan2(x1, dz);
            cosSquared[j] = Math.cos(angles[j])*Math.cos(angles[j]);
            sinSquared[j] = Math.sin(angles[j])*Math.sin(angles[j]);
         }
         
         double pTemp, qTemp, x1;
         double s1, s2, s;
         double distance, angle, cos, sin;

         prepZ(inputEntryX, true);
         
         for (int j = lowIndex-1; j >= 0; j--)
         {
            arrivalTimes[0][j] = arrivalTimes[0][j+1] + (float)dx/speedGrid[0][j];
         }
         
         for (int j = highIndex+1; j < n; j++)
         {
            arrivalTimes[0][j] = arrivalTimes[0][j-1] + (float)dx/speedGrid[0][j];
         }
         
         double qF = (lowWeight*slowGrid[0][lowIndex] + highWeight*slowGrid[0][highIndex]);
         double pF = (lowWeight*speedGrid[0][lowIndex] + highWeight*speedGrid[0][highIndex]);
         
         for (int j = 0; j < n; j++)
         {
            qTemp = slowGrid[1][j];
            pTemp = speedGrid[1][j];
            
            x1 = (j*dx-inputEntryX);
            
            distance = Math.sqrt(x1*x1 + dz*dz);
            angle = Math.atan2(x1, dz);
            cos = Math.cos(angle);
            sin = Math.sin(angle);
            
            s1 = Math.sqrt(cos*cos*qF*qF + sin*sin*pF*pF);
            s2 = Math.sqrt(cos*cos*qTemp*qTemp + sin*sin*pTemp*pTemp);
            s = 0.5*(s1+s2);
            
            arrivalTimes[1][j] = (float)(distance/s);
            
            predecessorIndex[1][j] = noPredecessor;
            predecessorLayer[1][j] = noPredecessor;
         }
         
         for (int i = 1; i < m; i++)
         {
            for (int j = 0; j < n; j++)
            {
               int lowestK = Math.max(0, j-halfWidth);
               int highestK = Math.min(n-1, j+halfWidth);

               double aAtMaxDist = speedGrid[i][j];
               double bAtMaxDist = slowGrid[i][j];
               
               for (int k = lowestK; k <= highestK; k++)
               {
                  double aK = speedGrid[i-1][k];
                  double bK = slowGrid[i-1][k];

                  int lineWidth = Math.abs(j-k);
                  
                  double lineDistance = radialDistances[lineWidth];   
                  
                  double cosSq = cosSquared[lineWidth];
                  double sinSq = sinSquared[lineWidth];
                  
                  double oDist = Math.sqrt(cosSq*bAtMaxDist*bAtMaxDist + sinSq*aAtMaxDist*aAtMaxDist);
                  double kDist = Math.sqrt(cosSq*bK*bK + sinSq*aK*aK);
                  
                  double pathSpeed = 0.5*(kDist+oDist);
                  
                  float candidate = arrivalTimes[i-1][k] + (float)(lineDistance/pathSpeed);
                     
                  if (candidate < arrivalTimes[i][j])
                  {
                     arrivalTimes[i][j] = candidate;
                     
                     predecessorIndex[i][j] = k;
                     predecessorLayer[i][j] = i-1;
                  }
               }
            }
         }
         
         int i = profile.maximumIndexH();
         
         prepZ(inputZ, false);
         
         qF = (lowWeight*slowGrid[i][lowIndex] + highWeight*slowGrid[i][highIndex]);
         pF = (lowWeight*speedGrid[i][lowIndex] + highWeight*speedGrid[i][highIndex]);
         
         minimumTime = 10*maxCost;
         
         for (int j = 0; j < n; j++)
         {
            qTemp = slowGrid[i][j];
            pTemp = speedGrid[i][j];
            
            x1 = (j*dx-inputZ);
            
            distance = Math.sqrt(x1*x1 + dz*dz);
            angle = Math.atan2(x1, dz);
            cos = Math.cos(angle);
            sin = Math.sin(angle);
            
            s1 = Math.sqrt(cos*cos*qF*qF + sin*sin*pF*pF);
            s2 = Math.sqrt(cos*cos*qTemp*qTemp + sin*sin*pTemp*pTemp);
            s = 0.5*(s1+s2);
            
            double candidate = arrivalTimes[i][j] + distance/s;
               
            if (candidate < minimumTime)
            {
               minimumTime = candidate;
            }
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   public Model3D_Profile_SimpleAnalysis()
   {
   }

   private static final String[] strings;

   static
   {
      String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\t';
      int pos = -1;
      int key = 63;
      boolean secondPart = false;
      
      while (!data.isEmpty())
      {
         pos++;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         for (int idx = 0; idx < chars.length; idx++)
         {
            int mask;
            switch (idx % 7)
            {
               case 0: mask = 40; break;
               case 1: mask = 15; break;
               case 2: mask = 85; break;
               case 3: mask = 110; break;
               case 4: mask = 62; break;
               case 5: mask = 25; break;
               default: mask = 89; break;
            }
            chars[idx] = (char)(chars[idx] ^ (key ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         
         pos += chunkLength;
         if (pos < dataLength)
         {
            chunkLength = data.charAt(pos);
            continue;
         }
         if (secondPart)
            break;
         
         data = "";
         dataLength = "".length();
         chunkLength = '\u0004';
         pos = -1;
         key = 122;
         secondPart = true;
      }
      
      strings = decoded;
   }
}
