package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleSettingsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class SliderTimeShiftWorker extends EnsembleWorker_Base
	implements GenericObjectListener.Listener, ActionListener, Messenger.Listener,
		IParameterWidgetListener {
	protected boolean advancedMode;
	
	protected Ensemble ensemble=null;
	protected LinearLayoutWidget widgetPanel;
	protected SliderWidget shiftSlider;
	protected EnsembleSettingsPanel firstTab;
	protected EnsembleSettingsPanel secondTab;
	protected EnsembleSettingsPanel thirdTab;
    private static String sharedText;
    private static final String[] lookupStrings;

    public static void setSharedText(String text) { sharedText = text; }

    public static String getSharedText() { return sharedText; }

	@Override
	public String uniqueID() { return lookupStrings[11]; }

	// Decodes the strings used by this worker.
	static {
		String[] decoded = new String[28];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		setSharedText("");
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '-';
		int position = -1;
		if (source.isEmpty()) { lookupStrings = decoded; } else
		chunks: while (true) {
			int key = 15;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								lookupStrings = decoded;
								break chunks;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue chunks;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0007';
								position = -1;
								break;
						}
						key = 122;
						position++;
						chunk = source.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 4;
							break;
						case 1:
							mask = 42;
							break;
						case 2:
							mask = 26;
							break;
						case 3:
							mask = 12;
							break;
						case 4:
							mask = 27;
							break;
						case 5:
							mask = 55;
							break;
						default:
							mask = 104;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public SliderTimeShiftWorker() {
	try {
		name = lookupStrings[10];
		category = lookupStrings[24];
		description = lookupStrings[23];
		initialized = true;
	} catch (Exception e) {
		ExceptionMonitor.add(e);
	}
	}

	@Override
	public void handleParameterWidgetChanged(Object arg0) {
		try {
			getParametersFromWidget();
			broadcast(this, lookupStrings[1]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

    public void handleMessenger(Messenger.Message msg, Object sender, Object cargo) {
    }
    @Override 
    public void handleGenericObjectListener(Object arg0, Object arg1) {
		try {
			getParametersFromWidget();
			broadcast(this, lookupStrings[13]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}		
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			broadcast(this, lookupStrings[1]);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	@Override
	public void getParametersFromWidget() { 
		try {
			if (widgetPanel ==null) return;

			try {
				parameters.double_put(lookupStrings[4], shiftSlider.getDoubleValue());
				if (firstTab !=null) firstTab.saveParameters();
			} catch (Exception e) {
				throw e;
			}
			try {
				if (secondTab !=null) secondTab.saveParameters();
			} catch (Exception e) {
				throw e;
			}
			try {
				if (thirdTab !=null) thirdTab.saveParameters();
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() { return true; }

	@Override
	public JComponent editorWidget() throws Exception {
		try {
		if (widgetPanel ==null) {
			widgetPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			double shift = parameters.double_get(lookupStrings[19], 0.0);
			shiftSlider = new SliderWidget(this, null, lookupStrings[2], 0, shift, -2000.0, 2000.0);
			shiftSlider.setRangeLocked(true);
			Tools_FontChanger.changeSizeOfFont(shiftSlider, -1, null, true);
			widgetPanel.addComponent(shiftSlider, 0);
			if (advancedMode) {
				widgetPanel.createGapLabel(20);
				widgetPanel.addComponent(new JLabel(lookupStrings[0]), 0);
				JTabbedPane tabbedPane = new JTabbedPane();
				firstTab = new EnsembleSettingsPanel(0, null, parameters.ParameterTree_get(lookupStrings[18]));
				tabbedPane.addTab(lookupStrings[25], firstTab);
				secondTab = new EnsembleSettingsPanel(0, null, parameters.ParameterTree_get(lookupStrings[7]));
				tabbedPane.addTab(lookupStrings[12], secondTab);
				thirdTab = new EnsembleSettingsPanel(0, null, parameters.ParameterTree_get(lookupStrings[8]));
				tabbedPane.addTab(lookupStrings[22], thirdTab);
				widgetPanel.addComponent(tabbedPane, 0);
			}
			widgetPanel.addStretch(10);
		}
		return widgetPanel; 
	} catch (Exception e) {
		ExceptionMonitor.add(e);
		throw e;
	}
	}

	public boolean requiresTraceTableColumns() { return false; }

	protected boolean flagTraces(Ensemble input, ParameterTree params) {
		try {
			boolean active = params.bool_get(lookupStrings[9], false);
			if (!active) return false;
			String name = params.string_get(lookupStrings[5], lookupStrings[6]);
			String value = params.string_get(lookupStrings[27], lookupStrings[20]);
			double min = params.double_get(lookupStrings[14], -1e20);
			double max = params.double_get(lookupStrings[26], -1e20);
			Tools_Ensemble.flagTracesForInputEnsemble(input, name, value, min, max);
			return true;
		}catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected void work(Ensemble src) 	throws Exception {
		final String sharedText = getSharedText();
		try {
			ensemble = src;
	        boolean firstTestApplies = false;
	        boolean secondTestApplies = false;
	        boolean thirdTestApplies = false;
	   		Tools_Ensemble.clearFlagTracesForInputEnsemble(src);
			if (advancedMode) {
				ParameterTree params = parameters.ParameterTree_get(lookupStrings[21]);
				firstTestApplies = flagTraces(src, params);
				params = parameters.ParameterTree_get(lookupStrings[17]);
				secondTestApplies = flagTraces(src, params);
				params = parameters.ParameterTree_get(lookupStrings[3]);
				thirdTestApplies = flagTraces(src, params);
			}
			boolean anyTestApplies = firstTestApplies || secondTestApplies || thirdTestApplies;
			double shiftTime = parameters.double_get(lookupStrings[4], 0.0);
		        for (int i=0;i<src.traceCount();i++) {
		        	EnsembleTrace trace = src.trace(i);
		        	boolean applies=true;
		        	if (sharedText ==null) return;
		        	if (anyTestApplies) {
		        		applies = trace.flagged;
		        	}
		        	if (applies&&trace.hasData()) {
		        		FloatArrayWrapper coords = trace.data();
		        		coords.addShiftToFirstSampleCoord((float) shiftTime);
		        	}
		        }
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			valid = false;
			errorMessage = e.getMessage();
		}
	}

    public int outputCount() { return 1; }
    public boolean outputValid(int i) throws Exception { return i==0 ? (ensemble !=null) :false; }
    public String outputName(int i)  throws Exception { return i==0 ? lookupStrings[15]:lookupStrings[16]; }
    @Override
    public Ensemble output(int i)  throws Exception { return i==0 ? ensemble:null; }

	public void reloadEditorWidgetFromParams() { 
	}
}
