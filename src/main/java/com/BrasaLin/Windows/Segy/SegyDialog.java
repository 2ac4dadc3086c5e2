package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Menus.ToolsMenu;
import com.BrasaLin.Windows.Shared.EnvironmentTablePane;
import com.BrasaLin.Windows.Shared.ExceptionMonitorPanel;
import com.BrasaLin.Windows.Shared.SystemPropertiesTablePane;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class SegyDialog extends JDialog implements ActionListener, ClipboardOwner {

    // encoded labels, decoded once at class initialization
    private static final String[] strings;

    static {
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        int count = decodeStrings("", '\u0011', 117, decoded, 0);
        decodeStrings("", '\u0006', 114, decoded, count);
        strings = decoded;
    }

    protected JMenuBar menuBar = new JMenuBar();
    protected JMenu fileMenu = new JMenu(strings[10]);
    protected ToolsMenu menuController;
    protected SyntheticMenu syntheticPanel;
    protected JTabbedPane tabPane = new JTabbedPane();
    protected Segy segy = new Segy();
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
    protected SegyFileEditor headerPanel;
    protected SegyEnsembleViewer tracePanel;
    protected JMenuItem fullScreenItem, windowCopyItem, closeItem;
    protected JMenu editMenu = new JMenu(strings[3]);

    /**
     * Shows a dialog window that shows the segy data and headers
     * 
     * @param modal
     */
    public SegyDialog(boolean modal) {
        super();

        try {
            if (modal)
                setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
            else
                setModalityType(java.awt.Dialog.ModalityType.MODELESS);

            setJMenuBar(menuBar);

            menuBar.add(fileMenu);
            closeItem = new JMenuItem(strings[0]);
            fileMenu.add(closeItem);
            closeItem.addActionListener(this);

            syntheticPanel = new SyntheticMenu(menuBar);

            menuBar.add(editMenu);
            fullScreenItem = new JMenuItem(strings[8]);
            editMenu.add(fullScreenItem);
            fullScreenItem.addActionListener(this);
            windowCopyItem = new JMenuItem(strings[5]);
            editMenu.add(windowCopyItem);
            windowCopyItem.addActionListener(this);

            // populate the dialog with tabs
            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(tabPane, strings[6]);

            headerPanel = new SegyFileEditor(segy, segyDictionary);
            tracePanel = new SegyEnsembleViewer(segy, segyDictionary);
            tabPane.addTab(strings[2], headerPanel);
            tabPane.addTab(strings[1], tracePanel);
            addPanels();

            setSize(1100, 950);
            setLocationRelativeTo(null);
            this.setVisible(true);
            requestFocus();

            setTitle(strings[4]);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    protected void copyToClipboard(boolean screenNotWindow) {
        try {
            // build the image
            Point location = this.getLocationOnScreen();
            Dimension size = this.getSize();
            Rectangle bounds = new Rectangle(location, size);
            Toolkit tk = Toolkit.getDefaultToolkit();
            if (screenNotWindow)
                // Overwrite the Window with the Screen bounds
                bounds = new Rectangle(tk.getScreenSize());
            Robot robot = new Robot();
            BufferedImage bi = robot.createScreenCapture(bounds);
            ImageTransferable trans = new ImageTransferable(bi);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(trans, this);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public void actionPerformed(ActionEvent evt) {
        try {
            try {
                if (evt.getSource() == windowCopyItem)
                    copyToClipboard(false);
            } catch (Exception x) {
                throw (x);
            }
            try {
                if (evt.getSource() == fullScreenItem)
                    copyToClipboard(true);
            } catch (Exception x) {
                throw (x);
            }
            try {
                if (evt.getSource() == closeItem)
                    dispose();
            } catch (Exception x) {
                throw (x);
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    } // end actionPerformed

    protected void addPanels() {
        try {
            JTabbedPane debugSubMenu = new JTabbedPane();
            debugSubMenu.addTab(strings[7], new ExceptionMonitorPanel());
            debugSubMenu.addTab(strings[13], new SystemPropertiesTablePane());
            debugSubMenu.addTab(strings[9], new EnvironmentTablePane());
            debugSubMenu.addTab(strings[11], new PlotPanel(false));

            this.tabPane.add(strings[12], debugSubMenu);
        } catch (Exception x) {
            x.printStackTrace();
        }

    } // end addPanels

    /**
     * Decodes length-prefixed, XOR-masked chunks of {@code packed} into {@code out},
     * starting at {@code index}; returns the next free index.
     */
    private static int decodeStrings(String packed, char firstLength, int key, String[] out, int index) {
        int length = packed.length();
        char chunkLength = firstLength;
        int pos = -1;
        if (packed.isEmpty()) return index;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            out[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length)
                return index;
            chunkLength = packed.charAt(pos);
        }
    }

    private class ImageTransferable implements Transferable {

        Image image;

        public ImageTransferable(Image image) {
            this.image = image;
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            try {
                if (flavor.equals(DataFlavor.imageFlavor) && image != null)
                    return image;
                else
                    throw new UnsupportedFlavorException(flavor);
            } catch (java.awt.datatransfer.UnsupportedFlavorException x) {
                throw (x);
            }
        }

        public DataFlavor[] getTransferDataFlavors() {
            DataFlavor[] flavors = new DataFlavor[1];
            flavors[0] = DataFlavor.imageFlavor;
            return flavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {
                if (flavor.equals(flavors[i]))
                    return true;
            }
            return false;
        }
    } // end inner-class ImageTransferable

    /**
     * @return the refractionData
     */
    public static RefractionContext[] getRefractionData() {
        return refractionData;
    }

    /**
     * @param refractionData
     *            the refractionData to set
     */
    public static void setRefractionData(RefractionContext[] refractionData) {
        SegyDialog.refractionData = refractionData;
    }

    private static RefractionContext[] refractionData = new RefractionContext[2];
}
