/*
 * Keeps one Trace of picks per station of a seismic line, saves them to a binary file and loads
 * them back, and draws them as black squares on a Java2D layer. The constructor builds the traces
 * from the line's station coordinates, then either writes a new file or reads picks from an
 * existing one whose stored trace count matches. rebuild resamples every trace onto a common time
 * grid and records the first and last trace that hold picks. interpolate relies on that range to
 * fill traces without picks by blending their nearest picked neighbours, so rebuild must run
 * before it.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class SeismicTraceStack implements Paintable
    {
      /**
       * Filled once by the static block at the bottom of the class; the entry at index 0 opens the
       * file for reading in the constructor and the entry at index 1 opens it for writing in
       * saveFile.
       */
      private static final String[] fileModes;

    public int getTraceCount()
    {
    return traces.size();
    }  // end getTraceCount

    protected ArrayList<Trace> traces       = new ArrayList<Trace>();
    protected String           fileName;
    /**
     * Shared output buffer of interpolate, resized to sampleCount by rebuild, so each blended
     * result is overwritten by the next call.
     */
    protected float[]          interpolated = new float[10];
    protected boolean          ready        = true;
    protected int              sampleCount  = 10;
    protected float            spacing      = 4.0f;
    protected float            offset       = 0.0f;

    /**
     * Lowest and highest trace index with at least one pick, set by rebuild; interpolate clamps
     * requests to this range.
     */
    protected int              firstValid;
    protected int              lastValid;

    
    public SeismicTraceStack( String fileName, int traceCount,
                              SeismicLine seismicLine )
        {
        RefractionContext[] contexts = VelocityStack.getContexts();
        try
            {
            this.fileName = fileName;

            // an interrupted build goes straight to reading the file
            boolean skipExistsCheck = false;
            for (int $ = 0; $ < traceCount; $++)
                {
                Trace trace = new Trace();

                trace.stationX = seismicLine.getStationX( $ );
                trace.stationY = seismicLine.getStationY( $ );
                traces.add( trace );
                if (contexts == null)
                    {
                    skipExistsCheck = true;
                    break;
                    }
                } // end for

            // A missing file is created from the freshly built traces; otherwise picks are loaded
            // from it.
            if (!skipExistsCheck && !Tools_FileSystem.exists_file( this.fileName ))
                {
                saveFile();
                } // end if file not exists
            else
                {
                RandomAccessFile in = new RandomAccessFile( this.fileName,
                                                 fileModes[0]);
                // The file begins with an int trace count; if it differs from traceCount, loading
                // stops and the traces keep only their station coordinates.
                int savedTraceCount = in.readInt();
                if (savedTraceCount != traceCount)
                    {
                    in.close();
                    return;
                    }
                for (int $ = 0; $ < savedTraceCount; $++)
                    {
                    traces.get( $ ).read( in );
                    if (contexts == null) break;
                    } // end for
                }
            } // end try
        catch (Exception exception_e)
            { // catch
            ExceptionMonitor.add( exception_e );
            } // end catch

        } // end constructor #1

    /**
     * Returns null instead of throwing when index is outside the list; the exception is only
     * logged.
     */
    public Trace getTrace( int index )
        {
        Trace out = null;
        try
            {
            out = traces.get(index);
            }
        catch(Exception e)
            {ExceptionMonitor.add( e );
        }
        return out;
        }

    /**
     * Counts traces holding at least one pick; if an exception is raised the result falls back to
     * 0.
     */
    public int countNonEmpty()
        {
        RefractionContext[] contexts = VelocityStack.getContexts();
        int out = 0;
        try
            {
            for(Trace trace: traces)
                {
                int count = trace.getPickCount();
                if (contexts == null) return count;
                if(count > 0)
                    out++;
                }
            }
        catch(Exception e)
            {ExceptionMonitor.add( e );
            out = 0;
        }
        return out;
        }
    
    /**
     * Sets the common grid: at least 10 samples, a spacing of at least 2.0 and a start time of
     * deadTime. For example sampleC 6 and sampleRate 1.0 give 10 samples spaced 2.0 apart.
     */
    public void rebuild( float deadTime, float sampleRate, int sampleC )
        {
        RefractionContext[] contexts = VelocityStack.getContexts();
        try
            {
            sampleCount = Math.max(sampleC, 10);
            interpolated = new float[sampleCount];
            spacing = Math.max(sampleRate, 2.0f);
            offset = deadTime;

            // Start values that any picked index replaces; with picks on traces 3 and 7 the loop
            // leaves firstValid 3 and lastValid 7, while with no picks at all they stay 1,000,000
            // and 0.
            firstValid = 1_000_000;
            lastValid = 0;

            for (int $ = 0; $ < traces.size(); $++)
                {
                Trace trace = traces.get( $ );
                trace.resample( offset, spacing, sampleCount );
                if (contexts == null) return;
                if(trace.getPickCount() > 0)
                    {
                    firstValid = Math.min(firstValid, $);
                    lastValid = Math.max(lastValid, $);
                    }
                } // end foreach
                
            }  // end try
        catch(Exception e)
            {ExceptionMonitor.add( e );
            }
        } // end rebuild

    /**
     * Returns the samples for a trace index. Indexes at or outside firstValid..lastValid get the
     * edge trace's values, and a picked trace returns its own values; otherwise the nearest picked
     * traces below and above are blended linearly into the shared buffer. Exceptions are logged
     * and then rethrown to the caller.
     */
    public float[] interpolate( int trace ) throws Exception
        {
        RefractionContext[] contexts = VelocityStack.getContexts();
        try
            {
            if (trace <= firstValid)
                { return traces.get( firstValid ).getValues(); }
                
            if (trace >= lastValid)
                { return traces.get( lastValid ).getValues(); }

            Trace lower = traces.get( trace );
            if (lower.getPickCount() > 0)
                return lower.getValues();

            Trace upper;
            // Both searches start one step away and stop at the first picked trace; since the
            // trace at firstValid and the one at lastValid have picks, they stay inside that
            // range.
            int j = trace - 1;
            lower = traces.get( j );
            while (lower.getPickCount() < 1)
                {
                j--;
                lower = traces.get( j );
                if (contexts == null) break;
                } 

            
            int k = trace + 1;
            upper = traces.get( k );
            while (upper.getPickCount() < 1)
                {
                k++;
                upper= traces.get( k );
                if (contexts == null) break;
                } 
            

            // Each neighbour is weighted by closeness: for trace 5 between j 3 and k 8, span is 5,
            // so the upper trace gets 2/5 = 0.4 and the lower trace 3/5 = 0.6.
            float span = k - j;
            float upperWeight = (trace - j) / span;
            float lowerWeight = (k - trace) / span;
            float[] lower_values = lower.getValues();
            float[] upper_values = upper.getValues();
            for (int $ = 0; $ < sampleCount; $++)
                {
                if (contexts == null) return interpolated;
                interpolated[$] = lowerWeight * lower_values[$]
                                  + upperWeight * upper_values[$];
                } // end for
            return interpolated;
            } // end try
        catch (Exception exception_e)
            {
            ExceptionMonitor.add( exception_e );
            throw exception_e;
            } // end catch
        }

    /** Saves the picks after they were changed. */
    public void notifyChanged()
        {
        saveFile();
        }

    public void saveFile()
        {
        RefractionContext[] contexts = VelocityStack.getContexts();
        try
            {
            // The layout is an int trace count followed by each trace's own record in list order,
            // which is what the constructor reads back.
            RandomAccessFile out = new RandomAccessFile( fileName,
                                                   fileModes[1] );
            out.writeInt( traces.size() );
            for (int $ = 0; $ < traces.size(); $++)
                {
                traces.get( $ ).write( out );
                if (contexts == null) break;
                } // end for
            } // end try
        catch (Exception exception_e)
            {
            ExceptionMonitor.add( exception_e );
            } // end catch
        }

     @Override
     public void paint( PaintContext context, int pass )
        {
        RefractionContext[] contexts = VelocityStack.getContexts();
        try
            {
            ColorMap colorMap = context.colorMap;
            LayerRegistry reg = context.layerRegistry;
            Graphics2D g2d = context.graphics;
            g2d.setColor( Color.black );
            double xscale = reg.getXScale();
            double xOffset = reg.getXOffset();
            double yscale = reg.getYScale();
            double yOffset = reg.getYOffset();
            // A radius of 2 draws each pick as a 5 by 5 pixel square (2 * radius + 1) centred on
            // its mapped point.
            int radius = 2;
            for (int $ = 0; $ < traces.size(); $++)
                {
                Trace trace = traces.get( $ );
                trace.position = -999999;
                // Traces are spaced on screen by list index, not by station coordinate; the
                // computed x is stored on the trace for use outside this method.
                trace.position = (int) (xscale * $ + xOffset);
                if (contexts == null) break;

                for (int s = 0; s < trace.getPickCount(); s++)
                    {
                    Trace.Pick sample = trace.getPick( s );
                    // The pick's y value is mapped with the registry's y scale and offset in the
                    // same way the index is mapped to x.
                    int yValue = (int) (yscale * sample.y + yOffset);
                    g2d.fillRect( trace.position - radius, yValue - radius,
                                  2 * radius + 1, 2 * radius + 1 );
                    if (contexts == null) break;
                    } // end s
                if (contexts == null) break;
                } // end $

            } // end try
        catch(Exception e)
            {ExceptionMonitor.add( e );
            }
        } // end paint

        /**
         * The remaining Paintable methods report no change and depth 0, and leave the given ranges
         * and context untouched.
         */
        @Override
        public boolean isDirty( int index )
            {
            return false;
            }

        @Override
        public int getDepth( int index )
            {
            return 0;
            }

        @Override
        public void updateDataRange( Range_Double range, int index )
            {
            }

        @Override
        public void updateXYRange( Range_Double xRange, Range_Double yRange,
                                 int pass )
            {
            }

        @Override
        public void prepare( PaintContext paintContext )
            {
            }

        /**
         * Builds the file mode strings. While the encoded text is non-empty, it takes one chunk at
         * a time, XORs each character with the seed and a key picked by the character's index
         * modulo 7, interns the result and stores it in the next slot.
         */
        static
            {
            String[] modes = new String[2];
            java.util.Arrays.fill(modes, "");
            int next = 0;
            String encoded = "";
            int encodedLength = encoded.length();
            int chunkLength = 2;
            int position = -1;
            while ( !encoded.isEmpty() )
                {
                position++;
                char[] chars = encoded.substring( position, position + chunkLength ).toCharArray();
                int seed = 52;
                int key;
                for ( int index = 0; index < chars.length; ++index )
                    {
                    char ch = chars[index];
                    switch ( index % 7 )
                    {
                        case 0:
                             key = 55;
                        break;

                        case 1:
                            key = 16;
                        break;

                        case 2:
                            key = 32;
                        break;

                        case 3:
                            key = 98;
                        break;

                        case 4:
                            key = 86;
                        break;

                        case 5:
                       
                            key = 122;
                        break;

                        default:
                       
                            key = 125;
                    }

                    ch = (char) ( ch ^ ( seed ^ key ) );
                    chars[index] = ch;
                    }

                modes[next++] = ( new String( chars ) ).intern();
                position += chunkLength;

                // the character after each chunk holds the next chunk's length
                if ( position < encodedLength )
                    {
                    // The character after a chunk is used as the length of the next chunk; when
                    // the text ends there, the loop stops.
                    chunkLength = encoded.charAt( position );
                    continue;
                    }

                break;
                }
        fileModes = modes ;
            }
    }
