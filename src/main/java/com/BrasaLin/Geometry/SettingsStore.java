package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.util.HashMap;
import java.util.Iterator;

public class SettingsStore {

  public static String cacheSuffix, dataSuffix, nameSuffix, fileKeySuffix, valueKeySuffix;
  protected boolean loaded = false;
  protected String directory, path, file;
  protected ParameterTree parameters = new ParameterTree();
  public HashMap<String, Table_Abstract> tables = new HashMap<String, Table_Abstract>();
  protected HashMap<String, AsciiFormat> asciiFiles = new HashMap<String, AsciiFormat>();

  public boolean isLoaded() {
    return loaded;
  }

  public String getDirectory() {
    return directory;
  }

  public String getPath() {
    return path;
  }

  public ParameterTree getParameters() {
    return parameters;
  }

  public void saveParameters() {
    try { parameters.save(file); } catch (Exception ex) { ExceptionMonitor.add(ex); }
  }

  public void putString(String key, String value) {
    try {
      key += valueKeySuffix;
      parameters.string_put(key, value);
      saveParameters();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public String getString(String key) {
    try {
      key += valueKeySuffix;
      return parameters.string_get(key, strings[4]);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return strings[4];
    }
  }

  public void putFileString(String key, String value) {
    try {
      key += fileKeySuffix;
      parameters.string_put(key, value);
      saveParameters();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public String getFileString(String key) {
    try {
      String fullKey = key + fileKeySuffix;
      if (parameters.string_exists(fullKey) == false) {
        String file = path + "" + key;
        file += strings[1];
        parameters.string_put(fullKey, file);
      }
      return parameters.string_get(fullKey, strings[0]);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return strings[4];
    }
  }

  public AsciiFormat getAsciiFile(String key) {
    try {
      if (!asciiFiles.containsKey(key)) {
        AsciiFormat f = new AsciiFormat();
        String n = getFileString(key);
        try {
          if (Tools_FileSystem.exists_file(n))
            f.load(n);
        } catch (Exception e) {
          throw e;
        }
        f.modified = false;
        asciiFiles.put(key, f);
      }
      return asciiFiles.get(key);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  public void saveAllAsciiFiles() {
    int c = SettingsStore.getMode();
    try {
      Iterator it = asciiFiles.keySet().iterator();
      while (true) {
        AsciiFormat f;
        String k;
        try {
          if (!it.hasNext())
            break;
          k = (String) it.next();
          f = getAsciiFile(k);
          String fname = getFileString(k);
          f.save(fname);
        } catch (Exception ex) {
          throw ex;
        }
        if (c != 0)
          return;
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  private static int mode;

  public static void setMode(int n) {
    mode = n;
  }

  public static int getMode() {
    return mode;
  }

  public static int getModeCode() {
    return SettingsStore.getMode() == 0 ? 118 : 0;
  }

  private static final String[] strings;
  // Decodes the class's string table and sets the key suffixes from it.
  static {
    String[] decoded = new String[8]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    setMode(0);
    String s = "";
    int length = s.length();
    char chunk = '\u0005';
    int i = -1;
    int salt = 100;
    int round = -1;
    while (!s.isEmpty()) {
      char[] ca = s.substring(++i, i + chunk).toCharArray();
      for (int c = 0, k = ca.length; c < k; ++c) ca[c] ^= (salt ^ "\u007fUjrD,Q".charAt(c % 7));
      decoded[count++] = new String(ca).intern();
      if ((i += chunk) < length) {
        chunk = s.charAt(i);
        continue;
      }
      if (round == 0)
        break;
      s = "";
      length = s.length();
      chunk = '\b';
      i = -1;
      salt = 38;
      round = 0;
    }
    strings = decoded;
    cacheSuffix = strings[5];
    dataSuffix = strings[6];
    nameSuffix = strings[2];
    fileKeySuffix = strings[7];
    valueKeySuffix = strings[3];
  }
}
