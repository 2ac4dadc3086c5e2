package com.BrasaLin.Ensemble.Worker.QC;

/**
 * Quality-control statistics kept by a filter worker while it runs.
 */
public class QCStats
{
}
