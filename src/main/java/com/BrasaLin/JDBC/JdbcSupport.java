package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

public class JdbcSupport {

private static String currentSource;

private static final String[] strings;

static public JdbcDatabase2 createAccess(String theDriverClassName, boolean theReadOnlyFlag, String theEndpoint)  {
 try {
  if (theDriverClassName.equalsIgnoreCase(JdbcSupport.strings[39])) {
   return new DirectJdbcAccess(theReadOnlyFlag, theEndpoint);
  }
  if (theDriverClassName.equalsIgnoreCase(JdbcSupport.strings[8])) {
   return new ServerJdbcAccess(theReadOnlyFlag, theEndpoint);
  }
  if (theDriverClassName.equalsIgnoreCase(JdbcSupport.strings[37])) {
   if (theReadOnlyFlag) {
    return new ReadOnlyJdbcAccess(theEndpoint);
   }
   else {
    return new DefaultJdbcAccess(theEndpoint);
   }
  }
  return null;
 }
 catch (Exception ex) {
  ExceptionMonitor.add(ex);
  return null;
 }
}

static public JdbcDatabase2 createDefaultAccess(boolean theReadOnlyFlag, String theEndpoint)  {
 try {
  String driverName= SharedApplicationData.singleton().databaseDriver();
  return createAccess(driverName, theReadOnlyFlag, theEndpoint);
 }
 catch (Exception ex) {
  ExceptionMonitor.add(ex);
  return null;
 }
}

static public void exportTables(String theEndpoint, String theFolder, boolean theReplace)  {
 String tempId=JdbcSupport.getCurrentSource();
 try {
  JdbcDatabase2 jdbcAccess=new DirectJdbcAccess(false, theEndpoint);
  String tempSql=JdbcSupport.strings[18];
  ArrayList<String> tableNames=jdbcAccess.getTableNames();
  Iterator<String> tempIterator=tableNames.iterator();
  while (tempIterator.hasNext()) {
   String tableName=tempIterator.next();
   if (tempId == null) {
    break;
   }
   // only the two selected tables are exported
   if (!tableName.equalsIgnoreCase(JdbcSupport.strings[26]) && !tableName.equalsIgnoreCase(JdbcSupport.strings[2])) {
    continue;
   }
   String tempExportPath=theFolder + "" + tableName + JdbcSupport.strings[29];
   if (!theReplace) {
    if (Tools_FileSystem.exists_file(tempExportPath)) {
     continue;
    }
   }
   String tempTableSql=tempSql;
   if (jdbcAccess.columnExists(tableName, JdbcSupport.strings[16])) {
    tempTableSql=tempTableSql + JdbcSupport.strings[19];
   }
   if (jdbcAccess.columnExists(tableName, JdbcSupport.strings[40])) {
    tempTableSql=tempTableSql + JdbcSupport.strings[38];
   }
   if (jdbcAccess.columnExists(tableName, JdbcSupport.strings[36])) {
    tempTableSql=tempTableSql + JdbcSupport.strings[14];
   }
   if (jdbcAccess.columnExists(tableName, JdbcSupport.strings[34])) {
    tempTableSql=tempTableSql + JdbcSupport.strings[21];
   }
   if (jdbcAccess.columnExists(tableName, JdbcSupport.strings[7])) {
    tempTableSql=tempTableSql + JdbcSupport.strings[3];
   }
   if (jdbcAccess.columnExists(tableName, JdbcSupport.strings[17])) {
    tempTableSql=tempTableSql + JdbcSupport.strings[10];
   }
   tempTableSql=tempTableSql + JdbcSupport.strings[6] + tableName;
   try {
    Table_Abstract table=jdbcAccess.queryTable(tableName, tempTableSql, 1000000000);
    System.out.println(JdbcSupport.strings[4] + tableName + JdbcSupport.strings[31] + table.row_count());
    table.exportCSV(tempExportPath);
   }
   catch (Exception ex) {
    ex.printStackTrace();
   }
  }
 }
 catch (Exception ex) {
  ExceptionMonitor.add(ex);
 }
}

static public String appendTypeSuffix(String theTableName, DataType theDataType) {
 try {
  int sqlType=toSqlType(theDataType);
  if (sqlType == Types.BIGINT) {
   return theTableName + JdbcSupport.strings[9];
  }
  if (sqlType == Types.BOOLEAN) {
   return theTableName + JdbcSupport.strings[12];
  }
  if (sqlType == Types.SMALLINT) {
   return theTableName + JdbcSupport.strings[35];
  }
  if (sqlType == Types.INTEGER) {
   return theTableName + JdbcSupport.strings[11];
  }
  if (sqlType == Types.VARCHAR) {
   return theTableName + JdbcSupport.strings[1];
  }
  if (sqlType == Types.DOUBLE) {
   return theTableName + JdbcSupport.strings[28];
  }
  if (sqlType == Types.FLOAT) {
   return theTableName + JdbcSupport.strings[27];
  }
  return theTableName + JdbcSupport.strings[22];
 }
 catch (Exception ex) {
  ExceptionMonitor.add(ex);
  return JdbcSupport.strings[24];
 }
}

static public String sqlTypeName(int theSqlType) {
 try {
  if (theSqlType == Types.BIGINT) {
   return JdbcSupport.strings[5];
  }
  if (theSqlType == Types.BOOLEAN) {
   return JdbcSupport.strings[23];
  }
  if (theSqlType == Types.SMALLINT) {
   return JdbcSupport.strings[30];
  }
  if (theSqlType == Types.INTEGER) {
   return JdbcSupport.strings[32];
  }
  if (theSqlType == Types.VARCHAR) {
   return JdbcSupport.strings[25];
  }
  if (theSqlType == Types.DOUBLE) {
   return JdbcSupport.strings[20];
  }
  if (theSqlType == Types.FLOAT) {
   return JdbcSupport.strings[0];
  }
  return JdbcSupport.strings[13];
 }
 catch (Exception ex) {
  ExceptionMonitor.add(ex);
  return JdbcSupport.strings[33];
 }
}

static public int toSqlType(DataType theDataType) throws Exception {
 if (theDataType == DataType.Bool) {
  return Types.BOOLEAN;
 }
 if (theDataType == DataType.Short) {
  return Types.SMALLINT;
 }
 if (theDataType == DataType.Int) {
  return Types.INTEGER;
 }
 if (theDataType == DataType.Long) {
  return Types.BIGINT;
 }
 if (theDataType == DataType.Float) {
  return Types.FLOAT;
 }
 if (theDataType == DataType.Double) {
  return Types.DOUBLE;
 }
 if (theDataType == DataType.Text) {
  return Types.VARCHAR;
 }
 throw new Exception(JdbcSupport.strings[15]);
}

static public DataType fromSqlType(int theSqlType) throws Exception {
 if (theSqlType == Types.BIGINT) {
  return DataType.Long;
 }
 if (theSqlType == Types.BOOLEAN || theSqlType == Types.BIT) {
  return DataType.Bool;
 }
 if (theSqlType == Types.DOUBLE) {
  return DataType.Double;
 }
 if (theSqlType == Types.FLOAT) {
  return DataType.Float;
 }
 if (theSqlType == Types.REAL) {
  return DataType.Float;
 }
 if (theSqlType == Types.INTEGER) {
  return DataType.Int;
 }
 if (theSqlType == Types.SMALLINT) {
  return DataType.Short;
 }
 if (theSqlType == Types.VARCHAR) {
  return DataType.Text;
 }
 return DataType.Text;
}

static public void setCurrentSource(String theSource) {
 JdbcSupport.currentSource=theSource;
}

static public String getCurrentSource() {
 return JdbcSupport.currentSource;
}

// decodes the obfuscated string table
static {
 String[] decoded = new String[41]; java.util.Arrays.fill(decoded, "");
 int index = 0;
 String encoded = "";
 int length = encoded.length();
 char chunkLen = '\u0017';
 int pos = -1;
 setCurrentSource("");
 outerLoop:
 while (!encoded.isEmpty()) {
  int num = 82;
  pos++;
  String chunk = encoded.substring(pos, pos + chunkLen);
  int phase = -1;
  while (true) {
   char[] data = chunk.toCharArray();
   for (int i = 0; i < data.length; i++) {
    int mask;
    switch (i % 7) {
     case 0:
      mask = 0x6a;
      break;
     case 1:
      mask = 0x55;
      break;
     case 2:
      mask = 0x39;
      break;
     case 3:
      mask = 0x56;
      break;
     case 4:
      mask = 0x5b;
      break;
     case 5:
      mask = 0x10;
      break;
     default:
      mask = 0xd;
      break;
    }
    data[i] = (char)(data[i] ^ (num ^ mask));
   }
   String decodedStr = new String(data).intern();
   decoded[index++] = decodedStr;
   pos += chunkLen;
   if (phase == 0) {
    if (pos >= length) {
     break outerLoop;
    }
    chunkLen = encoded.charAt(pos);
   }
   else {
    if (pos < length) {
     chunkLen = encoded.charAt(pos);
     continue outerLoop;
    }
    encoded = "";
    length = encoded.length();
    chunkLen = '\u0006';
    pos = -1;
   }
   num = 37;
   pos++;
   chunk = encoded.substring(pos, pos + chunkLen);
   phase = 0;
  }
 }
 strings = decoded;
}

  }
