/*
 * Edits an EnsembleWorker_Sequence in a vertical split. The top holds the worker list beside a
 * column with a worker chooser and buttons to move, toggle and delete workers, and the bottom
 * shows the selected worker's editor widget or a blank placeholder. Buttons and the chooser call
 * mutating methods on the sequence. The panel registers itself as the sequence's listener, and
 * handleGenericObjectListener reads the sequence's change flags to re-enable buttons by the
 * selected index and swap the bottom component. Every public entry point catches exceptions and
 * reports them to ExceptionMonitor instead of letting them propagate.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SequenceEditorPanel extends JSplitPane
				 implements ListSelectionListener,
							ActionListener,
							WorkerMenuButton.WorkerSelectionListener,
							GenericObjectListener.Listener
{
	/**
	 * The sequence being edited, set once in the constructor; every button, the list and the
	 * chooser act on this same instance.
	 */
	protected EnsembleWorker_Sequence sequence;
	
	// toolbars
	protected JButton moveUpButton;
	protected JButton moveDownButton;
	protected JButton toggleButton;
	protected JButton deleteButton;
	protected JButton deleteAllButton;
	
	/**
	 * Built in createTopComponent, so it is null until the constructor has called that method.
	 */
	protected SequenceScrollWidget workerList;
	protected WorkerMenuButton workerChooser;

	/**
	 * Placeholder shown when the selected worker has no editor widget; its 300x300 minimum size
	 * keeps the divider from collapsing the bottom area.
	 */
	protected JPanel editorPanel = new JPanel();

	/**
	 * Eight entries filled by the static block below: indexes 1 and 2 are toggle tooltips, 3 to 7
	 * are button tooltips, and 0 is printed by valueChanged.
	 */
	private static final String[] labels;

	// decodes the encoded label table
	static {
		String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '"';
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
		outer: while (true) {
			int key = 55;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (pass) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0014';
								position = -1;
								break;
						}
						key = 46;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 44;
							break;
						case 1:
							mask = 38;
							break;
						case 2:
							mask = 97;
							break;
						case 3:
							mask = 16;
							break;
						case 4:
							mask = 97;
							break;
						case 5:
							mask = 45;
							break;
						default:
							mask = 21;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public SequenceEditorPanel(EnsembleWorker_Sequence sequence) {
		super(JSplitPane.VERTICAL_SPLIT);
		
		try {
			// build panel from top to bottom
			this.sequence = sequence;
			// Registering before the top component exists means the buttons are still null at this
			// point; any exception from an early notification is caught inside the handler.
			this.sequence.addListener(this);
			// Must run before resetPanel, which dereferences the buttons this call creates.
			setTopComponent(this.createTopComponent());
			editorPanel.setMinimumSize(new Dimension(300, 300));
			// resetPanel then replaces this placeholder with a fresh blank JLabel, so the initial
			// bottom view is empty and all four worker buttons start disabled.
			setBottomComponent(editorPanel);
			
			//
			// set initial state
			//
			resetPanel();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	public void toggleUnlocked() {
		try {
			sequence.toggle_unlocked();
			// Repaints the list canvas directly so the new state shows in the list.
			workerList.repaintCanvas();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	public void toggleSelection() {
		try {
			sequence.toggleSelected();
			
			EnsembleWorker_Base worker = sequence.getSelectedWorker();
			// getSelectedWorker can return null when nothing is selected; the icon is then left
			// unchanged.
			if (worker != null)
				updateToggleButton(worker);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	protected JComponent createTopComponent() {
		try {
			// toolbar in horizontal layout manager
			LinearLayoutWidget toolbar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			
			// worker list on the left
			workerList = new SequenceScrollWidget(sequence);
			// The list gets stretch weight 10, while the button column added next is created with
			// weight 0.
			toolbar.addComponent(workerList, 10);
			
			// configure these widgets in a vertical split
			LinearLayoutWidget split = toolbar.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null, 0);
			
			// The second argument is true only for interactive sequences, and this panel is passed
			// as the selection listener so onWorkerSelected receives picks.
			workerChooser = new WorkerMenuButton(sequence,
												 sequence.getType() == EnsembleWorker_Sequence.SequenceType.Interactive,
												 this);
			split.addComponent(workerChooser, 0);

			// move up/down/delete
			split.addStretch(10);
			moveUpButton = ToolIcons.addButtonToLayout(split, ToolButtonType.Up, labels[5], this);
			moveDownButton = ToolIcons.addButtonToLayout(split, ToolButtonType.Down, labels[4], this);
			toggleButton = ToolIcons.addButtonToLayout(split, ToolButtonType.Toggle_OnState, labels[3], this);
			split.addStretch(10);
			deleteButton = ToolIcons.addButtonToLayout(split, ToolButtonType.Delete, labels[6], this);
			deleteAllButton = ToolIcons.addButtonToLayout(split, ToolButtonType.DeleteAll, labels[7], this);

			return toolbar;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// On failure the buttons created so far stay assigned and the rest stay null; the
			// constructor installs a null top component.
			return null;
		}
	}

	public void handleGenericObjectListener(Object object, Object parameter) {
		try {
			// ignore events from other objects we may be listening to
			if (object != sequence)
				return;
		
			if (sequence.changeFlags.contentChanged) {
				
				// Clears all controls first, so an empty sequence or an out-of-range index leaves
				// every worker button disabled.
				resetPanel();
				
				// handle empty sequence
				if (sequence.size() < 1) {
					return;
				}
				 
				// enable controls that apply to any worker
				int workerIndex = sequence.getSelectedIndex();
				if (workerIndex < 0 || workerIndex >= sequence.size())
					return;
				
				// Up needs a predecessor and down a successor: with 3 workers, index 0 enables
				// only down, index 2 only up, and index 1 both.
				moveUpButton.setEnabled(workerIndex >= 1);
				moveDownButton.setEnabled(workerIndex < sequence.size() - 1);
				deleteButton.setEnabled(true);
				toggleButton.setEnabled(true);
				
				//
				// build editor gui (only needed if the selected worker has one)
				//
							
				EnsembleWorker_Base worker = sequence.worker(workerIndex);
				if (worker.hasEditorWidget()) {
		
					// give the worker the shared statics project before editing
					RefractionContext context = RefractionContext.getInstance();
					// The shared statics project is set before editorWidget is fetched, so the
					// widget is built with the current context.
					worker.setRefractionStaticsProject(context);
					
		            JComponent component = worker.editorWidget();
		            
		            // if editor has not changed, do nothing
		            if (getBottomComponent() == component)
		            	return;
		            
		            component.setMinimumSize(new Dimension(300, 300));
		            setBottomComponent(component);  // new editor widget
				}
				else {
					setBottomComponent(editorPanel);  // empty gui
				}
				
				updateToggleButton(worker);

			}
			
			// Unlike the content branch, no reset happens first, so a worker whose widget is
			// already shown keeps it and returns early.
			if (sequence.changeFlags.selectionChanged) {
			
				int workerIndex = sequence.getSelectedIndex();
				if (workerIndex < 0 || workerIndex >= sequence.size())
					return;
				
				// enable controls that apply to any worker
				moveUpButton.setEnabled(workerIndex >= 1);
				moveDownButton.setEnabled(workerIndex < sequence.size() - 1);
				deleteButton.setEnabled(true);
				toggleButton.setEnabled(true);
				
				
				//
				// build editor gui (only needed if the selected worker has one)
				//
							
				EnsembleWorker_Base worker = sequence.worker(workerIndex);
				if (worker.hasEditorWidget()) {
		
					// give the worker the shared statics project before editing
					RefractionContext context = RefractionContext.getInstance();
					worker.setRefractionStaticsProject(context);

		            JComponent component = worker.editorWidget();
		            
		            // if editor has not changed, do nothing
		            if (getBottomComponent() == component)
		            	return;
		            
		            component.setMinimumSize(new Dimension(300, 300));
		            setBottomComponent(component);  // new editor widget
				}
				else {
					setBottomComponent(editorPanel);  // empty gui
				}
		
				updateToggleButton(worker);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onWorkerSelected(EnsembleWorker_Base worker) {
		try {
			// Only appends the worker; no button or editor state is changed here directly.
			sequence.add(worker);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// Toggle updates its own icon immediately and returns before the other buttons are
			// checked.
			if (event.getSource() == toggleButton) {
				sequence.toggleSelected();
				
				EnsembleWorker_Base worker = sequence.getSelectedWorker();
				if (worker != null)
					updateToggleButton(worker);
				return;
			}
			
			if (event.getSource() == moveDownButton) {
				sequence.moveLater();
			}
			else if (event.getSource() == moveUpButton) {
				sequence.moveEarlier();
			}
			else if (event.getSource() == deleteButton) {
				sequence.remove();
			}
			else if (event.getSource() == deleteAllButton) {
				// The panel is reset explicitly after clearing instead of waiting for a
				// notification.
				sequence.clear();
				resetPanel();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	protected void resetPanel() {
		try {
			// deleteAllButton is not disabled here, so clearing stays available even when nothing
			// is selected.
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			deleteButton.setEnabled(false);
			toggleButton.setEnabled(false);
			// Installs a new blank JLabel on each call rather than editorPanel, discarding any
			// current editor widget.
			setBottomComponent(new JLabel());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	protected void updateToggleButton(EnsembleWorker_Base worker) {
		try {
			// The icon and tooltip follow the worker's enabled flag: labels[1] when enabled,
			// labels[2] when disabled.
			if (worker.enabled) {
				toggleButton.setIcon(ToolIcons.sharedOpenIcon());
				toggleButton.setToolTipText(labels[1]);
			}
			else {
				toggleButton.setIcon(ToolIcons.sharedSaveIcon());
				toggleButton.setToolTipText(labels[2]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		try {
			// Ignores intermediate events while a list selection is still being dragged.
			if (event.getValueIsAdjusting())
				return;
			
			System.out.println(labels[0]);
			
			resetPanel();
			
			// handle empty sequence
			if (sequence.size() < 1) {
				return;
			}
			
			// enable controls that apply to any worker
			int workerIndex = 0;
			if (workerIndex < 0 || workerIndex >= sequence.size())
				return;
			
			moveUpButton.setEnabled(workerIndex >= 1);
			moveDownButton.setEnabled(workerIndex < sequence.size() - 1);
			deleteButton.setEnabled(true);
			toggleButton.setEnabled(true);
			
			//
			// build editor gui (only needed if the selected worker has one)
			//
						
			EnsembleWorker_Base worker = sequence.worker(workerIndex);
			if (worker.hasEditorWidget()) {
	            // Unlike handleGenericObjectListener, the statics project and minimum size are not
	            // set here; without an editor widget the blank label from resetPanel stays.
	            setBottomComponent(worker.editorWidget());  // new editor widget
			}
			
			// show toggle buttons
			updateToggleButton(worker);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
