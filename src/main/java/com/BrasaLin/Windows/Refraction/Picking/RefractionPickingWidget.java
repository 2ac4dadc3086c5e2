package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class RefractionPickingWidget
        extends LinearLayoutWidget
        implements ActionListener,
                ItemListener,
                ListSelectionListener,
                GenericObjectListener.Listener,
                ITraceTableScannerMonitor
{
    private static final String[] strings;

    // decodes the encrypted string table
    static
    {
        String[] decoded = new String[16]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0018';
        int pos = -1;
        if (source.isEmpty()) { strings = decoded; } else outer:
        while( true )
        {
            int key = 45;
            ++pos;
            String chunk = source.substring( pos, pos + chunkLength );
            int stage = -1;
            while( true )
            {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while( true )
                {
                    if( charCount <= index )
                    {
                        String value = new String( chars ).intern();
                        switch( stage )
                        {
                            case 0:
                                decoded[count++] = value;
                                if( (pos += chunkLength) < sourceLength )
                                {
                                    chunkLength = source.charAt( pos );
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if( (pos += chunkLength) < sourceLength )
                                {
                                    chunkLength = source.charAt( pos );
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                chunkLength = '\u0004';
                                pos = -1;
                                break;
                        }
                        key = 125;
                        ++pos;
                        chunk = source.substring( pos, pos + chunkLength );
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch( index % 7 )
                    {
                        case 0:
                            mask = 91;
                            break;
                        case 1:
                            mask = 88;
                            break;
                        case 2:
                            mask = 92;
                            break;
                        case 3:
                            mask = 50;
                            break;
                        case 4:
                            mask = 75;
                            break;
                        case 5:
                            mask = 23;
                            break;
                        default:
                            mask = 27;
                            break;
                    }
                    chars[index] = (char)(chars[index] ^ (key ^ mask));
                    ++index;
                }
            }
        }
    }

    protected class Bin
    {
        public double min;
        public double max;
        public int count = 0;
        public Column_Long values = new Column_Long();

        public Bin( double min, double max )
        {
            this.min = min;
            this.max = max;
        }

        public void addValue( long value )
        {
            try
            {
                values.putLong( count, value );
                ++count;
            }
            catch( Exception e )
            {
                ExceptionMonitor.add( e );
            }
        }
    }

    protected class BinTableModel
            extends AbstractTableModel
    {
        public ArrayList<Bin> bins = new ArrayList<>();
        public double nextStart = 0.0;
        public double binWidth = 100.0;
        public double overlapPercent = 25.0;

        private static final String[] strings;

        // decodes the encrypted string table
        static
        {
            String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
            int count = 0;
            String source = "";
            int sourceLength = ""
                    .length();
            char chunkLength = '\u0005';
            int pos = -1;
            if (source.isEmpty()) { strings = decoded; } else outer:
            while( true )
            {
                int key = 18;
                ++pos;
                String chunk = source.substring( pos, pos + chunkLength );
                int stage = -1;
                while( true )
                {
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int index = 0;
                    while( true )
                    {
                        if( charCount <= index )
                        {
                            String value = new String( chars ).intern();
                            switch( stage )
                            {
                                case 0:
                                    decoded[count++] = value;
                                    if( (pos += chunkLength) < sourceLength )
                                    {
                                        chunkLength = source.charAt( pos );
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if( (pos += chunkLength) < sourceLength )
                                    {
                                        chunkLength = source.charAt( pos );
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    chunkLength = '\n';
                                    pos = -1;
                                    break;
                            }
                            key = 42;
                            ++pos;
                            chunk = source.substring( pos, pos + chunkLength );
                            stage = 0;
                            break;
                        }
                        int mask;
                        switch( index % 7 )
                        {
                            case 0:
                                mask = 112;
                                break;
                            case 1:
                                mask = 109;
                                break;
                            case 2:
                                mask = 124;
                                break;
                            case 3:
                                mask = 76;
                                break;
                            case 4:
                                mask = 69;
                                break;
                            case 5:
                                mask = 11;
                                break;
                            default:
                                mask = 1;
                                break;
                        }
                        chars[index] = (char)(chars[index] ^ (key ^ mask));
                        ++index;
                    }
                }
            }
        }

        public void addSample( double distance, long traceIndex )
        {
            try
            {
                double spacing = binWidth * (1.0 - 0.01 * overlapPercent);
                while( distance >= nextStart + binWidth )
                {
                    bins.add( new Bin( nextStart, nextStart + binWidth ) );
                    nextStart += spacing;
                }

                // also need to add value to bins that overlap this point
                int closest = (int)(distance / spacing);
                addToBin( closest - 1, distance, traceIndex );
                addToBin( closest,     distance, traceIndex );
                addToBin( closest + 1, distance, traceIndex );
            }
            catch( Exception e )
            {
                ExceptionMonitor.add( e );
            }
        }

        protected void addToBin( int binIndex, double distance, long traceIndex )
        {
            try
            {
                if( binIndex < 0 || binIndex >= bins.size() )
                    return;

                Bin bin = bins.get( binIndex );
                if( distance >= bin.min && distance <= bin.max )
                    bin.addValue( traceIndex );
            }
            catch( Exception e )
            {
                ExceptionMonitor.add( e );
            }
        }

        @Override
        public int getRowCount()
        {
            return bins.size();
        }

        @Override
        public int getColumnCount()
        {
            return 3;
        }

        @Override
        public String getColumnName( int col )
        {
            try
            {
                if( col == 0 )
                    return strings[1];
                else if( col == 1 )
                    return strings[4];
                else if( col == 2 )
                    return strings[5];
                else
                    return strings[0];
            }
            catch( Exception e )
            {
                ExceptionMonitor.add( e );
                return strings[2];
            }
        }

        @Override
        public Object getValueAt( int row, int col )
        {
            try
            {
                if( row >= bins.size() )
                    return "";
                else if( col == 0 )
                    return Integer.toString( (int)bins.get( row ).min );
                else if( col == 1 )
                    return Integer.toString( (int)bins.get( row ).max );
                else if( col == 2 )
                    return Integer.toString( bins.get( row ).count );
                else
                    return strings[3];
            }
            catch( Exception e )
            {
                ExceptionMonitor.add( e );
                return strings[2];
            }
        }
    }

    protected class BinningTraceListener
            extends TraceTableScanner
    {
        @Override
        public void onComplete() throws Exception
        {
        }

        @Override
        public void processRow() throws Exception
        {
            try
            {
                distance = Math.abs( distance );

                if( primaryIndex == sequence )
                    primaryModel.addSample( distance, row );
                if( secondaryIndex == event )
                    secondaryModel.addSample( distance, row );
            }
            catch( Exception e )
            {
                ExceptionMonitor.add( e );
                throw e;
            }
        }

        protected double sampleMin;
        protected double sampleMax;

        public BinningTraceListener( double binWidth, double percentOverlap )
        {
            try
            {
                primaryModel.binWidth = binWidth;
                primaryModel.overlapPercent = percentOverlap;
                primaryModel.nextStart = 0.0;
                primaryModel.bins.clear();

                secondaryModel.binWidth = binWidth;
                secondaryModel.overlapPercent = percentOverlap;
                secondaryModel.nextStart = 0.0;
                secondaryModel.bins.clear();
            }
            catch( Exception e )
            {
                ExceptionMonitor.add( e );
            }
        }
    }

    @Override
    public void setPercentDone( double percentDone )
    {
    }

    public void setMessage( String msg )
    {
    }

    protected void recomputeBins()
    {
        try
        {
            try { if( SharedApplicationData.singleton().appFrame() != null) SharedApplicationData.singleton().appFrame().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ); } catch( Exception e ) { e.printStackTrace(); }

            double primaryBaseline = Tools_Widget.extractDouble( binWidthField, 100.0, 1.0, 5000.0 );
            double percentOverlap = Tools_Widget.extractDouble( overlapField, 25.0, 0.0, 80.0 );
            BinningTraceListener listener = new BinningTraceListener( primaryBaseline, percentOverlap );

            RefractionContext context = RefractionContext.getInstance();
            ITraceTable traceTable = context.getTraceTableWrapper().traceTable();

            try
            {
                listener.scan( traceTable, this );

                if( modeBox.getSelectedIndex() == 0 )
                    table.setModel( primaryModel );
                else
                    table.setModel( secondaryModel );

                primaryModel.fireTableDataChanged();
                secondaryModel.fireTableDataChanged();
            }
            catch( Exception e )
            {
                throw e;
            }
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }

        try { if( SharedApplicationData.singleton().appFrame() != null) SharedApplicationData.singleton().appFrame().setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) ); } catch( Exception e ) { e.printStackTrace(); }
    }

    protected GenericObjectListener listeners = new GenericObjectListener();
    public GenericObjectListener getListeners()
    {
        return listeners;
    }

    protected JComboBox<String> modeBox = new JComboBox<>();
    protected JLabel positionLabel = new JLabel( strings[13], JLabel.CENTER );
    protected JButton prevButton = new JButton( strings[7] );
    protected JButton nextButton = new JButton( strings[8] );
    protected JTable table = new JTable();

    protected JTextField binWidthField = new JTextField( strings[15] );
    protected JTextField overlapField = new JTextField( strings[4] );
    protected JButton computeButton = new JButton( strings[10] );
    protected JProgressBar progressBar = new JProgressBar();
    protected JCheckBox autoCheckBox = new JCheckBox( strings[0] );

    protected PickingSettingsPanel summaryPanel;
    public PickingSettingsPanel getSummaryPanel()
    {
        return summaryPanel;
    }

    protected int primaryIndex = -9999;
    protected int secondaryIndex = -9999;
    protected int selectedRow = 0;

    public void setIndices( int primaryIndex, int secondaryIndex, boolean forceRecompute )
    {
        try
        {
            this.primaryIndex = primaryIndex;
            this.secondaryIndex = secondaryIndex;

            updating = true;
            primaryModel.bins.clear();
            secondaryModel.bins.clear();
            if( autoCheckBox.isSelected() || forceRecompute )
                recomputeBins();

            if( modeBox.getSelectedIndex() == 0 )
            {
                positionLabel.setText( Integer.toString( this.primaryIndex ) );
                table.setModel( primaryModel );
            }
            else
            {
                positionLabel.setText( Integer.toString( this.secondaryIndex ) );
                table.setModel( secondaryModel );
            }
            updating = false;

            listeners.broadcast( this, null );
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }
        updating = false;
    }

    public void stepBack()
    {
        try
        {
            if( modeBox.getSelectedIndex() == 0 )
            {
                if( primaryModel.bins.size() < 1 )
                    return;
                if( selectedRow < 1 )
                    return;
                --selectedRow;
                table.getSelectionModel().setSelectionInterval( selectedRow, selectedRow );
                getListeners().broadcast( this, null );
            }
            else
            {
                if( secondaryModel.bins.size() < 1 )
                    return;
                if( selectedRow < 1 )
                    return;
                --selectedRow;
                table.getSelectionModel().setSelectionInterval( selectedRow, selectedRow );
                getListeners().broadcast( this, null );
            }
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }
    }

    public void stepForward()
    {
        try
        {
            if( modeBox.getSelectedIndex() == 0 )
            {
                if( primaryModel.bins.size() < 1 )
                    return;
                if( selectedRow >= primaryModel.bins.size() - 1 )
                    return;
                ++selectedRow;
                table.getSelectionModel().setSelectionInterval( selectedRow, selectedRow );
                getListeners().broadcast( this, null );
            }
            else
            {
                if( secondaryModel.bins.size() < 1 )
                    return;
                if( selectedRow >= secondaryModel.bins.size() - 1 )
                    return;
                ++selectedRow;
                table.getSelectionModel().setSelectionInterval( selectedRow, selectedRow );
                getListeners().broadcast( this, null );
            }
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }
    }

    protected BinTableModel primaryModel = new BinTableModel();
    protected BinTableModel secondaryModel = new BinTableModel();
    protected long[] ensembleIndices = new long[200];

    public RefractionPickingWidget()
    {
        super( LinearLayoutWidget.Direction.Vertical, 0, null );

        try
        {
            LinearLayoutWidget topBar = createHorizontal( 0, strings[1], 0 );
            {
                modeBox.addItem( strings[11] );
                modeBox.addItem( strings[6] );
                modeBox.setSelectedIndex( 0 );
                modeBox.addItemListener( this );
                topBar.addComponent( modeBox, 0 );
                topBar.addComponent( positionLabel, 0 );
                positionLabel.setPreferredSize( new Dimension( 120, 12 ) );
                prevButton = topBar.createButton( strings[12], this, 0 );
                nextButton = topBar.createButton( strings[14], this, 0 );
                topBar.addStretch( 10 );
            }

            GridLayoutWidget settingsGrid = createGridLayoutWidget( 0, strings[2], 0 );
            {
                settingsGrid.addSimple( 0, new JLabel( strings[9] ), binWidthField );
                settingsGrid.addSimple( 1, new JLabel( strings[5] ), overlapField );
                settingsGrid.addSimple( 2, computeButton, progressBar );
                settingsGrid.addSimple( 3, new JLabel( "" ), autoCheckBox );
                computeButton.addActionListener( this );

                autoCheckBox.setSelected( true );
                autoCheckBox.setToolTipText( strings[3] );
            }

            addComponent( new JScrollPane( table ), 10 );
            table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            table.getSelectionModel().addListSelectionListener( this );

            summaryPanel = new PickingSettingsPanel();
            addComponent( summaryPanel, 0 );

            Tools_FontChanger.changeSizeOfFont( this, -2, null, true );
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }
    }

    protected void showBin( Ensemble ensemble, Bin bin )
    {
        try
        {
            if( bin.count < 1 )
                return;
            if( ensembleIndices.length < bin.count )
                ensembleIndices = new long[bin.count + 100];

            for( int i = 0; i < bin.count; ++i )
                ensembleIndices[i] = bin.values.getInt( i );

            try { if( SharedApplicationData.singleton().appFrame() != null) SharedApplicationData.singleton().appFrame().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ); } catch( Exception e3 ) { e3.printStackTrace(); }
            RefractionContext context = RefractionContext.getInstance();
            context.ensemble_Indices( ensemble, ensembleIndices, bin.count, true );
            try { if( SharedApplicationData.singleton().appFrame() != null) SharedApplicationData.singleton().appFrame().setCursor( Cursor.getDefaultCursor() ); } catch( Exception e3 ) { e3.printStackTrace(); }
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }
    }

    public void showSecondaryBin( Ensemble ensemble, boolean recompute )
    {
        try
        {
            selectedRow = Math.max( selectedRow, 0 );
            selectedRow = Math.min( selectedRow, secondaryModel.bins.size() - 1 );
            if( selectedRow < 0 )
                return;

            showBin( ensemble, secondaryModel.bins.get( selectedRow ) );
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }
    }

    public void showPrimaryBin( Ensemble ensemble, boolean recompute )
    {
        try
        {
            selectedRow = Math.max( selectedRow, 0 );
            selectedRow = Math.min( selectedRow, primaryModel.bins.size() - 1 );
            if( selectedRow < 0 )
                return;

            showBin( ensemble, primaryModel.bins.get( selectedRow ) );
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }
    }

    public void showEnsemble( Ensemble ensemble, boolean broadcast )
    {
        try
        {
            ensemble.clearTraces( false );
            try
            {
                if( modeBox.getSelectedIndex() == 0 )
                    showPrimaryBin( ensemble, broadcast );
                else
                    showSecondaryBin( ensemble, broadcast );

                if( broadcast )
                    listeners.broadcast( this, null );
            }
            catch( Exception e )
            {
                throw e;
            }
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }

        try
        {
            updating = true;
            if( selectedRow >= 0 )
                table.getSelectionModel().setSelectionInterval( selectedRow, selectedRow );
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }
        updating = false;
    }

    @Override
    public void itemStateChanged( ItemEvent e )
    {
        try
        {
            if( e.getSource() != modeBox )
                return;

            if( modeBox.getSelectedIndex() == 0 )
            {
                positionLabel.setText( Integer.toString( primaryIndex ) );
                table.setModel( primaryModel );
            }
            else
            {
                positionLabel.setText( Integer.toString( secondaryIndex ) );
                table.setModel( secondaryModel );
            }
            listeners.broadcast( this, null );
        }
        catch( Exception e1 )
        {
            ExceptionMonitor.add( e1 );
        }
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        try
        {
            if( e.getSource() == computeButton )
                recomputeBins();
            else if( e.getSource() == prevButton )
            {
                if( modeBox.getSelectedIndex() == 0 )
                    setIndices( primaryIndex - 1, secondaryIndex, true );
                else
                    setIndices( primaryIndex, secondaryIndex - 1, true );
            }
            else if( e.getSource() == nextButton )
            {
                if( modeBox.getSelectedIndex() == 0 )
                    setIndices( primaryIndex + 1, secondaryIndex, true );
                else
                    setIndices( primaryIndex, secondaryIndex + 1, true );
            }
        }
        catch( Exception e1 )
        {
            ExceptionMonitor.add( e1 );
        }
    }

    public void handleGenericObjectListener( Object sender, Object tag )
    {
        try
        {
            if( sender != null )
                return;
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }
    }

    protected boolean updating = false;

    @Override
    public void valueChanged( ListSelectionEvent e )
    {
        try
        {
            if( e.getSource() != table.getSelectionModel() || updating )
                return;
            selectedRow = table.getSelectedRow();
            listeners.broadcast( this, null );
        }
        catch( Exception ex )
        {
            ExceptionMonitor.add( ex );
        }
    }

}
