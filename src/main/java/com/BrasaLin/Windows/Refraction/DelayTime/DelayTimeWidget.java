package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Edit/compute delay times.
 */
public class DelayTimeWidget
                  extends JSplitPane
                  implements ActionListener
{
/**
 * Access to the graph.
 */
public DelayGraph graph;

/**
 * Edit the data.
 */
protected JTextField velocityField;

protected JTextField delay1Field;

protected JTextField delay2Field;

protected JTextField delay3Field;

protected JTextField delay4Field;

protected JTextField distance1Field;

protected JTextField distance2Field;

protected JTextField distance3Field;

protected JTextField distance4Field;

protected JTextField distance5Field;

/**
 * Create the widget.
 */
public DelayTimeWidget()
  {
  super(JSplitPane.HORIZONTAL_SPLIT);

  this.graph = new DelayGraph();

  this.velocityField  = new JTextField(labels[14]);
  this.delay1Field    = new JTextField(labels[2]);
  this.delay2Field    = new JTextField(labels[6]);
  this.delay3Field    = new JTextField(labels[6]);
  this.delay4Field    = new JTextField(labels[6]);
  this.distance1Field = new JTextField(labels[11]);
  this.distance2Field = new JTextField(labels[17]);
  this.distance3Field = new JTextField(labels[3]);
  this.distance4Field = new JTextField(labels[18]);
  this.distance5Field = new JTextField(labels[8]);

  try
    {
    setRightComponent(graph);
    setLeftComponent(buildControls());
    }

  catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
  }

/**
 * Read the data from the input fields into the graph model.
 */
protected void updateModel()
  {
  try
    {
    graph.velocity = Tools_Widget.extractDouble(velocityField,
         4000.0, 100.0,20000.0);

    graph.delays[0] = Tools_Widget.extractDouble(delay1Field,
         100.0, 5.0,5000.0);
    graph.delays[1] = Tools_Widget.extractDouble(delay2Field,
         100.0, 5.0,5000.0);
    graph.delays[2] = Tools_Widget.extractDouble(delay3Field,
         100.0, 5.0,5000.0);
    graph.delays[3] = Tools_Widget.extractDouble(delay4Field,
         100.0, 5.0,5000.0);

    graph.distances[0] = Tools_Widget.extractDouble(distance1Field,
         1000.0, 100.0,20000.0);

    graph.distances[1] = Tools_Widget.extractDouble(distance2Field,
         1000.0, graph.distances[0]+10.0,20000.0);

    graph.distances[2] = Tools_Widget.extractDouble(distance3Field,
         1000.0, graph.distances[1]+10.0,20000.0);

    graph.distances[3] = Tools_Widget.extractDouble(distance4Field,
         1000.0, graph.distances[2]+10.0,20000.0);

    graph.distances[4] = Tools_Widget.extractDouble(distance5Field,
         1000.0, graph.distances[3]+10.0,20000.0);

    /**
     * We have enough info to continue.
     */
    graph.dataReady = true;
    graph.recompute();
    }

  catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
  }

/**
 * Create the controls used to specify/edit the record.
 * <p>
 * @return the controls.
 */
protected JComponent buildControls()
  {
  try
    {
    LinearLayoutWidget box = 
    	new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

    GridLayoutWidget grid = box.createGridLayoutWidget(0, labels[10], 0);

    int y = 0;

    grid.addSimple(y++,new JLabel(labels[4]),velocityField);
    grid.addComponent(new JLabel(" "),y++,1);

    grid.addSimple(y++,new JLabel(labels[0]),delay1Field);
    grid.addSimple(y++,new JLabel(labels[16]),distance1Field);
    grid.addComponent(new JLabel(" "),y++,1);

    grid.addSimple(y++,new JLabel(labels[1]),delay2Field);
    grid.addSimple(y++,new JLabel(labels[15]),distance2Field);
    grid.addComponent(new JLabel(" "),y++,1);

    grid.addSimple(y++,new JLabel(labels[7]),delay3Field);
    grid.addSimple(y++,new JLabel(labels[9]),distance3Field);
    grid.addComponent(new JLabel(" "),y++,1);

    grid.addSimple(y++,new JLabel(labels[13]),delay4Field);
    grid.addSimple(y++,new JLabel(labels[5]),distance4Field);
    grid.addComponent(new JLabel(" "),y++,1);

    grid.addSimple(y++,new JLabel(labels[12]),distance5Field);

    box.addStretch(10);

    velocityField.addActionListener(this);
    delay1Field.addActionListener(this);
    distance1Field.addActionListener(this);
    delay2Field.addActionListener(this);
    distance2Field.addActionListener(this);
    delay3Field.addActionListener(this);
    distance3Field.addActionListener(this);
    delay4Field.addActionListener(this);
    distance4Field.addActionListener(this);
    distance5Field.addActionListener(this);

    return box;
    }

  catch (Exception e)
    {
    ExceptionMonitor.add(e);
    return null;
    }
  }

/**
 * The ActionListener interface.
 * <p>
 * @param event specific action leading to notification.
 */
public void actionPerformed(ActionEvent event)
  {
  try
    {
    System.out.println(labels[19]);
    updateModel();
    }

  catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
  }

/**
 * Graph of the layer delays.
 */
public class DelayGraph extends JPanel
                   implements ComponentListener,
                              KeyListener,
                              MouseWheelListener,
                              MouseMotionListener,
                              MouseListener
{
/**
 * The velocity; also the horizontal extent of the graph.
 */
public double velocity;

/**
 * The total delay time.
 */
public double totalTime;

/**
 * Set to true once the input data has been read.
 */
public boolean dataReady;

/**
 * The distance to each layer boundary.
 */
public double[] distances;

/**
 * The time delay within each layer.
 */
public double[] delays;

/**
 * The cumulative delay at each layer boundary.
 */
public double[] offsets;

/**
 * Layer depths.
 */
public double[] layerDepths;

/**
 * For graph scaling.
 */
protected double xScale;
protected double xOffset;
protected double yScale;
protected double yOffset;

/**
 * Number of pixels between axes and edge of plot.
 */
protected int margin = 100;

/**
 * Create the component.
 */
public DelayGraph()
  {
  this.velocity = 10.0;
  this.totalTime = 10.0;
  this.dataReady = false;
  this.distances = new double[10];
  this.delays = new double[10];
  this.offsets    = new double[10];
  this.layerDepths = new double[10];
  }

/**
 * Sum the delays and compute the boundary offsets.
 */
public void recompute()
  {
  try
    {
    totalTime = 0.0;
    offsets[0] = 0.0;
    for (int i=0; i<=3; i++)
      totalTime += delays[i];

    for (int i=1; i<=3; i++)
      offsets[i] = offsets[i-1] - delays[i-1];

    offsets[4] = -totalTime;

    repaint();
    }

  catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
  }

/**
 * Draw the refraction chart.
 * <p>
 * @param graphics the graphic to paint.
 */
public void paintComponent(Graphics graphics)
  {
  try
    {
    System.currentTimeMillis();

    Graphics2D g = (Graphics2D)graphics;
    int width  = getSize().width;
    int height = getSize().height;

    if (!dataReady)
      {
      g.setColor(Color.LIGHT_GRAY);
      g.fillRect(0,0,width,height);
      return;
      }

    g.setColor(Color.WHITE);
    g.fillRect(0,0,width,height);

    /**
     * Scale the plot to fit within the margins and center it in the panel.
     */

    yScale = -(double)(height - 2*margin)/totalTime;
    xScale = (double)(width - 2*margin)/velocity;
    xScale = Math.min(Math.abs(xScale),Math.abs(yScale));
    yScale = -xScale;

    yOffset = height/2 + yScale*totalTime/2.0;
    xOffset = width/2  - xScale*velocity/2.0;

    g.setColor(Color.BLACK);
    g.setStroke(new BasicStroke(3.0f));

    g.setColor(Color.GRAY);
    for (int i=0; i<=4; i++)
      drawSegment(g,0.0,offsets[i],velocity,offsets[i]);
    }

  catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
  }

/**
 * Draw a line given coordinates in graph units.
 * <p>
 * @param g     the graphics object.
 * @param x1    the first x-coordinate of the segment.
 * @param y1    the first y-coordinate of the segment.
 * @param x2    the second x-coordinate of the segment.
 * @param y2    the second y-coordinate of the segment.
 */
protected void drawSegment(Graphics2D g, double x1, double y1, double x2, double y2)
  {
  try
    {
    g.drawLine((int)(xScale*x1 + xOffset),(int)(yScale*y1 + yOffset),
               (int)(xScale*x2 + xOffset),(int)(yScale*y2 + yOffset));
    }

  catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
  }

/**
 * The ComponentListener interface (not used or needed).
 *
 * @param e the component event.
 */
public void componentHidden(ComponentEvent e)
  {
  }

/**
 * The ComponentListener interface (not used or needed).
 *
 * @param e the component event.
 */
public void componentMoved(ComponentEvent e)
  {
  }

/**
 * Modify the display if the size of the screen is changed.
 *
 * @param e the component event.
 */
public void componentResized(ComponentEvent e)
  {
  try
    {
    repaint();
    }

  catch (Exception ee)
    {
    ExceptionMonitor.add(ee);
    }
  }

/**
 * The ComponentListener interface (not used or needed).
 *
 * @param e the component event.
 */
public void componentShown(ComponentEvent e)
  {
  }

/**
 * The MouseMotionListener interface (not used or needed).
 *
 * @param e the mouse event.
 */
public void mouseDragged(MouseEvent e)
  {
  }

/**
 * The KeyListener interface (not used or needed).
 *
 * @param e the key event.
 */
public void keyReleased(KeyEvent e)
  {
  }

/**
 * The KeyListener interface (not used or needed).
 *
 * @param e the key event.
 */
public void keyPressed(KeyEvent e)
  {
  }

/**
 * The KeyListener interface (not used or needed).
 *
 * @param e the key event.
 */
public void keyTyped(KeyEvent e)
  {
  }

/**
 * The MouseListener interface (not used or needed).
 *
 * @param e the mouse event.
 */
public void mouseClicked(MouseEvent e)
  {
  }

/**
 * The MouseListener interface (not used or needed).
 *
 * @param e the mouse event.
 */
public void mouseEntered(MouseEvent e)
  {
  }

/**
 * The MouseListener interface (not used or needed).
 *
 * @param e the mouse event.
 */
public void mouseExited(MouseEvent e)
  {
  }

/**
 * The MouseListener interface (not used or needed).
 *
 * @param e the mouse event.
 */
public void mousePressed(MouseEvent e)
  {
  }

/**
 * The MouseListener interface (not used or needed).
 *
 * @param e the mouse event.
 */
public void mouseReleased(MouseEvent e)
  {
  }

/**
 * The MouseMotionListener interface (not used or needed).
 *
 * @param e the mouse event.
 */
public void mouseMoved(MouseEvent e)
  {
  }

/**
 * The MouseWheel interface (not used or needed).
 *
 * @param e the mouse wheel.
 */
public void mouseWheelMoved(MouseWheelEvent e)
  {
  }
}

/**
 * Decode the text table. The first block starts with a 21 character entry,
 * the second with a 4 character entry; every further entry is preceded by
 * its length.
 */
static
  {
  String encoded = "";

  String[] labelList = new String[20]; java.util.Arrays.fill(labelList, "");
  int index = 0;
  int len = encoded.length();
  int count = 21;
  int key = 81;
  int pos = 0;
  boolean secondBlock = false;
  while (!encoded.isEmpty())
    {
    String s = encoded.substring(pos,pos+count);
    
    char[] a = s.toCharArray();
    for (int j=0; j<a.length; j++)
      {
      int mask;
      switch (j%7)
        {
        case 0:
          mask = 'y';
          break;
        case 1:
          mask = ':';
          break;
        case 2:
          mask = '\u001c';
          break;
        case 3:
          mask = '\u0003';
          break;
        case 4:
          mask = '\f';
          break;
        case 5:
          mask = 'e';
          break;
        default:
          mask = 'y';
        }
      a[j] = (char)(a[j] ^ (key ^ mask));
      }
      
    labelList[index++] = (new String(a)).intern();

    pos += count;
    if (pos < len)
      {
      count = encoded.charAt(pos);
      pos++;
      }
    else if (!secondBlock)
      {
      encoded = "";
      len = encoded.length();
      count = 4;
      key = 31;
      pos = 0;
      secondBlock = true;
      }
    else
      break;
    }
  
  labels = labelList;
  }

private static final String[] labels;
}
