package com.SoldeBex.Refraction;

/** Data describing a moveout trend of refracted arrivals (time against offset), such as a moveout trend grid. */
public interface IMoveoutTrendData
{
}
