package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.XmlTraceHelper;
import com.BrasaLin.Seismic.Echos.EchoDataSet;
import com.BrasaLin.Windows.Echos.ParadigmFileTablePanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;

//ImportSelectionPage is a wizard page which allows selection of one or more records to import.


public class ImportSelectionPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, PropertyChangeListener
{
    protected ParadigmFileTablePanel    selection;
    protected EchosWizardState          wizardState;
    protected JLabel                    statusLabel;

    // Status display messages.
    private static final String[] messages;

    static
    {
        String[] values = new String[6]; java.util.Arrays.fill(values, "");
        int valueIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        if (encoded.isEmpty()) { messages = values; } else decodeLoop:
        while (true)
        {
            int key = 64;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true)
            {
                int passCopy = pass;
                int passCopy2 = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] chars1 = chars;
                int keyCopy = key;
                int charIndex = 0;
                while (true)
                {
                    int count = charCount;
                    char[] chars2 = chars1;
                    int keyCopy2 = keyCopy;
                    charCount = count;
                    if (count <= charIndex)
                    {
                        String decoded = new String(chars1).intern();
                        int charCountCopy = charCount;
                        switch (passCopy)
                        {
                            case 0:
                                values[valueIndex++] = decoded;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                messages = values;
                                break decodeLoop;
                            default:
                                values[valueIndex++] = decoded;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue decodeLoop;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u001c';
                                position = -1;
                                break;
                        }
                        key = 61;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    char[] chars3 = chars1;
                    int keyValue = keyCopy;
                    int index = charIndex;
                    char current = chars3[index];
                    int mask;
                    switch (charIndex % 7)
                    {
                        case 0:
                            mask = 126;
                            break;
                        case 1:
                            mask = 32;
                            break;
                        case 2:
                            mask = 95;
                            break;
                        case 3:
                            mask = 116;
                            break;
                        case 4:
                            mask = 108;
                            break;
                        case 5:
                            mask = 49;
                            break;
                        default:
                            mask = 63;
                            break;
                    }
                    chars3[index] = (char) (current ^ (keyValue ^ mask));
                    charIndex++;
                }
            }
        }
    }
 


    //constructor
    public ImportSelectionPage( EchosWizardState _wizardState ) 
    {
        super( LinearLayoutWidget.Direction.Vertical, 3, null );

        try
        {
            wizardState = _wizardState;
        
            selection =  new ParadigmFileTablePanel();

            statusLabel = new JLabel( "" );
        
            statusLabel.setForeground( Color.red );

            selection =  new ParadigmFileTablePanel();

            //  Add widgets to the panel
            addComponent( selection,    0 );

            addComponent( statusLabel, 10 );  
        
            selection.addPropertyChangeListener( this );
        }
        catch ( Exception theException )
        {
            ExceptionMonitor.add( theException );
        }
    }
    
    
    //Store the selection into the wizard state.
    @Override
    public void commit()
    {
        try
        {
            int selectedRows[];     
                    
            selectedRows = selection.getSelectedRowIndices();

            wizardState.offsets = selectedRows;
        }
        catch ( Exception theException )
        {
            ExceptionMonitor.add( theException );
        }
    }

    
    //  Set the form's view to the settings given in the wizard state.
    @Override
    public void activate()
    {
        try
        {
            String  pathName;
            String  fileName; 
            int     formatIndex;
        
            pathName = wizardState.filePath;
            fileName = wizardState.surveyFileName;
            formatIndex = wizardState.selectedIndex;
            selection.loadSurvey( wizardState.survey );
            validatePage();        
        }
        catch ( Exception theException )
        {
            ExceptionMonitor.add( theException );
        }
    }


    //Is the selection an allowed value?
    @Override
    public boolean validatePage()
    {
        String      logicalFileName;
        long        recordLength;
        int         selectedRows[];
        
        try
        {
            selectedRows = selection.getSelectedRowIndices();       

            if ( selectedRows == null )
            {
                statusLabel.setText( messages[ 3 ] );

                return false;
            }

            if ( selectedRows.length == 0 )
            {
                statusLabel.setText( messages[ 1 ] );

                return false;
            }
                        
            if ( wizardState.records == null )
            {
                wizardState.records = new ArrayList<String>();
            }
        
            wizardState.records.clear();

            for ( int index = 0; index < selectedRows.length; index++ )
            {
                int fileId;
                long maxLen = 0x7FFFFFFF;
            
                int selectedRow =  selectedRows[ index ];

                logicalFileName = selection.getFileName( selectedRow );
        
                recordLength = selection.getFileSize( selectedRow );

                fileId = selection.getFileId( selectedRow );

                //build the XML which describes how to load this record
                String singleFileLoaderXmlString = XmlTraceHelper.buildRecordXml( recordLength, logicalFileName, wizardState.surveyFileName, wizardState.filePath, fileId, wizardState.selectedIndex);

                //load the record described by the XML
                wizardState.echoSettings = XmlTraceHelper.loadTraceFromXml( singleFileLoaderXmlString, new EchoDataSet( messages[ 2 ], true ) );
 
                boolean error = wizardState.echoSettings.getStudyInfo().getLoadError();
            
                if( error )
                {
                    wizardState.echoSettings.getStudyInfo().close();
                    throw new Exception( messages[ 4 ] + singleFileLoaderXmlString );
                }

                long sampleCount = wizardState.echoSettings.getStudyInfo().getSampleCount();
            
                wizardState.echoSettings.getStudyInfo().close();

                //Check for file too big error            
                if (  sampleCount > maxLen )
                {
                    String   s0 =   Long.toString( sampleCount );
                    String   s1 =   Long.toString( maxLen );
                
                    throw new Exception( messages[ 5 ] + s0 + messages[ 0 ] + s1 );
                }

                wizardState.records.add( singleFileLoaderXmlString );
            }
            
            statusLabel.setText( "" );

            return true;
        }
        catch ( Exception theException )
        {
            ExceptionMonitor.add( theException );

            statusLabel.setText( theException.getMessage() );

            return false;
        }
    }


    //  Reset the state of the current page; there is nothing to reset here.
    @Override
    public void prepare() 
    {
    }


    // Get the listener for this panel.   There are no listener events from this page.
    @Override
    public GenericObjectListener getBroadcaster()
    {
        return null;
    }


    // There are no listener events from this page.
    @Override
    public void actionPerformed( ActionEvent theEvent ) 
    {
        try
        {
            handleGenericObjectListener( null, null );
        }
        catch ( Exception theException )
        {
            ExceptionMonitor.add( theException );
        }
    }
    
    
    // There are no listener events from this page.
    public void handleGenericObjectListener( Object source, Object data )
    {
    }

    
    //  Revalidate when the selection panel reports a change
    @Override
    public void propertyChange( PropertyChangeEvent evt ) 
    {
        try
        {
            validatePage();
        }
        catch ( Exception theException )
        {
            ExceptionMonitor.add( theException );
        }
    }
}
