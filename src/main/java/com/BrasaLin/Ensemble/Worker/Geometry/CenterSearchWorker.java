/*
 * Estimates how far an ensemble's center coordinates should move to maximize a distance-weighted
 * sum of trace energy, and stores that shift on the ensemble. work checks that traces exist,
 * computes azimuth/offset and energy, and picks header indices for a receiver or shot gather. It
 * then runs six rounds of grid search around the current center, scoring each candidate with
 * weightedSumAt. Because weightedSumAt writes each candidate into every trace header, work must
 * restore the original center and recompute azimuth/offset afterward. The single output is the
 * input ensemble itself, changed in place, and names and messages come from a static table that
 * decodeStrings fills when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

/**
 * Searches for the center position that maximizes a distance-weighted energy sum and records the displacement from the
 * original center.
 */
public class CenterSearchWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    /**
     * Set by work before any validity check, so it stays non-null after a failed run; outputValid
     * and output depend on it.
     */
    protected Ensemble inputEnsemble = null;
    protected int centerXIndex;
    protected int centerYIndex;
    protected int receiverXIndex;
    protected int receiverYIndex;

    /**
     * Center read from the first trace's header; the displacement is measured from here.
     */
    protected double origX, origY;
    /**
     * Moving search center; after the search it is the best point found and is stored as
     * displacedX/displacedY.
     */
    protected double curX, curY;
    /**
     * Highest weighted sum seen so far, carried across rounds, so a round moves the center only if
     * it beats every earlier candidate.
     */
    protected double bestValue;
    protected double startValue;

    /**
     * Distance scale in weightedSumAt: a trace at this distance from the candidate gets weight
     * 0.5. The units branch in work overwrites it on every run.
     */
    protected double falloff = 100.0;
    /**
     * Grid spacing for the search; work resets it on each run and multiplies it by 0.6 after each
     * round.
     */
    protected double stepSize = 1000.0;
    protected String datasetName = STRINGS[0];
    protected float tolerance = 30.0f;

    protected double minDistance = 0.0;
    protected double maxDistance = 3000.0;

    /**
     * Shared by all instances through the static accessors; work and weightedSumAt read it once on
     * entry, and several branches depend on whether it is null.
     */
    private static int scratch[];
    private static final String[] STRINGS;

    // String table, decoded from two packed blobs of length-prefixed entries
    static
    {
        setScratch(null);
        String[] table = new String[29];
        // Slots that decoding does not fill keep an empty string rather than null.
        java.util.Arrays.fill(table, "");
        // The first call returns how many slots it filled, so the second blob continues at that
        // position of the 29-entry table.
        int count = decodeStrings("", '\t', 53, table, 0);
        decodeStrings("", '\u0017', 29, table, count);
        STRINGS = table;
    }

    public CenterSearchWorker()
    {
        // A failure here is only logged, and initialized is left unset.
        try
        {
            this.name = STRINGS[12];
            this.description = STRINGS[27];
            this.category = STRINGS[11];
            this.initialized = true;
        } 
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * @return the identifier of this worker type
     */
    @Override
    public String uniqueID() { return STRINGS[6]; }

    /**
     * Parameter widget changes are ignored.
     */
    public void handleParameterWidgetChanged(Object widget)
    {
    }

    /**
     * Nothing to retrieve; this worker has no editor widget.
     */
    @Override
    public void getParametersFromWidget()
    {
    }

    /**
     * @return true if this worker provides a widget to edit its parameters.
     */
    @Override
    public boolean hasEditorWidget()
    {
        return false;
    }

    /**
     * Always throws, since this worker has no editor widget.
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // The exception is logged and then rethrown, so callers still see it.
            throw new Exception(STRINGS[4]);
        } 
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Runs the center search on the given ensemble.
     * 
     * @return true on success
     */
    public boolean execute(Ensemble input)
    {
        try
        {
            // work catches its own exceptions and records them in valid and errorMessage, so the
            // catch below sees only errors that escape that handling.
            work(input);
            return valid;
        } 
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Do the work of this EnsembleWorker.
     * 
     * @param input
     *            Input gather for this EnsembleWorker.
     */
    protected void work(Ensemble input) throws Exception
    {
        int[] scratch = getScratch();
        try
        {
            // Flags are cleared first, so any early return leaves the worker invalid and the
            // ensemble without a stale displacement.
            this.valid = false;
            input.hasDisplacement = false;

            inputEnsemble = input;

            if (this.inputEnsemble.traceCount() < 1)
            {
                this.valid = false;
                this.errorMessage = STRINGS[3];
                return;
            }

            // Ensure azimuth/offset exist
            boolean ok = Tools_Ensemble.computeAzimuthAndOffset(this.inputEnsemble);
            if (!ok)
            {
                this.valid = false;
                this.errorMessage = STRINGS[17];
                return;
            }

            float binSize = 200f; // default energy bin
            // Energy is computed once here; weightedSumAt later reads a per-trace energy header
            // for every candidate.
            Tools_Ensemble.computeEnergy(this.inputEnsemble, STRINGS[23], binSize);

            int geomShot = Tools_Ensemble.isShotEnsemble(this.inputEnsemble);
            int geomReceiver = Tools_Ensemble.isReceiverEnsemble(this.inputEnsemble);

            // A receiver gather maps the center and receiver coordinates to one set of header
            // entries, and a shot gather to another. Leaving by break keeps the indices, while
            // reaching the end of the block reports an error.
            locateHeaders:
            {
                if (geomReceiver >= 0)
                {
                    try
                    {
                        this.centerXIndex = this.inputEnsemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[9]);
                        this.centerYIndex = this.inputEnsemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[24]);
                        this.receiverXIndex = this.inputEnsemble.dictionary().getEntryIndex(STRINGS[28], STRINGS[7]);
                        this.receiverYIndex = this.inputEnsemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[21]);
                        if (scratch == null) break locateHeaders;
                        RefractionContext.setFlags(new int[5]);
                    }
                    catch (Exception e) { throw wrapException(e); }
                }
                // Reached from the receiver branch only when it does not break out; in that case
                // the shot mapping overwrites its indices.
                if (geomShot >= 0)
                {
                    try
                    {
                        this.receiverXIndex = this.inputEnsemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[7]);
                        this.receiverYIndex = this.inputEnsemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[21]);
                        this.centerXIndex = this.inputEnsemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[7]);
                        this.centerYIndex = this.inputEnsemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[21]);
                        if (scratch == null) break locateHeaders;
                    }
                    catch (Exception e) { throw wrapException(e); }
                }
                this.valid = false;
                this.errorMessage = STRINGS[5];
                return;
            }

            // initialize current center
            this.origX = this.inputEnsemble.trace(0).header().getDouble(this.centerXIndex);
            this.origY = this.inputEnsemble.trace(0).header().getDouble(this.centerYIndex);
            this.curX = this.origX;
            this.curY = this.origY;

            // compute metric at initial center
            this.startValue = weightedSumAt(this.inputEnsemble, this.origX, this.origY);
            this.bestValue = this.startValue;
            System.out.println(STRINGS[26] + Double.toString(this.bestValue));

            // search parameters (scale to units if possible)
            double searchRange = 5000.0;
            RefractionContext refractionContext = RefractionContext.getInstance();
            // Feet: 6000/400 gives 15 steps per side, a 31 by 31 grid. Otherwise 2000/100 gives 20
            // steps per side, a 41 by 41 grid of 1681 scores per round.
            if (refractionContext.units_feet())
            {
                searchRange = 6000.0;
                falloff = 200.0;
                stepSize = 400.0;
                if (scratch != null) { searchRange = 2000.0; falloff = 10.0; stepSize = 100.0; }
            } 
            else
            {
                searchRange = 2000.0;
                falloff = 10.0;
                stepSize = 100.0;
            }

            // number of steps to each side, fixed from the initial step size
            int range = (int) (0.5 + searchRange / stepSize);

            // iterative local search
            for (int iter = 0; iter < 6; iter++)
            {
                if (scratch != null) return;
                // Starting from the current center means a round with no strict improvement leaves
                // the center where it is.
                double bestX = curX, bestY = curY;
                for (int dx = -range; dx <= range; dx++)
                {
                    for (int dy = -range; dy <= range; dy++)
                    {
                        double cx = curX + dx * stepSize;
                        double cy = curY + dy * stepSize;

                        double value = weightedSumAt(this.inputEnsemble, cx, cy);
                        // The strict comparison keeps the first of equal scores, in dx-then-dy
                        // order.
                        if (value > bestValue)
                        {
                            bestValue = value;
                            bestX = cx;
                            bestY = cy;
                        }
                    }
                }
                System.out.println(String.format(STRINGS[20], iter, (float) stepSize, (float) bestValue));
                // move to best found
                curX = bestX;
                curY = bestY;
                // shrink
                stepSize = stepSize * 0.6;
            }

            // Compute displacement vector
            double displacementX = this.curX - this.origX;
            double displacementY = this.curY - this.origY;
            // The 1e-6 term keeps mag at least 0.001, so a zero shift still gives a small positive
            // length; atan2(0,0) then gives azimuth 0.
            double mag = Math.sqrt(displacementX * displacementX + displacementY * displacementY + 1e-6);
            double azimuth = Math.atan2(displacementY, displacementX);
            System.err.println(String.format(STRINGS[15], (float) mag));

            // Restore the original center in all trace headers
            for (int i = 0; i < input.traceCount(); i++)
            {
                EnsembleTrace trace = input.trace(i);
                try
                {
                    trace.header().putDouble(this.centerXIndex, this.origX);
                    trace.header().putDouble(this.centerYIndex, this.origY);
                } 
                catch (Exception e) { throw wrapException(e); }
            }

            // Recompute azimuth/offset
            Tools_Ensemble.computeAzimuthAndOffset(input);

            // Store displacement
            input.hasDisplacement = true;
            input.displacementAzimuth = azimuth;
            input.displacementLength = mag;
            input.displacedX = curX;
            input.displacedY = curY;

            this.valid = true;
        } 
        catch (Exception e)
        {
            // Errors are logged and turned into an invalid result that carries the exception's
            // message.
            ExceptionMonitor.add(e);
            this.valid = false;
            this.errorMessage = e.getMessage();
        }
    }

    /**
     * Compute metric (weighted sum) at the given search location (testX,testY) for the provided input ensemble. The test
     * location is first written into the center headers of all traces.
     */
    protected double weightedSumAt(Ensemble input, double testX, double testY)
    {
        int[] scratch = getScratch();
        try
        {
            // set test center in headers
            setHeaders:
            {
                // Every trace gets the candidate center, so azimuth/offset and the hybrid header
                // are recomputed as if the ensemble were centered there.
                for (int i = 0; i < input.traceCount(); i++)
                {
                    EnsembleTrace trace = input.trace(i);
                    try
                    {
                        trace.header().putDouble(this.centerXIndex, testX);
                        trace.header().putDouble(this.centerYIndex, testY);
                    } 
                    catch (Exception e) { throw wrapException(e); }
                    if (scratch != null) break setHeaders;
                }

                Tools_Ensemble.computeAzimuthAndOffset(input);
                // Recalculated against datasetName once per grid point, not once per run.
                RefractionContext.getInstance().getHybridGliHeader().calculate(input, this.datasetName, false);
            }

            double sum = 0.0;
            EnsembleHeaderDictionary dict = input.dictionary();
            // addEntry supplies the index of the energy header that each trace's value is read
            // from.
            int energyIndex = dict.addEntry(STRINGS[19], STRINGS[13], DataType.Double);
            input.dictionary().getEntryIndex(STRINGS[25], this.datasetName);
            input.dictionary().getEntryIndex(STRINGS[25], STRINGS[22]);
            int primaryFlagIndex = input.dictionary().getEntryIndex(STRINGS[18], STRINGS[10]);
            int secondaryFlagIndex = input.dictionary().getEntryIndex(STRINGS[2], STRINGS[1]);
            int maskIndex = -9999;
            if (input.dictionary().containsEntry(STRINGS[25], STRINGS[1])) maskIndex = input.dictionary().getEntryIndex(STRINGS[25], STRINGS[1]);

            for (int i = 0; i < input.traceCount(); i++)
            {
                EnsembleTrace trace = input.trace(i);
                try
                {
                	boolean skip = false;
                    // Killed, muted or ignored traces, and traces with either flag header set, add
                    // nothing to the sum.
                    if (trace.killed || trace.muted || trace.ignored || trace.header().getBool(primaryFlagIndex)) { skip = true; } 
                    else if (trace.header().getBool(secondaryFlagIndex)) { skip = true; }
                    if (!skip)
                    {
                        double rdx = testX - trace.header().getDouble(this.receiverXIndex);
                        double rdy = testY - trace.header().getDouble(this.receiverYIndex);
                        // The 0.0001 term keeps the distance at least 0.01, so a receiver exactly
                        // at the candidate gets a weight just under 1.
                        double dist = Math.sqrt(0.0001 + rdx * rdx + rdy * rdy);
                        // Example with falloff 10: a receiver 10 away weighs 0.5 and one 90 away
                        // weighs 0.1, so nearby receivers dominate the sum.
                        double weight = this.falloff / (this.falloff + dist);
                        double value = trace.header().getDouble(energyIndex);
                        sum += value * weight;
                    }
                } 
                catch (Exception e) { throw wrapException(e); }
                if (scratch != null) break;
            }
            return sum;
        } 
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // A failure gives 0, which the search then compares like any other score.
            return 0;
        }
    }

    /**
     * @return the number of outputs this worker generates
     */
    public int outputCount()
    {
        return 1;
    }

    /**
     * @param workerIndex
     *            the index of the EnsembleWorker to test
     * @return true if the output of the worker at workerIndex is enabled
     */
    public boolean outputValid(int workerIndex) throws Exception
    {
        // True once work has assigned inputEnsemble, even if that run later failed.
        try { if (workerIndex != 0) return false; return this.inputEnsemble != null; } 
        catch (Exception e) { throw wrapException(e); }
    }

    /**
     * Name this EnsembleWorker.
     * 
     * @param workerIndex
     *            the index of the EnsembleWorker to name
     * @return the name of the EnsembleWorker
     */
    public String outputName(int workerIndex) throws Exception
    {
    	try { if (workerIndex == 0) return STRINGS[8]; } catch (Exception e) { throw wrapException(e); }
    	// Any index other than 0 gets a fixed fallback name.
    	return STRINGS[16];
    }

    /**
     * Return one of this worker's output Ensembles.
     * 
     * @param workerIndex
     *            the index of the EnsembleWorker to return
     * @return the Ensemble output by the EnsembleWorker at workerIndex
     */
    @Override
    public Ensemble output(int workerIndex) throws Exception
    {
    	// The output is the input ensemble itself, with restored headers and the displacement
    	// fields set by work.
    	try { return (workerIndex == 0) ? this.inputEnsemble : null; } catch (Exception e) { throw wrapException(e); }
    }

    public void reloadEditorWidgetFromParams()
    {
    }

    /**
     * Decodes consecutive entries of a packed blob into the table, each entry preceded by its length except the first.
     * 
     * @return the table position after the last decoded entry
     */
    private static int decodeStrings(String packed, int firstLength, int key, String[] table, int count)
    {
        // The first entry's length comes from the argument; each later entry's length comes from
        // the character just before it.
        int length = firstLength;
        int pos = 0;
        if (packed.isEmpty()) return count;
        while (true)
        {
            table[count++] = decodeString(packed.substring(pos, pos + length), key);
            pos += length;
            // Decoding stops once the cursor reaches or passes the end of the blob.
            if (pos >= packed.length())
            {
                return count;
            }
            // The char value itself is used as the next entry's length.
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decodeString(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            // The mask cycles with period 7 over the position in the chunk and is combined with
            // the per-blob key.
            switch (i % 7)
            {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 18;
                    break;
                case 4:
                    mask = 20;
                    break;
                case 5:
                    mask = 63;
                    break;
                default:
                    mask = 56;
                    break;
            }
            // XOR with the same value is its own inverse, so this routine both encodes and
            // decodes.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interned so that equal decoded strings share one instance.
        return new String(chars).intern();
    }

	/**
	 * @param scratch the scratch to set
	 */
	public static void setScratch(int scratch[])
	{
		// Static, so it changes the later work and weightedSumAt calls of every instance.
		CenterSearchWorker.scratch = scratch;
	}

	/**
	 * @return the scratch
	 */
	public static int[] getScratch()
	{
		return scratch;
	}

	/**
	 * Returns the exception unchanged, so rethrows keep its original type and message.
	 */
	private static Exception wrapException(Exception e) { return e; }

}
