/*
 * Writes every trace header of the current refraction project to one space-separated text file in
 * a chosen folder, reading the trace table in chunks of chunkSize rows. Each chunk is read into
 * one reused Ensemble and shifted. When selectedOnly is set and an area is given, the chunk is cut
 * down to the traces the area keeps. The first line lists the header column names once, and each
 * later line holds one trace's values in the same order. Progress is reported per chunk, and
 * stopRequested is checked between chunks.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Exports the traces of a project, with their picks, into a folder that it creates:
 * one text line a trace holding its header values, and only the traces whose midpoints lie in
 * the selected area when selectedOnly is set.
 */
public class DirectoryCreationTask extends BaseAction
{
    public DirectoryCreationTask()
    {
        complete = false;
        stopRequested = false;
        // Rows read from the trace table per pass of the export loop.
        chunkSize = 512;
    }

    @Override
    public boolean run2(IProgressMonitor progress)
    {
        try
        {
            File directory = new File(directoryPath);
            directory.mkdirs();
            // An empty project name falls back to traces.txt.
            String name = context.projectName().isEmpty() ? "traces" : context.projectName();
            long rowCount = context.getTraceTableWrapper().traceTable().rowCount();

            // Try-with-resources closes the file even when a read or a write throws.
            try (BufferedWriter out = new BufferedWriter(new FileWriter(new File(directory, name + ".txt"))))
            {
                Ensemble ensemble = new Ensemble();
                // The header line is written once, from the first chunk's dictionary, even if that
                // chunk keeps no traces.
                boolean headerWritten = false;
                for (long first = 0; first < rowCount && !stopRequested; first += chunkSize)
                {
                    context.readEnsemble(ensemble, first, chunkSize, true);
                    context.shiftTraces(ensemble, false, false);
                    if (selectedOnly && this.ensemble != null)
                        this.ensemble.filterTraces(ensemble, false, false, true);

                    EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                    if (!headerWritten)
                    {
                        for (int i = 0; i < dictionary.size(); i++)
                            out.write((i > 0 ? " " : "") + dictionary.getEntry(i).columnName);
                        out.newLine();
                        headerWritten = true;
                    }
                    for (int t = 0; t < ensemble.traceCount(); t++)
                    {
                        EnsembleTrace trace = ensemble.trace(t);
                        for (int i = 0; i < dictionary.size(); i++)
                            out.write((i > 0 ? " " : "") + trace.header().getString(dictionary.getEntry(i).index));
                        out.newLine();
                    }
                    // E.g. with 1000 rows, first = 0 gives 51.2%, and first = 512 gives min(1000,
                    // 1024) = 1000, so 100%. With no rows the loop never runs, so this division
                    // never meets zero.
                    progress.setPercentDone(100.0 * Math.min(rowCount, first + chunkSize) / rowCount);
                }
            }
        }
        catch (Exception ee)
        {
            ExceptionMonitor.add(ee);
            failureReason = ee.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    /**
     * The project whose traces are exported
     */
    public RefractionContext context = RefractionContext.getInstance();

    /**
     * The folder to write the traces in
     */
    public String directoryPath;

    /**
     * If enabled then only the traces within the selected area are exported
     */
    public boolean selectedOnly = false;

    /**
     * The selected area
     */
    public PolygonPaintable ensemble = null;
}
