/*
 * Places a SequencePanel beside a vertical scroll bar and keeps the two in step: panel changes
 * reset the bar's range, and bar moves set the panel's scroll offset and repaint it. The updating
 * flag stops the bar's own adjustment events from feeding back into the panel while the range is
 * being set.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

public class SequenceScrollWidget extends LinearLayoutWidget implements SequencePanel.PanelListener, AdjustmentListener
{
	protected SequencePanel canvas;
	
	protected JScrollBar scrollBar;
	
	/**
	 * Starts true, so bar events are ignored until the first panelChanged with scrollable content.
	 */
	protected boolean updating = true;
	
	public SequenceScrollWidget(EnsembleWorker_Sequence worker)
	{
		super(Direction.Horizontal, 0, null);
		
		try
		{
			canvas = new SequencePanel(worker);
		
			scrollBar = new JScrollBar(JScrollBar.VERTICAL);
			
			addComponent(canvas, 10);
			addComponent(scrollBar, 0);
			
			canvas.addListener(this);
			
			scrollBar.addAdjustmentListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	void repaintCanvas()
	{
		try
		{
			canvas.repaint();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }		
	}
	
	@Override
	public void panelChanged(SequencePanel newCanvas)
	{
		try
		{
			updating = true;
			
			// Example: content 500 and view 300 give 200, so the bar spans 0..500 with a 300
			// extent and values 0..200; at 0 or below the bar is disabled and updating stays true.
			int difference = canvas.contentHeight - canvas.viewHeight;
			
			if (difference <= 0) 
			{
				scrollBar.setEnabled(false);
				
				return;
			}

			if (scrollBar.isEnabled() == false) scrollBar.setEnabled(true);
			
			scrollBar.setValues(canvas.scrollOffset, canvas.viewHeight, 0, canvas.contentHeight);
			
			updating = false;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }		
	}
	
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		try
		{
			if (updating) return;
			
			// Copies the bar value straight into the panel's offset, which stays within
			// 0..content-view because of the range set in panelChanged.
			canvas.scrollOffset = scrollBar.getValue();
			
			canvas.repaint();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }		
	}
}
