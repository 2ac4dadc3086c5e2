/*
 * Evaluates delay times by feeding corrected picks to the delay project over a clamped number of
 * iterations. Each iteration resets every stage, then for each accepted trace row passes the
 * station coordinates and the pick minus predicted receiver and source delays to the project,
 * summing the mismatch it returns. After the row pass, each stage is smoothed, optionally
 * resampled and committed. The project is marked active at the start, and a timed history entry is
 * saved at the end.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Public fields are settings; of these, run2 reads applyLookup and sampleFactor.
 */
public class DelayTimeEvaluation extends BaseAction
{
    public boolean enabled = true;
    public int iterations = 1;
    public boolean applyLookup = false;
    
    public DelayTimeEvaluation()
    {
        complete = true;
        title = lookupStrings[4];
        stopRequested = true;
        chunkSize = 512;
        valid = false;
        showTimer = true;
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
            project.setActive(true);
            
            // The iteration count defaults to 2 and is clamped to 1..5.
            int n = parameters.int_get(lookupStrings[2], 2);
            n = Math.max(n, 1);
            n = Math.min(n, 5);
            // Percent done is count over iterations times rows, since count grows once per row per
            // iteration.
            double total = 1.0 * n * table.rowCount();
            double count = 0.0;
            
            for(int iteration = 1; iteration <= n; ++iteration)
            {
                int stage;
                for(stage = 1; stage <= context.layerCount; ++stage)
                {
                    // Every stage is reset at the start of each iteration, before any pick of that
                    // iteration is added.
                    project.resetStage(stage);
                    if(flag) break;
                }
                // The tiny starting count keeps the mean-mismatch division finite when no row is
                // accepted.
                double validCount = 1e-10;
                double misfit = 0.0;
                DelayTimeOptions.Mode mode = refraction.getDelayMode();
                context.receivers.setMode(mode);
                context.receivers.setCorrectionEnabled(refraction.isCorrectionEnabled());
                context.sources.setCorrectionEnabled(refraction.isCorrectionEnabled());
                
                for(long row = 0; row < table.rowCount(); ++row)
                {
                    ++count;
                    float arrivalTime = table.getFloat(row, context.pickColumn);
                    int stage1 = table.getInt(row, context.stageColumn);
                    boolean skip = table.getInt(row, context.killColumn) != 0;
                    // A row counts only if it is not killed, its stage lies in 1..layerCount and
                    // its pick lies in [0.1, 4000).
                    if(!skip) if(stage1 >= 1) if(stage1 <= context.layerCount) if(arrivalTime < 4000.0F) if(arrivalTime >= 0.1F)
                    {
                        // get trace and source grid information
                        int receiver = table.getInt(row, context.receiverColumn);
                        int gun = table.getInt(row, context.sourceColumn);
                        
                        // source and receiver grid coordinates
                        double receiverX = context.receivers.xCoordinates[receiver];
                        double receiverY = context.receivers.yCoordinates[receiver];
                        double gunX = context.sources.xCoordinates[gun];
                        double gunY = context.sources.yCoordinates[gun];
                        
                        // predicted receiver and source delays, clamped at zero
                        float receiverDelay = context.receivers.getDelay(stage1, receiver, 0.0, false, false);
                        receiverDelay = Math.max(receiverDelay, 0.0F);
                        float gunDelay = context.sources.getDelay(stage1, gun, 0.0, false, false);
                        gunDelay = Math.max(gunDelay, 0.0F);
                        
                        // station statics for this stage
                        float receiverStatic = context.receivers.primaryStatics[receiver][stage1];
                        float receiverSecondaryStatic = context.receivers.secondaryStatics[receiver][stage1];
                        float gunStatic = context.sources.secondaryStatics[gun][stage1];
                        
                        // corrected pick time minus the predicted delays
                        arrivalTime = arrivalTime + receiverStatic + receiverSecondaryStatic + gunStatic;
                        // Unlike calibration, this residual keeps its sign; it goes to the project
                        // with a fixed 50, and addPick's return value is what is summed as misfit.
                        float residual = arrivalTime - receiverDelay - gunDelay;
                        float mismatch = project.addPick(stage1, receiverX, receiverY, gunX, gunY, residual, 50.0F);
                        
                        validCount += 1.0;
                        misfit += (double) mismatch;
                    }
                    // Progress every 50000 rows, starting at row 0, shows the running mean
                    // mismatch.
                    if(row % 50000L == 0L)
                    {
                        String msg = String.format(lookupStrings[3], row, table.rowCount(), (float) (misfit / validCount));
                        monitor.setMessage_Level2(msg);
                        monitor.setPercentDone(100.0 * count / total);
                    }
                    if(flag) break;
                }
                // smooth each stage and store it
                for(stage = 1; stage <= context.layerCount; ++stage)
                {
                    // Each stage is smoothed with fixed settings 40 and 20, optionally resampled
                    // by sampleFactor, then committed before the next stage.
                    project.smoothStage(stage, 40.0F, 20.0F);
                    if(applyLookup)
                        project.getStageTable(stage, lookupStrings[0]).resample(sampleFactor);
                    project.commit();
                    if(flag) break;
                }
                // When the flag is set, only the first iteration runs.
                if(flag) break;
            }
            // Unlike calibration, only a timed entry is written before the history is saved.
            History history = refraction.getDelayProject().getHistory();
            history.addWithTime(lookupStrings[1]);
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
     * sampleFactor is the resampling factor used only when applyLookup is on.
     */
    public double sampleFactor = 2.0;
    public boolean useFlag = false;
    public double threshold = 30.0;
    public double maxValue = 30000.0;

    /**
     * Text for the title, parameter key, stage table name and messages, built once when the class
     * loads.
     */
    private static final String[] lookupStrings;
    static 
    {
        // Same chunk scheme as calibration: a first length from firstLengths, then a length
        // character before each later chunk. Each character is XORed with the part's key XOR a
        // mask chosen by its position modulo 7, and the result is interned into the next slot.
        String[] strings = new String[5];
        java.util.Arrays.fill(strings, "");
        int index = 0;
        String[] sources = { "", "" };
        int[] firstLengths = { '\b', '"' };
        int[] keys = { 35, 35 };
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
                        mask = 112;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 93;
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
