package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener
   {     
   protected JMenu menu;
   protected JMenuItem spareItem;
   protected JMenuItem primaryItem;
   protected JMenuItem secondaryItem;
   protected JMenuItem tertiaryItem;
   protected JMenuItem thirdItem;
   private static final String[] strings;

   // Decodes the obfuscated string table.
   static
      {
      String[] decoded = new String[10];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String source = "";
      int length = ""
            .length();
      char chunkLength = '\u001a';
      int position = -1;
      if (source.isEmpty()) { strings = decoded; } else
      chunks: while (true)
         {
         int key = 7;
         position++;
         String chunk = source.substring(position, position + chunkLength);
         int stage = -1;
         while (true)
            {
            char[] chars = chunk.toCharArray();
            for (int j = 0; j < chars.length; j++)
               {
               int mask;
               switch (j % 7)
                  {
                  case 0: mask = 96; break;
                  case 1: mask = 63; break;
                  case 2: mask = 95; break;
                  case 3: mask = 20; break;
                  case 4: mask = 45; break;
                  case 5: mask = 67; break;
                  default: mask = 106; break;
                  }
               chars[j] = (char) (chars[j] ^ (key ^ mask));
               }
            String value = new String(chars).intern();
            switch (stage)
               {
               case 0:
                  decoded[count++] = value;
                  if ((position += chunkLength) < length)
                     {
                     chunkLength = source.charAt(position);
                     break;
                     }
                  strings = decoded;
                  break chunks;
               default:
                  decoded[count++] = value;
                  if ((position += chunkLength) < length)
                     {
                     chunkLength = source.charAt(position);
                     continue chunks;
                     }
                  source = "";
                  length = ""
                        .length();
                  chunkLength = '\u0006';
                  position = -1;
                  break;
               }
            key = 81;
            position++;
            chunk = source.substring(position, position + chunkLength);
            stage = 0;
            }
         }
      }
   
   public TomographyMenu(JMenuBar menuBar)
      {      
      menu = new JMenu(strings[6]);
      try
         {
         menuBar.add(menu);
         primaryItem = addItem(menu, strings[3]);
         thirdItem = addItem(menu, strings[9]);
         menu.addSeparator();
         tertiaryItem = addItem(menu, strings[0]);
         }      
      catch (Exception ex) { ExceptionMonitor.add(ex); }
      }

   protected JMenuItem addItem(JMenu menu, String s)
      {
      try
         {
         JMenuItem item = new JMenuItem(s);
         menu.add(item);
         item.addActionListener(this);
         return item;
         }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
      return null;
      }

   @Override
   public void actionPerformed(ActionEvent e)
      {
      try
         {
         IComponentManager cm = SharedApplicationData.singleton().getComponentManager();
         if (e.getSource() == tertiaryItem)
            cm.showComponent(InteractiveTomographyPanel.class.getName(), strings[7], strings[2], true);
         else if (e.getSource() == primaryItem) 
            cm.showComponent(TomographySettings.class.getName(), strings[1], strings[8], true);
         else if (e.getSource() == thirdItem) 
            cm.showComponent(TomographyStaticsUpdater.class.getName(), strings[5], strings[4], true);
         }
      catch (Exception ex) { ExceptionMonitor.add(ex); }      
      }
   }
