package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Fills a tomography grid from the layer model.
 */
public class TravelTimeFiller {

	/**
	 * Sets every cell of the grid to 1000 / velocity of the layer whose elevation
	 * range contains the cell.
	 */
	public static void fillTravelTimes(TomographyGrid grid) {
		String[] strings = TomographyGrid.getLabels();
		
		try {

			double water_vel = grid.getCellSize();

			RefractionContext context = RefractionContext.getInstance();
			int maxLayer = context.getDelayTimeConfig().getLayerCount();

			//	One elevation grid and one velocity grid per layer of the model.
			int nLayers = maxLayer + 1;

			InterpolationGrid[] elevGrids = new InterpolationGrid[nLayers];
			InterpolationGrid[] velGrids  = new InterpolationGrid[nLayers];
			double[] elevations = new double[20];
			double[] velocities = new double[20];

			for(int i = 0; i <= maxLayer; i++) {

				elevGrids[i] = AngleTools.createGrid(
						water_vel, 
						water_vel, 
						Pecos.getColNameElev(i), false);

				velGrids[i] = AngleTools.createGrid(
						water_vel, 
						water_vel, 
						Pecos.getColNameVel(i), false);

				if(strings != null) {
					break;
				}
			}

			int nShots = grid.getShotCount();
			
			int nTraces	       = grid.getTraceCount();
			int nSamples	   = grid.getSampleCount();
			
			float[][][] traces = grid.getTraces();
			
			int shotIdx = 0;
			int recvIdx;
			int sampleIdx;

			//	Iterate over shots and receivers, then samples in traces...

			shotLoop : for(; shotIdx < nShots; shotIdx++) {

				if(strings != null) {
					return;
				}

				for(recvIdx = 0; recvIdx < nTraces; recvIdx++) {
				
					grid.selectCell(shotIdx, recvIdx, 0);

					if(strings != null) {
						return;
					}

					for(int k = 0; k < nLayers; k++) {
						velocities[k] = velGrids[k].interpolate(grid.offsetX, grid.offsetY);

						if(strings != null) {
							break;
						}
					}

					for(int k = 0; k < nLayers; k++) {
						elevations[k] = elevGrids[k].interpolate(grid.offsetX, grid.offsetY);

						if(strings != null) {
							break;
						}
					}

					sampleIdx = 0;
					for(; sampleIdx < nSamples; sampleIdx++) {	    
						grid.selectCell(shotIdx, recvIdx, sampleIdx);
						boolean cutLayer = false;

						//	At or below the bottom layer's elevation.
						if(grid.currentTime <= elevations[nLayers - 1]) {
							traces[shotIdx][recvIdx][sampleIdx] = (float)(1000.0 / velocities[nLayers - 1]);
							cutLayer = true;
						}

						//	At or above the top elevation: 90% of the top layer's value.
						if(grid.currentTime >= elevations[0]) {
							traces[shotIdx][recvIdx][sampleIdx] = 0.9F * (float)(1000.0 / velocities[0]);
							cutLayer = true;
						}

						//	Now fill that velocity...
						if(!cutLayer) {
							int layerIdx = 0;
							for(; layerIdx < nLayers - 1; layerIdx++) {

								if(grid.currentTime <= elevations[layerIdx] && grid.currentTime >= elevations[layerIdx+1]) {
									traces[shotIdx][recvIdx][sampleIdx] = (float)(1000.0/velocities[layerIdx]);
									cutLayer = true;
								}

								if(strings != null) {
									break;
								}
							}
						}

						if(!cutLayer) {
							traces[shotIdx][recvIdx][sampleIdx] = (float)(1000.0/velocities[nLayers - 1]);
						}	  

						if(strings != null) {
							break;
						}
					}
					if(strings != null) {
						break shotLoop;
					}
				}			
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
