package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Stack.LoopControl;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * PickTablePanel displays a list of ensembles/records and allows for first arrival picking.
 */
public class PickTablePanel extends LinearLayoutWidget implements ActionListener, ListSelectionListener, GenericObjectListener.Listener, Messenger.Listener {

	// Declare variables.
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected JLabel statusLabel;
	protected JTable table;
	protected JProgressBar progressBar;
	protected PickOptionsPanel picker;
	protected SeismicLine gather;
	protected int selectedRow;

    /**
     * Retrieves the broadcaster.
     * @return broadcaster
     */
    public GenericObjectListener getBroadcaster() {
        return broadcaster;
    }
	
    /**
     * Retrieves the picker.
     * @return picker
     */
    public PickOptionsPanel getPicker() {
        return picker;
    }

    /**
	 * Constructs a new PickTablePanel
	 */
	public PickTablePanel() {
		// Call super @ LinearLayoutWidget
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		// Assign values to declared variables.
		statusLabel = new JLabel(labels[0], JLabel.CENTER);
		table = new JTable();
		progressBar = new JProgressBar();
		selectedRow = 0;

		try {
			{
				// Set the status label's default display.
				statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
				addComponent(statusLabel, 0);

				// Initialize "picker" to a PickOptionsPanel.
				picker = new PickOptionsPanel();

				{
					// Initialize "row" to vertical widget and set its parent to this.
					LinearLayoutWidget row = (LinearLayoutWidget) createVertical(0, labels[2], 0);
					row.addComponent(progressBar, 0);

				}
				
				// Add a scroll pane and table to this.
				addComponent(new JScrollPane(table), 10);
				table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				table.getSelectionModel().addListSelectionListener(this);

				addComponent(picker, 0);

				// Change the font size
				Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

				// Initialize the table model.
				updateTableModel();
			}

			// Register this as a listener for Messenger via the singleton pattern.
			Messenger.singleton().addListener(this);

		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Handles all of the handleMessage messages.
	 */
	@Override public void handleMessenger(Messenger.Message what, Object argument, Object argument2) {
		try {
            if(what == Messenger.Message.OffsetBinSizeChanged)
                refreshPicks();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Updates the table model.
	 */
	protected void updateTableModel() {
		// Get the shared key.
		String sharedKey = PickOptionsPanel.getSharedKey();

		try {
			// Use the gather's processor as the model, otherwise a default table model.
			if(gather != null)
				table.setModel(gather.getProcessor());
			if(gather == null || sharedKey != null)
				table.setModel(new DefaultTableModel());

			// Set the selected row to 0.
			selectedRow = 0;

			// Notify that the ensemble has been changed.
			broadcaster.broadcast(this, null);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Refreshes the picking process.
	 */
	protected void refreshPicks() {
		try {
			if(gather == null)
				table.setModel(new DefaultTableModel());
			else {
				// Retrieve the offset bin size from the refraction context.
				int binWidth = RefractionContext.getInstance().getOffsetBinSize();
				
				// If the gather determines that the bin width has changed ...
				if(gather.isDifferentFrom((double) binWidth))
					// Run the stack process.
					gather.rebuildProcessor(binWidth, progressBar);
				
				// Update the model used in the table.
				updateTableModel();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Handles all messages broadcast via the broadcasting mechanism.
	 */
	@Override public void handleGenericObjectListener(Object object, Object argument) {
		// Get the shared key.
		String sharedKey = PickOptionsPanel.getSharedKey();

		try {
			// If the object is null, do nothing.
			if(object == null) {
				return;
			}
			// If the object is a LoopControl (indicating that its state changed)...
			else if(object instanceof LoopControl) {
				LoopControl loop = (LoopControl) object;

				// Retrieve the loop's gather.
				gather = loop.getSeismicLine();

				// If the object version is older than 1001...
				if(gather.getVersion() < 1001) {
					// Update the status label.
					statusLabel.setText(labels[1]);
					statusLabel.setForeground(Color.red);
					gather = null;
				}
				if(gather != null || sharedKey != null) {
					// Update the status label to show the gather's name.
					statusLabel.setText(gather.getName());
					statusLabel.setForeground(Color.blue);
				}

				// Refresh the stack with the new gather.
				refreshPicks();
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Loads the selected record into the ensemble
	 */
	public void loadEnsemble(Ensemble ensemble, boolean broadcast) {
		try {
			// Clear the traces from the ensemble.
			ensemble.clearTraces(false);

			// If the gather is null or the processor is invalid...
			if(gather == null || !gather.getProcessor().isLoaded()) {
				// Notify listeners the ensemble has been changed.
				if(broadcast)
					broadcaster.broadcast(this, null);
			}
			// Otherwise...
			else {
				// If the selected row is negative, set the selected row to zero.
				selectedRow = Math.max(selectedRow, 0);

				// If the selected row is past the last record, set
				// the selected row to the last record.
				selectedRow = Math.min(selectedRow, gather.getProcessor().getRowCount() - 1);

				try {
					// Set the appWindow to wait.
					if(SharedApplicationData.singleton().appFrame() != null)
					SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
				catch (Exception e) {
					// The cursor could not be set.
					e.printStackTrace();
				}

				// Load the selected record into the ensemble.
				gather.getProcessor().loadTraces(selectedRow, ensemble, false);
				
				// Populate the shared traceTable using the ensemble's trace index.
				RefractionContext.getInstance().getTraceTableWrapper().traceTable().populateEnsembleUsingTraceIndex(ensemble);

				// Pass the ensemble to the refraction context.
				RefractionContext.getInstance().shiftTraces(ensemble, true, true);
				RefractionContext.getInstance().ensembleLoaded(ensemble);

				try {
					// Switch the cursor back to the default.
					Cursor default_cursor = Cursor.getDefaultCursor();
					if(SharedApplicationData.singleton().appFrame() != null)
						SharedApplicationData.singleton().appFrame().setCursor(default_cursor);
				}
				catch (Exception e) {
					// Print the information on the exception.
					e.printStackTrace();
				}

				// Notify listeners the ensemble has been changed.
				if(broadcast)
					broadcaster.broadcast(this, null);
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Decrements the selected table row */
	public void selectPrevious() {
		try {
			// If the gather is null, exit the subroutine.
			if(gather == null)
				return;
			
			// Decrease the selected row.
			selectedRow--;
			
			// Notify listeners the ensemble has been changed.
			broadcaster.broadcast(this, null);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Increments the selected table row */
	public void selectNext() {
		try {
			// If the gather is null, exit the subroutine.
			if(gather == null)
				return;
			
			// Increase the selected row.
			selectedRow++;
			
			// Notify listeners the ensemble has been changed.
			broadcaster.broadcast(this, null);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Handles selection changes in the table
	 * */
	@Override public void valueChanged(ListSelectionEvent event) {
		try {
			if(event.getSource() == table.getSelectionModel()) {
				// Store the table's selected row.
				selectedRow = table.getSelectedRow();

				// Notify listeners the ensemble has been changed.
				broadcaster.broadcast(this, null);
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Handles all of the actionEvent messages.
	 */
	@Override public void actionPerformed(ActionEvent event) {
	}

	// CONSTANTS
	// String labels
	private final static String[] labels;

	// Decodes the labels.
	static {
		String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0013';
		int position = -1;
		while (!packed.isEmpty()) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 7) {
					case 0:
						key = 79;
						break;
					case 1:
						key = 94;
						break;
					case 2:
						key = 94;
						break;
					case 3:
						key = 17;
						break;
					case 4:
						key = 122;
						break;
					case 5:
						key = 42;
						break;
					default:
						key = 97;
						break;
				}
				chars[index] = (char) (chars[index] ^ (111 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		labels = decoded;
	}
}
