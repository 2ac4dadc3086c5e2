package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

public class ShapeLayer extends SettingsStore
{
  public ArrayList<Shape> shapes;
  public HashMap_Integers<Node2> nodesById;
  public ArrayList<Node2> nodes;
  public int minNodeId;
  public int maxNodeId;

  private static final String[] STRINGS;

  // Decodes the packed string table: first block with key 106, second block with key 117
  static
  {
    String[] decoded = new String[20]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    int chunkLength = '\t';
    int pos = -1;
    int key = 106;
    boolean secondBlock = false;

    while (!encoded.isEmpty())
    {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++)
      {
        int mask;
        switch (k % 7)
        {
          case 0:
            mask = 96;
            break;
          case 1:
            mask = 5;
            break;
          case 2:
            mask = 66;
            break;
          case 3:
            mask = 127;
            break;
          case 4:
            mask = 7;
            break;
          case 5:
            mask = 46;
            break;
          default:
            mask = 3;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();

      pos += chunkLength;
      if (pos < length)
      {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (secondBlock)
      {
        break;
      }

      encoded = "";
      length = encoded.length();
      chunkLength = '\u0005';
      pos = -1;
      key = 117;
      secondBlock = true;
    }

    STRINGS = decoded;
  }

  //______________________________________________________________________________________________________________________________
  public boolean loadShapes(Table_Abstract sourceTable)
  //______________________________________________________________________________________________________________________________
  {
    Shape destinationShape;
    int c_code;
    int c_type;
    int c_originX;
    int c_originY;
    int c_width;
    int c_e1_x1;
    int c_e1_x2;
    int c_e2_x1;
    int c_e2_x2;
    int c_e1_y1;
    int c_e1_y2;
    int c_e2_y1;
    int c_e2_y2;
    int e1_x1;
    int e1_x2;
    int e1_y1;
    int e1_y2;
    int e2_x1;
    int e2_x2;
    int e2_y1;
    int e2_y2;
    int startRow;
    int latestValue;

    try
    {
      shapes.clear();

      c_code = sourceTable.column_indexOfColumn(STRINGS[19]);
      c_type = sourceTable.column_indexOfColumn(STRINGS[8]);
      c_originX = sourceTable.column_indexOfColumn(STRINGS[18]);
      c_originY = sourceTable.column_indexOfColumn(STRINGS[7]);
      c_width = sourceTable.column_indexOfColumn(STRINGS[5]);
      c_e1_x1 = sourceTable.column_indexOfColumn(STRINGS[1]);
      c_e1_x2 = sourceTable.column_indexOfColumn(STRINGS[4]);
      c_e2_x1 = sourceTable.column_indexOfColumn(STRINGS[9]);
      c_e2_x2 = sourceTable.column_indexOfColumn(STRINGS[10]);
      c_e1_y1 = sourceTable.column_indexOfColumn(STRINGS[12]);
      c_e1_y2 = sourceTable.column_indexOfColumn(STRINGS[13]);
      c_e2_y1 = sourceTable.column_indexOfColumn(STRINGS[14]);
      c_e2_y2 = sourceTable.column_indexOfColumn(STRINGS[11]);
      startRow = 0;
      destinationShape = new Shape();
      for (int r = startRow; r < sourceTable.row_count(); r += 1)
      {
        latestValue = sourceTable.getInt(r, c_type);

        e1_x1 = sourceTable.getInt(r, c_e1_x1);
        e1_y1 = sourceTable.getInt(r, c_e1_y1);
        e1_x2 = sourceTable.getInt(r, c_e1_x2);
        e1_y2 = sourceTable.getInt(r, c_e1_y2);
        e2_x1 = sourceTable.getInt(r, c_e2_x1);
        e2_y1 = sourceTable.getInt(r, c_e2_y1);
        e2_x2 = sourceTable.getInt(r, c_e2_x2);
        e2_y2 = sourceTable.getInt(r, c_e2_y2);

        // A row without a type continues the current shape with more edges
        if (latestValue < 1 && destinationShape.type > 0)
        {
          destinationShape.addEdge(e1_x1, e1_x2, e1_y1, e1_y2);
          destinationShape.addEdge(e2_x1, e2_x2, e2_y1, e2_y2);
        }
        if (latestValue < 1)
        {
          continue;
        }

        destinationShape = new Shape();
        destinationShape.type = latestValue;
        destinationShape.addEdge(e1_x1, e1_x2, e1_y1, e1_y2);
        destinationShape.addEdge(e2_x1, e2_x2, e2_y1, e2_y2);
        destinationShape.width = validOrDefault(sourceTable.getDouble(r, c_width), 0);
        destinationShape.originX = validOrDefault(sourceTable.getDouble(r, c_originX), 0);
        destinationShape.originY = validOrDefault(sourceTable.getDouble(r, c_originY), 0);
        destinationShape.code = sourceTable.getInt(r, c_code);

        shapes.add(destinationShape);
      }

      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return false;
    }
  }

  protected double validOrDefault(double v, double dv)
  {
    return (Math.abs(v) < 99999) ? v : dv;
  }

  public boolean loadNodes(Table_Abstract sourceTable)
  {
    try
    {
      Node2 destinationNode;

      int c_id;
      int c_lat;
      int c_lon;
      int c_elevation;
      int c_depth;
      int c_weight;
      int r;
      int startRow;

      nodes.clear();
      nodesById.clear();

      minNodeId = Integer.MAX_VALUE;
      maxNodeId = Integer.MIN_VALUE;

      c_id = sourceTable.column_indexOfColumn(STRINGS[15]);
      c_lat = sourceTable.column_indexOfColumn(STRINGS[16]);
      c_lon = sourceTable.column_indexOfColumn(STRINGS[0]);
      c_elevation = sourceTable.column_indexOfColumn(STRINGS[17]);
      c_depth = sourceTable.column_indexOfColumn(STRINGS[2]);
      c_weight = sourceTable.column_indexOfColumn(STRINGS[3]);

      for (r = 0; r < sourceTable.row_count(); r += 1)
      {
        destinationNode = new Node2();

        destinationNode.index = r;
        destinationNode.id = sourceTable.getInt(r, c_id);
        destinationNode.lat = sourceTable.getInt(r, c_lat);
        destinationNode.lon = sourceTable.getInt(r, c_lon);
        destinationNode.elevation = sourceTable.getInt(r, c_elevation);
        destinationNode.depth = sourceTable.getInt(r, c_depth);
        destinationNode.weight = sourceTable.getInt(r, c_weight);

        nodesById.put(destinationNode, destinationNode.id);

        minNodeId = Math.min(minNodeId, destinationNode.id);
        maxNodeId = Math.max(maxNodeId, destinationNode.id);
      }

      // Collect the nodes ordered by id
      startRow = minNodeId;
      for (r = startRow; r <= maxNodeId; r += 1)
      {
        if (!(nodesById.containsKey(r)))
        {
          continue;
        }

        nodes.add(nodesById.get(r));
      }

      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return false;
    }
  }

  /** Builds the nodes and the shapes from the layer's node and element tables. */
  public boolean load()
  {
    try
    {
      clearAll();
      if (!loadNodes(tables.get(cacheSuffix)))
        return false;
      return loadShapes(tables.get(dataSuffix));
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return false;
  }

  //_________________________________________________________________
  public void clearAll()
  //_________________________________________________________________
  {
    try
    {
      nodes.clear();
      nodesById.clear();
      shapes.clear();
    }

    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  //_________________________________________________________________
  public ShapeLayer(String directory) throws Exception
  //_________________________________________________________________
  {
    try
    {
      nodesById = new HashMap_Integers<Node2>();
      nodes = new ArrayList<Node2>();
      shapes = new ArrayList<Shape>();

      this.directory = directory;

      path = Tools_FileSystem.confirmSubDirectoryExists(SharedApplicationData.geometryProjectPath(), this.directory);

      file = path + STRINGS[6];

      parameters.read(file);

      loaded = true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  //____________________________________________________________________________________________________________________________
  public class Node2
  //____________________________________________________________________________________________________________________________
  {
    public int index;
    public int id;
    public double lat;
    public double lon;
    public double elevation;
    public double depth;
    public double weight;

    //_________________________________
    public Node2()
    //_________________________________
    {
      index = -9999;
      id = -9999;
      lat = 0;
      lon = 0;
      elevation = 0;
      depth = 0;
      weight = 0;
    }
  }

  //____________________________________________________________________________________________________________________________
  public class Shape
  //____________________________________________________________________________________________________________________________
  {
    public int id;
    public int code;
    public int type;
    public double originX;
    public double originY;
    public double width;
    public double height;
    public double rotation;
    public double scale;
    public ArrayList<Edge> edges;

    //______________________________
    public Shape()
    //______________________________
    {
      id = -9999;
      code = -9999;
      type = -9999;
      originX = 0;
      originY = 0;
      width = 0;
      height = 0;
      rotation = 0;
      scale = 0;
      edges = new ArrayList<Edge>();
    }

    //____________________________________________________
    public boolean addEdge(int x1, int x2, int y1, int y2)
    //____________________________________________________
    {
      Edge e;

      if (x1 < 0 | x2 < 0 | y1 < 0 | y2 < 0)
      {
        return false;
      }

      e = new Edge(x1, x2, y1, y2);

      if (e.valid)
      {
        edges.add(e);
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  //____________________________________________________________________________________________________________________________
  public class Edge
  //____________________________________________________________________________________________________________________________
  {
    public boolean valid;
    public int startX;
    public int endX;
    public int startY;
    public int endY;

    // __________________________________________________
    public Edge(int x1, int x2, int y1, int y2)
    // __________________________________________________
    {
      valid = false;
      startX = x1;
      endX = x2;
      startY = y1;
      endY = y2;

      if (startX < endX && (endX - startX) == (endY - startY))
      {
        valid = true;
      }
    }
  }
}
