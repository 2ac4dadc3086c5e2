package com.BrasaLin.Refraction.Uphole;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * The uphole survey model of the refraction project.
 * Its static checks read the shared flow flags of the refraction context:
 * work runs while no flags are set.
 */
public class Guard {

	/** True when the shared flow flags are set and loops stop early. */
	public static boolean isDisabled() {
		return RefractionContext.getFlags() != null;
	}

	/** True while no shared flow flags are set. */
	public static boolean isEnabled() {
		return !isDisabled();
	}
}
