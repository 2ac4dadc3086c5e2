/*
 * Edits the hybrid GLI header's bin spacing in one text field. The constructor shows the current
 * spacing. On Enter, actionPerformed parses the text, applies a positive value by calling
 * setDataset with the current dataset name, and then always rewrites the field with the header's
 * spacing, so the field shows what the header actually holds.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.HybridGLI.HybridGliHeader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * The parameters tab of the hybrid GLI / delay-time setup: the bin spacing of the layer
 * grids of the dataset in use (RefractionContext's HybridGliHeader), applied on Enter.
 */
public class HybridGliParametersPanel extends LinearLayoutWidget implements ActionListener
{
	protected JTextField spacingField;

	public HybridGliParametersPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			HybridGliHeader header = RefractionContext.getInstance().getHybridGliHeader();
			spacingField = createTextField(Double.toString(header.getSpacing()), this, 0);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			HybridGliHeader header = RefractionContext.getInstance().getHybridGliHeader();
			double spacing = Double.parseDouble(spacingField.getText().trim());
			// Zero or negative values are ignored: the header keeps its spacing and the next line
			// puts that spacing back into the field.
			if (spacing > 0.0)
				header.setDataset(header.getDatasetName(), spacing);
			spacingField.setText(Double.toString(header.getSpacing()));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Text that is not a number, such as "abc", makes parseDouble throw; the field is then
			// reset from the header instead of keeping the bad text.
			spacingField.setText(Double.toString(RefractionContext.getInstance().getHybridGliHeader().getSpacing()));
		}
	}
}
