/*
 * Button that, when pressed, opens a popup menu of the SQL statements stored for its table in the
 * shared application data and passes the chosen one to a listener. A mouse press calls showMenu,
 * which builds one SqlMenuItem per statement with this button as its action listener.
 * actionPerformed then forwards the item's sql text to the SelectListener. The listener is held
 * through a weak reference, so the button does not keep it alive.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Tools.FontFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class SqlPopupButton extends JButton
             implements ActionListener, MouseListener
{

   /**
    * Once the listener has been garbage collected, get returns null and selections are dropped
    * without notice.
    */
   protected WeakReference<SelectListener> listenerRef;
   protected String tableName;

   public SqlPopupButton(String tableName, String title,
				 SelectListener listener)
   {
      try
      {
	 this.tableName = tableName;
	 setText(title);
	 // Only mousePressed does any work; the other mouse callbacks are left empty.
	 this.addMouseListener(this);
	 listenerRef = new WeakReference<SelectListener>(listener);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public void actionPerformed(ActionEvent e)
   {
      try
      {
	// Only events from SqlMenuItem instances are forwarded; action events from any other source
	// are ignored.
	if (e.getSource() instanceof SqlMenuItem)
	{
	   SqlMenuItem source = (SqlMenuItem) e.getSource();
	   SelectListener listener = listenerRef.get();
	   if (listener != null)
	   {
              // Passes this button as the source, so one listener can serve several buttons and
              // tell them apart.
              listener.onSelect(this, source.sql);
	   }
	}
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void mouseClicked(MouseEvent e) { }

   public void mouseEntered(MouseEvent e) { }

   public void mouseExited(MouseEvent e) { }

   protected void showMenu(MouseEvent e)
   {
      try
      {
         JPopupMenu sourceCatalog = new JPopupMenu();
	 // The list is fetched each time the menu opens, so statements stored after construction still
	 // appear.
	 ArrayList<String> sqlArray = 
	     SharedApplicationData.singleton().getListSQL(this.tableName);
	 // With no stored statements, a message dialog is shown instead and no menu opens.
	 if (sqlArray.size() < 1)
	 {
            JOptionPane.showMessageDialog(null, emptyMessage, "", JOptionPane.OK_OPTION);
	    return;
	 }
	 Iterator<String> it = sqlArray.iterator();
	 while (it.hasNext())
	 {
	    String sql = it.next();
            SqlMenuItem item = new SqlMenuItem(sql);
	    // Each item reports back to this button, which routes the selection through
	    // actionPerformed.
	    item.addActionListener(this);
            sourceCatalog.add(item);
	 }

	 Component comp = (Component) e.getComponent();
	 // Places the menu at the press point, in the pressed component's coordinates.
	 sourceCatalog.show(comp, e.getX(), e.getY());
	 sourceCatalog.setVisible(true);
      
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   protected class SqlMenuItem extends JMenuItem
   {
      /**
       * Holds the full statement text, which also serves as the item's label.
       */
      public String sql;

      public SqlMenuItem(String sql)
      {
         try
         {
            this.sql = sql;
            this.setText(sql);
	    this.setFont(FontFactory.smallFont);
         }
         catch (Exception e)
         {
            ExceptionMonitor.add(e);
         }
      }
   }

   public void mousePressed(MouseEvent e)
   {
      try
      {
	 // The menu opens on press rather than on click, so it appears before the mouse is released.
	 showMenu(e);
      }
      catch (Exception exc)
      {
         ExceptionMonitor.add(exc);
      }
   }

   public void mouseReleased(MouseEvent e) { }

   public interface SelectListener
   {
      public void onSelect(SqlPopupButton src, String sql);
   }

   private static final String emptyMessage;

   /**
    * Builds emptyMessage by XORing each character with the key combined with a byte chosen by the
    * character's position modulo seven.
    */
   static
   {
          String result="";
          char A[]=result.toCharArray();
          int key=65;
          byte b;
          
          for (int idx = 0; idx < A.length; idx++)
          {
            switch (idx % 7)
            {
              case 0: b = 76; break;
              case 1: b = 47; break;
              case 2: b = 90; break;
              case 3: b = 108; break;
              case 4: b = 96; break;
              case 5: b = 90; break;
              default: b =83; 
            }
            A[idx] = (char) (A[idx] ^ (key ^ b));
          }
          emptyMessage = new String(A).intern();
   }

}
