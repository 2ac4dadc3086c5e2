/*
 * Holds a slowness model on a grid rotated by inlineAngle, with 2D grids of first arrivals, their
 * layer indices and travel times, plus 3D weights. The table constructor sizes the grid from the
 * shot and receiver tables of RefractionContext and seeds it through computeArrivals,
 * computeTravelTimes and computeRays; load and save move the arrays through binary files with
 * label and version headers. locateCell, setDepth and computeCellCoords leave results in public
 * scratch fields that callers read right after each call, so an instance serves one lookup at a
 * time. smoothSlowness and computeWeights blend cells with block and neighbour averages.
 */
package com.BrasaLin.Refraction.FWI;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeTables;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TravelTimeModel
{
    /**
     * Per-point statistics keyed by point id; get_Receiver and get_Shot create entries on demand,
     * and loadPoints and savePoints persist them.
     */
    public HashMap_Integers<Accumulator> receivers = new HashMap_Integers<>();
    public HashMap_Integers<Accumulator> shots = new HashMap_Integers<>();
    protected String timeFile;
    protected String shotFile;
    protected double originX = 0.0;
    protected double originY = 0.0;
    protected double originZ = 0.0;
    /**
     * binSizeX is the spacing on both horizontal grid axes (computeCellCoords and locateCell use
     * it for y as well); binSizeY is the thickness of one vertical layer.
     */
    protected double binSizeX = 25.0;
    protected double binSizeY = 25.0;
    /**
     * Passed straight to Math.cos and Math.sin in updateTrig, so it is in radians.
     */
    protected double inlineAngle = 0.0;
    protected int binCountX = 0;
    protected int binCountY = 0;
    protected int binCountZ = 0;
    /**
     * Cached by updateTrig together with the inverse bin sizes; updateTrig must run again after
     * inlineAngle or a bin size changes.
     */
    protected double cosAngle = 0.0;
    protected double sinAngle = 0.0;
    protected double invBinSizeX = 1.0;
    protected double invBinSizeY = 1.0;
    /**
     * When useDelay is set, table z values are replaced by a delay column, delayValue serves as a
     * velocity in fillSlowness (1000 / delayValue) and as a lower bound on the top speed in
     * computeRays.
     */
    protected boolean useDelay;
    protected double delayValue;
    /**
     * One value per grid column, filled by computeTravelTimes and stored in the arrival file by
     * save.
     */
    protected float[][] travelTimes;
    protected String name = "";
    protected String mainFile;
    protected String receiverFile;
    protected String arrivalFile;
    public static final String LABEL_27;
    public static final String LABEL_1;
    public static final String LABEL_16;
    public static final String LABEL_33;
    public static final String LABEL_11;
    public static final String LABEL_20;
    /**
     * Indexed [x][y][layer]; layer 0 lies at originZ and layers rise by binSizeY, and velocity is
     * read back as 1000 / slowness.
     */
    protected float[][][] slowness;
    /**
     * weights and weightedSum share the dimensions of slowness; computeWeights overwrites
     * weightedSum with blended slowness values.
     */
    protected float[][][] weights;
    protected float[][][] weightedSum;
    protected float[][] pathSum;
    protected float[][] pathWeight;
    protected float[][] coarseGrid;
    /**
     * Surface values per column; firstArrivalDepths holds the matching fractional layer index,
     * e.g. value 90 with originZ -450 and binSizeY 25 gives 21.6.
     */
    protected float[][] firstArrivals;
    protected float[][] firstArrivalDepths;
    /**
     * Block-level arrays sized by allocateArrays to binCount / 5 + 1 per horizontal axis and
     * indexed by block in smoothSlowness.
     */
    protected float[][][] meanSlowness;
    protected float[][][] smoothWeights;
    protected float[][][] smoothedSlowness;
    protected float[][][] smoothedWeights;
    /**
     * Marks block layers in which no cell lies at or below its first-arrival layer index; those
     * blocks neither give nor receive values during smoothing.
     */
    protected boolean[][][] isEmpty;
    protected float[][] coarseSlowness;
    protected float[][] coarseWeights;
    protected int coarseCountX;
    protected int coarseCountY;
    protected String historyPath;
    protected History history;
    /**
     * Scratch results of the last locateCell, setDepth or computeCellCoords call: world position,
     * offsets from the origin in rotated axes, and position in bin units.
     */
    public double pointX;
    public double pointY;
    public double pointZ;
    public double localX;
    public double localY;
    public double localZ;
    public double gridX;
    public double gridY;
    public double depthIndex;
    /**
     * cellX/cellY are the lower corner cell of the bilinear stencil, fractionX/fractionY the
     * offset inside it, and weightX/weightY are 1 minus those fractions.
     */
    public int cellX;
    public int cellY;
    public int depthCell;
    public float weightX;
    public float weightY;
    public float depthWeight;
    public float fractionX;
    public float fractionY;
    public float depthFraction;
    /**
     * validX/validY are false when the corner cell index is negative; hasNextX/hasNextY are false
     * when the next cell would fall outside the grid.
     */
    public boolean validX;
    public boolean validY;
    public boolean located;
    public boolean hasNextX;
    public boolean hasNextY;
    public boolean depthSet;
    /**
     * Bilinear values at the located point, filled only when locateCell runs with updateColumns
     * set.
     */
    public float arrivalDepthAtPoint;
    public float arrivalAtPoint;
    public float travelTimeAtPoint;
    /**
     * Interpolated slowness and weight per layer at the located point; allocateArrays replaces
     * both with arrays of binCountZ entries.
     */
    public float[] slownessColumn = new float[20];
    public float[] weightColumn = new float[20];
    public float slownessAtPoint;
    public boolean outOfRange = false;
    /**
     * Corner cell clamped into the grid, computed whenever the point is out of range.
     */
    public int clampedCellX;
    public int clampedCellY;
    /**
     * Opposite corner of the bilinear stencil; when an out-of-range point is clamped it equals
     * cellX/cellY.
     */
    public int cellX1;
    public int cellY1;
    /**
     * Upper layer of the vertical interpolation set by setDepth; it equals depthCell at either
     * clamp.
     */
    public int depthNext = 0;
    /**
     * Written by smoothSlowness and read by computeWeights, which runs smoothSlowness first to set
     * them.
     */
    protected int blockSize;
    protected int blockCountX;
    protected int blockCountY;
    public boolean active = false;
    public boolean debugOutput = false;
    /**
     * meanValue is the average block deviation from smoothSlowness and meanWeight the average cell
     * weight; their ratio scales block weights to cell weights in computeWeights.
     */
    protected float meanValue;
    protected float meanWeight;
    public float stepScale = 1.0F;
    public float damping = 0.1F;
    /**
     * Its length (50) sets how many depth samples integrateSamples takes.
     */
    protected double[] samples = new double[50];
    /**
     * Outputs of integrateSamples: the integrated slowness, the straight time at a constant
     * velocity, and their difference.
     */
    public double integratedTime = 0.0;
    public double constantVelocityTime = 0.0;
    public double timeDifference;
    private static RefractionContext[] contexts;
    private static final String[] strings;

    /**
     * Each chunk of an encoded block is decoded with that block's key, and the character after a
     * chunk gives the next chunk's length; six entries are then exposed as public LABEL constants.
     */
    static
    {
        String[] pool = new String[46]; java.util.Arrays.fill(pool, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\r';
        int pos = -1;
        int key = 66;
        boolean secondBlock = false;
        setContexts(new RefractionContext[2]);

        while (!data.isEmpty())
        {
            pos++;
            pool[count++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;

            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }

            if (secondBlock)
                break;

            // the pool is stored in two encoded blocks
            secondBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\f';
            pos = -1;
            key = 99;
        }

        strings = pool;
        LABEL_16 = strings[16];
        LABEL_1 = strings[1];
        LABEL_20 = strings[20];
        LABEL_11 = strings[11];
        LABEL_27 = strings[27];
        LABEL_33 = strings[33];
    }

    /**
     * XORs every character with key ^ mask, the mask cycling through seven values by character
     * position; the result is interned so equal entries share one instance.
     */
    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 104;
                    break;
                case 4:
                    mask = 102;
                    break;
                case 5:
                    mask = 81;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * put takes the value first and the key second, the same order loadPoints uses; the entry is
     * created on the first request, so callers get null only after a logged exception.
     */
    public Accumulator get_Receiver(int id)
    {
        try
        {
            if (!this.receivers.containsKey(id))
                (receivers).put(new Accumulator(id), id);

            return (receivers).get(id);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    public Accumulator get_Shot(int id)
    {
        try
        {
            if (!this.shots.containsKey(id))
                (shots).put(new Accumulator(id), id);

            return (shots).get(id);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * shotFile is set by load or save; before either has run the write fails and is only logged.
     */
    public void saveShots()
    {
        try {
            this.savePoints(shots, shotFile);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Receiver statistics are written to timeFile, which load and save point at a file beside the
     * model.
     */
    public void saveReceivers()
    {
        try
        {
            this.savePoints(this.receivers, timeFile);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public double getOriginZ()
    {
        return originZ;
    }

    public double getOriginX()
    {
        return this.originX;
    }

    public double getOriginY() {
        return originY;
    }

    public double getBinSizeX()
    {
        return binSizeX;
    }

    public double getBinSizeY()
    {
        return binSizeY;
    }

    public double getInlineAngle()
    {
        return this.inlineAngle;
    }

    public int getBinCountX()
    {
        return binCountX;
    }

    public int getBinCountY()
    {
        return binCountY;
    }

    public int getBinCountZ()
    {
        return binCountZ;
    }

    public boolean isUseDelay()
    {
        return useDelay;
    }

    public double getDelayValue() {
        return delayValue;
    }

    /**
     * Returns the model's own array, so writes by the caller change the model.
     */
    public float[][] getTravelTimes()
    {
        return this.travelTimes;
    }

    public String getName()
    {
        return this.name;
    }

    public float[][][] getSlowness()
    {
        return slowness;
    }

    public float[][][] getWeights()
    {
        return this.weights;
    }

    public float[][][] getWeightedSum()
    {
        return weightedSum;
    }

    public float[][] getFirstArrivals()
    {
        return this.firstArrivals;
    }

    public float[][] getFirstArrivalDepths()
    {
        return firstArrivalDepths;
    }

    /**
     * load logs its own I/O errors, so a missing or mismatched file leaves a partly filled model
     * rather than throwing here.
     */
    public TravelTimeModel(String name)
            throws Exception
    {
        try
        {
            this.load(name);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Copies geometry and the 2D grids; the 3D arrays are freshly allocated zeros, so copySlowness
     * is needed to copy slowness as well.
     */
    public TravelTimeModel(TravelTimeModel rhs) throws Exception {
        try {
            this.binSizeX = rhs.getBinSizeX();
            this.binSizeY = rhs.getBinSizeY();
            this.inlineAngle = rhs.getInlineAngle();
            this.updateTrig();
            this.originX = rhs.getOriginX();
            this.originY = rhs.getOriginY();
            this.originZ = rhs.getOriginZ();
            this.binCountX = rhs.getBinCountX();
            this.binCountY = rhs.getBinCountY();
            this.binCountZ = rhs.getBinCountZ();
            this.useDelay = rhs.isUseDelay();
            this.delayValue = rhs.getDelayValue();
            // allocateArrays allocates only while slowness is null, which holds for a new object,
            // so every array gets this model's dimensions.
            this.allocateArrays();
            float[][] firstArrivals = rhs.getFirstArrivals();
            float[][] firstArrivalDepths = rhs.getFirstArrivalDepths();
            float[][] travelTimes = rhs.getTravelTimes();

            // Both models must have the same bin counts, or the reads from rhs run past its
            // arrays.
            for (int x = 0; x < this.binCountX; x++)
                for (int y = 0; y < this.binCountY; y++) {
                    this.firstArrivals[x][y] = firstArrivals[x][y];
                    this.firstArrivalDepths[x][y] = firstArrivalDepths[x][y];
                    this.travelTimes[x][y] = travelTimes[x][y];
                }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }

        if (RefractionContext.getFlags() != null)
        {
            setContexts(new RefractionContext[5]);
        }
    }

    /**
     * Copies element by element using this model's bin counts, which must not exceed those of rhs.
     */
    public void copySlowness(TravelTimeModel rhs) throws Exception {
        try {
            float[][][] rhsSlowness = rhs.getSlowness();

            for (int x = 0; x < this.binCountX; x++)
                for (int y = 0; y < this.binCountY; y++)
                    for (int z = 0; z < this.binCountZ; z++)
                        this.slowness[x][y][z] = rhsSlowness[x][y][z];
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * The sum is accumulated into rhs, not into this model: rhs weights and weightedSum gain this
     * model's values.
     */
    public void accumulateWeights(TravelTimeModel rhs) throws Exception {
        try {
            float[][][] rhsWeights = rhs.getWeights();
            float[][][] rhsWeightedSum = rhs.getWeightedSum();

            for (int x = 0; x < this.binCountX; x++)
                for (int y = 0; y < this.binCountY; y++)
                    for (int z = 0; z < this.binCountZ; z++) {
                        rhsWeights[x][y][z] += this.weights[x][y][z];
                        rhsWeightedSum[x][y][z] += this.weightedSum[x][y][z];
                    }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Two passes over the receiver table and then the shot table: the first finds the lowest
     * rotated coordinates and sets the origin, the second locates every point from that origin to
     * size the grid. With allocate false only the geometry is computed.
     */
    public TravelTimeModel(double angle, double depthOffset, double binSizeX, double binSizeY, boolean allocate, boolean useDelay, double delayValue)
            throws Exception
    {
        try
        {
            this.useDelay = useDelay;
            this.delayValue = delayValue;
            this.binSizeX = binSizeX;
            this.binSizeY = binSizeY;
            this.inlineAngle = angle;
            this.updateTrig();
            // minZ starts at the largest double; maxZ starts at the smallest positive double, so
            // it never ends below zero.
            double minX = 1.7976931348623157E+308D;
            double minY = 1.7976931348623157E+308D;
            double minZ = 1.7976931348623157E+308D;
            double maxZ = 4.9E-324D;

            // Index 0 reads the receiver table, index 1 the shot table; rows flagged in the skip
            // column are ignored in both passes.
            for (int shot = 0; shot <= 1; shot++)
            {
                Table_Abstract table = RefractionContext.getInstance().receiverTable();

                if (shot == 1)
                    table = RefractionContext.getInstance().shotTable();

                int colID_x = table.column_indexOfColumn(strings[17]);
                int colID_y = table.column_indexOfColumn(strings[39]);
                int colID_z = table.column_indexOfColumn(strings[26]);
                int colID_skip = table.column_indexOfColumn(strings[13]);
                // The delay column index stays at this sentinel without useDelay, where it is
                // never read.
                int colID_delay = -9999;

                if (this.useDelay) {
                    colID_delay = table.column_indexOfColumn(strings[7]);
                }

                for (int row = 0; row < table.row_count(); row++) {
                    boolean skip = table.getBool(row, colID_skip);

                    if (!skip)
                    {
                        double x = table.getDouble(row, colID_x);
                        double y = table.getDouble(row, colID_y);
                        double z = table.getDouble(row, colID_z);
                        double dt = 0.0D;

                        // With delays the vertical coordinate is forced to 0 and the largest delay
                        // sets the grid depth; otherwise the point is lowered by 10 before minZ is
                        // taken.
                        if (this.useDelay)
                        {
                            z = 0.0D;
                            dt = table.getDouble(row, colID_delay);
                            maxZ = Math.max(maxZ, dt);
                        }
                        else
                        {
                            z -= 10.0D;
                        }

                        this.setDepth(x, y, z, false, false);
                        // originX and originY are still 0 here, so setDepth leaves the point's
                        // coordinates in rotated axes in localX/localY; a margin of 10 is kept
                        // below each minimum.
                        minX = Math.min(minX, this.localX - 10.0D);
                        minY = Math.min(minY, this.localY - 10.0D);
                        minZ = Math.min(minZ, z);
                    }
                }
            }

            // Rotates (minX, minY) back to world axes, the inverse of the rotation in locateCell,
            // so that world point becomes local (0, 0) and then lies 10 units above the lowest
            // rotated point on each axis.
            this.originX = (this.cosAngle * minX - this.sinAngle * minY);
            this.originY = (this.cosAngle * minY + this.sinAngle * minX);

            int num_cells = 0;

            // The depth is snapped to whole layers with the top layer at 0: maxZ 95, depthOffset
            // 100 and binSizeY 25 give -195, then 8 cells and an originZ of -175.
            if (this.useDelay) {
                this.originZ = (-maxZ - depthOffset);
                num_cells = (int)(Math.abs(this.originZ) / binSizeY) + 1;
                this.originZ = (0.0D - (num_cells - 1) * binSizeY);
            } else {
                // Casting truncates toward zero and two more layers are dropped: minZ 90,
                // depthOffset 500 and binSizeY 25 give -410, then -16.4 cast to -16, minus 2 is
                // -18, so originZ is -450.
                this.originZ = (minZ - depthOffset);
                num_cells = (int)(this.originZ / binSizeY);
                num_cells -= 2;
                this.originZ = (num_cells * binSizeY);
            }

            // Second pass: cell extents are measured from the origin just computed.
            int minCellX = Integer.MAX_VALUE;
            int minCellY = Integer.MAX_VALUE;
            int maxCellX = Integer.MIN_VALUE;
            int maxCellY = Integer.MIN_VALUE;
            int maxCellZ = Integer.MIN_VALUE;

            for (int shot = 0; shot <= 1; shot++)
            {
                Table_Abstract table = RefractionContext.getInstance().receiverTable();

                if (shot == 1)
                    table = RefractionContext.getInstance().shotTable();

                int colID_x = table.column_indexOfColumn(strings[29]);
                int colID_y = table.column_indexOfColumn(strings[36]);
                int colID_z = table.column_indexOfColumn(strings[43]);
                int colID_skip = table.column_indexOfColumn(strings[9]);
                int colID_delay = -9999;

                if (this.useDelay) {
                    colID_delay = table.column_indexOfColumn(strings[14]);
                }

                for (int row = 0; row < table.row_count(); row++) {
                    boolean skip = table.getBool(row, colID_skip);

                    if (!skip) {
                        double x = table.getDouble(row, colID_x);
                        double y = table.getDouble(row, colID_y);
                        double z = table.getDouble(row, colID_z);

                        this.locateCell(x, y, false, false);

                        // A negative cell index means the point lies before the origin on that
                        // axis, which the grid cannot hold.
                        if (!this.validX) {
                            throw new Exception(strings[2]);
                        }

                        if (!this.validY) {
                            throw new Exception(strings[4]);
                        }

                        minCellX = Math.min(minCellX, this.cellX);
                        minCellY = Math.min(minCellY, this.cellY);
                        // Two extra cells in x and one in y are kept past the last point.
                        maxCellX = Math.max(maxCellX, this.cellX + 2);
                        maxCellY = Math.max(maxCellY, this.cellY + 1);

                        // Layer index of the point above originZ; the highest one plus one sets
                        // binCountZ.
                        int cellZ = (int)((z - this.originZ) / this.binSizeY);
                        maxCellZ = Math.max(maxCellZ, cellZ + 1);
                    }
                }
            }

            this.binCountX = (1 + maxCellX - minCellX);
            this.binCountY = (1 + maxCellY - minCellY);
            this.binCountZ = (1 + maxCellZ);

            // With delays the layer count comes from the snapped depth, not from the points.
            if (this.useDelay) {
                this.binCountZ = num_cells;
            }

            if (!allocate) {
                return;
            }

            // The order matters: computeArrivals fills firstArrivalDepths and computeTravelTimes
            // fills travelTimes, and computeRays reads both.
            this.allocateArrays();
            this.computeArrivals();

            if (this.useDelay) {
                this.computeTravelTimes();
            }

            // Starting model: 3000 at the first-arrival layer of each column rising to 9000 at
            // layer 0.
            this.computeRays(3000.0D, 9000.0D);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public History get_History()
    {
        return this.history;
    }

    /**
     * Only in delay mode: for each column the depth below the travel time is turned into a layer
     * index (at least 1), and every layer above the next one gets the delay velocity. travelTime
     * 50, originZ -175 and binSizeY 25 give 125, layer 5, so layers 6 and up become 1000 /
     * delayValue.
     */
    public void fillSlowness()
            throws Exception
    {
        try
        {
            if (!isUseDelay())
            {
                return;
            }

            for (int x = 0; x < this.binCountX; x++)
                for (int y = 0; y < this.binCountY; y++) {
                    float dt = this.travelTimes[x][y];
                    float depth = (float)(-dt - originZ);
                    int mz = (int)(depth / this.binSizeY);

                    if (mz < 1)
                        mz = 1;

                    for (int zz = mz + 1; zz < this.binCountZ; zz++)
                    {
                        this.slowness[x][y][zz] = (1000.0F / (float)this.delayValue);
                    }
                }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Samples the surface from AngleTools at the world position of each grid node, using binSizeX
     * for both axes of the surface.
     */
    public void computeTravelTimes()
            throws Exception
    {
        try
        {
            InterpolationGrid calculator = AngleTools.createGrid(this.binSizeX, this.binSizeX, strings[14], true);

            for (int x = 0; x < this.binCountX; x++) {
                for (int y = 0; y < this.binCountY; y++) {
                    // Layer 0 is passed, but only pointX and pointY are used.
                    this.computeCellCoords(x, y, 0);
                    float time = calculator.interpolate(this.pointX, this.pointY);
                    this.travelTimes[x][y] = time;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Samples a surface at every grid node and stores it with its fractional layer index; in delay
     * mode the value is forced to 0, so every column's index is -originZ / binSizeY.
     */
    public void computeArrivals()
            throws Exception
    {
        try
        {
            InterpolationGrid calculator = AngleTools.createGrid(this.binSizeX, this.binSizeX, strings[43], true);

            for (int x = 0; x < this.binCountX; x++) {
                for (int y = 0; y < this.binCountY; y++) {
                    this.computeCellCoords(x, y, 0);
                    float time = calculator.interpolate(this.pointX, this.pointY);

                    if (this.useDelay) {
                        time = 0.0F;
                    }

                    // Converts the value to a layer index above originZ: value 90, originZ -450
                    // and binSizeY 25 give (90 + 450) / 25 = 21.6.
                    float depth = (time - (float)this.originZ) * (float)this.invBinSizeY;

                    this.firstArrivals[x][y] = time;
                    this.firstArrivalDepths[x][y] = depth;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * The ray gets this model's layer thickness, origin and layer count, which traceRay relies on
     * when filling its per-layer arrays.
     */
    public RayPath createRayPath()
            throws Exception
    {
        try
        {
            return new RayPath(this.binSizeY, this.originZ, this.binCountZ);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Returns false when the line has no segments; otherwise locates each of the segmentCount + 1
     * points with clamping and copies the interpolated values into the ray's arrays.
     */
    public boolean traceRay(RayPath ray, double x0, double y0, double x1, double y1)
            throws Exception
    {
        try
        {
            ray.setLine(x0, y0, x1, y1);

            if (ray.segmentCount < 1)
                return false;

            ray.useDelay = isUseDelay();

            // The bound is inclusive because segmentCount segments have segmentCount + 1 end
            // points.
            for (int i = 0; i <= ray.segmentCount; i++)
            {
                this.locateCell(ray.pointX[i], ray.pointY[i], true, true);
                // Travel time is stored with its sign reversed.
                ray.travelTime[i] = (-this.travelTimeAtPoint);
                ray.arrivalDepth[i] = this.arrivalDepthAtPoint;
                ray.arrival[i] = this.arrivalAtPoint;

                for (int z = 0; z < this.binCountZ; z++)
                {
                    ray.slowness[i][z] = this.slownessColumn[z];
                    ray.weights[i][z] = this.weightColumn[z];
                }

                ray.validX[i] = this.validX;
                ray.validY[i] = this.validY;
                ray.hasNextX[i] = this.hasNextX;
                ray.hasNextY[i] = this.hasNextY;
                ray.weightX[i] = this.weightX;
                ray.weightY[i] = this.weightY;
                ray.fractionX[i] = this.fractionX;
                ray.fractionY[i] = this.fractionY;
                ray.cellX[i] = this.cellX;
                ray.cellY[i] = this.cellY;
                ray.cellX1[i] = this.cellX1;
                ray.cellY1[i] = this.cellY1;
            }
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Works on blocks of blockSize by blockSize cells: block averages, then widening fills for
     * weak blocks, then a 5 by 5 block smoothing, then weights replaced by their square roots.
     * Results stay in meanSlowness and smoothWeights for computeWeights.
     */
    public void smoothSlowness(int baseRadius, int zRadius, boolean useWeights, boolean useDistance)
    {
        try
        {
            // blockSize is at least 5, so block counts never exceed the binCount / 5 + 1 entries
            // that allocateArrays provides: binCountX 23 gives 5 blocks for 5 slots.
            this.blockSize = Math.max(5, baseRadius);
            this.blockCountX = (this.binCountX / this.blockSize);
            if (this.binCountX % this.blockSize != 0) {
                this.blockCountX += 1;
            }
            this.blockCountY = (this.binCountY / this.blockSize);
            if (this.binCountY % this.blockSize != 0) {
                this.blockCountY += 1;
            }

            float[] rowTotals = new float[this.binCountZ];

            for (int z = 0; z < this.binCountZ; z++) {
                rowTotals[z] = 0.0F;
            }

            float totalWeight = 0.0F;

            // average the cells of each block up to their first-arrival depth index
            for (int x = 0; x < this.blockCountX; x++) {
                for (int y = 0; y < this.blockCountY; y++) {
                    for (int z = 0; z < this.binCountZ; z++) {
                        float weight_sum = 1.0E-20F;
                        float slowness_sum = 0.0F;
                        int num_pinned = 0;

                        if ((x == this.blockCountX - 1) && (y == this.blockCountY / 2))
                        {
                            num_pinned = 0;
                        }

                        this.meanSlowness[x][y][z] = 0.0F;
                        this.smoothWeights[x][y][z] = 1.0E-20F;

                        // The last block on each axis is cut short at the grid edge.
                        int minRecX = x * this.blockSize;
                        int maxRecX = Math.min(minRecX + this.blockSize - 1, this.binCountX - 1);
                        int minRecY = y * this.blockSize;
                        int maxRecY = Math.min(minRecY + this.blockSize - 1, this.binCountY - 1);
                        int minRecZ = Math.max(z - zRadius, 0);
                        int maxRecZ = Math.min(z + zRadius, this.binCountZ - 1);

                        for (int recX = minRecX; recX <= maxRecX; recX++) {
                            for (int recY = minRecY; recY <= maxRecY; recY++) {
                                for (int recZ = minRecZ; recZ <= maxRecZ; recZ++)
                                {
                                    // Only cells whose layer index is at or below the column's
                                    // first-arrival layer index contribute.
                                    if (recZ <= this.firstArrivalDepths[recX][recY])
                                    {
                                        num_pinned++;
                                        float weight = this.weights[recX][recY][recZ];
                                        // Vertical distance scales the weight: 1 in the same
                                        // layer, 1/3 one layer away, 0.2 two layers away.
                                        weight = weight * 0.5F / (0.5F + Math.abs(recZ - z));
                                        float slowness = this.slowness[recX][recY][recZ];
                                        slowness_sum += slowness * weight;
                                        weight_sum += weight;
                                    }
                                }
                            }
                        }
                        // A block layer with no contributing cell is marked empty and excluded
                        // from all later stages.
                        this.isEmpty[x][y][z] = (num_pinned == 0);

                        // The 1e-20 starting weight keeps the division defined; an empty block
                        // gets slowness 0.
                        this.meanSlowness[x][y][z] = (slowness_sum / weight_sum);
                        this.smoothWeights[x][y][z] = weight_sum;
                        rowTotals[z] = Math.max(rowTotals[z], weight_sum);
                        totalWeight = Math.max(totalWeight, weight_sum);
                    }
                }
            }
            // The dump reads blocks 0 to 3 on both axes, so it needs at least four blocks each
            // way.
            if (this.debugOutput) {
                System.out.println(strings[30]);
                System.out.println(strings[42]);

                for (int x = 0; x < 4; x++) {
                    for (int y = 0; y < 4; y++) {
                        String msg = String.format(strings[32], new Object[] { Integer.valueOf(x), Integer.valueOf(y), Float.valueOf(1.0F / this.meanSlowness[x][y][0]), Float.valueOf(this.smoothWeights[x][y][0]) });
                        System.out.println(msg);
                    }
                }
            }
            // A non-empty block whose weight is under 0.1 percent of the largest block weight is
            // treated as weakly covered.
            float threshold = 0.001F * totalWeight;
            boolean more = true;

            // The horizontal search range starts at 5 blocks and grows by 5; once it reaches the
            // larger block count it drops back to 10 and the vertical range grows by one layer.
            int range_xy = 5;
            int range_z = 0;
            int max_range = Math.max(this.blockCountX, this.blockCountY);

            // fill weakly covered blocks from ever wider neighbourhoods
            while (more)
            {
                more = false;

                for (int x = 0; x < this.blockCountX; x++) {
                    for (int y = 0; y < this.blockCountY; y++) {
                        for (int z = 0; z < this.binCountZ; z++) {
                            // Each pass reads from this snapshot, so blocks filled earlier in the
                            // same pass do not feed each other.
                            this.smoothedSlowness[x][y][z] = this.meanSlowness[x][y][z];
                            this.smoothedWeights[x][y][z] = this.smoothWeights[x][y][z];
                        }
                    }
                }

                for (int z = 0; z < this.binCountZ; z++) {
                    for (int x = 0; x < this.blockCountX; x++) {
                        for (int y = 0; y < this.blockCountY; y++) {
                            // A pass repeats while any non-empty block is still below the
                            // threshold.
                            if ((!this.isEmpty[x][y][z]) && (this.smoothWeights[x][y][z] < threshold))
                            {
                                more = true;

                                int minRecX = Math.max(x - range_xy, 0);
                                int maxRecX = Math.min(x + range_xy, this.blockCountX - 1);
                                int minRecY = Math.max(y - range_xy, 0);
                                int maxRecY = Math.min(y + range_xy, this.blockCountY - 1);
                                int minRecZ = Math.max(z - range_z, 0);
                                int maxRecZ = Math.min(z + range_z, this.binCountZ - 1);

                                float weight_sum = 1.0E-20F;
                                float slowness_sum = 0.0F;
                                int num_pinned = 0;

                                for (int recX = minRecX; recX <= maxRecX; recX++) {
                                    // Distance weights per axis: 3 at distance 0, 1 at distance 1,
                                    // 0.6 at distance 2.
                                    float dx = 1.5F / (0.5F + Math.abs(recX - x));
                                    for (int recY = minRecY; recY <= maxRecY; recY++) {
                                        float dy = 1.5F / (0.5F + Math.abs(recY - y));
                                        for (int recZ = minRecZ; recZ <= maxRecZ; recZ++) {
                                            float dz = 1.5F / (0.5F + Math.abs(recZ - z));

                                            // Donors must be non-empty and above half the
                                            // threshold in the snapshot.
                                            if ((!this.isEmpty[recX][recY][recZ]) && (this.smoothedWeights[recX][recY][recZ] > 0.5F * threshold))
                                            {
                                                float weight = dx * dy * dz * this.smoothedWeights[recX][recY][recZ];
                                                float slowness = this.smoothedSlowness[recX][recY][recZ];
                                                slowness_sum += weight * slowness;
                                                weight_sum += weight;
                                                num_pinned++;
                                            }
                                        }
                                    }
                                }
                                // A filled block is given a weight just above the threshold so it
                                // stops being searched; with no donor its weight becomes 0 and the
                                // next pass searches wider.
                                if (num_pinned >= 1) {
                                    this.meanSlowness[x][y][z] = (slowness_sum / weight_sum);
                                    this.smoothWeights[x][y][z] = (1.01F * threshold);
                                } else {
                                    this.smoothWeights[x][y][z] = 0.0F;
                                }
                            }
                        }
                    }
                }
                // The range grows after every pass, so each weak block is searched more widely
                // each time.
                range_xy += 5;

                if (range_xy >= max_range) {
                    range_xy = 10;
                    range_z++;
                }
            }
            if (this.debugOutput) {
                System.out.println(strings[12]);
                System.out.println(strings[21]);

                for (int x = 0; x < 4; x++) {
                    for (int y = 0; y < 4; y++) {
                        String msg = String.format(strings[15], new Object[] { Integer.valueOf(x), Integer.valueOf(y), Float.valueOf(1.0F / this.meanSlowness[x][y][0]), Float.valueOf(this.smoothWeights[x][y][0]) });
                        System.out.println(msg);
                    }
                }
            }

            // Final pass: each non-empty block becomes a weighted mean over up to 5 by 5 blocks in
            // its own layer.
            for (int z = 0; z < this.binCountZ; z++) {
                for (int x = 0; x < this.blockCountX; x++) {
                    for (int y = 0; y < this.blockCountY; y++) {
                        if (!this.isEmpty[x][y][z])
                        {
                            int minRecX = Math.max(x - 2, 0);
                            int maxRecX = Math.min(x + 2, this.blockCountX - 1);
                            int minRecY = Math.max(y - 2, 0);
                            int maxRecY = Math.min(y + 2, this.blockCountY - 1);
                            int minRecZ = Math.max(z - 0, 0);
                            int maxRecZ = Math.min(z + 0, this.binCountZ - 1);

                            float weight_sum = 1.0E-20F;
                            float slowness_sum = 0.0F;

                            for (int recX = minRecX; recX <= maxRecX; recX++) {
                                // Distance weights per axis: 1 at distance 0, 1/3 at 1, 0.2 at 2.
                                float dx = 0.5F / (0.5F + Math.abs(recX - x));
                                for (int recY = minRecY; recY <= maxRecY; recY++) {
                                    float dy = 0.5F / (0.5F + Math.abs(recY - y));
                                    for (int recZ = minRecZ; recZ <= maxRecZ; recZ++) {
                                        float dz = 0.5F / (0.5F + Math.abs(recZ - z));

                                        if (!this.isEmpty[recX][recY][recZ]) {
                                            float weight = dx * dy * dz * this.smoothWeights[recX][recY][recZ];
                                            float slowness = this.meanSlowness[recX][recY][recZ];
                                            slowness_sum += weight * slowness;
                                            weight_sum += weight;
                                        }
                                    }
                                }
                            }

                            this.smoothedSlowness[x][y][z] = (slowness_sum / weight_sum);
                            this.smoothedWeights[x][y][z] = weight_sum;
                        }
                    }
                }
            }
            // Block weights are replaced by their square roots, and meanValue is their mean over
            // all blocks and layers.
            double sum = 0.0D;

            for (int z = 0; z < this.binCountZ; z++) {
                for (int x = 0; x < this.blockCountX; x++) {
                    for (int y = 0; y < this.blockCountY; y++) {
                        float deviation = (float)Math.sqrt(this.smoothedWeights[x][y][z]);
                        sum += deviation;

                        this.meanSlowness[x][y][z] = this.smoothedSlowness[x][y][z];
                        this.smoothWeights[x][y][z] = deviation;
                    }
                }
            }
            // Divides by every block slot, empty ones included.
            this.meanValue = (float)(sum / (this.binCountZ * this.blockCountX * this.blockCountY));

            if (this.debugOutput) {
                System.out.println(strings[12]);
                System.out.println(strings[41]);

                for (int x = 0; x < 4; x++) {
                    for (int y = 0; y < 4; y++) {
                        String msg = String.format(strings[15], new Object[] { Integer.valueOf(x), Integer.valueOf(y), Float.valueOf(1.0F / this.meanSlowness[x][y][0]), Float.valueOf(this.smoothWeights[x][y][0]) });
                        System.out.println(msg);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Blends each cell with its block result at half weight each, then replaces slowness with a
     * distance-weighted average over baseRadius cells in the same layer.
     */
    public void computeWeights(int baseRadius, int zRadius, boolean useWeights, boolean useDistance)
    {
        try
        {
            this.smoothSlowness(baseRadius, zRadius, useWeights, useDistance);

            double sum = 0.0D;

            for (int x = 0; x < this.binCountX; x++) {
                for (int y = 0; y < this.binCountY; y++) {
                    for (int z = 0; z < this.binCountZ; z++)
                    {
                        sum += this.weights[x][y][z];
                    }
                }
            }
            // Mean cell weight; the ratio below scales block weights to cell weights.
            this.meanWeight = (float)(sum / (this.binCountX * this.binCountY * this.binCountZ));
            float travelTimeRatio = this.meanWeight / this.meanValue;
            float weightedOverlap = 0.5F;

            for (int x = 0; x < this.binCountX; x++) {
                for (int y = 0; y < this.binCountY; y++) {
                    for (int z = 0; z < this.binCountZ; z++)
                    {
                        int blockX = x / this.blockSize;
                        int blockY = y / this.blockSize;

                        // A cell reads the block that contains it, found by integer division by
                        // blockSize.
                        float sw = travelTimeRatio * this.smoothWeights[blockX][blockY][z];
                        float sm = this.meanSlowness[blockX][blockY][z];

                        float w = this.weights[x][y][z];
                        float s = this.slowness[x][y][z];

                        // Both sides get weight 0.5: ratio 2, block weight 3 and cell weight 4
                        // give sw 3 and w 2; block slowness 0.4 and cell slowness 0.5 then blend
                        // to (1.2 + 1.0) / 5 = 0.44.
                        sw = weightedOverlap * sw;
                        w = (1.0F - weightedOverlap) * w;

                        // The blended slowness goes to weightedSum and the combined weight to
                        // weights, ready for the spatial pass.
                        float slowness = (sw * sm + w * s) / (sw + w);

                        this.weights[x][y][z] = (sw + w);
                        this.weightedSum[x][y][z] = slowness;
                    }
                }
            }

            // Results are written to slowness while weights and weightedSum are only read, so
            // updated cells never feed their neighbours.
            for (int x = 0; x < this.binCountX; x++) {
                for (int y = 0; y < this.binCountY; y++) {
                    for (int z = 0; z < this.binCountZ; z++) {
                        float result = 0.0F;
                        float denominator = 1.0E-20F;

                        int rangeXMin = Math.max(x - baseRadius, 0);
                        int rangeXMax = Math.min(x + baseRadius, this.binCountX - 1);
                        int rangeYMin = Math.max(y - baseRadius, 0);
                        int rangeYMax = Math.min(y + baseRadius, this.binCountY - 1);
                        int rangeZMin = Math.max(z - 0, 0);
                        int rangeZMax = Math.min(z + 0, this.binCountZ - 1);

                        for (int recX = rangeXMin; recX <= rangeXMax; recX++) {
                            float dx = 0.5F / (0.5F + Math.abs(recX - x));
                            for (int recY = rangeYMin; recY <= rangeYMax; recY++) {
                                float dy = 0.5F / (0.5F + Math.abs(recY - y));
                                for (int recZ = rangeZMin; recZ <= rangeZMax; recZ++) {
                                    float dz = 0.5F / (0.5F + Math.abs(recZ - z));

                                    // Each neighbour's weight is its combined weight times 0.5 /
                                    // (0.5 + d) on each axis.
                                    float weight = dx * dy * dz * this.weights[recX][recY][recZ];
                                    float value = this.weightedSum[recX][recY][recZ];
                                    result += value * weight;
                                    denominator += weight;
                                }
                            }
                        }

                        this.slowness[x][y][z] = (result / denominator);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Replaces one layer with an average over a (2 * radius + 1) square window; useWeights weights
     * by cell weight and useDistance divides by 1 + |dx| + |dy|.
     */
    public void computeAverages(int depth, int radius, boolean useWeights, boolean useDistance)
    {
        try
        {
            for (int x = 0; x < this.binCountX; x++) {
                for (int y = 0; y < this.binCountY; y++) {
                    // The layer is copied first so every average reads unchanged values.
                    this.pathSum[x][y] = this.slowness[x][y][depth];
                    // The small offset keeps zero-weight cells usable when useWeights is set.
                    this.pathWeight[x][y] = (1.0E-7F + this.weights[x][y][depth]);
                }
            }

            for (int x = 0; x < this.binCountX; x++)
                for (int y = 0; y < this.binCountY; y++)
                {
                    int minX = Math.max(x - radius, 0);
                    int maxX = Math.min(x + radius, this.binCountX - 1);
                    int minY = Math.max(y - radius, 0);
                    int maxY = Math.min(y + radius, this.binCountY - 1);

                    if ((x == 30) && (y == 30)) {
                        int stop = 1;
                    }

                    double result = 0.0D;
                    double denominator = 1.0E-10D;

                    for (int recX = minX; recX <= maxX; recX++)
                        for (int recY = minY; recY <= maxY; recY++)
                        {
                            double weight = 1.0D;

                            if (useWeights)
                                weight = this.pathWeight[recX][recY];

                            if (useDistance) {
                                float dx = Math.abs(x - recX);
                                float dy = Math.abs(y - recY);
                                weight /= (1.0F + dx + dy);
                            }

                            result += weight * this.pathSum[recX][recY];
                            denominator += weight;
                        }

                    this.slowness[x][y][depth] = ((float)(result / denominator));
                }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Builds an interpolation grid with the model's origin, angle and counts, spaced binSizeX on
     * both axes like computeCellCoords.
     */
    public InterpolationGrid createSurface()
            throws Exception
    {
        try
        {
            Grid3D_Conversion transform = new Grid3D_Conversion();
            transform.setBinSize(this.binSizeX, this.binSizeX);
            transform.setInlineAngle(this.inlineAngle);
            transform.setOrigin(this.originX, this.originY);
            transform.setBinCounts(this.binCountX, this.binCountY);

            return new InterpolationGrid(transform);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public InterpolationGrid copyTravelTimesSurface()
            throws Exception
    {
        try
        {
            InterpolationGrid surface = createSurface();

            float[][] gridPoints = surface.getValues();

            for (int x = 0; x < this.binCountX; x++)
                for (int y = 0; y < this.binCountY; y++)
                    gridPoints[x][y] = this.travelTimes[x][y];

            return surface;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public InterpolationGrid copyFirstArrivalsSurface()
            throws Exception
    {
        try
        {
            InterpolationGrid surface = createSurface();

            float[][] gridPoints = surface.getValues();

            for (int x = 0; x < this.binCountX; x++)
                for (int y = 0; y < this.binCountY; y++)
                    gridPoints[x][y] = this.firstArrivals[x][y];

            return surface;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Returns a velocity at a given depth below the column's first-arrival value: z =
     * (firstArrival - depth - originZ) / binSizeY. Value 90, depth 40, originZ -450 and binSizeY
     * 25 give layer 20.0, so the result is 1000 / slowness[20].
     */
    protected float interpolateSlowness(float depth, int x, int y)
    {
        try
        {
            int num_cells = (int)this.firstArrivalDepths[x][y];
            float z = this.firstArrivals[x][y] - depth;

            z -= (float)this.originZ;

            z *= (float)this.invBinSizeY;

            int minz = (int)z;
            float[] slowness = this.slowness[x][y];

            // At or past the first-arrival layer the value is clamped to that layer.
            if (minz >= num_cells) {
                return 1000.0F / slowness[num_cells];
            }

            // Depths at or below the grid bottom take layer 0.
            if (z <= 0.0F) {
                return 1000.0F / slowness[0];
            }

            if ((minz < 0) || (minz >= num_cells)) {
                return -9999.0F;
            }
            // Linear interpolation of velocity, not slowness, between the two layers.
            float result = z - minz;
            float s1 = 1000.0F / slowness[minz];
            float s2 = 1000.0F / slowness[(minz + 1)];
            result = result * s2 + (1.0F - result) * s1;
            return result;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        // Reached only after a logged exception.
        return 0.0F;
    }

    /**
     * Writes model velocities into the shot and receiver tables at a depth below each point,
     * stores the column in the database, optionally recomputes velocity columns, and records
     * history entries in the context and in this model.
     */
    public void updateTables(float depth, boolean doVelocity) throws Exception {
        try {
            RefractionContext context = RefractionContext.getInstance();

            int count = 0;
            // The count is of rows flagged in the model-velocity column, which receive -9999
            // instead of a velocity.
            count += computeTableTimes(context.shotTable(), depth);
            count += computeTableTimes(context.receiverTable(), depth);

            // The velocity column is limited to 100..20000 only when at least one flagged row was
            // written.
            if (count > 0) {
                AngleTools velocity = new AngleTools();
                velocity.limitColumn(Pecos.getColNameVel(0), 100.0D, 20000.0D);
            }

            try
            {
                // Database and context-history failures propagate to the caller.
                context.getJdbcDatabase().updateColumnValues(context.receiverTable(), Pecos.getColNameVel(0));
                context.getJdbcDatabase().updateColumnValues(context.shotTable(), Pecos.getColNameVel(0));

                RefractionContext.getInstance().getHistory().addWithTime(strings[8]);
                RefractionContext.getInstance().getHistory().save();

                if (doVelocity) {
                    DelayTimeTables.computeVelocityColumns(context.receiverTable());
                    DelayTimeTables.computeVelocityColumns(context.shotTable());

                    RefractionContext.getInstance().getHistory().addWithTime(strings[24]);
                    RefractionContext.getInstance().getHistory().save();
                }
            }
            catch (Exception ex) {
                throw ex;
            }
            // A failure writing this model's history is printed and does not fail the update.
            try {
                get_History().addWithTime(strings[6]);
                get_History().add(strings[45] + Double.toString(depth));
                get_History().add(strings[34] + Boolean.toString(doVelocity));
                get_History().save();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex; }
    }

    /**
     * Returns the number of flagged rows; a logged exception returns 0.
     */
    public int computeTableTimes(Table_Abstract table, float depth) {
        try {
            int colID_modelVel = table.column_indexOfColumn(strings[9]);
            int colID_vel = table.column_indexOfColumn(Pecos.getColNameVel(0));
            int colID_velOriginal = table.column_indexOfColumn(Pecos.getColNameVel(1));

            int colID_x = table.column_indexOfColumn(strings[29]);
            int colID_y = table.column_indexOfColumn(strings[36]);
            int colID_z = table.column_indexOfColumn(strings[43]);

            int count = 0;

            for (int tr = 0; tr < table.row_count(); tr++) {
                boolean skip = table.getBool(tr, colID_modelVel);

                if (skip == true) {
                    table.putDouble(tr, colID_vel, -9999.0D);
                    count++;
                }
                else {
                    double x = table.getDouble(tr, colID_x);
                    double y = table.getDouble(tr, colID_y);
                    double z = table.getDouble(tr, colID_z);

                    // Clamped lookup with columns updated, so slownessAtPoint is filled even off
                    // the grid.
                    this.setDepth(x, y, z - depth, true, true);

                    // Slowness is floored at 1e-4, capping the velocity at 10,000,000 before the
                    // table limits.
                    double velocity = 1000.0D / Math.max(this.slownessAtPoint, 1.0E-4F);
                    double velocityMax = table.getDouble(tr, colID_velOriginal);
                    // Bounds from the original velocity: original 6000 allows 900..4800, so
                    // slowness 0.25 keeps 4000 and slowness 0.1 (10000) is cut to 4800.
                    velocity = Math.min(velocity, 0.8D * velocityMax);
                    velocity = Math.max(velocity, 0.15D * velocityMax);

                    table.putDouble(tr, colID_vel, velocity);
                }
            }
            return count;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex); }
        return 0;
    }

    /**
     * One velocity per column from interpolateSlowness at the given depth, then smoothed by the
     * grid.
     */
    public InterpolationGrid buildSurface(float depth)
            throws Exception
    {
        try
        {
            InterpolationGrid surface = createSurface();

            float[][] gridPoints = surface.getValues();

            for (int x = 0; x < this.binCountX; x++) {
                for (int y = 0; y < this.binCountY; y++) {
                    float result = interpolateSlowness(depth, x, y);
                    gridPoints[x][y] = result;
                }
            }
            surface.smooth(2);
            return surface;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Velocity (1000 / slowness) of one layer; the index is clamped, so -3 reads layer 0 and an
     * index past the top reads the last layer.
     */
    public InterpolationGrid velocitySlice(int sliceIndex)
            throws Exception
    {
        try
        {
            InterpolationGrid surface = createSurface();

            float[][] gridPoints = surface.getValues();

            sliceIndex = Math.max(sliceIndex, 0);
            sliceIndex = Math.min(sliceIndex, this.binCountZ - 1);

            for (int x = 0; x < this.binCountX; x++) {
                for (int y = 0; y < this.binCountY; y++) {
                    gridPoints[x][y] = (1000.0F / this.slowness[x][y][sliceIndex]);
                }
            }
            surface.smooth(2);
            return surface;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public InterpolationGrid weightSlice(int sliceIndex)
            throws Exception
    {
        try
        {
            InterpolationGrid surface = createSurface();

            float[][] gridPoints = surface.getValues();

            sliceIndex = Math.max(sliceIndex, 0);
            sliceIndex = Math.min(sliceIndex, this.binCountZ - 1);

            for (int x = 0; x < this.binCountX; x++) {
                for (int y = 0; y < this.binCountY; y++) {
                    gridPoints[x][y] = this.weights[x][y][sliceIndex];
                }
            }
            surface.smooth(2);
            return surface;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Reads the main file (label, version, geometry, then slowness, weights and weightedSum), the
     * optional arrival file, the receiver file, the point statistics and the history. Exceptions
     * are logged, not thrown.
     */
    public void load(String fileName)
    {
        try
        {
            this.name = fileName;

            String path = RefractionContext.getInstance().getModelDirectory() + "";

            path = path + fileName;

            // Three file names are formed by appending table entries to the model directory plus
            // fileName.
            this.mainFile = (path + strings[31]);
            this.receiverFile = (path + strings[18]);
            this.arrivalFile = (path + strings[25]);

            RandomAccessFile file = new RandomAccessFile(this.mainFile, strings[40]);

            int label = file.readInt();
            int version = file.readInt();

            // With an unexpected label the method returns with the geometry unread, though name
            // and file names are already set.
            if (label != 8300129) {
                file.close();
                return;
            }

            // Version 1001 adds the delay flag and value before the geometry; version 1000 lacks
            // them.
            if (version == 1001) {
                this.useDelay = file.readBoolean();
                this.delayValue = file.readDouble();
            }

            if ((version == 1000) || (version == 1001))
            {
                this.originX = file.readDouble();
                this.originY = file.readDouble();
                this.originZ = file.readDouble();

                this.binSizeX = file.readDouble();
                this.binSizeY = file.readDouble();
                this.inlineAngle = file.readDouble();

                this.binCountX = file.readInt();
                this.binCountY = file.readInt();
                this.binCountZ = file.readInt();

                // allocateArrays acts only while slowness is null, so loading into a model that
                // already has arrays keeps their old sizes.
                allocateArrays();
                updateTrig();

                // One layer of floats: 40 by 30 cells take 4800 bytes.
                int blockBytes = this.binCountX * this.binCountY * 4;
                ByteBuffer buffer = ByteBuffer_Shared.buffer(0, blockBytes);

                // Each array is stored layer by layer, x-major within a layer; save writes the
                // same order.
                for (int yy = 0; yy < this.binCountZ; yy++) {
                    file.read(buffer.array(), 0, blockBytes);
                    int pos = 0;

                    for (int xx = 0; xx < this.binCountX; xx++) {
                        for (int yy2 = 0; yy2 < this.binCountY; yy2++) {
                            float s = buffer.getFloat(pos);
                            pos += 4;
                            this.slowness[xx][yy2][yy] = s;
                        }
                    }
                }
                for (int yy = 0; yy < this.binCountZ; yy++)
                {
                    file.read(buffer.array(), 0, blockBytes);
                    int pos = 0;

                    for (int xx = 0; xx < this.binCountX; xx++)
                        for (int yy2 = 0; yy2 < this.binCountY; yy2++) {
                            float w = buffer.getFloat(pos);
                            pos += 4;
                            this.weights[xx][yy2][yy] = w;
                        }
                }
                for (int yy = 0; yy < this.binCountZ; yy++)
                {
                    file.read(buffer.array(), 0, blockBytes);
                    int pos = 0;

                    for (int xx = 0; xx < this.binCountX; xx++)
                        for (int yy2 = 0; yy2 < this.binCountY; yy2++) {
                            float ws = buffer.getFloat(pos);
                            pos += 4;
                            this.weightedSum[xx][yy2][yy] = ws;
                        }
                }
            }
            file.close();

            // The arrival file is optional, but a wrong label there returns before the receiver
            // file, points and history are read.
            if (Tools_FileSystem.exists_file(this.arrivalFile))
            {
                file = new RandomAccessFile(this.arrivalFile, strings[37]);

                label = file.readInt();
                version = file.readInt();

                if (label != 5537222) {
                    file.close();
                    return;
                }

                if (version == 1000) {
                    readGrid(file, this.travelTimes);
                }
                file.close();
            }

            // A wrong label here also returns before the points and history are loaded.
            file = new RandomAccessFile(this.receiverFile, strings[37]);

            label = file.readInt();
            version = file.readInt();

            if (label != 334534534) {
                file.close();
                return;
            }

            if (version == 1000) {
                readGrid(file, this.firstArrivals);
                readGrid(file, this.firstArrivalDepths);
            }

            file.close();

            // Point and history file names are set only after every grid has been read.
            this.timeFile = (path + strings[38]);
            this.shotFile = (path + strings[22]);

            this.loadPoints(shots, shotFile);
            this.loadPoints(this.receivers, this.timeFile);
            this.historyPath = (path + strings[3]);
            this.history = new History(this.historyPath);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Deletes the existing model path, recreates it as a directory and writes version 1001 of the
     * main file, then the arrival and receiver grids, points and history.
     */
    public void save(String fileName)
    {
        try
        {
            this.name = fileName;

            String directory = RefractionContext.getInstance().getModelDirectory();
            String path = directory + "";

            path = path + fileName;

            // Any earlier contents of the target are removed before writing.
            Tools_FileSystem.deletePathIfExists(path);
            path = Tools_FileSystem.confirmSubDirectoryExists(directory, fileName);

            this.mainFile = (path + strings[19]);
            this.receiverFile = (path + strings[23]);
            this.arrivalFile = (path + strings[35]);

            RandomAccessFile file = new RandomAccessFile(this.mainFile, strings[37]);

            // The version is fixed at 1001, so the delay fields are always written.
            int label = 8300129;
            int version = 1001;

            file.writeInt(label);
            file.writeInt(version);

            if (version == 1001) {
                file.writeBoolean(this.useDelay);
                file.writeDouble(this.delayValue);
            }
            if ((version == 1000) || (version == 1001))
            {
                file.writeDouble(this.originX);
                file.writeDouble(this.originY);
                file.writeDouble(this.originZ);

                file.writeDouble(this.binSizeX);
                file.writeDouble(this.binSizeY);
                file.writeDouble(this.inlineAngle);

                file.writeInt(this.binCountX);
                file.writeInt(this.binCountY);
                file.writeInt(this.binCountZ);

                int blockBytes = this.binCountX * this.binCountY * 4;
                ByteBuffer buffer = ByteBuffer_Shared.buffer(0, blockBytes);

                for (int yy = 0; yy < this.binCountZ; yy++) {
                    int pos = 0;

                    for (int xx = 0; xx < this.binCountX; xx++) {
                        for (int yy2 = 0; yy2 < this.binCountY; yy2++) {
                            float s = this.slowness[xx][yy2][yy];
                            buffer.putFloat(pos, s);
                            pos += 4;
                        }
                    }
                    file.write(buffer.array(), 0, blockBytes);
                }
                for (int yy = 0; yy < this.binCountZ; yy++)
                {
                    int pos = 0;

                    for (int xx = 0; xx < this.binCountX; xx++)
                        for (int yy2 = 0; yy2 < this.binCountY; yy2++) {
                            float w = this.weights[xx][yy2][yy];
                            buffer.putFloat(pos, w);
                            pos += 4;
                        }
                    file.write(buffer.array(), 0, blockBytes);
                }
                for (int yy = 0; yy < this.binCountZ; yy++)
                {
                    int pos = 0;

                    for (int xx = 0; xx < this.binCountX; xx++)
                        for (int yy2 = 0; yy2 < this.binCountY; yy2++) {
                            float ws = this.weightedSum[xx][yy2][yy];
                            buffer.putFloat(pos, ws);
                            pos += 4;
                        }
                    file.write(buffer.array(), 0, blockBytes);
                }
            }
            file.close();

            // travelTimes goes to the arrival file, firstArrivals and firstArrivalDepths to the
            // receiver file, matching load.
            label = 5537222;
            version = 1000;

            file = new RandomAccessFile(this.arrivalFile, strings[37]);

            file.writeInt(label);
            file.writeInt(version);

            if (version == 1000)
                writeGrid(file, this.travelTimes);
            file.close();

            label = 334534534;
            version = 1000;

            file = new RandomAccessFile(this.receiverFile, strings[37]);

            file.writeInt(label);
            file.writeInt(version);

            if (version == 1000) {
                writeGrid(file, this.firstArrivals);
                writeGrid(file, this.firstArrivalDepths);
            }
            file.close();

            this.timeFile = (path + strings[44]);
            this.shotFile = (path + strings[10]);

            savePoints(shots, shotFile);
            savePoints(this.receivers, this.timeFile);
            this.historyPath = (path + strings[28]);

            // A history is created with an initial entry only if none exists yet.
            if (get_History() == null)
            {
                this.history = new History(this.historyPath);
                get_History().addWithTime(strings[0]);
                get_History().save();
            } else {
                get_History().save();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Layout: label 244, version, count, then count records; with a missing file or wrong label
     * the map is left empty.
     */
    protected void loadPoints(HashMap_Integers<Accumulator> map, String fileName)
    {
        try
        {
            // Cleared first so a failed load never keeps earlier entries.
            map.clear();

            if (!Tools_FileSystem.exists_file(fileName)) {
                return;
            }

            RandomAccessFile file = new RandomAccessFile(fileName, strings[37]);

            int label = file.readInt();

            if (label != 244) {
                file.close();
                return;
            }
            int version = file.readInt();
            int count = file.readInt();

            for (int i = 0; i < count; i++)
            {
                Accumulator accumulator = new Accumulator(file, version);

                map.put(accumulator, accumulator.index);
            }

            file.close();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void savePoints(HashMap_Integers<Accumulator> map, String fileName)
    {
        try
        {
            RandomAccessFile file = new RandomAccessFile(fileName, strings[37]);

            int label = 244;

            int version = 1000;

            file.writeInt(label);
            file.writeInt(version);

            file.writeInt(map.size());

            // Records follow the map's value order, each in the version 1000 layout.
            for (Accumulator acc : (ArrayList<Accumulator>) (ArrayList) map.getValues())
                acc.writeTo(file, version);
            file.close();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Writes one binCountX by binCountY layer, x-major, the same order readGrid uses.
     */
    protected void writeGrid(RandomAccessFile file, float[][] data)
    {
        try
        {
            int blockBytes = this.binCountX * this.binCountY * 4;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, blockBytes);
            int pos = 0;

            for (int x = 0; x < this.binCountX; x++)
                for (int y = 0; y < this.binCountY; y++) {
                    float s = data[x][y];
                    buffer.putFloat(pos, s);
                    pos += 4;
                }
            file.write(buffer.array(), 0, blockBytes);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The grid's bin counts must already match the stored layer.
     */
    protected void readGrid(RandomAccessFile file, float[][] data)
    {
        try
        {
            int blockBytes = this.binCountX * this.binCountY * 4;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, blockBytes);
            file.read(buffer.array(), 0, blockBytes);

            int pos = 0;

            for (int x = 0; x < this.binCountX; x++)
                for (int y = 0; y < this.binCountY; y++) {
                    float value = buffer.getFloat(pos);
                    pos += 4;
                    data[x][y] = value;
                }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Allocates every array only while slowness is null; slownessColumn and weightColumn take
     * binCountZ entries so locateCell can fill every layer.
     */
    public void allocateArrays()
    {
        try
        {
            if (this.slowness == null)
            {
                this.slowness = new float[this.binCountX][this.binCountY][this.binCountZ];
                this.weights = new float[this.binCountX][this.binCountY][this.binCountZ];
                this.weightedSum = new float[this.binCountX][this.binCountY][this.binCountZ];

                this.travelTimes = new float[this.binCountX][this.binCountY];
                this.firstArrivals = new float[this.binCountX][this.binCountY];
                this.firstArrivalDepths = new float[this.binCountX][this.binCountY];

                this.slownessColumn = new float[this.binCountZ];
                this.weightColumn = new float[this.binCountZ];

                this.pathSum = new float[this.binCountX][this.binCountY];
                this.pathWeight = new float[this.binCountX][this.binCountY];
                this.coarseGrid = new float[this.binCountX][this.binCountY];

                // Block arrays get binCount / 5 + 1 slots per axis, enough for any blockSize of 5
                // or more.
                this.coarseCountX = (1 + this.binCountX / 5);
                this.coarseCountY = (1 + this.binCountY / 5);

                this.meanSlowness = new float[this.coarseCountX][this.coarseCountY][this.binCountZ];
                this.smoothWeights = new float[this.coarseCountX][this.coarseCountY][this.binCountZ];
                this.smoothedSlowness = new float[this.coarseCountX][this.coarseCountY][this.binCountZ];
                this.smoothedWeights = new float[this.coarseCountX][this.coarseCountY][this.binCountZ];
                this.isEmpty = new boolean[this.coarseCountX][this.coarseCountY][this.binCountZ];

                this.coarseSlowness = new float[this.coarseCountX][this.coarseCountY];
                this.coarseWeights = new float[this.coarseCountX][this.coarseCountY];
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Walks from the first-arrival layer down to layer 1, capping each lower layer's slowness at
     * (1 / factor) times the layer above; factor 0.9 with 0.25 above caps the next layer at
     * 0.2778.
     */
    public void applyLimit(float factor)
    {
        try
        {
            float ratio = 1.0F / factor;

            for (int x = 0; x < this.binCountX; x++)
                for (int y = 0; y < this.binCountY; y++) {
                    int num_cells = (int)this.firstArrivalDepths[x][y];
                    num_cells = Math.min(num_cells, this.binCountZ - 1);

                    // Going downward lets each cap build on the one just set.
                    for (int z = num_cells; z >= 1; z--)
                    {
                        this.slowness[x][y][(z - 1)] = Math.min(this.slowness[x][y][(z - 1)], ratio * this.slowness[x][y][z]);
                    }
                }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Above the first-arrival layer, the first layer copies its slowness and every higher layer
     * gets 1.1 times it: layer 21 with 25 layers sets 22 by copy and 23 and 24 by 1.1 times.
     */
    public void extendSlowness()
    {
        try
        {
            for (int x = 0; x < this.binCountX; x++) {
                for (int y = 0; y < this.binCountY; y++) {
                    int num_cells = (int)this.firstArrivalDepths[x][y];
                    num_cells = Math.min(num_cells, this.binCountZ - 1);

                    // Nothing changes when the first-arrival layer is already the top or
                    // next-to-top layer.
                    if (num_cells + 1 < this.binCountZ) {
                        this.slowness[x][y][(num_cells + 1)] = this.slowness[x][y][num_cells];

                        for (int z = num_cells + 2; z < this.binCountZ; z++)
                        {
                            this.slowness[x][y][z] = (1.1F * this.slowness[x][y][num_cells]);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Method 1 fills each column from the interactive model's velocity profile; method 0 reads
     * velocities sampled by depth below the first-arrival layer; any other method leaves slowness
     * as it was. extendSlowness runs in every case.
     */
    public void computeTimes(int method)
            throws Exception
    {
        try
        {
            allocateArrays();

            InteractiveModel model = RefractionContext.getInstance().getInteractiveModel();

            // Total grid height and a sampling step of a quarter layer are passed to the model.
            double depth1 = this.binSizeY * (this.binCountZ - 1);

            double depth2 = 0.25D * this.binSizeY;

            model.setDepthSampling(depth1, depth2);
            double[] time = new double[this.binCountZ];

            for (int x = 0; x < this.binCountX; x++)
                for (int y = 0; y < this.binCountY; y++) {
                    computeCellCoords(x, y, 0);

                    if (method == 1)
                    {
                        float[] slice = this.slowness[x][y];
                        model.fillVelocityProfile(this.pointX, this.pointY, this.originZ, this.binSizeY, time);

                        for (int z = 0; z < this.binCountZ; z++)
                        {
                            slice[z] = (float)(1000.0D / time[z]);
                        }
                    }

                    if (method != 0) {
                        continue;
                    }
                    model.locate(this.pointX, this.pointY);

                    double[] velocities = model.velocities;
                    model.computeVelocities();

                    float[] slice = this.slowness[x][y];

                    for (int z = 0; z < this.binCountZ; z++) {
                        // Height of layer z below the first-arrival layer; zero or less takes the
                        // first velocity.
                        double dt = (this.firstArrivalDepths[x][y] - z) * this.binSizeY;

                        if (dt <= 0.0D)
                        {
                            slice[z] = (float)(1000.0D / velocities[0]);
                        }
                        else {
                            // Quarter-layer samples: depth index 21.6, layer 10 and binSizeY 25
                            // give 290, sample 46; indices past the end take the last velocity.
                            int num_cells = (int)(dt / depth2);
                            if (num_cells >= velocities.length) {
                                slice[z] = (float)(1000.0D / velocities[(velocities.length - 1)]);
                            } else {
                                double t = velocities[num_cells];
                                slice[z] = ((float)(1000.0D / t));
                            }
                        }
                    }
                }
            extendSlowness();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Builds a starting model that is linear in layer index, averages each layer over 5 cells,
     * extends slowness above the first-arrival layer and, in delay mode, fills the delay velocity.
     */
    public void computeRays(double topSpeed, double bottomSpeed)
            throws Exception
    {
        try
        {
            allocateArrays();

            // In delay mode the top speed is at least 1.2 times delayValue, and the bottom speed
            // at least 1.2 times the top speed.
            if (this.useDelay) {
                topSpeed = Math.max(topSpeed, 1.2D * this.delayValue);
            }
            bottomSpeed = Math.max(bottomSpeed, 1.2D * topSpeed);

            // linear velocity from bottomSpeed at index 0 to topSpeed at the first-arrival depth
            for (int x = 0; x < this.binCountX; x++)
                for (int y = 0; y < this.binCountY; y++) {
                    int num_cells = (int)this.firstArrivalDepths[x][y];
                    num_cells = Math.min(num_cells, this.binCountZ - 1);
                    // Top 3000, bottom 9000 and first-arrival index 20 give a slope of -300 per
                    // layer: 9000 at layer 0, 6000 at 10 and 3000 at 20.
                    double slope = (topSpeed - bottomSpeed) / this.firstArrivalDepths[x][y];

                    for (int z = 0; z < this.binCountZ; z++) {
                        double speed = slope * z + bottomSpeed;
                        this.slowness[x][y][z] = (float)(1000.0D / speed);
                    }
                }

            // Unweighted, undistanced 11 by 11 averaging on every layer.
            for (int z = 0; z < this.binCountZ; z++)
            {
                computeAverages(z, 5, false, false);
            }

            extendSlowness();

            fillSlowness();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Recomputes the cached trig values and inverse bin sizes; every lookup depends on them.
     */
    public void updateTrig()
    {
        try
        {
            this.cosAngle = Math.cos(this.inlineAngle);
            this.sinAngle = Math.sin(this.inlineAngle);

            // Bin sizes are floored at 1, so the inverses are at most 1.
            this.binSizeX = Math.max(1.0D, this.binSizeX);
            this.binSizeY = Math.max(1.0D, this.binSizeY);

            this.invBinSizeX = (1.0D / this.binSizeX);
            this.invBinSizeY = (1.0D / this.binSizeY);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * One point per grid node at its world position; returns null after a logged exception.
     */
    public GatherPaintable createPaintable()
    {
        try
        {
            int count = this.binCountX * this.binCountY;
            GatherPaintable m = new GatherPaintable();

            m.setPointCount(count);

            int index = 0;

            for (int x = 0; x < this.binCountX; x++) {
                for (int y = 0; y < this.binCountY; y++) {
                    computeCellCoords(x, y, 0);

                    m.setX(index, this.pointX);
                    m.setY(index, this.pointY);

                    index++;
                }
            }
            m.drawLines = false;
            m.color = new Color(255, 111, 111, 128);
            m.pointSize = 3;
            return m;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * Forward transform from grid indices to world coordinates; only pointX, pointY and pointZ and
     * the local offsets change.
     */
    public void computeCellCoords(int x, int y, int z)
    {
        try
        {
            this.localX = (x * this.binSizeX);
            // The y axis uses binSizeX as well.
            this.localY = (y * this.binSizeX);
            this.localZ = (z * this.binSizeY);

            // Rotation by inlineAngle about the origin; locateCell applies the inverse.
            this.pointX = (this.originX + this.cosAngle * this.localX - this.sinAngle * this.localY);
            this.pointY = (this.originY + this.cosAngle * this.localY + this.sinAngle * this.localX);
            this.pointZ = (this.originZ + this.localZ);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Compares a straight constant-velocity time over elevation - fine_z0 with the slowness
     * integrated down a vertical column at (x, y); results go to the public time fields.
     */
    public void integrateSamples(double x, double y, double depth, double fine_z0, double elevation, double velocity)
    {
        try
        {
            // Elevation 100, fine_z0 40 and velocity 2000 give 1000 * 60 / 2000 = 30.
            this.constantVelocityTime = 1000.0D * (elevation - fine_z0) / velocity;

            locateCell(x, y, true, true);

            this.integratedTime = 0.0D;

            // With depth at or above fine_z0 the integrated time stays 0.
            if (depth > fine_z0) {
                int num_z = this.samples.length;

                // 50 steps from depth toward fine_z0; the trapezoid sum covers 49 intervals,
                // ending at fine_z0 + delta_z.
                double delta_z = (depth - fine_z0) / num_z;

                // sample the interpolated slowness column from depth down towards fine_z0
                for (int iz = 0; iz < num_z; iz++) {
                    double z = depth - delta_z * iz;

                    // Layer index clamped inside the grid so both iz2 and the fraction stay valid.
                    double index = z - this.originZ;
                    index *= this.invBinSizeY;
                    index = Math.max(index, 1.0E-6D);
                    index = Math.min(index, this.binCountZ - 1.0E-5D);
                    int iz2 = (int)index;
                    double fz = index - iz2;

                    double value = 0.0D;
                    double weight = 1.0E-20D;

                    // Bilinear in x and y times linear in z, divided by the summed weights; after
                    // clamping only the single clamped cell contributes.
                    value += this.slowness[this.cellX][this.cellY][iz2] * this.weightX * this.weightY * (1.0D - fz);
                    value += this.slowness[this.cellX][this.cellY1][iz2] * this.weightX * this.fractionY * (1.0D - fz);
                    value += this.slowness[this.cellX1][this.cellY1][iz2] * this.fractionX * this.fractionY * (1.0D - fz);
                    value += this.slowness[this.cellX1][this.cellY][iz2] * this.fractionX * this.weightY * (1.0D - fz);

                    weight += this.weightX * this.weightY * (1.0D - fz);
                    weight += this.weightX * this.fractionY * (1.0D - fz);
                    weight += this.fractionX * this.fractionY * (1.0D - fz);
                    weight += this.fractionX * this.weightY * (1.0D - fz);

                    // The top layer has no layer above, so only the lower-layer terms count there.
                    if (iz2 < this.binCountZ - 1) {
                        value += this.slowness[this.cellX][this.cellY][(iz2 + 1)] * this.weightX * this.weightY * fz;
                        value += this.slowness[this.cellX][this.cellY1][(iz2 + 1)] * this.weightX * this.fractionY * fz;
                        value += this.slowness[this.cellX1][this.cellY1][(iz2 + 1)] * this.fractionX * this.fractionY * fz;
                        value += this.slowness[this.cellX1][this.cellY][(iz2 + 1)] * this.fractionX * this.weightY * fz;

                        weight += this.weightX * this.weightY * fz;
                        weight += this.weightX * this.fractionY * fz;
                        weight += this.fractionX * this.fractionY * fz;
                        weight += this.fractionX * this.weightY * fz;
                    }

                    this.samples[iz] = (value / weight);
                }

                // trapezoidal integration of the samples
                for (int iz = 1; iz < num_z; iz++) {
                    // Trapezoid rule: each interval adds the mean of its end samples times
                    // delta_z.
                    double average = 0.5D * (this.samples[(iz - 1)] + this.samples[iz]);

                    this.integratedTime += average * delta_z;
                }
            }

            // Positive when the straight constant-velocity time exceeds the integrated one.
            this.timeDifference = this.constantVelocityTime - this.integratedTime;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Locates the horizontal cell, then turns z into a clamped layer index with a linear split
     * between depthCell and depthNext.
     */
    public void setDepth(double x, double y, double z, boolean cancelOutOfRangeWarning, boolean updateColumns)
            throws Exception
    {
        try
        {
            locateCell(x, y, cancelOutOfRangeWarning, updateColumns);

            this.pointZ = z;
            // originZ -450, z -100 and binSizeY 25 give local height 350 and index 14.0, so layer
            // 14 with fraction 0.
            this.localZ = (z - this.originZ);
            this.depthIndex = (this.localZ * this.invBinSizeY);

            // Below the grid bottom the point snaps to layer 0; above the top it snaps to the last
            // layer.
            if (this.depthIndex <= 0.0D) {
                this.depthIndex = 0.0D;
                this.depthCell = 0;
                this.depthNext = 0;
                this.depthWeight = 1.0F;
                this.depthFraction = 0.0F;
            }

            if (this.depthIndex >= this.binCountZ - 1) {
                this.depthIndex = (this.binCountZ - 1);

                this.depthCell = (this.binCountZ - 1);
                this.depthNext = (this.binCountZ - 1);
                this.depthWeight = 1.0F;
                this.depthFraction = 0.0F;
            }

            if ((this.depthIndex > 0.0D) && 
                (this.depthIndex < this.binCountZ - 1)) {
                this.depthCell = (int)this.depthIndex;
                this.depthNext = (this.depthCell + 1);
                this.depthFraction = ((float)(this.depthIndex - this.depthCell));
                this.depthWeight = (1.0F - this.depthFraction);
            }

            this.depthSet = true;
            this.located = true;

            // slownessColumn is filled only when locateCell runs with updateColumns, so
            // slownessAtPoint needs the same flag.
            if (!updateColumns)
                return;
            if (this.depthCell < 0)
                return;
            this.slownessAtPoint = (this.depthWeight * this.slownessColumn[this.depthCell] + this.depthFraction * this.slownessColumn[this.depthNext]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Transforms a world point into rotated grid units, sets the bilinear stencil, and with
     * updateColumns interpolates the 2D grids and every layer of the 3D grids at that point.
     */
    public void locateCell(double x, double y, boolean cancelOutOfRangeWarning, boolean updateColumns)
            throws Exception
    {
        try
        {
            this.pointX = x;
            this.pointY = y;

            double deltaX = x - this.originX;
            double deltaY = y - this.originY;

            // Inverse of the rotation in computeCellCoords.
            this.localY = (this.cosAngle * deltaY - this.sinAngle * deltaX);
            this.localX = (this.cosAngle * deltaX + this.sinAngle * deltaY);

            // invBinSizeX scales both axes, matching computeCellCoords.
            this.gridX = (this.localX * this.invBinSizeX);
            this.gridY = (this.localY * this.invBinSizeX);

            // The cast truncates toward zero, so gridX -0.3 gives cell 0 with fraction -0.3 and
            // still counts as valid; only gridX at or below -1 gives a negative cell.
            this.cellX = ((int)this.gridX);
            this.cellY = ((int)this.gridY);

            while (this.cellX > (int)this.gridX) {
                this.cellX -= 1;
            }

            while (this.cellY > (int)this.gridY) {
                this.cellY -= 1;
            }

            this.fractionX = ((float)(this.gridX - this.cellX));
            this.fractionY = ((float)(this.gridY - this.cellY));

            this.weightX = (1.0F - this.fractionX);
            this.weightY = (1.0F - this.fractionY);

            this.hasNextX = (this.cellX + 1 < this.binCountX);
            this.hasNextY = (this.cellY + 1 < this.binCountY);

            this.validX = (this.cellX >= 0);
            this.validY = (this.cellY >= 0);

            // A point is out of range when either the corner cell or its next cell falls outside
            // the grid.
            if ((!this.validX) || (!this.validY) || (!this.hasNextX) || (!this.hasNextY))
            {
                this.outOfRange = true;

                this.clampedCellX = this.cellX;
                this.clampedCellX = Math.max(this.clampedCellX, 0);
                this.clampedCellX = Math.min(this.clampedCellX, this.binCountX - 1);

                this.clampedCellY = this.cellY;
                this.clampedCellY = Math.max(this.clampedCellY, 0);
                this.clampedCellY = Math.min(this.clampedCellY, this.binCountY - 1);

                // With the warning cancelled the stencil collapses onto the clamped cell with full
                // weight, so the interpolation reads that one cell.
                if (cancelOutOfRangeWarning)
                {
                    this.cellX = this.clampedCellX;
                    this.cellX1 = this.cellX;
                    this.cellY = this.clampedCellY;
                    this.cellY1 = this.cellY;

                    this.weightX = 1.0F;
                    this.weightY = 1.0F;
                    this.fractionX = 0.0F;
                    this.fractionY = 0.0F;
                }
            }
            else
            {
                // Inside the grid the stencil spans the cell and its next neighbour on each axis.
                this.outOfRange = false;
                this.cellX1 = (this.cellX + 1);
                this.cellY1 = (this.cellY + 1);
            }

            // Without updateColumns only the geometric fields change, which lets the constructor
            // locate points before any array exists.
            if (!updateColumns) {
                return;
            }
            // An out-of-range point with columns requested and no cancel flag throws instead of
            // interpolating.
            if (this.outOfRange && !cancelOutOfRangeWarning) {
                throw new Exception(strings[5]);
            }

            // Four-corner bilinear weights that sum to 1: fractions 0.25 and 0.5 give 0.375,
            // 0.125, 0.125 and 0.375.
            this.travelTimeAtPoint = (this.weightX * this.weightY * this.travelTimes[this.cellX][this.cellY] + this.fractionX * this.weightY * this.travelTimes[this.cellX1][this.cellY] + this.fractionX * this.fractionY * this.travelTimes[this.cellX1][this.cellY1] + this.weightX * this.fractionY * this.travelTimes[this.cellX][this.cellY1]);

            this.arrivalAtPoint = (this.weightX * this.weightY * this.firstArrivals[this.cellX][this.cellY] + this.fractionX * this.weightY * this.firstArrivals[this.cellX1][this.cellY] + this.fractionX * this.fractionY * this.firstArrivals[this.cellX1][this.cellY1] + this.weightX * this.fractionY * this.firstArrivals[this.cellX][this.cellY1]);

            this.arrivalDepthAtPoint = (this.weightX * this.weightY * this.firstArrivalDepths[this.cellX][this.cellY] + this.fractionX * this.weightY * this.firstArrivalDepths[this.cellX1][this.cellY] + this.fractionX * this.fractionY * this.firstArrivalDepths[this.cellX1][this.cellY1] + this.weightX * this.fractionY * this.firstArrivalDepths[this.cellX][this.cellY1]);

            // Every layer is interpolated, so slownessColumn and weightColumn need at least
            // binCountZ entries.
            for (int z = 0; z < this.binCountZ; z++)
            {
                this.slownessColumn[z] = (this.weightX * this.weightY * this.slowness[this.cellX][this.cellY][z] + this.fractionX * this.weightY * this.slowness[this.cellX1][this.cellY][z] + this.fractionX * this.fractionY * this.slowness[this.cellX1][this.cellY1][z] + this.weightX * this.fractionY * this.slowness[this.cellX][this.cellY1][z]);

                this.weightColumn[z] = (this.weightX * this.weightY * this.weights[this.cellX][this.cellY][z] + this.fractionX * this.weightY * this.weights[this.cellX1][this.cellY][z] + this.fractionX * this.fractionY * this.weights[this.cellX1][this.cellY1][z] + this.weightX * this.fractionY * this.weights[this.cellX][this.cellY1][z]);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public static void setContexts(RefractionContext[] contexts)
    {
        TravelTimeModel.contexts = contexts;
    }

    public static RefractionContext[] getContexts()
    {
        return contexts;
    }

    /**
     * Running statistics for one shot or receiver id, stored as an int and four doubles in version
     * 1000.
     */
    public static class Accumulator
    {

        public int index;
        /**
         * count starts at 1e-5, so after n calls to add it is n + 1e-5.
         */
        public double count = 1.E-005D;

        public double absTotal = 0.0D;
        public double total = 0.0D;
        public double totalSquares = 0.0D;

        public Accumulator(int index)
        {
            this.index = index;
        }

        /**
         * Only version 1000 is read; for any other version the fields keep their defaults and
         * nothing is consumed from the file.
         */
        public Accumulator(RandomAccessFile file, int version)
        {
            try
            {
                if (version == 1000) {
                    this.index = file.readInt();

                    this.count = file.readDouble();

                    this.absTotal = file.readDouble();
                    this.total = file.readDouble();
                    this.totalSquares = file.readDouble();
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        /**
         * Writes in the same order the reading constructor reads; other versions write nothing.
         */
        public void writeTo(RandomAccessFile file, int version)
        {
            try
            {
                if (version == 1000) {
                    file.writeInt(this.index);

                    file.writeDouble(this.count);

                    file.writeDouble(this.absTotal);
                    file.writeDouble(this.total);
                    file.writeDouble(this.totalSquares);
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        /**
         * Adds one value to count, its absolute value to absTotal and the value to total.
         */
        public void add(float value) {
            this.count += 1.0D;
            this.absTotal += Math.abs(value);
            this.total += value;
        }
    }
}
