package com.BrasaLin.Windows.Plugins;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.TextFieldInt;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SequenceEnsemblePane
	extends JSplitPane 
	implements ItemListener, ChangeListener, ActionListener, GenericObjectListener.Listener
{
	protected ParameterPanel options = new ParameterPanel();

	protected EnsemblePanel ensembleView = new EnsemblePanel(1);
	protected SequenceFileWidget sequenceView;
	protected ISeismicFile file;
	protected TextFieldInt startField = new TextFieldInt();
	protected TextFieldInt countField = new TextFieldInt();
	protected JSlider traceSlider = new JSlider();
	protected boolean suppressEvents = true;
	protected JButton refreshButton;
	protected long[] traceNumbers = new long[400];
	protected Ensemble ensemble = new Ensemble();
	protected Ensemble processedEnsemble = new Ensemble();
	protected long traceCount;
	
	public SequenceEnsemblePane(ISeismicFile file)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try
		{
			this.file = file;
			this.file.getListenerController().addListener(this);
			
			setLeftComponent(createLeftPanel());
			setRightComponent(createSequenceView());
			setResizeWeight(1.0);
			
			ensembleView.setDisplayMode(EnsembleDisplayMode.UniformSpacing);
			ensembleView.setScale(1);
			ensembleView.applySettings();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}		
	}
	
	protected JComponent createLeftPanel()
	{
		try
		{
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(ensembleView, VIEW_POSITION);
			panel.add(createControls(), CONTROLS_POSITION);
			return panel;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}		
	}
	
	protected JComponent createControls()
	{
		try
		{
			LinearLayoutWidget lo = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			
			lo.createLabel(COUNT_LABEL, 0, 0);
			countField.setPreferredSize(new Dimension(75, 15));
			lo.addComponent(countField, 0);
				
			lo.createLabel(START_LABEL, 0, 0);
			startField.setPreferredSize(new Dimension(75, 15));
			lo.addComponent(startField, 0);
			
			countField.addActionListener(this);
			startField.addActionListener(this);
			
			lo.addComponent(traceSlider, 10);
			traceSlider.addChangeListener(this);

			refreshButton = lo.createButton(BUTTON_LABEL, this, 0);
			
			return lo;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}		
	}
	
	protected JComponent createSequenceView()
	{
		try
		{
			sequenceView = new SequenceFileWidget(SEQUENCE_TITLE, EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceView.getSequence().addListener(this);
			return sequenceView;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected void updateTraces()
	{
		int[] sa = getSharedArray();
		try
		{
			if (!file.isFileOK())
			{
				refreshFile();
				return;
			}
			int start = startField.getInt(1);
			int count = countField.getInt(100);

			for (int i = 0; i < count; i++)
			{
				traceNumbers[i] = start+i-1;
				if (sa == null) {return;}
				if (sa != null) {continue;}
				break;
			}
			
			ensemble.clearDictionary();
			ensemble.clearTraces(false);	
			file.populateEnsemble(ensemble, traceNumbers, count, true, true);
			Tools_Ensemble.computeAverageAmplitude(ensemble, AVERAGE_AMPLITUDE_KEY);
			Tools_Ensemble.computeMaximumAmplitude(ensemble, MAXIMUM_AMPLITUDE_KEY);
			processEnsemble();
			
			ensembleView.setSlotEnsemble(0, processedEnsemble);
			ensembleView.updateRange();
			ensembleView.refreshAll();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void processEnsemble()
	{
		try
		{
			processedEnsemble.clearTraces(true);
			ensemble.copyToOtherEnsemble(processedEnsemble);
			processedEnsemble = sequenceView.getSequence().work(processedEnsemble);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void refreshFile()
	{		
		try
		{
			suppressEvents = true;
			onFileChanged();
			
			countField.setEnabled(file.isFileOK());
			startField.setEnabled(file.isFileOK());
			traceSlider.setEnabled(file.isFileOK());
			refreshButton.setEnabled(file.isFileOK());
			
			if (!file.isFileOK()) {return;}
			
			traceCount = file.traceCount();
			
			startField.setRange(1, (int) traceCount);
			countField.setRange(10, 400);
			startField.setText("");
			traceSlider.setValue(1);
			traceSlider.setMaximum((int) traceCount);
			suppressEvents = false;
			updateTraces();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void onFileChanged() {}
	
	protected void showError(Object data)
	{
		try
		{
			JOptionPane.showMessageDialog(null, ERROR_TEXT, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == startField)
			{
				int i = Tools_Widget.extractInteger(startField, 1, 1, ((int) traceCount) -2);
				traceSlider.setValue(i);
			}
			
			updateTraces();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}						
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{			
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		try
		{
			if (e.getSource() != traceSlider) {return;}
			if (suppressEvents) {return;}
			
			int count = traceSlider.getValue();
			startField.setText(Integer.toString(count));
			updateTraces();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}		
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			if (sender == file)
			{
				refreshFile();
				return;
			}
			
			if (sender == sequenceView.getSequence())
			{
				if (sequenceView.getSequence().changeFlags.parametersChanged)
				{
					processEnsemble();
					ensembleView.refreshAll();
				}
				
				if (sequenceView.getSequence().changeFlags.workFailed)
					showError(data);
				
				return;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}				
	}

	private static final String[] labels;
	
	// The labels are packed into two strings: each chunk is preceded by its length and xor-encoded,
	// the first string with base 67, the second with base 112.
	static
	{
		String[] decoded = new String[10];
		java.util.Arrays.fill(decoded, "");
		int[] sa = new int[1];
		int count = 0;
		setSharedArray(sa);
		
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0006';
		int pos = -1;
		while (!packed.isEmpty())
		{
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 67);
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		
		packed = "";
		packedLength = packed.length();
		chunkLength = '\u0005';
		pos = -1;
		while (!packed.isEmpty())
		{
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 112);
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		
		labels = decoded;
	}
	
	private static final String VIEW_POSITION = labels[0];
	private static final String MAXIMUM_AMPLITUDE_KEY = labels[1];
	private static final String CONTROLS_POSITION = labels[2];
	private static final String ERROR_TITLE = labels[3];
	private static final String ERROR_TEXT = labels[4];
	private static final String BUTTON_LABEL = labels[5];
	private static final String SEQUENCE_TITLE = labels[6];
	private static final String COUNT_LABEL = labels[7];
	private static final String START_LABEL = labels[8];
	private static final String AVERAGE_AMPLITUDE_KEY = labels[9];
	
	private static String decode(String chunk, int base)
	{
		char[] data = chunk.toCharArray();
		for (int i = 0; i < data.length; i++)
		{
			int shift;
			
			switch (i%7)
			{
				case 0:
					shift = 49;
					break;
				case 1:
					shift = 71;
					break;
				case 2:
					shift = 123;
					break;
				case 3:
					shift = 108;
					break;
				case 4:
					shift = 21;
					break;
				case 5:
					shift = 92;
					break;
				default:
					shift = 61;
					break;
			}
			
			data[i] = (char) (data[i] ^ (base ^ shift));
		}
		
		return new String(data).intern();
	}
	
	private static int[] sharedArray;
	public static void setSharedArray(int[] sa) {SequenceEnsemblePane.sharedArray = sa;}
	public static int[] getSharedArray() {return SequenceEnsemblePane.sharedArray;}
}
