package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.FontFactory;
import com.BrasaLin.Tools.NumberTools;
import com.BrasaLin.Tools.StrokeStyles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

public class DelayTimePickPanel extends JPanel implements MouseListener, MouseMotionListener, KeyListener {
  protected Ensemble       ensemble;
  protected PickPlaneEnum  pickPlane;
  protected double         range  = 1;
  protected double         scale  = 1;
  public boolean            autoPick = false;
  protected GenericObjectListener   selectionListener = new GenericObjectListener();
  public GenericObjectListener   getSelectionListener(){ return selectionListener; }
  protected int            mouseX;
  protected int            mouseY;

  static private final String[] headerKeys;

  static {
    String[] keys = new String[7]; java.util.Arrays.fill(keys, "");
    int count = 0;
    int[] mask = { 73, 31, 79, 66, 104, 127, 111 };
    // Two packed sources of length-prefixed chunks, each chunk XOR-masked with its own key.
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0005';
    int key = 98;
    int position = -1;
    while (!packed.isEmpty()) {
        position++;
        char[] chars = packed.substring( position, position + chunkLength ).toCharArray();
        for( int j = 0; j < chars.length; ++j )
            chars[j] = (char)( chars[j] ^ ( key ^ mask[j % 7] ) );
        keys[count++] = new String( chars ).intern();
        position += chunkLength;
        if( position < packedLength ) {
            chunkLength = packed.charAt( position );
            continue;
        }
        if( key == 66 )
            break;
        packed       = "";
        packedLength = "".length();
        chunkLength  = '\n';
        key          = 66;
        position     = -1;
    }
    headerKeys = keys;
  }

  /**
   *
   * Sets up mouse/key listeners and sets QC plane to shot plane.
   */
  public DelayTimePickPanel() {
    super();
    pickPlane = PickPlaneEnum.Shot;
    try {
      this.addMouseListener(this);
      this.addKeyListener(this);
    this.addMouseMotionListener( this );
    }
    catch( Exception exception ) {
      ExceptionMonitor.add(exception);
    }
  }
  
  
  /**
   * 
   * @param plane   The PickPlaneEnum to use when painting.
   */
  public void setPickPlane( PickPlaneEnum plane ) {
  pickPlane = plane;
  
  repaint();
  }

  
  /**
   * 
   * @param newEnsemble   The new ensemble to display.
   */
  public void setEnsemble( Ensemble newEnsemble ) {
    try {
        ensemble = newEnsemble;
  
        if( autoPick ) {
            if( Tools_Ensemble.isShotEnsemble( ensemble ) >= 1 )
            pickPlane = PickPlaneEnum.Shot;
            if( Tools_Ensemble.isReceiverEnsemble( ensemble ) >= 1 )
            pickPlane = PickPlaneEnum.Receiver;
        }
        
        repaint();
    }
    catch( Exception exception ) {
      ExceptionMonitor.add(exception);
    }
  }

  
  /**
   * 
   * @param graphics  Graphics object to be used when painting.
   */
  @Override
  public void paintComponent( Graphics graphics ) {
    try {
        Dimension size = getSize();
        Graphics2D g2  = (Graphics2D)graphics;
      
        // Draw a white background.
        g2.setColor( Color.white );
        g2.fillRect( 0, 0, size.width, size.height );
      
        if( ensemble == null )
            return;
        
        if( ensemble.traceCount() < 1 )
            return;

        if( Tools_Ensemble.isReceiverEnsemble( ensemble ) >= 1 ) {
            if( pickPlane == PickPlaneEnum.Receiver )
                drawReceiverTraces( g2 );
        }
        if( Tools_Ensemble.isShotEnsemble( ensemble ) >= 1 ) {
            if( pickPlane == PickPlaneEnum.Shot )
                drawShotTraces( g2 );
        }

        drawGrid( g2 );
    }
    catch( Exception exception ) {
      ExceptionMonitor.add(exception);
    }
  }

  
  /**
   * 
   * @param g Graphics2D to be used.
   * 
   * Draw the grid pattern with labelled lines.
   */
  protected void drawGrid( Graphics2D g ) {
    try {
        double inc = 2*NumberTools.roundToDigits( range, 2 );
      
        g.setFont( FontFactory.smallFont );
        
        g.getFontMetrics().getHeight();
        
        int width  = getSize().width;
        int height = getSize().height;
        
        g.setColor( Color.lightGray );
        g.setStroke( StrokeStyles.thinStroke );
        
        int lastRightEdge  = -9999;
      
        // Step down to the first vertical line at or beyond -range.
        double i = 0.0d;
        while( Math.abs( i ) < range )
            i -= inc;
        
        int x = (int)( scale*i + width/2 );
        while( i < range ) {
            g.drawLine( x, 0, x, height );
            
            String string = Integer.toString( (int)Math.round( i ) );
            int stringWidth = g.getFontMetrics().stringWidth( string );
            int left = x-stringWidth/2;
            if( left > lastRightEdge ) {
                g.drawString( string, left, height-10 );
                lastRightEdge = left+stringWidth + 7;
            }
            i += inc;
            x = (int)( scale*i + width/2 );
        }

        // Step down to the first horizontal line at or beyond -range.
        double j = 0.0d;
        while( Math.abs( j ) < range )
            j -= inc;
        
        int y = (int)( -scale*j + height/2 );
        while( j < range ) {
            g.drawLine( 0, y, width, y );
            
            String string = Integer.toString( (int)Math.round( j ) );
            int stringWidth = g.getFontMetrics().stringWidth( string );
            g.drawString( string, width-stringWidth-2, y+4 );
            j += inc;
            y = (int)( -scale*j + height/2 );
        }
    }
    catch( Exception exception ) {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   * 
   * @param g Graphics2D to be used.
   * 
   * Draw the location of the shot. Set trace u/v coordinates and draw the
   * offset vector for shot traces.
   */
  protected void drawShotTraces( Graphics2D g ) {
    try {
        Ensemble.PredictedCoordinates predicted = ensemble.predictedCoordinates();
        
        range = Math.max( Math.abs( predicted.offsetX ), Math.abs( predicted.offsetY ) );
        for( int i = 0; i < ensemble.traceCount(); ++i ) {
            EnsembleTrace.GeometryError error = ensemble.trace(i).geometryErrorData();
            range = Math.max( range, Math.abs(error.shotOffsetX));
            range = Math.max( range, Math.abs(error.shotOffsetY));
        }
        
        range = Math.max( range, 20 );
        
        range = 1.1*range;
        
        int width  = getSize().width;
        int height = getSize().height;
        scale = 1;
        if( height < width )
            scale  = height/(2*range);
        else
            scale  = width/(2*range);
        
        double dx      = width/2;
        double dy      = height/2;
        
        g.setColor( Color.black );
        g.setStroke( StrokeStyles.mediumStroke );
        
        int size = 5;
        int size2 = size/2;
        
        for( int i = 0; i < ensemble.traceCount(); ++i ) {
            EnsembleTrace.GeometryError error = ensemble.trace(i).geometryErrorData();
            error.screenX = -9999;
            error.screenY = -9999;
            if( error.pickCount >= 1 ) {
                int x = (int)( scale*error.shotOffsetX + dx);
                int y = (int)( -scale*error.shotOffsetY + dy);
                error.screenX = x;
                error.screenY = y;
                g.drawLine( width/2, height/2, x, y );
            }
        }
        
        // Draw predicted location of shot
        g.setColor( Color.red );
        g.setStroke( StrokeStyles.thickStroke );
        
        int x = (int)( scale*predicted.offsetX + dx);
        int y = (int)( -scale*predicted.offsetY + dy);
        g.drawLine( width/2, height/2, x, y );
    }
    catch( Exception exception ) {
      ExceptionMonitor.add(exception);
    }
  }
  

  /**
   * 
   * @param g Graphics2D to be used.
   * 
   * Draw the location of the receiver. Set trace u/v coordinates and draw the
   * offset vector for receiver traces.
   */
  protected void drawReceiverTraces( Graphics2D g ) {
    try {
        Ensemble.PredictedCoordinates predicted = ensemble.predictedCoordinates();
        
        range = Math.max( Math.abs( predicted.offsetX ), Math.abs( predicted.offsetY ) );
        for( int i = 0; i < ensemble.traceCount(); ++i ) {
            EnsembleTrace.GeometryError error = ensemble.trace(i).geometryErrorData();
            range = Math.max( range, Math.abs(error.receiverOffsetX));
            range = Math.max( range, Math.abs(error.receiverOffsetY));
        }
        
        range = Math.max( range, 20 );
        
        range = 1.1*range;
        
        int width  = getSize().width;
        int height = getSize().height;
        scale = 1;
        if( height < width )
            scale  = height/(2*range);
        else
            scale  = width/(2*range);
        
        double dx      = width/2;
        double dy      = height/2;
        
        g.setColor( Color.black );
        g.setStroke( StrokeStyles.mediumStroke );
        
        for( int i = 0; i < ensemble.traceCount(); ++i ) {
            EnsembleTrace.GeometryError error = ensemble.trace(i).geometryErrorData();
            error.screenX = -9999;
            error.screenY = -9999;
            if( error.pickCount >= 1 ) {
                int x = (int)( scale*error.receiverOffsetX + dx);
                int y = (int)( -scale*error.receiverOffsetY + dy);
                error.screenX = x;
                error.screenY = y;
                g.drawLine( width/2, height/2, x, y );
            }
        }
        
        // Draw predicted location
        g.setColor( Color.red );
        g.setStroke( StrokeStyles.thickStroke );
        
        int x = (int)( scale*predicted.offsetX + dx);
        int y = (int)( -scale*predicted.offsetY + dy);
        g.drawLine( width/2, height/2, x, y );
    }
    catch( Exception exception ) {
      ExceptionMonitor.add(exception);
    }
  }
  

  /**
   * 
   * @param x     Mouse x coordinate.
   * @param y     Mouse y coordinate.
   *
   * Select the trace closest to the given x/y location.
   */
  protected void selectTraceAt( int x, int y ) {
    try {
        if( ensemble == null )
            return;
        
        int index = -1;
        int distance = 500;
        for( int i = 0; i < ensemble.traceCount(); ++i ) {
            EnsembleTrace.GeometryError error = ensemble.trace(i).geometryErrorData();
            int temp = Math.abs( x - error.screenX ) + Math.abs( y - error.screenY );
            if( temp < distance ) {
                distance = temp;
                index    = i;
            }
        }
        
        if( index < 0 )
            return;
        

        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        
        int firstHeaderIndex   = dictionary.getEntryIndex( headerKeys[0], headerKeys[4] );
        int secondHeaderIndex  = ensemble.dictionary().getEntryIndex( headerKeys[0], headerKeys[5] );
        
        int firstHeaderValue  = ensemble.trace(index).header().getInt( firstHeaderIndex );
        int secondHeaderValue = ensemble.trace(index).header().getInt( secondHeaderIndex );
        
        Messenger.broadcastTraceSelected( null, firstHeaderValue, secondHeaderValue, -9999, -9999 );
        selectionListener.broadcast( this, null );
    }
    catch( Exception exception ) {
      ExceptionMonitor.add(exception);
    }
  }
  
  
  /**
   * 
   * @param x     Mouse x coordinate.
   * @param y     Mouse y coordinate.
   *
   * Reject the trace closest to the given x/y location.
   */
  protected void rejectTraceAt( int x, int y ) {
    try {
        if( ensemble == null )
            return;
        
        int index = -1;
        int distance = 500;
        for( int i = 0; i < ensemble.traceCount(); ++i ) {
            EnsembleTrace.GeometryError error = ensemble.trace(i).geometryErrorData();
            int temp = Math.abs( x - error.screenX ) + Math.abs( y - error.screenY );
            if( temp < distance ) {
                distance = temp;
                index    = i;
            }
        }
        
        if( index < 0 )
            return;
        

        EnsembleHeaderDictionary dictionary = ensemble.dictionary();

        int headerEntryIndex  = dictionary.getEntryIndex( headerKeys[1], headerKeys[6] );
        ensemble.trace( index ).header().putFloat(
                headerEntryIndex, -9999 );

        int recordIndex = ensemble.dictionary().getEntryIndex( 
                headerKeys[0],  headerKeys[3]); 
        long dbRecordNumber = ensemble.trace( index ).header().getLong( recordIndex );
        RefractionContext context = RefractionContext.getInstance();
        int col = context.getTraceTableWrapper().traceTable().column_indexOfColumn( headerKeys[2] );
        context.getTraceTableWrapper().traceTable().putFloat(dbRecordNumber, col, -9999 );
        context.getTraceTableWrapper().traceTable().saveCurrentSection();

        selectionListener.broadcast( this, null );
    }
    catch( Exception exception ) {
      ExceptionMonitor.add(exception);
    }
  }


  /**
   * 
   * @param event Mouse click event.
   * 
   * Reject the trace closest to the mouse click.
   */
  @Override
  public void mouseClicked( MouseEvent event ) {
    try {
        rejectTraceAt( event.getX(), event.getY() ); 
    }
    catch( Exception exception ) {
      ExceptionMonitor.add(exception);
    }
  }
  @Override
  public void mouseEntered( MouseEvent event ) {
    try {
      requestFocus();
    }
    catch( Exception exception ) {
      ExceptionMonitor.add(exception);
    }
    
  }
  @Override
  public void mouseExited(MouseEvent e) {}
  @Override
  public void mousePressed(MouseEvent e) {}
  @Override
  public void mouseReleased(MouseEvent e) {}
  /**
   * 
   * @param event Key event. Determine if it was the ESC key that was pressed.
   * 
   * Select the trace closest to the previous mouse location if the ESC key
   * was pressed.
   */
  @Override
  public void keyPressed( KeyEvent event ) {
    try {
        if( event.getKeyCode() == KeyEvent.VK_ESCAPE )
            selectTraceAt( mouseX, mouseY );
    }
    catch( Exception exception ) {
      ExceptionMonitor.add(exception);
    }
  }
  @Override
  public void keyReleased(KeyEvent e) {}
  @Override
  public void keyTyped(KeyEvent e) {}
  /**
   *
   * For now do NOTHING
   */
  @Override
  public void mouseDragged( MouseEvent e ) {}
  

  /**
   * 
   * Update the current mouse x/y location whenever the mouse moves.
   */
  @Override
  public void mouseMoved( MouseEvent event ) {
    try {
        mouseX = event.getX();
        mouseY = event.getY();
    }
    catch( Exception exception ) {
      ExceptionMonitor.add(exception);
    }
  }
}
