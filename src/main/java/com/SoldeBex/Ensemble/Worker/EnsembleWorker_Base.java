/*
 * Base class whose performWork() wraps the subclass's work() so a failure never escapes. It resets
 * the result fields, records any exception into valid and errorMessage, and then copies the
 * outcome into status. Every other hook has a do-nothing default (no outputs, no widget, source
 * not ready), so a subclass overrides only what it uses. Settings travel as XML: saving writes the
 * tree into an element, and reading clears the tree, fills it and refreshes the widget. Cloning
 * chains the two steps through a throwaway document.
 */
package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_XML;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.HashMap;

import javax.swing.JComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One step of an ensemble processing sequence (EnsembleWorker_Sequence).
 *
 * A worker either produces ensembles (a source: isSource, prepareSource / hasMoreEnsembles / nextEnsemble /
 * percentDone) or transforms the ensemble handed to performWork(), which calls the worker's work() and leaves
 * the results in output(0 .. outputCount()-1). Its settings live in the parameter tree, which is what the
 * sequence files store (saveParametersInXmlNode / readParametersFromXmlNode). A worker with an editor widget
 * broadcasts to its listeners (the sequence) when the user changes a setting.
 *
 * When the work fails, work() sets valid = false and errorMessage.
 */
public abstract class EnsembleWorker_Base
{
	// description of the worker, shown in the sequence editor and its worker menu
	public String name = "";
	public String description = "";
	public String category = "";
	public String typeName = "";

	// menu and editor flags
	public boolean visible = true;
	public boolean refractionOnly = false;
	public boolean configurable = false;
	public boolean lightweight = false;

	// a source produces ensembles instead of transforming its input
	public boolean isSource = false;

	// state in the sequence
	public boolean enabled = true;
	public boolean available = true;
	public boolean running = false;
	public double progress = 0.0;
	public String status = "";
	public String messageLevel2 = "";

	// result of the last work
	public boolean valid = true;
	public String errorMessage = "";

	// what a source records about the ensemble it produced last (such as the file it came from)
	public static class OutputInfo
	{
		public HashMap<String, String> values = new HashMap<String, String>();
	}

	public OutputInfo outputInfo = new OutputInfo();
	protected boolean initialized = false;

	public ParameterTree parameters = new ParameterTree();
	/**
	 * Null until something outside this class assigns it; nothing here sets it.
	 */
	public EnsembleWorker_SharedData sharedData = null;

	protected EnsembleWorker_Sequence parentSequence = null;
	protected IRefractionStaticsProject refractionStaticsProject = null;
	/**
	 * EnsembleWorker_Sequence.add() registers the sequence here, so broadcast() reaches the
	 * sequence's handleGenericObjectListener.
	 */
	protected GenericObjectListener listeners = new GenericObjectListener();

	public EnsembleWorker_Base()
	{
	}

	// identity ---------------------------------------------------------------------------------------------------

	public String uniqueID()
	{
		// Built from the fully qualified class name, so every instance of one worker class returns
		// the same ID; it identifies the kind of worker, not the instance.
		return getClass().getName();
	}

	public ParameterTree parameterTree()
	{
		return parameters;
	}

	public String getColumnName()
	{
		return "";
	}

	// listeners --------------------------------------------------------------------------------------------------

	public void addListener(GenericObjectListener.Listener listener)
	{
		listeners.addListener(listener);
	}

	public void broadcast(Object sender, Object arg)
	{
		// When the sequence is a listener, each broadcast becomes a ParametersChanged message
		// there, which marks the sequence dirty and asks its panels to recompute.
		listeners.broadcast(sender, arg);
	}

	// editor -----------------------------------------------------------------------------------------------------

	public boolean hasEditorWidget()
	{
		return false;
	}

	public JComponent editorWidget() throws Exception
	{
		return null;
	}

	public void getParametersFromWidget()
	{
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	public void setRefractionStaticsProject(IRefractionStaticsProject project)
	{
		refractionStaticsProject = project;
	}

	public void resetState()
	{
	}

	// work -------------------------------------------------------------------------------------------------------

	protected void work(Ensemble ensemble) throws Exception
	{
	}

	public void performWork(Ensemble ensemble)
	{
		// The result fields are reset before every run, so a failure on an earlier ensemble does
		// not linger once this one succeeds.
		valid = true;
		errorMessage = "";
		running = true;
		progress = 0.0;
		try
		{
			work(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			valid = false;
			errorMessage = e.getMessage();
		}
		finally
		{
			// In finally so that running is cleared whether work() returned normally or threw.
			running = false;
		}
		// Set after the try, so status is empty on success and holds the error message on failure.
		status = valid ? "" : errorMessage;
	}

	public int outputCount()
	{
		// With the default of zero outputs, EnsembleWorker_Sequence.work() hands the same ensemble
		// on to the next worker.
		return 0;
	}

	public boolean outputValid(int which) throws Exception
	{
		return false;
	}

	public String outputName(int which) throws Exception
	{
		return "";
	}

	public Ensemble output(int which) throws Exception
	{
		return null;
	}

	// source -----------------------------------------------------------------------------------------------------

	public boolean isEnsembleSource()
	{
		return isSource;
	}

	public boolean prepareSource()
	{
		return false;
	}

	public boolean hasMoreEnsembles()
	{
		return false;
	}

	public Ensemble nextEnsemble() throws Exception
	{
		return null;
	}

	public double percentDone()
	{
		return 0.0;
	}

	// starts the source over from its first ensemble
	public void resetInputWorker()
	{
		// The boolean returned by prepareSource() is ignored here, and the base prepareSource()
		// does nothing, so rewinding depends on the subclass.
		prepareSource();
	}

	// a worker that runs a whole sequence itself (SequenceAction hands it the run) ---------------------------------

	public void setParentSequence(EnsembleWorker_Sequence sequence)
	{
		parentSequence = sequence;
	}

	public void readParameters(IRefractionStaticsProject project)
	{
		refractionStaticsProject = project;
	}

	public int getIterationCount()
	{
		return 1;
	}

	public void work_OverrideSequence(IProgressMonitor monitor) throws Exception
	{
	}

	// parameters in sequence files -------------------------------------------------------------------------------

	public void saveParametersInXmlNode(Element element) throws Exception
	{
		try
		{
			parameters.writeToNode(element, false, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Each failure is recorded in ExceptionMonitor and then rethrown, so the caller still
			// sees it.
			throw e;
		}
	}

	public void readParametersFromXmlNode(Element element) throws Exception
	{
		try
		{
			// Cleared first, so a setting absent from the element does not survive from the
			// previous values.
			parameters.clear();
			parameters.readFromNode(element);
			// Refreshes the editor so it shows the values just read; the default does nothing for
			// workers without a widget.
			reloadEditorWidgetFromParams();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// a new worker of the same class holding a copy of this worker's parameters
	public EnsembleWorker_Base cloneWithParameterTree() throws Exception
	{
		try
		{
			// Needs a no-argument constructor that reflection can call; otherwise this throws and
			// the exception is recorded and rethrown.
			EnsembleWorker_Base copy = getClass().getDeclaredConstructor().newInstance();
			Document doc = Tools_XML.createDocument();
			Element element = doc.createElement(getClass().getSimpleName());
			doc.appendChild(element);
			saveParametersInXmlNode(element);
			// Only the parameter tree reaches the copy. Fields such as enabled, name, sharedData
			// and the listeners keep the values the constructor gives them.
			copy.readParametersFromXmlNode(element);
			return copy;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
