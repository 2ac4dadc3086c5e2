package com.BrasaLin.Windows.Icons;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;

import javax.swing.ImageIcon;

public class IconCatalog
{
   protected ImageIcon icon4, icon2, icon3, icon6, icon5, icon7, icon8;
   private static String[] resourceNames;

   public URL findResource(String name)
   {
      try
      {
         name = stringTable[0] + name; 
         return IconCatalog.class.getResource(name);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }

      return null;
   }

   public static ImageIcon getIcon6()
   {
      return getInstance().icon6;
   }

   public static ImageIcon getIcon5()
   {
      return getInstance().icon5;
   }

   public static ImageIcon getIcon4()
   {
      return getInstance().icon4;
   }

   public static ImageIcon getIcon2()
   {
      return getInstance().icon2;
   }

   public static ImageIcon getIcon3()
   {
      return getInstance().icon3;
   }

   public static ImageIcon getIcon7()
   {
      return getInstance().icon7;
   }

   public static ImageIcon getIcon8()
   {
      return getInstance().icon8;
   }

   protected IconCatalog()
   {
      try
      {
         icon4 = new ImageIcon(findResource(stringTable[3]));
         icon3 = new ImageIcon(findResource(stringTable[2])); 
         icon2 = new ImageIcon(findResource(stringTable[1])); 
         icon6 = new ImageIcon(findResource(stringTable[5]));
         icon5 = new ImageIcon(findResource(stringTable[4]));
         icon7 = new ImageIcon(findResource(stringTable[6]));
         icon8 = new ImageIcon(findResource(stringTable[7]));
      }
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }
   }

   protected static IconCatalog instance;

   public static IconCatalog getInstance()
   {
      try
      {
         if (instance == null)
         {
            instance = new IconCatalog();
         }

         return instance;
      }
      catch (Exception e)
      {
              ExceptionMonitor.add(e);
      }

      return null;
   }

   private static final String[] stringTable;

   // Decodes the packed string table: two encoded blocks of length-prefixed chunks.
   static
   {
      String[] table = new String[8];
      java.util.Arrays.fill(table, "");
      int count = 0;
      setResourceNames(new String[3]);
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = ' ';
      int pos = -1;
      int key = 33;
      boolean lastPart = false;

      while (!encoded.isEmpty())
      {
         pos++;
         char A[] = encoded.substring(pos, pos + chunkLength).toCharArray();
         byte b;

         for (int idx = 0; idx < A.length; idx++)
         {
            switch (idx % 7)
            {
              case 0: b = 84; break;
              case 1: b = 55; break;
              case 2: b = 5; break;
              case 3: b = 69; break;
              case 4: b = 21; break;
              case 5: b = 108; break;
              default: b = 122;
            }
            A[idx] = (char) (A[idx] ^ (key ^ b));
         }
         table[count++] = new String(A).intern();

         if ((pos += chunkLength) < encodedLength)
         {
            chunkLength = encoded.charAt(pos);
            continue;
         }
         if (lastPart)
         {
            break;
         }
         lastPart = true;
         encoded = "";
         encodedLength = "".length();
         chunkLength = '\u000b';
         pos = -1;
         key = 41;
      }
      stringTable = table;
      instance = null;
   }

   public static void setResourceNames(String[] names)
   {
      resourceNames = names;
   }

   public static String[] getResourceNames()
   {
      return resourceNames;
   }

}
