package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Geometry and intermediate state for a single ray (shot-receiver pair).
 *
 * <p>Holds ray geometry (source/receiver coordinates, ray length, segment count)
 * and intermediate computation buffers for forward/backward times per layer.
 */
public class RayGeometry
{
	// ========================================================================
	//  #region  -=(  Public buffers  )=-
	// ========================================================================
	public double	 shotX;
	public double	 shotY;
	public double	 shotElev;
	public double	 recvX;
	public double	 recvY;
	public double	 recvElev;
	public double [][]pathX;        // 2D: [layer][grid point]
	public double [][]pathVel;      // 2D: velocities at each layer
	public double	 rayLength;
	public double	 rayAngle;
	public int		 segmentCount;
	public double	 segmentLength;
	public int		 gridWidth;
	// #endregion

	// ========================================================================
	//  #region  -=(  Protected fields  )=-
	// ========================================================================

	protected double	[]forwardTimes;
	
	protected double	[]backwardTimes;
	
	protected int	 layerCount;
	
	protected Table_Abstract shotTable = RefractionContext.getInstance().shotTable();
	
	protected Table_Abstract receiverTable = RefractionContext.getInstance().receiverTable();
	
	protected double	 []layerTimes;
	
	protected int	 []bestForwardIndex;
	
	protected int	 []bestBackwardIndex;

	private static final String[] columnNames;
	// #endregion

	static
	{
		String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
		int count = decodeInto("", 4, decoded, 0);
		decodeInto("", 76, decoded, count);
		columnNames = decoded;
	}

	// Splits the encoded text into chunks (the first one 7 chars long, each following
	// length stored in the char after the previous chunk) and XOR-decodes each chunk.
	private static int decodeInto(String encoded, int key, String[] out, int count)
	{
		int length = encoded.length();
		int chunkLength = 7;
		int pos = -1;
		if (encoded.isEmpty()) return count;
		while (true)
		{
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 11;
						break;
					case 1:
						mask = 18;
						break;
					case 2:
						mask = 113;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 71;
						break;
					case 5:
						mask = 68;
						break;
					default:
						mask = 51;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			out[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length)
			{
				return count;
			}
			chunkLength = encoded.charAt(pos);
		}
	}

	// ========================================================================
	//  #region  -=(  Constructor  )=-
	// ========================================================================
	public RayGeometry(int shot, int recv)
	{       
		try 
		{
			
			/*
			 * The buffer arrays are sized from the number of layers in the model, plus one.
			 */
			layerCount		= RefractionContext.getInstance().getCurveSupport().getLayerCount();
	
			//	Column indices looked up via "column_indexOfColumn".
			int	shotCol_x		= shotTable.column_indexOfColumn(columnNames[0]);
			int	shotCol_y		= shotTable.column_indexOfColumn(columnNames[2]);
			int	shotCol_z		= shotTable.column_indexOfColumn(columnNames[1]);
			
			int	receiverCol_x	= receiverTable.column_indexOfColumn(columnNames[4]);
			int	receiverCol_y	= receiverTable.column_indexOfColumn(columnNames[5]);
			int	receiverCol_z	= receiverTable.column_indexOfColumn(columnNames[3]);
			
			//	These get useful geometry data for this specific ray.
			shotX		= shotTable.getDouble(shot, shotCol_x);
			shotY		= shotTable.getDouble(shot, shotCol_y);
			shotElev	= shotTable.getDouble(shot, shotCol_z);
			
			recvX		= receiverTable.getDouble(recv, receiverCol_x);
			recvY		= receiverTable.getDouble(recv, receiverCol_y);
			recvElev	= receiverTable.getDouble(recv, receiverCol_z);
			
			//	Geometry of the ray.
			rayLength		= Math.sqrt(  (		recvX-shotX		)*(	recvX-shotX		) + (	recvY-shotY		)*(	recvY-shotY		)  );
			rayAngle		= Math.atan2(   recvY -shotY, recvX -shotX  );
			segmentCount	= (int) (rayLength / 40);
			segmentLength	= (rayLength / (2*segmentCount));
			gridWidth		= 2 * segmentCount + 1;	
			
			//	...Buffers too.
			forwardTimes=new double	[segmentCount+1];//	0..segmentCount.
			backwardTimes=new double[segmentCount+1];//	0..segmentCount.
			
			pathX=new double	[layerCount+1][gridWidth];//2D: [layer 0..layerCount][segment 0..gridWidth-1]
			pathVel=new double	[layerCount+1][gridWidth];//2D: [layer 0..layerCount][segment 0..gridWidth-1]
			
			layerTimes=new double	[layerCount+1];//	0..layerCount.
			bestForwardIndex=new int [layerCount+1];//	0..layerCount.
			bestBackwardIndex=new int [layerCount+1];//	0..layerCount.
			
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	// #endregion

	// ========================================================================
	//  #region  -=(  Public methods  )=-
	// ========================================================================

	/**
	 * Loads shot/receiver geometry from the tables and resizes all buffers for the
	 * current layer count and segment count.
	 *
	 * @param shot     shot index in {@link #shotTable}
	 * @param receiver receiver index in {@link #receiverTable}
	 */
	public void loadGeometry(int shot, int receiver)
	{		
		//	Same steps as the constructor; the shot columns are looked up by the receiver column names.
		try 
		{
			layerCount		= RefractionContext.getInstance().getCurveSupport().getLayerCount();
			
			int	shot_x		= shotTable.column_indexOfColumn(columnNames[4]);
			int	shot_y		= shotTable.column_indexOfColumn(columnNames[5]);
			int	shot_z		= shotTable.column_indexOfColumn(columnNames[3]);
			
			int	recv_x	= receiverTable.column_indexOfColumn(columnNames[4]);
			int	recv_y	= receiverTable.column_indexOfColumn(columnNames[5]);
			int	recv_z	= receiverTable.column_indexOfColumn(columnNames[3]);
			
			shotX		= shotTable.getDouble(shot, shot_x);
			shotY		= shotTable.getDouble(shot, shot_y);
			shotElev	= shotTable.getDouble(shot, shot_z);
			
			recvX		= receiverTable.getDouble(receiver, recv_x);
			recvY		= receiverTable.getDouble(receiver, recv_y);
			recvElev	= receiverTable.getDouble(receiver, recv_z);
			
			rayLength		= Math.sqrt(  (		recvX-shotX		)*(	recvX-shotX		) + (	recvY-shotY		)*(	recvY-shotY		)  );
			rayAngle		= Math.atan2(   recvY -shotY, recvX -shotX  );
			segmentCount	= (int) (rayLength / 40);
			segmentLength	= (rayLength / (2*segmentCount));
			gridWidth		= 2 * segmentCount + 1;	
			
			forwardTimes=new double	[segmentCount+1];//	0..segmentCount.
			backwardTimes=new double	[segmentCount+1];//	0..segmentCount.
			
			pathX=new double	[layerCount+1][gridWidth];//2D: [layer 0..layerCount][segment 0..gridWidth-1]
			pathVel=new double	[layerCount+1][gridWidth];//2D: [layer 0..layerCount][segment 0..gridWidth-1]
			
			layerTimes=new double	[layerCount+1];//	0..layerCount.
			bestForwardIndex=new int	[layerCount+1];//	0..layerCount.
			bestBackwardIndex=new int	[layerCount+1];//	0..layerCount.
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Computes, for each split index, the time from each end of the ray down to
	 * layer 1, storing them in {@link #forwardTimes} and {@link #backwardTimes}.
	 */
	public void computeEdgeTimes() {
	    String strings = ModelType.getLabel();
	    try {
	        int segIndex = 0;
	        while (segIndex <= segmentCount) {
	            double segDist = segmentLength * segIndex;
	            
	            // Forward edge: layer 0, from base to layer 1 boundary
	            double deltaX = pathX[0][0] - pathX[1][segIndex];
	            double dist = Math.sqrt(segDist * segDist + deltaX * deltaX);
	            double vel = (pathVel[0][0] + pathVel[0][segIndex]) / 2.0;
	            double time = dist / vel;
	            forwardTimes[segIndex] = time;
	            
	            // Backward edge: mirror at right side
	            deltaX = pathX[0][gridWidth - 1] - pathX[1][gridWidth - 1 - segIndex];
	            dist = Math.sqrt(segDist * segDist + deltaX * deltaX);
	            vel = (pathVel[0][gridWidth - 1] + pathVel[0][gridWidth - 1 - segIndex]) / 2.0;
	            time = dist / vel;
	            backwardTimes[segIndex] = time;
	            segIndex++;
	            if (strings != null || strings != null) {
	                return;
	            }
	        }
	    } catch (Exception e) {
	        ExceptionMonitor.add(e);
	    }
	}

	/**
	 * Dispatches to {@link #computeDirectTime()} for layer 0 and
	 * {@link #computeBestPaths()} for layer 1; for any other layer it only steps
	 * through the segments and stores nothing.
	 *
	 * @param layer 0-based layer index
	 */
	public void computeLayer(int layer) {
	    String stringArray = ModelType.getLabel();
	    
	    try {
	        if (layer == 0) {
	            computeDirectTime();
	        } else {
	            if (layer == 1) {
	                computeBestPaths();
	            } else {
	                int segIndex = 0;
	                do {
	                    if (segIndex > segmentCount) {
	                        return;
	                    }
	                    // step through the layers of this segment
	                    int layerIndex = 0;
	                    while (true) {
	                        if (stringArray != null) return;
	                        if (layerIndex > layerCount) break;
	                        layerIndex++;
	                    }
	                    segIndex++;
	                } while (stringArray == null);
	            }
	        }
	    } catch (Exception e) {
	        ExceptionMonitor.add(e);
	    }
	}

	// #endregion

	// ========================================================================
	//  #region  -=(  Internal computation steps  )=-
	// ========================================================================

	/**
	 * Sums segment-by-segment direct travel times along the layer-0 path.
	 * Result is written into {@link #layerTimes}[0].
	 */
	public void computeDirectTime() {
	    String strings = ModelType.getLabel();
	    try {
	        double totalTime = 0.0;
	        int segIndex = 0;
	        while (segIndex < gridWidth - 1) {
	            double xPos = pathX[0][segIndex];
	            double nextX = pathX[0][segIndex + 1];
	            double vel = pathVel[0][segIndex];
	            double nextVel = pathVel[0][segIndex + 1];
	            
	            double dist = Math.sqrt(segmentLength * segmentLength + (nextX - xPos) * (nextX - xPos));
	            double avgVel = (vel + nextVel) / 2.0;
	            double segTime = dist / avgVel;
	            totalTime += segTime;
	            
	            segIndex++;
	            if (strings != null) return;
	            if (strings == null) continue;
	        }
	        layerTimes[0] = totalTime;
	    } catch (Exception e) {
	        ExceptionMonitor.add(e);
	    }
	}

	/**
	 * Performs the layer-1 path search: for each candidate split point, sums the
	 * layer-1 segment times plus the edge time, keeps the minimum forward and the
	 * minimum backward total, and stores their sum with the chosen split indices.
	 */
	public void computeBestPaths() {
	    String strings = ModelType.getLabel();
	    
	    try {
	        double bestForwardTime = 1.0E24;
	        double bestBackwardTime = 1.0E24;
	        int bestFwdIdx = -1;
	        int bestBwdIdx = -1;
	        boolean interrupted = false;
	        
	        // Outer loop: candidate split points
	        int splitIdx = 0;
	        splitLoop:
	        while (true) {
	            if (splitIdx >= segmentCount) break;
	            if (strings != null) {
	                interrupted = true;
	                break;
	            }
	            
	            double pathTimeFwd = 0.0;
	            double pathTimeBwd = 0.0;
	            
	            // Inner loop: accumulate layer-1 segment times
	            int innerIdx = splitIdx;
	            while (true) {
	                if (innerIdx >= segmentCount) break;
	                
	                // Forward path (layer 1)
	                double xPos = pathX[1][innerIdx];
	                double nextX = pathX[1][innerIdx + 1];
	                double vel = pathVel[1][innerIdx];
	                double nextVel = pathVel[1][innerIdx + 1];
	                double dist = Math.sqrt(segmentLength * segmentLength + (nextX - xPos) * (nextX - xPos));
	                double avgVel = (vel + nextVel) / 2.0;
	                double forwardTime = dist / avgVel;
	                
	                // Backward path (mirror at right side)
	                xPos = pathX[1][gridWidth - 1 - innerIdx];
	                nextX = pathX[1][gridWidth - 2 - innerIdx];
	                vel = pathVel[1][gridWidth - 1 - innerIdx];
	                nextVel = pathVel[1][gridWidth - 2 - innerIdx];
	                dist = Math.sqrt(segmentLength * segmentLength + (nextX - xPos) * (nextX - xPos));
	                avgVel = (vel + nextVel) / 2.0;
	                double backwardTime = dist / avgVel;
	                
	                pathTimeFwd += forwardTime;
	                pathTimeBwd += backwardTime;
	                
	                innerIdx++;
	                if (strings != null) {
	                    continue splitLoop;
	                }
	            }
	            
	            // Add edge times (from layer 0)
	            double totalFwd = pathTimeFwd + forwardTimes[splitIdx];
	            if (totalFwd < bestForwardTime) {
	                bestForwardTime = totalFwd;
	                bestFwdIdx = splitIdx;
	            }
	            double totalBwd = pathTimeBwd + backwardTimes[splitIdx];
	            if (totalBwd < bestBackwardTime) {
	                bestBackwardTime = totalBwd;
	                bestBwdIdx = splitIdx;
	            }
	            splitIdx++;
	        }
	        
	        // Check segmentCount index for edge times
	        if (!interrupted && forwardTimes[segmentCount] < bestForwardTime) {
	            bestForwardTime = forwardTimes[segmentCount];
	            bestFwdIdx = segmentCount;
	        }
	        if (backwardTimes[segmentCount] < bestBackwardTime) {
	            bestBackwardTime = backwardTimes[segmentCount];
	            bestBwdIdx = segmentCount;
	        }
	        
	        // Store results for layer 1
	        layerTimes[1] = bestForwardTime + bestBackwardTime;
	        bestForwardIndex[1] = bestFwdIdx;
	        bestBackwardIndex[1] = bestBwdIdx;
	        
	    } catch (Exception e) {
	        ExceptionMonitor.add(e);
	    }
	}

	// #endregion

}
