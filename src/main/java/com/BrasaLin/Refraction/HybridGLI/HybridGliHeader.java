/*
 * Tracks the selected hybrid dataset and turns station-table columns into grids that are sampled
 * at trace locations. getLayerNames lists the available columns and getLayerGrid builds a grid for
 * one of them. layerValues samples that grid at each trace's source or receiver coordinates, read
 * from the geometry headers. calculate stores those samples in an attribute header, while apply
 * sums the DT layers into a per-trace static and stores it, applies it, or both.
 */
package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.util.ArrayList;

/**
 * The open hybrid GLI / delay-time dataset of the refraction context: its name (a folder under
 * RefractionContext.getDatasetRoot()), the bin spacing of its layer grids, and its layers, one for
 * each station table column, gridded over the stations at the dataset's spacing.
 */
public class HybridGliHeader
{
	protected String datasetName = "";
	/**
	 * Bin size in both directions for every grid that getLayerGrid builds.
	 */
	protected double spacing = 3000.0;

	public String getDatasetName()
	{
		return datasetName;
	}

	public double getSpacing()
	{
		return spacing;
	}

	/**
	 * Selects a dataset by name; a spacing of -9999 keeps the spacing in use.
	 */
	public void setDataset(String name, double spacing)
	{
		datasetName = (name == null) ? "" : name;
		// -9999 marks keeping the current spacing, so any other value, zero or negative included,
		// replaces it.
		if (spacing != -9999.0)
			this.spacing = spacing;
	}

	/** The folder of the dataset, or null when none is selected. */
	public String getDatasetPath()
	{
		// An empty name means no dataset; setDataset has already turned a null name into an empty
		// one.
		if (datasetName.length() < 1)
			return null;
		return new File(RefractionContext.getInstance().getDatasetRoot(), datasetName).getPath();
	}

	/** The layers of the dataset: the columns of the station tables, none until a dataset is selected. */
	public ArrayList<String> getLayerNames() throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		if (datasetName.length() < 1)
			return names;
		RefractionContext context = RefractionContext.getInstance();
		// Shot-table columns come first, then the receiver-table columns not already seen; a
		// missing table is skipped.
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			if (table == null)
				continue;
			for (String name : table.column_listOfNames())
				if (!names.contains(name))
					names.add(name);
		}
		return names;
	}

	/** The grid of a layer at the dataset's spacing, or null for no layer. */
	public InterpolationGrid getLayerGrid(String layerName) throws Exception
	{
		if ((layerName == null) || (layerName.length() < 1))
			return null;
		// A new grid is built on every call; apply calls this through layerValues once per layer
		// and side.
		return AngleTools.createGrid(spacing, spacing, layerName, true);
	}

	/** The value of a layer's grid at the source (else receiver) location of each trace. */
	protected double[] layerValues(Ensemble ensemble, String layerName, boolean atReceivers) throws Exception
	{
		InterpolationGrid grid = getLayerGrid(layerName);
		EnsembleHeaderDictionary d = ensemble.dictionary();
		// Receiver positions come from the GroupX and GroupY headers, source positions from
		// SourceX and SourceY.
		int x = d.getEntryIndex(Tools_Ensemble.GEOMETRY_TABLE, atReceivers ? "GroupX" : "SourceX");
		int y = d.getEntryIndex(Tools_Ensemble.GEOMETRY_TABLE, atReceivers ? "GroupY" : "SourceY");
		double[] values = new double[ensemble.traceCount()];
		for (int t = 0; t < values.length; t++)
			values[t] = grid == null ? 0.0 : grid.interpolate(ensemble.trace(t).header().getDouble(x), ensemble.trace(t).header().getDouble(y));
		return values;
	}

	/** Writes the layer's value at each trace's source (else receiver) location into the trace's attribute header of the layer's name. */
	public void calculate(Ensemble ensemble, String layerName, boolean atReceivers) throws Exception
	{
		double[] values = layerValues(ensemble, layerName, atReceivers);
		// The index that addEntry returns is used for every trace's write.
		int index = ensemble.dictionary().addEntry(Tools_Ensemble.ATTRIBUTE_TABLE, layerName, DataType.Double);
		for (int t = 0; t < values.length; t++)
			ensemble.trace(t).header().putDouble(index, values[t]);
	}

	/**
	 * Applies the dataset's statics to the traces: the sum of the delay times (s) of the dataset's delay-time layers
	 * at the source location and / or at the receiver location; with storeHeader the static (ms) is kept in the
	 * HybridStatic attribute header, with shift the traces are shifted by it.
	 */
	public void apply(Ensemble ensemble, boolean source, boolean receiver, boolean storeHeader, boolean shift) throws Exception
	{
		double[] statics = new double[ensemble.traceCount()];
		ArrayList<String> layers = getLayerNames();
		// Layers run from 0 upward and stop at the first whose DT column is in neither station
		// table, so a gap ends the sum.
		for (int layer = 0; layers.contains(Pecos.getColNameDT(layer)); layer++)
		{
			for (int side = 0; side < 2; side++)
			{
				if (side == 0 ? !source : !receiver)
					continue;
				double[] values = layerValues(ensemble, Pecos.getColNameDT(layer), side == 1);
				for (int t = 0; t < statics.length; t++)
					statics[t] += 1000.0 * values[t];
			}
		}
		// An index of -1 means no header is written.
		int index = storeHeader ? ensemble.dictionary().addEntry(Tools_Ensemble.ATTRIBUTE_TABLE, "HybridStatic", DataType.Double) : -1;
		for (int t = 0; t < statics.length; t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (index >= 0)
				trace.header().putDouble(index, statics[t]);
			if (shift)
				trace.data().addShiftToFirstSampleCoord(-(float) statics[t]);
		}
	}

	/** The delay-time layers (offset windows) that the hybrid statics use: those of the project's delay project. */
	public com.BrasaLin.Refraction.DelayTime.DelayTimeConfig getDelayConfig()
	{
		// Delegates to the refraction context; nothing here keeps the config.
		return com.BrasaLin.Refraction.RefractionContext.getInstance().getDelayTimeConfig();
	}
}
