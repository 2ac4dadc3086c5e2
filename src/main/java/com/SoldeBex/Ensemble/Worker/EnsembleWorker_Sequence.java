/*
 * Keeps an ordered worker list, a selected index and a dirty flag. Every editing call changes the
 * list or the selection and then goes through emit(). emit() rebuilds changeFlags for that
 * message, marks the sequence dirty for content and parameter changes, and broadcasts unless
 * loading is set. Workers report their own setting changes back because add() makes the sequence
 * their listener. work() passes one ensemble through the enabled non-source workers in list order.
 */
package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

/**
 * An ordered list of ensemble workers that is edited in the sequence editor, stored in sequence files and run
 * over ensembles. A processing sequence starts with a source worker; an interactive sequence is handed its
 * ensemble by the panel that shows the result (work()).
 *
 * Listeners (panels) are told of every change by a broadcast with the sequence as sender; changeFlags then
 * says what changed.
 */
public class EnsembleWorker_Sequence implements GenericObjectListener.Listener
{
	public enum SequenceType { Processing, Interactive }

	public enum MessageType { SequenceModified, SelectionChanged, ParametersChanged }

	// what the last broadcast reports
	public static class ChangeFlags
	{
		public boolean contentChanged = false;     // workers added, removed, moved, loaded
		public boolean selectionChanged = false;   // another worker selected
		public boolean parametersChanged = false;  // a worker's settings changed: the result must be recomputed
		public boolean workCompleted = false;      // the last work() ran through
		public boolean workFailed = false;         // a worker failed in the last work()
		public boolean exportRequested = false;    // a worker asked for its results to be written out

		protected void clear()
		{
			contentChanged = false;
			selectionChanged = false;
			parametersChanged = false;
			workCompleted = false;
			workFailed = false;
			exportRequested = false;
		}
	}

	public ChangeFlags changeFlags = new ChangeFlags();
	/**
	 * While true, emit() still sets the flags and the dirty mark but broadcasts nothing, so a
	 * batch of changes during loading makes no listener calls.
	 */
	public boolean loading = false;

	protected SequenceType type;
	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
	/**
	 * -1 means nothing is selected. add, remove, swap and setSelectedIndex keep it within
	 * 0..size-1, and it returns to -1 after clear() or when the last worker is removed.
	 */
	protected int selectedIndex = -1;
	protected boolean dirty = false;
	protected GenericObjectListener listeners = new GenericObjectListener();
	protected String errorMessage = "";

	public EnsembleWorker_Sequence(SequenceType type)
	{
		this.type = type;
	}

	public SequenceType getType()
	{
		return type;
	}

	// listeners --------------------------------------------------------------------------------------------------

	public void addListener(GenericObjectListener.Listener listener)
	{
		listeners.addListener(listener);
	}

	// sets the flags of the message and tells the listeners
	public void emit(MessageType message, Object arg)
	{
		try
		{
			// Cleared first so the flags of an earlier message, including workCompleted and
			// workFailed from work(), do not carry over. After SelectionChanged followed by
			// ParametersChanged, only parametersChanged is true.
			changeFlags.clear();
			switch (message)
			{
				case SequenceModified:
					changeFlags.contentChanged = true;
					// A change of content also means the result must be recomputed.
					changeFlags.parametersChanged = true;
					break;
				case SelectionChanged:
					changeFlags.selectionChanged = true;
					break;
				case ParametersChanged:
					changeFlags.parametersChanged = true;
					break;
			}
			// Changing only the selection never marks the sequence dirty.
			if (message == MessageType.SequenceModified || message == MessageType.ParametersChanged)
				dirty = true;
			if (!loading)
				listeners.broadcast(this, arg);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// a worker of this sequence changed its settings
	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		// The sender is dropped; listeners get only the worker's data as the argument.
		emit(MessageType.ParametersChanged, data);
	}

	// content ----------------------------------------------------------------------------------------------------

	public int size()
	{
		return workers.size();
	}

	public EnsembleWorker_Base worker(int index)
	{
		return workers.get(index);
	}

	public void add(EnsembleWorker_Base worker)
	{
		try
		{
			// A null worker is ignored, with no broadcast.
			if (worker == null)
				return;
			worker.addListener(this);
			workers.add(worker);
			// The newly added worker becomes the selection.
			selectedIndex = workers.size() - 1;
			emit(MessageType.SequenceModified, worker);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// removes the selected worker
	public void remove()
	{
		try
		{
			if (selectedIndex < 0 || selectedIndex >= workers.size())
				return;
			workers.remove(selectedIndex);
			// Keeps the selection in range. With three workers and index 2 removed, the selection
			// moves to 1; removing the only worker leaves -1.
			if (selectedIndex >= workers.size())
				selectedIndex = workers.size() - 1;
			emit(MessageType.SequenceModified, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void clear()
	{
		workers.clear();
		selectedIndex = -1;
		emit(MessageType.SequenceModified, null);
	}

	// moves the selected worker one place up
	public void moveEarlier()
	{
		// At index 0 the target is -1 and swap() returns without a broadcast; moveLater at the
		// last index and both moves with no selection do the same.
		swap(selectedIndex, selectedIndex - 1);
	}

	// moves the selected worker one place down
	public void moveLater()
	{
		swap(selectedIndex, selectedIndex + 1);
	}

	protected void swap(int from, int to)
	{
		try
		{
			if (from < 0 || to < 0 || from >= workers.size() || to >= workers.size())
				return;
			EnsembleWorker_Base w = workers.get(from);
			workers.set(from, workers.get(to));
			workers.set(to, w);
			// The selection follows the moved worker: with index 2 selected, moveEarlier swaps 2
			// and 1 and selects 1.
			selectedIndex = to;
			emit(MessageType.SequenceModified, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// selection --------------------------------------------------------------------------------------------------

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedIndex(int index)
	{
		// An out-of-range index is ignored without a broadcast, while reselecting the current
		// index still broadcasts.
		if (index < 0 || index >= workers.size())
			return;
		selectedIndex = index;
		emit(MessageType.SelectionChanged, worker(index));
	}

	public EnsembleWorker_Base getSelectedWorker()
	{
		if (selectedIndex < 0 || selectedIndex >= workers.size())
			return null;
		return workers.get(selectedIndex);
	}

	// switches the selected worker on or off
	public void toggleSelected()
	{
		EnsembleWorker_Base w = getSelectedWorker();
		if (w == null)
			return;
		w.enabled = !w.enabled;
		emit(MessageType.ParametersChanged, w);
	}

	// switches every worker after the source on or off
	public void toggle_unlocked()
	{
		for (EnsembleWorker_Base w : workers)
		{
			// Each non-source worker flips on its own, so mixed states stay mixed: on, off becomes
			// off, on.
			if (!w.isEnsembleSource())
				w.enabled = !w.enabled;
		}
		emit(MessageType.ParametersChanged, null);
	}

	// state ------------------------------------------------------------------------------------------------------

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void getParametersFromWidgets()
	{
		for (EnsembleWorker_Base w : workers)
			w.getParametersFromWidget();
	}

	public void setRefractionStaticsProject(IRefractionStaticsProject project)
	{
		for (EnsembleWorker_Base w : workers)
			w.setRefractionStaticsProject(project);
	}

	// work -------------------------------------------------------------------------------------------------------

	/**
	 * Runs the switched-on workers (sources aside) over the ensemble, each on the first output of the one
	 * before, and returns the last output. Stops at the first worker that fails. Sets the work flags without
	 * a broadcast (listeners call work() when told of a change).
	 */
	public Ensemble work(Ensemble ensemble)
	{
		Ensemble current = ensemble;
		errorMessage = "";
		changeFlags.workCompleted = false;
		changeFlags.workFailed = false;
		try
		{
			for (EnsembleWorker_Base w : workers)
			{
				// A switched-off worker or a source is skipped, and the ensemble passes on
				// unchanged.
				if (!w.enabled || w.isEnsembleSource())
					continue;
				w.performWork(current);
				if (!w.valid)
				{
					errorMessage = w.errorMessage;
					changeFlags.workFailed = true;
					// Returns the ensemble the failed worker was given, which is the output of the
					// last successful worker; workCompleted stays false.
					return current;
				}
				// A worker with no outputs or a null first output leaves current as it was. The
				// next worker then gets the same ensemble.
				if (w.outputCount() > 0 && w.output(0) != null)
					current = w.output(0);
			}
			changeFlags.workCompleted = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			changeFlags.workFailed = true;
		}
		return current;
	}
}
