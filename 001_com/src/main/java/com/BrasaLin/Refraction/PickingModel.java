package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The shared state of interactive first break picking: the event that picks
 * snap to, the edit mode, the display options and the table of pick layers
 * (a number and the trace table column kind each layer writes to).
 * Listeners registered on the broadcaster hear of every change.
 */
public class PickingModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/** The edit modes of the pick tools. */
	public enum PickMode {
		Pick,
		ControlPointAdd,
		ControlPointKill,
		ControlPointSelect
	}

	/** The trace table column kinds a pick layer writes to. */
	public enum PickColumn {
		Primary,
		Secondary
	}

	private static PickingModel instance;

	public PickMode pickMode = PickMode.Pick;
	public boolean addPoints = false;
	public boolean snap = true;
	public boolean pointsVisible = true;
	public boolean plotOnChange = false;
	public boolean active = false;
	public boolean syncSelection = true;

	protected PeakType peakType = PeakType.Peak;
	protected final GenericObjectListener broadcaster = new GenericObjectListener();
	protected final ArrayList<PickColumn> layers = new ArrayList<PickColumn>();

	public PickingModel() {
		layers.add(PickColumn.Primary);
		layers.add(PickColumn.Secondary);
	}

	public static synchronized PickingModel getInstance() {
		if (instance == null) {
			instance = new PickingModel();
		}
		return instance;
	}

	public PeakType getPeakType() {
		return peakType;
	}

	public void setPeakType(PeakType type) {
		if (type == null || type == peakType) {
			return;
		}
		peakType = type;
		fireChanged();
	}

	public GenericObjectListener getBroadcaster() {
		return broadcaster;
	}

	/** Tells the listeners that the picking state changed. */
	public void fireChanged() {
		broadcaster.broadcast(this, null);
	}

	@Override
	public int getRowCount() {
		return layers.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "#" : "";
	}

	@Override
	public Object getValueAt(int row, int column) {
		return column == 0 ? Integer.valueOf(row + 1) : layers.get(row).name();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column != 1 || value == null) {
			return;
		}
		layers.set(row, PickColumn.valueOf(value.toString()));
		fireTableCellUpdated(row, column);
		fireChanged();
	}
}
