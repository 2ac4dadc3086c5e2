/*
 * Shows a window of consecutive traces from a SEG-Y file after running them through an interactive
 * processing sequence, and can export a batch sequence that ends at a picking step. Changes to the
 * file or its header dictionary reach handleGenericObjectListener, which calls updateControls to
 * set the control ranges and reload. refreshEnsemble turns the start and count fields into trace
 * indices, reads them into inputEnsemble, and lets processEnsemble copy them into outputEnsemble
 * and run the sequence before the display draws outputEnsemble. The suppressEvents flag keeps
 * slider changes made by updateControls from starting a reload of their own.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.TextFieldInt;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Output.TraceHeaderWriter;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker5;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceFileWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayMode;
import com.BrasaLin.Windows.Shared.ParameterPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SegyEnsembleViewer extends JSplitPane implements ItemListener, ChangeListener, ActionListener,
		GenericObjectListener.Listener
{
	/**
	 * Shared string table read by index for labels, layout positions, column names and action
	 * parameter keys, filled once by the static block.
	 */
	private static final String[] labels = new String[13];
	
	static
	{
		// Every slot is filled first so that slots no decoding call reaches hold an empty string
		// instead of null.
		java.util.Arrays.fill(labels, "");
		// xc writes from the given slot and returns the next free one, so the second call appends
		// after the first.
		int count = xc("", 6, 50, labels, 0);
		xc("", 6, 110, labels, count);
	}
	
	protected ParameterPanel options = new ParameterPanel();
	
	protected EnsemblePanel ensembleDisplay = new EnsemblePanel(1);
	protected SequenceFileWidget sequencePanel;
	
	protected TextFieldInt traceStartField = new TextFieldInt();
	protected TextFieldInt traceCountField = new TextFieldInt();
	protected JSlider traceSlider = new JSlider();
	/**
	 * Starts true so slider events raised while the controls are built are ignored; only
	 * updateControls clears it, and only once the file is readable.
	 */
	protected boolean suppressEvents = true;
	protected JButton runButton;
	
	protected Segy segyFile;
	protected Segy_Dictionary dictionary;
	/**
	 * Zero-based trace indices handed to populateEnsemble, sized to the upper bound that
	 * updateControls gives the trace count field; maxTraceCount is a compile-time constant, so
	 * using it above its declaration is legal.
	 */
	protected long[] traceNumbers = new long[maxTraceCount];
	/**
	 * Keeps the traces as read, so the sequence can be rerun on outputEnsemble without reading the
	 * file again.
	 */
	protected Ensemble inputEnsemble = new Ensemble();
	protected Ensemble outputEnsemble = new Ensemble();
	
	private static final int maxTraceCount = 400;

	public SegyEnsembleViewer(Segy segy, Segy_Dictionary dictionary0)
	{
		// 1 is JSplitPane.HORIZONTAL_SPLIT, which puts the display on the left and the sequence on
		// the right.
		super(1);
		try
		{
			dictionary = dictionary0;
			// With both registrations in place, any change to the dictionary or the file arrives
			// in handleGenericObjectListener and rebuilds the controls.
			dictionary.getListenerController().addListener(this);
			
			//Create elements
			segyFile = segy;
			segyFile.getListenerController().addListener(this);

			//Create Panels
			setLeftComponent(createLeftPanel());
			setRightComponent(createSequencePanel());
			// Weight 1.0 gives all extra width to the ensemble display, while the sequence panel
			// keeps its preferred width.
			setResizeWeight(1.0);
			
			//Other
			ensembleDisplay.setDisplayMode(EnsembleDisplayMode.UniformSpacing);
			ensembleDisplay.setDataRepresentation(1);
			ensembleDisplay.applySettings();

		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected JComponent createLeftPanel()
	{
		try
		{	
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			// Table entries are used here as BorderLayout position constraints.
			panel.add(ensembleDisplay, labels[2]);
			panel.add(createControlPanel(), labels[6]);
			return panel;
		}
		catch (Exception e){ ExceptionMonitor.add(e); }
		return null;
	}
	
	protected JComponent createControlPanel()
	{
		try
		{	
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			
			layout.createLabel(labels[3], 0, 0);
			traceCountField.setPreferredSize(new Dimension(75, 15));
			layout.addComponent(traceCountField, 0);

			layout.createLabel(labels[8], 0, 0);
			traceStartField.setPreferredSize(new Dimension(75, 15));
			layout.addComponent(traceStartField, 0);
			
			// Pressing Enter in either field goes through actionPerformed, which reloads the
			// traces.
			traceStartField.addActionListener(this);
			traceCountField.addActionListener(this);
			
			layout.addComponent(traceSlider, 10);
			traceSlider.addChangeListener(this);
			
			runButton = layout.createButton(labels[11], this, 0);
			return layout;
		}
		catch (Exception e){ ExceptionMonitor.add(e); }
		return null;
	}
	
	protected JComponent createSequencePanel()
	{
		try
		{	
			sequencePanel = new SequenceFileWidget(labels[1], EnsembleWorker_Sequence.SequenceType.Interactive);
			// Parameter edits and export requests on the sequence reach
			// handleGenericObjectListener through this listener.
			sequencePanel.getSequence().addListener(this);
			return sequencePanel;
		}
		catch (Exception e){ ExceptionMonitor.add(e); }
		return null;
	}

	public void setSegyFile(Segy segyFile0)
	{
		try
		{
			// A null argument keeps the current file, and a new file resets the controls, which
			// also reloads the traces.
			if(segyFile0 == null) return;
			segyFile = segyFile0;
			segyFile.getListenerController().addListener(this);
			updateControls();
		}
		catch (Exception e){ ExceptionMonitor.add(e); }
	}
	
	protected void processEnsemble()
	{
		try
		{
			// The output is emptied and refilled from the input so each run starts from the traces
			// as loaded; the sequence may return a different ensemble, which then replaces
			// outputEnsemble.
			outputEnsemble.clearTraces(true);
			inputEnsemble.copyToOtherEnsemble(outputEnsemble);			
			EnsembleWorker_Sequence sequence = sequencePanel.getSequence();
			outputEnsemble = sequence.work(outputEnsemble);
		}
		catch (Exception e){ ExceptionMonitor.add(e); }
	}
	
	protected void refreshEnsemble()
	{
		RefractionContext[] refractionData = SegyDialog.getRefractionData();
		try
		{	
			// updateControls disables the controls for an unreadable file and stops before loading
			// anything.
			if(segyFile.isFileOK() == false){updateControls(); return;}
			
			int firstTraceId = traceStartField.getInt(1);
			int numTraces = traceCountField.getInt(100);

			beforeRefresh();
			
			boolean loadTraces = true;
			for(int i = 0; i < numTraces; i++)
			{
				// Converts the 1-based start into zero-based indices, so a start of 5 with a count
				// of 3 gives 4, 5 and 6; a count above maxTraceCount runs past the array, and the
				// catch block reports it.
				traceNumbers[i] = firstTraceId + i - 1;
				if(refractionData == null) { loadTraces = false; break; }
			}
			
			if(loadTraces)
			{
				// The ensemble is cleared and the file is given the current dictionary before
				// reading, so the header fields follow the latest dictionary.
				inputEnsemble.clearDictionary();
				inputEnsemble.clearTraces(false);
				segyFile.setSegyDictionary(dictionary);
				segyFile.populateEnsemble(inputEnsemble, traceNumbers, numTraces, true, true);
			}
			
			float dt = (float) (.000001 * segyFile.sampleInterval);
			// Both amplitude statistics are computed on the input before processEnsemble copies it
			// into the output.
			Tools_Ensemble.computeAverageAmplitude(inputEnsemble, labels[0]);
			Tools_Ensemble.computeMaximumAmplitude(inputEnsemble, labels[7]);
			processEnsemble();
			
			
			// The display must be pointed at outputEnsemble after processing, because the sequence
			// may have replaced that object.
			ensembleDisplay.setSlotEnsemble(0, outputEnsemble);
			ensembleDisplay.updateRange();
			ensembleDisplay.refreshAll();	
			
		}
		catch (Exception e){ ExceptionMonitor.add(e); }
	}

	public void stateChanged(ChangeEvent e)
	{
		try
		{
			// Also ignores slider changes made by updateControls while suppressEvents is set.
			if(e.getSource() != traceSlider) return;
			if(suppressEvents) return;
			int tid = traceSlider.getValue();
			traceStartField.setText(Integer.toString(tid));
			refreshEnsemble();
		}
		catch(Exception e1){ ExceptionMonitor.add(e1); }
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == traceStartField)
			{
				// The typed start is read back as an integer and copied to the slider so both
				// controls show the same trace.
				int tid = Tools_Widget.extractInteger(traceStartField, 1,  1, (int) segyFile.traceCount() - 2);
				traceSlider.setValue(tid);
				refreshEnsemble();
			}
			else if(e.getSource() == traceStartField)
			{
				refreshEnsemble();
			}
			else if(e.getSource() == traceCountField)
			{
				refreshEnsemble();
			}
			else if(e.getSource() == runButton)
			{
				refreshEnsemble();
			}
			else if(e.getSource() == traceCountField)
			{
				refreshEnsemble();
			}
		}
		catch(Exception e1){ ExceptionMonitor.add(e1); }
	}

	/**
	 * Empty hook that runs before every reload and every control reset.
	 */
	protected void beforeRefresh()
	{
		
	}

	public void updateControls()
	{
		try
		{
			// Set before the slider is touched, and left true when the file is unreadable, so
			// slider events are ignored until a good file loads.
			suppressEvents = true;
			beforeRefresh();
			
			traceCountField.setEnabled(segyFile.isFileOK());
			traceStartField.setEnabled(segyFile.isFileOK());
			traceSlider.setEnabled(segyFile.isFileOK());
			runButton.setEnabled(segyFile.isFileOK());
			if(segyFile.isFileOK() == false) return;
			int traceCount = (int) segyFile.traceCount();
			
			// The start may be any trace from 1 to the file's trace count, and the count may be 10
			// to maxTraceCount.
			traceStartField.setRange(1, traceCount);
			traceCountField.setRange(10, maxTraceCount);
			traceStartField.setText("");
			traceSlider.setValue(1);
			traceSlider.setMaximum(traceCount);
			suppressEvents = false;
			refreshEnsemble();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Runs only when the selected step is a PickerWorker5, and builds a Processing sequence that
	 * imports this file with the current dictionary path, copies the lightweight steps up to that
	 * picker, and ends with a TraceHeaderWriter for the pick column; the sequence is then run as
	 * an action.
	 */
	protected void buildSequence(Object value)
	{
		RefractionContext[] refractionData = SegyDialog.getRefractionData();
		try
		{
			EnsembleWorker_Sequence sequence = sequencePanel.getSequence();
			Object worker = sequence.getSelectedWorker();
			if(worker == null) return;
			if(!(worker instanceof PickerWorker5)) return;
			EnsembleWorker_Base pickingStep = (EnsembleWorker_Base) worker;
			System.out.println(labels[4]); 
			
			//Build a sequence of steps needed to write out picked traces
			EnsembleWorker_Sequence sequence2 = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
			
			SegyImportWorker importWorker = new SegyImportWorker();
			importWorker.addFileName(segyFile.fileName());
			importWorker.setFilePath(dictionary.getFileName());
			sequence2.add(importWorker);		
			
			//Add light weight steps
			for(int i = 0; i < sequence.size(); i++)
			{
				EnsembleWorker_Base step = sequence.worker(i);
				if(refractionData == null) return;
				if(step.lightweight) sequence2.add(step);
				// The large index ends the loop after the picker step, so later steps are never
				// copied; earlier steps that are not lightweight are also left out.
				if(step == pickingStep) i = 10000000; //Add steps up to and including the pick step
			}
			
			//Add a step to save the picked traces
			TraceHeaderWriter saveWorker = new TraceHeaderWriter();
			String pickTag = "";
			if(worker instanceof PickerWorker5)
			{
				PickerWorker5 pickWorker = (PickerWorker5) worker;
				pickTag = pickWorker.getColumnName();
			}
			saveWorker.storeValue(pickTag);
			sequence2.add(saveWorker);
			
			//Create an action for the sequence
			SequenceAction action = new SequenceAction();
			action.sequence = sequence2;
			// The action's parameter keys and values come from the string table.
			action.parameters.string_put(labels[9], labels[5]);
			action.parameters.bool_put(labels[10], false);
			action.parameters.bool_put(labels[12], false);
			RefractionContext.getInstance().runAction(action);
		}
		catch(Exception e1){ ExceptionMonitor.add(e1); }
	}

	public void handleGenericObjectListener(Object source, Object p)
	{
		try
		{
			if(source == segyFile || source == dictionary) updateControls();
			else if(source == sequencePanel.getSequence())
			{
				// A parameter change reruns the sequence on the traces already loaded, without
				// reading the file again.
				if(sequencePanel.getSequence().changeFlags.parametersChanged)
				{
					processEnsemble();
					ensembleDisplay.refreshAll();
				}
				if(sequencePanel.getSequence().changeFlags.exportRequested) buildSequence(p);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	

	/**
	 * Item events are not used.
	 */
	@Override
	public void itemStateChanged(ItemEvent arg0){}
	
	//Decodes the length-prefixed chunks of the packed text into the table and returns the next free slot
	private static int xc(String packed, int chunkLength, int key, String[] table, int count)
	{
		// An empty packed string leaves the table untouched and returns count as given.
		int pos = 0;
		if(packed.isEmpty()) return count;
		while(true)
		{
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (key ^ xcMask(i)));
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos >= packed.length()) return count;
			chunkLength = packed.charAt(pos);
			pos++;
		}
	}
	
	private static int xcMask(int index)
	{
		// Position modulo 7 picks one of seven constants, so the mask repeats every seven
		// characters; index 9 gives 9 % 7 = 2 and mask 13.
		switch(index % 7)
		{
			case 0: return 24;
			case 1: return 98;
			case 2: return 13;
			case 3: return 28;
			case 4: return 28;
			case 5: return 27;
			default: return 69;
		}
	}
	
}
