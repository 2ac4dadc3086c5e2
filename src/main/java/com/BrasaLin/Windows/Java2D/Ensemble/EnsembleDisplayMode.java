package com.BrasaLin.Windows.Java2D.Ensemble;

/**
 * Where the traces of an ensemble stand along the x axis of a display.
 */
public enum EnsembleDisplayMode
{
	/** At the trace's own coordinate from its header */
	TraceHeader,
	/** One trace spacing apart, in order */
	UniformSpacing
}
