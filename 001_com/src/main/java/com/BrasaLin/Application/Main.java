package com.BrasaLin.Application;

import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The program's start: creates the application's shared data and component manager and opens
 * the main window with its menu bar.
 */
public class Main {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(Main::start);
    }

    /** Opens the main window; returns it. */
    public static JFrame start() {
        JFrame frame = new JFrame();
        try {
            SharedApplicationData data = ApplicationData.install();
            data.setAppFrame(frame);
            ComponentManager manager = new ComponentManager(data.windowLayout());
            data.setComponentManager(manager);
            frame.getContentPane().add(manager.getView(), BorderLayout.CENTER);

            JMenuBar menuBar = new JMenuBar();
            frame.setJMenuBar(menuBar);
            addMenus(menuBar);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setSize(1280, 900);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return frame;
    }

    /** The menus of the menu bar, one line each (by full class name), the window menu last. */
    protected static void addMenus(JMenuBar menuBar) {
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
        new WindowMenu(menuBar);
    }
}
