package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ModelSelectionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ItemListener
   {
	Model model;
	LinearLayoutWidget buttonRow;
	LinearLayoutWidget comboRow;
	JLabel comboLabel;
	public JComboBox<String> itemCombo = new JComboBox<String>();
	JLabel inputLabel;
	JTextField resultField;
	JButton okButton;
	JButton cancelButton;
	boolean confirmed = false;
	boolean updating = false;
	ArrayList<WizardRow> entries = new ArrayList<WizardRow>();
	
	public ModelSelectionDialog( Model model ) 
	   {
		try
		   {
		   getContentPane().setLayout(new BorderLayout());
		   setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
		   setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
		   setSize( 800, 600 );
		   setLocationRelativeTo( null );
			setTitle( strings[4] );
		   
		   comboRow = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 0, null );
		   comboLabel = comboRow.createLabel( strings[6], 0, 0 );
		   comboRow.addComponent( itemCombo, 0 );
		   itemCombo.addItemListener( this );
		   inputLabel = comboRow.createLabel( strings[2], 0, 0 );
		   resultField = comboRow.createTextField( "", this, 2 );
		   
		   buttonRow = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 0, null );
		   okButton = buttonRow.createButton( strings[5], this, 3 );
		   cancelButton = buttonRow.createButton( strings[0], this, 3 );
		   
		   getContentPane().add( buttonRow, strings[1] );
		   getContentPane().add( comboRow,strings[7] );
		   
		   setModel( model );
		   }
		catch( Exception e ) 
		   {
		   ExceptionMonitor.add( e );
			}
	   }

	public String getResultText() 
	   {
		return( this.resultField.getText() );
	   }
	
	public void setModel( Model model ) 
	   {
	   int dwFlag = Model.getEditorFlag();
		try
		   {
		   this.updating = true;
		   this.model = model;
		   this.entries.clear();
		   this.itemCombo.removeAllItems();
		   int rowCount = this.model.getRowCount();
		   for( int index = 0; rowCount > index; index++ ) 
		      {
		      ModelRow row = this.model.getRow( index );
		      ModelKind[] keys = row.getVisibleParameters();
		      int parameterCount = keys.length;
		      if( dwFlag == 0 ) return;
		      parameterWalk:
		      for( int paramIndex = 0; paramIndex < parameterCount; paramIndex++ ) 
		         {
		         ModelKind key = keys[ paramIndex ];
		         WizardRow cell = row.getParameter(key);
		         String label = row.getLabel();
		         String keyText = key.toString();
		         String item = label + strings[3] + keyText;
		         this.itemCombo.addItem( item );
		         this.entries.add( cell );
		         if( dwFlag == 0 ) break parameterWalk;
		         }
		      }
		   ArrayList<String> extras = this.model.getExtraNames();
		   for( int index = 0; index < extras.size(); index++ ) 
		      {
		      String extra = extras.get(index);
		      this.itemCombo.addItem( extra );
		      if( dwFlag == 0 ) return;
		      }
		   this.updating = false;
		   this.itemCombo.setSelectedIndex( 1 ); // Force update
		   this.itemCombo.setSelectedIndex( 0 );
		   }
		catch( Exception e ) 
		   {
		   ExceptionMonitor.add( e );
			}
	   }

	public void display() 
	   {
		try
		   {
		   setVisible( true );
		   requestFocus();
		   }
		catch( Exception e ) 
		   {
		   ExceptionMonitor.add( e );
			}
	   }

	public Boolean isConfirmed() 
	   {
		return( confirmed );
	   }

	@Override
	public void actionPerformed( ActionEvent event ) 
	   {
		try
		   {
		   if( event.getSource() == okButton )
		      {
		      confirmed = true;
		      dispose();
		      }
		   if( event.getSource() == cancelButton )
		      {
		      confirmed = false;
		      dispose();
		      }
		   }
		catch( Exception e ) 
		   {
		   ExceptionMonitor.add( e );
			}
	   }
	
	@Override
	public void handleGenericObjectListener(Object value1, Object value2) 
	   {
	   }

	public String buildSelectedValue() 
	   {
	   int dwFlag = Model.getRendererFlag();
		try
		   {
		   String result = "";
		   if( this.model == null ) return( result );
		   Boolean fallThrough = false;
		   Boolean done = false;
		   
		   // Get the selected item index.
		   int selectedIndex = itemCombo.getSelectedIndex();
		   if( selectedIndex < 0 ) return( result );
		   // Items past the parameter entries are extra names and are returned as they are.
		   if( selectedIndex >= this.entries.size() ) fallThrough = true;
		   result = "";
		   if( fallThrough ) 
		      {
		      result = itemCombo.getItemAt( selectedIndex ).toString();
		      if( dwFlag == 0 ) return( result );
		      }
		   if( done ) return( result );
		   WizardRow cell = this.entries.get( selectedIndex );
		   ModelRow row = cell.getSettings();
		   result = this.model.formatDescription( row.getIndex(), cell.getSource() );
		
		   return( result );
		   }
		catch( Exception e ) 
		   {
		   ExceptionMonitor.add( e );
			}
		return "";
	   }

	@Override
	public void itemStateChanged(ItemEvent event) 
	   {
		try
		   {
		   if( event.getSource() != itemCombo ) return;
		   if( !this.updating )
		      {
		      String text = buildSelectedValue();
		      this.resultField.setText( text );
		      }
		   }
		catch( Exception e ) 
		   {
		   ExceptionMonitor.add( e );
			}
	   }

	// Encoded string constants, decoded when the class loads.
	private static final String[] strings;
	static {
		 String[] decoded = new String[ 8 ]; java.util.Arrays.fill(decoded, "");
		 int count = 0;
		 String source = "";
		 int sourceLength = source.length();
		 char chunkLength = '\u0006';
		 int position = -1;
		 if (source.isEmpty()) { strings = decoded; } else
		 chunks:
		 while (true) {
		    int key = 77;
		    position++;
		    String chunk = source.substring( position, position + chunkLength );
		    int pass = -1;
		    while( true ) {
		       char[] chars = chunk.toCharArray();
		       for( int index = 0; chars.length > index; ++index ) {
		          int mask;
		          switch (index % 7) {
		          case 0: mask = '{';
		            break;
		          case 1: mask = 'S';
		                break;
		          case 2: mask = 'A';
		                break;
		          case 3: mask = 'W';
		                break;
		          case 4: mask = 124;
		                break;
		          case 5: mask = 127;
		                break;
		          default: mask = 29;
		                break;
		          }
		          chars[ index ] = (char) (chars[ index ] ^ (key ^ mask));
		       }
		       String value = new String( chars ).intern();
		       switch( pass ) {
		          case 0: decoded[ count++ ] = value;
		                  if( ( position += chunkLength ) < sourceLength ) {
		                     chunkLength = source.charAt( position );
		                     break;
		                  }
		                  strings = decoded;
		                  break chunks;
		          default: decoded[ count++ ] = value;
		                   if( ( position += chunkLength ) < sourceLength ) {
		                      chunkLength = source.charAt( position );
		                      continue chunks;
		                   }
		                   source = "";
		                   sourceLength = source.length();
		                   chunkLength = '\t';
		                   position = -1;
		                   break;
		       }
		       key = 68;
		       position++;
		       chunk = source.substring( position, position + chunkLength );
		       pass = 0;
		    }
		 }
	   }

	}
