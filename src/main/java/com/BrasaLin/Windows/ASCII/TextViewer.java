package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JPanel;

public class TextViewer extends JPanel implements MouseWheelListener, MouseMotionListener, MouseListener
{
    public interface Listener 
    {
        void onRangeSelected(TextViewer component, int start, int end);
        void onLineClicked(TextViewer component, int line);
        void onPainted(TextViewer component);
    }
    
    //-------------------------------------------------- Instance Variables -------------------------------------------

    protected WeakReference<Listener> listener;
    protected String filePath = "";
    protected ArrayList<String> lines = new ArrayList();
    protected AsciiFormat model;

    
    protected String titleText;
    protected String subtitleText;
    protected int leftMargin;
    protected int columnOffset;
    protected int lineHeight;
    protected double charWidth;
    protected BufferedImage buffer;
    
    public boolean needsRedraw;
    public int visibleLines;
    protected int scrollOffset;
    
    protected Font font;
    protected Color highlightColor;
    protected Color selectionColor;
    protected Color cursorColor;
    protected boolean dragging;
    
    protected int selectionStart;
    protected int selectionEnd;
    
    //------------------------------------------------ Public Methods -------------------------------------------------
    
    public ArrayList<String> getLines()
    {
        return lines;        
    }
    
    public TextViewer(TextViewer.Listener listener, AsciiFormat model)
    {
        titleText = strings[1];
        subtitleText = strings[0];
        leftMargin = 6;
        lineHeight = 12;
        charWidth = 2.0;
        buffer = new BufferedImage(7, 7, BufferedImage.TYPE_INT_ARGB);
        needsRedraw = true;
        visibleLines = 10;
        scrollOffset = 0;
        font = new Font(strings[3], Font.PLAIN, 16);        
        highlightColor = new Color(128, 128, 128, 128); // transparent gray
        selectionColor = new Color(255, 255, 128, 64); // transparent yellow
        cursorColor = new Color(122, 122, 255, 64); // transparent blue
        dragging = false;
        selectionStart = 0;
        selectionEnd = 0;
        
        try
        {
            this.model = model;
            this.listener = new WeakReference(listener);
            addMouseMotionListener(this);
            addMouseWheelListener(this);
            addMouseListener(this);
            
    }
        catch(Exception e) {ExceptionMonitor.add(e);}
    }    
    
    public int getScrollOffset()
    {
        return scrollOffset;        
    }

    public void setScrollOffset(int lineNumber)
    {
        try
        {
            scrollOffset = Math.max(lineNumber, 0);
            refresh();
    }
        catch(Exception e) {ExceptionMonitor.add(e);}
    }
    
    public void refresh()
    {
        needsRedraw = true;
        repaint();
    }
    
    @Override
    public void paintComponent(Graphics g)
    {
        boolean stopRequested = AsciiFormat.isCancelled();
        
        try
        {
    // resize
                
            Dimension d = getSize();
            
            if((buffer.getHeight() != d.height) || (buffer.getWidth() != d.width) )
                                {
                buffer = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
                needsRedraw = true;
                        }

            Graphics2D g2;
            int index;
            int count;

            // when stopped while redrawing, drawing jumps straight to the cursor highlight test with the current index and count
            done:
            {
                draw:
                {
    // redraw into buffer

                    if(needsRedraw)
                    {
                        g2 = buffer.createGraphics();
                        
                        g2.setFont(font);
                        g2.setColor(Color.white);
                        g2.fillRect(0, 0, d.width, d.height);

                        lineHeight = 2 + g2.getFontMetrics().getHeight();
                        
                        visibleLines = 1 + (d.height / lineHeight);
                                
                        int titleWidth = g2.getFontMetrics().stringWidth(titleText);
                        charWidth = titleWidth / ((double)titleText.length());
                        columnOffset = (int)(0.5 + leftMargin * charWidth);

                        g2.setColor(Color.lightGray);
                        g2.fillRect(0, 0, d.width, 2 * lineHeight);
                        g2.setColor(Color.blue);
                        g2.drawString(titleText, columnOffset, lineHeight);
                        g2.drawString(subtitleText, columnOffset, 2 * lineHeight);

                        g2.setColor(Color.lightGray);
                        g2.fillRect(0, 0, columnOffset, d.height);
                        int lineIndex = scrollOffset;
                        
                        for(int y = 3 * lineHeight; y < d.height; y += lineHeight)
                        {
                            String sNumber = Integer.toString(lineIndex + 1);
                            
                            g2.setColor(Color.blue);
                            g2.drawString(sNumber, 0, y);
                            g2.setColor(Color.black);
                            
                            index = lineIndex;
                            count = lines.size();
                            
                            if(stopRequested) break draw;
                            
                            if(index < count)
                                g2.drawString(lines.get(lineIndex), columnOffset, y);

                            lineIndex++;                            

                            if(stopRequested) break;
                        }

                        g2.setColor(selectionColor);
                        
                        for(AsciiFormat.AsciiField field: model.getFields())
                        {
                            index = field.startColumn;
                            count = 1;
                            
                            if(stopRequested) break draw;
                            
                            if((index >= count) && (field.endColumn >= 1))
                            {
                                int start = (int)(charWidth * (field.startColumn - 1 + leftMargin));
                                int width = (int)(charWidth * (field.endColumn - field.startColumn + 1));
                                
                                g2.fillRect(start, 2 * lineHeight, width, d.height);
                            }                                
                            
                            if(stopRequested) break;
                        }
                        
                        dragging = false;
                    }

                    g2 = (Graphics2D)g;
                                        
                    g2.drawImage(buffer, 0, 0, null);

                    if(dragging)
                    {
                        int start2 = Math.min(selectionStart, selectionEnd);
                        int end2 = Math.max(selectionStart, selectionEnd);

                        g2.setColor(highlightColor);

                        int start = (int)(charWidth * (start2 + leftMargin));
                        int width = (int)(charWidth * (end2 - start2 + 1));
                        g2.fillRect(start, 0, width, d.height);
                    }
            
                    if(model.selectedRow < 0) break done;
                    
                    index = model.selectedRow;
                    count = model.getRowCount();
                }
                
                if(index < count)
                {
                    AsciiFormat.AsciiField field = model.getFields().get(model.selectedRow);

                    if((field.startColumn >= 1) && (field.endColumn >= 1))
                    {
                        g2.setColor(cursorColor);
                        int start = (int)(charWidth * (field.startColumn - 1 + leftMargin));
                        int width = (int)(charWidth * (field.endColumn - field.startColumn + 1));

                        g2.fillRect(start, 2 * lineHeight, width, d.height);

                     }                
                 }
            }

    // done
            
            needsRedraw = false;
            listener.get().onPainted(this);
        }
        catch(Exception e) {ExceptionMonitor.add(e);}
    }
    
    public void loadFile(String filePath)
    {
        boolean stopRequested = AsciiFormat.isCancelled();
        
        try
        {
            this.filePath = filePath;        
            lines.clear();
            scrollOffset = 0;

            if(!Tools_FileSystem.exists_file(this.filePath)) return;

            new File(this.filePath);
            BufferedReader in = new BufferedReader(new FileReader(filePath));
            String line = in.readLine();

            while(line != null)
            {
                lines.add(line);
                line = in.readLine();

                if(stopRequested) return;
            }

            in.close();
            needsRedraw = true;
            repaint();
        }
        catch(Exception e) {ExceptionMonitor.add(e);}
    }
    
    //----------------------------------------- Event Listener Implementation -----------------------------------------

    @Override
    public void mouseDragged(MouseEvent e)
    {
        try
        {
            if(!dragging) return;
            
                selectionEnd = (int)((e.getX() - columnOffset) / charWidth);

                if(selectionEnd < 0)
                    selectionEnd = 0;

                dragging = true;
                needsRedraw = false;
            repaint();
    }
        catch(Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public void mouseMoved(MouseEvent e) {}

    @Override
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        boolean stopRequested = AsciiFormat.isCancelled();
        
        try
        {
                        if(e.getWheelRotation() < 0)
                        {
                            scrollOffset -= 5;
                            
                            if(stopRequested)
                                scrollOffset += 5;
                        }
                else
                            scrollOffset += 5;

                        if(scrollOffset < 0)
                scrollOffset = 0;

                        dragging = true;
                        needsRedraw = true;
                repaint();
                }
        catch(Exception ex) {ExceptionMonitor.add(ex);}
    }


    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mouseEntered(MouseEvent e) 
    {
        try
        {
            requestFocus(); 
        }
        catch(Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    @Override
    public void mouseExited(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e)
    {
        boolean stopRequested = AsciiFormat.isCancelled();
        
        try
        {
            if(e.getButton() != java.awt.event.MouseEvent.BUTTON1)
                return;

                        if(e.getX() > columnOffset)
                        {
                selectionStart = (int) ((e.getX() - columnOffset) / charWidth);
                            selectionEnd = selectionStart;
                            dragging = true;
                needsRedraw = false;
                            repaint();
                            
                            if(!stopRequested) return;                            
                        }

                        if(e.getY() > 2 * lineHeight)
                        {
                    int line = 1 + scrollOffset + (e.getY() - 2 * lineHeight) / lineHeight;
                    listener.get().onLineClicked(this, line);                    
                    
                            System.out.println(strings[2] + line);
                        }
        }
        catch(Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        try
        {
            if(dragging)
            {
                        int start = 1 + Math.min(selectionStart, selectionEnd);
                        int end = 1 + Math.max(selectionStart, selectionEnd);
                        dragging = false;
                        needsRedraw = true;
                        repaint();

                        listener.get().onRangeSelected(this, start, end);
                    }
                }
        catch(Exception ex) {ExceptionMonitor.add(ex);}
    }

    //------------------------------------------- Private Static Variables --------------------------------------------
    
    private static final String[] strings;
    static
    {    
        // decodes the string table: length-prefixed chunks, each XORed with a cipher value and a 7-entry mask
        final String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = 'x';
        int position = -1;
        
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        segments:
        while(true)
        {
            int cipher = 42;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int block = -1;
            
            while(true)
            {
                char[] chars = chunk.toCharArray();
                
                for(int i = 0; i < chars.length; i++)
                {
                    int mask;
                    
                    switch(i % 7)
                    {
                        case 0: mask = 69; break;
                        case 1: mask = 12; break;
                        case 2: mask = 116; break;
                        case 3: mask = 104; break;
                        case 4: mask = 14; break;
                        case 5: mask = 57; break;
                        default: mask = 101; break;
                    }
                    
                    chars[i] = (char)(chars[i] ^ (cipher ^ mask));
                }
                
                String value = new String(chars).intern();
                
                switch(block)
                {
                    case 0:
                        decoded[count++] = value;
                        
                        if((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        
                        strings = decoded;
                        break segments;
                        
                    default:
                        decoded[count++] = value;
                        
                        if((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            continue segments;
                        }
                        
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0006';
                        position = -1;
                        break;
                }
                
                cipher = 5;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                block = 0;
            }
        }
    }

}
