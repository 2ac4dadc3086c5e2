package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionContext;

public class SeisAttributeInfoWrapper {
XtParadigmSeisDataAttributeInfo attributeInfo;
String name;
String category;
String title;
String subtitle;

int minValue;
int maxValue;
int columnIndex;
int rowIndex;
int flags;

public SeisAttributeInfoWrapper(XtParadigmSeisDataAttributeInfo i)
  {
  attributeInfo = i;
  name = attributeInfo.getName();
  category = attributeInfo.getCategory();
  minValue = attributeInfo.getMinValue();
  maxValue = attributeInfo.getMaxValue();
  title = attributeInfo.getTitle();
  int[] s = SurveyState.getValues();
  subtitle = attributeInfo.getSubtitle();
  columnIndex = attributeInfo.getColumnIndex();
  rowIndex = attributeInfo.getRowIndex();
  flags = attributeInfo.getFlags();
  if( title.equals(strings[1]) && subtitle.equals(strings[0]) )
    {
    int h = 0;
    ++ h ;
    }
  if (s == null)RefractionContext.setFlags(new int[2]);
  }

public XtParadigmSeisDataAttributeInfo getInfo()
  {
  return attributeInfo;
  }

public String getName()
  {
  return name;
  }

public String getCategory()
  {
  return category;
  }

public int getMinValue()
  {
  return minValue;
  }

public int getMaxValue()
  {
  return maxValue;
  }

public String getTitle()
  {
  return title;
  }

public String getSubtitle()
  {
  return subtitle;
  }

public int getColumnIndex()
  {
  return columnIndex;
  }

public int getRowIndex()
  {
  return rowIndex;
  }

public int getFlags()
  {
  return flags;
  }

public String toString()
  {
  String s = attributeInfo.getTitle();
  String d = attributeInfo.getSubtitle();

  String t = s + " " + d;

  return t;
  }

private static final String[] strings;
static
  {
  String[] decoded = new String[2];
  java.util.Arrays.fill(decoded, "");
  int count = 0;
  String data = "";
  int dataLength = "".length();
  char chunkLength = '\u0007';
  int pos = -1;
  while (!data.isEmpty())
    {
    pos++;
    char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
    for (int n = 0; n < chars.length; n++)
      {
      int mask;
      switch (n % 7)
        {
        case 0:
          mask = 81;
          break;
        case 1:
          mask = 1;
          break;
        case 2:
          mask = 64;
          break;
        case 3:
          mask = 4;
          break;
        case 4:
          mask = 82;
          break;
        case 5:
          mask = 115;
          break;
        default:
          mask = 107;
          break;
        }
      chars[n] = (char) (chars[n] ^ (75 ^ mask));
      }
    decoded[count++] = new String(chars).intern();
    if ((pos += chunkLength) < dataLength)
      {
      chunkLength = data.charAt(pos);
      continue;
      }
    break;
    }
  strings = decoded;
  }}
