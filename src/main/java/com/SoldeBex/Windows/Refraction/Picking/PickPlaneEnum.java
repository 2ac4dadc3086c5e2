/*
 * Lists the gather planes picking can work in; each constant carries its user-facing name in
 * Description.
 */
package com.SoldeBex.Windows.Refraction.Picking;

/**
 * The gather plane that picking works in: shot, receiver or CMP bin gathers, sparse CMP gathers
 * along the polyline, or offset. Description is the name shown to the user.
 **/
public enum PickPlaneEnum
{
	Shot("Shot"),
	Receiver("Receiver"),
	Bin("Bin"),
	Sparse("Sparse"),
	Offset("Offset");

	public final String Description;

	PickPlaneEnum(String description)
	{
		this.Description = description;
	}
}
