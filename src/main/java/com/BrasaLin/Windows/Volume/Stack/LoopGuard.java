package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.ParameterSlider;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.EnsembleMarkerPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BinPickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Shared.ImageTabBar;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceFileWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LoopGuard extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener,
        EnsemblePanel.EnsemblePanelListener {

    protected int itemCount = 2;
    protected VolumeData volume;
    protected ImageTabBar tabBar = new ImageTabBar();
    protected SequenceFileWidget sequenceView;
    protected EnsembleOptionsWidget ensembleView;
    protected FirstBreakPickWidget diagramView;
    protected EnsembleWorker_Sequence sequenceWorker;
    protected PlotPanel stackCanvas = new PlotPanel(false);
    protected JLabel statusLabel = new JLabel(" ");
    protected BinPickHandler pointerHandler = new BinPickHandler(1);
    protected DragEventHandler keyHandler = new DragEventHandler();
    protected ParameterSlider sliderControl;
    protected ArrayList<StackItemPanel> itemPanels = new ArrayList<>();
    protected ArrayList<RangeControl> rangeControls = new ArrayList<>();

    private static int[] flags;
    private static final String[] labels;

    // Decodes the label table and initialises the flags
    static {
        String[] decoded = new String[15];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        int[] initialFlags = new int[3];
        String source = "";
        int sourceLength = "".length();
        setFlags(initialFlags);
        char chunkLength = '\n';
        int position = -1;
        if (source.isEmpty()) labels = decoded; else
        outer:
        while (true) {
            int seed = 96;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 82;
                            break;
                        case 1:
                            key = 121;
                            break;
                        case 2:
                            key = 111;
                            break;
                        case 3:
                            key = 68;
                            break;
                        case 4:
                            key = 73;
                            break;
                        case 5:
                            key = 58;
                            break;
                        default:
                            key = 65;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(position);
                            break;
                        }
                        labels = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(position);
                            continue outer;
                        }
                        source = "";
                        sourceLength = "".length();
                        chunkLength = '\u0007';
                        position = -1;
                        break;
                }
                seed = 116;
                position++;
                chunk = source.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    public LoopGuard(VolumeData data) {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {

        	volume = data;

        	if (volume.isStatusOk()) {
        		itemCount = 2;
        	} else {
        		itemCount = 1;
        	}

    		setLeftComponent(createSequencePanel());
    		setRightComponent(createItemList());

    		redraw();

    		keyHandler.addListener(this);
        	pointerHandler.addListener(this);
    		attachListeners();

        	if (!volume.isStatusOk()) {
        		Ensemble ensemble = itemPanels.get(0).ensemble;
        		volume.fillEnsembleAll(ensemble, true);
        		processItem(0, true);
        	}


        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected JComponent createEnsemblePanel() {
    	try {

    		LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

    		ensembleView = new EnsembleOptionsWidget(labels[2]);
    		panel.addComponent(ensembleView, 0);

    		panel.addStretch(10);

    		return panel;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
     }

    protected JComponent createControlPanel() {
    	try {

    		LinearLayoutWidget linear = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

    		for (int number = 0; number < itemCount; number++) {
    			String lineName = String.format(labels[8], (number + 1));
    			RangeControl control = new RangeControl(lineName);
    			control.getBroadcaster().addListener(this);
    			rangeControls.add(control);
    			linear.addComponent(control, 0);
    		}

    		sliderControl = new ParameterSlider(labels[12], labels[0]);
    		sliderControl.getListeners().addListener(this);
    		sliderControl.setValues(250.0, 600.0);
    		linear.addComponent(sliderControl, 0);

    		Tools_FontChanger.changeSizeOfFont(linear, -2, null, true);

    		linear.addComponent(statusLabel, 0);
    		statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
    		statusLabel.setForeground(Color.blue);

    		linear.addComponent(stackCanvas, 10);
    		stackCanvas.setToolbarVisible(false);

    		linear.setPreferredSize(new Dimension(300, 1200));
    		linear.setMaximumSize(new Dimension(300, 1200));

    		return linear;
    	} catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    	return null;
    }

    protected JComponent createSequencePanel() {
    	try {

    		sequenceView = new SequenceFileWidget(labels[1], EnsembleWorker_Sequence.SequenceType.Interactive);
    		sequenceWorker = sequenceView.getSequence();
    		sequenceWorker.addListener(this);

    		diagramView = new FirstBreakPickWidget();
    		diagramView.getBroadcaster().addListener(this);

    		if (volume.isStatusOk()) {
    			tabBar.addTab(ToolButtonType.Basemap, createControlPanel(), labels[13]);
        	}

        	tabBar.addTab(ToolButtonType.Sequence, sequenceView, labels[4]);
    		tabBar.addTab(ToolButtonType.Wiggle, createEnsemblePanel(), labels[3]);
    		tabBar.addTab(ToolButtonType.Diagram, diagramView, labels[5]);
    		tabBar.setPreferredSize(new Dimension(300, 500));

    		return tabBar;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
     }

    protected JComponent createItemList() {
    	try {

    		LinearLayoutWidget panel = LinearLayoutWidget.vert(5, null);

    		for (int number = 0; number < itemCount; number++) {
    			StackItemPanel itemPanel = new StackItemPanel();
    			itemPanel.addListener(this);
    			panel.addComponent(itemPanel, 10);
    			itemPanels.add(itemPanel);
    		}

    		return panel;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

	@Override
	public void onPanelEvent(EnsemblePanel source, int itemIndex, boolean followComboSets) {

		try {

			redraw();

		} catch (Exception e) {
        	ExceptionMonitor.add(e);
        }

    }

    protected void attachListeners() {
    	try {
    		if (!volume.isStatusOk()) { return; }

    		PlotCanvas canvas = stackCanvas.getPlotCanvas();
    		canvas.removeUserEventHandlers();
    		canvas.addUserEventHandler(keyHandler);
    		canvas.addUserEventHandler(pointerHandler);
    		canvas.activateUserEventHandlers();

    	} catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    protected void redraw() {
    	try {
    		if (!volume.isStatusOk()) { return; }

    		PlotCanvas canvas = stackCanvas.getPlotCanvas();
    		canvas.removeAllPaintables();
    		canvas.removeUserEventHandlers();
    		canvas.addPaintable(volume.getGeometry(), -9999);
    		for (StackItemPanel panel : itemPanels) {
        		panel.paintable.ensemble = panel.workEnsemble;
    			canvas.addPaintable(panel.paintable, -9999);
    		}
    		canvas.getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
    		canvas.zoomToExtents();
    		canvas.repaint();
    		attachListeners();

    	} catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    protected void reloadItem(int index) {
    	try {
    		if (!volume.isStatusOk()) { return; }

    		itemPanels.get(index).mode = rangeControls.get(index).getMode();
    		itemPanels.get(index).index = rangeControls.get(index).getValue();

        	Ensemble ensemble = itemPanels.get(index).ensemble;
    		try {
    		if (itemPanels.get(index).mode.equals(labels[7])) {
    			volume.fillEnsembleByNumber(ensemble, itemPanels.get(index).index, true);
    		} else {
    			volume.fillEnsembleByLine(ensemble, itemPanels.get(index).index, true);
    		}
    		} catch (Exception e) { throw e; }

    		processItem(index, true);

        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    protected void processItem(int index, boolean updateBasemap) {
    	try {

    		StackItemPanel item = itemPanels.get(index);
        	item.ensemble.copyToOtherEnsemble(item.copyEnsemble);

    		if (volume.isStatusOk())
    		{
                if (rangeControls.get(index).isChecked())
                {
                	try {
	                    item.workEnsemble = sequenceWorker.work(item.copyEnsemble);
                	} catch (Exception e) { throw e; }
                }
                else
                {
                	try {
	                	item.workEnsemble = item.copyEnsemble;
                	} catch (Exception e) { throw e; }
                }
    		}
    		else
    		{
            	try {
            	item.workEnsemble = sequenceWorker.work(item.copyEnsemble);
            	} catch (Exception e) { throw e; }
    		}

    		try {
				diagramView.applyVelocityPicks(item.workEnsemble, labels[6]);
	    		item.setSlotEnsemble(0, item.workEnsemble);
	    		if (updateBasemap) {
	    			item.updateRange();
	       			item.refreshAll();
	      		} else {
	    			item.refreshSlots();
	        	}
    		} catch (Exception e) { throw e; }

        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    protected void updateItems() {
    	try {

	    	for (StackItemPanel item : itemPanels) {
	    			try {
					    diagramView.applyVelocityPicks(item.workEnsemble, labels[11]);
			    		item.refreshSlots();
	    			} catch (Exception e) { throw e; }
	    	}

        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
    }

    @Override
    public void actionPerformed (ActionEvent event) {

    }

    public void handleGenericObjectListener(Object source, Object property) {
    	try {

    		for (int index = 0; index < rangeControls.size(); index++) {
    			try {
    				if (rangeControls.get(index) != source) { continue; }

    				String name = (String)property;
    				if (name.equalsIgnoreCase(labels[10])) {
    					reloadItem(index);
    					return;
    				} else if (name.equalsIgnoreCase(labels[14])) {
    					processItem(index, false);
    					return;
    				}

    			} catch (Exception e) { throw e; }
    		}

    		if (source == diagramView) {
    			updateItems();
    			return;
    		}
    		
    		if (source == pointerHandler) {
                int iLine = volume.getGeometry().getInlineAt(pointerHandler.worldX, pointerHandler.worldY);
                int iCdp = volume.getGeometry().getCrosslineAt(pointerHandler.worldX, pointerHandler.worldY);
                for (RangeControl control : rangeControls) {
        			try { 
        				control.setValues(iLine, iCdp);  
        			} catch (Exception e) { throw e; }
                }
        		for (int index = 0; index < rangeControls.size(); index++) {
        			try {
        					reloadItem(index);
        			} catch (Exception e) { throw e; }
                }
            } else if (source == keyHandler) {
            	int iCdp = volume.getGeometry().getInlineAt(keyHandler.worldX, keyHandler.worldY);
            	int iTrace = volume.getGeometry().getCrosslineAt(keyHandler.worldX, keyHandler.worldY);
                String statusText = String.format(labels[9], iCdp, iTrace);
                statusLabel.setText(statusText);
            }
    		
    		if (source == sliderControl) {
    			for (EnsemblePanel panel : itemPanels) {
    				panel.setRangeLimits(sliderControl.isChecked(), sliderControl.getMin(),
    						sliderControl.getMax());
                }
                return;
    		}
    		
    		if (source != sequenceWorker) { return; }
    		if (!sequenceWorker.changeFlags.parametersChanged) { return; }

    		for (int index = 0; index < itemPanels.size(); index++) {
        		processItem(index, false);
    		}

        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] inputFlags) {
		flags = inputFlags;
	}

    protected class StackItemPanel extends EnsemblePanel {

        public Ensemble ensemble = new Ensemble();
        public Ensemble copyEnsemble = new Ensemble();
        public Ensemble workEnsemble = new Ensemble();
        public EnsembleMarkerPaintable paintable = new EnsembleMarkerPaintable();
        public String mode = names[3];
        public int index = 1;

        private static final String[] names;

        // Decodes the label table
        static {
            String[] decoded = new String[4];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String source = "";
            int sourceLength = "".length();
            char chunkLength = '\u0006';
            int position = -1;
            if (source.isEmpty()) names = decoded; else
            outer:
            while (true) {
                int seed = 42;
                position++;
                String chunk = source.substring(position, position + chunkLength);
                int stage = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    for (int index = 0; index < chars.length; index++) {
                        int key;
                        switch (index % 7) {
                            case 0:
                                key = 114;
                                break;
                            case 1:
                                key = 106;
                                break;
                            case 2:
                                key = 19;
                                break;
                            case 3:
                                key = 108;
                                break;
                            case 4:
                                key = 47;
                                break;
                            case 5:
                                key = 44;
                                break;
                            default:
                                key = 88;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (seed ^ key));
                    }
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            decoded[count++] = value;
                            if ((position += chunkLength) < sourceLength) {
                                chunkLength = source.charAt(position);
                                break;
                            }
                            names = decoded;
                            break outer;
                        default:
                            decoded[count++] = value;
                            if ((position += chunkLength) < sourceLength) {
                                chunkLength = source.charAt(position);
                                continue outer;
                            }
                            source = "";
                            sourceLength = "".length();
                            chunkLength = '\u0005';
                            position = -1;
                            break;
                    }
                    seed = 11;
                    position++;
                    chunk = source.substring(position, position + chunkLength);
                    stage = 0;
                }
            }
        }

        public StackItemPanel() {
            super(1);
            try {
            	if (RefractionContext.getInstance().isVerticalLayout()) {
                    this.setDataRepresentation(0);
                    this.setScaleModes(0, 1);
                    this.setSlotValue(0, names[2], names[0]);
                } else {
                    this.setDataRepresentation(1);
                    this.setScaleModes(0, 0);
                    this.setSlotValue(0, names[1], names[0]);
                }
            	this.updateSlots();
                this.setHeaderVisible(false);
                this.setSource(ensembleView);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
    }

    protected class RangeControl extends LinearLayoutWidget implements ItemListener, ChangeListener, ActionListener {

        public static final String changeEventName;
        public static final String defaultName;
        protected GenericObjectListener broadcaster = new GenericObjectListener();
        protected JComboBox<String> modeCombo = new JComboBox<String>();
        protected JSpinner valueSpinner = new JSpinner();
        protected JCheckBox enableCheck;
        protected boolean updating = true;
        protected int lowValue = -99999;
        protected int highValue = -99999;
        protected SpinnerNumberModel spinnerModel = null;

        private static final String[] labels;

        // Decodes the label table
        static {
            String[] decoded = new String[7];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String source = "";
            int sourceLength = "".length();
            char chunkLength = '\r';
            int position = -1;
            if (source.isEmpty()) { labels = decoded; changeEventName = labels[6]; defaultName = labels[0]; } else
            outer:
            while (true) {
                int seed = 53;
                position++;
                String chunk = source.substring(position, position + chunkLength);
                int stage = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    for (int index = 0; index < chars.length; index++) {
                        int key;
                        switch (index % 7) {
                            case 0:
                                key = 93;
                                break;
                            case 1:
                                key = 83;
                                break;
                            case 2:
                                key = 28;
                                break;
                            case 3:
                                key = 105;
                                break;
                            case 4:
                                key = 72;
                                break;
                            case 5:
                                key = 70;
                                break;
                            default:
                                key = 4;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (seed ^ key));
                    }
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            decoded[count++] = value;
                            if ((position += chunkLength) < sourceLength) {
                                chunkLength = source.charAt(position);
                                break;
                            }
                            labels = decoded;
                            changeEventName = labels[6];
                            defaultName = labels[0];
                            break outer;
                        default:
                            decoded[count++] = value;
                            if ((position += chunkLength) < sourceLength) {
                                chunkLength = source.charAt(position);
                                continue outer;
                            }
                            source = "";
                            sourceLength = "".length();
                            chunkLength = '\u0019';
                            position = -1;
                            break;
                    }
                    seed = 17;
                    position++;
                    chunk = source.substring(position, position + chunkLength);
                    stage = 0;
                }
            }
        }

		public GenericObjectListener getBroadcaster() {
            return broadcaster;
        }

        public RangeControl(String title) {
            super(LinearLayoutWidget.Direction.Vertical, 0, title);

            try {

            	LinearLayoutWidget panel = createHorizontal(0, null, 0);

            	modeCombo.addItem(labels[3]);
            	modeCombo.addItem(labels[1]);
            	modeCombo.setSelectedIndex(0);
            	modeCombo.addItemListener(this);
                valueSpinner.addChangeListener(this);

                panel.addComponent(modeCombo, 10);
                panel.addComponent(valueSpinner, 10);

                enableCheck = new JCheckBox(labels[5]);
                enableCheck.setSelected(true);
                enableCheck.addActionListener(this);
                this.addComponent(enableCheck, 0);

                this.refreshModel();

            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

        }

        public void setValues(int longValue, int latValue) {

        	try {

                updating = true;

				if (modeCombo.getSelectedIndex() == 0) {
					try {
                        spinnerModel.setValue(new Integer(longValue));
					} catch (Exception e) { throw e; }
				} else {
					try {
                        spinnerModel.setValue(new Integer(latValue));
					} catch (Exception e) { throw e; }
				}

                updating = false;

            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

        }

        public boolean isChecked() {
        	return enableCheck.isSelected();
        }
        
        public int getValue() {

            try {

                if (spinnerModel == null) {
                    return -9999;
                }

                return spinnerModel.getNumber().intValue();

            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

            return -9999;
        }

        public String getMode() {
            return (String)modeCombo.getSelectedItem();
        }

        public void refreshModel() {

            try {

                updating = true;

                int minValue = 0;
                int maxValue = 10;
                int setValue = 2;

                if (modeCombo.getSelectedIndex() == 0) {
                    minValue = volume.getGeometry().inlineMin();
                    maxValue = volume.getGeometry().inlineMax();
                    setValue = lowValue;
                } else {
                    minValue = volume.getGeometry().crosslineMin();
                    maxValue = volume.getGeometry().crosslineMax();
                    setValue = highValue;
                }

                setValue = Math.max(minValue, setValue);
                setValue = Math.min(maxValue, setValue);

                spinnerModel = new SpinnerNumberModel(setValue, minValue, maxValue, 1);
                valueSpinner.setModel(spinnerModel);

                updating = false;

            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

        }

        @Override
        public void actionPerformed(ActionEvent event) {
        	try {

                broadcaster.broadcast(this, labels[2]);

            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        @Override
        public void stateChanged(ChangeEvent event) {

        	try {

                if (updating == true) {
                    return;
                }

                if (spinnerModel == null) {
                    return;
                }

				if (modeCombo.getSelectedIndex() == 0) {
					try {
						lowValue = spinnerModel.getNumber().intValue();
					} catch (Exception e) { throw e; }
				} else {
					try {
						highValue = spinnerModel.getNumber().intValue();
					} catch (Exception e) { throw e; }
				}

                broadcaster.broadcast(this, labels[6]);

            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        @Override
        public void itemStateChanged(ItemEvent event) {

        	try {
                this.refreshModel();
                broadcaster.broadcast(this, labels[4]);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

    }
}
