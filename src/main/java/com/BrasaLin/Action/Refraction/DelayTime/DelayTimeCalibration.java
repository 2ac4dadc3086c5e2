/*
 * Runs an iterative refraction delay-time calibration over the rows of the trace table, refining
 * per-stage velocities for receivers and sources held in the shared context. Each iteration
 * corrects each accepted pick by station statics and compares it with the predicted receiver and
 * source delays plus a straight-path travel time. It then adds weighted velocity estimates to the
 * context's receiver and source sum arrays. After averaging, each stage is passed through the
 * context's interpolation grid for filtering and optional clipping, copied back, and used to
 * update delays. The mean misfit of one iteration sets the weighting limit of the next; the run
 * ends by marking delays, datum and base as applied and saving a history entry.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.Hashtable;

/**
 * Public fields are the settings run2 reads; the constructor gives their defaults.
 */
public class DelayTimeCalibration extends BaseAction
{
    public boolean applyFilter;
    public int binCount;
    public double binDistance;
    public float searchRadius;
    public boolean useLimit;
    public double exponent;
    public boolean adjustBins;
    public double maxDelay;
    
    /**
     * Per-stage clipping settings keyed by stage number, consulted after each iteration only for
     * stages whose enabled entry is true.
     */
    public Hashtable<Integer, Boolean> binEnabledTable;
    public Hashtable<Integer, Double> binValues;
    public Hashtable<Integer, Double> binLimits;
    
    
    public DelayTimeCalibration()
    {
        // When this flag is set, the fill loop below stops after stage 1.
        boolean flag = DelayTimeActionData.isFlagged();
        applyFilter = true;
        binCount = 1;
        binDistance = 1000.0;
        searchRadius = 15.0F;
        useLimit = false;
        exponent = 2.0;
        adjustBins = false;
        maxDelay = 200.0;
        
        binEnabledTable = new Hashtable<Integer, Boolean>();
        binValues = new Hashtable<Integer, Double>();
        binLimits = new Hashtable<Integer, Double>();
        
        complete = true;
        title = lookupStrings[8];
        stopRequested = true;
        chunkSize = 512;
        valid = false;
        showTimer = true;
        
        // Fills stages 1 to 9 with clipping off, a clip value of 11 and a limit of 111111.
        for(int stage = 1; stage < 10; ++stage)
        {
            binEnabledTable.put(stage, Boolean.valueOf(false));
            binValues.put(stage, Double.valueOf(11.0));
            binLimits.put(stage, Double.valueOf(111111.0));
            if(flag) break;
        }
    }

    @Override
    public boolean run2(IProgressMonitor monitor)
    {
        boolean flag = DelayTimeActionData.isFlagged();
        try
        {
            RefractionContext refraction = RefractionContext.getInstance();
            TraceTable_Huge table = context.traceTable;
            DelayProject project = refraction.getDelayProject();
            project.setActive(false);
            
            // Parameters are read by key from lookupStrings; the iteration count defaults to 6 and
            // is clamped to 3..10, so 12 becomes 10 and 1 becomes 3.
            boolean excludeUphole = parameters.bool_get(lookupStrings[2], false);
            boolean excludeUpper = parameters.bool_get(lookupStrings[0], false);
            int n = parameters.int_get(lookupStrings[1], 6);
            n = Math.max(n, 3);
            n = Math.min(n, 10);
            
            float misfit = 0.0F;
            float delayLimit = 100.0F;
            // count grows once per row per iteration, so iterations times rows is the denominator
            // for percent done.
            double total = 1.0 * n * table.rowCount();
            double count = 0.0D;
            
            // Overwrites the binCount field from binDistance; the added 0.1 keeps the divisor
            // above zero. With 1000 and a bin size of 25: 1000 / 25.1 = 39.8, truncated to 39,
            // then clamped to 1..300.
            binCount = (int)(binDistance / (0.1 + context.grid.crosslineBinSize()));
            binCount = Math.max(binCount, 1);
            binCount = Math.min(binCount, 300);
            
            // Corrections start off here; each iteration switches them back on according to the
            // refraction context's setting.
            context.sources.setCorrectionEnabled(false);
            context.receivers.setCorrectionEnabled(false);
            
            for(int iteration = 1; iteration <= n; ++iteration)
            {
                DelayTimeOptions.Mode mode = refraction.getDelayMode();
                context.receivers.setMode(mode);
                context.receivers.setCorrectionEnabled(refraction.isCorrectionEnabled());
                context.sources.setCorrectionEnabled(refraction.isCorrectionEnabled());
                monitor.setMessage_Level1(String.format(lookupStrings[4], iteration, n));
                // Starting at 1e-10 keeps the mean-misfit division finite when no row in an
                // iteration is accepted.
                double validCount = 1e-10;
                double misSum = 0.0;
                
                // With adjustBins, every iteration weights against maxDelay instead of the limit
                // carried over from the previous iteration; otherwise the first iteration uses
                // 100.
                if(adjustBins)
                    delayLimit = (float)maxDelay;
                
                for(long row = 0; row < table.rowCount(); ++row)
                {
                    ++count;
                    float offset = table.getFloat(row, context.distanceColumn);
                    float upholeTime = table.getFloat(row, context.upholeColumn);
                    float arrivalTime = table.getFloat(row, context.pickColumn);
                    int stage = table.getInt(row, context.stageColumn);
                    boolean skip = table.getInt(row, context.killColumn) != 0;
                    // A row counts only if it is not killed, its stage lies in 1..layerCount and
                    // its pick lies in [0.1, 4000).
                    if(!skip) if(stage >= 1) if(stage <= context.layerCount) if(arrivalTime < 4000.0F) if(arrivalTime >= 0.1F)
                    {
                        // get trace and source grid information
                        int receiver = table.getInt(row, context.receiverColumn);
                        int gun = table.getInt(row, context.sourceColumn);
                        
                        // travel time expected from the mean of both velocities
                        float currentReceiverVelocity = context.receivers.getVelocity(stage, receiver);
                        float currentGunVelocity = context.sources.getVelocity(stage, gun);
                        float averageVelocity = 0.5F * (currentReceiverVelocity + currentGunVelocity);
                        // Expected time from offset and mean velocity: offset 500 with velocities
                        // 1800 and 2200 gives 1000 * 500 / 2000 = 250.
                        float pass1Correction = 1000.0F * offset / averageVelocity;
                        
                        // predicted receiver and source delays, clamped at zero
                        float receiverDelay = context.receivers.getDelay(stage, receiver, upholeTime, excludeUphole, excludeUpper);
                        receiverDelay = Math.max(receiverDelay, 0.0F);
                        float gunDelay = context.sources.getDelay(stage, gun, upholeTime, excludeUphole, excludeUpper);
                        gunDelay = Math.max(gunDelay, 0.0F);
                        
                        // station statics for this stage
                        float receiverStatic = context.receivers.primaryStatics[receiver][stage];
                        float receiverSecondaryStatic = context.receivers.secondaryStatics[receiver][stage];
                        float gunStatic = context.sources.secondaryStatics[gun][stage];
                        // Statics are added to the pick before both the residual and the delay sum
                        // use it.
                        arrivalTime = arrivalTime + receiverStatic + receiverSecondaryStatic + gunStatic;
                        float residual = Math.abs(arrivalTime - gunDelay - receiverDelay - pass1Correction);
                        // Weight is (L/(L+r)) squared, so a zero residual weighs 1; with L = 100
                        // and r = 25, 0.8 squared gives 0.64.
                        float weight = delayLimit / (delayLimit + residual);
                        weight = weight * weight;
                        
                        float delaySum = arrivalTime - receiverDelay - gunDelay;
                        // Rows whose delay-corrected time is 20 or less add nothing to the
                        // velocity sums but still count toward the misfit.
                        if(delaySum > 20.0F)
                        {
                            // Combined velocity estimate: offset 500 with delaySum 250 gives 2000
                            // * 500 / 250 = 4000. With a source velocity of 2200 and a receiver
                            // velocity of 1500, the receiver estimate is 1800; the change is 300,
                            // so the stored value is 1500 + 60 = 1560.
                            float velocity = 2000.0F * offset / delaySum;
                            
                            // move the receiver value a fifth of the way to the estimate
                            float receiverVelocity = velocity - currentGunVelocity;
                            float receiverChange = receiverVelocity - currentReceiverVelocity;
                            receiverVelocity = currentReceiverVelocity + 0.2F * receiverChange;
                            
                            // These per-station, per-stage sums are what averageIteration consumes
                            // after the row loop.
                            context.receivers.weightedSums[receiver][stage] += weight * receiverVelocity;
                            context.receivers.weightSums[receiver][stage] += weight;
                            context.receivers.residualSums[receiver][stage] += residual;
                            context.receivers.hitCounts[receiver][stage] += 1.0F;
                            
                            // move the source value a fifth of the way to the estimate
                            float gunVelocity = velocity - currentReceiverVelocity;
                            float gunChange = gunVelocity - currentGunVelocity;
                            gunVelocity = currentGunVelocity + 0.2F * gunChange;
                            
                            context.sources.weightedSums[gun][stage] += weight * gunVelocity;
                            context.sources.weightSums[gun][stage] += weight;
                            context.sources.residualSums[gun][stage] += residual;
                            context.sources.hitCounts[gun][stage] += 1.0F;
                        }
                        validCount += 1.0;
                        misSum += (double) residual;
                    }
                    // Progress is reported every 50000 rows, starting at row 0, with the running
                    // mean misfit of the current iteration.
                    if(row % 50000L == 0L)
                    {
                        String msg = String.format(lookupStrings[5], row, table.rowCount(), (float) (misSum / validCount));
                        monitor.setMessage_Level2(msg);
                        monitor.setPercentDone(100.0 * count / total);
                    }
                    if(flag) break;
                }
                
                context.receivers.averageIteration(iteration);
                context.sources.averageIteration(iteration);
                
                // smooth, limit and filter delay time calibration data
                for(int stage = 1; stage <= context.layerCount; ++stage)
                {
                    // The single context grid is cleared, loaded with both receiver and source
                    // values for this stage, processed, and copied back to both, so stages never
                    // share grid contents.
                    InterpolationGrid grid = context.grid;
                    grid.clear();
                    grid.clear();
                    context.receivers.copyToGrid(grid, stage);
                    context.sources.copyToGrid(grid, stage);
                    // Filtered mode uses type 5 with 4 passes, and unfiltered mode uses type 1
                    // with binCount passes; both use searchRadius.
                    if(applyFilter)
                    {
                        grid.setFilterType(5);
                        grid.setRadius((double) searchRadius);
                        grid.setPassCount(4);
                    }
                    else
                    {
                        grid.setFilterType(1);
                        grid.setRadius((double) searchRadius);
                        grid.setPassCount(binCount);
                    }
                    // The exponent is set only when useLimit is on; otherwise the grid keeps
                    // whatever exponent it already has.
                    if(useLimit)
                    {
                        grid.setExponent(exponent);
                    }
                    // Clipping uses this stage's value and limit, with no polygon.
                    if(binEnabledTable.get(stage).booleanValue())
                    {
                        double value = binValues.get(stage).doubleValue();
                        double limit = binLimits.get(stage).doubleValue();
                        grid.clip((float)value, (float)limit, PolygonUsage.NotUsed, null);
                    }
                    context.receivers.copyFromGrid(grid, stage);
                    context.sources.copyFromGrid(grid, stage);
                    if(flag) break;
                }
                // Delays are recomputed only after every stage has been smoothed and copied back.
                context.receivers.updateDelays();
                context.sources.updateDelays();
                
                // use mean misfit to set the weighting limit of the next iteration
                misfit = (float)(misSum / validCount);
                delayLimit = 3.0F * misfit;
                delayLimit = Math.max(delayLimit, 10F);
                delayLimit = Math.min(delayLimit, 150F);
                
                if(flag) break;
            }
            
            // These flags are set after the loop whether it ran all iterations or stopped early.
            context.receivers.delaysApplied = true;
            context.sources.delaysApplied = true;
            context.receivers.datumApplied = true;
            context.sources.datumApplied = true;
            context.receivers.baseApplied = true;
            context.sources.baseApplied = true;
            
            // The history gets a timed entry, the bin distance and the final misfit, and is then
            // saved.
            History history = refraction.getDelayProject().getHistory();
            history.addWithTime(lookupStrings[3]);
            history.add((new StringBuilder(String.valueOf(lookupStrings[6]))).append(Double.toString(binDistance)).toString());
            history.add(String.format(lookupStrings[7], new Object[] {
                Float.valueOf(misfit)
            }));
            history.save();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }
    
    /**
     * Text for the title, parameter keys, progress and history messages, built once when the class
     * loads.
     */
    private static final String[] lookupStrings;
    static 
    {
        // Slots start as empty strings so none is null. Each source is read in chunks: the first
        // chunk's length comes from firstLengths, and each later chunk is preceded by a character
        // giving its length. Every character is XORed with the part's key XOR a mask chosen by its
        // position modulo 7. Each result is interned and stored in the next slot.
        String[] strings = new String[9];
        java.util.Arrays.fill(strings, "");
        int index = 0;
        String[] sources = { "", "" };
        int[] firstLengths = { '\n', '\u0017' };
        int[] keys = { 101, 82 };
        for(int part = 0; part < sources.length; part++)
        {
            String source = sources[part];
            int length = firstLengths[part];
            int position = 0;
            // each chunk is preceded by a character holding its length
            while(!source.isEmpty())
            {
                char[] chars = source.substring(position, position + length).toCharArray();
                for(int i = 0; i < chars.length; i++)
                {
                    int mask;
                    switch(i % 7)
                    {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 54;
                        break;
                    }
                    chars[i] = (char)(chars[i] ^ (keys[part] ^ mask));
                }
                strings[index++] = new String(chars).intern();
                position += length;
                if(position >= source.length())
                    break;
                length = source.charAt(position);
                position++;
            }
        }
        lookupStrings = strings;
    }
}
