/*
 * Carries what the delay-time actions of one plan hand to each other: the pick trace table with
 * its column indexes, the layer count and least offsets, the smoothing grid and the station
 * solutions. The fields are public and mutable, so later actions read what earlier ones stored.
 */
package com.BrasaLin.Action;

/**
 * Data shared by the actions of one action plan while they run.
 */
public class ActionContext
{
    /** The delay-time actions' data: the trace table of the picks and its columns. */
    public com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge traceTable;
    /** Per trace: offset, uphole time (ms), pick time (ms), refractor layer, kill flag, receiver and source station. */
    public int distanceColumn = -1, upholeColumn = -1, pickColumn = -1, stageColumn = -1, killColumn = -1, receiverColumn = -1, sourceColumn = -1;
    /** Per trace: the inline and crossline of its midpoint's bin. */
    public int inlineColumn = -1, crosslineColumn = -1;
    /** The number of refractor layers, and per layer (1..layerCount) its least offset. */
    public int layerCount;
    /**
     * Empty rather than null until the layers are set.
     */
    public double[] offsets = new double[0];
    /** The survey grid that the station solutions are smoothed on. */
    public com.BrasaLin.Math.InterpolationGrid grid;
    /** The delay-time solutions at the receivers and at the sources. */
    public com.BrasaLin.Refraction.DelayTime.StationDelayModel receivers, sources;
}
