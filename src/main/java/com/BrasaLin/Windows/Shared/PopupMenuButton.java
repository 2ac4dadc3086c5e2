/*
 * A button that opens a popup menu when the mouse is pressed on it, built fresh each time from
 * plain items and named submenus added beforehand. Picking any entry sends the button and the
 * entry's text to a PopupSelectionListener, which is held only through a weak reference. The
 * button shows an icon from ToolIcons when one loads, and otherwise shows the tooltip as its text.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupMenuButton extends JButton implements ActionListener, MouseListener {
  protected ArrayList<String> items;
  protected HashMap<String, ArrayList<String>> subMenus;

  /**
   * Weak, so this button does not keep the listener alive; once it is collected, selections are
   * dropped without notice.
   */
  protected WeakReference<PopupSelectionListener> listener;

  public PopupMenuButton(String icon, String toolTip, PopupSelectionListener popupListener) {
    super();
    try {

      items = new ArrayList<String>();
      subMenus = new HashMap<String, ArrayList<String>>();

      // If the icon name is null or ToolIcons returns no image, the tooltip string becomes the
      // button's text and no tooltip is set.
      if (icon != null) {
        ImageIcon imageIcon = ToolIcons.loadIcon(icon);
        if (imageIcon != null) {
          setIcon(imageIcon);
          if (toolTip != null)
            setToolTipText(toolTip);
        } else
          setText(toolTip);
      } else
        setText(toolTip);

      addMouseListener(this);
      
      listener = new WeakReference<PopupSelectionListener>(popupListener);

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void addSubItem(String menu, String subItem) {
    try {
      if (subItem == null)
        return;
      if (menu == null)
        return;
      if (subItem.length() < 1)
        return;
      if (menu.length() < 1)
        return;
      
      // Creates the submenu on first use; later calls append to it, and duplicate subitems are
      // kept.
      if (!subMenus.containsKey(menu))
        subMenus.put(menu, new ArrayList<String>());
      
      subMenus.get(menu).add(subItem);
      
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void addItem(String item) {
    try {
      if (item == null)
        return;
      if (item.length() < 1)
        return;
      // Empty and null items were rejected above; duplicates are kept and each shows as its own
      // entry.
      items.add(item);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }


  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      if (e.getSource() instanceof JMenuItem) {
        JMenuItem source = (JMenuItem) e.getSource();
        
        PopupSelectionListener theListener = listener.get();
        // Only the entry's text is passed, so a plain item and a subitem with the same text look
        // the same to the listener.
        if (theListener != null)
          theListener.select(this, source.getText());
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

  }


  // User pressed and released mouse button over component...
  @Override
  public void mouseClicked(MouseEvent e) {
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }


  //------------------------------------------------------------------------------
  //
  // showPopup
  //
  //------------------------------------------------------------------------------
  protected void showPopup(MouseEvent e) {
    try {
      // With nothing added, no popup is shown at all.
      if (items.size() < 1 && subMenus.size() < 1)
        return;

      JPopupMenu popup = new JPopupMenu();

      for (String item : items) {
        JMenuItem menuItem = new JMenuItem(item);
        menuItem.addActionListener(this);
        popup.add(menuItem);
      }

      // HashMap keys come out in no set order, so submenus may not appear in the order they were
      // added; plain items keep insertion order and always come first.
      for (String menu : subMenus.keySet()) {

        JMenu subMenu = new JMenu(menu);
        popup.add(subMenu);
        
        ArrayList<String> subItems = subMenus.get(menu);
        for (String subItem : subItems) {
          JMenuItem menuItem = new JMenuItem(subItem);
          menuItem.addActionListener(this);
          subMenu.add(menuItem);
        }
      }

      // Placed at the press point, in the coordinates of the component that got the event.
      popup.show(e.getComponent(), e.getX(), e.getY());
      popup.setVisible(true);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

  }

  /**
   * Mouse button pressed over component.
   */
  @Override
  public void mousePressed(MouseEvent e) {
    try {
      // Triggered on press rather than click, so the menu opens before the button is released.
      showPopup(e);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

  }

  /**
   * Mouse button released over component.
   */
  @Override
  public void mouseReleased(MouseEvent e) {

  }
  
  /**
   * Its select method runs once per menu choice, receiving the button the choice came from.
   */
  public interface PopupSelectionListener {
    public void select(PopupMenuButton source, String text);
  }

}
