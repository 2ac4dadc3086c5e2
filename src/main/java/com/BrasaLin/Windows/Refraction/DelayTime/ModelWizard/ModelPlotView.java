/*
 * Draws a model's stations on a plot and the velocity section lines above them. Every paintable is
 * rebuilt whenever the model or the layers change. setModelParams and setLayers store their
 * argument and call refresh, the only place the canvas is filled.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel3.TomogramPainter;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A map of a delay time model's shots and receivers (DelayTimePanel4): the stations, or the
 * stations coloured by the velocity of the model's base, with the lines of the velocity sections
 * drawn along them (setLayers).
 */
@SuppressWarnings("serial")
public class ModelPlotView extends JPanel {

	public PlotPanel plot = new PlotPanel(false);
	protected boolean showStations;
	protected boolean showValues;
	protected Model model;
	protected ArrayList<VelocityGridLayer> layers = new ArrayList<VelocityGridLayer>();

	public ModelPlotView(boolean showStations, boolean showValues) {
		this.showStations = showStations;
		this.showValues = showValues;
		setLayout(new BorderLayout());
		add(plot, BorderLayout.CENTER);
	}

	public void setModelParams(Model model) {
		this.model = model;
		refresh();
	}

	/** The velocity sections whose lines the map shows. */
	public void setLayers(ArrayList<VelocityGridLayer> layers) {
		this.layers = layers;
		refresh();
	}

	/** Draws the stations and the section lines again. */
	public void refresh() {
		try {
			PlotCanvas canvas = plot.getPlotCanvas();
			canvas.removeAllPaintables();
			if (model != null) {
				// The colour column is the velocity of the last row, the base. It exists in the
				// tables only after save has written the model's columns, so an unsaved model
				// falls back to plain stations.
				String column = model.getRowCount() == 0 ? null : model.getColumnName(model.getRowCount() - 1, ModelKind.Velocity);
				for (Table_Abstract table : new Table_Abstract[] { model.getShotTable(), model.getReceiverTable() }) {
					if (table == null)
						continue;
					if (showValues && column != null && table.column_exists(column))
						canvas.addPaintable(AngleTools.createPointPaintable(table.name(), column), 0);
					else if (showStations || showValues)
						canvas.addPaintable(AngleTools.createPointPaintable(table.name()), 0);
				}
			}
			// Section lines go on the highlight layer id, stations on layer 0.
			for (VelocityGridLayer layer : layers)
				canvas.addPaintable(layer, TomogramPainter.ID_HIGHLIGHT);
			canvas.refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
