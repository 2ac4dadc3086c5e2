/*
 * Shows a modal dialog that lists the subdirectories of the current project path and lets the user
 * either open one of them as the active database or copy the current database into a new
 * subdirectory. The constructor builds the layout, fills the list through loadSubdirectories and
 * then shows itself. Every button click arrives in actionPerformed, which dispatches on the event
 * source. Label and button texts come from a static table filled in the static initializer, which
 * runs before any instance exists.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/** 

 This dialog lists the database subdirectories of the project directory and lets the user
 switch to one of them, or create a copy of the current database under a new name.

 */
public class DatabaseChooserDialog
  extends JDialog
  implements ActionListener, GenericObjectListener.Listener
{
  protected RefractionContext        project;
  protected JButton                  cancelButton   = new JButton( lookupStrings[ 11 ] ),   /** the cancel button */
                                     createButton,
                                     selectButton;
  protected JList                    subdirectoryList = new JList(); /** this scrollable list is for selecting a database subdirectory */
  /**
   * Kept in the same order as the list's data, so the list's selected index can be used directly
   * as an index into this list.
   */
  protected ArrayList<String>        subdirectoryNames;
  protected JLabel                   currentPathLabel = new JLabel();

  public DatabaseChooserDialog() {
    super();
    try
    {
      project = RefractionContext.getInstance();

      getContentPane().setLayout( new BorderLayout() );

      LinearLayoutWidget topLayout= new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );

      JLabel TextLabel0 = new JLabel( lookupStrings[ 10 ] );
      topLayout.addComponent( TextLabel0, 0 );

      project = RefractionContext.getInstance();

      // The label shows the name of the database that is open when the dialog is built, after a
      // prefix taken from the table.
      currentPathLabel.setText( lookupStrings[ 4 ] + project.currentDatabaseName() );
      currentPathLabel.setForeground( Color.BLUE );
      Tools_FontChanger.changeSizeOfFont( currentPathLabel, 1 );
      currentPathLabel.setBorder(  BorderFactory.createRaisedBevelBorder() );
      topLayout.addComponent( currentPathLabel, 0 );

      topLayout.addComponent( new JScrollPane( subdirectoryList ), 10 );

      createButton= topLayout.createButton( lookupStrings[ 14 ], this, 0 );
      selectButton= topLayout.createButton( lookupStrings[  6 ], this, 0 );
      loadSubdirectories();

      LinearLayoutWidget cancelLayout= new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
      cancelLayout.addStretch( 10 );
      cancelLayout.addComponent( cancelButton, 0 );
      cancelLayout.addStretch( 10 );
      cancelButton.addActionListener( this );

      getContentPane().add( topLayout, lookupStrings[ 1 ] );
      getContentPane().add( cancelLayout, lookupStrings[ 5 ] );

      // Because the dialog is application-modal, setVisible(true) blocks until the dialog is
      // disposed, so the constructor returns only after the user closes it.
      setModalityType( ModalityType.APPLICATION_MODAL );
      setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
      pack();
      setTitle( lookupStrings[ 17 ] );
      // This is called after pack(), so the dialog is centred on the screen using its final size.
      setLocationRelativeTo( null );
      setVisible( true );
      requestFocus();
    }
    catch( Exception e )
    {
      ExceptionMonitor.add( e );
    }
  }

  protected void loadSubdirectories() {
    try
    {
      String            projDir = project.projectPath();
      subdirectoryNames = Tools_FileSystem.subdirectories( projDir, false );
      // The array comes from subdirectoryNames itself, which keeps the list positions and the
      // stored names aligned.
      subdirectoryList.setListData( subdirectoryNames.toArray() );
    }
    catch( Exception e )
    {
      ExceptionMonitor.add( e );
    }
  }

  public void handleGenericObjectListener( Object objectHeard, Object eventData ) {
    // No events are currently received.
  }

  protected void createDatabaseCopy() {
    try
    {
      JOptionPane.showMessageDialog(
              null,
        lookupStrings[ 7 ],
              "",
              JOptionPane.INFORMATION_MESSAGE );

      String selection = JOptionPane.showInputDialog(
              null,
        lookupStrings[ 9 ],
        lookupStrings[ 15 ],
              JOptionPane.PLAIN_MESSAGE );

      // showInputDialog returns null when the user cancels, and an empty name is also rejected, so
      // nothing is created in either case.
      if( selection == null ) return;
      if( selection.length() < 1 ) return;

      String projDir = project.projectPath();
      String newProjectDirectory = Tools_FileSystem.confirmSubDirectoryExists( projDir, selection );

      // A null result from the directory helper counts as failure, so the user sees an error and
      // no copy is started.
      if( newProjectDirectory == null )
      {
        JOptionPane.showMessageDialog(
                null,
          lookupStrings[ 16 ],
          lookupStrings[ 8 ],
                JOptionPane.ERROR_MESSAGE );

        return;
      }

      // The source directory and the old name are read before release(), while the current
      // database is still the open one.
      String sourceDB = project.getDatabaseDirectory();
      String oldProject = project.currentDatabaseName();

      project.release();

      String toDB = newProjectDirectory + lookupStrings[ 3 ];

      JdbcDatabase2 db = JdbcSupport.createDefaultAccess( false, toDB );

      // For the shot table and then the receiver table, the table definition is written first and
      // then its rows, starting from row 0.
      db.writeTable( project.shotTable() );
      db.writeTableRows( project.shotTable(), 0 );

      db.writeTable( project.receiverTable() );
      db.writeTableRows( project.receiverTable(), 0 );

      db= null;
      System.gc();

      // Copies from the old database directory into the new one, after the two tables have been
      // written there.
      Tools_FileSystem.copySubdirectory( sourceDB, newProjectDirectory, lookupStrings[ 0 ] );

      // The database is reopened by the typed name, which is the subdirectory that was created
      // from that name above.
      project.openDatabase( selection );

      // The history records a timestamped heading, then the old and new names, and is saved to
      // keep the entry.
      History hist = RefractionContext.getInstance().getHistory();
      hist.addWithTime( lookupStrings[ 13 ] );
      hist.add( lookupStrings[ 12 ] + oldProject );
      hist.add( lookupStrings[ 2 ] + selection );
      hist.save();

      // The dialog closes only on success. On an exception it stays open after the error is
      // reported.
      dispose();
    }
    catch( Exception e )
    {
      ExceptionMonitor.add( e );
    }
  }

  @Override
  public void actionPerformed( ActionEvent event ) {
    try
    {
      if( event.getSource() == selectButton)
      {
        int selected = subdirectoryList.getSelectedIndex();
        // An index of -1 means nothing is selected, so the click is ignored.
        if( selected < 0 ) return;
        String newProject = subdirectoryNames.get( selected );
        // Picking the database that is already open, compared without regard to case, is ignored
        // and the dialog stays open.
        if( newProject.equalsIgnoreCase( project.currentDatabaseName() ) ) return;
        project.openDatabase( newProject );
        dispose();
        return;
      }
      if( event.getSource() == createButton)
      {
        createDatabaseCopy();
        return;
      }
      // Events from any source other than the three buttons are ignored.
      if( event.getSource() != cancelButton)
        return;

      dispose();
    }
    catch( Exception e )
    {
      ExceptionMonitor.add( e );
    }
  }

  private static final String lookupStrings[];

  /**
   * Each chunk is XORed character by character, and the length of the next chunk is read from the
   * character that follows it. After the first part is used up, the second part is decoded the
   * same way with a new key.
   */
  static
  {
    // the strings are stored in two packed parts, each decoded with its own key
    String[] decoded = new String[ 18 ]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // Only the first chunk's length is set here; every later length comes from the packed text.
    char chunkLength = '\t';
    int position = -1;
    int key = 33;
    boolean lastPart = false;
    while (!packed.isEmpty())
    {
      position++;
      char[] chars = packed.substring( position, position + chunkLength ).toCharArray();
      for( int i = 0; i < chars.length; i++ )
      {
        int mask;
        // The mask repeats every 7 characters. For example, with key 33 the character at i = 0 is
        // XORed with 33 ^ 5 = 36.
        switch( i % 7 )
        {
          case 0:  mask = 5;   break;
          case 1:  mask = 54;  break;
          case 2:  mask = 89;  break;
          case 3:  mask = 66;  break;
          case 4:  mask = 92;  break;
          case 5:  mask = 48;  break;
          default: mask = 105; break;
        }
        chars[ i ] = (char) ( chars[ i ] ^ ( key ^ mask ) );
      }
      decoded[ count++ ] = new String( chars ).intern();
      position += chunkLength;
      // position now points at the length character. The position++ at the top of the loop skips
      // past it before the next chunk is read.
      if( position < packedLength )
      {
        chunkLength = packed.charAt( position );
        continue;
      }
      if( lastPart ) break;
      packed = "";
      packedLength = packed.length();
      chunkLength = '*';
      position = -1;
      // The second part uses key 97, so at i = 0 its characters are XORed with 97 ^ 5 = 100.
      key = 97;
      lastPart = true;
    }
    lookupStrings = decoded;
  }
}
