/*
 * Modal dialog that picks how one ModelRow's data is supplied. A type combo lists panel kinds and
 * a subtype combo lists ModelKind values, both filled from the row's survey mode. Each change in
 * either combo calls updateDetailPanel, which builds a panel for the chosen pair and swaps it into
 * the content pane in place of the previous one. The ready flag keeps that rebuild from running
 * while the constructor is still adding combo items. OK only disposes the dialog.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ModelTypeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ItemListener
   {
	ModelRow model;
	LinearLayoutWidget comboRow;
	LinearLayoutWidget buttonRow;
	JComboBox typeCombo;
	JComboBox subtypeCombo;
	/**
	 * Holds the panel currently added, so the next rebuild can remove it first.
	 */
	JPanel detailPanel = null;
	JButton okButton = null;
	/**
	 * Stays false until both combos are filled, because adding the first item to an empty combo
	 * selects it and fires an item event.
	 */
	Boolean ready = false;
	ModelSetupPanel pendingPanel = null;
	
	public ModelTypeDialog( ModelRow model ) 
	   {
	   // A nonzero flag limits an uphole-survey row to the single uphole panel type.
	   int dwFlag = Model.getEditorFlag();
		try
		   {
		   this.model = model;
		   getContentPane().setLayout(new BorderLayout());
		   setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
		   setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
		   setSize( 800, 300 );
		   setLocationRelativeTo( null );
		   String modelName = model.getLabel();
		   String modeName = model.getMode().toString();
			setTitle( strings[0] + modelName + modeName);
		   
		   comboRow = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 0, null );
		   buttonRow = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 0, null );

		   typeCombo = comboRow.createSubComboBox( strings[2], this );
		   subtypeCombo = comboRow.createSubComboBox( strings[5], this );
		   okButton = buttonRow.createButton( strings[3], this, 0 );
		   
		   Dimension buttonSize = new Dimension( 100, 30 );
		   typeCombo.setMinimumSize( buttonSize );
		   subtypeCombo.setMinimumSize( buttonSize );
		   
		   getContentPane().add( comboRow, strings[4] );
		   getContentPane().add( buttonRow, strings[6] );
		   
		   PanelType.values();
		   typeSetup:
		      {
		      if( model.getMode() == SurveyType.UpholeSurvey ) {
		         this.typeCombo.addItem( PanelType.UpholeSurvey );
		         this.typeCombo.setSelectedIndex( 0 );
		         if( dwFlag != 0 )
		            break typeSetup;
		      	}
		      this.typeCombo.addItem( PanelType.AsciiTable );
		      this.typeCombo.addItem( PanelType.DelayTimeModel );
		      this.typeCombo.addItem( PanelType.Database );
		      this.typeCombo.addItem( PanelType.Function );
		      this.typeCombo.addItem( PanelType.UpholeSurvey );
		      }
		   
		   // Subtypes follow the mode. Base offers Velocity only. Refracting offers Elevation if
		   // fixed, Velocity if floating, then always DelayTime. Free and UpholeSurvey offer
		   // Elevation and Velocity. If the combo ends up empty, setSelectedIndex(0) throws and
		   // the catch below reports it.
		   if( model.getMode() == SurveyType.Base )
		      subtypeCombo.addItem( ModelKind.Velocity );
		   if( model.getMode() == SurveyType.Refracting )
		      {
		      if( model.getFixed() )
		         subtypeCombo.addItem( ModelKind.Elevation );
		      if( model.getFloating() )
		         subtypeCombo.addItem( ModelKind.Velocity );
		      subtypeCombo.addItem( ModelKind.DelayTime );
		      }
		   if( model.getMode() == SurveyType.Free )
		      {
		      subtypeCombo.addItem( ModelKind.Elevation );
		      subtypeCombo.addItem( ModelKind.Velocity );
		      }
		   if( model.getMode() == SurveyType.UpholeSurvey )
	         {
	         subtypeCombo.addItem( ModelKind.Elevation );
	         subtypeCombo.addItem( ModelKind.Velocity );
	         }
		   
		   // Item 0 was already selected when it was added, so selecting it again fires no event.
		   // The direct call therefore builds the first panel.
		   this.ready = true;
		   subtypeCombo.setSelectedIndex( 0 );
		   this.updateDetailPanel();
		   }
		catch( Exception e ) 
		   {
		   // Setup failures are reported rather than thrown, so the dialog still exists, possibly
		   // only partly built.
		   ExceptionMonitor.add( e );
			}
	   }

	public void display() 
	   {
		try
		   {
		   // The dialog is application-modal, so this call blocks until OK disposes the dialog or
		   // closing hides it.
		   setVisible( true );
		   requestFocus();
		   }
		catch( Exception e ) 
		   {
		   ExceptionMonitor.add( e );
			}
	   }

	@Override
	public void actionPerformed( ActionEvent event ) 
	   {
		try
		   {
		   // Only OK is handled, and the dialog records nothing itself.
		   if( event.getSource() == okButton ) dispose();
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

	void updateDetailPanel() 
	   {
		try
		   {
		   // Ignores item events fired while the constructor fills the combos.
		   if( !ready ) return;
		   
		   // Fill out detail selection panel.
		   PanelType type = (PanelType)this.typeCombo.getSelectedItem();
		   ModelKind selection = (ModelKind)this.subtypeCombo.getSelectedItem();
		   int index = 0;
		   if( selection == null ) index = this.subtypeCombo.getItemCount();
		   JPanel detailPanel = null;
		   // Each type maps to one panel class. AsciiTable also refreshes and reloads the row's
		   // model after building its panel. DelayTimeModel and Database share DelayTimeModelPanel
		   // and differ only in the boolean argument.
		   if( type == PanelType.AsciiTable ) 
		      {
		      ModelSetupPanel panel = new ModelSetupPanel( this.model, selection );
		      this.model.getModel().refresh();
		      this.model.getModel().reload();
		      detailPanel = panel;
		      }
		   if( type == PanelType.DelayTimeModel ) 
		      {
		      detailPanel = new DelayTimeModelPanel( this.model, selection, false );
		      }
		   if( type == PanelType.Database ) 
		      {
		      detailPanel = new DelayTimeModelPanel( this.model, selection, true );
		      }
		   if( type == PanelType.Function ) 
		      {
		      detailPanel = new DelayTimeEditPanel( this.model, selection, true );
		      }
		   if( type == PanelType.UpholeSurvey ) 
		      {
		      detailPanel = new UpholeSurveyPanel( this.model, selection );
		      }
		   try
		      {
		      // If removing the old panel fails, the exception goes to the outer catch and the new
		      // panel is not added.
		      if( this.detailPanel != null ) 
		         {
		         getContentPane().remove( this.detailPanel );
		         }
		      }
		   catch( Exception e )
		      {
		      throw passThrough( e );
	      }
		   getContentPane().add( detailPanel, strings[1] );
		   this.detailPanel = detailPanel;
		   
		   // Nudge the size so the new panel gets laid out.
		   Dimension size = this.getSize();
		   // For example, an 800x300 dialog becomes 801x301 and then returns to 800x300.
		   size.height += 1;
		   size.width += 1;
		   this.setSize( size );
		   size.height -= 1;
		   size.width -= 1;
		   this.setSize( size );
		   }
		catch( Exception e ) 
		   {
		   ExceptionMonitor.add( e );
			}
	}
	
	@Override
	public void itemStateChanged(ItemEvent event) 
	   {
		try
		   {
		   // Events from any source other than the two combos are ignored. A single change sends
		   // both a deselect and a select event, and each of them passes this test and rebuilds
		   // the panel.
		   if( this.typeCombo != event.getSource() ) {
		      try
		         {
		         if( this.subtypeCombo != event.getSource() ) return;
		         }
		      catch( Exception e2 )
		         {
		         throw passThrough( e2 );
	      }
		      }
		   updateDetailPanel();
		   }
		catch( Exception e ) 
		   {
		   ExceptionMonitor.add( e );
			}
	   }

   /**
    * Returns its argument unchanged, so callers can write throw passThrough(e) and rethrow that
    * exception to the enclosing handler.
    */
   private static Exception passThrough( Exception e )
      {
      return e;
      }

	// Encoded string constants, decoded when the class loads.
	private static final String[] strings;
	static {
		 // Slots are pre-filled so any slot not decoded holds an empty string rather than null.
		 String[] decoded = new String[ 7 ]; java.util.Arrays.fill(decoded, "");
		 int count = 0;
		 String source = "";
		 int sourceLength = source.length();
		 char chunkLength = '\u0010';
		 int position = -1;
		 if (source.isEmpty()) { strings = decoded; } else
		 chunks:
		 while (true) {
		    int key = 59;
		    position++;
		    // Each chunk is the run of characters after a length character, and the initial length
		    // is the first chunk's size.
		    String chunk = source.substring( position, position + chunkLength );
		    int pass = -1;
		    while( true ) {
		       char[] chars = chunk.toCharArray();
		       for( int index = 0; chars.length > index; ++index ) {
		          int mask;
		          switch (index % 7) {
		          case 0: mask = 115;
		            break;
		          case 1: mask = 'Q';
		                break;
		          case 2: mask = 'l';
		                break;
		          case 3: mask = 127;
		                break;
		          case 4: mask = 109;
		                break;
		          case 5: mask = '?';
		                break;
		          default: mask = 88;
		                break;
		          }
		          // Each character is XORed with key ^ mask, and the mask cycles through seven
		          // values by index modulo 7.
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
		                   // Moves past the chunk just decoded, then reads the next chunk's length
		                   // from the character found there.
		                   if( ( position += chunkLength ) < sourceLength ) {
		                      chunkLength = source.charAt( position );
		                      continue chunks;
		                   }
		                   // When the first source runs out, decoding continues on a second source
		                   // with its own first length and key 98. Under pass 0, exhausting that
		                   // source ends the block.
		                   source = "";
		                   sourceLength = source.length();
		                   chunkLength = '\t';
		                   position = -1;
		                   break;
		       }
		       key = 98;
		       position++;
		       chunk = source.substring( position, position + chunkLength );
		       pass = 0;
		    }
		 }
	 		}

	}
