/*
 * Listens to the PickingPanel. Each selection callback empties the one reused Ensemble, asks the
 * refraction context to fill it for the chosen bin, shot or receiver, and then showEnsemble tells
 * the context the ensemble was loaded and hands it back to the panel. shotSelected and
 * receiverSelected also remember the station number, which the pick-ended callbacks later need to
 * move that station to the drop point and broadcast the geometry change. Every callback catches
 * its own exceptions, so a failed load leaves the view usable.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

/**
 * The picking window: the picking map of the project as a panel of the main window. A shot, receiver, bin or CMP
 * picked on the map is loaded into the view's ensemble and shown on the map; a shot or receiver dragged
 * in the map's move mode is moved to where it is dropped.
 */
public class PickingView extends LinearLayoutWidget implements ApplicationFrame, PickingPanel.PickingListener
{
	protected PickingPanel panel;
	/**
	 * Reused by every load instead of being replaced, so getEnsemble always returns the same
	 * object.
	 */
	protected Ensemble ensemble = new Ensemble();

	/** The shot and receiver selected last, -1 while none is. */
	protected int shot = -1;
	/**
	 * Set only by receiverSelected, so a receiver drag made before any receiver was chosen does
	 * nothing.
	 */
	protected int receiver = -1;

	public PickingView()
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		try
		{
			panel = new PickingPanel(this);
			addComponent(panel, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public PickingPanel getPickingPanel()
	{
		return panel;
	}

	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	/** Shows the ensemble just loaded on the map and makes it the project's selected ensemble. */
	protected void showEnsemble(Ensemble loaded)
	{
		// Serves both the view's own ensemble and one the panel built itself, passed in through
		// ensembleSelected.
		RefractionContext.getInstance().ensembleLoaded(loaded);
		panel.setEnsemble(loaded);
	}

	@Override
	public void binSelected(int bin)
	{
		try
		{
			// Emptied first, so the load starts from an ensemble with no traces from the previous
			// selection.
			ensemble.clearTraces(false);
			RefractionContext.getInstance().ensemble_Bin2D(ensemble, bin, 0, true);
			showEnsemble(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void bin3DSelected(int binX, int binY)
	{
		try
		{
			ensemble.clearTraces(false);
			RefractionContext.getInstance().ensemble_Bin3D(ensemble, binX, binY, 0, true);
			showEnsemble(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void shotSelected(int shot)
	{
		try
		{
			// Stored before the load, so a drag moves this shot even if loading its traces fails.
			this.shot = shot;
			ensemble.clearTraces(false);
			RefractionContext.getInstance().ensemble_Shot(ensemble, shot, true);
			showEnsemble(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void shotChannelSelected(int shot, int channel)
	{
		// The channel is ignored; the whole shot gather is loaded.
		shotSelected(shot);
	}

	/** Loads the receiver gather that was picked on the map and shows it. */
	@Override
	public void receiverSelected(int receiver)
	{
		try
		{
			this.receiver = receiver;
			ensemble.clearTraces(false);
			RefractionContext.getInstance().ensemble_Receiver(ensemble, receiver, true);
			showEnsemble(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The panel loaded the CMP gather (statics and mutes applied): show it. */
	@Override
	public void ensembleSelected(Ensemble e)
	{
		try
		{
			// This ensemble is the panel's own, not the view's field, so getEnsemble does not
			// return it.
			showEnsemble(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Nothing happens when a drag starts; only the drop position is used.
	 */
	@Override
	public void shotPickStarted(double x, double y)
	{
	}

	@Override
	public void shotPickEnded(double x, double y)
	{
		try
		{
			// -1 means no shot has been selected yet, so the drop is ignored.
			if (shot < 0)
				return;
			RefractionContext.getInstance().applyShotAtCoordinate(shot, x, y);
			// Broadcast only after applyShotAtCoordinate returns; if it throws, no listener hears
			// of a change.
			Messenger.broadcast(Messenger.Message.ShotGeometryChanged, this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void receiverPickStarted(double x, double y)
	{
	}

	@Override
	public void receiverPickEnded(double x, double y)
	{
		try
		{
			// Same rule as for shots: without a selected receiver the drop is ignored.
			if (receiver < 0)
				return;
			RefractionContext.getInstance().applyReceiverAtCoordinate(receiver, x, y);
			Messenger.broadcast(Messenger.Message.ReceiverGeometryChanged, this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
