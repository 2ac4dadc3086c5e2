package com.BrasaLin.Refraction.Tomography;

public class IterativeReconstructor {
	protected int sizeX = 0;
	protected int sizeY = 0;
	protected int sizeZ = 0;
	
	protected float[][][] sourceValues;
	protected float[][][] weightSums, estimates, projectionSums; 
	protected float[][] startOffsets, surfaceHeights;
	
	protected float[][][] predictions;
	protected float[][][] weights;
	protected float[][][] smoothedValues, variances;
	protected boolean[][][] fixedMask;
	
	protected int blockSize, blocksX, blocksY;
	protected float varianceThreshold = 10;
	protected float relaxation = 1.0f;
	protected float meanValue = 9.0f;
	
	protected int iterations = 1;
	protected int mode = 1;
	protected float[] kernelXY, kernelZ;
	
	protected double maxWeight = 0;
	
	private static final String[] STRINGS;
	
	// Decodes the packed message strings
	static {
		String[] decoded = new String[ 2 ]; java.util.Arrays.fill( decoded, "" );
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0005';
		int position = -1;
		while( !packed.isEmpty() ) {
			++position;
			char[] chars = packed.substring( position, position + partLength ).toCharArray();
			for( int i = 0; i < chars.length; ++i ) {
				int key;
				switch( i % 7 ) {
					case 0:
						key = 23;
						break;
					case 1:
						key = 43;
						break;
					case 2:
						key = 85;
						break;
					case 3:
						key = 88;
						break;
					case 4:
						key = 110;
						break;
					case 5:
						key = 37;
						break;
					default:
						key = 42;
						break;
				}
				chars[ i ] = (char)(chars[ i ] ^ (118 ^ key));
			}
			decoded[ index++ ] = new String( chars ).intern();
			if( (position += partLength) < packedLength ) {
				partLength = packed.charAt( position );
			} else {
				break;
			}
		}
		STRINGS = decoded;
	}
	
	public void initialize( ProjectionData projectionData, int blockSize, int iterations ) {
		try {
			this.iterations = iterations;
			this.blockSize = Math.max( 3, blockSize );
			sizeX = projectionData.getSizeX();
			sizeY = projectionData.getSizeY();
			sizeZ = projectionData.getSizeZ();
			
			startOffsets = projectionData.getStartOffsets();
			surfaceHeights = projectionData.getSurfaceHeights();
			sourceValues = projectionData.getSourceValues();
			weightSums = projectionData.getWeightSums();
			estimates = projectionData.getEstimates();
			projectionSums = projectionData.getProjectionSums();

			blocksX = 1 + sizeX / this.blockSize;
			blocksY = 1 + sizeY / this.blockSize;
			predictions = new float[ blocksX ][ blocksY ][ sizeZ ];
			weights = new float[ blocksX ][ blocksY ][ sizeZ ];
			smoothedValues = new float[ blocksX ][ blocksY ][ sizeZ ];
			variances = new float[ blocksX ][ blocksY ][ sizeZ ];
			fixedMask = new boolean[ blocksX ][ blocksY ][ sizeZ ];
			
			int spread = Math.max( blocksX + 1, blocksY + 1 );
			kernelXY = new float[ spread ];
			
			kernelZ = new float[ sizeZ ];
			for( int i = 0; i < sizeZ; ++i ) kernelZ[ i ] = 0.1f / (0.1f + i);
			for( int i = 0; i < spread; ++i ) kernelXY[ i ] = 0.5f / (0.5f + i);
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	public void reconstruct( int xySpread, int zSpread, float relaxation, int mode ) {
		try {
			System.out.println( STRINGS[ 0 ] + mode + STRINGS[ 1 ] + iterations );
			this.mode = mode;
			computeWeightedAverages();
			updateEstimates();
			smoothEstimates( xySpread, zSpread );
			
			double meanOfSums = 0;
			for( int x = 0; x < sizeX; ++x ) for( int y = 0; y < sizeY; ++y ) for( int z = 0; z < sizeZ; ++z ) {
				meanOfSums += projectionSums[ x ][ y ][ z ];
			}
			meanValue = (float)(meanOfSums / (sizeX * sizeY * sizeZ));
			
			float relax = meanValue / this.relaxation;
			
			int zeroes = 0;
			for( int x = 0; x < sizeX; ++x ) for( int y = 0; y < sizeY; ++y ) for( int z = 0; z < sizeZ; ++z ) {
				if( !( z <= surfaceHeights[ x ][ y ] ) ) continue;
				int bx = x / blockSize;
				int by = y / blockSize;
				
				float wU = relax * weights[ bx ][ by ][ z ];
				float vS = predictions[ bx ][ by ][ z ];
				
				float wT = projectionSums[ x ][ y ][ z ];
				float vT = sourceValues[ x ][ y ][ z ];
				
				wU = relaxation * wU;
				wT = (1 - relaxation) * wT;

				float e = (wU * vS + wT * vT) / (wU + wT);
				if( Math.abs( e ) < 1e-5f ) ++zeroes;
				if( Float.isNaN( e ) || Float.isInfinite( e ) ) ++zeroes;
				estimates[ x ][ y ][ z ] = e;
				weightSums[ x ][ y ][ z ] = wU + wT;
			}
			
			// Blend the estimates of the neighbouring columns back into the source values
			for( int x = 0; x < sizeX; ++x ) for( int y = 0; y < sizeY; ++y ) for( int z = 0; z < sizeZ; ++z ) {
				if( !( z <= surfaceHeights[ x ][ y ] ) ) continue;
				
				float valueTotal = 0, weightTotal = 0.00000000000000000001f;
				
				int startX = Math.max( x - xySpread, 0 );
				int endX = Math.min( x + xySpread, sizeX - 1 );
				
				int startY = Math.max( y - xySpread, 0 );
				int endY = Math.min( y + xySpread, sizeY - 1 );
				
				int startZ = Math.max( z - 0, 0 );
				int endZ = Math.min( z + 0, sizeZ - 1 );
				
				for( int tx = startX; tx <= endX; ++tx ) {
					float wx = 0.5f / (0.5f + Math.abs( tx - x ));
					for( int ty = startY; ty <= endY; ++ty ) {
						float wy = 0.5f / (0.5f + Math.abs( ty - y ));
						for( int tz = startZ; tz <= endZ; ++tz ) {
							if( !( tz <= surfaceHeights[ tx ][ ty ] ) ) continue;
							
							float wz = 0.5f / (0.5f + Math.abs( tz - z ));
							float weight = wx * wy * wz * weightSums[ tx ][ ty ][ tz ];
							float value = estimates[ tx ][ ty ][ tz ];
							valueTotal += value * weight;
							weightTotal += weight;
						}
					}
				}
				
				if( weightTotal > 1 ) sourceValues[ x ][ y ][ z ] = valueTotal / weightTotal;
				if( Math.abs( sourceValues[ x ][ y ][ z ] ) < 1e-5f ) ++zeroes;
				if( Float.isNaN( sourceValues[ x ][ y ][ z ] ) || Float.isInfinite( sourceValues[ x ][ y ][ z ] ) ) ++zeroes;
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	public void smoothEstimates( int spreadXY, int spreadZ ) {
		try {
			for( int z = 0; z < sizeZ; ++z ) for( int x = 0; x < blocksX; ++x ) for( int y = 0; y < blocksY; ++y ) {
				if( fixedMask[ x ][ y ][ z ] ) continue;
				
				int startX = Math.max(x - spreadXY, 0);
				int endX = Math.min(x + spreadXY, blocksX - 1);
				
				int startY = Math.max(y - spreadXY, 0);
				int endY = Math.min(y + spreadXY, blocksY - 1);
				
				int startZ = Math.max(z - spreadZ, 0);
				int endZ = Math.min(z + spreadZ, sizeZ - 1);
				
				float weight, value, weightTotal = 0.00000000000000000001f, valueTotal = 0;
				
				for( int tx = startX; tx <= endX; ++tx ) {
					float wx = kernelXY[ Math.abs( tx - x ) ];
					for( int ty = startY; ty <= endY; ++ty ) {
						float wy = kernelXY[ Math.abs( ty - y ) ];
						for( int tz = startZ; tz <= endZ; ++tz ) {
							float wz = kernelZ[ Math.abs( tz - z ) ];
							if( fixedMask[ tx ][ ty ][ tz ] ) continue;
							
							weight = wx * wy * wz * weights[ tx ][ ty ][ tz ];
							value = predictions[ tx ][ ty ][ tz ];
							valueTotal += weight * value;
							weightTotal += weight;
						}
					}
				}
				smoothedValues[ x ][ y ][ z ] = valueTotal / weightTotal;
			}
			
			double weightSum = 0;
			for( int z = 0; z < sizeZ; ++z ) for( int x = 0; x < blocksX; ++x ) for( int y = 0; y < blocksY; ++y ) {
				if( fixedMask[ x ][ y ][ z ] ) continue;
				
				predictions[ x ][ y ][ z ] = smoothedValues[ x ][ y ][ z ];
				weightSum += weights[ x ][ y ][ z ];
			}
			relaxation = (float)(weightSum / (sizeZ * blocksX * blocksY));
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	protected void updateEstimates() {
		try {
			int scanDepth = findMinimumDepth();
			boolean repeat = true;
			int size = 25, iteration = 0, minimum = Math.min( blocksX, blocksY ) / 3, failures = -1;
			while( repeat ) {
				repeat = false;
				int lastFailures = failures;
				failures = 0;
				copyEstimates();
				for( int z = scanDepth; z < sizeZ; ++z ) {
					for( int bx = 0; bx < blocksX; ++bx ) for( int by = 0; by < blocksY; ++by ) {
						if( !fixedMask[ bx ][ by ][ z ] && variances[ bx ][ by ][ z ] < varianceThreshold ) {
							boolean result = updateVoxel( bx, by, z, size, iteration );
							if( !result ) { repeat = true; ++failures; }
						}
					}
				}
				
				// a pass over the whole grid that fills no further block will never fill one
				if( failures == lastFailures && size >= Math.max( blocksX, blocksY ) && iteration >= sizeZ ) break;
				size += 42;
				++iteration;
			}
			
			copyEstimates();
			for( int by = 0; by < blocksY; ++by ) for( int bx = 0, px = blocksX; bx < px; ++bx ) {
				float value = smoothedValues[ bx ][ by ][ scanDepth ];
				float factor = 0.995f;
				
				if( mode == 1) factor = 0.98f;
				
				for( int i = 0, j = scanDepth - 1; j >= 0; ++i, --j ) {
					factor = i < 4 ? factor : 1;
					value *= factor;
					predictions[ bx ][ by ][ j ] = value;
					weights[ bx ][ by ][ j ] = 1.01f * varianceThreshold;
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	protected boolean updateVoxel( int bx, int by, int bz, int size, int iteration ) {
		try {
			if( fixedMask[ bx ][ by ][ bz ] || variances[ bx ][ by ][ bz ] >= varianceThreshold ) return true;
			
			float weight, value, weightTotal = 0.0000000001f, valueTotal = 0;
			
			int startX = Math.max( bx - size, 0 );
			int endX = Math.min( bx + size, blocksX - 1 );
			
			int startY = Math.max( by - size, 0 );
			int endY = Math.min( by + size, blocksY - 1 );
			
			int startZ = Math.max( bz - iteration, 0 );
			int endZ = Math.min( bz + iteration, sizeZ - 1 );
			
			for( int tx = startX; tx <= endX; ++tx ) {
				float wx = kernelXY[ Math.abs( tx - bx ) ];
				for( int ty = startY; ty <= endY; ++ty ) {
					float wy = kernelXY[ Math.abs( ty - by ) ];
					for( int tz = startZ; tz <= endZ; ++tz ) {
						if( fixedMask[ tx ][ ty ][ tz ] || !( variances[ tx ][ ty ][ tz ] >= varianceThreshold ) ) continue;
						
						float wz = kernelZ[ Math.abs( tz - bz ) ];
						
						weight = wx * wy * wz * variances[ tx ][ ty ][ tz ];
						value = smoothedValues[ tx ][ ty ][ tz ];
						valueTotal += weight * value;
						weightTotal += weight;
					}
				}
			}
			
			if( weightTotal <= varianceThreshold ) return false;
			
			predictions[ bx ][ by ][ bz ] = valueTotal / weightTotal;
			weights[ bx ][ by ][ bz ] = 1.01f * varianceThreshold;
			return true;
		} catch( Exception e ) {
			e.printStackTrace();
			return false;
		}
	}
	
	protected void scanNeighbours() {
		try {
			copyEstimates();
			
			for( int bx = 0; bx < blocksX; ++bx ) for( int by = 0; by < blocksY; ++by ) for( int bz = 0; bz < sizeZ; ++bz ) {
				if( fixedMask[ bx ][ by ][ bz ] || !( variances[ bx ][ by ][ bz ] < varianceThreshold ) ) continue;
				
				float weightTotal = 0.0000000001f, valueTotal = 0;
				
				int startX = Math.max( bx - 2, 0 );
				int endX = Math.min( bx + 2, blocksX - 1 );
				
				int startY = Math.max( by - 2, 0 );
				int endY = Math.min( by + 2, blocksY - 1 );
				
				for( int tx = startX; tx <= endX; ++tx ) {
					float wx = 0.5f / (0.5f + Math.abs( tx - bx ));
					for( int ty = startY; ty <= endY; ++ty ) {
						float wy = 0.5f / (0.5f + Math.abs( ty - by ));
						for( int tz = 0; tz < sizeZ; ++tz ) {
							if( fixedMask[ tx ][ ty ][ tz ] || !( variances[ tx ][ ty ][ tz ] > varianceThreshold ) ) continue;
							
							float wz = 0.5f / (0.5f + Math.abs( tz - bz ));
						}
					}
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	protected int findMinimumDepth() {
		try {
			int scanDepth = sizeZ;
			for( int bx = 0; bx < blocksX; ++bx ) for( int by = 0; by < blocksY; ++by ) for( int bz = 0; bz < sizeZ; ++bz ) {
				if( weights[ bx ][ by ][ bz ] > varianceThreshold ) {
					scanDepth = Math.min( scanDepth, bz );
					bz = 10000;
					if( scanDepth == 0 ) return 0;
				}
			}
			
			return scanDepth;
		} catch( Exception e ) {
			e.printStackTrace();
			return 0;
		}
	}
	
	protected void copyEstimates() {
		try {
			for( int bx = 0; bx < blocksX; ++bx ) for( int by = 0; by < blocksY; ++by ) for( int bz = 0; bz < sizeZ; ++bz ) {
				smoothedValues[ bx ][ by ][ bz ] = predictions[ bx ][ by ][ bz ];
				variances[ bx ][ by ][ bz ] = weights[ bx ][ by ][ bz ];
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	protected void computeWeightedAverages() {
		try {
			float weight, value, weightTotal, valueTotal;
			
			int startX, startY, startZ, endX, endY, endZ;
			maxWeight = 0;
			
			for( int bx = 0; bx < blocksX; ++bx ) for( int by = 0; by < blocksY; ++by ) for( int bz = 0; bz < sizeZ; ++bz ) {
				weightTotal = 0.00000000000000000001f;
				valueTotal = 0;
				
				int count = 0;
				
				predictions[ bx ][ by ][ bz ] = 0.0f;
				weights[ bx ][ by ][ bz ] = weightTotal;
				
				startX = bx * blockSize;
				endX = Math.min(startX + blockSize - 1, sizeX - 1);
				
				startY = by * blockSize;
				endY = Math.min(startY + blockSize - 1, sizeY - 1);
				
				startZ = Math.max(bz - 0, 0);
				endZ = Math.min(bz + 0, sizeZ - 1);
				
				for( int tx = startX; tx <= endX; ++tx ) for( int ty = startY; ty <= endY; ++ty ) for( int tz = startZ; tz <= endZ; ++tz ) {
					if( tz <= surfaceHeights[ tx ][ ty ] ) {
						++count;
						weight = projectionSums[ tx ][ ty ][ tz ];
						weight = weight * 0.5f / (0.5f + Math.abs( tz - bz ));
						
						value = sourceValues[ tx ][ ty ][ tz ];
						valueTotal += weight * value;
						weightTotal += weight;
					}
				}
				
				fixedMask[ bx ][ by ][ bz ] = count == 0;
				predictions[ bx ][ by ][ bz ] = valueTotal / weightTotal;
				weights[ bx ][ by ][ bz ] = weightTotal;
				
				maxWeight = Math.max( maxWeight, weightTotal );
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
