/*
 * Static fields only, so every refraction action shares one header table and its column indexes;
 * the table is null and the indexes 0 until assigned.
 */
package com.BrasaLin.Action.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

/**
 * The header table of the refraction actions: a trace table holding, row for row with the project's trace table,
 * the x and y position and the offset of each trace, with the indexes of those columns.
 */
public class HeaderTable
{
	public static ITraceTable table;
	public static int xColumn;
	public static int yColumn;
	public static int offsetColumn;
}
