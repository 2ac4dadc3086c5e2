package com.BrasaLin.Refraction.Tomography;

public class ReconstructionSolver {

    protected int gridX = 0;
    protected int gridY = 0;
    protected int gridZ = 0;

    protected float[][][] estimate;
    protected float[][][] weightSum;
    protected float[][][] values;
    protected float[][][] measurements;
    protected float[][] positionsA;
    protected float[][] positionsB;

    protected float[][][] smoothed;
    protected float[][][] weights;
    protected float[][][] filtered;
    protected float[][][] uncertainty;
    protected boolean[][][] masked;

    protected int blockSize;
    protected int blockCountX, blockCountY;

    protected float threshold = 10.0F;
    protected float scale = 1.0F;
    protected float meanValue = 9.0F;

    protected int iterations = 1;
    protected int mode = 1;

    protected float[] weightsX;
    protected float[] weightsZ;
    protected double maxWeight = 0.0D;

    private static final String[] MESSAGES;

    /*
     * Decodes the message strings used in the progress output.
     */
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 38;
                        break;
                    case 1:
                        key = 86;
                        break;
                    case 2:
                        key = 56;
                        break;
                    case 3:
                        key = 8;
                        break;
                    case 4:
                        key = 32;
                        break;
                    case 5:
                        key = 98;
                        break;
                    default:
                        key = 84;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (55 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        MESSAGES = decoded;
    }

    /*
     * Prepare the arrays for processing.
     * Sets dimensions and initial weight templates.
     */
    public void initialize(AvoProject g, int size, int iter) {
        try {
            iterations = iter;
            blockSize = Math.max(3, size);

            gridX = g.getGridX();
            gridY = g.getGridY();
            gridZ = g.getGridZ();

            positionsA = g.getPositionsA();
            positionsB = g.getPositionsB();

            estimate = g.getEstimate();
            weightSum = g.getWeightSum();
            values = g.getValues();
            measurements = g.getMeasurements();

            blockCountX = 1 + gridX / blockSize;
            blockCountY = 1 + gridY / blockSize;

            smoothed = new float[blockCountX][blockCountY][gridZ];
            weights = new float[blockCountX][blockCountY][gridZ];
            filtered = new float[blockCountX][blockCountY][gridZ];
            uncertainty = new float[blockCountX][blockCountY][gridZ];
            masked = new boolean[blockCountX][blockCountY][gridZ];

            int dim = Math.max(blockCountX + 1, blockCountY + 1);

            weightsX = new float[dim];
            weightsZ = new float[gridZ];

            for (int i = 0; i < gridZ; i++) {
                weightsZ[i] = 0.1F / (0.1F + i);
            }
            for (int i = 0; i < dim; i++) {
                weightsX[i] = 0.5F / (0.5F + i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Main iteration routine.
     * Performs block smoothing and updates the main grid.
     */
    public void iterate(int xyRadius, int zRadius, float blend, int iterNum) {
        try {
            System.out.println(MESSAGES[0] + iterNum + MESSAGES[1] + iterations);
            mode = iterNum;
            computeBlockStats();
            refineBlocks();
            normalize(xyRadius, zRadius);

            double total = 0.0D;
            for (int ix = 0; ix < gridX; ix++) {
                for (int iy = 0; iy < gridY; iy++) {
                    for (int iz = 0; iz < gridZ; iz++) {
                        total += measurements[ix][iy][iz];
                    }
                }
            }
            meanValue = (float) (total / (gridX * gridY * gridZ));

            float scale = this.meanValue / this.scale;
            int zeros = 0;

            for (int ix = 0; ix < gridX; ix++) {
                for (int iy = 0; iy < gridY; iy++) {
                    for (int iz = 0; iz < gridZ; iz++) {
                        if (!(iz <= positionsB[ix][iy])) {
                            continue;
                        }

                        int sx = ix / blockSize;
                        int sy = iy / blockSize;

                        double wS = scale * weights[sx][sy][iz];
                        double bS = smoothed[sx][sy][iz];
                        double wD = measurements[ix][iy][iz];
                        double bD = estimate[ix][iy][iz];

                        wS *= blend;
                        wD *= 1.0F - blend;

                        double newVal = (wS * bS + wD * bD) / (wS + wD);

                        if (Math.abs(newVal) < 1.0E-5F) {
                            zeros++;
                        }
                        if (Double.isNaN(newVal) || Double.isInfinite(newVal)) {
                            zeros++;
                        }

                        values[ix][iy][iz] = (float) newVal;
                        weightSum[ix][iy][iz] = (float) (wS + wD);
                    }
                }
            }

            for (int ix = 0; ix < gridX; ix++) {
                for (int iy = 0; iy < gridY; iy++) {
                    for (int iz = 0; iz < gridZ; iz++) {
                        if (!(iz <= positionsB[ix][iy])) {
                            continue;
                        }

                        double sum = 0.0D;
                        double wsum = 1.0E-20D;

                        int x1 = Math.max(ix - xyRadius, 0);
                        int x2 = Math.min(ix + xyRadius, gridX - 1);
                        int y1 = Math.max(iy - xyRadius, 0);
                        int y2 = Math.min(iy + xyRadius, gridY - 1);
                        int z1 = Math.max(iz - 0, 0);
                        int z2 = Math.min(iz + 0, gridZ - 1);

                        for (int x = x1; x <= x2; x++) {
                            float wX = 0.5F / (0.5F + Math.abs(x - ix));
                            for (int y = y1; y <= y2; y++) {
                                float wY = 0.5F / (0.5F + Math.abs(y - iy));
                                for (int z = z1; z <= z2; z++) {
                                    if (!(z <= positionsB[x][y])) {
                                        continue;
                                    }
                                    float wZ = 0.5F / (0.5F + Math.abs(z - iz));
                                    double w = wX * wY * wZ * weightSum[x][y][z];
                                    sum += (double) values[x][y][z] * w;
                                    wsum += w;
                                }
                            }
                        }

                        if (wsum > 1.0D) {
                            estimate[ix][iy][iz] = (float) (sum / wsum);
                        }

                        if (Math.abs(estimate[ix][iy][iz]) < 1.0E-5F) {
                            zeros++;
                        }
                        if (Float.isNaN(estimate[ix][iy][iz]) || Float.isInfinite(estimate[ix][iy][iz])) {
                            zeros++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Filter the block grid with separable distance weights.
     * Uses one radius in X and Y and another in depth, then copies the
     * result back and updates the mean block weight.
     */
    public void normalize(int xyRadius, int zRadius) {
        try {
            for (int iz = 0; iz < gridZ; iz++) {
                for (int ix = 0; ix < blockCountX; ix++) {
                    for (int iy = 0; iy < blockCountY; iy++) {
                        if (masked[ix][iy][iz]) continue;

                        int x1 = Math.max(ix - xyRadius, 0);
                        int x2 = Math.min(ix + xyRadius, blockCountX - 1);
                        int y1 = Math.max(iy - xyRadius, 0);
                        int y2 = Math.min(iy + xyRadius, blockCountY - 1);
                        int z1 = Math.max(iz - zRadius, 0);
                        int z2 = Math.min(iz + zRadius, gridZ - 1);

                        double sum = 0.0D;
                        double wsum = 1.0E-20D;

                        for (int x = x1; x <= x2; x++) {
                            float wX = weightsX[Math.abs(x - ix)];
                            for (int y = y1; y <= y2; y++) {
                                float wY = weightsX[Math.abs(y - iy)];
                                for (int z = z1; z <= z2; z++) {
                                    float wZ = weightsZ[Math.abs(z - iz)];
                                    if (masked[x][y][z]) continue;

                                    double w = wX * wY * wZ * weights[x][y][z];
                                    sum += w * (double) smoothed[x][y][z];
                                    wsum += w;
                                }
                            }
                        }

                        filtered[ix][iy][iz] = (float) (sum / wsum);
                    }
                }
            }

            double total = 0.0D;
            for (int iz = 0; iz < gridZ; iz++) {
                for (int ix = 0; ix < blockCountX; ix++) {
                    for (int iy = 0; iy < blockCountY; iy++) {
                        if (!masked[ix][iy][iz]) {
                            smoothed[ix][iy][iz] = filtered[ix][iy][iz];
                            total += (double) weights[ix][iy][iz];
                        }
                    }
                }
            }

            scale = (float) (total / (gridZ * blockCountX * blockCountY));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void refineBlocks() {
        try {
            int zs = findMinDepth();
            boolean again = true;
            int radius = 25;
            int iter = 0;
            int searchMin = Math.min(blockCountX, blockCountY) / 3;

            while (again) {
                again = false;
                copyBuffers();

                for (int iz = zs; iz < gridZ; iz++) {
                    for (int ix = 0; ix < blockCountX; ix++) {
                        for (int iy = 0; iy < blockCountY; iy++) {
                            if (!masked[ix][iy][iz] && uncertainty[ix][iy][iz] < threshold) {
                                boolean ok = updateCell(ix, iy, iz, radius, iter);
                                if (!ok) again = true;
                            }
                        }
                    }
                }

                radius += 42;
                iter++;
            }

            copyBuffers();

            // Extend each column upward from the first well-covered depth with a decaying value
            for (int iy = 0; iy < blockCountY; iy++) {
                for (int ix = 0; ix < blockCountX; ix++) {
                    double arm = filtered[ix][iy][zs];
                    float decay = 0.995F;
                    if (mode == 1) decay = 0.98F;

                    int step = 0;
                    for (int iz = zs - 1; iz >= 0; iz--) {
                        if (step >= 4) decay = 1.0F;
                        arm *= (double) decay;
                        smoothed[ix][iy][iz] = (float) arm;
                        weights[ix][iy][iz] = 1.01F * threshold;
                        step++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Fill one block cell from nearby cells whose weight reaches the threshold.
     * Returns false if the collected weight is too small.
     */
    protected boolean updateCell(int ix, int iy, int iz, int radius, int pass) {
        try {
            if (masked[ix][iy][iz] || uncertainty[ix][iy][iz] >= threshold) {
                return true;
            }

            double wsum = 1.0E-10D;
            double sum = 0.0D;

            int x1 = Math.max(ix - radius, 0);
            int x2 = Math.min(ix + radius, blockCountX - 1);
            int y1 = Math.max(iy - radius, 0);
            int y2 = Math.min(iy + radius, blockCountY - 1);
            int z1 = Math.max(iz - pass, 0);
            int z2 = Math.min(iz + pass, gridZ - 1);

            for (int x = x1; x <= x2; x++) {
                float wX = weightsX[Math.abs(x - ix)];
                for (int y = y1; y <= y2; y++) {
                    float wY = weightsX[Math.abs(y - iy)];
                    for (int z = z1; z <= z2; z++) {
                        if (!masked[x][y][z] && uncertainty[x][y][z] >= threshold) {
                            float wZ = weightsZ[Math.abs(z - iz)];
                            double w = wX * wY * wZ * uncertainty[x][y][z];
                            sum += w * (double) filtered[x][y][z];
                            wsum += w;
                        }
                    }
                }
            }

            if (wsum <= (double) threshold) {
                return false;
            }

            smoothed[ix][iy][iz] = (float) (sum / wsum);
            weights[ix][iy][iz] = 1.01F * threshold;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void smoothCells() {
        try {
            copyBuffers();
            for (int ix = 0; ix < blockCountX; ix++) {
                for (int iy = 0; iy < blockCountY; iy++) {
                    for (int iz = 0; iz < gridZ; iz++) {
                        if (!masked[ix][iy][iz] && uncertainty[ix][iy][iz] < threshold) {
                            float w0 = 1.0E-10F;
                            float sum = 0.0F;
                            int x1 = Math.max(ix - 2, 0);
                            int x2 = Math.min(ix + 2, blockCountX - 1);
                            int y1 = Math.max(iy - 2, 0);
                            int y2 = Math.min(iy + 2, blockCountY - 1);

                            for (int x = x1; x <= x2; x++) {
                                float wX = 0.5F / (0.5F + Math.abs(x - ix));
                                for (int y = y1; y <= y2; y++) {
                                    float wY = 0.5F / (0.5F + Math.abs(y - iy));
                                    for (int z = 0; z < gridZ; z++) {
                                        if (!masked[x][y][z] && uncertainty[x][y][z] > threshold) {
                                            float wZ = 0.5F / (0.5F + Math.abs(z - iz));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Find the smallest depth at which some block's weight exceeds the threshold.
     * Used to start the active smoothing region.
     */
    protected int findMinDepth() {
        try {
            int depth = gridZ;
            for (int ix = 0; ix < blockCountX; ix++) {
                for (int iy = 0; iy < blockCountY; iy++) {
                    for (int iz = 0; iz < gridZ; iz++) {
                        if (weights[ix][iy][iz] > threshold) {
                            depth = Math.min(depth, iz);
                            iz = 10000;
                            if (depth == 0) {
                                return 0;
                            }
                        }
                    }
                }
            }
            return depth;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    protected void copyBuffers() {
        try {
            for (int ix = 0; ix < blockCountX; ix++) {
                for (int iy = 0; iy < blockCountY; iy++) {
                    for (int iz = 0; iz < gridZ; iz++) {
                        filtered[ix][iy][iz] = smoothed[ix][iy][iz];
                        uncertainty[ix][iy][iz] = weights[ix][iy][iz];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void computeBlockStats() {
        try {
            maxWeight = 0.0D;
            for (int ix = 0; ix < blockCountX; ix++) {
                for (int iy = 0; iy < blockCountY; iy++) {
                    for (int iz = 0; iz < gridZ; iz++) {
                        double weight = 1.0E-20D;
                        double sum = 0.0D;
                        int count = 0;

                        smoothed[ix][iy][iz] = 0.0F;
                        weights[ix][iy][iz] = 1.0E-20F;

                        // Get block extents (clamped to grid bounds)
                        int startX = ix * blockSize;
                        int endX = Math.min(startX + blockSize - 1, gridX - 1);
                        int startY = iy * blockSize;
                        int endY = Math.min(startY + blockSize - 1, gridY - 1);
                        int startZ = Math.max(iz - 0, 0);
                        int endZ = Math.min(iz + 0, gridZ - 1);

                        // Accumulate weighted sum from all samples
                        for (int x = startX; x <= endX; x++) {
                            for (int y = startY; y <= endY; y++) {
                                for (int z = startZ; z <= endZ; z++) {
                                    // Skip samples past the column's depth limit
                                    if (!(z <= positionsB[x][y])) continue;

                                    count++;

                                    // Weight falls off with vertical distance
                                    double w = measurements[x][y][z];
                                    w = w * 0.5 / (0.5F + Math.abs(z - iz));

                                    // Accumulate: sum of weighted values
                                    double value = estimate[x][y][z];
                                    sum += value * w;
                                    weight += w;
                                }
                            }
                        }

                        // Store block statistics
                        masked[ix][iy][iz] = (count == 0);
                        smoothed[ix][iy][iz] = (float) (sum / weight);
                        weights[ix][iy][iz] = (float) weight;
                        maxWeight = Math.max(maxWeight, weight);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
