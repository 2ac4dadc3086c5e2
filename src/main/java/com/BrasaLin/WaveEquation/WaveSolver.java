package com.BrasaLin.WaveEquation;

public class WaveSolver {

	protected int sampleCount1;
	protected int bufferSize1;
	protected int cellCount;
	protected float[] weightX = new float[2];
	protected float[] weightY = new float[2];
	protected float[] weightZ = new float[2];
	protected double c0 = 0.90;
	protected double f0 = 0.02;
	protected double dt = 0.00025;
	public double time;
	protected int sourcePosX;
	protected int sourcePosY;
	protected int sourcePosZ;
	protected static long pulseCount;
	private static final String[] keys;
	
	static {
		// decode the two encoded key tables: length-prefixed chunks, each char xored with a rolling mask
		String[] decoded = new String[19];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0005';
		int position = -1;
		int key = 81;
		boolean secondPart = false;
		while (!encoded.isEmpty()) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 111;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 88;
					break;
				case 3:
					mask = 98;
					break;
				case 4:
					mask = 16;
					break;
				case 5:
					mask = 109;
					break;
				default:
					mask = 41;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0007';
			position = -1;
			key = 30;
		}
		keys = decoded;
		pulseCount = 0L;
	}
	
	public void setSource(Grid grid, double y, double z, double x, double f0){
		try {
			int nx = grid.getSizeX();
			int ny = grid.getSizeY();
			int nz = grid.getSizeZ();
			y -= grid.originX();
			z -= grid.originY();
			x -= grid.originZ();
			time = 0;
			// set time step
			dt = 1e-3*f0;
			// convert meters to index
			sourcePosX = (int)(0.5 + y/grid.getSpacing());
			sourcePosX = Math.max(0, sourcePosX);
			sourcePosX = Math.min(nx-1, sourcePosX);
			sourcePosY = (int)(0.5 + x/grid.getSpacing());
			sourcePosY = Math.max(0, sourcePosY);
			sourcePosY = Math.min(ny-1, sourcePosY);
			sourcePosZ = (int)(0.5 + z/grid.getSpacing());
			sourcePosZ = Math.max(0, sourcePosZ);
			sourcePosZ = Math.min(nz-1, sourcePosZ);
			// zero the wave fields
			grid.fill(keys[13], 0f);
			grid.fill(keys[5], 0f);
			grid.fill(keys[14], 0f);
			grid.getField(keys[12]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void simulate(Grid grid, double tmax_ms, int mode) throws Exception{
		try {
			int nx = grid.getSizeX();
			int ny = grid.getSizeY();
			int nz = grid.getSizeZ();
			var f = grid.getField(keys[0]);
			var fprev = grid.getField(keys[13]);
			var fnext = grid.getField(keys[4]);
			// check weights sizes
			if(nx!=weightX.length)
				throw new Exception(keys[18]);
			if(ny==weightY.length && nz==weightZ.length){
				// ok
				}
			else
				throw new Exception(keys[11]);
			if(mode==0) {
				double tmax = tmax_ms*1e-3;
				int nsteps = (int) (tmax/dt);
				for(int i=0;i<nsteps;++i) {
					step(grid);	
					time += dt;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public static float pulse(double t) {
		try {
			double omega = 157.07963267948966; 	// angular frequency, 2*pi*25
			double sigma = -Math.log(0.2)/0.0016;
			double t0 = 0.02;	// center of excitation
			
			double f = Math.abs(t0-t);
			
			double value = Math.cos(omega*f)*Math.exp(-sigma*f*f);
			
			pulseCount += 1;
			
			return (float) value;
		} catch (Exception e) {
			e.printStackTrace();
			return 0f;
		}
	}
	
	public void step(Grid grid){
		try {
			int sizeX = grid.getSizeX();
			int sizeY = grid.getSizeY();
			int sizeZ = grid.getSizeZ();
			double h = grid.getSpacing();
			var next = grid.getField(keys[3]);
			var curr = grid.getField(keys[13]);
			var prev = grid.getField(keys[8]);
			var phi = grid.getField(keys[4]);
			var C = grid.getField(keys[12]);
			var k = grid.getField(keys[7]);
			var k2 = grid.getField(keys[17]);
			// spatial filter
			float max;
			max = 0;
			float perDimensionMax;
			for(int i=0;i<sizeX;++i) {
				for(int k_ = 0; k_<sizeZ;++k_) {
					perDimensionMax = 0;
					for(int j=0;j<sizeY;++j) {
						float f = weightX[i]*weightY[j]*weightZ[k_];
						prev[i][k_][j] = curr[i][k_][j];
						curr[i][k_][j] = f*next[i][k_][j];
						max = Math.max(max, Math.abs(curr[i][k_][j]));
						perDimensionMax = Math.max(perDimensionMax, Math.abs(curr[i][k_][j]));
					}
				}
			}
			prev[sourcePosX][sourcePosZ][sourcePosY] = 1000f*pulse(time); 
			curr[sourcePosX][sourcePosZ][sourcePosY] = 1000f*pulse(time);
			double c = dt/h;
			int flag = 0;
			for(int i=1;i<sizeX-1;++i) {
				for(int k_ = 1; k_<sizeZ-1;++k_) {
					for(int j=1;j<sizeY-1;++j) {
						float omega = C[i][k_][j];
						var c2 = (float) (omega*omega*c*c);
						var incident = 2*curr[i][k_][j] - prev[i][k_][j];
						var laplacian = (curr[i+1][k_][j] - 2*curr[i][k_][j] + curr[i-1][k_][j]) + (curr[i][k_+1][j] - 2*curr[i][k_][j] + curr[i][k_-1][j]) + (curr[i][k_][j+1] - 2*curr[i][k_][j] + curr[i][k_][j-1]);
						
						next[i][k_][j] = incident + c2*(laplacian);
						
						if(i == sourcePosX && k_ == sourcePosZ)
							flag = 0; 
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stepHigherOrder(Grid grid){
		try {
			int sizeX = grid.getSizeX();
			int sizeY = grid.getSizeY();
			int sizeZ = grid.getSizeZ();
			double h = grid.getSpacing();
			var next = grid.getField(keys[6]);
			var curr = grid.getField(keys[1]);
			var prev = grid.getField(keys[9]);
			var next2 = grid.getField(keys[15]);
			var C = grid.getField(keys[2]);
			grid.getField(keys[10]);
			grid.getField(keys[16]);
			// spatial filter
			float max;
			max = 0;
			for(int i=0;i<sizeX;++i) {
				for(int k_ = 0; k_<sizeZ;++k_) {
					for(int j=0;j<sizeY;++j) {
						float f = weightX[i]*weightY[j]*weightZ[k_];
						prev[i][k_][j] = curr[i][k_][j];
						curr[i][k_][j] = f*next[i][k_][j];
						max = Math.max(max, Math.abs(curr[i][k_][j]));
					}
				}
			}
			float c0=0.0f;
			float c1=0.25f;
			double c = dt/h;
			for(int i=2;i<sizeX-2;++i) {
				for(int k_ = 2; k_<sizeZ-2;++k_) {
					for(int j=2;j<sizeY-2;++j) {
						float omega = C[i][k_][j];
						next[i][k_][j] = (float) (2*curr[i][k_][j] - prev[i][k_][j] + omega*omega*c*c*(2*(c1-c0)*(next2[i+1][k_][j] - 2*next2[i][k_][j] + next2[i-1][k_][j] + curr[i+1][k_][j] - 2*curr[i][k_][j] + curr[i-1][k_][j] + next2[i][k_][j+1] - 2*next2[i][k_][j] + next2[i][k_][j-1] + curr[i][k_][j+1] - 2*curr[i][k_][j] + curr[i][k_][j-1])));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
		public void initWeights(Grid grid, int alpha, double beta){
			try {
				int sizeX = grid.getSizeX();
				int sizeY = grid.getSizeY();
				int sizeZ = grid.getSizeZ();
				if(this.weightX.length!=sizeX)
					this.weightX=new float[sizeX];
					if (this.weightY.length != sizeY)
						this.weightY = new float[sizeY];
					if (this.weightZ.length != sizeZ)
						this.weightZ = new float[sizeZ];
					// Gaussian taper exp(-(beta*d)^2) over the first alpha cells (x and z also over the last alpha cells)
					for (int j = 0; j < sizeY; ++j) {
						if (j < alpha) {
							weightY[j] = (float) Math
									.exp(-(beta * (alpha - j)) * (beta * (alpha - j)));

						} else
							weightY[j] = 1f;
					}
					for (int i = 0; i < sizeX; ++i) {
						if (i < alpha) {
							weightX[i] = (float) Math
									.exp(-(beta * (alpha - i)) * (beta * (alpha - i)));

						} else
							weightX[i] = 1f;
							if (i >= sizeX - alpha) {
								weightX[i] = (float) Math.exp(
										-(beta * (i - (sizeX - alpha - 1))) * (beta * (i - (sizeX - alpha - 1))));
								
							}
					}
	
					for (int k = 0; k < sizeZ; ++k) {
						if (k < alpha) {
							weightZ[k] = (float) Math
									.exp(-(beta * (alpha - k)) * (beta * (alpha - k)));

						} else
							weightZ[k] = 1f;
							if (k >= sizeZ - alpha) {
								weightZ[k] = (float) Math.exp(
										-(beta * (k - (sizeZ - alpha - 1))) * (beta * (k - (sizeZ - alpha - 1))));
								
							}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
}
