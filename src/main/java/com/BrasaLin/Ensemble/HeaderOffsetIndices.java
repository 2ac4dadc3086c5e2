/*
 * Collects, through load, the dictionary indexes of the shot and receiver coordinates and azimuth
 * from the ensemble's geometry table, with per-layer arrays for shot and receiver statics; each
 * index refers to the header entry that readers fetch per trace.
 */
package com.BrasaLin.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * Header indexes of an ensemble's shot and receiver coordinates, azimuth and layer statics (-1 where the
 * ensemble has no such header), as read by the delay-time corrections.
 */
public class HeaderOffsetIndices
{
	public int shotXIndex = -1;
	public int shotYIndex = -1;
	public int receiverXIndex = -1;
	public int receiverYIndex = -1;
	public int azimuthIndex = -1;
	public int timeIndex = -1;
	/**
	 * One entry per layer for 10 layers; the entries are 0 until load fills them with -1.
	 */
	public int[] shotStaticIndices = new int[10];
	public int[] receiverStaticIndices = new int[10];

	/**
	 * Looks the geometry headers up in the ensemble's dictionary. The statics' headers are named in the
	 * refraction project's hidden string tables, so no layer has one here (-1).
	 */
	public void load(Ensemble ensemble) throws Exception
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		// A header missing from the geometry table gives the invalid index, which the field keeps.
		shotXIndex = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.GEOMETRY_TABLE, "SourceX");
		shotYIndex = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.GEOMETRY_TABLE, "SourceY");
		receiverXIndex = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.GEOMETRY_TABLE, "GroupX");
		receiverYIndex = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.GEOMETRY_TABLE, "GroupY");
		azimuthIndex = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.GEOMETRY_TABLE, "Azimuth");
		java.util.Arrays.fill(shotStaticIndices, -1);
		java.util.Arrays.fill(receiverStaticIndices, -1);
	}
}
