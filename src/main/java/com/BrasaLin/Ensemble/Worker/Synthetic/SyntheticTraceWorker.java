/*
 * Generates synthetic traces for an ensemble. Each trace's source and receiver coordinates give an
 * offset, and four damped-cosine pulses are summed into a fresh sample array at arrival times
 * built from four velocities, two rate values and a spacing. A Swing editor of ten text fields
 * feeds getParametersFromWidget, which clamps each value and stores it in the parameter tree; the
 * velocity ranges are chained so each velocity ends above the one before. work rereads those keys,
 * rewrites each trace's depth headers and samples in place, and exposes the rewritten input
 * ensemble as output 0. Every label, key and name comes from the lookupStrings table built in the
 * static initializer.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;


/**
 * Registers itself as the listener on every editor field, so pressing Enter in any field re-reads
 * all parameters and broadcasts; the double fields mirror the text fields and are overwritten by
 * both getParametersFromWidget and work.
 */
public class
SyntheticTraceWorker
    extends EnsembleWorker_Base
    implements ActionListener
{
    protected boolean allowsSplit, usesCache;
    /**
     * Set by work to the ensemble it rewrote; outputValid and output report it, so it stays null
     * until work has run.
     */
    protected Ensemble inputEnsemble = null ;
    protected Ensemble workEnsemble = new Ensemble() ;

    /**
     * Built once by editorWidget; while it is null, getParametersFromWidget returns at once and
     * the double fields keep their previous values.
     */
    protected LinearLayoutWidget editorLayout = null ;
    protected JTextField spacingAField ;
    protected JTextField spacingBField ;

    protected JTextField velocityAField ;
    protected JTextField rateAField ;
    protected JTextField velocityBField ;
    protected JTextField rateBField ;
    protected JTextField velocityCField ;
    protected JTextField velocityDField ;

    protected JTextField timeBField ;
    protected JTextField timeAField ;


    /**
     * Working copies of the parameters: spacingA sets the depth offset and the x passed to the
     * dispersion terms, velocities A to D must rise because those terms take square roots of
     * differences of their squares, and timeB sets the trace length.
     */
    protected double spacingA ;
    protected double spacingB ;

    protected double velocityA ;
    protected double rateA ;
    protected double velocityB ;
    protected double rateB ;
    protected double velocityC ;
    protected double velocityD ;

    protected double timeB ;
    protected double timeA ;

//============================================================
//  Constructor
//============================================================


    public
    SyntheticTraceWorker()
    {
        super() ;
        try
        {
            // A failure reading the table is recorded and leaves the worker constructed with
            // whichever of these fields were already set.
            name = lookupStrings[29] ;
            description = lookupStrings[24] ;
            category = lookupStrings[36] ;
            usesCache = false ;
            allowsSplit = false ;
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex ) ;
        }
    }


//============================================================
//  uniqueID()
//============================================================


    @Override
    public String
    uniqueID()
    {
        return lookupStrings[46] ;
    }


//============================================================
//  hasMoreEnsembles()
//============================================================


    @Override
    public boolean
    hasMoreEnsembles()
    {
        // Output comes only from work on a supplied ensemble, so this worker reports no ensembles
        // of its own, no progress, and nextEnsemble returns null.
        return false ;
    }


//============================================================
//  percentDone()
//============================================================


    @Override
    public double
    percentDone()
    {
        return 0.0 ;
    }


//============================================================
//  nextEnsemble()
//============================================================


    @Override
    public Ensemble
    nextEnsemble()
    {
        return null ;
    }


//============================================================
//  getParametersFromWidget()
//============================================================


    @Override
    public void
    getParametersFromWidget()
    {
        try
        {
            // nothing to do if we don't have an editor layout set up
            if ( editorLayout == null )
                return ;

            // extract parameters and also set them limited to the correct range
            spacingA = Tools_Widget.extractDouble( spacingAField, 100.0, 10.0, 500.0 ) ;
            // spacingB's fallback and limits are offsets from the already-clamped spacingA, so
            // spacingA must be extracted first; with spacingA 100 they become 200 as fallback
            // within 110 to 1100.
            spacingB = Tools_Widget.extractDouble( spacingBField, (spacingA + 100.0), (spacingA + 10.0), (spacingA + 1000.0) ) ;
            // tree is the same ParameterTree object as parameters, so both puts land in one tree.
            ParameterTree tree = parameters ;
            tree.double_put( lookupStrings[27], spacingA ) ;
            parameters.double_put( lookupStrings[0], spacingB ) ;

            velocityA = Tools_Widget.extractDouble( velocityAField, 3000.0, 1000.0, 5000.0 ) ;
            parameters.double_put( lookupStrings[30], velocityA ) ;

            // Each velocity's fallback and bounds are offsets from the velocity just extracted;
            // velocityA 3000 gives velocityB a fallback of 5000 within 3500 to 8000. Keeping the
            // order A, B, C, D leaves each one above the last, which keeps the square roots in the
            // dispersion terms real.
            velocityB = Tools_Widget.extractDouble( velocityBField, (velocityA + 2000.0), (velocityA + 500.0), (velocityA + 5000.0) ) ;
            rateA = Tools_Widget.extractDouble( rateAField, 200.0, 100.0, 3000.0 ) ;
            parameters.double_put( lookupStrings[2], velocityB ) ;
            parameters.double_put( lookupStrings[19], rateA ) ;

            velocityC = Tools_Widget.extractDouble( velocityCField, (velocityB + 2000.0), (velocityB + 500.0), (velocityB + 5000.0) ) ;
            rateB = Tools_Widget.extractDouble( rateBField, 200.0, 100.0, 3000.0 ) ;
            parameters.double_put( lookupStrings[53], velocityC ) ;
            parameters.double_put( lookupStrings[22], rateB ) ;

            velocityD = Tools_Widget.extractDouble( velocityDField, (velocityC + 2000.0), (velocityC + 500.0), (velocityC + 5000.0) ) ;
            parameters.double_put( lookupStrings[13], velocityD ) ;

            // timeA and timeB have fixed, non-overlapping ranges; of the two, only timeB sets the
            // sample count in work.
            timeA = Tools_Widget.extractDouble( timeAField, 1000.0, 300.0, 2000.0 ) ;
            timeB = Tools_Widget.extractDouble( timeBField, 3000.0, 2000.0, 5000.0 ) ;
            parameters.double_put( lookupStrings[37], timeA ) ;
            parameters.double_put( lookupStrings[38], timeB ) ;
        }
        catch ( Exception ex )
        {
            // A failure part way through leaves the values stored before it in place and the later
            // ones unchanged.
            ExceptionMonitor.add( ex ) ;
        }
    }


//===========================================================================
//  hasEditorWidget()
//===========================================================================


    @Override
    public boolean
    hasEditorWidget()
    {
        return true ;
    }


//===========================================================================
//  editorWidget()
//===========================================================================


    @Override
    public JComponent
    editorWidget()
        throws Exception
    {
        try
        {
            // Widgets are built only on the first call; later calls return the same layout with
            // whatever text the fields now hold.
            if ( editorLayout == null )
            {
                // create widgets
                editorLayout = LinearLayoutWidget.vert( 3, null ) ;

                spacingAField = new JTextField( lookupStrings[5] ) ;
                spacingBField = new JTextField( lookupStrings[10] ) ;

                velocityAField = new JTextField( lookupStrings[9] ) ;
                rateAField = new JTextField( lookupStrings[28] ) ;
                velocityBField = new JTextField( lookupStrings[48] ) ;
                rateBField = new JTextField( lookupStrings[11] ) ;
                velocityCField = new JTextField( lookupStrings[44] ) ;
                velocityDField = new JTextField( lookupStrings[44] ) ;

                timeBField = new JTextField( lookupStrings[44] ) ;
                timeAField = new JTextField( lookupStrings[44] ) ;

                // install action listener on editor components
                spacingAField.addActionListener( this ) ;
                spacingBField.addActionListener( this ) ;

                velocityAField.addActionListener( this ) ;
                rateAField.addActionListener( this ) ;
                velocityBField.addActionListener( this ) ;
                rateBField.addActionListener( this ) ;
                velocityCField.addActionListener( this ) ;
                velocityDField.addActionListener( this ) ;

                timeBField.addActionListener( this ) ;
                timeAField.addActionListener( this ) ;

                // set initialized values which may have diverged from default parameters
                parameters.double_get( spacingAField, lookupStrings[7], 100.0 ) ;
                parameters.double_get( spacingBField, lookupStrings[15], 400.0 ) ;

                parameters.double_get( timeBField, lookupStrings[8], 3000.0 ) ;
                parameters.double_get( timeAField, lookupStrings[1], 1500.0 ) ;

                parameters.double_get( velocityAField, lookupStrings[14], 3000.0 ) ;
                parameters.double_get( velocityBField, lookupStrings[31], 5000.0 ) ;
                parameters.double_get( rateAField, lookupStrings[45], 500.0 ) ;
                parameters.double_get( velocityCField, lookupStrings[16], 7000.0 ) ;
                parameters.double_get( rateBField, lookupStrings[33], 500.0 ) ;
                parameters.double_get( velocityDField, lookupStrings[42], 10000.0 ) ;

                // add components
                GridLayoutWidget grid = editorLayout.createGridLayoutWidget( 3, 0 ) ;
                // column is incremented after each addSimple, giving the ten label and field pairs
                // indices 0 through 9 in the order written here.
                int column = 0 ;

                grid.addSimple( column++, new JLabel( lookupStrings[40] ), spacingAField ) ;
                grid.addSimple( column++, new JLabel( lookupStrings[34] ), spacingBField ) ;
                grid.addSimple( column++, new JLabel( lookupStrings[43] ), velocityAField ) ;
                grid.addSimple( column++, new JLabel( lookupStrings[47] ), rateAField ) ;
                grid.addSimple( column++, new JLabel( lookupStrings[41] ), velocityBField ) ;
                grid.addSimple( column++, new JLabel( lookupStrings[4] ), rateBField ) ;
                grid.addSimple( column++, new JLabel( lookupStrings[39] ), velocityCField ) ;
                grid.addSimple( column++, new JLabel( lookupStrings[49] ), velocityDField ) ;
                grid.addSimple( column++, new JLabel( lookupStrings[21] ), timeBField ) ;
                grid.addSimple( column++, new JLabel( lookupStrings[18] ), timeAField ) ;

                editorLayout.addStretch( 10 ) ;

                // Runs once every field holds its text, so the parameter tree gets clamped values
                // straight away, before any Enter is pressed.
                getParametersFromWidget() ;
            }

            return editorLayout ;
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex ) ;
            // The failure is both recorded and rethrown to the caller.
            throw ex ;
        }
    }


//============================================================
//  work()
//============================================================


    protected void
    work(
        final Ensemble ensemble )
        throws Exception
    {
        // The tag is fetched once; when it is null, the trace loop returns before any trace is
        // written.
        String procName = ConnectionConfig.currentTag() ;

        try
        {
            // Stored before anything else, so output(0) returns this ensemble even if a later step
            // fails.
            inputEnsemble = ensemble ;
            getParametersFromWidget() ;
            // Re-reads the keys getParametersFromWidget just wrote; the fallbacks apply only to
            // keys never stored, such as when no editor has been built.
            spacingA = parameters.double_get( lookupStrings[27], 100.0 ) ;
            spacingB = parameters.double_get( lookupStrings[0], 400.0 ) ;
            timeB = parameters.double_get( lookupStrings[38], 3000.0 ) ;
            timeA = parameters.double_get( lookupStrings[37], 1500.0 ) ;
            velocityA = parameters.double_get( lookupStrings[30], 3000.0 ) ;
            velocityB = parameters.double_get( lookupStrings[2], 5000.0 ) ;
            rateA = parameters.double_get( lookupStrings[19], 500.0 ) ;
            velocityC = parameters.double_get( lookupStrings[53], 7000.0 ) ;
            rateB = parameters.double_get( lookupStrings[22], 500.0 ) ;
            velocityD = parameters.double_get( lookupStrings[13], 10000.0 ) ;

            double sampleInterval = 4.0 ;
            // The sample count is timeB over a step of 4 (the same units as the travel times),
            // rounded to nearest; timeB 3000 gives 750 samples.
            int dataSize = (int)(0.5 + (timeB / sampleInterval)) ;
            float [] data = new float[dataSize] ;

            // Header slots are looked up once by pairs of names; the X and Y slots are read for
            // each trace and the depth slots written.
            int sourceXIndex = ensemble.dictionary().getEntryIndex( lookupStrings[51], lookupStrings[26] ) ;
            int sourceYIndex = ensemble.dictionary().getEntryIndex( lookupStrings[17], lookupStrings[50] ) ;
            int sourceDepthIndex = ensemble.dictionary().getEntryIndex( lookupStrings[17], lookupStrings[52] ) ;

            int receiverXIndex = ensemble.dictionary().getEntryIndex( lookupStrings[32], lookupStrings[35] ) ;
            int receiverYIndex = ensemble.dictionary().getEntryIndex( lookupStrings[12], lookupStrings[20] ) ;
            int receiverDepthIndex = ensemble.dictionary().getEntryIndex( lookupStrings[12], lookupStrings[3] ) ;

            for ( int n = 0 ; n < ensemble.traceCount() ; n++ )
            {
                EnsembleTrace trace = ensemble.trace( n ) ;
                // stop when there is no current tag
                if ( procName == null )
                    return ;

                // The one array is reused for every trace and addDampedCosine adds into it, so the
                // previous trace's pulses are cleared first.
                for ( int i = 0 ; i < data.length ; i++ )
                {
                    data[i] = 0.0f ;
                    if ( procName == null )
                        break ;
                }

                double sourceX = trace.header().getDouble( sourceXIndex ) ;
                double sourceY = trace.header().getDouble( sourceYIndex ) ;

                double receiverX = trace.header().getDouble( receiverXIndex ) ;
                double receiverY = trace.header().getDouble( receiverYIndex ) ;

                double dx = receiverX - sourceX ;
                double dy = receiverY - sourceY ;

                // The straight-line source-to-receiver offset in the X/Y plane; a source at (0,0)
                // and a receiver at (900,1200) give 1500.
                double spaceBetween = Math.sqrt( (dx * dx) + (dy * dy) ) ;

                // spacingAt ignores position, so both ends get spacingA and both depths become
                // 5000 plus spacingA, for example 5100 when spacingA is 100.
                double TXspacing = spacingAt( sourceX, sourceY ) ;
                double RXspacing = spacingAt( receiverX, receiverY ) ;

                trace.header().putDouble( sourceDepthIndex, 5000.0 + TXspacing ) ;
                trace.header().putDouble( receiverDepthIndex, 5000.0 + RXspacing ) ;

                // The direct pulse arrives at the offset over velocityA, times 1000; an offset of
                // 1500 at 3000 gives a trigger of 500, which peaks at sample 125 with the step of
                // 4.
                addDampedCosine( data, (float)sampleInterval, (float)((1000.0 * spaceBetween / velocityA)), 100.0f ) ;

                double term1, term2 ;

                term1 = dispersionTermOne( TXspacing ) ;
                term2 = dispersionTermOne( RXspacing ) ;

                // Each later pulse adds a source-side and a receiver-side delay to the offset over
                // a faster velocity. With spacing 100, A 3000, B 5000 and offset 1500, each term
                // is about 26.67, so the trigger is about 53.33 plus 300, or 353.33.
                addDampedCosine( data, (float)sampleInterval, (float)(term1 + term2 + (1000.0 * spaceBetween / velocityB)), 100.0f ) ;

                term1 = dispersionTermTwo( TXspacing ) ;
                term2 = dispersionTermTwo( RXspacing ) ;

                addDampedCosine( data, (float)sampleInterval, (float)(term1 + term2 + (1000.0 * spaceBetween / velocityC)), 100.0f ) ;

                term1 = dispersionTermThree( TXspacing ) ;
                term2 = dispersionTermThree( RXspacing ) ;

                addDampedCosine( data, (float)sampleInterval, (float)(term1 + term2 + (1000.0 * spaceBetween / velocityD)), 100.0f ) ;

                // The same array instance is handed over for every trace, along with a first
                // sample coordinate of 0 and the interval of 4.
                trace.data().insertArray( data, (int)data.length ) ;
                trace.data().setFirstSampleCoord( (float)0.0 ) ;
                trace.data().setSampleInterval( (float)sampleInterval ) ;
            }
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex ) ;
            // A failure marks the worker invalid with the exception message, but traces already
            // rewritten stay changed and inputEnsemble stays set.
            valid = false ;
            errorMessage = ex.getMessage() ;
        }
    }


//============================================================
//  addDampedCosine()
//============================================================


    protected void
    addDampedCosine(
        float [] data,
        float delay,
        float trigger,
        float magnitude )
    {
        String procName = ConnectionConfig.currentTag() ;

        try
        {
            // Sample i sits at time i times delay, and t is its distance from trigger scaled by
            // 0.001. The pulse is therefore symmetric about trigger, equals magnitude there, and
            // decays as cos(t/0.007) times exp(-t/0.012); one step of 4 away, t is 0.004, giving
            // about 0.603 times magnitude.
            for ( int i = 0 ; i < data.length ; i++ )
            {
                float t = (float)Math.abs( 0.001 * (trigger - (i * delay)) ) ;
                float x = (float)(Math.cos( t / 0.007f ) * Math.exp( 0.0 - (t / 0.012f) )) ;
                float y = magnitude * x ;
                // Adds rather than assigns, so pulses from several calls overlap in one array.
                data[i] += y ;
                // A null tag ends the loop after the current sample, leaving the rest of the array
                // without this pulse.
                if ( procName == null )
                    break ;
            }
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex ) ;
        }
    }


//============================================================
//  spacingAt()
//============================================================


    protected double
    spacingAt(
        double x,
        double y )
    {
        // x and y play no part: the result is spacingA for any location.
        double spacing = 400.0 ;

        try
        {
            spacing = spacingA ;
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex ) ;
            spacing = 400.0 ;
        }

        return spacing ;
    }


//============================================================
//  travelTime()
//============================================================


    protected double
    travelTime(
        double x )
    {
        double time = 0.0 ;

        try
        {
            time = 1000.0 * ((x / velocityA) + (rateA / velocityB) + (rateB / velocityC) ) ;
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex ) ;
            time = 0 ;
        }

        return time ;
    }


//============================================================
//  dispersionTermOne()
//============================================================


    protected double
    dispersionTermOne(
        double x )
    {
        double time = 0.0 ;

        try
        {
            // The result is 1000 times x times sqrt(B² - A²) over B times A. Spacing 100, A 3000
            // and B 5000 give 100 × 4000 / 15,000,000 × 1000, about 26.67. If B is below A the
            // root is NaN, and that carries through the trigger into every sample.
            time = 1000.0 * x * Math.sqrt( (velocityB * velocityB) - (velocityA * velocityA) ) / (velocityB * velocityA) ;
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex ) ;
            time = 20.0 ;
        }

        return time ;
    }


//============================================================
//  dispersionTermTwo()
//============================================================


    protected double
    dispersionTermTwo(
        double x )
    {
        double time = 0.0 ;

        try
        {
            // Adds a second product of the same form toward velocityC, with rateA in the place x
            // has in the first. x 100, A 3000 and C 7000 give about 30.12, and rateA 500, B 5000
            // and C 7000 give about 69.99, for a total near 100.11.
            double time1 = 1000.0 * x * Math.sqrt( (velocityC * velocityC) - (velocityA * velocityA) ) / (velocityC * velocityA) ;
            double time2 = 1000.0 * rateA * Math.sqrt( (velocityC * velocityC) - (velocityB * velocityB) ) / (velocityC * velocityB) ;
            time = time1 + time2 ;
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex ) ;
            time = 20.0 ;
        }

        return time ;
    }


//============================================================
//  dispersionTermThree()
//============================================================


    protected double
    dispersionTermThree(
        double x )
    {
        double time = 0.0 ;

        try
        {
            // Extends the pattern to velocityD with a third product using rateB, so D must be at
            // least as large as A, B and C for all three roots to be real.
            double time1 = 1000.0 * x * Math.sqrt( (velocityD * velocityD) - (velocityA * velocityA) ) / (velocityD * velocityA) ;
            double time2 = 1000.0 * rateA * Math.sqrt( (velocityD * velocityD) - (velocityB * velocityB) ) / (velocityD * velocityB) ;
            double time3 = 1000.0 * rateB * Math.sqrt( (velocityD * velocityD) - (velocityC * velocityC) ) / (velocityD * velocityC) ;
            time = time1 + time2 + time3 ;
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex ) ;
            time = 20.0 ;
        }

        return time ;
    }
  
    
//============================================================
//  actionPerformed()
//============================================================


    @Override
    public void
    actionPerformed(
        ActionEvent e )
    {
        try
        {
            // Reading first means anything notified by broadcast already sees the clamped values
            // in the parameter tree.
            getParametersFromWidget() ;

            broadcast( this, lookupStrings[23] ) ;
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex ) ;
        }
    }


//============================================================
//  outputCount()
//============================================================


    public int
    outputCount()
    {
        return 1 ;
    }


//============================================================
//  outputValid()
//============================================================


    public boolean
    outputValid(
        int index )
        throws Exception
    {
        try
        {
            if ( index != 0 )
                return false ;
            // Only index 0 exists, and it is valid only once work has stored an ensemble.
            return inputEnsemble != null ;
        }
        catch ( Exception ex )
        {
            throw wrapException( ex ) ;
        }
    }


//============================================================
//  outputName()
//============================================================


    public String
    outputName(
        int index )
        throws Exception
    {
        try
        {
            // Index 0 gets its own name; any other index falls through to a second table entry.
            if ( index == 0 )
                return lookupStrings[25] ;
        }
        catch ( Exception ex )
        {
            throw wrapException( ex ) ;
        }
        return lookupStrings[6] ;
    }


//============================================================
//  output()
//============================================================


    @Override
    public Ensemble
    output(
        int index )
        throws Exception
    {
        try
        {
            // Returns the very ensemble work was given, with its traces rewritten in place, not a
            // copy.
            if ( index == 0 )
                return inputEnsemble ;
            else
                return null ;
        }
        catch ( Exception ex )
        {
            throw wrapException( ex ) ;
        }
    }


//============================================================
//  reloadEditorWidgetFromParams()
//============================================================


    public void
    reloadEditorWidgetFromParams()
    {
        // Does nothing; field text is set from parameters only when editorWidget first builds the
        // fields.
        return ;
    }


//============================================================
//  wrapException()
//============================================================


    private static Exception
    wrapException(
        Exception ex )
    {
        // Returns its argument unchanged, so callers rethrow the original exception.
        return ex ;
    }


//===========================================================================
//  lookup strings
//===========================================================================

    private static final String[] lookupStrings ;

    // decodes the lookup strings block by block with a rotating XOR mask
    static
    {
        // Every slot starts as a blank string, so slots no block fills are never null; the 54
        // slots cover indices 0 to 53 used above.
        String[] decoded = new String[54] ;
        java.util.Arrays.fill(decoded, "");
        int count = 0 ;
        String source = "" ;
        int sourceLength = "".length() ;
        // blockLength starts as the form-feed character, value 12, and position at -1. The
        // increment at the loop top therefore makes the first block the 12 characters from index
        // 0, with no length character before it.
        char blockLength = '\f' ;
        int position = -1 ;

        // With no source text the pre-filled array is published as it is; otherwise the loop below
        // fills it block by block.
        if (source.isEmpty()) { lookupStrings = decoded; } else
        decode:
        while ( true )
        {
            int key = 57 ;
            position++ ;
            String block = source.substring( position, position + blockLength ) ;
            int pass = -1 ;
            while ( true )
            {
                char[] chars = block.toCharArray() ;
                for ( int i = 0 ; i < chars.length ; i++ )
                {
                    int mask ;
                    // The mask cycles through seven values by each character's position within the
                    // block. It is XORed with key, and the result with the character, so applying
                    // the same step twice restores the input.
                    switch ( i % 7 )
                    {
                        case 0:
                            mask = 6 ;
                            break ;
                        case 1:
                            mask = 9 ;
                            break ;
                        case 2:
                            mask = 4 ;
                            break ;
                        case 3:
                            mask = 19 ;
                            break ;
                        case 4:
                            mask = 12 ;
                            break ;
                        case 5:
                            mask = 41 ;
                            break ;
                        default:
                            mask = 123 ;
                            break ;
                    }
                    chars[i] = (char)(chars[i] ^ (key ^ mask)) ;
                }
                // Interned so equal entries share one String instance.
                String value = new String( chars ).intern() ;
                decoded[count++] = value ;
                position += blockLength ;
                // pass is -1 in the first pass (key 57) and 0 in the second (key 43). After each
                // block, the character at position gives the next block's length, and the next
                // increment skips it. The first pass resets source, length and position when its
                // text runs out; the second publishes the array when its text runs out.
                if ( pass == 0 )
                {
                    if ( position >= sourceLength )
                    {
                        lookupStrings = decoded ;
                        break decode ;
                    }
                    blockLength = source.charAt( position ) ;
                }
                else
                {
                    if ( position < sourceLength )
                    {
                        blockLength = source.charAt( position ) ;
                        continue decode ;
                    }
                    source = "" ;
                    sourceLength = "".length() ;
                    blockLength = '\t' ;
                    position = -1 ;
                }
                key = 43 ;
                position++ ;
                block = source.substring( position, position + blockLength ) ;
                pass = 0 ;
            }
        }
    }


}
