package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Tools.NumberTools;
import com.BrasaLin.Tools.FontFactory;
import com.BrasaLin.Tools.StrokeStyles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Draw the predicted rays.
 */
public class DelayTimePanel2 extends JPanel
{
/**
 * The ensemble of traces to draw ray paths for.
 */
protected Ensemble ensemble;

/**
 * Which set of ray paths to display (shot or receiver).
 */
protected PickPlaneEnum pickPlane;

/**
 * The half width/height of the panel.
 */
protected double range = 1.0;

/**
 * The scale factor (pixels per unit).
 */
protected double pixelScale = 1.0;

/**
 * Automatically determine which rays to display.
 */
public boolean autoPick = false;

/**
 * Default panel background color.
 */
protected Color background = new Color(0xFF, 0xFF, 0xDE);

/**
 * Create the panel.
 */
public DelayTimePanel2()
  {
  this.pickPlane = PickPlaneEnum.Shot;
  }

/**
 * Specify which set of ray paths to display.
 * <p>
 * @param newPickPlane  PickPlaneEnum.Shot     to display shot ray paths
 *                      PickPlaneEnum.Receiver to display receiver ray paths.
 */
public void setPickPlane(PickPlaneEnum newPickPlane)
  {
  this.pickPlane = newPickPlane;
  repaint();
  }

/**
 * Attach an ensemble of trace headers to this display.
 * <p>
 * @param newEnsemble the ensemble of trace headers.
 */
public void setEnsemble(Ensemble newEnsemble)
  {
  try
    {
    ensemble = newEnsemble;

    if (autoPick)
      {
      if (Tools_Ensemble.isShotEnsemble(ensemble) >= 1)
        pickPlane = PickPlaneEnum.Shot;
      if (Tools_Ensemble.isReceiverEnsemble(ensemble) >= 1)
        pickPlane = PickPlaneEnum.Receiver;
      }

    repaint();
    }

  catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
  }

/**
 * Draw the range rings.
 * <p>
 * @param g the graphics context.
 */
protected void drawRings(Graphics2D g)
  {
  try
    {
    double ringWidth = NumberTools.roundToDigits(range,2);

    /**
     * Draw a faint ring.
     */
    g.setColor(Color.LIGHT_GRAY);
    g.setStroke(StrokeStyles.thinStroke);

    for (double radius=ringWidth; radius<=range; radius+=ringWidth)
      {
      int r = (int)(0.5 + pixelScale * radius);
      g.drawOval(getSize().width/2  - r,
                 getSize().height/2 - r, 2*r+1, 2*r+1);
      }
    }

  catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
  }

/**
 * Draw all rays.
 * <p>
 * @param g  the graphics context.
 */
protected void drawRays(Graphics2D g)
  {
  try
    {
    /**
     * Determine the width/height of the display.
     */
    Ensemble.PredictedCoordinates p1 = ensemble.predictedCoordinates();

    /**
     * Allow a range of at least 20 plus a 10% margin.
     */
    range = Math.max(Math.abs(p1.offsetX),Math.abs(p1.offsetY));
    range = Math.max(range,20.0);
    range *= 1.1;

    /**
     * Determine the number of pixels per unit.
     */
    int width  = getSize().width;
    int height = getSize().height;
    pixelScale = 1.0;
    double xZero = width/2;
    double yZero = height/2;
    if (height < width)
      pixelScale = (double)(height)/(2.0 * range);
    else
      pixelScale = (double)(width)/(2.0 * range);

    drawRings(g);

    /**
     * Draw the predicted ray path(s).
     */
    g.setColor(Color.red);
    g.setStroke(StrokeStyles.mediumStroke);
    int x2 = (int)(xZero + pixelScale * p1.offsetX);
    int y2 = (int)(yZero - pixelScale * p1.offsetY);
    g.drawLine(width/2,height/2,x2,y2);

    g.setFont(FontFactory.smallFont);
    int fontHeight = g.getFontMetrics().getHeight();

    /**
     * See if we can draw a label.
     */
    g.setColor(Color.black);
    g.setStroke(StrokeStyles.thinStroke);
    double delta = Math.sqrt(1.0E-6 + p1.offsetX*p1.offsetX + p1.offsetY*p1.offsetY);

    /**
     * Label with the ray length.
     */
    String message = Integer.toString((int)(delta+0.5));
    int messageWidth = g.getFontMetrics().stringWidth(message);

    /**
     * If the ray points down, place the label above the center.
     */
    if (y2 > height/2)
      g.drawString(message,
                   width/2-messageWidth/2,height/2-3);
    else
      g.drawString(message,
                   width/2-messageWidth/2,height/2+fontHeight+3);
    }

  catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
  }

/**
 * Draw the display.
 * <p>
 * @param graphics  the graphics context.
 */
public void paintComponent(Graphics graphics)
  {
  try
    {
    /**
     * Determine the size of the drawing component.
     */
    Dimension size = getSize();
    Graphics2D g = (Graphics2D)graphics;

    /**
     * Fill the background.
     */
    g.setColor(this.background);
    g.fillRect(0,0,size.width,size.height);

    if (ensemble == null)
      return;

    int numTraces = ensemble.traceCount();
    if (numTraces < 1)
      return;

    /**
     * Draw rays for a receiver ensemble.
     */
    if (Tools_Ensemble.isReceiverEnsemble(ensemble) >= 1)
      {
      if (pickPlane == PickPlaneEnum.Receiver)
        drawRays(g);
      }

    /**
     * Draw rays for a shot ensemble.
     */
    if (Tools_Ensemble.isShotEnsemble(ensemble) >= 1)
      {
      if (pickPlane == PickPlaneEnum.Shot)
        drawRays(g);

      return;
      }
    }

  catch (Exception e)
    {
    ExceptionMonitor.add(e);
    }
  }
}
