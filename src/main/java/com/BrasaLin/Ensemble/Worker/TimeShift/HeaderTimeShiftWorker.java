package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.AngleTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class HeaderTimeShiftWorker extends EnsembleWorker_Base
	implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {
	protected Ensemble ensemble=null;

	protected LinearLayoutWidget widgetPanel;
	protected ComboStringListWrapper choiceWidget;

	private static final String[] lookupStrings;

	@Override
	public String uniqueID() { return lookupStrings[7]; }

	// Decodes the strings used by this worker.
	static {
		String[] decoded = new String[18];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0018';
		int position = -1;
		if (source.isEmpty()) { lookupStrings = decoded; } else
		chunks: while (true) {
			int key = 71;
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
								chunkLength = '\u0006';
								position = -1;
								break;
						}
						key = 54;
						position++;
						chunk = source.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 65;
							break;
						case 1:
							mask = 86;
							break;
						case 2:
							mask = 106;
							break;
						case 3:
							mask = 14;
							break;
						case 4:
							mask = 72;
							break;
						case 5:
							mask = 109;
							break;
						default:
							mask = 116;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public HeaderTimeShiftWorker() {
	try {
		name = lookupStrings[9];
		category = lookupStrings[0];
		description = lookupStrings[4];
		initialized = true;
	} catch (Exception e) {
		ExceptionMonitor.add(e);
	}
	}

    public void handleMessenger(Messenger.Message msg, Object sender, Object cargo) {
    	try {
    		if (msg ==Messenger.Message.ColumnsModified || msg ==Messenger.Message.ProjectVersionChanged) {
				refreshItems();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }
    @Override 
    public void handleGenericObjectListener(Object arg0, Object arg1) {
		try {
			final String chosenString = choiceWidget.getSelectedString();
	        parameters.string_put(lookupStrings[16], chosenString);
	        broadcast(this, lookupStrings[13]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}		
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			broadcast(this, lookupStrings[12]);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	@Override
	public void getParametersFromWidget() { 
		try {
			if (widgetPanel ==null) return;
			final String chosenString = choiceWidget.getSelectedString();
	        parameters.string_put(lookupStrings[16], chosenString);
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
			String startingString = parameters.string_get(lookupStrings[16], lookupStrings[6]);
	         choiceWidget = new ComboStringListWrapper();
	         choiceWidget.listener().addListener(this);
	         choiceWidget.setPreferredSelected(startingString);

	        widgetPanel.addComponent(new JLabel(lookupStrings[1]), 0);
	        widgetPanel.addComponent(choiceWidget, 0);
			
			refreshItems();
			widgetPanel.addStretch(10);
			Messenger.singleton().addListener(this);
		}
		return widgetPanel; 
	} catch (Exception e) {
		ExceptionMonitor.add(e);
		throw e;
	}
	}

	protected void refreshItems() {
		try {
			RefractionContext.getFlags();
			if (widgetPanel ==null) return;
			ArrayList<String> list=null;
			if (AppType.isRefraction()) {
				list = AngleTools.columnNames(lookupStrings[17]);
			}
			if (AppType.isVelocity()) {
				
			}
			Collections.sort(list);
	        choiceWidget.setStringArray(list);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void work(Ensemble src) 	throws Exception {
		final String sharedText = SliderTimeShiftWorker.getSharedText();
		try {
			ensemble = src;
			if (widgetPanel !=null) {
				final String chosenString = choiceWidget.getSelectedString();
				parameters.string_put(lookupStrings[11], chosenString);
			}
			String s = parameters.string_get(lookupStrings[16], lookupStrings[8]);
			if (ensemble.dictionary().containsEntry(lookupStrings[14], s)) {
				int entryIndex = ensemble.dictionary().getEntryIndex(lookupStrings[5], s);
				for (int trace=0;trace<ensemble.traceCount();trace++) {
					EnsembleTrace tr = ensemble.trace(trace);
					double timeShift = tr.header().getDouble(entryIndex);
					tr.data().addShiftToFirstSampleCoord((float) timeShift);
					if (sharedText ==null) return;
				}
			}
			if (ensemble.dictionary().containsEntry(lookupStrings[10], s)) {
				int entryIndex = ensemble.dictionary().getEntryIndex(lookupStrings[15], s);
				for (int trace=0;trace<ensemble.traceCount();trace++) {
					EnsembleTrace tr = ensemble.trace(trace);
					double timeShift = tr.header().getDouble(entryIndex);
					tr.data().addShiftToFirstSampleCoord((float) timeShift);
					if (sharedText ==null) return;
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
    public String outputName(int i)  throws Exception { return i==0 ? lookupStrings[3]:lookupStrings[2]; }
    @Override
    public Ensemble output(int i)  throws Exception { return i==0 ? ensemble:null; }

	public void reloadEditorWidgetFromParams() { 
	}
}
