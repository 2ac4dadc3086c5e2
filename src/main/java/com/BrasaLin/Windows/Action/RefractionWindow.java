/*
 * Starts a Worker on an action plan and shows its ProgressPanel in this panel. A Swing timer, with
 * this panel as its listener, refreshes the progress once a second until the worker reports it is
 * finished, then stops. show() refuses to start another run while one is going, so one worker and
 * one timer serve the panel at a time.
 */
package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Worker;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A panel of the main window that runs an action plan and shows its progress
 * (the progress window's panel, kept open beside the other panels).
 */
public class RefractionWindow extends JPanel implements ActionListener
{
	public enum Mode { Refraction }

	public Mode mode = Mode.Refraction;

	protected Worker worker;
	protected ProgressPanel progressPanel;
	/**
	 * Fires every 1000 ms on the Swing event thread; the timer is started only by show().
	 */
	protected Timer refreshTimer = new Timer(1000, this);

	public RefractionWindow()
	{
		super(new BorderLayout());
	}

	/** Runs the plan (the project's current plan where null) unless a run is going on, and shows its progress. */
	public void show(ActionManager plan)
	{
		try
		{
			// A call during a running worker is ignored; the plan passed in is not queued.
			if (worker != null && !worker.isFinished()) return;
			if (plan == null) plan = RefractionContext.getInstance().getActionManager();

			worker = new Worker();
			worker.setActionManager(plan);
			// The old progress panel is replaced before the worker starts, so the first timer tick
			// refreshes the new one.
			removeAll();
			progressPanel = new ProgressPanel(worker);
			add(progressPanel, BorderLayout.CENTER);
			revalidate();

			// The timer starts only after the panel exists, because actionPerformed() reads
			// progressPanel without a null check.
			worker.startWorker();
			refreshTimer.start();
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
			progressPanel.refresh();
			if (worker.isFinished())
			{
				// Stops the ticks once the worker is done; the extra refresh then shows its final
				// state.
				refreshTimer.stop();
				progressPanel.refresh();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
