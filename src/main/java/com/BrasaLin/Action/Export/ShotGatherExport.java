/*
 * Writes a text export of the refraction context's shots and their traces. run2 walks each
 * shot-table row and skips rows flagged as skipped or lying outside the optional polygon filter.
 * For each remaining shot it loads the ensemble into one reused Ensemble and writes a shot line,
 * then one line per trace that has positive amplitude and also passes the filter. When writeTraces
 * is set, computeDelayTimes first rewrites a time entry in each trace header with the smallest of
 * one direct and two delayed arrival times. Those times come from two DelayBuffer models that
 * share the public velocity and depth fields.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.DelayTime.DelayBuffer;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotGatherExport extends BaseAction
{
    /**
     * Constructor
     */
    public ShotGatherExport()
    {
        complete = true;
        title = lookupStrings[18];
        stopRequested = false;
        chunkSize = 512;
    }

    @Override
    protected void onLoaded()
    {
    }

    /**
     * Stores for each trace the minimum of the direct time and the two delay time estimates in its header
     */
    protected void computeDelayTimes(Ensemble ensemble)
    {

        try
        {
            // Both models are reset for each ensemble to two layers with the same three
            // velocities; only their layer thicknesses change per trace below.
            delayModelA.layerCount = 2;
            delayModelA.velocities[0] = velocity1;
            delayModelA.velocities[1] = velocity2;
            delayModelA.velocities[2] = velocity3;

            delayModelB.layerCount = 2;
            delayModelB.velocities[0] = velocity1;
            delayModelB.velocities[1] = velocity2;
            delayModelB.velocities[2] = velocity3;

            {
                // Header positions are looked up once per ensemble, so every trace in it is read
                // through the same dictionary layout.
                int startY = ensemble.dictionary().getEntryIndex(lookupStrings[13], lookupStrings[2]);
                int startZ = ensemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[22]);
                int endX = ensemble.dictionary().getEntryIndex(lookupStrings[5], lookupStrings[11]);
                int endZ = ensemble.dictionary().getEntryIndex(lookupStrings[28], lookupStrings[3]);
                int timeIndex = ensemble.dictionary().getEntryIndex(lookupStrings[21], lookupStrings[12]);
                int offsetIndex = ensemble.dictionary().getEntryIndex(lookupStrings[16], lookupStrings[9]);

                for (int i = 0; i < ensemble.traceCount(); i++)
                {

                    EnsembleTrace trace = ensemble.trace(i);

                    Column_Abstract header = trace.header();

                    float offset = (float)header.getDouble(offsetIndex);

                    // Model A takes its top layer from the endZ header elevation above the datum
                    // and its second layer from the fixed datum-to-depthLimit span; with the
                    // defaults, an elevation of 20 gives thicknesses 120 and 700.
                    delayModelA.thicknesses[0] = header.getDouble(endZ) - elevationDatum;
                    delayModelA.thicknesses[1] = elevationDatum - depthLimit;
                    // computeDelay is called with 1 and 2, and the two results pair with velocity2
                    // and velocity3 in the candidates below.
                    float delayA1 = (float)delayModelA.computeDelay(1);
                    float delayA2 = (float)delayModelA.computeDelay(2);

                    // Model B repeats the same thickness setup from the startZ header instead of
                    // endZ, so each candidate gets one delay for each end.
                    delayModelB.thicknesses[0] = header.getDouble(startZ) - elevationDatum;
                    delayModelB.thicknesses[1] = elevationDatum - depthLimit;
                    float delayB1 = (float)delayModelB.computeDelay(1);
                    float delayB2 = (float)delayModelB.computeDelay(2);

                    float delay;

                    // Compute the first time;
                    {
                        // The direct time is scaled by 1000: an offset of 600 at velocity1 3000
                        // gives 1000 * 600 / 3000 = 200.
                        delay = 1000.0f * offset / (float)velocity1;
                    }

                    // Add possible delay time
                    {
                        // The first delayed candidate is 100 for the same offset at 6000, plus
                        // delayA1 and delayB1, and it replaces the direct time only when it is
                        // smaller.
                        float tempDelay = 1000.0f * offset / (float)velocity2;
                        tempDelay += delayA1;
                        tempDelay += delayB1;
                        delay = Math.min(delay, tempDelay);
                    }
                    // Add possible delay time
                    {
                        // The second delayed candidate is 75 for offset 600 at 8000, plus delayA2
                        // and delayB2, and again only a smaller value is kept.
                        float tempDelay = 1000.0f * offset / (float)velocity3;
                        tempDelay += delayA2;
                        tempDelay += delayB2;
                        delay = Math.min(delay, tempDelay);
                    }

                    // The chosen minimum overwrites whatever the header held at timeIndex.
                    header.putFloat(timeIndex, delay);
                }
            }
        } catch (Exception ee)
        {
            // The exception is recorded and swallowed, so traces after the failing one keep their
            // earlier header values and run2 goes on with the shot.
            ExceptionMonitor.add(ee);
        }
    }

    /**
     * Writes the shot and trace header values of the refraction context to a text file
     * @param progress The progress monitor for the write opperation
     * @return false if an exception occurred
     */
    @Override
    public boolean run2(IProgressMonitor progress)
    {

        try
        {
            parameters.string_get(lookupStrings[15], lookupStrings[16]);

            RefractionContext context = RefractionContext.getInstance();

            Table_Abstract shotTable = context.shotTable();
            // Required columns are resolved by name once, before any rows are read.
            int shotColumn = shotTable.column_indexOfColumn(lookupStrings[4]);
            int skippedColumn = shotTable.column_indexOfColumn(lookupStrings[11]);
            int xColumn = shotTable.column_indexOfColumn(lookupStrings[27]);
            int yColumn = shotTable.column_indexOfColumn(lookupStrings[26]);
            int descriptionColumn = shotTable.column_indexOfColumn(lookupStrings[3]);

            // -9999 marks an absent optional column; the writer tests for an index of at least
            // zero and otherwise writes a placeholder string.
            int optionalA = -9999;
            int optionalB = -9999;

            if (shotTable.column_exists(lookupStrings[14]))
                optionalA = shotTable.column_indexOfColumn(lookupStrings[24]);

            if (shotTable.column_exists(lookupStrings[6]))
                optionalB = shotTable.column_indexOfColumn(lookupStrings[7]);

            double pct = 0;
            double tct = 0;
            // One Ensemble is reused for every shot, and clearing its traces before each load
            // keeps the previous shot's traces out of the output.
            Ensemble ensemble = new Ensemble();
            {
                // FileWriter with a plain path creates the file or overwrites an existing one.
                BufferedWriter out = new BufferedWriter(new FileWriter(outputPath));
                for (int i = 0; i < shotTable.row_count(); i++)
                {
                    boolean continueLoop = true;
                    double x = shotTable.getDouble(i, xColumn);
                    double y = shotTable.getDouble(i, yColumn);

                    // The filter applies only when it is both enabled and set; otherwise every row
                    // passes this test.
                    if (filterEnabled && filter != null)
                    {
                        continueLoop = filter.contains(x, y);
                    }

                    // The skipped flag is checked after the filter, so both must allow the row
                    // before its ensemble is loaded.
                    if (continueLoop && !shotTable.getBool(i, skippedColumn))
                    {
                        int shot = shotTable.getInt(i, shotColumn);

                        // Get the shot ensemble
                        {
                            ensemble.clearTraces(false);
                            context.ensemble_Shot(ensemble, shot, false);
                            if (writeTraces)
                            {
                                computeDelayTimes(ensemble);
                            }
                        }

                        // Write out the shot header
                        {
                            // The shot line is the lookupStrings[19] prefix followed by
                            // space-separated shot number, x, y, description and the two optional
                            // values or their placeholders.
                            out.write(lookupStrings[19]);
                            out.write(Integer.toString(shot) + " ");
                            out.write(shotTable.getString(i, xColumn) + " ");
                            out.write(shotTable.getString(i, yColumn) + " ");
                            out.write(shotTable.getString(i, descriptionColumn) + " ");
                            if (optionalA >= 0)
                                out.write(shotTable.getString(i, optionalA) + " ");
                            else
                                out.write(lookupStrings[17]);

                            if (optionalB >= 0)
                                out.write(shotTable.getString(i, optionalB) + " ");
                            else
                                out.write(lookupStrings[23]);
                            out.newLine();

                            int traceIndex = 0;

                            // Trace header positions are looked up again for each shot because the
                            // ensemble is reloaded before this point.
                            int shotIndex = ensemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[11]);
                            int timeIndex = ensemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[20]);
                            int xIndex = ensemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[25]);
                            int yIndex = ensemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[0]);
                            int descriptionIndex = ensemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[3]);
                            int ampIndex = ensemble.dictionary().getEntryIndex(lookupStrings[16], lookupStrings[10]);

                            for (traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
                            {
                                EnsembleTrace trace = ensemble.trace(traceIndex);
                                float amplitude = trace.header().getFloat(ampIndex);
                                double traceX = trace.header().getDouble(xIndex);
                                // The y value is read with getFloat and widened to double, unlike
                                // x.
                                double traceY = trace.header().getFloat(yIndex);

                                boolean validTrace = true;
                                if (filterEnabled && filter != null)
                                {
                                    validTrace = filter.contains(traceX, traceY);
                                }


                                if (validTrace)
                                {
                                    // Only amplitudes strictly above zero are written; zero or
                                    // negative values drop the trace.
                                    if (amplitude > 0)
                                    {
                                        {
                                            out.write(lookupStrings[8]);
                                            // The time entry is read with getInt and written as a
                                            // whole number.
                                            int seq = trace.header().getInt(timeIndex);
                                            out.write(Integer.toString(seq) + " ");
                                            out.write(trace.header().getString(xIndex) + " ");
                                            out.write(trace.header().getString(yIndex) + " ");
                                            out.write(trace.header().getString(descriptionIndex) + " ");
                                            out.write(trace.header().getString(ampIndex) + " ");
                                            out.newLine();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Progress uses the index of the row just handled, so with 10 rows the last
                    // one reports 100 * 9 / 10 = 90 percent.
                    progress.setPercentDone(100.0 * (double)i / shotTable.row_count());

                    // cancelled is checked once per row, and pushing i far past the row count ends
                    // the loop after the current shot.
                    continueLoop = cancelled;

                    if (continueLoop)
                        i = 100000000;

                }
                out.close();
            }
        }
        catch (Exception ee)
        {
            // On failure the message is kept in failureReason and failed is set, in addition to
            // recording the exception.
            ExceptionMonitor.add(ee);
            failureReason = ee.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    /**
     * The location to write the file to
     */
    public String outputPath;

    /**
     * If enabled then only shots within the filter area will be exported
     */
    public boolean filterEnabled = false;

    /**
     * The filter area
     */
    public PolygonPaintable filter = null;

    /**
     * If enabled then the delay times of each shot ensemble are computed before it is written
     */
    public boolean writeTraces = false;

    //region Delay Time Computation Variables
    protected DelayBuffer delayModelA = new DelayBuffer();
    /**
     * The two models cover the two ends of each trace and are refilled for every trace, so they
     * hold no state between calls.
     */
    protected DelayBuffer delayModelB = new DelayBuffer();

    /**
     * velocity1 drives the direct time and velocity2 and velocity3 the two delayed candidates,
     * each dividing the offset.
     */
    public double velocity1 = 3000;
    public double velocity2 = 6000;
    public double velocity3 = 8000;
    /**
     * With these defaults the second layer is 700 thick for every trace, and only the first layer
     * varies with each header elevation.
     */
    public double elevationDatum = -100;
    public double depthLimit = -800;
    //endregion


    private static final String lookupStrings[] = strings2();
    /**
     * Builds the table while the encoded text is non-empty. Each chunk of divisor chars is XORed
     * per character with divisor2 and stringKey2(i), interned and stored in order. The char that
     * follows a chunk sets the next chunk's length. A second block then restarts with its own
     * length and key.
     */
    private static String[] strings2()
    {
        String[] resault = new String[29];
        java.util.Arrays.fill(resault, "");
        int pos = 0;
        String encodedString = "";
        int length = encodedString.length();
        int pos2 = -1;
        char divisor = 8;
        int divisor2 = 10;
        boolean lastBlock = false;

        while (!encodedString.isEmpty())
        {
            pos2++;
            String str = encodedString.substring(pos2, pos2 + divisor);
            char[] tempArray = str.toCharArray();
            for (int i = 0; i < tempArray.length; i++)
                tempArray[i] ^= divisor2 ^ stringKey2(i);

            resault[pos++] = (new String(tempArray)).intern();

            pos2 += divisor;
            if (pos2 < length)
            {
                divisor = encodedString.charAt(pos2);
                continue;
            }

            if (lastBlock)
                return resault;

            // Continue with the second encoded block
            lastBlock = true;
            encodedString = "";
            length = encodedString.length();
            divisor = 7;
            pos2 = -1;
            divisor2 = 12;
        }
        return resault;
    }

    /**
     * The key cycles with period seven, so index 9 returns the same value as index 2.
     */
    private static int stringKey2(int index)
    {
        switch (index % 7)
        {
            case 0:
                return 98;
            case 1:
                return 103;
            case 2:
                return 37;
            case 3:
                return 90;
            case 4:
                return 49;
            case 5:
                return 78;
            default:
                return 82;
        }
    }
}
