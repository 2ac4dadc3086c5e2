package com.SoldeBex.Project;

/**
 * A seismic project that a data plug-in (com.SoldeBex.Plugins.IPlugin) provides. The program
 * calls none of its members.
 */
public interface ISeismicProject
{
}
