/*
 * Builds a horizontal split pane for setting up HybridGli datasets: a tabbed control column on the
 * left and a plot panel on the right. The control tab lists the folders under the refraction
 * context's dataset root and the layer names of the context's shared HybridGliHeader. Selecting a
 * folder, selecting a layer, pressing a button or toggling a checkbox each arrive in one of two
 * listener methods, which branch on the event source. Drawing a layer clears the canvas, adds the
 * layer grid, adds the optional line overlays, then refreshes. The combos and checkboxes must
 * exist before any refresh or load method runs, which the constructor's order guarantees.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.HybridGLI.HybridGliHeader;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Shared.InputDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Registers itself both as the Swing action listener for its buttons and checkboxes and as the
 * generic listener for its two combos.
 */
public class HybridGliSetupPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener {

    /**
     * Holds the subdirectory names of the dataset root; a selection change is pushed into the
     * shared header as its dataset.
     */
    protected ComboStringListWrapper folderCombo;
    protected JButton saveAsButton;
    protected JButton loadButton;
    protected JButton refreshDatasetButton;
    /**
     * Plot area whose canvas is emptied and rebuilt on every layer load.
     */
    protected PlotPanel mapPanel;
    /**
     * Holds the names returned by the header's getLayerNames; its current string picks the grid
     * that is drawn and becomes the plot title.
     */
    protected ComboStringListWrapper layerCombo;
    protected JButton reloadLayersButton;
    /**
     * Created in the constructor rather than in createControlPanel, which only places them and
     * attaches listeners.
     */
    protected JCheckBox outlineCheckBox;
    protected JCheckBox gridCheckBox;
    protected JButton applyButton;
    protected HybridGliParametersPanel parametersPanel;
    /**
     * Created on the first save-as request and reused by later requests.
     */
    protected InputDialog nameInputDialog;

    public HybridGliSetupPane() {
        super(JSplitPane.HORIZONTAL_SPLIT);
        // Both checkboxes must exist before createTabbedPane runs, because createControlPanel adds
        // them to the layout and would otherwise pass null.
        outlineCheckBox = new JCheckBox(_strings[10]);
        gridCheckBox = new JCheckBox(_strings[14]);
        parametersPanel = new HybridGliParametersPanel();
        try {
            // Building the left side creates folderCombo and layerCombo, so this must come before
            // the refresh calls below.
            setLeftComponent(createTabbedPane());
            setRightComponent(createMapPanel());

            // Fills the folder list first so the header's current dataset name can then be matched
            // against it.
            refreshDatasetList();
            RefractionContext context = RefractionContext.getInstance();
            folderCombo.setPreferredSelected(context.getHybridGliHeader().getDatasetName());

            refreshLayerList();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Reports failures and returns null, which the constructor then hands to setLeftComponent.
     */
    protected JComponent createTabbedPane() {
        try {
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(_strings[18], createControlPanel());
            tabs.addTab(_strings[13], parametersPanel);
            return tabs;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    protected JComponent createControlPanel() {
        try {
            LinearLayoutWidget lw = LinearLayoutWidget.vert(3, null);
            LinearLayoutWidget layoutPanel;
            // First group: dataset folder combo and its load, refresh and save-as buttons.
            layoutPanel = lw.createVertical(0, _strings[11], 0);
            folderCombo = new ComboStringListWrapper();
            layoutPanel.addComponent(folderCombo, 0);
            // Selection changes arrive in handleGenericObjectListener with folderCombo as the
            // source.
            folderCombo.listener().addListener(this);
            loadButton = layoutPanel.createButton(_strings[0], this, 0);
            refreshDatasetButton = layoutPanel.createButton(_strings[7], this, 0);
            saveAsButton = layoutPanel.createButton(_strings[23], this, 0);
            // Second group: layer combo, reload button, overlay checkboxes and apply button.
            layoutPanel = lw.createVertical(0, _strings[20], 0);
            layerCombo = new ComboStringListWrapper();
            layoutPanel.addHorzPair(new JLabel(_strings[1]), 0, layerCombo, 10);
            layerCombo.listener().addListener(this);
            reloadLayersButton = layoutPanel.createButton(_strings[24], this, 0);
            layoutPanel.addHorzPair(outlineCheckBox, 10, gridCheckBox, 10);
            outlineCheckBox.addActionListener(this);
            gridCheckBox.addActionListener(this);
            applyButton = layoutPanel.createButton(_strings[9], this, 0);
            // Selected only after the listeners are attached; setSelected fires no ActionEvent, so
            // no layer load starts here.
            outlineCheckBox.setSelected(true);
            gridCheckBox.setSelected(true);
            lw.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(lw, -2, null, true);
            return lw;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    protected JComponent createMapPanel() {
        try {
            mapPanel = new PlotPanel(true);
            return mapPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    @Override
    public void handleGenericObjectListener(Object source, Object message) {
        try {
            // Any non-String message becomes null, which the header branch treats as "no refresh".
            String m = (message instanceof String) ? (String) message : null;
            RefractionContext context = RefractionContext.getInstance();
            HybridGliHeader ghd = context.getHybridGliHeader();
            if (source == folderCombo) {
                // Passes -9999.0 as the second argument, where createNewDataset passes the spacing
                // typed by the user, then rereads the layer names for the newly chosen dataset.
                ghd.setDataset(folderCombo.getSelectedString(), -9999.0);
                refreshLayerList();
                return;
            }
            if (source == layerCombo) {
                loadSelectedLayer();
                return;
            }
            // A message from the header itself refreshes the layer list only when it equals
            // _strings[6], compared without regard to case.
            if (source == ghd) {
                if ((m != null) && m.equalsIgnoreCase(_strings[6])) {
                    refreshLayerList();
                }
                return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            SharedApplicationData data = SharedApplicationData.singleton();
            data.getComponentManager();
            if ((event.getSource() == outlineCheckBox)
                    || (event.getSource() == gridCheckBox)
                    || (event.getSource() == applyButton)) {
                loadSelectedLayer();
                return;
            }
            if (event.getSource() == reloadLayersButton) {
                refreshLayerList();
                return;
            }
            if (event.getSource() == refreshDatasetButton) {
                // Replaces the folder list, then rereads the layers of whatever dataset the header
                // now holds.
                refreshDatasetList();
                refreshLayerList();
                return;
            }
            if (event.getSource() == loadButton) {
                openProject();
                return;
            }
            if (event.getSource() == saveAsButton) {
                createNewDataset();
                return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Adds an outline layer and a grid layer, each at -9999, on top of whatever is already drawn.
     * Callers clear the canvas first, so repeated loads do not stack duplicate overlays.
     */
    protected void updateOverlays() {
        try {
            if (outlineCheckBox.isSelected()) {
                InterpolationGrid grid = AngleTools.createLineLayer(_strings[22], 3, Color.LIGHT_GRAY);
                mapPanel.getPlotCanvas().addPaintable(grid, -9999);
            }
            if (gridCheckBox.isSelected()) {
                InterpolationGrid grid = AngleTools.createLineLayer(_strings[15], 3, Color.LIGHT_GRAY);
                mapPanel.getPlotCanvas().addPaintable(grid, -9999);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Same sequence as loadSelectedLayer, except that the base grid comes from
     * AngleTools.createGrid instead of the header; the title is still the selected layer name.
     */
    protected void loadBasemap() {
        try {
            // Clearing first is what keeps every reload from piling grids and overlays on top of
            // earlier ones.
            mapPanel.getPlotCanvas().removeAllPaintables();
            InterpolationGrid grid = AngleTools.createGrid(50.0, 50.0, _strings[3], true);
            if (grid != null) {
                mapPanel.getPlotCanvas().addPaintable(grid, 0);
            }
            updateOverlays();
            mapPanel.setPlotTitle(layerCombo.getSelectedString());
            // Render mode is set after all paintables are in place and before refresh, so the
            // refresh draws the new set in this mode.
            mapPanel.getPlotCanvas().getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
            mapPanel.getPlotCanvas().refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadSelectedLayer() {
        try {
            mapPanel.getPlotCanvas().removeAllPaintables();
            RefractionContext context = RefractionContext.getInstance();
            HybridGliHeader header = context.getHybridGliHeader();
            // A null grid, for example when the name matches no layer, leaves only the overlays
            // drawn, with the title still set.
            InterpolationGrid grid = header.getLayerGrid(layerCombo.getSelectedString());
            if (grid != null) {
                mapPanel.getPlotCanvas().addPaintable(grid, 0);
            }
            updateOverlays();
            mapPanel.setPlotTitle(layerCombo.getSelectedString());
            mapPanel.getPlotCanvas().getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
            mapPanel.getPlotCanvas().refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshLayerList() {
        try {
            RefractionContext context = RefractionContext.getInstance();
            HybridGliHeader header = context.getHybridGliHeader();
            // Replaces the combo contents with the header's current names, so any earlier layer
            // list is discarded.
            layerCombo.setStringArray(header.getLayerNames());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshDatasetList() {
        try {
            RefractionContext context = RefractionContext.getInstance();
            String root = context.getDatasetRoot();
            // Lists the folders directly under the dataset root; each folder name is offered as a
            // dataset.
            ArrayList<String> list = Tools_FileSystem.subdirectories(root, false);
            folderCombo.setStringArray(list);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void openProject() {
        try {
            // Builds a fresh action with two boolean parameters set to false and hands it to the
            // context to run; the pane does not reload its lists afterwards.
            HybridGliDtAction action = new HybridGliDtAction();
            action.parameters.bool_put(_strings[12], false);
            action.parameters.bool_put(_strings[8], false);
            RefractionContext context = RefractionContext.getInstance();
            context.runAction(action);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Asks for a name and a spacing, validates the name, and refuses names whose folder already
     * exists. Only then does it switch the header to the new dataset and run the action.
     */
    protected void createNewDataset() {
        try {
            if (nameInputDialog == null) {
                nameInputDialog = new InputDialog(null, _strings[19], _strings[2], _strings[16]);
            }
            nameInputDialog.reopen();
            String input = nameInputDialog.getFieldText(0);
            // Read before the name checks, so it is fetched even when the request is then dropped.
            double spacing = nameInputDialog.getFieldDouble(1, 3000.0, 500.0, 20000.0);
            if (input == null) {
                return;
            }
            // A null or blank name returns silently, with no message to the user.
            if (input.length() < 1) {
                return;
            }
            input = Tools_Strings.removeSpace(input);
            // A name shorter than two characters after removeSpace is also dropped silently.
            if (input.length() < 2) {
                return;
            }
            RefractionContext context = RefractionContext.getInstance();
            String root = context.getDatasetRoot();
            // Root and name are joined with nothing between them, so the root must already end
            // with a path separator for the folder to land inside it.
            String folderPath = root + "" + input;
            // An existing path shows an error dialog and stops, so this path never reuses a folder
            // that is already there.
            if (Tools_FileSystem.exists_path(folderPath)) {
                JOptionPane.showMessageDialog(null,
                        _strings[4],
                        _strings[5],
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The header is switched to the new name and spacing before the action is started.
            RefractionContext.getInstance().getHybridGliHeader().setDataset(input, spacing);
            HybridGliDtAction action = new HybridGliDtAction();
            action.parameters.bool_put(_strings[17], false);
            action.parameters.bool_put(_strings[21], false);
            RefractionContext.getInstance().runAction(action);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Positional table of 25 texts used as labels, dialog texts and parameter keys throughout the
     * class.
     */
    private static final String[] _strings;

    // Decodes the packed string table at class load.
    static {
        // Every slot is pre-filled, so slots the loop below never reaches still hold a non-null
        // value.
        String[] decoded = new String[25];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The first chunk length comes from this literal; each later length is read from the
        // character just before its chunk.
        char chunkLength = '\u0017';
        int offset = -1;
        // The decoding loop runs only when there is packed text; otherwise the pre-filled table is
        // used as is.
        if (packed.isEmpty()) { _strings = decoded; } else
        outer:
        while (true) {
            // Pass -1 uses key 125 over the first packed text; pass 0 later uses key 73 over the
            // second.
            int key = 125;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        // When a pass runs out of chunks, pass -1 switches to the second packed
                        // text, and pass 0 assigns the finished table and leaves the outer loop.
                        switch (pass) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                _strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u0012';
                                offset = -1;
                                break;
                        }
                        key = 73;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    // The mask cycles through seven values by character position, and each
                    // character is XORed with the pass key combined with that mask.
                    switch (index % 7) {
                        case 0:
                            mask = 35;
                            break;
                        case 1:
                            mask = 57;
                            break;
                        case 2:
                            mask = 5;
                            break;
                        case 3:
                            mask = 115;
                            break;
                        case 4:
                            mask = 36;
                            break;
                        case 5:
                            mask = 40;
                            break;
                        default:
                            mask = 45;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
