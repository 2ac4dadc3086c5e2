package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.LegendPanel;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.RangeModel;
import com.BrasaLin.Windows.Java2D.Paintables.CursorView;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePainter;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePainter2;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerHandler;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EnsemblePanel extends JPanel implements ComponentListener, SliderPanel.SliderListener, PlotCanvas.PaintListener, GenericObjectListener.Listener, Messenger.Listener
{
    public interface EnsemblePanelListener
    {
        void onPanelEvent(EnsemblePanel panel,int slot,boolean modified);

    }

    public static class EnsembleSlot
    {
        private static final String[] labels;
        static
        {
            String[] result = new String[3]; java.util.Arrays.fill(result, "");
            int count = 0;
            String packed = "";
            int total = packed.length();
            char len = '\u0005';
            int pos = -1;
            while (!packed.isEmpty())
            {
                pos++;
                char[] store = packed.substring(pos, pos + len).toCharArray();
                int key = 'u';
                for (int i = 0, l = store.length, dr; i < l; store[i++] ^= key ^ dr)
                    dr = (i % 7) == 0 ? 0x28 : (i % 7) == 1 ? 0x7A : (i % 7) == 2 ? 0x5B : (i % 7) == 3 ? 0x01 : (i % 7) == 4 ? 0x09 : (i % 7) == 5 ? 0x3F : 0x06;
                result[count++] = new String(store).intern();
                // each further entry is preceded by its length
                if ((pos += len) < total)
                {
                    len = packed.charAt(pos);
                    continue;
                }
                break;
            }
            labels = result;
        }

        public Range_Double range;
        public PlotCanvas panel;
        public RangeModel headerArea = new RangeModel();
        public SliderPanel scroller;
        public LayerRegistry valueGauge;
        public ValuePanel infoPanel = new ValuePanel();
        public BarPanel detailPanel = new BarPanel();
        public JLabel titleLabel = new JLabel(labels[2], JLabel.CENTER);
        public JComponent headerComponent = null;
        public PointerHandler pointer = new PointerHandler();
        public EnsembleDisplayMode type = EnsembleDisplayMode.TraceHeader;
        public String name = labels[0], unit = labels[1];
        public int left = 0, right = 0, width = 0;
        
        public EnsemblePainter2 ensembleView = new EnsemblePainter2();
        public EnsemblePainter markerView = new EnsemblePainter();
        public CursorView cursorView = new CursorView();

        protected Ensemble ensemble;

        public EnsembleSlot()
        {
            range = new Range_Double();
        }

        public void setEnsemble(Ensemble ens)
        {
            try
            {
                ensemble =ens;
                detailPanel.setEnsemble(ens);
                infoPanel.setEnsemble(ens);
                ensembleView.setEnsemble(ens);
                markerView.setEnsemble(ens);
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }

        public Ensemble getEnsemble()
        {
            return ensemble;
        }

        public void hide()
        {
            panel.setVisible(false);
            titleLabel.setVisible(false);
            detailPanel.setVisible(false);
            infoPanel.setVisible(false);
            scroller.setVisible(false);
            headerArea.setVisible(false);
        }

        public void updateVisibility(boolean visible, int info, boolean showinfo, boolean showdetail, boolean showheader, boolean showtitle)
        {
            panel.setVisible(visible);
            titleLabel.setVisible(visible && showtitle);
            detailPanel.setVisible(visible && showdetail);
            infoPanel.setVisible(visible && showinfo && info >= 1);
            scroller.setVisible(visible);
            headerArea.setVisible(visible && showheader);
        }
    }

    protected ArrayList<WeakReference<EnsemblePanelListener>> listeners = new ArrayList<WeakReference<EnsemblePanelListener>>();

    public void addListener(EnsemblePanelListener listener)
    {
        try
        {
            if(listener != null)
                listeners.add(new WeakReference<EnsemblePanelListener>(listener));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected boolean headerVisible = false;
    protected int headerHeight = 24;
    protected boolean infoVisible = true;
    protected boolean detailVisible = true;
    protected boolean valueVisible = true;
    protected int scale = 2;
    protected boolean labelVisible = true;
    protected ArrayList<EnsembleSlot> slots = new ArrayList<EnsembleSlot>();
    protected EnsembleOptionsWidget dataSource = null;
    public boolean rangeLocked = false;
    protected int visibleCount = 1;
    public boolean markerVisible = true;
    public boolean cursorVisible = false;

    protected LegendPanel titlePanel = new LegendPanel();
    protected boolean active = true;
    protected SliderPanel scrollBar;
    protected Range_Double globalRange = new Range_Double();

    protected ColorMap sharedBuffer = new ColorMap(10);

    private static final String separator;
    static
    {
        char[] store = "".toCharArray();
        int key = 'q';
        for (int i = 0, l = store.length, dr; i < l; store[i++] ^= key ^ dr)
            dr = (i % 7) == 0 ? 0x69 : (i % 7) == 1 ? 0x68 : (i % 7) == 2 ? 0x14 : (i % 7) == 3 ? 0x2D : (i % 7) == 4 ? 0x3A : (i % 7) == 5 ? 0x73 : 0x7D;
        separator = new String(store).intern();
    }

    public void setScale(int scale)
    {
        try
        {
            this.scale = Math.max(scale, 1);
            this.scale = Math.min(this.scale, 10);
            for (EnsembleSlot slot : slots)
            {
                slot.infoPanel.setScale(this.scale);
            }
            layoutSlots();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setHeaderHeight(int height)
    {
        try
        {
            this.headerHeight = Math.max(20, height);
            layoutSlots();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setHeaderVisible(boolean visible)
    {
        try
        {
            headerVisible = visible;
            layoutSlots();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setDetailVisible(boolean visible)
    {
        try
        {
            this.detailVisible = visible;
            layoutSlots();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setLabelVisible(boolean visible)
    {
        try
        {
            this.labelVisible = visible;
            layoutSlots();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setValueVisible(boolean visible)
    {
        try
        {
            this.valueVisible = visible;
            layoutSlots();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setInfoVisible(boolean visible)
    {
        try
        {
            infoVisible = visible;
            layoutSlots();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    public EnsemblePanel(int visible)
    {
        super();

        try
        {
            setLayout(null);

            visible = Math.max(visible, 1);
            visible = Math.min(visible, 20);
            visibleCount = visible;
            for (int i = 0; i < visible; i++)
            {
                EnsembleSlot slot = new EnsembleSlot();

                slot.panel = new PlotCanvas(sharedBuffer);
                slot.panel.addPaintListener(this);
                slot.valueGauge = slot.panel.getLayerRegistry();
                slot.scroller = new SliderPanel(0, this);
                slot.pointer.addListener(this);
                slot.cursorView.showVertical = true;
                slot.cursorView.showHorizontal = false;

                add(slot.panel);
                add(slot.headerArea);
                add(slot.titleLabel);
                add(slot.scroller);
                add(slot.infoPanel);
                add(slot.detailPanel);
                slots.add(slot);
            }
            scrollBar = new SliderPanel(1, this);

            add(titlePanel);
            add(scrollBar);
            addComponentListener(this);

            Messenger.singleton().addListener(this);

            layoutSlots();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setLabelText(int slot, String label)
    {
        try
        {
            slots.get(slot).titleLabel.setText(label);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setSlotComponent(int slot, JComponent comp)
    {
        try
        {
            slots.get(slot).headerComponent = comp;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setPaintStyle(boolean filled, Color color, int size)
    {
        try
        {
            for (EnsembleSlot slot : slots)
            {
                slot.panel.filled = filled;
                slot.panel.paintColor = color;
                slot.panel.paintSize = size;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setRangeStyle(Color color, double width)
    {
        try
        {
            for (EnsembleSlot slot : slots)
            {
                slot.cursorView.width = width;
                slot.cursorView.color = color;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleMessenger(Messenger.Message type, Object sender, Object data)
    {

    }

    protected void applySource()
    {
        try
        {
            if (dataSource == null)
                return;

            for (EnsembleSlot slot : slots)
            {
                dataSource.applySettings(slot.ensembleView);
            }
            refreshSlots();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setSource(EnsembleOptionsWidget ens)
    {
        try
        {
            dataSource = ens;
            dataSource.getChangeListener().addListener(this);
            applySource();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void resetSlots()
    {
        try
        {
            for (EnsembleSlot slot : slots)
            {
                slot.panel.zoomToExtents();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void resetSlot(int slot)
    {
        try
        {
            slots.get(slot).panel.zoomToExtents();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void updateSlots()
    {
        try
        {
            for (EnsembleSlot slot : slots)
            {
                slot.panel.setEventHandler(slot.pointer);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** The world to pixel transform of the slot's plot. */
    public LayerRegistry getLayer(int slot)
    {
        return slots.get(slot).valueGauge;
    }

    public void setSlotHandler(int index, BaseEventHandler handler)
    {
        try
        {
            slots.get(index).panel.setEventHandler(handler);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setVisibleCount(int value)
    {
        try
        {
            visibleCount = Math.max(value, 1);
            visibleCount = Math.min(value, slots.size());

            layoutSlots();
            updateRange();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void refreshAll()
    {
        try
        {
            for (int i = 0; i < visibleCount; i++)
            {
                slots.get(i).panel.removeAllPaintables();

                if (!rangeLocked)
                    slots.get(i).panel.addPaintable(slots.get(i).cursorView, -1);

                if (markerVisible && slots.get(i).ensembleView.getTrace() != null)
                    slots.get(i).panel.addPaintable(slots.get(i).ensembleView, -9999);

                if (cursorVisible && slots.get(i).markerView.getEnsemble() != null)
                    slots.get(i).panel.addPaintable(slots.get(i).markerView, -9999);

                for (com.BrasaLin.Windows.Java2D.PendingPaint layer : slotLayers.getOrDefault(i, new ArrayList<com.BrasaLin.Windows.Java2D.PendingPaint>()))
                    slots.get(i).panel.addPaintable(layer.painter, layer.settings);

                // a locked range cursor is drawn on top of the other layers
                if (rangeLocked)
                    slots.get(i).panel.addPaintable(slots.get(i).cursorView, -1);
            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void updateRange()
    {
        try
        {
            globalRange.clearRange();
            for (int i = 0; i < visibleCount; i++)
            {
                slots.get(i).range.clearRange();
                slots.get(i).panel.refresh();
                slots.get(i).range.expandRange(slots.get(i).panel.getRange());
                globalRange.expandRange(slots.get(i).panel.getVisibleRange());
            }
            if (!globalRange.rangeValid())
            {
                for (int i = 0; i < visibleCount; i++)
                {
                    slots.get(i).panel.repaint();
                }
                onRefresh(true);
                return;
            }
            globalRange.addPercentBuffer(1);

            for (int i = 0; i < visibleCount; i++)
            {
                slots.get(i).range.addPercentBuffer(2);
                slots.get(i).valueGauge.setRenderMode(LayerRegistry.RenderMode.Inverted);
                slots.get(i).valueGauge.setXRange(slots.get(i).range.rangeMin(), slots.get(i).range.rangeMax());
                slots.get(i).valueGauge.setYRange(globalRange.rangeMin(), globalRange.rangeMax());
                slots.get(i).valueGauge.refresh();
                slots.get(i).panel.repaint();
            }
            onRefresh(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setSlotValue(int slot, String name, String unit)
    {
        try
        {
            slots.get(slot).ensembleView.setNameAndUnit(name, unit);

            slots.get(slot).headerArea.setLabel(name + separator + unit);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setSlotType(int slot, EnsembleDisplayMode type)
    {
        try
        {
            slots.get(slot).type = type;
            slots.get(slot).ensembleView.setDisplayMode(type);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** How the traces are drawn: 0 wiggle lines, 1 wiggles with their lobes filled (variable area). */
    protected int dataRepresentation = 0;

    public void setDataRepresentation(int representation)
    {
        dataRepresentation = representation;
    }

    /** Applies the data representation to the traces of every slot and redraws them. */
    public void applySettings()
    {
        try
        {
            for (EnsembleSlot slot : slots)
                slot.ensembleView.drawFill = dataRepresentation == 1;
            refreshAll();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** Zoom of the slots per axis (x header, y value): mode 1 lets the user zoom that axis, 0 keeps it fitted. */
    public void setScaleModes(int xMode, int yMode)
    {
        for (EnsembleSlot slot : slots)
            slot.panel.setZoomEnabled(xMode == 1, yMode == 1);
    }

    public void setDisplayMode(EnsembleDisplayMode type)
    {
        for (int i = 0; i < slots.size(); i++)
            setSlotType(i, type);
    }

    public void setRangeLimits(boolean on, double low, double high)
    {
        try
        {
            for (EnsembleSlot slot : slots)
            {
                slot.valueGauge.setVerticalRange(low, high, on);
            }
            updateRange();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setSlotEnsemble(int slot, Ensemble ensemble)
    {
        try
        {
            slots.get(slot).setEnsemble(ensemble);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public Ensemble getEnsemble(int slot)
    {
        try
        {
            return slots.get(slot).getEnsemble();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return(null);
    }

    public void setSlotData(int slot, Paintable p, int layer)
    {
        try
        {
            if (p == null)
                return;
            slots.get(slot).panel.addPaintable(p, layer);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void onRangeChanged(PointerHandler handler)
    {
        try
        {
            if (handler.rangeDirty)
                updateRange();
            else
            {
                double min = Math.min(handler.startY, handler.endY);
                double max = Math.max(handler.startY, handler.endY);
                for (int i = 0; i < visibleCount; i++)
                {
                    slots.get(i).valueGauge.setYRange(min, max);
                    slots.get(i).valueGauge.refresh();
                    slots.get(i).panel.repaint();
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void onRefresh(boolean all)
    {


    }

    public void handleGenericObjectListener(Object source, Object data)
    {
        try
        {
            if (source == dataSource)
            {
                applySource();
                return;
            }

            if (!(source instanceof PointerHandler))
                return;

            if (((PointerHandler)source).ignored)
                return;

            onRangeChanged((PointerHandler)source);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    // ========= PlotCanvas.PaintListener ====================
    @Override
    public void paintChanged(PlotCanvas plot, boolean fullRefresh)
    {
        try
        {
            if (slots.get(0).panel == plot)
            {
                double min = slots.get(0).valueGauge.getXMin();
                double max = slots.get(0).valueGauge.getXMax();
                titlePanel.setRange(min, max);
                titlePanel.repaint();
                titlePanel.invalidate();
            }

            for (int i = 0; i < visibleCount; i++)
            {
                if (slots.get(i).panel == plot)
                {
                    slots.get(i).infoPanel.repaint();
                    slots.get(i).infoPanel.invalidate();

                    slots.get(i).detailPanel.repaint();
                    slots.get(i).detailPanel.invalidate();

                    double min = slots.get(i).valueGauge.getYMin();
                    double max = slots.get(i).valueGauge.getYMax();
                    slots.get(i).headerArea.setRange(min, max);

                    for(WeakReference<EnsemblePanelListener> ref:listeners)
                    {
                        EnsemblePanelListener listener = ref.get();
                        if(listener != null)
                            ref.get().onPanelEvent(this,i,fullRefresh);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    // =================  SliderPanel.SliderListener =======================================
    @Override
    public void onSliderChanged(SliderPanel origin, int slot, double start, double end)
    {
    }

    public void refreshSlots()
    {
        try
        {
            for (EnsembleSlot slot : slots)
            {
                slot.panel.refresh();
                slot.panel.repaint();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void repaintSlots()
    {
        try
        {
            for (EnsembleSlot slot : slots)
            {
                slot.panel.repaint();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void layoutSlots()
    {
        try
        {
            int width = this.getSize().width;
            int height = this.getSize().height;

            visibleCount = Math.max(1, visibleCount);
            visibleCount = Math.min(visibleCount, slots.size());
            for (int i = visibleCount; i < slots.size(); i++)
                slots.get(i).hide();

            int infopaneHeight = 30;
            for (int i = 0; i < visibleCount; i++)
                slots.get(i).updateVisibility(true, scale, valueVisible, detailVisible, infoVisible, labelVisible);

            int labelHeight = 20;
            int scrollerHeight = 15;
            int headerWidth = 54;

            int barheight = 80;
            int valueHeight = slots.get(0).infoPanel.rowHeight * scale;
            int gap = 5;
            int bottom = height - scrollerHeight;

            int offset = 0;
            if (headerVisible)
                offset += headerHeight;
            if (labelVisible)
                offset += labelHeight;
            if (infoVisible)
                offset += infopaneHeight;
            if (detailVisible)
                offset += barheight;
            if (valueVisible)
                offset += valueHeight;

            int top = offset;

            int panelHeight = height - top - scrollerHeight;
            panelHeight = Math.max(panelHeight, 10);

            int panelWidth = (width - headerWidth - scrollerHeight - gap * (2 + (visibleCount - 1))) / visibleCount;
            panelWidth = Math.max(panelWidth, 10);
            int left = 0;
            titlePanel.setBounds(left, top, headerWidth, panelHeight);
            left += headerWidth + gap;

            for (int i = 0; i < visibleCount; i++)
            {
                slots.get(i).left = left;
                slots.get(i).width = panelWidth;
                slots.get(i).right = slots.get(i).left + panelWidth;
                int panelTop = 0;
                if (headerVisible)
                {
                    if (slots.get(i).headerComponent != null)
                        slots.get(i).headerComponent.setBounds(left, panelTop, panelWidth, headerHeight);
                    panelTop += headerHeight;
                }

                if (labelVisible)
                {
                    slots.get(i).titleLabel.setBounds(left, panelTop, panelWidth, labelHeight);
                    panelTop += labelHeight;
                }
                if (infoVisible)
                {
                    slots.get(i).headerArea.setBounds(left, panelTop, panelWidth, infopaneHeight);
                    panelTop += infopaneHeight;
                }

                if (detailVisible)
                {
                    slots.get(i).detailPanel.setBounds(left, panelTop, panelWidth, barheight);
                    panelTop += barheight;
                }
                if (valueVisible)
                {
                    slots.get(i).infoPanel.setBounds(left, panelTop, panelWidth, valueHeight);
                    panelTop += valueHeight;
                }

                slots.get(i).panel.setBounds(left, top, panelWidth, panelHeight);
                slots.get(i).scroller.setBounds(left, bottom, panelWidth, scrollerHeight);
                slots.get(i).scroller.setVisible(true);
                left = slots.get(i).right + gap;
            }

            scrollBar.setBounds(left, top, scrollerHeight, panelHeight);
            scrollBar.setVisible(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void componentHidden(ComponentEvent e)
    {

    }

    @Override
    public void componentMoved(ComponentEvent e)
    {

    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        try
        {
            layoutSlots();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void componentShown(ComponentEvent e)
    {

    }


    /** Layers added to a slot over its traces (addPaintable), kept when the slot is refreshed. */
    protected java.util.HashMap<Integer, ArrayList<com.BrasaLin.Windows.Java2D.PendingPaint>> slotLayers = new java.util.HashMap<Integer, ArrayList<com.BrasaLin.Windows.Java2D.PendingPaint>>();

    /** The slot that the panel's callers address. */
    public int plotIndex = 0;

    /** Moves the view of every slot so that its upper left corner shows the world point (x, y). */
    public void setOrigin(double x, double y)
    {
        try
        {
            for (EnsembleSlot slot : slots)
                slot.valueGauge.setView(x, y);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** Hands each slot its pointer handler and lays the slots out. */
    public void initialize()
    {
        updateSlots();
        layoutSlots();
    }

    /** Adds a layer over the traces of the slot that stays across refreshAll; adding the same layer again does nothing. */
    public void addPaintable(int slot, Paintable p, int layer)
    {
        try
        {
            ArrayList<com.BrasaLin.Windows.Java2D.PendingPaint> layers = slotLayers.computeIfAbsent(slot, k -> new ArrayList<com.BrasaLin.Windows.Java2D.PendingPaint>());
            for (com.BrasaLin.Windows.Java2D.PendingPaint pending : layers)
                if (pending.painter == p && pending.settings == layer)
                    return;
            com.BrasaLin.Windows.Java2D.PendingPaint pending = new com.BrasaLin.Windows.Java2D.PendingPaint();
            pending.painter = p;
            pending.settings = layer;
            layers.add(pending);
            slots.get(slot).panel.addPaintable(p, layer);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** Fixes the slot's header (x) and value (y) ranges; an axis set to auto follows its data. */
    public void setAxisRanges(int slot, boolean autoX, double xLow, double xHigh, boolean autoY, double yLow, double yHigh)
    {
        try
        {
            slots.get(slot).valueGauge.setHorizontalRange(xLow, xHigh, !autoX);
            slots.get(slot).valueGauge.setVerticalRange(yLow, yHigh, !autoY);
            updateRange();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** Fixes the header (x) range of every slot at low..high while on, as setRangeLimits does for the values. */
    public void applyHeaderRange(double low, double high, boolean on)
    {
        try
        {
            for (EnsembleSlot slot : slots)
            {
                slot.valueGauge.setHorizontalRange(low, high, on);
            }
            updateRange();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
