/*
 * Keeps one static tag; setCurrentTag replaces it and getCurrentTag returns the latest value.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

/**
 * Tag shared by the synthetic workers, null until one is set.
 */
public class SyntheticTags
{
	private static String currentTag;

	public static String getCurrentTag()
	{
		return currentTag;
	}

	public static void setCurrentTag(String tag)
	{
		currentTag = tag;
	}
}
