/*
 * A Swing panel that draws the workers of an ensemble sequence as fixed-height rows, each with a
 * state icon, the worker name and a status or progress line, and lets the user select and toggle
 * rows. The constructor registers the panel as a listener on the sequence and on itself, so
 * sequence changes lead to a repaint and mouse and key events arrive here. paintComponent
 * recomputes content and view heights, clamps the shared scrollOffset, draws the rows and then
 * notifies registered PanelListeners. mousePressed and keyPressed map a y coordinate plus
 * scrollOffset to a row index by dividing by rowHeight.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JPanel;

public class SequencePanel extends JPanel implements ComponentListener, KeyListener, MouseWheelListener, MouseMotionListener, MouseListener, GenericObjectListener.Listener
{
    /**
     * Texts used by position: entries 3 and 1 name font families, 0 is the unavailable-worker
     * text, and 2 is a format pattern for progress.
     */
    private static final String[] labels;

    // Decodes the packed label strings in two passes, each with its own key.
    static
    {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk length is the code of the newline character; later lengths are read from
        // the character that follows each chunk.
        int chunkLength = '\n';
        int offset = -1;
        int key = 88;
        boolean lastPart = false;
        while (!packed.isEmpty())
        {
            offset++;
            // The increment just above steps past the length character, so the chunk starts right
            // after it.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                // XOR with key ^ mask undoes itself, so applying it twice restores the input; the
                // mask repeats every seven characters within a chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength)
            {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // After the second source is used up the loop ends; otherwise the state is reset to
            // read the second source with its own key.
            if (lastPart)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0012';
            offset = -1;
            key = 77;
            lastPart = true;
        }
        labels = decoded;
    }
    
    protected Image readyIcon;
    protected Image progressIcon;
    protected Image missingIcon;
    protected Image toggleIcon;
    protected Image disabledIcon;
    protected Color selectionColor;

    /**
     * Pixel height of one row, taken from the ready icon; every y-to-index mapping divides by it.
     */
    protected int rowHeight;
    /**
     * Pixels scrolled past the top; clamped during painting and added to the mouse y to find a
     * row.
     */
    public int scrollOffset;
    
    /**
     * Total row height (rowHeight times worker count) and visible height, both refreshed on each
     * paint.
     */
    public int contentHeight;
    public int viewHeight;

    protected Font titleFont;
    protected Font detailFont;
    
    /**
     * Last y seen by mouseMoved, used by keyPressed to pick the row under the pointer.
     */
    protected int mouseY=0;
    protected int labelX=24;
    /**
     * Weak references keep registration from holding a listener alive; cleared entries are skipped
     * when notifying but are never removed.
     */
    protected ArrayList<WeakReference<PanelListener>> listeners;
    protected EnsembleWorker_Sequence sequence;
    
    public void addListener(PanelListener listener)
    {
        try
        {
            listeners.add(new WeakReference(listener));            
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public SequencePanel(EnsembleWorker_Sequence new_sequence)
    {
        try {
            listeners = new ArrayList<>();
            selectionColor = new Color(192, 255, 255);
            scrollOffset = 0;
            sequence = new_sequence;
            // Sequence notifications arrive through handleGenericObjectListener.
            sequence.addListener(this);
            addComponentListener(this);
            addMouseMotionListener(this);
            addMouseWheelListener(this);
            addMouseListener(this);
            addKeyListener(this);
            // Row height and text start come from the ready icon, so text begins 5 px right of the
            // icon column; a 32x32 icon gives 32 px rows and labels at x=37.
            rowHeight=com.BrasaLin.Tools.Icons.readyIcon().getIconHeight();
            labelX=com.BrasaLin.Tools.Icons.readyIcon().getIconWidth()+5;
            toggleIcon=com.BrasaLin.Tools.Icons.toggleIcon().getImage();
            disabledIcon=com.BrasaLin.Tools.Icons.disabledIcon().getImage();
            readyIcon=com.BrasaLin.Tools.Icons.readyIcon().getImage();
            progressIcon=com.BrasaLin.Tools.Icons.progressIcon().getImage();
            missingIcon=com.BrasaLin.Tools.Icons.missingIcon().getImage();
            titleFont=new Font(SequencePanel.labels[3], Font.PLAIN, 12);
            detailFont=new Font(SequencePanel.labels[1], Font.PLAIN, 10);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void paintComponent(Graphics g)
    {
        // Read once per paint; when set, the method returns after clearing the background, before
        // any row is drawn or any listener is told.
        final boolean b = SequenceFileWidget.isInactive();
        try {
            final int height = getSize().height;
            viewHeight = height;
            final int width = getSize().width;
            final Graphics2D g2 = (Graphics2D)g;
            g2.setColor(Color.WHITE);
            g2.setStroke(com.BrasaLin.Tools.StrokeStyles.thinStroke);
            g2.fillRect(0, 0, width, height);
            contentHeight=rowHeight*sequence.size();
            // When every row fits, scrolling resets to the top.
            if(contentHeight<=viewHeight)
            {
                scrollOffset=0;
            }
            if(contentHeight>viewHeight || b)
            {
                // The largest useful offset is the overflow: 10 rows of 32 px in a 200 px view
                // give 320-200=120, so an offset of 150 becomes 120.
                int heightOffset=contentHeight-viewHeight;
                scrollOffset=Math.min(scrollOffset,heightOffset);
            }
            int y=0;
            // Rows start above the top by scrollOffset, so scrolled-out rows are drawn at negative
            // y and clipped.
            y-=scrollOffset;
            for(int i=0;i<sequence.size();i++)
            {
                final EnsembleWorker_Base worker=sequence.worker(i);
                if(b) {
                    return;
                }
                if(i==sequence.getSelectedIndex())
                {
                    g2.setColor(selectionColor);
                    g2.fillRect(0, y, width, rowHeight);
                }
                g2.setColor(Color.LIGHT_GRAY);
                g2.drawLine(0, y+rowHeight, width, y+rowHeight);
                g2.setColor(Color.BLACK);
                g2.setFont(titleFont);
                int newY=y;
                // The title baseline sits one title-font height below the row top.
                newY+=g2.getFontMetrics().getHeight();
                g2.drawString(worker.name, labelX, newY);
                g2.setFont(detailFont);
                // The detail line sits 2 px above the row bottom, under the separator drawn at
                // y+rowHeight.
                newY=y+rowHeight-2;
                g2.setColor(Color.red);
                int li=g2.getFontMetrics().getHeight();
                // Icon and detail text follow this precedence: unavailable first, then running,
                // then the worker's own status.
                if(!worker.available) {
                    g2.drawImage(missingIcon, 0, y, null);
                    g2.setColor(Color.red);
                    g2.drawString(SequencePanel.labels[0], labelX, newY);
                } else if(worker.running) {
                    g2.drawImage(progressIcon, 0, y, null);
                    g2.setColor(Color.BLUE);
                    // Progress is cast to float to match the pattern's argument.
                    g2.drawString(String.format(SequencePanel.labels[2], (float) worker.progress), labelX, newY);
                } else {
                    g2.drawImage(readyIcon, 0, y, null);
                    g2.setColor(Color.red);
                    g2.drawString(worker.status, labelX, newY);
                }
                if(!worker.enabled) {
                    // Disabled workers get a rowHeight-wide square marker at the right edge, on
                    // top of their state icon.
                    g2.drawImage(toggleIcon, width - rowHeight, y, null);
                }
                y+=rowHeight;
            }
            // Listeners are told after every full paint, not only after content changes.
            for(WeakReference listenerRef:listeners)
            {
                if(b) {
                    return;
                }
                PanelListener listener=(PanelListener) listenerRef.get();
                if(listener!=null)
                {
                    listener.panelChanged(this);
                }
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    public void handleGenericObjectListener(Object object, Object key)
    {
        try {
            if(object==sequence)
            {
                // Only content, selection or parameter changes trigger a repaint; other
                // notifications from the sequence are ignored.
                if(sequence.changeFlags.contentChanged || sequence.changeFlags.selectionChanged || sequence.changeFlags.parametersChanged)
                {
                    repaint();
                }
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    
    @Override
    public void componentHidden(ComponentEvent e) {
    }
    
    @Override
    public void componentMoved(ComponentEvent e) {
    }
    
    @Override
    public void componentResized(ComponentEvent e) {
    }
    
    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        try {
            // Taking focus on hover lets keyPressed receive keys without a click.
            requestFocus();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        try {
            final int y = e.getY();
            // Converts view y to content y: scrollOffset 40 and a click at y 75 give 115, which
            // with 32 px rows is index 3.
            int realY = scrollOffset + y;
            int index = realY / rowHeight;
            sequence.setSelectedIndex(index);
            repaint();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        try {
            if (sequence.size() < 1) {
                return;
            }
            // Uses the last hovered y rather than a click, so any key toggles the enabled flag of
            // the row under the pointer.
            final int i=scrollOffset+mouseY;
            final int index=i/rowHeight;
            // A pointer below the last row, or anywhere outside the rows, yields an index that is
            // ignored.
            if(index < 0 || index >= sequence.size()) {
                return;
            }
            sequence.worker(index).enabled = !sequence.worker(index).enabled;
            repaint();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        try {
            mouseY=e.getY();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
    }

    /**
     * panelChanged is called at the end of each paint that draws every row, and so also on
     * scrolling or selection repaints.
     */
    public interface PanelListener
    {
        public void panelChanged(SequencePanel panel);
    }
}
