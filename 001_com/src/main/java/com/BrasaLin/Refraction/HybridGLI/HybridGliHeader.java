package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Data.Table_Abstract;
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
		if (spacing != -9999.0)
			this.spacing = spacing;
	}

	/** The folder of the dataset, or null when none is selected. */
	public String getDatasetPath()
	{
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
		return AngleTools.createGrid(spacing, spacing, layerName, true);
	}
}
