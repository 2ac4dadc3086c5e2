/*
 * Starts the program on the Swing event thread. start installs the shared application data,
 * registers the main frame and a new component manager in it, and puts the manager's view in the
 * frame's centre. It then fills the menu bar: addMenus builds each menu by constructing it with
 * the bar, then adds the Open menu. The Open menu's items show the PANELS through the component
 * manager or start the WINDOWS by class name. Setup failures go to ExceptionMonitor, and the frame
 * is shown in every case, possibly empty.
 */
package com.BrasaLin.Application;

import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The program's start: creates the application's shared data and component manager and opens
 * the main window with its menu bar.
 */
public class Main {

    public static void main(String[] args) {
        // Swing components must be created on the event dispatch thread, so start is queued to run
        // there rather than on the main thread.
        SwingUtilities.invokeLater(Main::start);
    }

    /** Opens the main window; returns it. */
    public static JFrame start() {
        JFrame frame = new JFrame();
        // Any failure in setup, including one from a menu constructor, is handed to
        // ExceptionMonitor and the remaining setup steps are skipped, but the frame is still sized
        // and shown below.
        try {
            SharedApplicationData data = ApplicationData.install();
            data.setAppFrame(frame);
            ComponentManager manager = new ComponentManager(data.windowLayout());
            // The manager is stored in the shared data before the menus are built, because the
            // Open menu's actions read it from there when clicked.
            data.setComponentManager(manager);
            frame.getContentPane().add(manager.getView(), BorderLayout.CENTER);

            JMenuBar menuBar = new JMenuBar();
            // The bar is attached to the frame first; addMenus then only passes it on to each
            // menu's constructor.
            frame.setJMenuBar(menuBar);
            addMenus(menuBar);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        // Closing the main window ends the whole program, since EXIT_ON_CLOSE calls System.exit.
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setSize(1280, 900);
        // A null component centres the frame on the screen; this follows setSize so the centring
        // uses the final 1280 by 900 size.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return frame;
    }

    /** The menus of the menu bar, one line each (by full class name), the window menu last. */
    protected static void addMenus(JMenuBar menuBar) {
        // Each menu is built from the bar it is given, in the order of these lines; full class
        // names are needed because two different classes are both named TomographyMenu.
        new com.BrasaLin.Windows.Extra.RefractionMenu(menuBar);
        new com.BrasaLin.Windows.Menus.SegyMenu(menuBar);
        new com.BrasaLin.Windows.Menus.ToolsMenu(menuBar);
        new com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu(menuBar);
        new com.BrasaLin.Windows.GLI.GLIMenu(menuBar);
        new com.BrasaLin.Windows.Refraction.Picking.PickingMenu(menuBar);
        new com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu(menuBar);
        new com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu(menuBar);
        new com.BrasaLin.Windows.Refraction.FWI.ComponentMenu(menuBar);
        new com.BrasaLin.Windows.ConvertedWave.ConvWaveMenu(menuBar);
        new com.BrasaLin.Windows.Refraction.DelayTime.MenuController(menuBar);
        // The Open menu is built here rather than by a menu class, and gets the shared data
        // through singleton() rather than as a parameter.
        menuBar.add(openMenu(SharedApplicationData.singleton()));
        new WindowMenu(menuBar);
    }

    /** Panels that no menu, panel or action of this source opens: shown through the component manager. */
    protected static final Class<?>[] PANELS = {
        com.BrasaLin.Windows.Geometry.GeometrySplitPane.class,
        com.BrasaLin.Windows.Refraction.GeometryConflictTabs.class,
        com.BrasaLin.Windows.Refraction.RelationConflictTabs.class,
        com.BrasaLin.Windows.JDBC.ChartSplitPane.class,
        com.BrasaLin.Windows.JDBC.CoverageWidget.class,
        com.BrasaLin.Windows.JDBC.JdbcPointLayerWidget.class,
        com.BrasaLin.Windows.LWRS.SemblanceWorkspace.class,
        com.BrasaLin.Windows.Stack.RefractionStackPanel.class,
        com.BrasaLin.Windows.Volume.VolumeInterpolationPanel.class,
        com.BrasaLin.Windows.Refraction.TraceTablePanel.class,
        com.BrasaLin.Windows.Refraction.TravelTimePanel.class,
        com.BrasaLin.Windows.Refraction.Picking.PickTimeShifter.class,
        com.BrasaLin.Windows.Refraction.Picking.ImageExportWidget.class,
        com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel.class,
        com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel2.class,
        com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel5.class,
        com.BrasaLin.Windows.Refraction.Uphole.UpholePanel.class,
        com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPane.class,
        com.BrasaLin.Windows.Segy.SegyTabbedPane.class,
    };

    /** Windows that nothing in this source opens: started by class name, as the SEG-Y menu starts its window. */
    protected static final Class<?>[] WINDOWS = {
        com.BrasaLin.Windows.Refraction.Import.ImportDialog.class,
        com.BrasaLin.Windows.Refraction.Import.ImportFileDialog.class,
        com.BrasaLin.Windows.Refraction.Import.ImportProjectDialog.class,
        com.BrasaLin.Windows.Refraction.Import.ImportSelectionDialog.class,
        com.BrasaLin.Windows.Refraction.Import.SegyImportDialog.class,
        com.BrasaLin.Windows.Refraction.SegyImportDialog.class,
        com.BrasaLin.Windows.Volume.Import.SegyImportDialog.class,
        com.BrasaLin.Windows.Refraction.ProjectSetupDialog.class,
        com.BrasaLin.Windows.Refraction.RefractionSetupDialog.class,
        com.BrasaLin.Windows.Refraction.Database.DatabaseChooserDialog.class,
        com.BrasaLin.Windows.Refraction.Database.InterpolationDialog.class,
        com.BrasaLin.Windows.Refraction.Database.SurveyFitDialog.class,
        com.BrasaLin.Windows.Refraction.Database.ValueOverwriteDialog.class,
        com.BrasaLin.Windows.Refraction.DelayTime.ApplyRefractionDialog.class,
        com.BrasaLin.Windows.Refraction.DelayTime.DelayParamsDialog.class,
        com.BrasaLin.Windows.Refraction.DelayTime.RefractionOptionsDialog.class,
        com.BrasaLin.Windows.Refraction.DelayTime.VelocityEntryDialog.class,
        com.BrasaLin.Windows.Refraction.GLI.ItemSelectDialog.class,
        com.BrasaLin.Windows.Segy.SegyCompressDialog.class,
        com.BrasaLin.Windows.Segy.SegyHeaderFilterDialog.class,
        com.BrasaLin.Windows.Synthetic.SyntheticFrame.class,
        com.BrasaLin.Windows.Shared.SequenceProgressDialog.class,
    };

    /** The menu that opens the PANELS and WINDOWS, an item each, named by its class under com.BrasaLin.Windows. */
    protected static JMenu openMenu(SharedApplicationData data) {
        // Panel items come first, then a separator, then window items, each group in array order.
        JMenu menu = new JMenu("Open");
        for (Class<?> panel : PANELS)
            menu.add(new JMenuItem(nameOf(panel))).addActionListener(e -> data.getComponentManager().showComponent(panel.getName(), null, null, true));
        // Each item looks up the component manager only when clicked, so it uses whichever manager
        // the shared data holds at that time; window items pass the class name and 1 to
        // startAnotherApplication.
        menu.addSeparator();
        for (Class<?> window : WINDOWS)
            menu.add(new JMenuItem(nameOf(window))).addActionListener(e -> data.startAnotherApplication(window.getName(), 1));
        return menu;
    }

    protected static String nameOf(Class<?> type) {
        // Cuts the package prefix by its length, which assumes every listed class lives under
        // com.BrasaLin.Windows; for example com.BrasaLin.Windows.Segy.SegyTabbedPane becomes
        // Segy.SegyTabbedPane.
        return type.getName().substring("com.BrasaLin.Windows.".length());
    }
}
