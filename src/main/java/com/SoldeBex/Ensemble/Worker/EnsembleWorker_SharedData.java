/*
 * Plain holder with no logic that starts switched off and Interactive with an empty value map, so
 * each reader must handle a missing key.
 */
package com.SoldeBex.Ensemble.Worker;

/**
 * Data shared by all workers of a sequence while the sequence runs (handed to each worker by the action
 * that runs the sequence).
 */
public class EnsembleWorker_SharedData
{
	public boolean enabled = false;
	public EnsembleWorker_Sequence.SequenceType sequenceType = EnsembleWorker_Sequence.SequenceType.Interactive;
	// values that one worker hands on to the later ones (such as the file being read)
	public java.util.HashMap<String, Object> values = new java.util.HashMap<String, Object>();
}
