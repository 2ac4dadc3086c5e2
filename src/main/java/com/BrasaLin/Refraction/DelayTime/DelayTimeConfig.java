/*
 * Holds the project's delay-time layers as an ordered list of offset windows with velocities,
 * checks them, reads and writes them as text, and assigns traces to layers. Every change through
 * addLayer, clear, load or appendFrom ends in a broadcast to the listeners. findIndex is the
 * shared lookup. apply uses it on header geometry to fill an attribute entry, and update uses it
 * on the corrected positions in the geometry error data. Both turn its 0-based result into a
 * 1-based layer, with 0 for none.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The delay-time layers (refractors) of the project: one row per layer, 1..MAX_LAYERS, each with the offset
 * window of its first breaks and its velocity. The layers lie in increasing offset order, without overlap.
 * Stored as a text file, one layer per line: minimum offset, maximum offset, velocity.
 */
public class DelayTimeConfig extends GenericObjectListener
{
    /** Layer columns Vel1..Vel5, DT1..DT5 ... of the station tables. */
    public static final int MAX_LAYERS = 5;

    /**
     * One row of the table; its fields are public and mutable, and edits made to them directly
     * send no broadcast.
     */
    public static class Layer
    {
        public double minOffset;
        public double maxOffset;
        public double velocity;

        public Layer(double minOffset, double maxOffset, double velocity)
        {
            this.minOffset = minOffset;
            this.maxOffset = maxOffset;
            this.velocity = velocity;
        }
    }

    /**
     * List order is layer order: row 0 is the nearest offset window, and isRowValid compares each
     * row with the row before it.
     */
    protected final ArrayList<Layer> layers = new ArrayList<Layer>();

    /** Why isValid() last failed, empty when valid. */
    public String validationMessage = "";

    public int getLayerCount() { return layers.size(); }

    public Layer getLayer(int index) { return layers.get(index); }

    public void addLayer(double minOffset, double maxOffset, double velocity)
    {
        layers.add(new Layer(minOffset, maxOffset, velocity));
        broadcast(this, null);
    }

    /** A layer is valid when its window is not empty and starts at or after the end of the layer before it. */
    public boolean isRowValid(int row)
    {
        if (row < 0 || row >= layers.size()) return false;
        Layer layer = layers.get(row);
        // The negated comparison also rejects NaN bounds, and a window from 0 to 0 counts as
        // empty.
        if (!(layer.minOffset < layer.maxOffset) || layer.minOffset < 0.0) return false;
        // Touching windows pass: 0–300 then 300–800 is valid, while 0–300 then 250–800 overlaps.
        return row == 0 || layer.minOffset >= layers.get(row - 1).maxOffset;
    }

    public boolean isValid()
    {
        // Cleared first, so a call that succeeds leaves no stale message behind.
        validationMessage = "";
        if (layers.isEmpty()) validationMessage = "No delay-time layer.";
        else if (layers.size() > MAX_LAYERS) validationMessage = "At most " + MAX_LAYERS + " delay-time layers.";
        else
        {
            for (int row = 0; row < layers.size(); row++)
            {
                // Only the first failing row is reported; rows after it are not checked.
                if (!isRowValid(row)) { validationMessage = "Delay-time layer " + (row + 1) + " overlaps or is empty."; break; }
                if (!(layers.get(row).velocity > 0.0)) { validationMessage = "Delay-time layer " + (row + 1) + " has no velocity."; break; }
            }
        }
        return validationMessage.isEmpty();
    }

    /** The layer (0-based) whose offset window holds the source-receiver distance, or -1. The windows hold for the whole survey, at any mid-point. */
    public int findIndex(double midX, double midY, double distance)
    {
        for (int index = 0; index < layers.size(); index++)
        {
            Layer layer = layers.get(index);
            // Both bounds are inclusive and the first match wins, so a distance of 300 with
            // windows 0–300 and 300–800 gives index 0. A distance in a gap or past the last window
            // gives -1.
            if (distance >= layer.minOffset && distance <= layer.maxOffset) return index;
        }
        return -1;
    }

    public void clear()
    {
        layers.clear();
        broadcast(this, null);
    }

    /** Replaces the layers by those of the file; no file leaves no layer. */
    public void load(String path)
    {
        // Clearing first makes a missing or failed read end with no layers.
        layers.clear();
        appendFrom(path);
    }

    /** Adds the layers of the file after the present ones. */
    public void appendFrom(String path)
    {
        try
        {
            // A null or missing path adds nothing but still reaches the broadcast in the finally
            // block.
            if (path == null || !new File(path).isFile()) return;
            try (BufferedReader reader = new BufferedReader(new FileReader(path)))
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Fields split on runs of whitespace, commas or semicolons, so "0, 300; 1500"
                    // reads as three values. Shorter lines are skipped, and fields past the third
                    // are ignored.
                    String[] fields = line.trim().split("[\\s,;]+");
                    if (fields.length < 3) continue;
                    // A number that fails to parse ends the read there: rows already added stay,
                    // and the error goes to ExceptionMonitor.
                    layers.add(new Layer(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), Double.parseDouble(fields[2])));
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        finally
        {
            broadcast(this, null);
        }
    }

    public void save(String path)
    {
        try (PrintWriter writer = new PrintWriter(new FileWriter(path)))
        {
            for (Layer layer : layers)
                writer.println(layer.minOffset + " " + layer.maxOffset + " " + layer.velocity);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Stores in the attribute header entry of each trace the layer (1-based) whose offset window holds the trace's
     * source-receiver distance, 0 where none does.
     */
    public void apply(com.SoldeBex.Ensemble.Ensemble ensemble, String entry) throws Exception
    {
        com.SoldeBex.Ensemble.EnsembleHeaderDictionary d = ensemble.dictionary();
        String table = com.SoldeBex.Ensemble.Tools_Ensemble.GEOMETRY_TABLE;
        int sx = d.getEntryIndex(table, "SourceX"), sy = d.getEntryIndex(table, "SourceY");
        int rx = d.getEntryIndex(table, "GroupX"), ry = d.getEntryIndex(table, "GroupY");
        // Adds the integer entry to the attribute table; its index is where each trace's layer
        // number is written.
        int index = d.addEntry(com.SoldeBex.Ensemble.Tools_Ensemble.ATTRIBUTE_TABLE, entry, com.SoldeBex.Data.DataType.Int);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.trace(t);
            double x0 = trace.header().getDouble(sx), y0 = trace.header().getDouble(sy);
            double x1 = trace.header().getDouble(rx), y1 = trace.header().getDouble(ry);
            // The distance is the straight source-receiver offset: source (0,0) and receiver
            // (300,400) give 500, and a layer index of -1 is stored as 0.
            trace.header().putInt(index, 1 + findIndex(0.5 * (x0 + x1), 0.5 * (y0 + y1), Math.hypot(x1 - x0, y1 - y0)));
        }
    }

    /**
     * Gives each trace of the ensemble the layer (1-based, 0 for none) whose offset window holds the distance between
     * the source and receiver positions of its geometry error data (the positions as the corrections moved them).
     */
    public void update(com.SoldeBex.Ensemble.Ensemble ensemble) throws Exception
    {
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            com.SoldeBex.Ensemble.EnsembleTrace.GeometryError error = ensemble.trace(t).geometryErrorData();
            // Uses the corrected source and receiver positions, so the layer may differ from the
            // one apply stored from the header.
            double distance = Math.hypot(error.receiverX - error.sourceX, error.receiverY - error.sourceY);
            error.layer = 1 + findIndex(0.5 * (error.sourceX + error.receiverX), 0.5 * (error.sourceY + error.receiverY), distance);
        }
    }
}
