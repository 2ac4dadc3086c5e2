package com.BrasaLin.WaveEquation;

/**
 * Finite-difference solver for the three-dimensional scalar wave equation on a {@link Grid}.
 */
public class WaveSimulator {
    protected int sampleCount, frameCount, sliceCount;
    protected float[] xWeights = new float[2];
    protected float[] yWeights = new float[2];
    protected float[] zWeights = new float[2];
    protected double damping = 0.9, frequency = 0.02, timeStep = 0.00025;
    public double time;
    protected int sourceX, sourceY, sourceZ;
    protected static long evaluationCount;
    private static final String[] FIELD_KEYS;

    static {
        // decode the field keys: two packed blobs of length-prefixed segments
        String[] keys = new String[19];
        java.util.Arrays.fill(keys, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 11;
        int position = -1;
        int seed = 69;
        boolean lastBlob = false;
        while (!packed.isEmpty()) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 73;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            keys[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = 7;
            position = -1;
            seed = 17;
            lastBlob = true;
        }
        FIELD_KEYS = keys;
        evaluationCount = 0L;
    }

    /**
     * Places the source at the grid cell nearest to a physical coordinate and resets the clock.
     *
     * @param wavefield field container used by the simulator
     * @param x physical x coordinate
     * @param y physical y coordinate; selects the grid's third index range
     * @param z physical z coordinate; selects the grid's second index range
     * @param stepSize time step, stored scaled by 1e-3
     */
    public void setSource(Grid wavefield, double x, double y, double z, double stepSize) {
        try {
            int nx = wavefield.getSizeX(), ny = wavefield.getSizeY(), nz = wavefield.getSizeZ();
            x -= wavefield.originX();
            y -= wavefield.originY();
            z -= wavefield.originZ();
            time = 0; 
            timeStep = 1e-3 * stepSize;
            sourceX = (int)(.5 + x / wavefield.getSpacing());
            sourceX = Math.max(0, sourceX); 
            sourceX = Math.min(nx - 1, sourceX);
            sourceY = (int)(.5 + z / wavefield.getSpacing());
            sourceY = Math.max(0, sourceY);
            sourceY = Math.min(ny - 1, sourceY);
            sourceZ = (int)(.5 + y / wavefield.getSpacing());
            sourceZ = Math.max(0, sourceZ);
            sourceZ = Math.min(nz - 1, sourceZ);
            wavefield.fill(FIELD_KEYS[0], 0f);
            wavefield.fill(FIELD_KEYS[5], 0f);
            wavefield.fill(FIELD_KEYS[8], 0f);
            wavefield.getField(FIELD_KEYS[6]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the simulator fields through the requested duration.
     *
     * @param wavefield working field bundle
     * @param time simulation duration, in the same scaled unit as the time step
     */
    public void run(Grid wavefield, double time) throws Exception {
        String[] keys = Grid.fieldNames();
        try {
            int nx = wavefield.getSizeX(), ny = wavefield.getSizeY(), nz = wavefield.getSizeZ();
            wavefield.getField(FIELD_KEYS[7]);
            wavefield.getField(FIELD_KEYS[0]);
            wavefield.getField(FIELD_KEYS[14]);
            if (nx != xWeights.length) 
                throw new Exception(FIELD_KEYS[15]);    // initGaussianWeights must run before run
            if (ny != yWeights.length || nz != zWeights.length) 
                throw new Exception(FIELD_KEYS[9]);
            int nt = (int)(1e-3 * time / timeStep);
            for (int it = 0; it < nt; it++) {
                advance(wavefield);   // here's where the magic of wave advancing happens
                this.time += timeStep;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Source wavelet: a cosine pulse under a Gaussian envelope centred at 0.02.
     */
    public static float rickerWavelet(double tk) {
        try {
            double angularFrequency = 157.07963267948966;
            double decay = -Math.log(0.2) / 0.0016;
            double center = 0.02;
            double offset = Math.abs(center - tk);
            double wavelet = Math.cos(angularFrequency * offset) * Math.exp(-decay * offset * offset);
            evaluationCount += 1;
            return (float)wavelet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Advances the wavefield by one time step: shifts the time levels through the edge taper,
     * injects the source and applies the second-order finite-difference update.
     *
     * @param wavefield field bundle holding the time levels and the velocity
     */
    public void advance(Grid wavefield) {
        String[] keys = Grid.fieldNames();
        try {
            int nx = wavefield.getSizeX(), ny = wavefield.getSizeY(), nz = wavefield.getSizeZ();
            double h = wavefield.getSpacing();
            float[][][] u10 = wavefield.getField(FIELD_KEYS[4]);  // next time level
            float[][][] u20 = wavefield.getField(FIELD_KEYS[0]);  // current time level
            float[][][] u30 = wavefield.getField(FIELD_KEYS[11]); // previous time level
            wavefield.getField(FIELD_KEYS[14]);
            float[][][] V33 = wavefield.getField(FIELD_KEYS[6]);  // velocity
            wavefield.getField(FIELD_KEYS[16]);
            wavefield.getField(FIELD_KEYS[17]);

            // Shift the time levels and apply the edge taper
            float weight, up = 0;

            for (int i = 0; i < nx; i++)
                for (int j = 0; j < nz; j++)
                    for (int k = 0; k < ny; k++) {
                        weight = xWeights[i] * yWeights[k] * zWeights[j];
                        u30[i][j][k] = u20[i][j][k];
                        u20[i][j][k] = weight * u10[i][j][k];
                        up = Math.max(up, Math.abs(u20[i][j][k]));
                    }

            // Inject the source wavelet
            u30[sourceX][sourceZ][sourceY] = 1000*rickerWavelet(time);
            u20[sourceX][sourceZ][sourceY] = 1000*rickerWavelet(time);

            double courant = timeStep / h;
            for (int x = 1; x < nx - 1; x++)
                for (int j = 1; j < nz - 1; j++)
                    for (int i = 1; i < ny - 1; i++) {
                            float velocity = V33[x][j][i];
                            float VsqDTsq = (float)(velocity * velocity * courant * courant);
                            float second_t = 2f * u20[x][j][i] - u30[x][j][i];
                            float second_x = u20[x + 1][j][i] - 2f * u20[x][j][i] + u20[x - 1][j][i]; // dxsq
                            float second_y = u20[x][j + 1][i] - 2f * u20[x][j][i] + u20[x][j - 1][i]; // dysq
                            float second_z = u20[x][j][i + 1] - 2f * u20[x][j][i] + u20[x][j][i - 1]; // dzsq
                            u10[x][j][i] = second_t + VsqDTsq * (second_x + second_y + second_z);
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the corrected fields by one time step, using derivatives along the first and
     * third grid indices of both the current level and an auxiliary field.
     *
     * @param wavefield working field bundle
     */
    public void advanceCorrected(Grid wavefield) {
        String[] keys = Grid.fieldNames();
        try {
            int nx = wavefield.getSizeX(), ny = wavefield.getSizeY(), nz = wavefield.getSizeZ();
            double h = wavefield.getSpacing();

            float[][][] u1 = wavefield.getField(FIELD_KEYS[2]);   // next time level
            float[][][] u2 = wavefield.getField(FIELD_KEYS[12]);  // current time level
            float[][][] u3 = wavefield.getField(FIELD_KEYS[3]);   // previous time level
            float[][][] u4 = wavefield.getField(FIELD_KEYS[18]);  // auxiliary field
            float[][][] vel = wavefield.getField(FIELD_KEYS[10]); // velocity
            wavefield.getField(FIELD_KEYS[1]);
            wavefield.getField(FIELD_KEYS[13]);

            // Shift the time levels and apply the edge taper
            float weight, up = 0;

            for (int i = 0; i < nx; i++)
                for (int k = 0; k < ny; k++)
                    for (int j = 0; j < nz; j++) {
                        weight = xWeights[i] * yWeights[k] * zWeights[j];
                        u3[i][j][k] = u2[i][j][k];
                        u2[i][j][k] = weight * u1[i][j][k];
                        up = Math.max(up, Math.abs(u2[i][j][k]));
                    }

            double courant = timeStep / h;
            for (int i = 2; i < nx - 2; i++)
                for (int k = 2; k < ny - 2; k++)
                    for (int j = 2; j < nz - 2; j++) {
                        float c = vel[i][j][k];
                        float d = 0;
                        float p = 0.25f;
                        u1[i][j][k] = (float)(2f*u2[i][j][k] - u3[i][j][k] + 
                                                c*c*courant*courant*(2f*(p-d)*
                                                (u4[i+1][j][k]-2f*u4[i][j][k]+u4[i-1][j][k] 
                                                +u2[i+1][j][k]-2f*u2[i][j][k]+u2[i-1][j][k] 
                                                +u4[i][j][k+1]-2f*u4[i][j][k]+u4[i][j][k-1] 
                                                +u2[i][j][k+1]-2f*u2[i][j][k]+u2[i][j][k-1])));
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Populates the Gaussian taper weights used at the grid edges.
     *
     * <p>The y weights are tapered at the leading edge only; the x and z weights are
     * tapered at both ends.</p>
     *
     * @param wavefield grid providing dimensions
     * @param radius taper width in samples
     * @param alpha Gaussian decay factor
     */
    public void initGaussianWeights(Grid wavefield, int radius, double alpha) {
        String[] keys = Grid.fieldNames();
        try {
            int nx = wavefield.getSizeX(), ny = wavefield.getSizeY(), nz = wavefield.getSizeZ();
            
            if(xWeights.length != nx) {
                xWeights = new float[nx];
            }
            if(yWeights.length != ny) {
                yWeights = new float[ny];
            }
            if(zWeights.length != nz){
                zWeights = new float[nz];
            }
            float damping = 0.9995f;
            // leading taper only
            for (int i = 0; i < ny; i++) {
                yWeights[i] = 1.0f;
                if (i < radius) {
                    double spread = alpha * (radius - i);
                    yWeights[i] = (float)Math.exp(-(spread * spread));
                }
            }
            // leading and trailing tapers
            for (int i = 0; i < nx; i++) {
                xWeights[i] = 1.0f;
                if (i < radius) {
                    double spread = alpha * (radius - i);
                    xWeights[i] = (float)Math.exp(-(spread * spread));
                }
                if (i >= nx - radius) {
                    double spread = alpha * (i - (nx - radius - 1));
                    xWeights[i] = (float)Math.exp(-(spread * spread));
                }
            }
            for (int i = 0; i < nz; i++) {
                zWeights[i] = 1.0f;
                if (i < radius) {
                    double spread = alpha * (radius - i);
                    zWeights[i] = (float)Math.exp(-(spread * spread));
                }
                if (i >= nz - radius) {
                    double spread = alpha * (i - (nz - radius - 1));
                    zWeights[i] = (float)Math.exp(-(spread * spread));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
