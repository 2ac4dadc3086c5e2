package com.SoldeBex.Plugins;

/**
 * Service that checks a plug-in's configuration by running it.
 */
public interface IPluginConfigService {
	/** Runs the check; true when it succeeded. */
	public boolean run();
}
