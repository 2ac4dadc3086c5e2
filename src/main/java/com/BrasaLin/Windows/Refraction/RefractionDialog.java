/*
 * Shows a modal window around a RefractionPanel with a row of buttons. Confirming reloads the
 * panel's model, broadcasts MoveoutTrendModified and closes the window. Each of the two export
 * buttons asks for a save name and passes it to the panel. Refresh asks the panel to recompute,
 * and screenshot copies an image of the window's screen area to the system clipboard. Every click
 * goes through actionPerformed, and the button captions, title, layout constraints and chooser
 * prompts all come from the static labels array, which is built when the class loads.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Image;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
public class RefractionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner
{
	protected RefractionContext owner;
	protected RefractionPanel trendPanel;
	protected JLabel messageLabel = new JLabel("", SwingConstants.CENTER);
	/**
	 * These initializers index labels, which the static block has already filled by the time any
	 * instance is created.
	 */
	protected JButton confirmButton = new JButton(labels[1]), closeButton = new JButton(labels[5]), screenshotButton = new JButton(labels[0]), refreshButton = new JButton(labels[10]), exportTrendButton = new JButton(labels[9]), exportDataButton = new JButton(labels[7]);
	
	public RefractionDialog()
	{
		super();
		try
		{
			owner = RefractionContext.getInstance();
			getContentPane().setLayout(new BorderLayout());
			
			trendPanel = new RefractionPanel();
			
			Tools_FontChanger.changeSizeOfFont(messageLabel, 2);
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addComponent(confirmButton, 0);
			buttonPanel.addComponent(closeButton, 0);
			buttonPanel.addComponent(messageLabel, 10);
			buttonPanel.addComponent(exportDataButton, 0);
			buttonPanel.addComponent(exportTrendButton, 0);
			buttonPanel.addComponent(refreshButton, 0);
			buttonPanel.addComponent(screenshotButton, 0);

			confirmButton.addActionListener(this);
			closeButton.addActionListener(this);
			screenshotButton.addActionListener(this);
			refreshButton.addActionListener(this);
			exportTrendButton.addActionListener(this);
			exportDataButton.addActionListener(this);

			// Entries of labels serve as BorderLayout constraint names here, so each must match a
			// region name BorderLayout accepts, or add throws and the catch below ends
			// construction.
			getContentPane().add(trendPanel, labels[6]);
			getContentPane().add(buttonPanel, labels[4]);
			
			isReady();
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setSize(1050, 850);
			setTitle(labels[8]);
			setLocationRelativeTo(null);
			// With application modality, setVisible(true) blocks until the dialog is disposed, so
			// the constructor returns only after the window has closed.
			setVisible(true);
			requestFocus();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected boolean isReady() { return true; }

	@Override
	public void handleGenericObjectListener(Object arg0, Object arg1)
	{
		
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			// Clicks are told apart by comparing the event source with the button fields by
			// identity; any other source falls through with no action.
			if (e.getSource() == confirmButton)
			{
				trendPanel.reloadModel();
				// The broadcast goes out only after reloadModel returns normally; if it throws,
				// both the broadcast and dispose are skipped, the dialog stays open and the
				// exception goes to ExceptionMonitor.
				Messenger.broadcast(Messenger.Message.MoveoutTrendModified, this, null);
                dispose();
			}
			else if (e.getSource() == exportTrendButton)
			{
				String filename = Tools_Chooser.getSaveFileName(labels[2]);
				// A returned name shorter than three characters ends the handler without passing
				// anything to the panel.
				if (filename.length() < 3) return;
				trendPanel.setPrimaryLayer(filename);
			}
			else if (e.getSource() == exportDataButton)
			{
				String filename = Tools_Chooser.getSaveFileName(labels[3]);
				if (filename.length() < 3) return;
				trendPanel.setSecondaryLayer(filename);
			}
			else if (e.getSource() == closeButton)
			{
				dispose();
			}
			else if (e.getSource() == screenshotButton)
			{
				copyScreenshotToClipboard();
			}
			else if (e.getSource() == refreshButton)
			{
				refreshTrend();
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	
    protected void copyScreenshotToClipboard()
    {
    	try
    	{
        	// For a top-level window getBounds is in screen coordinates, so the capture is
        	// whatever the screen shows in that rectangle, including anything lying over the
        	// dialog.
        	Rectangle captureRect = this.getBounds();
        	BufferedImage screenFullImage = (new Robot()).createScreenCapture(captureRect);
        	ImageTransferable imgSel = new ImageTransferable(screenFullImage);
        	// Passing this as the owner makes lostOwnership run when other content replaces the
        	// image on the clipboard, and that method does nothing.
        	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, this);
    	}
    	catch (Exception e) { ExceptionMonitor.add(e); }
    }
	
    protected void refreshTrend()
    {
    	try { trendPanel.recomputeIfNeeded(); }
    	catch (Exception e) { ExceptionMonitor.add(e); }
    }
	
	@Override
	public void lostOwnership(Clipboard arg0, Transferable arg1) {
	}
	
    /**
     * Wraps one image for the clipboard and offers only DataFlavor.imageFlavor; asking for any
     * other flavor, or asking while the image is null, throws UnsupportedFlavorException.
     */
    private class ImageTransferable implements Transferable
    {
        Image image;

        public ImageTransferable (Image image)
        {
            this.image = image;
        }

        public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException
        {
            if (flavor.equals(DataFlavor.imageFlavor) && image != null)
            {
                return image;
            }
            else
            {
                throw new UnsupportedFlavorException(flavor);
            }
        }

        public DataFlavor[] getTransferDataFlavors()
        {
            DataFlavor[] flavors = new DataFlavor[1];
            flavors[0] = DataFlavor.imageFlavor;
            return flavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
            {
                if (flavor.equals(flavors[i]))
                {
                    return true;
                }
            }
            return false;
        }
    }

    private static final String[] labels;

    // The label texts are stored encoded and decoded once when the class loads
    static
    {
    	String[] decoded = new String[11]; java.util.Arrays.fill(decoded, "");
    	// The first call returns the next free slot, so entries from the second call follow those
    	// of the first; a call with an empty source writes nothing and returns its start index, so
    	// those slots keep the value set by Arrays.fill.
    	int count = decodeLabels(decoded, 0, "", '\r', 78);
    	decodeLabels(decoded, count, "", '\u0012', 9);
    	labels = decoded;
    }

    // Each chunk is preceded by its length char; the first chunk's length is given separately
    private static int decodeLabels(String[] target, int index, String source, int firstLength, int key)
    {
    	int length = firstLength;
    	int position = 0;
    	if (source.isEmpty()) return index; while (true)
    	{
    		char[] chars = source.substring(position, position + length).toCharArray();
    		// Each char is XORed with key combined with a mask that repeats every seven positions,
    		// and k starts again at zero for each chunk.
    		for (int k = 0; k < chars.length; k++)
    			chars[k] = (char) (chars[k] ^ (key ^ labelMask(k)));
    		target[index++] = new String(chars).intern();
    		position += length;
    		if (position >= source.length()) return index;
    		// The char after each chunk is a length, not text, so position moves past it before
    		// the next substring is taken.
    		length = source.charAt(position);
    		position++;
    	}
    }

    private static int labelMask(int index)
    {
    	switch (index % 7)
    	{
    		case 0: return 92;
    		case 1: return 111;
    		case 2: return 116;
    		case 3: return 3;
    		case 4: return 115;
    		case 5: return 87;
    		default: return 84;
    	}
    }
}
