/*
 * Holds the picking state that the pick tools and windows share, and writes picks into trace
 * headers. Setters such as setPeakType and the layer table's setValueAt change a field and then
 * call fireChanged, which broadcasts the model to the broadcaster's listeners. Public flags
 * changed directly announce nothing unless the caller fires. A pointer pick goes through
 * applyDragEvent and a control-point curve through applyCurveEdit. Both find the header entry with
 * pickEntry, so the target's dictionary must already hold its float pick entry, added last.
 */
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

	/**
	 * Read by applyDragEvent to choose which local extremum a pick snaps to; NoEvent skips
	 * snapping altogether.
	 */
	protected PeakType peakType = PeakType.Peak;
	protected final GenericObjectListener broadcaster = new GenericObjectListener();
	/**
	 * One row per layer, and the shown layer number is the row plus one, so removing a row
	 * renumbers the layers after it.
	 */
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
		// A null or unchanged type returns before fireChanged, so listeners hear only real
		// changes.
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
		// Row 0 shows 1 and its kind's name, e.g. 1 and Primary.
		return column == 0 ? Integer.valueOf(row + 1) : layers.get(row).name();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Only the kind column takes edits, and a null value is ignored.
		if (column != 1 || value == null) {
			return;
		}
		// The value's text must be a PickColumn name exactly, else valueOf throws
		// IllegalArgumentException and the layer keeps its kind.
		layers.set(row, PickColumn.valueOf(value.toString()));
		fireTableCellUpdated(row, column);
		fireChanged();
	}

	/** Whether the pick tools leave the pointer event alone: only the Pick mode picks with the pointer. */
	public boolean isIgnored(com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler handler) {
		return pickMode != PickMode.Pick;
	}

	/**
	 * The header entry that the pick tools write in an ensemble shown with its traces one apart: the float
	 * entry added last to its dictionary (the picking windows add their pick entry before an edit); -1 if none.
	 */
	protected int pickEntry(com.SoldeBex.Ensemble.Ensemble ensemble) throws Exception {
		com.SoldeBex.Ensemble.EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// Walks from the last entry down, so the newest float entry wins.
		for (int i = dictionary.size() - 1; i >= 0; i--)
			if (dictionary.getEntry(i).dataType == com.SoldeBex.Data.DataType.Float) return dictionary.getEntry(i).index;
		return -1;
	}

	/**
	 * Picks along the curve of the editor's control points (x the trace number, y the time): each target trace
	 * between the first and last point takes the curve's time there. False when the curve has fewer than 2 points.
	 */
	public boolean applyCurveEdit(com.BrasaLin.Windows.Java2D.UserEventHandler.CurvePointEditor editor,
			com.SoldeBex.Ensemble.Ensemble source, com.SoldeBex.Ensemble.Ensemble target) throws Exception {
		int count = editor.getPointCount();
		int entry = pickEntry(target);
		// A segment needs two points, and the target needs a pick entry.
		if (count < 2 || entry < 0) return false;
		double[][] points = new double[count][];
		for (int i = 0; i < count; i++) points[i] = new double[] { editor.getX(i), editor.getY(i) };
		// Sorting by x lets the loop below step through the segments only forward as the trace
		// number grows.
		java.util.Arrays.sort(points, (a, b) -> Double.compare(a[0], b[0]));
		// Only whole trace numbers inside both the curve's x range and the target are picked:
		// points at x 2.4 and 7.6 on 10 traces pick traces 3 to 7.
		int first = Math.max(0, (int) Math.ceil(points[0][0]));
		int last = Math.min(target.traceCount() - 1, (int) Math.floor(points[count - 1][0]));
		for (int t = first, p = 0; t <= last; t++) {
			while (p < count - 2 && points[p + 1][0] < t) p++;
			double span = points[p + 1][0] - points[p][0];
			// Two points at the same x give a zero span, and the weight 0 then takes the left
			// point's time instead of dividing by zero.
			double w = span > 0 ? (t - points[p][0]) / span : 0.0;
			// Linear interpolation: points (2, 100) and (6, 300) give trace 3 the time 100 + 0.25
			// * 200 = 150.
			target.trace(t).header().putFloat(entry, (float) (points[p][1] + w * (points[p + 1][1] - points[p][1])));
		}
		// False when the curve lies wholly outside the target's traces, as no trace was then
		// written.
		return last >= first;
	}

	/**
	 * Picks with the pointer: the target trace under the pointer takes the pointer's time, moved to the nearest
	 * event (peak or trough) of the source trace within 5 pixels of the layer when snapping. With dragOnly,
	 * only a drag step picks. False when nothing was picked.
	 */
	public boolean applyDragEvent(com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler handler,
			com.SoldeBex.Ensemble.Ensemble source, com.SoldeBex.Ensemble.Ensemble target,
			com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence worker, boolean snapToEvent,
			com.BrasaLin.Windows.Java2D.LayerRegistry layer, boolean dragOnly) throws Exception {
		if (dragOnly && !handler.dragging) return false;
		int t = (int) Math.round(handler.worldX);
		int entry = pickEntry(target);
		if (t < 0 || t >= target.traceCount() || entry < 0) return false;
		double time = handler.worldY;
		// Snapping needs the caller's request, the model's snap flag, an event type and a source
		// trace at the same index.
		if (snapToEvent && snap && peakType != PeakType.NoEvent && t < source.traceCount()) {
			com.SoldeBex.Data.FloatArrayWrapper data = source.trace(t).data();
			double dt = data.getSampleInterval();
			double start = data.getFirstSampleCoord_WithShifts();
			// The search half-width is 5 pixels turned into time by the layer's vertical scale;
			// without a layer it is one sample interval.
			double window = layer == null ? dt : Math.abs(layer.toWorldY(5) - layer.toWorldY(0));
			// The range is clamped to 1 and length - 2 so that both neighbours i - 1 and i + 1
			// exist; with time 100, window 8, start 0 and dt 4 it spans samples 23 to 27.
			int from = Math.max(1, (int) ((time - window - start) / dt));
			int to = Math.min(data.length() - 2, (int) ((time + window - start) / dt));
			double best = Double.MAX_VALUE;
			for (int i = from; i <= to; i++) {
				float v = data.getSample(i);
				// A peak is at least its left neighbour and above its right one, and a trough is
				// the mirror; on a flat top of equal samples only the last one qualifies.
				boolean event = peakType == PeakType.Peak
					? v >= data.getSample(i - 1) && v > data.getSample(i + 1)
					: v <= data.getSample(i - 1) && v < data.getSample(i + 1);
				double at = start + i * dt;
				// Keeps the event nearest the pointer's time; if none is found, the pointer's own
				// time is written.
				if (event && Math.abs(at - handler.worldY) < best) {
					best = Math.abs(at - handler.worldY);
					time = at;
				}
			}
		}
		target.trace(t).header().putFloat(entry, (float) time);
		return true;
	}
}
