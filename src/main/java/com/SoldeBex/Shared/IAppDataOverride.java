/*
 * Supplies the projects directory that a deployment uses in place of the default one.
 */
package com.SoldeBex.Shared;

/**
 * Deployment specific settings handed to SharedApplicationData.singleton(override): where such a
 * deployment keeps its projects instead of the projects folder of the application's home directory.
 */
public interface IAppDataOverride
{
	public String overrideProjectsPath();
}
