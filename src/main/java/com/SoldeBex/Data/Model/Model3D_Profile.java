/*
 * Describes a profile grid and creates its named float arrays lazily, each sized from the node
 * counts when it is first requested. Callers read the grid geometry through the accessors and
 * fetch arrays by name. Every request for the same name returns the same array object, so writes
 * through one reference are seen by every other holder.
 */
package com.SoldeBex.Data.Model;

import java.util.HashMap;

/**
 * A vertical profile of a 3D model: a grid of nodes along the profile (H) and in depth (Z) at equal
 * node spacing, from the depth originZ on, holding named data arrays (e.g. velocities, slownesses,
 * arrival times) of [nodeCountH][nodeCountZ] values. offset is the source position along the profile.
 */
public class Model3D_Profile
{
	public int nodeCountH;
	protected int nodeCountZ;
	protected double nodeSpacing;
	protected double originZ;
	protected double offset;
	/**
	 * Keyed by the exact name; each entry is [nodeCountH][nodeCountZ] as sized at creation.
	 */
	protected final HashMap<String, float[][]> dataArrays = new HashMap<String, float[][]>();

	public Model3D_Profile(int nodeCountH, int nodeCountZ, double nodeSpacing, double originZ, double offset)
	{
		this.nodeCountH = nodeCountH;
		this.nodeCountZ = nodeCountZ;
		this.nodeSpacing = nodeSpacing;
		this.originZ = originZ;
		this.offset = offset;
	}

	public int nodeCountZ()  {  return nodeCountZ;  }
	public double nodeSpacing()  {  return nodeSpacing;  }
	public double originZ()  {  return originZ;  }
	public double offset()  {  return offset;  }

	/** The last node index along the profile. */
	public int maximumIndexH()  {  return nodeCountH - 1;  }

	/** The named data array, created (zeros) on first use. */
	public float[][] getDataArray(String name)
	{
		float[][] array = dataArrays.get(name);
		if (array == null)
		{
			// Sized from the counts at first request; nodeCountH is public, and changing it later
			// does not resize arrays already created.
			array = new float[nodeCountH][nodeCountZ];
			dataArrays.put(name, array);
		}
		return array;
	}
}
