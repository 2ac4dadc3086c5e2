package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Math.GridSolver;

public class VnsTomographyReconstructor {
	protected int nx = 0, ny = 0, nz = 0 , blockSize;
	protected int blocksX, blocksY, minValidIndex, maxValidIndex, iterations = 1, mode = 1;
	protected float errorThreshold = 10f, meanError = 1f, maxWeight = 0.0f, relaxFactor = 9f;
	protected float  velocity[][][],weights[][][], result[][][], confidence[][][], angles[][];	
	protected float meanEstimate[][][], sampleWeight[][][], smoothedEstimate[][][], errorEstimate[][][], kernelWeights[];
	protected boolean validMask[][];
    protected IProgressMonitor progressMonitor;
	private static final String[] STRINGS;

	// Builds the string table from its encoded form.
	static {
		String[] table = new String[18]; java.util.Arrays.fill(table, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0010';
		int pos = -1;
		if (data.isEmpty()) { STRINGS = table; } else
		outer: while (true) {
			int key = 87;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int segment = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					switch (i % 7) {
						case 0:
							mask = 80;
							break;
						case 1:
							mask = 88;
							break;
						case 2:
							mask = 77;
							break;
						case 3:
							mask = 100;
							break;
						case 4:
							mask = 118;
							break;
						case 5:
							mask = 90;
							break;
						default:
							mask = 78;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				table[count++] = decoded;
				if (segment == 0) {
					if ((pos += chunkLength) < dataLength) {
						chunkLength = data.charAt(pos);
					} else {
						STRINGS = table;
						break outer;
					}
				} else {
					if ((pos += chunkLength) < dataLength) {
						chunkLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					chunkLength = '\u0004';
					pos = -1;
				}
				key = 116;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				segment = 0;
			}
		}
	}
	
	public void initFromData(Settings settings, int blockSize, int iterations) {
		try {
			this.iterations = iterations;
			this.blockSize = Math.max(3, blockSize);

			nx = settings.getNumInlines();
			ny = settings.getNumCrosslines();
			nz = settings.getSizeZ();
			validMask = settings.getValidMask();
			angles = settings.getAngles();
			velocity = settings.getVelocity();
			weights = settings.getWeights();
			result = new float[settings.getNumInlines()][settings.getNumCrosslines()][settings.getSizeZ()];
			confidence = settings.getConfidence();

			blocksX = 1 + nx / this.blockSize;
			blocksY = 1 + ny / this.blockSize;

			meanEstimate = new float[blocksX][blocksY][nz];
			sampleWeight = new float[blocksX][blocksY][nz];
			smoothedEstimate = new float[blocksX][blocksY][nz];
			errorEstimate = new float[blocksX][blocksY][nz];

			int kernelSize = Math.max(blocksX + 1, blocksY + 1);
			kernelWeights = new float[kernelSize];
			for (int i = 0; i < kernelSize; i++) {
				kernelWeights[i] = 10f / (2.0f + i);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void initFromArrays(int nx, int ny, int nz, float angles[][], float velocity[][][],
	float weights[][][], float confidence[][][], int blockSize, int iterations) {
			try{
	    		this.iterations = iterations;
	    		this.blockSize = Math.max(3, blockSize);
	    		
	    		this.nx = nx ;
	    		this.ny = ny ;
	    		this.nz = nz ;
	    		this.angles = angles;
	    		this.velocity = velocity;
	    		this.weights   = weights;
	    		this.result = new float[nx][ny][nz];
	    		this.confidence = confidence;
	    		this.validMask = new boolean[nx][ny]; // no mask comes with the arrays: every cell is in use
	    		for (boolean[] column : validMask) java.util.Arrays.fill(column, true);
	    		
	    		blocksX = 1 + this.nx / this.blockSize;
	    		blocksY = 1 + this.ny / this.blockSize;
	    		
	    		meanEstimate = new float[blocksX][blocksY][this.nz];
	    		sampleWeight = new float[blocksX][blocksY][this.nz];
	    		smoothedEstimate = new float[blocksX][blocksY][this.nz];	
	    		errorEstimate = new float[blocksX][blocksY][this.nz];	
			
			int kernelSize = Math.max(blocksX + 1, blocksY + 1);
			kernelWeights = new float[kernelSize];
			for (int i = 0; i < kernelSize; i++) {
				kernelWeights[i] = 10f / (2.0f + i);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
    protected void logMessage(String message) {
        try{
			if(progressMonitor != null) progressMonitor.setMessage_Level2(message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

	public void reconstruct(IProgressMonitor progressMonitor, int iterations, double radius, int band, float strength, int mode, boolean technique, boolean showOptions) {
		try
		{
		    this.progressMonitor = progressMonitor;
		    
			System.out.println(STRINGS[11] + mode + STRINGS[4] + this.iterations);
			System.out.println(STRINGS[17] + showOptions);
			
			this.mode = mode;
			int maxSweeps = 10;

			GridSolver solver = new GridSolver(nx, ny);

			for (int z = 0; z < nz; z++) {
				solver.reset();

				for (int x = 0; x < nx; x++) {
					for (int y = 0; y < ny; y++) {
						if (confidence[x][y][z] > 0.1) {
							solver.addSample(x, y, velocity[x][y][z], confidence[x][y][z]);
						}
					}
				}

				if (solver.sampleCount >= 1L) {
					double[][] temp = solver.presolve(maxSweeps, true);
					temp = solver.solve(iterations, radius, true);

					for (int x = 0; x < nx; x++) {
						for (int y = 0; y < ny; y++) {
							velocity[x][y][z] = (float)temp[x][y];
							weights[x][y][z] = confidence[x][y][z];
						}
					}
				}
			}

			if (technique)
			{
			logMessage(STRINGS[8]);

			for (int x = 0; x < nx; x++) {
				for (int y = 0; y < ny; y++) {
					for (int z = 1; z < nz; z++) {
						if (velocity[x][y][z] > velocity[x][y][z - 1]) {
							velocity[x][y][z] = velocity[x][y][z - 1];
						}
					}
				}
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void reconstructIterative(IProgressMonitor progressMonitor, int iterations, double radius, int band, float strength, int mode, boolean technique, boolean showOptions) {
	    try{
		    this.progressMonitor = progressMonitor;

			System.out.println(STRINGS[5] + mode + STRINGS[16] + this.iterations);
			System.out.println(STRINGS[6] + showOptions);

			this.mode = mode;

			logMessage(STRINGS[3]);
			computeStatistics();
			computeRange(STRINGS[0]);
			if (maxWeight < 1.5f) {
				return;
			}

			errorThreshold = Math.min(maxWeight / 5f, 10f);
			errorThreshold = Math.max(5f, errorThreshold);

			logMessage(STRINGS[1]);
			if (!applyRelaxation()) {
				return;
			}
			computeRange(STRINGS[9]);

			logMessage(STRINGS[7]);
			smoothEstimates(iterations, band);
			computeRange(STRINGS[2]);

			double totalConfidence = 0.0;
			for (int x = 0; x < nx; x++) {
				for (int y = 0; y < ny; y++) {
					for (int z = 0; z < nz; z++) {
						totalConfidence += confidence[x][y][z];
					}
				}
			}

			relaxFactor = (float)(totalConfidence / (nx * ny * nz));
			float blockArea = blockSize * blockSize;

			int zeros = 0;
			logMessage(STRINGS[15]);
			int skipped = 0;

			for (int x = 0; x < nx; x++) {
				for (int y = 0; y < ny; y++) {
					for (int z = 0; z < nz; z++) {
						int bx = x / this.blockSize;
						int by = y / this.blockSize;
						float weightVal = sampleWeight[bx][by][z];
						float meanVal = meanEstimate[bx][by][z];
						float conf = blockArea * confidence[x][y][z];
						float vel = velocity[x][y][z];

						if (conf < 1f) {
							zeros++;
						}

						weightVal = strength * weightVal;
						conf = (1f - strength) * conf;

						float resultValue = (weightVal * meanVal + conf * vel) / (weightVal + conf);

						if (Math.abs(resultValue) < 0.00001f) zeros++;

						if (Float.isNaN(resultValue) || Float.isInfinite(resultValue)) {
							zeros++;
						}

						result[x][y][z] = resultValue;
						weights[x][y][z] = weightVal + conf;
					}
				}
			}

			double[] maxWeightPerLayer = new double[nz];
			double[] maxConfidencePerLayer = new double[nz];
			for (int x = 0; x < nx; x++) {
				for (int y = 0; y < ny; y++) {
					for (int z = 0; z < nz; z++) {
						maxWeightPerLayer[z] = Math.max(maxWeightPerLayer[z], weights[x][y][z]);
						maxConfidencePerLayer[z] = Math.max(maxConfidencePerLayer[z], confidence[x][y][z]);
					}
				}
			}

			logMessage(STRINGS[10]);
			int windowSize = Math.max(iterations, 1);
			windowSize = Math.min(windowSize, 10);
			int kernelSizeInternal = 120;
			double[] gaussianKernel = new double[kernelSizeInternal];
			double sigma = -Math.log(radius) / windowSize;
			for (int i = 0; i < gaussianKernel.length; i++) {
				gaussianKernel[i] = Math.exp(-sigma * i);
			}

			for (int x = 0; x < nx; x++) {
				int percent = (int) (100.0 * x / nx);
				logMessage(String.format(STRINGS[14], Integer.valueOf(percent)));

				for (int y = 0; y < ny; y++) {
					if (!showOptions && !validMask[x][y]) {
						continue;
					}

					for (int z = 0; z < nz; z++) {
						int minX = Math.max(4, 2 + 2 * windowSize);
						minX = Math.min(minX, 12);

						int x1 = Math.max(x - minX, 0);
						int x2 = Math.min(x + minX, nx - 1);
						int y1 = Math.max(y - minX, 0);
						int y2 = Math.min(y + minX, ny - 1);
						int z1 = Math.max(z - band, 0);
						int z2 = Math.min(z + band, nz - 1);

						double numerator = 0.0;
						double denominator = 1e-20f;

						for (int xx = x1; xx <= x2; xx++) {
							for (int yy = y1; yy <= y2; yy++) {
								float weightX = (float) gaussianKernel[Math.abs(xx - x)];
								float weightY = (float) gaussianKernel[Math.abs(yy - y)];
								float weight = weightX * weightY * weights[xx][yy][z];
								weight = Math.max(weight, 1e-6f);

								float value = result[xx][yy][z];
								numerator += value * weight;
								denominator += weight;
							}
						}

						if (denominator > 1.0) {
							velocity[x][y][z] = (float)(numerator / denominator);
						} else {
							skipped++;
						}

						if (Math.abs(velocity[x][y][z]) < 0.00001f) zeros++;

						if (Float.isNaN(velocity[x][y][z]) || Float.isInfinite(velocity[x][y][z])) {
							zeros++;
						}
					}
				}
			}

			if (technique)
			{
				logMessage(STRINGS[13]);
			for (int x = 0; x < nx; x++) {
				for (int y = 0; y < ny; y++) {
					for (int z = 1; z < nz; z++) {
						if (velocity[x][y][z] > velocity[x][y][z - 1]) {
							velocity[x][y][z] = velocity[x][y][z - 1];
						}
					}
				}
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    protected void computeRange(String tag)  {
		try{
	        for (int i = 0; i < nz; i++) {
	            double minEst = Double.MAX_VALUE;
	            double maxEst = Double.MIN_VALUE;
	            double minWei = Double.MAX_VALUE;
	            double maxWei = Double.MIN_VALUE;
	            
	            for (int x = 0; x < blocksX; x++) {
	                for (int y = 0; y < blocksY; y++) {
	                    minWei = Math.min(sampleWeight[x][y][i], minWei);
	                    maxWei = Math.max(sampleWeight[x][y][i], maxWei);
	                    minEst = Math.min(meanEstimate[x][y][i], minEst);
	                    maxEst = Math.max(meanEstimate[x][y][i], maxEst);
	                }
	            }
	            
	            double minVelocity = 1000d / minEst;
	            double maxVelocity = 1000d / maxEst;
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
	
	public void smoothEstimates(int spatialRadius, int snapRadius) {
		try{
	        for (int freqIdx = 0; freqIdx < nz; freqIdx++) {
	            double totalWeight = 0.0;
	            double maxEstimateEnergy = 0.0;
	            
				for (int x = 0; x < blocksX; x++) {
	                for (int y = 0; y < blocksY; y++) {
	                    totalWeight += sampleWeight[x][y][freqIdx];
	                    maxEstimateEnergy = Math.max(maxEstimateEnergy, sampleWeight[x][y][freqIdx]);
	                }
	            }

				for (int x = 0; x < blocksX; x++) {
					for (int y = 0; y < blocksY; y++) {
	                    int spatialOffset = (int)(maxEstimateEnergy / (0.01 + sampleWeight[x][y][freqIdx]));
	                    spatialOffset = Math.min(spatialOffset , 30);
	                    spatialOffset = Math.max(spatialOffset , 0);
	                    spatialOffset += spatialRadius;
	                    
	                    int x1 = Math.max(x - spatialOffset, 0);
	                    int x2 = Math.min(x + spatialOffset, blocksX - 1);
	                    int y1 = Math.max(y - spatialOffset, 0);
	                    int y2 = Math.min(y + spatialOffset, blocksY - 1);
	                    int z1 = Math.max(freqIdx - snapRadius, 0);
	                    int z2 = Math.min(freqIdx + snapRadius, nz - 1);
	                    
	                    float numerator = 0.0f;
	                    float denominator = 1e-20f;
	                    
	                    for (int xx = x1; xx <= x2; xx++) {
	                        float kx = kernelWeights[Math.abs(xx - x)];
	                        
							for (int yy = y1; yy <= y2; yy++) {
	                            float ky = kernelWeights[Math.abs(yy - y)];
	                            
								for (int zz = z1; zz <= z2; zz++) {
									float kz = 0.1f / (0.1f + Math.abs(zz - freqIdx));
	                                
	                                float weightProduct = kx * ky * kz * sampleWeight[xx][yy][zz];
	                                float estimateValue = meanEstimate[xx][yy][zz];
	                                
	                                numerator += weightProduct * estimateValue;
	                                denominator += weightProduct;
	                            }
	                        }
	                    }
	                    
	                    smoothedEstimate[x][y][freqIdx] = numerator / denominator;
	                }
	            }
	        }
	        
	        double weightSum = 0.0;
	        
	        for (int i = 0; i < nz; i++) {
				for (int x = 0; x < blocksX; x++) {
					for (int y = 0; y < blocksY; y++) {
	                    float newEstimate = smoothedEstimate[x][y][i];
	                    meanEstimate[x][y][i] = newEstimate;
	                    
	                    weightSum += sampleWeight[x][y][i];
	                }
	            }
	        }
			
	        meanError  = (float)(weightSum / (nz * blocksX * blocksY));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
    protected boolean applyRelaxation() {
		try{
	        findValidRange();
	        
	        if (minValidIndex > maxValidIndex) {
	            return false;
	        }
	        
	        boolean thereIsWork = true;
	        int maxIterations = 10;
	        int iteration = 0;
	        int step = 25;
	        int band = 0;
	        
	        while (thereIsWork) {
	            iteration++;
	            if (iteration >= maxIterations) {
	                return false;
	            }
	            thereIsWork = false;
	            
	            copyState();
	            
				for (int z = minValidIndex; z <= maxValidIndex; z++) {
					for (int x = 0; x < blocksX; x++) {
						for (int y = 0; y < blocksY; y++) {
							if (errorEstimate[x][y][z] >= errorThreshold) continue;

	                        boolean updated = tryUpdateCell(x, y, z, step, band);
	                        
	                        if (!updated) {
	                            thereIsWork = true;
	                        }
	                    }
	                }
	            }
	            
	            step += (int)(2 * 21);
	            band++;
	        }
	        
	        copyState();

            logMessage(STRINGS[12]);
            
			for (int x = 0; x < blocksX; x++) {
				for (int y = 0; y < blocksY; y++) {
		            float value = smoothedEstimate[x][y][maxValidIndex];
		            float eps = 0.995f;
		            
					if (mode == 1) eps = 0.98f;
		            
		            for (int z = maxValidIndex + 1; z < nz; z++) {
						if (z - maxValidIndex - 1 >= 4) eps = 1f;
		                value *= eps;
		                
		                meanEstimate[x][y][z] = value;
		            }

		            value = smoothedEstimate[x][y][minValidIndex];
		            eps = 1.005f;
		            
					if (mode == 1) eps = 1.02f;
		            
                    for (int z = minValidIndex-1; z >= 0; z--) {
						if (minValidIndex - 1 - z >= 4) eps = 1f;
                        value *= eps;
                        
                        meanEstimate[x][y][z] = value;
                    }
                }
            }
            
            return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
    }
    
	protected boolean tryUpdateCell(int x, int y, int z, int step, int band) {
		try{
			if (errorEstimate[x][y][z] >= errorThreshold) return true;

	        float weight = 1e-10f;
	        float value = 0.0f;

	        int x1 = Math.max(x - step, 0);
	        int x2 = Math.min(x + step, blocksX - 1);
	        int y1 = Math.max(y - step, 0);
	        int y2 = Math.min(y + step, blocksY - 1);
	        int z1 = Math.max(z - band, 0);
	        int z2 = Math.min(z + band, nz - 1);
			
			for (int xx = x1; xx <= x2; xx++) {
				for (int yy = y1; yy <= y2; yy++) {
					for (int zz = z1; zz <= z2; zz++) {
						if(errorEstimate[xx][yy][zz] >= errorThreshold) {
	                        float w = errorEstimate[xx][yy][zz];
	                        float v = smoothedEstimate[xx][yy][zz];
	                        
	                        value += w * v;
	                        weight += w;
	                    }
	                }
	            }
	        }
	        
	        if (weight <= errorThreshold) {
	            return false;
	        }
			
			meanEstimate[x][y][z] = value / weight;
			sampleWeight[x][y][z] = 1.01f * errorThreshold;

	        return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
    }

    protected void refineNeighbors() {
		try{
	        copyState();
	        
			for (int x = 0; x < blocksX; x++) {
				for (int y = 0; y < blocksY; y++) {
					for (int z = 0; z < nz; z++) {
						if (errorEstimate[x][y][z] >= errorThreshold) continue;

						float weight = 1e-10f;
						float value = 0.0f;

						int x1 = Math.max(x - 2, 0);
						int x2 = Math.min(x + 2, blocksX - 1);
						int y1 = Math.max(y - 2, 0);
						int y2 = Math.min(y + 2, blocksY - 1);

						for (int xx = x1; xx <= x2; xx++) {
							float kx = 0.5f / (0.5f + Math.abs(xx - x));

							for (int yy = y1; yy <= y2; yy++) {
								float ky = 0.5f / (0.5f + Math.abs(yy - y));

								for (int zz = 0; zz < nz; zz++) {
									if(errorEstimate[xx][yy][zz] > errorThreshold) {
										float kz = 0.5f / (0.5f + Math.abs(zz - z));
	                                }
	                            }
	                        }
	                    }
	                }
	            }
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    protected void findValidRange() {
		try{
			minValidIndex = 10000;
			maxValidIndex = 0;

			for (int x = 0; x < blocksX; x++) {
				for (int y = 0; y < blocksY; y++) {
					for (int z = 0; z < nz; z++) {
						if (sampleWeight[x][y][z] >= 1f) {
	                        minValidIndex = Math.min(minValidIndex, z);
	                        maxValidIndex = Math.max(maxValidIndex , z);
                        }
                    }
                }
	        }
		} catch (Exception ex) {
	        ex.printStackTrace();
	    }
    }

    protected void copyState() {
		try{
	        for (int x = 0; x < blocksX; x++) {
	            for (int y = 0; y < blocksY; y++) {
	                for (int z = 0; z < nz; z++) {
	                    smoothedEstimate[x][y][z] = meanEstimate[x][y][z];
	                    errorEstimate[x][y][z] = sampleWeight[x][y][z];
                    }
                }
            }
	        }
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    protected void computeStatistics() {
		try{
			this.maxWeight = 0f;
			for (int x = 0; x < blocksX; x++) {
	            for (int y = 0; y < blocksY; y++) {
	                for (int z = 0; z < nz; z++) {
	                    float weightedSum = 0.0f;
	                    float totalWeight = 1e-20f;

	                    meanEstimate[x][y][z] = 0.0f;
	                    sampleWeight[x][y][z] = 1e-20f;
	                    
                    // Compute block boundaries
	                    int x1 = x * blockSize;
	                    int x2 = Math.min(x1 + blockSize - 1, nx - 1);
	                    
	                    int y1 = y * blockSize;
	                    int y2 = Math.min(y1 + blockSize - 1, ny - 1);
	                    
						// Accumulate weighted sum and total confidence
						for (int xx = x1; xx <= x2; xx++) {
							for (int yy = y1; yy <= y2; yy++) {
								if (!validMask[xx][yy]) continue;

								float confidenceVal = confidence[xx][yy][z];
								float velocityVal = velocity[xx][yy][z];

								weightedSum += velocityVal * confidenceVal;
	                            totalWeight += confidenceVal;
	                        }
	                    }
	                    
	                    // Compute weighted average and confidence for the block
	                    meanEstimate[x][y][z] = weightedSum / totalWeight;
	                    sampleWeight[x][y][z] = totalWeight;
	                    
	                    maxWeight = Math.max(maxWeight, totalWeight);
	                }
	            }
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
